/*
 * Manages screen recording through the native Recorder singleton and reports each outcome through
 * the inherited RecorderListener callbacks. initialize must run first: it unpacks the native
 * package from a raw resource if needed, loads the library from it and caches the support level
 * that the status queries depend on. Once a recording starts, a one-second Timer drives
 * checkStatus, which derives elapsed time, enforces the maximum length and free-space limits, and
 * reacts to native errors or state changes. Pause cancels the timer and resume recreates it,
 * shifting startTime so that paused time is not counted.
 */
package com.dordero.core;

import android.content.Context;
import android.content.res.Resources;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.FileUtils;
import com.dordero.core.utils.LogUtils;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Record manager backed by the native {@link Recorder}. Results of its
 * methods are reported through the {@link LYCore.Recorder.RecorderListener}
 * callbacks.
 */
public class SdkRecordManager extends RecordManager implements
        LYCore.Recorder.RecorderListener {

    private static String TAG = SdkRecordManager.class.getSimpleName();

    /** The time of the recording has been done */
    private int recordTime;

    /** The instance of Recorder */
    private Recorder recordJNI;

    /**
     * Integer.MIN_VALUE marks "not yet queried"; the status methods treat any value whose
     * magnitude exceeds 1 as uninitialized, so only -1, 0 and 1 count as real answers from
     * supportRecord.
     */
    private int isSupportRecord = Integer.MIN_VALUE;

    private Timer timer;

    private TimerTask timerTask;

    /**
     * Wall-clock start in milliseconds from which recordTime is derived; resume moves it forward
     * by the paused span.
     */
    private long startTime;

    /**
     * Set on a successful pause and read once by resumeRecording to compute how long the recording
     * was paused.
     */
    private long pauseTime;

    private Context mContext;

    /**
     * Instantiates a new record manager.
     *
     * @param context context instance.
     */
    SdkRecordManager(Context context) {
        super(context);
        mContext = context;
        recordJNI = Recorder.getInstance();
    }

    @Override
    public void initialize() {
        // Both initialize and loadCoreLibrary build paths under this directory, so they must use
        // the same name.
        String decompressDir =  mContext.getFilesDir() + File.separator + "20150508_1955";
        File recDir = new File(decompressDir);
        try {
            // File.list returns null when the path is not a readable directory, so a missing,
            // non-directory or empty target all trigger the unzip.
            if (!recDir.exists() || (recDir.list() == null || recDir.list().length == 0)) {
                Resources rs = mContext.getResources();
                // getIdentifier returns 0 when no such resource exists, which is why only positive
                // ids are opened.
                int zipRawID = rs.getIdentifier("luyourec", "raw", mContext.getPackageName());
                if (zipRawID > 0) {
                    FileUtils.unZipFile(rs.openRawResource(zipRawID), decompressDir);
                } else {
                    LogUtils.e("[res/raw/LUYOUREC_20150508_1955] not exists.");
                }
            }
        } catch (Resources.NotFoundException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
            // On failure a possibly partial directory is removed so the next call retries the
            // unzip. Its contents go first, since File.delete only succeeds on an empty directory.
            FileUtils.deleteDir(recDir);
            return;
        } catch (IOException e) {
            LogUtils.e(LogUtils.getStackTraceString(e));
            FileUtils.deleteDir(recDir);
            return;
        }
        // Reached only when the package is present or was just unzipped; both exception paths
        // return before the library load.
        loadCoreLibrary(mContext);
        isSupportRecord = recordJNI.supportRecord();
        // Any non-negative support level reports the recorder as prepared; a negative one is
        // cached without a callback.
        if (isSupportRecord >= 0) {
            onRecordingPrepared();
        }
    }

    /**
     * Loads the library by absolute path from the unpacked package and records the outcome in
     * Recorder.isLoadSystemLib; a missing file and a link error both leave the flag false without
     * throwing.
     */
    private static void loadCoreLibrary(Context context) {
        LogUtils.i("load libluyou.so");
        try {
            String libLuyouPath = context.getFilesDir() + File.separator + "20150508_1955" + "/libluyou/libs/armeabi-v7a/libluyou.so";
            if (new File(libLuyouPath).exists()) {
                System.load(libLuyouPath);
                Recorder.isLoadSystemLib = true;
            } else {
                LogUtils.e("libluyou.so not exists. [path=" + libLuyouPath + "]");
                Recorder.isLoadSystemLib = false;
            }
        } catch (UnsatisfiedLinkError e) {
            LogUtils.e("load libluyou.so failed , " + e.getMessage());
            Recorder.isLoadSystemLib = false;
        }
    }

    @Override
    public void release() {
        // A recording or paused session is torn down through the error path, which also deletes
        // the partial output.
        if (isRecording() || isPaused()) {
            stopRecordingByError();
        }
        recordTime = 0;

        timer = null;
        timerTask = null;
    }

    @Override
    public boolean startRecording(String videoFilePath) {
        boolean result = super.startRecording(videoFilePath);
        if (result) {
            // An already running recording counts as success without touching the native settings
            // or the timer.
            if (isRecording()) {
                LogUtils.i(TAG, "Recording now !");
                return true;
            }
            int statusCode = recordJNI.getRecordingStatus();
            // The native side must report status 1, the state checkStatus reports as prepared,
            // before a new recording may begin.
            if (statusCode != 1) {
                onRecordingFailed(0, "RECORD_STATE_ERROR [" + statusCode + "]");
                return false;
            }

            RecordConfig recordConfig = RecordConfig.getConfig(mContext);
            LogUtils.i(TAG, "startRecording config = " + recordConfig.toString());
            // The three settings are pushed to the native recorder before startRecording so they
            // apply to this recording.
            recordJNI.set("videoDefinition", recordConfig.videoQuality);
            recordJNI.set("audioEnable", (recordConfig.audioEnable ? "1" : "0"));
            recordJNI.set("videoDstFilePath", videoFilePath);
            int code = recordJNI.startRecording();
            if (code == 0) {
                startTime = System.currentTimeMillis();
                recordTime = 0;
                // A leftover timer is cancelled first so that only one task calls checkStatus each
                // second.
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
                // First tick after one second, then every second, run on the Timer's own thread
                // rather than the caller's.
                timer.scheduleAtFixedRate(timerTask, 1000, 1000);
                onRecordingStarted();
            } else {
                onRecordingFailed(0, "RECORD_STATE_ERROR [" + code + "]");
                return false;
            }
        }
        return result;
    }

    /**
     * Polled once per second while recording; a native error stops and clears the recording, and
     * any status other than 2 ends polling.
     */
    private void checkStatus() {
        int nErrorCode = recordJNI.getErrorNo();
        if (nErrorCode != 0) {
            onRecordingFailed(0, "RECORD_STATE_ERROR [" + nErrorCode + "]");
            stopRecordingByError();
            return;
        }

        int statusCode = recordJNI.getRecordingStatus();// 客户端录像状态
        // Timer and task are cancelled and cleared in a finally block, so the fields reset even if
        // cancel throws; the exception itself is ignored.
        if (statusCode != 2) {
            try {
                if (timer != null) {
                    timer.cancel();
                }

                if (timerTask != null) {
                    timerTask.cancel();
                }
            } catch (Exception e) {
            } finally {
                timerTask = null;
                timer = null;
                recordTime = 0;
            }
            switch (statusCode) {
            case 1:
                onRecordingPrepared();
                break;
            default:
                // Statuses 4 to 6 report a stop; other non-recording statuses, such as 3 or 0,
                // only end polling silently.
                if (statusCode > 3 && statusCode <= 6) {
                    onRecordingStopped();
                }
                break;
            }
        } else {
            // Elapsed whole seconds, for example a startTime 65,400 ms ago gives 65.
            recordTime = (int) ((System.currentTimeMillis() - startTime) / 1000);
            // Exceeding the inherited maxRecordTime raises warning 6 with that limit as text, then
            // stops normally.
            if (recordTime > maxRecordTime) {
                onRecordingWarning(6, maxRecordTime + "");
                stopRecording();
            } else {
                onRecordingTime(recordTime);

                // Free space is checked only on ticks where elapsed seconds is a multiple of 60,
                // such as 60 or 120; below 100 the recording is stopped with warning 10.
                if (recordTime % 60 == 0) {
                    final float availableSdcardSize = AndroidUtils.getSDAvailableSize();
                    if (availableSdcardSize < 100) { // MB
                        onRecordingWarning(10, "AVAILABLE_SDCARD_TOO_LOW [100M]");
                        stopRecording();
                    }
                }
            }
        }
    }

    @Override
    public boolean pauseRecording() {
        if (super.pauseRecording()) {
            int statusCode = recordJNI.getRecordingStatus();
            // Only status 2 can be paused; on native success the timer is dropped so no ticks or
            // time accrue while paused.
            if (statusCode != 2) {
                return false;
            } else {
                int nCode = recordJNI.pauseRecording();
                if (nCode == 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                    if (timerTask != null) {
                        timerTask.cancel();
                        timerTask = null;
                    }
                    pauseTime = System.currentTimeMillis();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean resumeRecording() {
        if (super.resumeRecording()) {
            int statusCode = recordJNI.getRecordingStatus();
            if (statusCode != 3) {
                return false;
            } else {
                int nCode = recordJNI.resumeRecording();

                // For example, starting at 0 s, pausing at 10 s and resuming at 25 s moves
                // startTime to 15 s, so a tick at 30 s reports 15 seconds.
                if (nCode == 0) {
                    // resume success ,then start timer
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
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }

    @Override
    public boolean stopRecording() {
        boolean flag = super.stopRecording();
        if (flag) {
            return flag;
        }
        // A recording shorter than the inherited minRecordTime is not stopped: warning 5 is raised
        // and the native recording keeps running.
        if (recordTime < minRecordTime) {
            onRecordingWarning(5, minRecordTime + "");
            return false;
        }

        // The native stop runs before the timer is cancelled; a non-zero result deletes the file
        // and reports failure code 1, yet the method still returns true.
        int nCDErrorCode = recordJNI.stopRecording();

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }

        if (nCDErrorCode != 0 || recordTime < minRecordTime) {
            recordTime = 0;
            clearFile();
            onRecordingFailed(1, "CODE_STOP_FAIL [" + nCDErrorCode + "]");
            return true;
        } else {
            onRecordingStopped();
            recordTime = 0;
        }
        return true;
    }

    /**
     * Stops the native recording whatever its status, which is only logged, then cancels polling
     * and deletes the output through clearFile.
     */
    private void stopRecordingByError() {
        LogUtils.i("stopRecordingByError");
        int statusCode = recordJNI.getRecordingStatus();// get the recording
                                                        // state of native code
        if (statusCode != 2) {
            LogUtils.i(TAG, "getRecordingStatus status != 2 = " + statusCode);
        }
        recordJNI.stopRecording();
        if (timer != null) {
            timer.cancel();
            timer = null;
            // recordTime is reset only when a timer existed.
            recordTime = 0;
        }
        if (timerTask != null) {
            timerTask.cancel();
            timerTask = null;
        }
        clearFile();
    }

    @Override
    public boolean isRecording() {
        boolean result = false;
        // The long cast is needed because Math.abs(Integer.MIN_VALUE) as an int is still negative;
        // as a long it is 2147483648, which exceeds 1.
        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i(TAG, "isRecording isSupportRecord not initialize");
        } else {
            result = recordJNI.getRecordingStatus() == 2;
        }
        return result;
    }

    @Override
    public boolean isPaused() {
        boolean result = false;
        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i(TAG, "isPaused isSupportRecord not initialize");
        } else {
            result = recordJNI.getRecordingStatus() == 3;
        }
        return result;
    }

    @Override
    public int isSupported() {
        // Queries the native support level lazily if initialize has not cached it yet.
        if (Math.abs((long) isSupportRecord) > 1) {
            isSupportRecord = recordJNI.supportRecord();
        }
        return isSupportRecord;
    }

    @Override
    public boolean isHDSupported() {
        boolean result = false;
        if (Math.abs((long) isSupportRecord) > 1) {
            LogUtils.i(TAG, "isHDSupported isSupportRecord not initialize");
        } else {
            // HD counts as supported only when the native call returns exactly 1.
            result = recordJNI.supportHDRecord() == 1;
        }
        return result;
    }
}
