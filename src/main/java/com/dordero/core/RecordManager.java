/*
 * Checks whether recording can start, passes recorder callbacks on to registered listeners, and
 * gathers key/value metadata during a recording. When a recording stops, it stores that metadata
 * under the MD5 of the finished video. The constructor starts RecorderService, loads the
 * per-package metadata map and applies the duration limits from RecordConfig. The start, pause and
 * resume methods report any failed precondition through onRecordingFailed, which clears pending
 * metadata and notifies every listener. setMetadata only records entries between
 * onRecordingStarted, which empties the list, and onRecordingStopped, which hashes the video,
 * saves the metadata, asks the media scanner to index the file and notifies listeners.
 */
package com.dordero.core;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.FileUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.MD5Utils;
import com.dordero.core.utils.MetadataMap;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 视频录制管理类
 */
public abstract class RecordManager implements LYCore.Recorder.RecorderListener {

    public static final String KEY_VIDEO_PATH = "videoDstFilePath";
    public static final String KEY_VIDEO_QUALITY = "videoDefinition";
    public static final String KEY_FRAME_RATE = "videoFrameRate";
    public static final String KEY_BIT_RATE = "videoBitRate";
    public static final String KEY_AUDIO_ENABLE = "audioEnable";
    protected String mVideoSavePath; // 录制文件的保存路径
    /**
     * Both limits are defaults that the constructor replaces with RecordConfig values.
     */
    protected int minRecordTime = 10;//录屏最短时长（秒）
    protected int maxRecordTime = 1800;//录屏最长时长（秒）
    /**
     * Created on the first getInstance call; later calls return the same object whatever Context
     * they pass.
     */
    private static RecordManager manager;
    private static MediaProjectionManager mProjectionManager;
    private MediaProjection mediaProjection;
    /**
     * Filled by setMetadata only while recording, emptied on start and on failure, and copied into
     * mMetadataMap when a recording stops.
     */
    private List<Metadata> mMetadataList = new ArrayList<>();
    /**
     * Keys are the MD5 of a finished video file; each value is a snapshot of the metadata
     * collected during that recording.
     */
    protected Map<String, List<Metadata>> mMetadataMap;
    protected Context mContext;
    /**
     * A copy-on-write list lets the dispatch loops iterate while listeners are added or removed
     * without a ConcurrentModificationException.
     */
    private List<LYCore.Recorder.RecorderListener> recorderListeners;

    protected RecordManager(Context context) {
        mContext = context;
        try {
            // startService can throw, for example when the app may not start services from the
            // background; the error is logged and construction continues.
            context.startService(new Intent(context, RecorderService.class));
        } catch (Exception e) {
            LogUtils.w(LogUtils.getStackTraceString(e));
        }
        recorderListeners = new CopyOnWriteArrayList<>();

        mMetadataMap = MetadataMap.getMap(context.getPackageName());
        RecordConfig recordConfig = RecordConfig.getConfig(context);
        // The minimum must be applied first because setMaxRecordingSeconds validates against
        // minRecordTime; if the configured maximum is too small, the constructor itself throws.
        setMinRecordingSeconds(recordConfig.minRecordingSeconds);
        setMaxRecordingSeconds(recordConfig.maxRecordingSeconds);

    }

    protected static RecordManager getInstance(Context context) {
        // The Context is used only when the instance is first created.
        if (manager == null) {
            manager = new AppRecordManager(context);
        }
        return manager;
    }

    public void setMediaProjection(MediaProjection mediaProjection){
        this.mediaProjection = mediaProjection;
    }

    public MediaProjection getMediaProjection(){
        return this.mediaProjection;
    }



    /**
     * 注册录屏回调接口
     *
     * @param listener 录屏回调接口
     */
    public synchronized void registerListener(LYCore.Recorder.RecorderListener listener) {
        // The contains check keeps each listener registered once, so registering twice is a no-op.
        if (recorderListeners != null && !recorderListeners.contains(listener)) {
            recorderListeners.add(listener);
        }

    }

    /**
     * 取消注册录屏回调接口
     *
     * @param listener 录屏回调接口
     */
    public synchronized void unRegisterListener(LYCore.Recorder.RecorderListener listener) {
        if (recorderListeners != null && recorderListeners.contains(listener)) {
            recorderListeners.remove(listener);
        }
    }

    /**
     * 初始化
     */
    public abstract void initialize();

    /**
     * 判断当前设备是否支持录制
     *
     * @return 小于0 录制不可用
     */
    public abstract int isSupported();

    /**
     * 判断当前设备是否支持高清录制质量
     *
     * @return true 支持 false 不支持
     */
    public abstract boolean isHDSupported();

    /**
     * 判断是否在录制中
     *
     * @return true 正在录屏 false 未在录屏或停止录屏
     */
    public abstract boolean isRecording();

