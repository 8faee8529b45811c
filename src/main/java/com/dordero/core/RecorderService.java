/*
 * Keeps a foreground notification that mirrors recorder state, and routes control broadcasts to
 * LYCore.Recorder on its own handler thread. Broadcasts arrive in mRecordReceiver, which stores
 * the action and posts a message to mHandler. The handler callback then calls the recorder or, for
 * TIME, rebuilds the notification. Recorder callbacks update isRecording, rebuild or revert the
 * notification, and toast failures and warnings. The shared action field picks which notification
 * startForeground builds, so whichever broadcast or callback set it last decides the text and the
 * tap target.
 */
package com.dordero.core;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.ToastUtil;

public class RecorderService extends Service implements LYCore.Recorder.RecorderListener {
    private static final String TAG = "RecorderService";
    /**
     * Generated once per process when the class loads and appended to every RecorderAction string,
     * so the action names differ between runs and senders must use the constants rather than
     * literal strings.
     */
    private static final String UUID = java.util.UUID.randomUUID().toString();
    private static final int LIVE_VIDEO_STRAT = 1;
    private static final int STRAT = 3;
    private static final int STOP = 4;
    private static final int PAUSE = 5;
    private static final int RESUME = 6;

    /**
     * TIME carries elapsed seconds in arg1; the other codes are posted with no arguments.
     */
    private static final int TIME = 2;

    private HandlerThread mHandlerThread = null;

    private RecordBinder myBinder = new RecordBinder();

    private Handler mHandler = null;

    protected String action;
    private String time;
    protected int anchorId;
    public static final String KEY_ANCHOR_ID = "KEY_ANCHOR_ID";
    /**
     * Set true by the start and time callbacks and false on stop; onRecordingFailed reads it to
     * tell a failure mid-recording from one at start.
     */
    private boolean isRecording = false;

    @Override
    public IBinder onBind(Intent intent) {
        return myBinder;
    }

    /**
     * Lets in-process clients bound through onBind reach this service instance directly.
     */
    public class RecordBinder extends Binder {
        public RecorderService getRecorderService() {
            return RecorderService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.e("------onCreate service");

        // The handler thread must exist before the receiver is registered, because every control
        // broadcast is posted to mHandler.
        mHandlerThread = new HandlerThread("Recorder");
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper(), mThreadHandlerCallback);

        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction(RecorderAction.RECORD_READY);
        actionFilter.addAction(RecorderAction.LIVE_READY);
        actionFilter.addAction(RecorderAction.LIVE_START);
        actionFilter.addAction(RecorderAction.CLEAR_NOTIFICATION);
        actionFilter.addAction(RecorderAction.RECORD_START);
        actionFilter.addAction(RecorderAction.RECORD_STOP);
        actionFilter.addAction(RecorderAction.RECORD_PAUSE);
        actionFilter.addAction(RecorderAction.RECORD_RESUME);
        actionFilter.addAction(Intent.ACTION_SCREEN_OFF);
        actionFilter.addAction(Intent.ACTION_SCREEN_ON);
        actionFilter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        registerReceiver(mRecordReceiver, actionFilter);

        // Registered so recorder callbacks drive the notification; undone in onDestroy.
        LYCore.Recorder.registerListener(this);
    }

    @SuppressWarnings("deprecation")
    private void startForeground() {
        ApplicationInfo info = LYCore.context.getApplicationInfo();
        // Prefers the app logo and falls back to the launcher icon when logo is 0.
        int iconId = info.logo > 0 ? info.logo : info.icon;
        CharSequence title = getText(info.labelRes);

        Notification n = new Notification(iconId, title, System.currentTimeMillis());

        if (RecorderAction.RECORD_READY.equals(action)) {

            String tickerText = "点击开始录制";

            Intent startIntent = new Intent(RecorderAction.RECORD_START);
            // With request code 0 and FLAG_UPDATE_CURRENT, rebuilding with the same action updates
            // one pending intent instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            n.setLatestEventInfo(this, title, tickerText, pendingIntent);

        } else if (RecorderAction.LIVE_READY.equals(action)) {

            String tickerText = "点击开始直播";

            Intent startIntent = new Intent(RecorderAction.LIVE_START);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, startIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            n.setLatestEventInfo(this, title, tickerText, pendingIntent);
        } else {
            LogUtils.d(TAG, "type=" + LYCore.Recorder.getType());

            Intent stopIntent = new Intent(RecorderAction.RECORD_STOP);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            String recTip = (LYCore.Recorder.getType() == 0)
                    ? "已录制" + time + ",点击结束录制"
                    : "已直播" + time + ",点击结束直播";

            n.setLatestEventInfo(this, title, recTip, pendingIntent);
        }

        startForeground(info.icon, n);
    }

