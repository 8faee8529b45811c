/*
 * Exposes a static front for a screen-recording and video-upload SDK. initialize, or appInitialize
 * for the "app" platform, checks external storage and write permission and resolves the base
 * directory. It then loads app credentials from manifest meta-data or preferences, creates the
 * RecordManager, ShareManager and Authorizer singletons and starts the recorder and upload
 * services. The nested Recorder and Sharer classes forward calls to those managers and fall back
 * to defaults while the managers are null. Shared static state is set by initialization and
 * cleared by release, which also runs when the tracked Activity is destroyed. Internal listeners
 * relay recording and upload events as JSON strings to a Unity object and hold a screen wake lock
 * while a recording runs.
 */
package com.dordero.core;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.app.Application.ActivityLifecycleCallbacks;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.media.projection.MediaProjection;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.dordero.core.Authorizer.User;
import com.dordero.core.LYCore.Recorder.RecorderListener;
import com.dordero.core.LYCore.Sharer.SharerListener;
import com.dordero.core.RecordConfig.Rect;
import com.dordero.core.share.AuthorizerException;
import com.dordero.core.ui.RecorderToolBar;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.FileUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.StatUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.concurrent.Executors;

/**
 * Every member is static, so one SDK state exists per process; isInitialize guards against running
 * setup twice and decides whether release does anything.
 */
public class LYCore {

	/**
	 * Application context captured at initialization; the Recorder and Sharer setters that read it
	 * do nothing while it is null.
	 */
	public static Context context = null;
	/**
	 * Set during initialization and used to build the log path under the base directory and the
	 * result of getDefaultDir.
	 */
	public static String PACKAGE_NAME = null;
	public static boolean USE_BAIDU_STAT = true;
	/**
	 * Becomes true only at the end of a completed initialize or appInitialize and false again in
	 * release; every early return leaves it false, so a later call can retry.
	 */
	private static boolean isInitialize = false;
	/**
	 * sendMsgToUnity3D forwards messages only while this is true; setUnityRecordingDelegate sets
	 * it and release resets it.
	 */
	private static boolean isUnityDelegate = false;
	/**
	 * Name of the Unity object passed as the first argument of every UnitySendMessage call.
	 */
	private static String unity3dObj = "LuYouPrefab";
	/**
	 * Reflected static UnitySendMessage(String, String, String), invoked with a null receiver.
	 */
	private static Method toUnityMethod;
	/**
	 * Acquired when a recording starts and released when it stops or fails.
	 */
	private static WakeLock sWakeLock;
	private static ShareManager sShareManager;
	private static RecordManager sRecordManager;
	private static Authorizer sAuthorizer;
	/**
	 * Activity passed to initialize; the lifecycle callbacks react only to this exact instance.
	 */
	private static Activity mCurrentActivity;

