/*
 * Wraps a native recording library behind a lazily created singleton, turning each native call
 * into a method that returns LOAD_LIB_FAILED (-6) when isLoadSystemLib is false or when the native
 * method cannot be linked. Callers configure with set, call initRecording with the screen size (or
 * let startRecording do it later), then start, pause, resume, stop and destroy, wrapping each
 * rendered frame in beginDrawData and endDrawData. Audio is captured on an AudioRecoderThread
 * whose callback pushes each buffer into native writeAudioData. Static helpers build a per-engine
 * config path and return a downloaded config, which is fetched over HTTP on a background thread
 * when its file is missing.
 */
package com.dordero.core;

import android.content.Context;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * 录制JNI接口类
 */
public class Recorder {


    private static Recorder mRecordJNI = null; //单例
    /**
     * Returned by the int wrappers when isLoadSystemLib is false or a native call throws
     * UnsatisfiedLinkError. Otherwise the native return code is passed through unchanged. set and
     * capFrame each handle only one of these two cases.
     */
    private static final int LOAD_LIB_FAILED = -6;

    private int simpleRate = 8000;
    /**
     * Written only by set when the key is audioEnable, before the value is forwarded to native
     * code.
     */
    private Boolean hasAudio = true;
    /**
     * Becomes true once initRecording has called native init with the library loaded.
     * startRecording reads it to decide whether init must run first.
     */
    private boolean mRecordInited; //native库是否被初始化
    /**
     * Width and height are stored only when initRecording is called while the library is not
     * loaded, so startRecording can replay init later with the same size.
     */
    private int mScreenWidth;
    private int mScreenHeight;
    private AudioRecoderThread mAudioRecoderThread = null; //独立线程处理音频录制

    /**
     * Checked first by nearly every method here; when it is false they log and return the failure
     * value without touching native code. No method in this class assigns it.
     */
    protected static boolean isLoadSystemLib = false; //cpp库是否加载
    private static BufferedWriter bw = null;

    private Recorder() {
    }

    /**
     * The instance is created on the first call, and later calls return that same object.
     */
    public static Recorder getInstance() {
        if (mRecordJNI == null) {
            mRecordJNI = new Recorder();
        }
        return mRecordJNI;
    }

    private native int setParam(String key, String value);

    private native int supportUhd();

    private native int support();

    private native int start();

    private native int init(int width, int height);

    private native int getStatus();

    private native int getErrno();

    private native int pause();

    private native int resume();

    private native int finish();

    private native int destroy();

    private native int beginDraw();

    private native int endDraw();

    private native int captureFrame(int inTextureId);

    private native int writeAudioData(byte[] buffer, int size);

    private native int checkPackage();


    /**
     * @Description: 拼参数
     */
    protected int set(String key, String value) {
        LogUtils.i("set key = " + key + ",value = " + value);
        // audioEnable is mirrored into hasAudio: "1" or any other non-zero integer enables audio,
        // "0" disables it, and a non-numeric value such as "yes" also disables it because parseInt
        // throws.
        if ("audioEnable".equals(key)) {
            try {
                hasAudio = Integer.parseInt(value) == 0 ? false : true;
            } catch (Exception ex) {
                hasAudio = false;
            }
        }
        // Unlike the other wrappers, set does not check isLoadSystemLib. An unlinked setParam
        // still yields -6 through the catch below.
        int result;
        try {
            result = setParam(key, value);
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("setParam method UnsatisfiedLinkError. " + e.getMessage());
            result = LOAD_LIB_FAILED;
        }

        return result;
    }


