/*
 * Drives screen recording through the native AppRecorder singleton. initialize() unpacks a bundled
 * raw zip into the app's files directory, loads libluyou.so, asks the native side whether
 * recording is supported and, on API 20 and below, starts a root helper binary. The start methods
 * pass screen size, RecordConfig values and a destination file or anchor id to the native
 * recorder, then start a one-second Timer. On each tick, checkStatus() turns native error codes,
 * elapsed time and free space into base-class callbacks. Pause, resume and stop check native
 * status codes (1 after initRecording, 2 while recording, 3 while paused) and keep the timer and
 * elapsed time in step.
 */
package com.dordero.core;

import android.content.Context;
import android.content.res.Resources;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.FileUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.ShellUtils;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Android 系统录屏
 */
public class AppRecordManager extends RecordManager {

    /**
     * Native recorder singleton; every recording operation and status query in this class goes
     * through it.
     */
    private AppRecorder recordJNI;

    /**
     * Key names passed to recordJNI.set when a recording starts; the other settings use inline
     * string keys.
     */
    public static final String KEY_VIDEO_CAPTUREMETHOD = "videoCaptureMethod";
    public static final String KEY_RATOTE = "videoRotate";
    public static final String KEY_VIDEO_REVERSECOLOUR = "videoReverseColour";

    // 是否支持录屏
    private int isSupportRecord = Integer.MIN_VALUE;//是否支持录屏

    /**
     * Wall-clock start in ms, moved forward by each pause's length in resumeRecording so that now
     * minus startTime counts only recorded time.
     */
    private long startTime;
    private long pauseTime;
    /**
     * Whole seconds recorded, updated by checkStatus on each tick and compared against
     * minRecordTime in stopRecording.
     */
    private int recordTime;//录制时间
    /**
     * Timer and task that call checkStatus every second; they are cancelled and nulled on pause,
     * stop, error and release, and recreated on start and resume.
     */
    private Timer timer;
    private TimerTask timerTask;

    private Context mContext;
    /**
     * Set true while the helper-launch thread is inside run() and cleared in its finally block;
     * initLuyoucap skips launching while it is true.
     */
    private boolean mLuyoucapStarted;

    AppRecordManager(Context context) {
        super(context);
        LogUtils.i("AppRecordManager start");
        //系统录制
        recordJNI = AppRecorder.getInstance();
        mContext = context;
    }

    @Override
    public void initialize() {
        Log.i("luyou", "os sdk = " + Build.VERSION.SDK + " ver = " + Build.VERSION.RELEASE);
        // Extraction target for the bundled raw resource; loadCoreLibs and initLuyoucap build
        // their paths under the same directory name.
        String decompressDir = mContext.getFilesDir() + File.separator
                + "20150508_1955";

        File allLibConfigFile = new File(decompressDir);

        try {
            // Extracts only when the directory is missing or empty, so later launches reuse files
            // already unpacked.
            if (!allLibConfigFile.exists()
                    || allLibConfigFile.list() == null
                    || allLibConfigFile.list().length == 0) {
                Resources rs = mContext.getResources();
                // Looked up by name at runtime, so a missing resource yields 0 here instead of
                // failing at build time.
                int lib_zip_res_id = rs.getIdentifier("luyourec",
                        "raw", mContext.getPackageName());

                if (lib_zip_res_id > 0) {
                    FileUtils.unZipFile(rs.openRawResource(lib_zip_res_id),
                            decompressDir);
                } else {
                    LogUtils.e("[res/raw/LUYOUREC_20150508_1955] not exists.");
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
            // Removes a partly extracted directory so the next initialize() finds it empty and
            // extracts again; returning here skips library loading and leaves isSupportRecord at
            // its sentinel.
            FileUtils.deleteDir(allLibConfigFile);
            return;
        } catch (IOException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
            FileUtils.deleteDir(allLibConfigFile);
            return;
        }
        loadCoreLibs(mContext);
        // 调用C++接口 判断是否支持录屏功能
        isSupportRecord = recordJNI.supportRecord();

        // 小于安卓5.0的
        if (Build.VERSION.SDK_INT <= 20) {
            // On API 20 and below the helper is started only when the native check returns zero or
            // more.
            if (isSupportRecord >= 0) {
                initLuyoucap();
            }
        }
    }

    /**
     * 启动luyoucap程序 luyoucap是用来做系统录屏的
     */
    public void initLuyoucap() {
        // 没有启动 && 有root权限
        if (!mLuyoucapStarted && ShellUtils.checkRootPermission()) {
            String version;
            // Picks which helper binary variant, suffix 17 or 16, to run from the extracted cmd
            // directory.
            if (Build.VERSION.SDK_INT >= 17) {
                version = "17";
            } else {
                version = "16";
            }

            final String capPath = mContext.getFilesDir() + File.separator
                    + "20150508_1955/cmd/luyoucap" + version;

            File fb0 = new File("/dev/graphics/fb0");

            // chmod runs as root only when the framebuffer or the helper is not yet accessible. If
            // it fails, the helper is not started. The framebuffer is made readable, not writable,
            // and the helper stays the app's own.
            if (!fb0.canRead() || !new File(capPath).canExecute()) {
                String[] commands = new String[]{"chmod 664 /dev/graphics/fb0",
                        "chmod 700 " + capPath};

                // Runs both chmod commands through ShellUtils as root and logs the exit code and
                // both outputs.
                ShellUtils.CommandResult result = ShellUtils.execCommand(
                        commands, true, true);
                LogUtils.i("runAsRoot rs = " + result.result + ", successMsg="
                        + result.successMsg + ", err=" + result.errorMsg);

                if (result.result != 0) {
                    LogUtils.i("chmod [ fb0, luyoucap] failed.");
                    return;
                }
            }

            Thread luyoucapThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        LogUtils.i("luyoucap starting...");
                        mLuyoucapStarted = true;
                        // 以root身份执行解压目录cmd下预编译的luyoucap二进制文件
                        Process p = Runtime.getRuntime().exec("su");
                        DataOutputStream dos = new DataOutputStream(p.getOutputStream());
                        // The helper path is written as a command line to su's stdin; the process
                        // is not waited on, so run() ends as soon as the write is flushed.
                        dos.writeBytes(capPath + "\n");
                        dos.flush();
                    } catch (Exception e) {
                        LogUtils.e("luyoucap start failed. "
                                + Log.getStackTraceString(e));
                    } finally {
                        mLuyoucapStarted = false;
                    }
                }
            });