	/**
	 * Background task started by both initialization paths. It calls initAuthorizer only when a
	 * network is connected and setPlatform has stored a non-empty platform other than "app".
	 */
	private static class Init extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			if (AndroidUtils.isConnect(context)) {
				try {
					String platform = PreferencesUtils.getString(context, "platform", "");
					// Example: a platform of "" or "APP" skips the call, because the comparison
					// ignores case; any other stored value triggers initAuthorizer.
					if (!TextUtils.isEmpty(platform) && !"app".equalsIgnoreCase(platform)) {
						// getAuthorizer returns sAuthorizer, which both initialization paths
						// assign before starting this task.
						getAuthorizer().initAuthorizer();
					}
				} catch (AuthorizerException e) {
					// An authorizer failure is only logged; initialization has already gone on
					// without waiting for this task.
					LogUtils.e("check authorizer failed." + e.getMessage());
				}
			} else {
				LogUtils.e("No active network, cannot check authorizer.");
			}
			return null;
		}
	}

	/**
	 * Only stores the flag in preferences under "showRecordToolbar"; nothing here reads it back.
	 */
	public static void showRecordToolbar(Context context, boolean isShow) {
		PreferencesUtils.putBoolean(context, "showRecordToolbar", isShow);
	}

	/**
	 * <br>
	 * init Sdk <br>
	 * 
	 * @param activity
	 *            not null
	 * @param baseDir
	 */
	public static void initialize(Activity activity, String baseDir) {
		// A second call returns before touching any state, so the first Activity and base
		// directory stay in effect until release.
		if (isInitialize) {
			LogUtils.i("LyCore already initialized.");
			return;
		}
		if (activity == null) {
			throw new RuntimeException("app not allow null.");
		}
		// check the SDCARD
		if (!AndroidUtils.hasSdcard()) {
			isInitialize = false;
			LogUtils.e("The device does not have sdcard.");
			return;
		}
		// The application context is kept for the managers and services, while the Activity itself
		// is kept only so the lifecycle callbacks can match it.
		context = activity.getApplicationContext();
		mCurrentActivity = activity;
		// check the permission
		if (!AndroidUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			isInitialize = false;
			LogUtils.e("The device does not have write sdcard permission.");
			return;
		}
		// package name
		PACKAGE_NAME = activity.getPackageName();
		// baseDir must not be null here. Example: "/sdcard/videos" becomes the external storage
		// directory's absolute path, a separator, then "videos", because the whole "/sdcard/"
		// prefix, trailing slash included, is replaced.
		if (baseDir.startsWith("/sdcard/")) {
			baseDir = baseDir.replaceFirst("/sdcard/", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
			LogUtils.i("change /sdcard/ to real external storage directory. baseDir = " + baseDir);
		}
		// If the directory cannot be created, setup stops before logging is redirected or any
		// manager is built.
		boolean result = FileUtils.createDir(baseDir);
		if (!result) {
			LogUtils.e("The directory[" + baseDir + "] is invalid.");
			isInitialize = false;
			return;
		}
		// Log files go to baseDir/package/log.
		LogUtils.setPath(baseDir + File.separator + PACKAGE_NAME + File.separator + "log", "", "log");
		// Later recordings and getDefaultDir use this base directory through
		// RecordConfig.DEFAULT_PATH.
		RecordConfig.DEFAULT_PATH = baseDir;
		LogUtils.i("current Sdk version : 20150508_1955 model : " + Build.MODEL);
		LogUtils.d("packageName = " + PACKAGE_NAME);

		// init key and channel
		parseMetadata(context);
		// parseMetadata has just run, so manifest credentials, when both are present, replace ones
		// saved by setAppToken; only if neither source supplies both id and key does
		// initialization throw.
		String appId = PreferencesUtils.getAppId(context);
		String appKey = PreferencesUtils.getAppKey(context);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			throw new RuntimeException("You should call method LYCore.setAppToken first!");
		}
		// Only this Activity-based path registers the callbacks that pause recording and call
		// release automatically.
		registerActivityLifecycleCallbacks(activity.getApplication());
		// init
		LogUtils.i("initialize managers");
		// The record manager is initialized before the internal listener is attached, and that
		// listener drives the Unity messages and the wake lock.
		sRecordManager = RecordManager.getInstance(context);
		sRecordManager.initialize();
		sRecordManager.registerListener(recorderListener);

		// The share listener is attached before initialize is called on the share manager, the
		// reverse of the record manager order above.
		sShareManager = ShareManager.getInstance(context);
		sShareManager.addShareListener(shareListener);
		sShareManager.initialize();

		sAuthorizer = Authorizer.getInstance(context);
		// Authorizer work runs on a new cached thread pool, so initialization returns without
		// waiting for the network check.
		new Init().executeOnExecutor(Executors.newCachedThreadPool());

		StatUtils.initialize(context);
		// Each service start has its own try block, so a failure to start one still lets the other
		// start and lets initialization finish.
		try {
			context.startService(new Intent(context, RecorderService.class));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}

		try {
			context.startService(new Intent(context, UploadService.class));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
		// Set only after every step above has either succeeded or had its failure logged.
		isInitialize = true;
		LogUtils.i("LyCore initialized");
	}

	/**
	 * Application-level variant of initialize for hosts whose stored platform is exactly "app". It
	 * keeps no current Activity and registers no lifecycle callbacks, so nothing here calls
	 * release automatically.
	 */
	public static void appInitialize(Application app, String baseDir) {
		// check platform

		String platform = PreferencesUtils.getString(app, "platform", "");
		// Checked before the isInitialize guard, so any other platform value throws, even when the
		// SDK is already initialized.
		if (!"app".equals(platform)) {
			throw new RuntimeException("method only app call");
		}
		if (isInitialize) {
			LogUtils.i("LyCore already initialized.");
			return;
		}
		if (app == null) {
			throw new RuntimeException("app not allow null.");
		}
		// check the SDCARD
		if (!AndroidUtils.hasSdcard()) {
			isInitialize = false;
			LogUtils.e("The device does not have sdcard.");
			return;
		}
		context = app.getApplicationContext();
		// check the permission
		if (!AndroidUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			isInitialize = false;
			LogUtils.e("The device does not have write sdcard permission.");
			return;
		}
		// package name
		PACKAGE_NAME = app.getPackageName();
		// Same "/sdcard/" rewrite as initialize, so both paths resolve to the same real directory.
		if (baseDir.startsWith("/sdcard/")) {
			baseDir = baseDir.replaceFirst("/sdcard/", Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator);
			LogUtils.i("change /sdcard/ to real external storage directory. baseDir = " + baseDir);
		}
		boolean result = FileUtils.createDir(baseDir);
		if (!result) {
			LogUtils.e("The directory[" + baseDir + "] is invalid.");
			isInitialize = false;
			return;
		}
		LogUtils.setPath(baseDir + File.separator + PACKAGE_NAME + File.separator + "log", "", "log");
		RecordConfig.DEFAULT_PATH = baseDir;
		LogUtils.i("current Sdk version : 20150508_1955 model : " + Build.MODEL);
		LogUtils.d("packageName = " + PACKAGE_NAME);

		// init key and channel
		parseMetadata(context);
		String appId = PreferencesUtils.getAppId(context);
		String appKey = PreferencesUtils.getAppKey(context);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
			throw new RuntimeException("You should call method LYCore.setAppToken first!");
		}
		// init
		LogUtils.i("initialize managers");
		sRecordManager = RecordManager.getInstance(context);
		sRecordManager.initialize();
		sRecordManager.registerListener(recorderListener);

		sShareManager = ShareManager.getInstance(context);
		sShareManager.addShareListener(shareListener);
		sShareManager.initialize();

		sAuthorizer = Authorizer.getInstance(context);
		// With platform "app" the Init task skips initAuthorizer, so on this path it only checks
		// connectivity and logs.
		new Init().executeOnExecutor(Executors.newCachedThreadPool());

		StatUtils.initialize(context);
		try {
			context.startService(new Intent(context, RecorderService.class));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}

		try {
			context.startService(new Intent(context, UploadService.class));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		}
		isInitialize = true;
		LogUtils.i("LyCore initialized");
	}

	/**
	 * <br>
	 * 将MediaProjection对象传给录屏SDK <br>
	 * 
	 * @param mediaProjection
	 */
	public static void setMediaProjection(MediaProjection mediaProjection) {
		// Ignored before initialization and after release, because the record manager is null
		// then.
		if (sRecordManager != null) {
			sRecordManager.setMediaProjection(mediaProjection);
		}
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private static void registerActivityLifecycleCallbacks(Application app) {
		// Below API 14 nothing is registered, so the automatic pause, resume and release do not
		// happen.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			// ActivityLifecycleCallbacks for API 14+
			final ActivityLifecycleCallbacks activityLifecycleCallbacks = new ActivityLifecycleCallbacks() {

				@Override
				public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
				}

				@Override
				public void onActivityResumed(final Activity activity) {
					// Compared by reference, so other Activities in the same application never
					// affect recording.
					if (activity == mCurrentActivity) {
						Recorder.resumeRecording();
						RecorderToolBar.getInstance(activity).showFloatView();
					}
				}

				@Override
				public void onActivityPaused(final Activity activity) {
					if (activity == mCurrentActivity) {
						Recorder.pauseRecording();
						RecorderToolBar.getInstance(activity).hideFloatView();
					}
				}

				@Override
				public void onActivityDestroyed(final Activity activity) {
					if (activity == mCurrentActivity) {
						RecorderToolBar.getInstance(activity).removeFloatView();
						// release receives the destroyed Activity as its context and uses it to
						// stop both services.
						LYCore.release(activity);
						// Unregistering here keeps a later initialize, which registers a new
						// callback, from adding a second one.
						app.unregisterActivityLifecycleCallbacks(this);
					}
				}

				@Override
				public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
					// Runs only if the tracked Activity is created after this callback has been
					// registered.
					if (activity == mCurrentActivity) {
						RecorderToolBar.getInstance(activity).initFloatView();
					}
				}

				@Override
				public void onActivityStarted(Activity activity) {
				}

				@Override
				public void onActivityStopped(Activity activity) {
				}
			};
			app.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
		}

	}

	/**
	 * <br>
	 * init Sdk with the default baseDir {@link RecordConfig#DEFAULT_PATH}
	 * 
	 * @param mActivity
	 */
	public static void initialize(Activity mActivity) {
		// Uses whatever DEFAULT_PATH holds at call time, which an earlier initialization may have
		// replaced with its own base directory.
		String baseDir = RecordConfig.DEFAULT_PATH;
		initialize(mActivity, baseDir);
	}

	public static void appInitialize(Application app) {
		// Same default-directory rule as initialize(Activity), applied to the Application path.
		String baseDir = RecordConfig.DEFAULT_PATH;
		appInitialize(app, baseDir);

	}

	/**
	 * The stored value decides whether appInitialize is allowed and whether the Init task contacts
	 * the authorizer, so call it before initializing.
	 */
	public static void setPlatform(Context context, String platform) {
		PreferencesUtils.putString(context, "platform", platform);
	}

	/**
	 * Internal listener attached to the record manager at initialization; it turns each recording
	 * event into a Unity message and brackets a recording with the wake lock.
	 */
	private static RecorderListener recorderListener = new RecorderListener() {

		@Override
		public void onRecordingWarning(int warningCorde, String msg) {
			// Warnings pass the code and message to Unity without touching the wake lock.
			sendMsgToUnity3D("onRecordingWarning", new UnityMsgJsonBuiler().build().setErrCode(warningCorde).setErrMsg(msg).create());
		}

		@Override
		public void onRecordingTime(int time) {
			Gson gson = new Gson();
			gson.toJson(time);
			// The payload carries the elapsed seconds reported by the manager.
			sendMsgToUnity3D("onRecordingTime", new UnityMsgJsonBuiler().build().setSeconds(time).create());
		}

		@Override
		public void onRecordingStopped() {
			// A null argument reaches UnitySendMessage as an empty string.
			sendMsgToUnity3D("onRecordingStopped", null);
			// Releasing here pairs with the acquire in onRecordingStarted.
			releaseWakeMode();
			StatUtils.onEvent(context, "ixsatro_record_num", "record_num");
		}

		@Override
		public void onRecordingStarted() {
			sendMsgToUnity3D("onRecordingStarted", null);
			// startWakeLock replaces any lock left from an earlier recording before acquiring a
			// new one.
			startWakeLock(context);
			// The stored videoQuality must be non-null, since equals is called on it; the
			// statistics event fires only for the exact string "uhd".
			if (RecordConfig.getConfig(context).videoQuality.equals("uhd")) {
				StatUtils.onEvent(context, "ixsatro_UHD_record", "UHD_record");
			}
		}

		@Override
		public void onRecordingPrepared() {

		}

		@Override
		public void onRecordingFailed(int errCode, String msg) {
			sendMsgToUnity3D("onRecordingFailed", new UnityMsgJsonBuiler().build().setErrCode(errCode).setErrMsg(msg).create());
			// A failed recording also releases the wake lock, so the screen is not kept on after
			// the failure.
			releaseWakeMode();
		}
	};

	/**
	 * Relays each upload event to Unity with its video id; failure and completion also record
	 * statistics events.
	 */
	private static SharerListener shareListener = new SharerListener() {

		@Override
		public void onUploadStarted(String videoId) {
			sendMsgToUnity3D("onUploadStarted", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}

		@Override
		public void onUploadProgress(String videoId, final float progress) {
			sendMsgToUnity3D("onUploadProgress", new UnityMsgJsonBuiler().build().setVideoId(videoId).setProgress(progress).create());
		}

		@Override
		public void onUploadPrepared(String videoId, String shareurl) {
			sendMsgToUnity3D("onUploadPrepared", new UnityMsgJsonBuiler().build().setVideoId(videoId).setShareUrl(shareurl).create());
		}

		@Override
		public void onUploadPreparing(String videoId) {
			sendMsgToUnity3D("onUploadPreparing", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}

		@Override
		public void onUploadPaused(String videoId) {
			sendMsgToUnity3D("onUploadPaused", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
		}

		@Override
		public void onUploadFailed(String videoId, int errorCode, String message) {
			sendMsgToUnity3D("onUploadFailed", new UnityMsgJsonBuiler().build().setVideoId(videoId).setErrCode(errorCode).setErrMsg(message).create());
			// The failure message itself is used as the statistics label.
			StatUtils.onEvent(context, "ixsatro_upload_failed", message);
		}

		@Override
		public void onUploadCompleted(String videoId) {
			sendMsgToUnity3D("onUploadCompleted", new UnityMsgJsonBuiler().build().setVideoId(videoId).create());
			StatUtils.onEvent(context, "ixsatro_upload_file", "upload_success");
		}
	};

	/**
	 * Returns null before initialization and after release.
	 */
	public static Authorizer getAuthorizer() {
		return sAuthorizer;
	}

	public static ShareManager getShareManager() {
		return sShareManager;
	}

	/**
	 * Unlike the Recorder and Sharer calls, this throws instead of returning a default when the
	 * SDK is not initialized.
	 */
	public static boolean sync(User user) {
		if (sAuthorizer != null) {
			return sAuthorizer.sync(context, user);
		}
		throw new RuntimeException("authorizer not initialize.");
	}

	/**
	 * Joins the two values with no separator added; for example, a DEFAULT_PATH of "/data/rec/"
	 * and a package "p" give "/data/rec/p".
	 */
	public static String getDefaultDir() {
		return RecordConfig.DEFAULT_PATH + PACKAGE_NAME;
	}

	/**
	 * Turns Unity forwarding on or off and, when the host is a Unity build, finds UnitySendMessage
	 * by reflection. A lookup failure is logged and leaves toUnityMethod as it was, and
	 * sendMsgToUnity3D then logs instead of sending.
	 */
	private static void setUnityRecordingDelegate(boolean isDelegate) {
		isUnityDelegate = isDelegate;
		if (AndroidUtils.isUnity3d()) {
			try {
				@SuppressWarnings("rawtypes")
				Class unityPlayerClass = Class.forName("com.unity3d.player.UnityPlayer");
				@SuppressWarnings({ "rawtypes", "unchecked" })
				Class[] param = { String.class, String.class, String.class };
				@SuppressWarnings("unchecked")
				Method method = unityPlayerClass.getDeclaredMethod("UnitySendMessage", param);
				toUnityMethod = method;
			} catch (Exception e) {
				LogUtils.e("load UnitySendMessage fail " + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	/**
	 * 配置有时SDK分配的应用频道
	 */
	public static void setChannel(final Context context, String appChannel, String channelKey) {
		// parseMetadata may overwrite these values during initialization when the manifest
		// supplies both channel entries.
		PreferencesUtils.saveDordeRoAppChannel(context, appChannel, channelKey);

	}

	/**
	 * 配置有时SDK分配的应用的AppId和AppKey
	 */
	public static void setAppToken(final Context context, String appId, String appKey) {
		// Must run before initialization unless the manifest provides both LUYOU_APPID and
		// LUYOU_APPKEY; otherwise initialize throws.
		PreferencesUtils.saveDordeRoAppToken(context, appId, appKey);
	}

	/**
	 * Does nothing unless the SDK is initialized. Otherwise it releases the wake lock, detaches
	 * the internal listeners and releases each manager, stops both services and resets the Unity
	 * state.
	 */
	public static void release(Context context) {
		LogUtils.i("LYCore.release()");
		if (isInitialize) {
			releaseWakeMode();
			if (sShareManager != null) {
				sShareManager.removeShareListener(shareListener);
				sShareManager.release();
				// Nulling each manager makes the Recorder and Sharer calls fall back to their
				// not-initialized defaults.
				sShareManager = null;
			}
			if (sRecordManager != null) {
				sRecordManager.unRegisterListener(recorderListener);
				sRecordManager.release();
				sRecordManager = null;
			}
			if (sAuthorizer != null) {
				sAuthorizer.release();
				sAuthorizer = null;
			}
			try {
				// Services are stopped with the passed context, which can be an Activity rather
				// than the stored application context.
				context.stopService(new Intent(context, RecorderService.class));
			} catch (Exception e) {
				LogUtils.w(LogUtils.getStackTraceString(e));
			}

			try {
				context.stopService(new Intent(context, UploadService.class));
			} catch (Exception e) {
				LogUtils.w(LogUtils.getStackTraceString(e));
			}
			// Resetting these flags lets a later initialize run its full setup again.
			isInitialize = false;
			isUnityDelegate = false;
			toUnityMethod = null;
		}
	}

	/**
	 * Releases and drops any existing lock, then creates and acquires a new screen-dim lock tagged
	 * with this class name.
	 */
	private static void startWakeLock(Context context) {
		boolean isHeld = false;
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				isHeld = true;
				sWakeLock.release();
			}
			sWakeLock = null;
		}

		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		sWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, LYCore.class.getName());
		// With reference counting off, a single release frees the lock however many times acquire
		// was called.
		sWakeLock.setReferenceCounted(false);
		// The new lock is acquired every time, whether or not the lock it replaces was held.
		LogUtils.i("Start Recording startWakeLock, previous lock held = " + isHeld);
		sWakeLock.acquire();
	}

	/**
	 * Once sWakeLock is null, repeat calls do nothing.
	 */
	private static void releaseWakeMode() {
		if (sWakeLock != null) {
			if (sWakeLock.isHeld()) {
				LogUtils.i("Stop Recording releaseWakeMode");
				sWakeLock.release();
			}
			sWakeLock = null;
		}
	}

	/**
	 * Forwards only when running under Unity, the delegate flag is set and the method was found;
	 * each other case just logs.
	 */
	private static void sendMsgToUnity3D(String methodName, String arg) {
		if (AndroidUtils.isUnity3d()) {
			if (!isUnityDelegate) {
				LogUtils.v(" isUnityDelegate = false");
			} else {
				if (arg == null) {
					// UnitySendMessage receives an empty string rather than null for events
					// without a payload.
					arg = "";
				}
				if (toUnityMethod == null) {
					LogUtils.e("Cannot send message to Unity3D. Method is null");
				} else {
					try {
						// A static method, so the receiver is null; the arguments are the object
						// name, the event name and the payload.
						toUnityMethod.invoke(null, unity3dObj, methodName, arg);
					} catch (Exception e) {
						// Invocation errors are logged, not thrown, so the listener callbacks that
						// call this go on with their wake-lock and statistics steps.
						LogUtils.e("Can't invoke UnitySendMessage method. Error = " + e.getLocalizedMessage());
					}
				}
			}
		}
	}

	/**
	 * Copies credentials from the application's manifest meta-data into preferences. The id and
	 * key pair, and the channel pair, are each saved only when both values are non-empty, so a
	 * half-filled pair leaves the stored values as they were.
	 */
	private static void parseMetadata(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (null != metaData) {
				String appId = null;
				String appKey = null;
				String appChannel = null;
				String appChannelKey = null;
				if (metaData.containsKey("LUYOU_APPID")) {
					Object obj = metaData.get("LUYOU_APPID");
					// Non-string values are kept through toString; for example, a numeric
					// meta-data value 12345 becomes "12345".
					appId = (null == obj) ? "" : obj.toString();
				}
				if (metaData.containsKey("LUYOU_APPKEY")) {
					Object obj = metaData.get("LUYOU_APPKEY");
					appKey = (null == obj) ? "" : obj.toString();
				}
				if (!TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appKey)) {
					PreferencesUtils.saveDordeRoAppToken(context, appId, appKey);
				}
				if (metaData.containsKey("LUYOU_CHANNELID")) {
					Object obj = metaData.get("LUYOU_CHANNELID");
					appChannel = (null == obj) ? "" : obj.toString();
				}
				if (metaData.containsKey("LUYOU_CHANNELKEY")) {
					Object obj = metaData.get("LUYOU_CHANNELKEY");
					appChannelKey = (null == obj) ? "" : obj.toString();
				}
				if (!TextUtils.isEmpty(appChannel) && !TextUtils.isEmpty(appChannelKey)) {
					PreferencesUtils.saveDordeRoAppChannel(context, appChannel, appChannelKey);
				}
			}
		} catch (NameNotFoundException e) {
			// Only logged; initialize then relies on values stored earlier by setAppToken.
			LogUtils.e("Find appid and appkey in AndroidManifest.xml failed.");
		}
	}

	/**
	 * Static front for recording control. Most calls forward to sRecordManager and return false,
	 * -1 or null, or do nothing, while it is null.
	 */
	public static class Recorder {
		/**
		 * These SDK values differ from ActivityInfo's orientation constants; config(Activity) maps
		 * a declared landscape orientation to 2.
		 */
		public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;
		public static final int SCREEN_ORIENTATION_PORTRAIT = 1;

		/**
		 * 根据Activity声明的屏幕方向进行设置
		 * 
		 * @param activity
		 */
		protected static void config(Activity activity) {
			// config from activity;
			int ori = SCREEN_ORIENTATION_PORTRAIT;
			// Any declared orientation other than exactly SCREEN_ORIENTATION_LANDSCAPE,
			// sensorLandscape and unspecified included, and any lookup failure, all fall back to
			// portrait.
			try {
				PackageManager pm = activity.getPackageManager();
				ActivityInfo aInfo = pm.getActivityInfo(activity.getComponentName(), 0);
				if (aInfo.screenOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
					ori = SCREEN_ORIENTATION_LANDSCAPE;
				}
			} catch (NameNotFoundException e) {
			}
			config(activity, ori);
		}

		/**
		 * 仅支持竖屏，横屏录制
		 * @param context
		 * @param orientation
		 */
		protected static void config(Context context, int orientation) {
			// Reads, updates and saves the stored config, so the orientation and the capture
			// rectangle are saved together.
			RecordConfig config = RecordConfig.getConfig(context);
			config.screenOrientation = orientation;
			Rect screenRect = calculateScreenSize(context, orientation);
			config.screenRect = screenRect;
			config.saveConfig(context);
		}

		/**
		 * 任意分辨率，任意方向录制
		 * @param context
		 * @param width
		 * @param height
		 */
		protected static void config(Context context, int width, int height) {
			// Example: 1280 by 720 is saved as landscape with the rectangle 0,0,1280,720; equal
			// sides count as portrait.
			RecordConfig config = RecordConfig.getConfig(context);
			int orientation = (width > height) ? SCREEN_ORIENTATION_LANDSCAPE : SCREEN_ORIENTATION_PORTRAIT;
			config.screenOrientation = orientation;
			Rect screenRect = new Rect(0, 0, width, height);
			config.screenRect = screenRect;
			config.saveConfig(context);
		}

		/**
		 * Starts from the display size and swaps width and height when they disagree with the
		 * requested orientation. For an Activity without the fullscreen flag it then trims the
		 * status bar height from the bottom. Example: a 720x1280 display with landscape requested
		 * becomes 1280x720, and a 50-pixel status bar then makes it 1280x670.
		 */
		private static Rect calculateScreenSize(Context context, int orientation) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			Rect rect = new Rect();
			rect.set(0, 0, dm.widthPixels, dm.heightPixels);
			if ((rect.width() > rect.height() && orientation == SCREEN_ORIENTATION_PORTRAIT) || (rect.width() < rect.height() && orientation == SCREEN_ORIENTATION_LANDSCAPE)) {
				// need swap
				rect.set(0, 0, dm.heightPixels, dm.widthPixels);
			}
			// A plain Context has no window flags to check, so only an Activity gets the
			// status-bar trim.
			if (context instanceof Activity) {
				Activity activity = (Activity) context;
				WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
				// 判断是否有全屏,如果没有全屏需要根据状态栏决定采集哪部分屏幕
				if ((attrs.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != WindowManager.LayoutParams.FLAG_FULLSCREEN) {
					int statusBarHeight = AndroidUtils.getStatusBarHeight(context);
					// rect.right serves as the width because left is always 0 here.
					rect.set(0, 0, rect.right, rect.bottom - statusBarHeight);
				}
			}
			return rect;
		}

		/**
		 * 注册录屏监听器
		 * 
		 * @param listener
		 */
		public static void registerListener(RecorderListener listener) {
			// Calls made before initialization are dropped without logging, so register listeners
			// after initialize.
			if (sRecordManager != null) {
				sRecordManager.registerListener(listener);
			}
		}

		/**
		 * 注销录屏监听器
		 * 
		 * @param listener
		 */
		public static void unRegisterListener(RecorderListener listener) {
			if (sRecordManager != null) {
				sRecordManager.unRegisterListener(listener);
			}
		}

		/**
		 * <br>
		 * Start Screen Recording <br>
		 * 
		 * @return false: SDK未初始化或开始录制失败
		 * 
		 */
		public static boolean startRecording() {
			boolean ret = false;
			// Returns false without trying anything when the SDK is not initialized or has been
			// released.
			if (sRecordManager != null) {
				ret = sRecordManager.startRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return ret;
		}

		/**
		 * 获取录制模式
		 * @return -1: SDK未初始化
		 */
		public static int getType() {
			// -1 stands for "not initialized"; other values come from the record manager.
			int ret = -1;
			if (sRecordManager != null) {
				ret = sRecordManager.getType();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return ret;
		}
		
		
		/**
		 * <br>
		 * Start Recording（录制） <br>
		 * 
		 * @param videoPath
		 * @return false: SDK未初始化或开始录制失败
		 * 
		 */
		public static boolean startRecording(String videoPath) {
			boolean ret = false;
			if (sRecordManager != null) {
				// Same as startRecording() but passes the output path to the manager.
				ret = sRecordManager.startRecording(videoPath);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}

			return ret;
		}
		/**
		 * <br>
		 * start live <br>
		 * 
		 * @param liveId
		 * @return false: SDK未初始化或开始直播失败
		 */
		public static boolean startLive(int liveId) {
			boolean ret = false;
			if (sRecordManager != null) {
				// Returns false when not initialized; otherwise the manager's result for the given
				// live id.
				ret = sRecordManager.startLiveRecording(liveId);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}

			return ret;
		}

		/**
		 * 
		 * 暂停录制
		 */
		public static boolean pauseRecording() {
			// Also called from onActivityPaused of the tracked Activity, so recording pauses when
			// it leaves the foreground.
			boolean ret = false;
			if (sRecordManager != null) {
				ret = sRecordManager.pauseRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return ret;
		}

		/**
		 * 
		 * 继续录制
		 */
		public static boolean resumeRecording() {
			// Also called from onActivityResumed of the tracked Activity, which undoes the
			// automatic pause.
			boolean ret = false;
			if (sRecordManager != null) {
				ret = sRecordManager.resumeRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return ret;
		}

		/**
		 * <br>
		 * Stop Recording（停止录制） <br>
		 * 
		 * @return false: 停止录制失败 <br>
		 */
		public static boolean stopRecording() {
			boolean ret = false;
			if (sRecordManager != null) {
				ret = sRecordManager.stopRecording();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return ret;
		}

		/**
		 * <br>
		 * 获取当前的状态 <br>
		 * 
		 * @return true: 正在录制 false: 未在录制 <br>
		 */
		public static boolean isRecording() {
			// Reports false rather than throwing when the SDK is not initialized.
			return sRecordManager != null ? sRecordManager.isRecording() : false;
		}

		/*
		 * 当前是否暂停
		 */
		public static boolean isPaused() {
			return sRecordManager != null ? sRecordManager.isPaused() : false;
		}

		/**
		 * <br>
		 * 设置视频的质量 <br>
		 * 
		 * @param videoQuality
		 */
		public static void setVideoQuality(String videoQuality) {
			// Ignored before initialization because context is null; the stored value is later
			// compared with "uhd" when a recording starts.
			if (context != null) {
				RecordConfig config = RecordConfig.getConfig(context);
				config.videoQuality = videoQuality;
				config.saveConfig(context);
			}
		}

		/**
		 * <br>
		 * 是否支持录屏，可以作为是否启用录屏按钮的依据 <br>
		 * 返回 <br>
		 * -4：没有SD卡<br>
		 * -3：系统版本过低<br>
		 * -100：SDK未初始化<br>
		 * 其余由RecordManager决定
		 */
		public static int isSupported() {
			// The checks run in a fixed order and the first one that fails decides the code, so a
			// missing SD card gives -4 even if the version or initialization would also fail.
			if (!AndroidUtils.hasSdcard()) {
				LogUtils.e("NOT_MOUNTED_SDCARD");
				return -4;
			}
			if (!AndroidUtils.isSysVersionSupported()) {
				LogUtils.e("VERSION_TOO_LOW");
				return -3;
			}
			if (!isInitialize) {
				LogUtils.e("LYCORE is not initialized.");
				return -100;
			}
			if (sRecordManager != null) {
				return sRecordManager.isSupported();
			}
			LogUtils.e("sRecordManager is null.");
			// Reached only when marked initialized while the record manager is null, which returns
			// 0.
			return 0;
		}

		/**
		 * <br>
		 * 是否支持最高质量，可以作为是否启用最高质量选项的依据 <br>
		 * 
		 * @return true: 是
		 */
		public static boolean isHDSupported() {
			// Returns false when not initialized, logging the same tag used for an unsupported
			// device.
			if (sRecordManager != null) {
				return sRecordManager.isHDSupported();
			} else {
				LogUtils.i("NOT_SUPPORT_UHD");
				return false;
			}
		}

		/**
		 * <br>
		 * 设置最小录制时间长度 <br>
		 */
		@Deprecated
		public static void setMinRecordingSeconds(int minRecordingSeconds) {
			// Uses the stored context, so it is ignored before initialization; the overloads below
			// take their own context.
			if (context != null) {
				setMinRecordingSeconds(context, minRecordingSeconds);
			}
		}

		/**
		 * <br>
		 * 设置最大录制时间长度 <br>
		 */
		@Deprecated
		public static void setMaxRecordingSeconds(int maxRecordingSeconds) {
			if (context != null) {
				setMaxRecordingSeconds(context, maxRecordingSeconds);
			}
		}

		/**
		 * 设置录屏最小时长。<br>
		 * 
		 * @param context
		 *            应用的上下文
		 * @param minRecordingSeconds
		 *            录屏最小时长(秒)
		 * 
		 */
		public static void setMinRecordingSeconds(Context context, int minRecordingSeconds) {
			// Takes its own context, so it works before initialization; the value is in seconds
			// and saved straight into the stored config.
			RecordConfig recordConfig = RecordConfig.getConfig(context);
			recordConfig.minRecordingSeconds = minRecordingSeconds;
			recordConfig.saveConfig(context);
		}

		/**
		 * <br>
		 * 设置录屏最大时长。<br>
		 * 
		 * @param context
		 *            应用的上下文
		 * @param maxRecordingSeconds
		 *            录屏最大时长(秒)
		 */
		public static void setMaxRecordingSeconds(Context context, int maxRecordingSeconds) {
			// Same pattern as setMinRecordingSeconds: loads the stored config, sets the maximum in
			// seconds and saves it.
			RecordConfig recordConfig = RecordConfig.getConfig(context);
			recordConfig.maxRecordingSeconds = maxRecordingSeconds;
			recordConfig.saveConfig(context);
		}

		/**
		 * <br>
		 * 最后录制文件的地址 <br>
		 * 
		 * @return 文件地址
		 */
		public static String getLastRecordingFile() {
			// Returns null when not initialized.
			String file = null;
			if (sRecordManager != null) {
				file = sRecordManager.getLastRecordingFile();
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
			return file;
		}

		/**
		 * <br>
		 * 通过xxx.mp4获取到一个Bitmap <br>
		 * 
		 * @return 视频缩略图
		 */
		public static Bitmap loadThumbnailFromFilePath(String filePath) {
			// Needs no initialization; it works from the file path alone.
			return AndroidUtils.createVideoThumbnail(filePath);

		}

		/**
		 * <br>
		 * 通过xxx.mp4获取缩略图字符串
		 * 
		 * @param filePath
		 * @return
		 */
		@SuppressWarnings("unused")
		private static String loadThumbnailFromFilePathFromUnity(String filePath) {
			// Unity-side variant that passes false to the helper and returns a String rather than
			// a Bitmap.
			return AndroidUtils.createVideoThumbnail(filePath, false);
		}

		/**
		 * <br>
		 * 设置基本信息，用来拓展录制Metadata <br>
		 * 
		 * @param key
		 * @param value
		 */
		public static void setMetadata(String key, Object value) {
			if (sRecordManager != null) {
				sRecordManager.setMetadata(key, value);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		/**
		 * <br>
		 * 设置基本信息，用来拓展录制Metadata <br>
		 * 
		 * @param map
		 *            要设置的metaData
		 */
		public static void setMetadata(HashMap<String, Object> map) {
			// A null or empty map is not forwarded to the manager.
			if (sRecordManager != null && map != null && map.size() > 0) {
				sRecordManager.setMetadata(map);
			} else {
				LogUtils.i("RecordManager not initialized.");
			}
		}

		@SuppressWarnings("unchecked")
		private static void setMetadatasByUnity(String jsonString) {
			LogUtils.d("setMetadatasByUnity json = " + jsonString);
			if (!TextUtils.isEmpty(jsonString)) {
				Gson gson = new Gson();
				HashMap<String, Object> map = gson.fromJson(jsonString, HashMap.class);
				LogUtils.d("setMetadatasByUnity map size = " + map.size());
				setMetadata(map);
			}
		}
		/**
		 * 录屏状态回调接口
		 *
		 */
		public interface RecorderListener {
			/**
			 * 录屏准备开始回调。
			 */
			void onRecordingPrepared();

			/**
			 * 录屏开始回调。
			 */
			void onRecordingStarted();

			/**
			 * 
			 * 录屏时间回调<br>
			 * 
			 * @param time
			 *            已录制的时间(秒)
			 */
			void onRecordingTime(int time);

			/**
			 * 录屏结束回调。
			 */
			void onRecordingStopped();

			/**
			 * 录屏失败回调<br>
			 * 
			 * @param errCode
			 *            错误码
			 * @param msg
			 *            错误提示信息。
			 */
			void onRecordingFailed(int errCode, String msg);

			/**
			 * 录屏警告回调<br>
			 * 
			 * @param warningCode
			 *            警告码
			 * @param msg
			 *            警告提示消息.
			 */
			void onRecordingWarning(int warningCode, String msg);
		}
	}

	/**
	 * Static front for uploads; every call forwards to sShareManager or logs when it is null.
	 */
	public static class Sharer {

		/**
		 * Each callback carries the video id that identifies the upload.
		 */
		public interface SharerListener {
			void onUploadStarted(String videoId);

			void onUploadProgress(String videoId, float progress);

			void onUploadPrepared(String videoId, String shareurl);

			void onUploadPreparing(String videoId);

			void onUploadPaused(String videoId);

			void onUploadFailed(String videoId, int errorCode, String message);

			void onUploadCompleted(String videoId);
		}

		/**
		 * 注册分享监听器
		 * 
		 * @param listener
		 */
		public static void registerListener(SharerListener listener) {
			// Listeners added before initialization are lost, because there is no manager yet to
			// hold them.
			if (sShareManager != null) {
				sShareManager.addShareListener(listener);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * unRegister the listener
		 * 
		 * @param listener
		 */
		public static void unRegisterListener(SharerListener listener) {
			if (sShareManager != null) {
				sShareManager.removeShareListener(listener);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * <br>
		 * 定义上传的网络规则。 <br>
		 * 
		 * @param allow
		 *            是否允许非wifi网络分享
		 */
		public static void setNotWifiAllowShare(boolean allow) {
			LogUtils.i("setNotWifiAllowShare  start allow = " + allow);
			// Ignored before initialization because context is null, though the request is still
			// logged.
			if (context != null) {
				PreferencesUtils.setNotWifiCanUpload(context, allow);
			}

		}

		/**
		 * <br>
		 * SDK接口，上传录屏文件 <br>
		 * 
		 * @param videoId
		 *            唯一标识符
		 * @param filePath
		 *            要上传的录屏文件名
		 * @param title
		 *            标题
		 * @param desc
		 *            描述
		 */
		public static void publishVideo(String videoId, String filePath, String title, String desc) {
			// The videoId given here is the one used in the listener callbacks and in pause,
			// resume and getVideoStatus.
			if (sShareManager != null) {
				sShareManager.publishVideo(videoId, filePath, title, desc);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * <br>
		 * 暂停上传文件 <br>
		 * 
		 * @param videoId
		 *            唯一标识符.
		 */
		public static void pausePublishVideo(String videoId) {
			// Logs and does nothing when the SDK is not initialized.
			if (sShareManager != null) {
				sShareManager.pausePublishVideo(videoId);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * <br>
		 * 重新上传暂停的文件 <br>
		 * 
		 * @param videoId
		 *            唯一标识符.
		 */
		public static void resumePublishVideo(String videoId) {
			// Logs and does nothing when the SDK is not initialized.
			if (sShareManager != null) {
				sShareManager.resumePublishVideo(videoId);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
		}

		/**
		 * <br>
		 * 查询当前文件的状态<br>
		 * 
		 * @param videoId
		 *            唯一标识Id
		 * @return -1: SDK未初始化
		 */
		public static int getVideoStatus(String videoId) {
			// -1 means not initialized; other values come from the share manager.
			int status = -1;
			if (sShareManager != null) {
				status = sShareManager.getVideoStatus(videoId);
			} else {
				LogUtils.i("ShareManager not initialized.");
			}
			return status;
		}

	}
}