    /**
     * @Description: 开始录制
     */
    protected int startRecording() {
        LogUtils.i("startRecording");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        // If initRecording ran while the library was unloaded, mRecordInited is false and the
        // stored size is used now. Example: initRecording(720, 1280) before loading stores the
        // size, and a later startRecording calls init(720, 1280) and then start. init's result is
        // only logged, and start runs regardless.
        try {
            // 未初始化时先执行一次init操作
            if (!mRecordInited) {
                int initRet = initRecording(mScreenWidth, mScreenHeight);
                LogUtils.i(
                        "initRecording[" + mScreenWidth + ", " + mScreenHeight + "] ret = " + initRet);
            }
            result = start();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("start method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    protected boolean checkAppKey() {
        LogUtils.i("check");
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return false;
        }

        try {
            result = checkPackage();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("support method UnsatisfiedLinkError. " + e.getMessage());
        }

        // Only a native result of exactly 1 counts as a passed check; -6, 0 or any other value
        // gives false.
        return result == 1;
    }

    /**
     * @Description: 是否支持录制
     */
    protected int supportRecord() {
        LogUtils.i("support");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            // The native support code is returned unchanged. Only -6 has a meaning defined in this
            // class.
            result = support();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("support method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }


    /**
     * @Description: 是否支持HD录制
     */
    protected int supportHDRecord() {
        LogUtils.i("supportHD");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            result = supportUhd();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("supportUhd method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 暂停录制
     */
    protected int pauseRecording() {
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            result = pause();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("pause method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 恢复录制
     */
    protected int resumeRecording() {
        LogUtils.i("resumeRecording");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            result = resume();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("resume method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 结束录制
     */
    protected int stopRecording() {
        LogUtils.i("stopRecording");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            result = finish();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("finish method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 获取录制状态
     */
    protected int getRecordingStatus() {
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            // Returns the native status code unchanged. -6 means the library is absent or
            // getStatus could not be linked.
            result = getStatus();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("getStatus method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 获取录制错误码
     */
    protected int getErrorNo() {
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            result = getErrno();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("getErrno method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 初始化
     */
    public int initRecording(int width, int height) {
        LogUtils.i("initRecording");

        int result = LOAD_LIB_FAILED;

        // Without the library, the size is kept and the init flag cleared so that startRecording
        // can retry init once the library is loaded. Nothing is logged on this path.
        if (!isLoadSystemLib) {
            mScreenWidth = width;
            mScreenHeight = height;
            mRecordInited = false;
            return result;
        }

        try {

            Context ctx = LYCore.context;

            LogUtils.i("initRecording[" + width + "," + height + "]");
            // mRecordInited is set after init returns, whatever code init gives. A failing init
            // therefore is not retried by startRecording. The flag stays false only if init throws
            // UnsatisfiedLinkError.
            result = init(width, height);
            mRecordInited = true;// 已执行初始化
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("initRecording method UnsatisfiedLinkError. " + e.getMessage());
        }
        return result;
    }

    /**
     * @Description: 销毁录制
     */
    protected int destroyRecording() {
        LogUtils.i("destroyRecording");

        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        try {
            // destroy does not reset mRecordInited or the stored size. Those are changed only by
            // initRecording.
            result = destroy();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("destroy method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 帧开始
     */
    public int beginDrawData() {
        // Unlike the lifecycle wrappers, this returns -6 without logging when the library is
        // absent.
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            return result;
        }

        try {
            result = beginDraw();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("beginDraw method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 帧结束
     */
    public int endDrawData() {
        int result = LOAD_LIB_FAILED;

        // Pairs with beginDrawData around each frame. Its result is the native endDraw code, or
        // -6.
        if (!isLoadSystemLib) {
            return result;
        }

        try {
            result = endDraw();
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("endDraw method UnsatisfiedLinkError. " + e.getMessage());
        }

        return result;
    }

    /**
     * @Description: 获取屏幕内容
     */
    protected int capFrame(int inTextureId) {
        int result = LOAD_LIB_FAILED;

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return result;
        }

        // UnsatisfiedLinkError is not caught here, so a captureFrame that cannot be linked
        // propagates to the caller instead of yielding -6.
        result = captureFrame(inTextureId);

        return result;
    }

    /**
     * @Description: 开始录音
     */
    protected void startAudioRecord() {
        LogUtils.i("startAudioRecord");

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return;
        }

        // Each call builds a new thread object and replaces the field. The callback forwards every
        // captured buffer and its byte count to native writeAudioData and hands the native result
        // back to the thread.
        mAudioRecoderThread = new AudioRecoderThread();
        mAudioRecoderThread.setCallback(new AudioRecoderThread.Callback() {
            @Override
            public int onCallback(byte[] buffer, int size) {
                return writeAudioData(buffer, size);
            }
        });
        mAudioRecoderThread.startRecording();
    }

    /**
     * @Description: 停止录音
     */
    protected void stopAudioRecord() {
        LogUtils.i("stopAudioRecord");

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return;
        }

        // Only the thread from the latest startAudioRecord call is stopped. Nothing happens if
        // none was started.
        if (mAudioRecoderThread != null) {
            mAudioRecoderThread.stopRecording();
        }
    }


    /**
     * @Description: 返回当前录制的配置文件路径
     */
    protected static String getConfigPath() {
        // Gives null when the library is not loaded and "" when there is no context. Otherwise it
        // gives the files directory, a fixed subfolder and the engine's config name. On an engine
        // that is neither Cocos2d-x nor Unity the name is empty, so the path ends with the
        // separator.
        String filePath = null;
        if (isLoadSystemLib) {
            String configName = "";
            if (AndroidUtils.isCocos2dx()) {
                configName = "white_list_cocos2dx.cfg";
            } else if (AndroidUtils.isUnity3d()) {
                configName = "white_list_unity3d.cfg";
            }

            filePath = "";
            if (LYCore.context != null) {
                filePath = LYCore.context.getFilesDir() + File.separator + "20150508_1955"
                        + File.separator + configName;
            }
            LogUtils.i("getConfigPath = " + filePath);
        } else {
            LogUtils.e("system load lib failed");
        }
        return filePath;
    }

    /**
     * @Description: 返回网络下载的配置
     */
    protected static String getNetConfig(final String sdkVersion, final String mobileModel) {
        String result = null;
        if (isLoadSystemLib) {
            // Reads the same file that downloadWhiteList writes, so the paths built here and there
            // must stay identical.
            File file = new File(
                    LYCore.context.getFilesDir() + File.separator + "20150508_1955"
                            + File.separator + "white_list_download");
            FileReader fr = null;
            try {
                if (file.exists()) {
                    fr = new FileReader(file);
                    int data = 0;
                    int index = 0;
                    char[] msgBuffer = new char[1024];
                    // Reads at most 1024 characters. Example: a 1500-character file yields only
                    // its first 1024, while a 300-character file yields all 300.
                    while ((data = fr.read()) != -1 && index < 1024) {
                        msgBuffer[index++] = (char) data;
                    }
                    fr.close();
                    result = new String(msgBuffer, 0, index);
                } else {
                    // When the file is missing, this call returns "" at once and the download runs
                    // on its own thread. Its text is seen only by a later call, after the file has
                    // been written.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtils.i("initialize from server download white list");
                            downloadWhiteList(sdkVersion, mobileModel);
                        }
                    }).start();
                }
            } catch (FileNotFoundException e) {
                // 读取失败时返回空配置
            } catch (IOException e) {
                // 读取失败时返回空配置
            } finally {
                if (fr != null) {
                    try {
                        fr.close();
                    } catch (IOException e) {
                        // ignore exception
                    }
                }
            }
            // A read failure and the missing-file case both end as an empty string, so only an
            // unloaded library gives null.
            if (null == result) {
                result = "";
            }
        } else {
            LogUtils.e("system load lib failed");
        }
        return result;
    }

    /**
     * @Description: 下载白名单
     */
    private static void downloadWhiteList(String sdkVersion, String mobileModel) {
        LogUtils.i("downloadWhiteList sdkVersion=" + sdkVersion + "mobileModel=" + mobileModel);

        if (!isLoadSystemLib) {
            LogUtils.e("system load lib failed");
            return;
        }

        String result = "";
        // Used for both the connect timeout and the socket read timeout, 5000 ms each.
        final int CONNECT_TIME_OUT = 5 * 1000;
        try {
            String engine = "";
            String version = sdkVersion;
            String configType = mobileModel;
            String url = "";

            // The engine name sent to the server comes from runtime detection. An environment that
            // is neither engine returns here without any request.
            if (AndroidUtils.isUnity3d()) {
                url = Constants.API_HOST + "/?s=version/check/engine/unity3d/version/"
                        + URLEncoder.encode(version) + "/type/" + URLEncoder.encode(configType);
                url = "";
                engine = "unity3d";
                LogUtils.i("current env is unity3d");
            } else if (AndroidUtils.isCocos2dx()) {
                engine = "cocos2dx";
                LogUtils.i("current env is cocos2dx");
            } else {
                LogUtils.e("env is unknown");
                return;
            }

            // Both engines post to the same endpoint, and version and type travel as UTF-8 form
            // fields rather than in the path.
            url = Constants.API_HOST + "/version/whitelist";

            LogUtils.d("downloadWhiteList url = " + url);
            HttpPost httppost = new HttpPost(url);
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("engine", engine));
            params.add(new BasicNameValuePair("version", version));
            params.add(new BasicNameValuePair("type", configType));

            httppost.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
            DefaultHttpClient httpClient = new DefaultHttpClient();
            // 设置超时
            httpClient.getParams()
                    .setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, CONNECT_TIME_OUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, CONNECT_TIME_OUT);
            HttpResponse httpResponse = httpClient.execute(httppost);
            int statusCode = httpResponse.getStatusLine().getStatusCode();
            // Only status 200 with an entity replaces the empty result. Other statuses are logged,
            // and any exception from building or running the request is caught below, leaving
            // result empty.
            if (statusCode == 200) {
                HttpEntity entity = httpResponse.getEntity();
                if (entity != null) {
                    result = EntityUtils.toString(entity);
                }
            } else {
                LogUtils.w("downloadWhiteList statusCode = " + statusCode);
            }
        } catch (Exception ex) {
            LogUtils.w(
                    "downloadWhiteList getNetConfig(" + sdkVersion + ", " + mobileModel + ")", ex);
        }
        // result is still "" if the request failed, returned a status other than 200 or had no
        // entity. Nothing is written then, so a later getNetConfig call downloads again.
        LogUtils.d("downloadWhiteList result = " + result);
        if ("".equals(result)) {
            return;
        }

        FileWriter fw = null;
        try {
            File folder = new File(RecordConfig.DEFAULT_PATH);
            if (!folder.exists()) {
                folder.mkdirs();
            }

            File configFile = new File(
                    LYCore.context.getFilesDir() + File.separator + "20150508_1955"
                            + File.separator + "white_list_download");
            // FileWriter truncates an existing file, so a new download fully replaces the previous
            // content rather than appending to it.
            if (!configFile.exists()) {
                configFile.createNewFile();
            }
            fw = new FileWriter(configFile);
            // Only a non-empty download reaches this point. Later getNetConfig calls read it
            // instead of starting another download.
            fw.write(result);
            fw.flush();
        } catch (IOException e) {
            LogUtils.e("downloadWhiteList write online white list fail " + e.getMessage());
        } finally {
            // Closing in finally releases the writer even when write or flush throws. A failure to
            // close is ignored.
            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    // ignore exception
                }
            }
        }
    }
}