    private void clearNotification() {
        ApplicationInfo info = getApplicationInfo();
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(info.icon);
    }

    /**
     * CLEAR_NOTIFICATION just removes the notification. Any other caller removes it and, for type
     * 0 or 1, switches action to the matching ready state and reposts a tap-to-start notification.
     * For other types, action stays as set and startForeground builds from it.
     */
    private void stopForeground() {
        if (RecorderAction.CLEAR_NOTIFICATION.equals(action)) {
            // 清除录制控制面板时清除Notification
            stopForeground(true);
        } else {
            stopForeground(true);
            if (LYCore.Recorder.getType() == 0) {
                action = RecorderAction.RECORD_READY;
            } else if (LYCore.Recorder.getType() == 1) {
                action = RecorderAction.LIVE_READY;
            }

            startForeground();
        }
    }

    /**
     * Broadcast action names this service listens for; each ends in the per-process UUID.
     */
    public static class RecorderAction {
        public static final String RECORD_READY = "action_record_ready_" + UUID;
        public static final String CLEAR_NOTIFICATION = "action_clear_notification_" + UUID;
        public static final String LIVE_READY = "action_live_ready_" + UUID;
        public static final String RECORD_START = "action_record_start_" + UUID;
        public static final String LIVE_START = "action_live_start_" + UUID;
        public static final String RECORD_STOP = "action_record_stop_" + UUID;
        public static final String RECORD_PAUSE = "action_record_pause_" + UUID;
        public static final String RECORD_RESUME = "action_record_resume_" + UUID;
    }

    /**
     * Runs on the Recorder thread, so recorder calls and notification rebuilds happen off the main
     * thread and in the order their messages were posted.
     */
    private final Handler.Callback mThreadHandlerCallback = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case STRAT:
                    LYCore.Recorder.startRecording();
                    break;
                case STOP:
                    LYCore.Recorder.stopRecording();
                    break;
                case PAUSE:
                    LYCore.Recorder.pauseRecording();
                    break;
                case RESUME:
                    LYCore.Recorder.resumeRecording();
                    break;
                case TIME:
                    int tel = msg.arg1;
                    // Example: arg1 = 125 gives m = 2, s = 5 and time "02:05"; from 100 minutes
                    // on, the minutes field grows past two digits, e.g. 6000 gives "100:00".
                    int m = tel / 60;
                    int s = tel % 60;

                    time = String.format("%02d:%02d", m, s);
                    startForeground();