            luyoucapThread.setPriority(Thread.MAX_PRIORITY);
            luyoucapThread.start();
        }
    }

    private void loadCoreLibs(Context context) {
        try {
            String libfilePath = context.getFilesDir()
                    + File.separator
                    + "20150508_1955"
                    + "/libluyou/libs/armeabi-v7a/libluyou.so";

            // Loads by absolute path from the extracted armeabi-v7a folder and records the outcome
            // in AppRecorder.isLoadSystemLib; a missing file and an UnsatisfiedLinkError both set
            // it false without throwing.
            if (new File(libfilePath).exists()) {
                System.load(libfilePath);
                AppRecorder.isLoadSystemLib = true;
            } else {
                LogUtils.e("libluyou.so not exists. [path=" + libfilePath + "]");
                AppRecorder.isLoadSystemLib = false;
            }

        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("UnsatisfiedLinkError message : " + e.getMessage());
            AppRecorder.isLoadSystemLib = false;
        }
    }

    @Override
    public void release() {
        // Only resets the counter and stops the status timer; the native recorder itself is not
        // stopped here.
        recordTime = 0;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
    }

    @Override
    public boolean startRecording(String videoPath) {
        if (!super.startRecording(videoPath)) {
            return false;
        }

        // A recording already running counts as success, so repeated calls do not restart the
        // native recorder.
        if (isRecording()) {
            LogUtils.i("Recording now !");
            return true;
        }
        // From API 21 the MediaProjection path is used, and the native side gets the screen's
        // shorter side, then its longer one: for example 1080 and 1920, whether the device is in
        // portrait or landscape.
        if (Build.VERSION.SDK_INT > 20) {
            MediaProjection mediaProjection = getMediaProjection();
            VideoRecorderThread.setMediaProjection(mediaProjection);
            // 设置录屏的时候，取屏幕取得最大最小分辨率
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            recordJNI.setInitParams(Math.min(dm.widthPixels, dm.heightPixels), Math.max(dm.widthPixels, dm.heightPixels));
        } else {
            // Older releases rely on the root helper: initRecording is delayed 100 ms after the
            // helper thread is started, and 0, 0 is passed as the size.
            initLuyoucap();
            try {
                Thread.sleep(100);
            } catch (InterruptedException ignored) {
                // ignored
            }
            recordJNI.setInitParams(0, 0);
        }

        recordJNI.initRecording();

        // Any status other than 1 after initRecording is reported as a failure, and nothing is
        // configured or started.
        int recordingStatus = recordJNI.getRecordingStatus();
        if (recordingStatus != 1) {
            onRecordingFailed(0,
                    "RECORD_STATE_ERROR [" + recordingStatus + "]");
            return false;
        }

        // Settings are copied from RecordConfig into the native recorder as strings, with booleans
        // as "1" or "0", before the native start call.
        RecordConfig config = RecordConfig.getConfig(mContext);

        recordJNI.set("videoDefinition", config.videoQuality);
        recordJNI.set(KEY_VIDEO_REVERSECOLOUR, config.colorInverse ? "1" : "0");
        recordJNI.set(KEY_VIDEO_CAPTUREMETHOD, config.recMethod);
        // 视频质量
        recordJNI.set("videoBitRate", String.valueOf(config.bitRate));
        recordJNI.set(KEY_RATOTE, String.valueOf(config.rotate));
        // 音频是否开启
        recordJNI.set("audioEnable", config.audioEnable ? "1" : "0");

        recordJNI.set("videoDstFilePath", videoPath);

        int ret = recordJNI.startRecording();
        if (ret == 0) {
            startTime = System.currentTimeMillis();
            recordTime = 0;
            // 启动定时器
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkStatus();
                }
            };
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);

            onRecordingStarted();
        } else {
            onRecordingFailed(0,
                    "RECORD_STATE_ERROR [" + ret + "]");
            return false;
        }
        return true;
    }

    @Override
    public boolean startLiveRecording(int anchorId) {
        // Live mode follows the same sequence as startRecording, but it passes the raw width and
        // height, does not sleep after launching the helper, uses liveQuality and sets no
        // destination file.
        if (!super.startLiveRecording(anchorId)) {
            return false;
        }

        if (isRecording()) {
            LogUtils.i("Recording now !");
            return true;
        }
        if (Build.VERSION.SDK_INT > 20) {
            MediaProjection mediaProjection = getMediaProjection();
            VideoRecorderThread.setMediaProjection(mediaProjection);
            DisplayMetrics dm = new DisplayMetrics();
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getRealMetrics(dm);
            recordJNI.setInitParams(dm.widthPixels, dm.heightPixels);
        } else {
            initLuyoucap();
            recordJNI.setInitParams(0, 0);
        }

        recordJNI.initRecording();

        int recordingStatus = recordJNI.getRecordingStatus();
        if (recordingStatus != 1) {
            onRecordingFailed(0,
                    "RECORD_STATE_ERROR [" + recordingStatus + "]");
            return false;
        }

        RecordConfig config = RecordConfig.getConfig(mContext);
        recordJNI.set("videoDefinition", config.liveQuality);
        recordJNI.set(KEY_VIDEO_REVERSECOLOUR, config.colorInverse ? "1" : "0");
        recordJNI.set(KEY_VIDEO_CAPTUREMETHOD, config.recMethod);
        recordJNI.set("videoBitRate", String.valueOf(config.bitRate));
        recordJNI.set(KEY_RATOTE, String.valueOf(config.rotate));
        recordJNI.set("audioEnable", config.audioEnable ? "1" : "0");

        int ret = recordJNI.startLiveRecord(anchorId);
        if (ret == 0) {
            startTime = System.currentTimeMillis();
            recordTime = 0;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkStatus();
                }
            };
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);

            onRecordingStarted();
        } else {
            onRecordingFailed(0,
                    "RECORD_STATE_ERROR [" + ret + "]");
            return false;
        }
        return true;
    }

    @Override
    public int getType() {
        return recordJNI.getType();
    }

    /**
     * Runs on the Timer thread once per second. A non-zero native error is mapped to a failure
     * code (3 to -2, 4 to -1, 5 to 9, anything else to 0), then the recording is torn down and its
     * file cleared.
     */
    private void checkStatus() {
        int errorCode = recordJNI.getErrorNo();

        if (errorCode != 0) {
            if (errorCode == 3) {
                onRecordingFailed(-2,
                        "RECORD_STATE_ERROR [" + errorCode + "]");
            } else if (errorCode == 4) {
                onRecordingFailed(-1,
                        "RECORD_STATE_ERROR [" + errorCode + "]");
            } else if (errorCode == 5) {
                onRecordingFailed(9,
                        "RECORD_STATE_ERROR [" + errorCode + "]");
            } else {
                onRecordingFailed(0,
                        "RECORD_STATE_ERROR [" + errorCode + "]");
            }
            stopRecordingByError();
        } else {
            // Seconds since startTime: started at 10000 ms and now 75500 ms gives 65.
            recordTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Type 1 is exempt from the maxRecordTime limit; other types get warning 6 carrying
            // the limit and are stopped.
            if (recordTime > maxRecordTime && getType() != 1) {
                onRecordingWarning(6,
                        maxRecordTime + "");
                stopRecording();
            } else {
                onRecordingTime(recordTime);
                // Free space is checked only on whole-minute ticks; below 100, warning 10 is
                // raised and the recording is stopped.
                if (recordTime % 60 == 0
                        && AndroidUtils.getSDAvailableSize() < 100.0F) {
                    onRecordingWarning(10,
                            "AVAILABLE_SDCARD_TOO_LOW [100M]");
                    stopRecording();
                }
            }
        }
    }

    @Override
    public boolean pauseRecording() {
        if (!super.pauseRecording()) {
            return false;
        }

        // Pausing is allowed only from status 2; the timer is dropped while paused so checkStatus
        // does not run.
        if (recordJNI.getRecordingStatus() != 2) {
            return false;
        }
        int ret = recordJNI.pauseRecording();
        if (ret == 0) {
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            pauseTime = System.currentTimeMillis();
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean resumeRecording() {
        if (!super.resumeRecording()) {
            return false;
        }

        // Resuming is allowed only from status 3.
        if (recordJNI.getRecordingStatus() != 3) {
            return false;
        }
        int ret = recordJNI.resumeRecording();
        if (ret == 0) {
            // Shifts the start by the paused span: started at 0 s, paused at 10 s and resumed at
            // 25 s gives a startTime of 15 s, so at 30 s checkStatus reports 15.
            startTime += System.currentTimeMillis() - pauseTime;
            if (timer != null) {
                timer.cancel();
                timer = null;
            }
            if (timerTask != null) {
                timerTask.cancel();
                timerTask = null;
            }
            timer = new Timer();
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    checkStatus();
                }
            };
            timer.scheduleAtFixedRate(timerTask, 1000, 1000);
        } else {
            return false;
        }
        return true;
    }

    @Override
    public boolean stopRecording() {
        // When the base class returns true, this returns true without touching the native
        // recorder.
        if (super.stopRecording()) {
            return true;
        }

        // A recording shorter than minRecordTime is not stopped: warning 5 carries the minimum,
        // and recording continues.
        if (recordTime < minRecordTime) {
            onRecordingWarning(5,
                    minRecordTime + "");
            return false;
        }
        // The type is read before destroyRecording, since getType queries the native recorder.
        int type = getType();
        int ret = recordJNI.stopRecording();
        recordJNI.destroyRecording();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (ret == 0 && recordTime >= minRecordTime) {
            onRecordingStopped();
            recordTime = 0;
        } else if (type == 1) {
            onRecordingStopped();
            recordTime = 0;
        } else {
            recordTime = 0;
            clearFile();
            onRecordingFailed(1, "CODE_STOP_FAIL ["
                    + ret + "]");
            return false;
        }
        return true;
    }

    private void stopRecordingByError() {
        LogUtils.i("stopRecordingByError");
        int ret = recordJNI.getRecordingStatus();
        // A status other than 2 is only logged; the native stop and destroy run regardless.
        if (ret != 2) {
            LogUtils.i("getRecordingStatus status != 2 = " + ret);
        }
        recordJNI.stopRecording();
        recordJNI.destroyRecording();
        if (timer != null) {
            timer.cancel();
            timer = null;
            recordTime = 0;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        // 删除无效的视频文件
        clearFile();
    }

    @Override
    public boolean isRecording() {
        // isSupportRecord starts at Integer.MIN_VALUE. It is widened to long before Math.abs
        // because abs(MIN_VALUE) on an int stays negative, so the sentinel gives 2147483648 and
        // counts as not initialized. Only -1, 0 and 1 count as initialized.
        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i("isRecording isSupportRecord not initialize");
            return false;
        }
        return recordJNI.getRecordingStatus() == 2;
    }

    @Override
    public boolean isPaused() {
        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i("isPaused isSupportRecord not initialize");
            return false;
        }
        return recordJNI.getRecordingStatus() == 3;
    }

    @Override
    public int isSupported() {
        // 判断是否支持
        if (Math.abs((long) isSupportRecord) > 1) {
            // Queries the native side lazily while no value in -1..1 is stored; an answer outside
            // that range is stored and queried again on the next call.
            isSupportRecord = recordJNI.supportRecord();
        }
        return isSupportRecord;
    }

    @Override
    public boolean isHDSupported() {
        int isSupport;

        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i("isHDSupported isSupportRecord not initialize");
            return false;
        } else {
            // Only a native result of exactly 1 means HD is supported.
            isSupport = recordJNI.supportHDRecord();
        }

        return isSupport == 1;
    }

}