    /**
     * 判断是否在录制中，并且已暂停录制
     *
     * @return true 已暂停录屏 false 未在录屏或未暂停录屏
     */
    public abstract boolean isPaused();

    /**
     * 开始录制
     *
     * @return true 无错误(并不代表此时已经开始录制) false 错误，不能继续
     */
    public boolean startRecording() {
        // Builds a timestamped .mp4 name in LYCore's default directory, then delegates every check
        // to startRecording(String).
        String fileName =FileUtils.getTimeFileName(System.currentTimeMillis(), "yyyy-MM-dd_HH-mm-ss") + ".mp4";
        String videoPath = LYCore.getDefaultDir() + File.separator + fileName;
        return startRecording(videoPath);
    }

    /**
     * Runs only the support and memory checks, failing with code 7 or 9; it does not check
     * storage, create folders or set a save path.
     */
    public boolean startLiveRecording(int lineNo) {
        boolean success = false;
        // 检测设备是否支持录制
        int authResult = isSupported();
        // The negative result is embedded in the message, so a result of -3 produces
        // "RECORDING_NOT_SUPPORTED [-3]".
        if (authResult < 0) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + authResult + "]");

        } else if (AndroidUtils.getAvailableMemory(mContext) < 64.0F) {
            // 检测内存最小要求
            onRecordingFailed(9, "AVAILABLE_MEMORY_TOO_LOW [64M]");

        } else {
            success = true;
        }
        return success;
    }

    /**
     * 返回录屏类型
     *
     * @return 固定为0
     */
    public int getType() {
        return 0;
    }


    /**
     * 开始录制
     *
     * @param videoPath 视频保存路径
     * @return true 无错误(并不代表此时已经开始录制) false 错误，不能继续
     */
    public boolean startRecording(String videoPath) {
        // The path is stored before the checks, so it stays set even when one fails. The checks
        // run in order and the first failure reports its code and returns false: 7 unsupported, 9
        // memory below 64, 10 storage below 100 (the messages label both as M), 0 folder creation
        // refused.
        mVideoSavePath = videoPath;
        boolean success = false;
        int authResult = isSupported();
        if (authResult < 0) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + authResult + "]");
        } else if (AndroidUtils.getAvailableMemory(mContext) < 64.0F) {
            onRecordingFailed(9, "AVAILABLE_MEMORY_TOO_LOW [64M]");
        } else if (AndroidUtils.getSDAvailableSize() < 100.0F) {
            onRecordingFailed(10, "AVAILABLE_SDCARD_TOO_LOW [100M]");
        } else if (!FileUtils.makeFolders(videoPath)) {
            onRecordingFailed(0, "maybe videoSavePath is invalid.[videoPath=" + videoPath + "]");
        } else {
            success = true;
        }
        return success;
    }

    /**
     * 暂停录制
     *
     * @return true 暂停触发
     */
    public boolean pauseRecording() {
        // Returns true whenever isSupported is non-negative; this method itself does not pause
        // anything.
        int authResult = isSupported();
        if (authResult < 0) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + authResult + "]");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 恢复录制
     *
     * @return true 恢复触发
     */
    public boolean resumeRecording() {
        int authResult = isSupported();
        if (authResult < 0) {
            onRecordingFailed(7, "RECORDING_NOT_SUPPORTED [" + authResult + "]");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 停止录制
     *
     * @return true 既未在录制也未暂停
     */
    public boolean stopRecording() {
        // Reports whether the recorder is already idle; it does not stop anything itself.
        return !(isRecording() || isPaused());
    }

    /**
     * 释放资源
     */
    public abstract void release();

    /**
     * 设置录制最小时长
     *
     * @param minRecordingSeconds 最小录制时长 秒
     */
    private void setMinRecordingSeconds(int minRecordingSeconds) {
        minRecordTime = minRecordingSeconds;
    }

    /**
     * 设置录制最大时长 秒，必须比最小时长多出10秒以上
     */
    private void setMaxRecordingSeconds(int maxRecordingSeconds) {
        // The limit is strict: with a minimum of 10, a maximum of 21 is accepted and 20 throws a
        // RuntimeException.
        if (maxRecordingSeconds > minRecordTime + 10) {
            maxRecordTime = maxRecordingSeconds;
        } else {
            throw new RuntimeException("maximum recording time must greater than minimum recording time");
        }
    }

    public String getLastRecordingFile() {
        // The directory is built from RecordConfig.DEFAULT_PATH and LYCore.PACKAGE_NAME with a
        // trailing separator.
        String videoPath = RecordConfig.DEFAULT_PATH + File.separator + LYCore.PACKAGE_NAME + File.separator;
        LogUtils.i("getLastRecordingFile directory path = " + videoPath);
        File file = new File(videoPath);
        if (file.exists() && file.isDirectory()) {
            FileFilter fileFilter = new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".mp4");
                }
            };
            File[] files = file.listFiles(fileFilter);
            if (files.length > 0) {
                List<File> fileList = Arrays.asList(files);
                // The file at index 0 is returned, so the result is whichever .mp4 sortFileByTime
                // places first.
                FileUtils.sortFileByTime(fileList);
                File lastFile = fileList.get(0);
                return lastFile.getAbsolutePath();
            } else {
                LogUtils.e("getLastRecordingFile files length = 0");
            }
        } else {
            LogUtils.e("getLastRecordingFile files not exists or not isDirectory");
        }
        // Null is returned when the directory is missing or holds no .mp4 files.
        return null;
    }

    /**
     * Deletes the current save path and its ".tmp" sibling if either exists; does nothing when no
     * save path is set.
     */
    protected void clearFile() {
        if (!TextUtils.isEmpty(mVideoSavePath)) {
            File file = new File(mVideoSavePath);
            if (file.exists()) {
                file.delete();
            }
            File tmpFile = new File(mVideoSavePath + ".tmp");
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
        }
    }

    void setMetadata(String key, Object value) {
        // An empty key or null value is ignored silently; outside a recording, the entry is logged
        // and dropped.
        if (!TextUtils.isEmpty(key) && value != null) {
            if (!isRecording()) {
                LogUtils.i("set metadata [" + key + "] failed. current not recording.");
                return;
            }
            LogUtils.i("set metadata [" + key + "," + value + "]");
            // Entries are appended, so setting the same key twice keeps both values in order.
            mMetadataList.add(new Metadata(key, value));
        }
    }

    void setMetadata(HashMap<String, Object> map) {
        // When not recording, the whole map is rejected; Gson is used here only to render the map
        // for the log line.
        if (map != null && !map.isEmpty()) {
            if (!isRecording()) {
                LogUtils.i("set metadata [" + new Gson().toJson(map) + "] failed. current not recording.");
                return;
            }
            Iterator<Map.Entry<String, Object>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, Object> entry = iterator.next();
                String key = entry.getKey();
                Object value = entry.getValue();
                LogUtils.i("set metadata [" + key + "," + value + "]");
                mMetadataList.add(new Metadata(key, value));
            }
        }
    }

    @Override
    public void onRecordingPrepared() {
        // After this, onRecordingStopped falls back to getLastRecordingFile unless a save path is
        // set again.
        mVideoSavePath = null;
    }

    @Override
    public void onRecordingStarted() {
        // Clearing before notifying keeps metadata from an earlier session out of this recording.
        mMetadataList.clear();
        if (recorderListeners != null) {
            for (LYCore.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingStarted();
                }
            }
        }
    }

    @Override
    public void onRecordingStopped() {
        // The path comes from mVideoSavePath, or from the newest .mp4 in the default directory
        // when no save path is set.
        String videoPath = !TextUtils.isEmpty(mVideoSavePath) ? mVideoSavePath : getLastRecordingFile();
        // Metadata is stored only if some was collected and the file could be hashed; the list is
        // copied so later clears do not affect the stored entry.
        if (!mMetadataList.isEmpty()) {
            String videoMD5 = MD5Utils.getFileMd5(videoPath);
            if (videoMD5 != null) {
                mMetadataMap.put(videoMD5, new ArrayList<>(mMetadataList));
            }
        }
        // 通知图库更新
        if (!TextUtils.isEmpty(videoPath)) {
            // Asks the media scanner to index the finished file so gallery apps can see it; the
            // completion callback only logs.
            String[] paths = {videoPath};
            MediaScannerConnection.scanFile(mContext, paths, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                    LogUtils.i("ScanCompleted path = " + path);
                }
            });
        }
        if (recorderListeners != null) {
            for (LYCore.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingStopped();
                }
            }
        }
        // Reset last, after listeners are notified, so the next session starts without a leftover
        // path.
        mVideoSavePath = null;
    }

    @Override
    public void onRecordingWarning(int errorCode, String warning) {
        if (recorderListeners != null) {
            for (LYCore.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingWarning(errorCode, warning);
                }
            }
        }
    }

    @Override
    public void onRecordingFailed(int errorCode, String error) {
        // Every precondition failure from the start and pause methods also arrives here, so the
        // pending metadata is discarded in those cases too.
        mMetadataList.clear();
        if (recorderListeners != null) {
            for (LYCore.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingFailed(errorCode, error);
                }
            }
        }
    }

    @Override
    public void onRecordingTime(int second) {
        // The elapsed seconds are forwarded unchanged to each listener.
        if (recorderListeners != null) {
            for (LYCore.Recorder.RecorderListener listener : recorderListeners) {
                if (listener != null) {
                    listener.onRecordingTime(second);
                }
            }
        }
    }
}