                    break;
                case LIVE_VIDEO_STRAT:
                    LogUtils.d(TAG, "anchorId=" + anchorId);
                    // Live starts only with a positive anchorId from the last LIVE_READY extra (0
                    // when absent), a supported device and no recording in progress; any failed
                    // condition only logs.
                    if (anchorId > 0 && LYCore.Recorder.isSupported() >= 0 && !LYCore.Recorder.isRecording()) {
                        LYCore.Recorder.startLive(anchorId);
                    } else {
                        LogUtils.e(TAG, "anchorId cannot is zero");
                    }
                    break;
            }
            return true;
        }
    };

    private BroadcastReceiver mRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every received action, screen and phone events included, overwrites the shared
            // action that the next startForeground uses to pick its branch.
            action = intent.getAction();
            LogUtils.i(TAG, "recordReceiver action = " + action);
            // A negative isSupported() result makes the receiver ignore all broadcasts.
            if (LYCore.Recorder.isSupported() >= 0) {
                if (RecorderAction.RECORD_READY.equals(action)) {
                    startForeground();
                } else if (RecorderAction.LIVE_READY.equals(action)) {
                    anchorId = intent.getIntExtra(KEY_ANCHOR_ID, 0);
                    startForeground();
                } else if (RecorderAction.CLEAR_NOTIFICATION.equals(action)) {
                    LogUtils.d(TAG, "receiver clear notification action");
                    stopForeground();
                } else if (RecorderAction.RECORD_START.equals(action)) {
                    mHandler.sendEmptyMessage(STRAT);
                } else if (RecorderAction.LIVE_START.equals(action)) {
                    mHandler.sendEmptyMessage(LIVE_VIDEO_STRAT);
                } else if (RecorderAction.RECORD_STOP.equals(action)) {
                    mHandler.sendEmptyMessage(STOP);
                } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                    // Screen off pauses and screen on resumes, both through the handler thread.
                    mHandler.sendEmptyMessage(PAUSE);
                } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                    mHandler.sendEmptyMessage(RESUME);
                } else if (TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(action)) {
                    // phone state changes are currently ignored
                }
            }
        }
    };

    @Override
    public void onRecordingPrepared() {

    }

    @Override
    public void onRecordingStarted() {
        isRecording = true;
        // After a start broadcast, action holds RECORD_START or LIVE_START, so this builds the
        // elapsed-time notification.
        startForeground();
    }

    @Override
    public void onRecordingStopped() {
        isRecording = false;
        stopForeground();
    }

    @Override
    public void onRecordingFailed(int errCode, String msg) {
        // Reverts the notification to the ready prompt before the toast. Codes 9 and 10 pick their
        // text by isRecording, which still holds the state from before the failure; unlisted codes
        // keep the generic message.
        stopForeground();
        String message = "录制失败";
        switch (errCode) {
            case -1:
                message = "网络中断，请检查网络后重新开启直播";
                break;
            case -2:
                message = "网络连接异常，请稍后再试";
                break;
            case 9:
                if (isRecording) {
                    message = "可用内存低于10M，将停止录制";
                } else {
                    message = "可用内存低于64M，录制失败";
                }
                break;
            case 10:
                if (isRecording) {
                    message = "SDCard存储空间不足30M,将停止录制";
                } else {
                    message = "SDCard存储空间不足100M,录制失败";
                }
                break;
        }
        if (LYCore.Recorder.getType() == 1) {
            // For type 1, the recording term is replaced with the live term; the pattern has no
            // regex metacharacters, so replaceAll acts as a plain replace.
            message = message.replaceAll("录制", "直播");
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onRecordingTime(int dTime) {
        isRecording = true;
        // Forcing RECORD_START makes the TIME rebuild take the elapsed-time branch; formatting is
        // left to the handler thread.
        action = RecorderAction.RECORD_START;
        if (mHandler != null) {
            Message message = mHandler.obtainMessage();
            message.what = TIME;
            message.arg1 = dTime;
            mHandler.sendMessage(message);
        }
    }

    @Override
    public void onRecordingWarning(int warningCorde, String msg) {
        // Code 5 returns with no toast, and codes other than 5, 6 and 9 leave the message empty,
        // which the isEmpty check turns into no toast. Any type other than 0 gets the live
        // wording.
        String message = "";
        switch (warningCorde) {
            case 9:
                message = "可用内存低于64M，将停止录制";
                break;
            case 6:
                message = "录制时长已达最大允许录制时长，将停止录制";
                break;
            case 5:
                return;
        }
        if (LYCore.Recorder.getType() != 0) {
            message = message.replaceAll("录制", "直播");
        }
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showToast(getApplicationContext(), message, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearNotification();
        LogUtils.e("Service onDestroy!");
        // The listener is removed before stopping so the stop's own callbacks no longer reach this
        // service.
        LYCore.Recorder.unRegisterListener(this);
        mHandler.sendEmptyMessage(STOP);
        // wait until the stop message has been taken by the handler thread
        while (mHandler.hasMessages(STOP)) ;
        // HandlerThread.quit discards messages still queued, which is why STOP had to be dequeued
        // first.
        mHandlerThread.quit();

        // Nulled after unregistering so the receiver is unregistered at most once.
        if (mRecordReceiver != null) {
            unregisterReceiver(mRecordReceiver);
            mRecordReceiver = null;
        }
    }
}
