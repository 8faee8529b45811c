package com.dordero.core;

import android.content.Context;
import android.text.TextUtils;

import com.dordero.core.LYCore.Sharer.SharerListener;
import com.dordero.core.http.UploadInfoResult;
import com.dordero.core.share.BaseUploadTask;
import com.dordero.core.share.SdkShareV2Manager;
import com.dordero.core.share.ShareFileInfo;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.HttpUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.MD5Utils;
import com.dordero.core.utils.PreferencesUtils;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Front of publishing: publishVideo records the video (uploadPreparing), asks the server how to
 * upload it ({@link #PREPARE_PATH}: chunks already received, own server or Qiniu, Qiniu token),
 * reports the share link (onUploadPrepared) and starts the upload task the subclass creates. The
 * tasks report back through the on* methods, which subclasses override to record the state and
 * then pass on here; this class keeps track of the running tasks and hands every event to the
 * registered listeners.
 * <p>
 * Pausing stops a task (it reports onUploadPaused); resuming asks the server again, so an upload
 * continues from the chunks it already has. pausePublishVideo(null)/resumePublishVideo(null)
 * (network changes, UploadService) act on every unfinished upload this manager knows, except
 * those the user paused one by one.
 */
public abstract class ShareManager implements SharerListener {

	/** Asks how to upload one file; answered with an UploadInfoResult. */
	public static final String PREPARE_PATH = "/video/upload_info";

	private static ShareManager sShareManager;

	protected Context mContext;
	/**
	 * Copy-on-write, so a listener may add or remove listeners inside a callback; the loops below
	 * walk a snapshot.
	 */
	private final List<SharerListener> mListeners = new CopyOnWriteArrayList<SharerListener>();
	/** Running upload tasks by video id. */
	private final Map<String, BaseUploadTask> mTasks = new ConcurrentHashMap<String, BaseUploadTask>();
	/** Videos whose prepare request is under way. */
	private final Set<String> mPreparing = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/** Unfinished uploads that pausePublishVideo(null)/resumePublishVideo(null) act on. */
	private final Set<String> mAutoResume = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
	/**
	 * Each prepare runs on its own pooled thread; nothing limits how many run at once.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public ShareManager(Context context) {
		mContext = context;
	}

	/**
	 * The manager of the process; the first context given is kept.
	 */
	public static synchronized ShareManager getInstance(Context context) {
		if (sShareManager == null) {
			sShareManager = new SdkShareV2Manager(context);
		}
		return sShareManager;
	}

	/**
	 * Takes the unfinished uploads of earlier runs into the set that resumePublishVideo(null)
	 * restarts (UploadService does so when the network allows).
	 */
	public void initialize() {
		// Only fills the auto-resume set; no upload starts until resumePublishVideo(null).
		List<ShareFileInfo> list = getUnFinishedFileList();
		for (ShareFileInfo info : list) {
			mAutoResume.add(info.getVideoId());
		}
		LogUtils.i("ShareManager initialized, unfinished uploads = " + mAutoResume.size());
	}

	public abstract void release();

	public abstract int getVideoStatus(String videoId);

	public abstract ShareFileInfo getVideoInfo(String videoId);

	public abstract List<ShareFileInfo> getUnFinishedFileList();

	protected abstract BaseUploadTask createUploadTask(ShareFileInfo shareFile, List<String> chunks, UploadConfig uploadConfig);

	public void addShareListener(SharerListener listener) {
		// Null is ignored, and adding a listener twice registers it once.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removeShareListener(SharerListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * Publishes the file at filePath under videoId. A null title or description keeps the one
	 * already recorded for the video. Ignored while the video is being prepared or uploaded.
	 */
	public void publishVideo(String videoId, String filePath, String title, String desc) {
		if (TextUtils.isEmpty(videoId) || TextUtils.isEmpty(filePath)) {
			LogUtils.e("publishVideo: videoId and filePath are required");
			return;
		}
		// A repeat call while preparing or uploading is dropped, and its title and description are
		// not applied.
		if (isUploading(videoId)) {
			LogUtils.i("publishVideo: " + videoId + " is already uploading");
			return;
		}
		ShareFileInfo info = getVideoInfo(videoId);
		if (info == null) {
			info = new ShareFileInfo();
		}
		info.setVideoId(videoId);
		info.setVideoPath(filePath);
		info.setFileName(new File(filePath).getName());
		if (title != null) {
			info.setTitle(title);
		}
		if (desc != null) {
			info.setDescription(desc);
		}
		info.setPackageName(mContext.getPackageName());
		Authorizer authorizer = LYCore.getAuthorizer();
		Authorizer.User user = authorizer != null ? authorizer.getUser() : null;
		if (user != null) {
			info.setUsername(user.getUsername());
		}
		startPublish(info);
	}

	public void pausePublishVideo(String videoId) {
		if (videoId == null) {
			// Clearing the preparing set makes a prepare in flight report onUploadPaused instead
			// of starting its task; mAutoResume is kept, so resumePublishVideo(null) restarts
			// these uploads.
			mPreparing.clear();
			for (BaseUploadTask task : mTasks.values()) {
				// The task reports onUploadPaused, which removes it from mTasks; the
				// ConcurrentHashMap iterator allows that during the loop.
				task.stopUpload();
			}
		} else {
			// Paused by the user: not restarted by the next network change.
			mAutoResume.remove(videoId);
			mPreparing.remove(videoId);
			BaseUploadTask task = mTasks.get(videoId);
			if (task != null) {
				task.stopUpload();
			}
		}
	}

	public void resumePublishVideo(String videoId) {
		if (videoId == null) {
			// Walks a copy, since resumeOne removes finished or unknown ids and startPublish adds
			// them.
			for (String id : new ArrayList<String>(mAutoResume)) {
				resumeOne(id);
			}
		} else {
			resumeOne(videoId);
		}
	}

	private void resumeOne(String videoId) {
		if (isUploading(videoId)) {
			return;
		}
		ShareFileInfo info = getVideoInfo(videoId);
		if (info == null || TextUtils.isEmpty(info.getVideoPath())) {
			LogUtils.w("resumePublishVideo: no record of " + videoId);
			mAutoResume.remove(videoId);
			return;
		}
		// A finished upload leaves the auto-resume set and is not published again.
		if (info.getStatus() == ShareType.FINISH.value()) {
			mAutoResume.remove(videoId);
			return;
		}
		startPublish(info);
	}

	public boolean isUploading(String videoId) {
		// A null id is never uploading.
		return videoId != null && (mTasks.containsKey(videoId) || mPreparing.contains(videoId));
	}

	/**
	 * The link under which the published video is shared.
	 */
	public String getShareUrl(String md5) {
		ShareFileInfo info = getVideoInfo(md5);
		if (info != null && !TextUtils.isEmpty(info.getSharePath())) {
			return info.getSharePath();
		}
		// Default link when no share path is stored: md5 "abc" gives SHARE_HOST + "?md5key=abc".
		return Constants.SHARE_HOST + "?md5key=" + md5;
	}

	/**
	 * Whether uploads may use the current network: connected, and on Wi-Fi unless uploading
	 * without Wi-Fi is allowed.
	 */
	public boolean checkNetwork(String videoId) {
		return AndroidUtils.checkNetWork(mContext, PreferencesUtils.isNotWifiCanUpload(mContext));
	}

	/**
	 * Records the video as being prepared (the subclass stores it), then reports onUploadPreparing.
	 */
	public abstract void uploadPreparing(String videoId, ShareFileInfo info);

	private void startPublish(final ShareFileInfo info) {
		final String videoId = info.getVideoId();
		// Both sets are filled before the worker runs, so isUploading is true at once and a second
		// publish is dropped. An explicit resume puts a user-paused video back into mAutoResume.
		mPreparing.add(videoId);
		mAutoResume.add(videoId);
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				prepareAndUpload(info);
			}
		});
	}

	private void prepareAndUpload(ShareFileInfo info) {
		String videoId = info.getVideoId();
		File file = new File(info.getVideoPath());
		if (!file.exists()) {
			mPreparing.remove(videoId);
			// Each failure leaves mPreparing before it is reported, so listeners see isUploading
			// false. Local codes: -1 no server answer, -2 missing file, -4 network not allowed.
			onUploadFailed(videoId, -2, "SHARE_FILE_NOT_EXISTS[" + info.getVideoPath() + "]");
			return;
		}
		if (TextUtils.isEmpty(info.getMD5())) {
			// Computed once and kept on the record; it reads the whole file on this worker thread.
			info.setMD5(MD5Utils.getFileMd5(file));
		}
		// Runs before the network check, so a video that fails on the network is still recorded
		// and can be resumed.
		uploadPreparing(videoId, info);
		if (!checkNetwork(videoId)) {
			mPreparing.remove(videoId);
			onUploadFailed(videoId, -4, "NETWORK_NOT_ALLOWED");
			return;
		}
		UploadInfoResult result = requestUploadInfo(info, file);
		if (result == null || !result.isSuccess()) {
			int code = result == null ? -1 : result.getResult_code();
			mPreparing.remove(videoId);
			onUploadFailed(videoId, code, "PREPARE_FAILED[" + code + "]");
			return;
		}
		// A pause clears mPreparing, so the task is not created.
		if (!mPreparing.contains(videoId)) {
			// Paused while the server was asked.
			onUploadPaused(videoId);
			return;
		}
		onUploadPrepared(videoId, getShareUrl(info.getMD5()));
		ShareFileInfo stored = getVideoInfo(videoId);
		// Prefers the record uploadPreparing stored; falls back to the object built here.
		ShareFileInfo uploading = stored != null ? stored : info;
		BaseUploadTask task = createUploadTask(uploading, result.getChunks(),
				new UploadConfig(result.useQiniu(), result.getQiniuToken()));
		// The task enters mTasks before the id leaves mPreparing, so isUploading never has a gap.
		mTasks.put(videoId, task);
		mPreparing.remove(videoId);
		// startUpload is called on this pool thread.
		task.startUpload();
	}

	/**
	 * POSTs the common params and md5key, name, size, title, description, cid (the game chosen
	 * for the file) and uid (the signed-in user of the app) to {@link #PREPARE_PATH}.
	 */
	private UploadInfoResult requestUploadInfo(ShareFileInfo info, File file) {
		HttpPost httpPost = new HttpPost(Constants.API_HOST + PREPARE_PATH);
		try {
			HttpUtils.setHeaders(httpPost, null);
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			HttpUtils.addCommonParams(mContext, params);
			params.add(new BasicNameValuePair("md5key", info.getMD5()));
			params.add(new BasicNameValuePair("name", info.getFileName()));
			params.add(new BasicNameValuePair("size", String.valueOf(file.length())));
			// A null title or description is sent as an empty string.
			params.add(new BasicNameValuePair("title", info.getTitle() == null ? "" : info.getTitle()));
			params.add(new BasicNameValuePair("description", info.getDescription() == null ? "" : info.getDescription()));
			params.add(new BasicNameValuePair("cid", String.valueOf(PreferencesUtils.getGameId(mContext, info.getMD5()))));
			com.ixsatro.gameshow.model.User appUser = com.ixsatro.gameshow.Controller.getInstance(mContext).getUser();
			// uid 0 when no app user is signed in.
			params.add(new BasicNameValuePair("uid", String.valueOf(appUser == null ? 0 : appUser.getUid())));
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = HttpUtils.getHttpClient().execute(httpPost);
			return HttpUtils.fromResponse(response, UploadInfoResult.class);
		} catch (IOException e) {
			LogUtils.w("upload info request failed", e);
			return null;
		}
	}

	// ---- events from the upload tasks, passed on to the listeners ----

	@Override
	public void onUploadPreparing(String videoId) {
		for (SharerListener listener : mListeners) {
			listener.onUploadPreparing(videoId);
		}
	}

	@Override
	public void onUploadPrepared(String videoId, String shareUrl) {
		for (SharerListener listener : mListeners) {
			listener.onUploadPrepared(videoId, shareUrl);
		}
	}

	@Override
	public void onUploadStarted(String videoId) {
		for (SharerListener listener : mListeners) {
			listener.onUploadStarted(videoId);
		}
	}

	@Override
	public void onUploadProgress(String videoId, float progress) {
		for (SharerListener listener : mListeners) {
			listener.onUploadProgress(videoId, progress);
		}
	}

	@Override
	public void onUploadPaused(String videoId) {
		// Removed before the listeners run, so they see isUploading false and may resume at once.
		mTasks.remove(videoId);
		for (SharerListener listener : mListeners) {
			listener.onUploadPaused(videoId);
		}
	}

	@Override
	public void onUploadFailed(String videoId, int errorCode, String message) {
		mTasks.remove(videoId);
		for (SharerListener listener : mListeners) {
			listener.onUploadFailed(videoId, errorCode, message);
		}
	}

	@Override
	public void onUploadCompleted(String videoId) {
		mTasks.remove(videoId);
		// Only completion removes the id from mAutoResume; paused and failed uploads stay in it,
		// so resumePublishVideo(null) retries them.
		mAutoResume.remove(videoId);
		for (SharerListener listener : mListeners) {
			listener.onUploadCompleted(videoId);
		}
	}

	/**
	 * How the server wants a file uploaded: uploadSwitch 0 sends chunks to the own server
	 * (UploadTaskV2), any other value uploads to Qiniu with token.
	 */
	public static class UploadConfig {
		public int uploadSwitch;
		public String token;

		public UploadConfig(int uploadSwitch, String token) {
			this.uploadSwitch = uploadSwitch;
			this.token = token;
		}
	}
}
