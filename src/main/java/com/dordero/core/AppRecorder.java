/*
 * Wraps the native recording library behind a lazily created singleton. Most wrappers start from
 * the failure code -6, keep it when `isLoadSystemLib` is false or the native method throws
 * `UnsatisfiedLinkError`, and otherwise return the native result. Video and audio capture threads
 * started here hand each captured buffer to the native write methods through their callbacks.
 * Static helpers build a config file path, download a config over HTTP GET into a file, and post
 * the anchor id set by `startLiveRecord` to fetch a push token.
 */
package com.dordero.core;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dordero.core.http.Result;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class AppRecorder {

	private static BufferedWriter bw;

	/**
	 * Returned both when the library flag is false and when a native method is not linked, so
	 * callers see the same code for either case.
	 */
	private static final int LOAD_LIB_FAILED = -6;

	/**
	 * Shared instance, created on the first `getInstance` call and reused after that.
	 */
	private static AppRecorder mRecordJNI = null;

	/**
	 * Written by `startLiveRecord` and read by `getRtmpURL`, which sets it back to 0 once the
	 * request finishes.
	 */
	private static int anchorId;
	/**
	 * Screen size passed to native `init`; stays 0 until `setInitParams` runs, so call that before
	 * `initRecording`.
	 */
	private int mScreenWidth;
	private int mScreenHeight;

	/**
	 * Gate checked by most wrappers and by `getConfigPath` before any native call; `set` and the
	 * video path do not check it.
	 */
	protected static boolean isLoadSystemLib = false;

	private Boolean hasAudio = true;

	private AudioRecoderThread mAudioRecoderThread = null;

	private VideoRecorderThread mVideoRecorderThread;

	private AppRecorder() {

	};

	/**
	 * Any text that does not parse as an integer sets `hasAudio` to false, so "1" gives true while
	 * "0" or "yes" give false. The key/value pair is then forwarded to native `setParam` without
	 * checking `isLoadSystemLib`, so an unlinked method is caught here.
	 */
	protected int set(String key, String value) {
		LogUtils.i("set key = " + key + ",value = " + value);
		if ("audioEnable".equals(key)) {
			try {
				hasAudio = Integer.parseInt(value) != 0;
			} catch (Exception e) {
				hasAudio = false;
			}
		}
		try {
			return setParam(key, value);
		} catch (UnsatisfiedLinkError e) {
			LogUtils.e("setParam method UnsatisfiedLinkError. " + e.getMessage());
			return LOAD_LIB_FAILED;
		}
	}

	/**
	 * The check and the assignment are not synchronized, so the single instance relies on first
	 * use coming from one thread.
	 */
	public static AppRecorder getInstance() {
		if (mRecordJNI == null) {
			mRecordJNI = new AppRecorder();
		}
		return mRecordJNI;
	}

	protected int startRecording() {
		LogUtils.i("startRecording");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = start();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("start method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * The id is stored before `startLive` runs, so `getRtmpURL` can post it even if the native
	 * start fails or throws.
	 */
	protected int startLiveRecord(int id) {
		LogUtils.i("startLiveRecord");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				anchorId = id;
				ret = startLive();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("start method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * Returns the native `liveOrRec` result, or -6 under the same conditions as the other
	 * wrappers.
	 */
	protected int getType() {
		LogUtils.i("getType");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = liveOrRec();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("start method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	protected int supportRecord() {
		int ret = LOAD_LIB_FAILED;
		LogUtils.i("support");
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = support();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("support method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * Same gating as `supportRecord`, but it queries the native `supportUhd` check instead.
	 */
	protected int supportHDRecord() {
		int ret = LOAD_LIB_FAILED;
		LogUtils.i("supportHD");
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = supportUhd();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("supportUhd method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	protected int pauseRecording() {
		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = pause();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("pause method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	protected int resumeRecording() {
		LogUtils.i("resumeRecording");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = resume();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("resume method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	protected int stopRecording() {
		LogUtils.i("stopRecording");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = finish();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("finish method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	protected int getRecordingStatus() {
		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = getStatus();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("getStatus method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * Same outcome as the other wrappers, written with early returns instead of a result variable.
	 */
	protected int getErrorNo() {
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
			return LOAD_LIB_FAILED;
		} else {
			try {
				return getErrno();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("getErrno method UnsatisfiedLinkError. " + e.getMessage());
				return LOAD_LIB_FAILED;
			}
		}
	}

	/**
	 * Passes the size stored by `setInitParams`; with no earlier call, native `init` receives 0 by
	 * 0.
	 */
	public int initRecording() {
		LogUtils.i("initRecording");

		int ret = LOAD_LIB_FAILED;

		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = init(mScreenWidth, mScreenHeight);
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("init[Recording] method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	public void setInitParams(int w, int h) {
		this.mScreenWidth = w;
		this.mScreenHeight = h;
	}

	protected int destroyRecording() {
		LogUtils.i("destroyRecording");

		int ret = LOAD_LIB_FAILED;
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			try {
				ret = destroy();
			} catch (UnsatisfiedLinkError e) {
				LogUtils.e("destroy method UnsatisfiedLinkError. " + e.getMessage());
			}
		}

		return ret;
	}

	/**
	 * Each call creates a new thread and overwrites `mVideoRecorderThread`, so `stopVideoRecord`
	 * reaches only the latest one. Every encoded buffer goes straight to native `writeVideoData`,
	 * and the callback returns that method's result.
	 */
	public void startVideoRecord(int width, int height, int bitrate, int framerate) {
		Log.i("luyou","startVideoRecord");
		mVideoRecorderThread = new VideoRecorderThread(width, height, bitrate, framerate);

		mVideoRecorderThread.setCallback(new VideoRecorderThread.Callback() {
			@Override
			public int onCallback(ByteBuffer data, int size, int captureFlags,
					long timestamp) {
				return AppRecorder.this.writeVideoData(data, size, captureFlags, timestamp);
			}
		});

		mVideoRecorderThread.startRecording();
	}

	public void stopVideoRecord() {
		Log.i("luyou", "stopVideoRecord");
		if (mVideoRecorderThread != null) {
			mVideoRecorderThread.stopRecording();
		}
	}

	/**
	 * Capture runs at 44100 Hz with the thread's other defaults (mic, mono, 16-bit PCM). The
	 * thread stops itself when `writeAudioData` returns nonzero.
	 */
	protected void startAudioRecord() {
		LogUtils.i("startAudioRecord");

		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			mAudioRecoderThread = new AudioRecoderThread();
			mAudioRecoderThread.setSampleRate(44100);
			mAudioRecoderThread.setCallback(new AudioRecoderThread.Callback() {

				@Override
				public int onCallback(byte[] data, int size) {
					return AppRecorder.this.writeAudioData(data, size);
				}
			});
			mAudioRecoderThread.startRecording();
		}
	}

	protected void stopAudioRecord() {
		LogUtils.i("stopAudioRecord");

		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			if (mAudioRecoderThread != null) {
				mAudioRecoderThread.stopRecording();
			}
		}
	}

	/**
	 * These bind through JNI; calling one before the library is loaded throws
	 * `UnsatisfiedLinkError`, which the wrappers above catch.
	 */
	private native int start();
	private native int startLive();
	private native int liveOrRec();
	private native int destroy();
	private native int pause();
	private native int resume();
	private native int finish();
	private native int support();
	private native int supportUhd();
	private native int getStatus();
	private native int getErrno();
	private native int init(int w, int h);
	private native int setParam(String key, String value);

	private native int writeVideoData(ByteBuffer data, int size, int captureFlags, long timestamp);

	private native int writeAudioData(byte[] data, int size);

	/**
	 * Returns null when the library flag is false. Returns an empty path when `LYCore.context` is
	 * null. Otherwise returns `white_list_luyou.cfg` inside a fixed folder under the app's files
	 * directory.
	 */
	protected static String getConfigPath() {
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
			return null;
		} else {
			String str_white_list_cfg_file = "white_list_luyou.cfg";
			String str_white_list_final_file = "20150508_1955";
			String str = "";
			if (LYCore.context != null) {
				str = LYCore.context.getFilesDir() + File.separator + str_white_list_final_file + File.separator + str_white_list_cfg_file;
			}

			LogUtils.i("getConfigPath = " + str);

			return str;
		}
	}

	/**
	 * Gson fills `push_token` from the JSON field of the same name inside `result_data`.
	 */
	public class RtmpToken {
		private String push_token;

		public String getPush_token() {
			return this.push_token;
		}

		public void setPush_token(String push_token) {
			this.push_token = push_token;
		}
	}

	/**
	 * get config for dedicated engine version and platform
	 *
	 * @param sdkVersion
	 *            sdk version
	 * @param mobileModel
	 *            mobile model
	 * @return config string, currently always empty
	 */
	protected static String getNetConfig(final String sdkVersion, final String mobileModel) {
		return "";
	}

	/**
	 * Builds an engine-specific check URL and, when neither engine is detected, returns before any
	 * request. A nonempty response body is then written to `white_list_download` under the app's
	 * files directory.
	 */
	private static void downloadWhiteList(String sdkVersion, String mobileModel) {
		LogUtils.i("downloadWhiteList sdkVersion=" + sdkVersion + "mobileModel=" + mobileModel);
		if (!isLoadSystemLib) {
			LogUtils.e("system load lib failed");
		} else {
			String api_url = "";
			String result; // downloaded white list config
			HttpURLConnection connection = null;
			InputStream net_input = null;
			{
				// One value in milliseconds serves as both the connect timeout and the socket read
				// timeout below.
				int TimeOut = 5000;
				result = "";

				try {

					// `sdkVersion` and `mobileModel` are URL-encoded because they become path
					// segments.
					if (AndroidUtils.isUnity3d()) {
						api_url = Constants.API_HOST + "/?s=version/check/engine/unity3d/version/" + URLEncoder.encode(sdkVersion) + "/type/" + URLEncoder.encode(mobileModel);
						LogUtils.i("current env is unity3d");
					} else if (AndroidUtils.isCocos2dx()) {
						api_url = Constants.API_HOST + "/?s=version/check/engine/cocos2dx/version/" + URLEncoder.encode(sdkVersion) + "/type/" + URLEncoder.encode(mobileModel);
						LogUtils.i("current env is cocos2dx");
					} else {
						LogUtils.e("env is unknown");
						return;
					}

					LogUtils.d("downloadWhiteList url = " + api_url);

					HttpGet httpRequest = new HttpGet(api_url);
					DefaultHttpClient httpClient = new DefaultHttpClient();
					HttpParams httpParameter = httpClient.getParams();
					// 请求超时
					httpParameter.setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT, TimeOut);
					// 读取超时
					httpParameter
							.setParameter(
									CoreConnectionPNames.SO_TIMEOUT, TimeOut);

					// Only status 200 with a body fills the result. Every failure leaves it empty,
					// and nothing is written then, so a later getNetConfig call downloads again.
					HttpResponse httpResponse = httpClient.execute(httpRequest);

					int statusCode = httpResponse.getStatusLine().getStatusCode();
					if (statusCode == 200) {
						HttpEntity httpEntity = httpResponse.getEntity();
						if (httpEntity != null) {
							result = EntityUtils.toString(httpEntity);
						}
					} else {
						LogUtils.w("downloadWhiteList statusCode = " + statusCode);
					}
				} catch (Exception e) {
					LogUtils.w("downloadWhiteList getNetConfig(" + sdkVersion + ", " + mobileModel + ")", e);
				} finally {
					if (net_input != null) {
						try {
							net_input.close();
						} catch (IOException e) {
							// ignore
						}
					}
					if (connection != null) {
						connection.disconnect();
					}
				}
			}

			LogUtils.d("downloadWhiteList result = " + result);
			// An empty result covers request failures, non-200 status codes and empty bodies; in
			// all of these cases the file is left untouched.
			if ("".equals(result)) {
				return;
			}

			// store result
			FileWriter fr = null;
			try {
				String str_engine_path = RecordConfig.DEFAULT_PATH;
				File dir_path = new File(str_engine_path);
				if (!dir_path.exists()) {
					dir_path.mkdirs();
				}

				String str_white_list_download_file = "white_list_download";
				String str_white_list_final_file = "20150508_1955";
				File file_path = new File(LYCore.context.getFilesDir() + File.separator + str_white_list_final_file + File.separator + str_white_list_download_file);
				if (!file_path.exists()) {
					file_path.createNewFile();
				}
				// `FileWriter` truncates an existing file, so each successful download replaces
				// the previous contents.
				fr = new FileWriter(file_path);
				fr.write(result);
				fr.flush();
			} catch (IOException e) {
				LogUtils.e("downloadWhiteList write online white list fail " + e.getMessage());
			} finally {
				if (fr != null) {
					try {
						fr.close();
					} catch (IOException e) {
					}
				}
			}
		}
	}

	/**
	 * Posts the stored anchor id as a form and reads a JSON `Result` wrapper. Returns the push
	 * token on success, and an empty string for any failure, including a non-200 status or an
	 * unsuccessful result code.
	 */
	public static String getRtmpURL() {
		LogUtils.i("getRtmpURL() start");
		try {
			HttpParams httpParameters = new BasicHttpParams();
			// Ten-second limits apply to waiting for a pooled connection, to connecting and to
			// socket reads.
			ConnManagerParams.setTimeout(httpParameters, 10 * 1000);
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10 * 1000);
			HttpConnectionParams.setSoTimeout(httpParameters, 10 * 1000);

			HttpProtocolParams.setUseExpectContinue(httpParameters, true);
			HttpConnectionParams.setStaleCheckingEnabled(httpParameters, true);

			HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
			HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
			// With redirects disabled, a 3xx reply is never followed; it counts as non-200 and
			// yields an empty string.
			HttpClientParams.setRedirecting(httpParameters, false);

			HttpProtocolParams.setUserAgent(httpParameters, "android/sdk-20150508_1955");

			HttpConnectionParams.setTcpNoDelay(httpParameters, true);

			// Plain HTTP and HTTPS are registered on their default ports for the thread-safe
			// connection manager.
			SchemeRegistry registry = new SchemeRegistry();
			registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
			registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
			ClientConnectionManager cm = new ThreadSafeClientConnManager(httpParameters, registry);

			DefaultHttpClient sClient = new DefaultHttpClient(cm, httpParameters);
			HttpPost request = new HttpPost(Constants.API_HOST + "/anchor/get_push_token");
			// Post参数
			List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
			// For example, after `startLiveRecord(123)` the request body is `anchor_id=123`.
			params.add(new BasicNameValuePair("anchor_id", String.valueOf(anchorId)));
			request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));

			HttpResponse response = sClient.execute(request);

			LogUtils.i("getRtmpURL() post request code = " + response.getStatusLine().getStatusCode());
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String jsonData = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				LogUtils.i("getRtmpURL() json length = " + (jsonData == null ? 0 : jsonData.length()));

				Gson gson = new Gson();
				Type jsonType = new TypeToken<Result<RtmpToken>>() {
				}.getType();
				// An empty body makes Gson return null, and the resulting `NullPointerException`
				// is caught below, so the method returns an empty string.
				Result<RtmpToken> rs = gson.fromJson(jsonData, jsonType);
				if (rs.isSuccess() && rs.getResult_data() != null) {
					String token = rs.getResult_data().getPush_token();
					LogUtils.i("getRtmpURL() pushToken received");
					return token;
				} else {
					LogUtils.i("getRtmpURL() code = " + rs.getResult_code());
				}
			}
		} catch (UnsupportedEncodingException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (ClientProtocolException e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} catch (Exception e) {
			LogUtils.w(LogUtils.getStackTraceString(e));
		} finally {
			// Runs whether or not the call succeeds, so a second call without a new
			// `startLiveRecord` posts `anchor_id=0`.
			anchorId = 0;
		}

		LogUtils.i("getRtmpURL() return \"\"");

		return "";
	}

}
