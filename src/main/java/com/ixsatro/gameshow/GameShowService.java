/*
 * Android Service that runs background jobs one at a time. onStartCommand queues each incoming
 * Intent, and a single worker thread started in onCreate takes them in order and dispatches on the
 * int extra "command". The jobs zip and upload error logs, fetch and save a welcome image, and
 * fetch module switches into preferences, which Controller reads; network work goes through a
 * Request whose callbacks do the follow-up. Messages for the user go to a Handler on the main
 * looper, which shows toasts. onDestroy clears pending intents and interrupts the worker.
 */
package com.ixsatro.gameshow;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.SwitchResultList;
import com.ixsatro.gameshow.http.rs.WelcomeInfoResult;
import com.ixsatro.gameshow.model.ModuleSwitch;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.DateUtil;
import com.ixsatro.gameshow.tools.FileUtil;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.io.File;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

public class GameShowService extends Service {

    public static final String IXSATRO_PATH = "/sdcard/ixsatro/";
    public static final String ERR_PATH = IXSATRO_PATH + ".error/";
    public static final String ZIP_FILE_ENDS = "_error.zip";

    /**
     * Filled only by onStartCommand and drained only by LoopThead; it is created without a bound,
     * so offer does not reject.
     */
    private LinkedBlockingQueue<Intent> IntentQueue;
    private LoopThead loopThread;
    public static final String COMMAND = "command";
    /**
     * These codes are read from the COMMAND extra, and two of them are reused as Message.what
     * values for mainHandler.
     */
    public static final int SAVE_USER_ERROR_FILE_LOG = 207;
    public static final int GET_RUN_IMAGE = 114;
    public static final int GET_ALL_SWITCH = 221;
    private Request mRequest;

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mRequest = new Request(this, true);
        IntentQueue = new LinkedBlockingQueue<Intent>();
        loopThread = new LoopThead();
        loopThread.setName("GameShowService-->loopThread");
        loopThread.start();
    }

    class LoopThead extends Thread {
        @Override
        public void run() {
            while (true) {
                Intent intent = null;
                try {
                    // take() blocks while the queue is empty, so the thread waits without polling
                    // and runs commands in arrival order.
                    intent = IntentQueue.take();
                } catch (InterruptedException e) {
                    // Interruption is the loop's only exit.
                    e.printStackTrace();
                    // interrupted by onDestroy: stop the loop
                    return;
                }
                switchCammand(intent);
            }
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The inherited onStartCommand returns START_STICKY, so the system may restart the service
        // with a null intent, which is skipped here.
        if (IntentQueue != null && intent != null) {
            IntentQueue.offer(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (IntentQueue != null) {
            // Clearing the queue first means no pending job starts after shutdown; a job that is
            // already running is not stopped by the interrupt.
            IntentQueue.clear();
        }
        if (loopThread != null) {
            loopThread.interrupt();
        }
    }

    public void switchCammand(Intent intent) {
        if (intent == null) {
            return;
        }
        // A missing extra gives 0, which reaches the default branch and does nothing.
        int command = intent.getIntExtra(COMMAND, 0);
        switch (command) {
        case SAVE_USER_ERROR_FILE_LOG:
            // 上传错误日志文件
            uploadErrorFile();
            break;
        // Command 114 runs loadWelcomeImage and then getModuleSwitch, while 221 runs only
        // getModuleSwitch.
        case GET_RUN_IMAGE:
            // 加载启动图数据
            loadWelcomeImage();
            // falls through: the switches are refreshed as well
        case GET_ALL_SWITCH:
            // 获取开关量
            getModuleSwitch();
            break;
        default:
            break;
        }
    }

    public void uploadErrorFile() {
        boolean hasErrFile = FileUtil.checkErrorFiles(ERR_PATH);
        if (hasErrFile) {
            FileUtil.filterErrorFiles(0, ERR_PATH);
            File dir = new File(ERR_PATH);
            // The archive is named from the current time in yyyy-MM-dd_HHmmss form plus
            // "_error.zip". It is placed in IXSATRO_PATH, outside ERR_PATH, so it is not inside
            // the directory being zipped.
            String zipName = DateUtil.getDateFormat(System.currentTimeMillis(), "yyyy-MM-dd_HHmmss") + ZIP_FILE_ENDS;
            final File zipFile = FileUtil.zipFile(IXSATRO_PATH + zipName, dir);
            if (zipFile == null || zipFile.exists()) {
                User user = GameShowApp.getInstance().getUser_2();
                mRequest.sendErrorLogs(user, zipFile, new ResultCallback<SimpleResult>() {

                    @Override
                    public void onCallback(SimpleResult result) {
                        if (result.isSuccess()) {
                            // mainHandler uses the main looper, so the toast shows on the UI
                            // thread whichever thread runs this callback.
                            mainHandler.sendEmptyMessage(SAVE_USER_ERROR_FILE_LOG);
                        }
                        // Cleanup runs whatever the result, so the zip and the error directory are
                        // removed even when the upload fails.
                        if (zipFile != null && zipFile.exists()) {
                            zipFile.delete();
                        }
                        FileUtil.removeFile(ERR_PATH);
                    }
                });
            }
        }
    }

    /**
     * Bound to the main looper because the worker thread never prepares a Looper of its own, and
     * toasts need one.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SAVE_USER_ERROR_FILE_LOG:
                ToastUtil.showToast(GameShowService.this.getApplicationContext(),
                        getString(R.string.str_upload_err_file), 0);
                break;
            case GET_ALL_SWITCH:
                ToastUtil.showToast(GameShowService.this, (String) msg.obj, 0);
                break;
            }
        }
    };

    public void loadWelcomeImage() {
        mRequest.loadWelcomeImage(new ResultCallback<WelcomeInfoResult>() {
            @Override
            public void onCallback(WelcomeInfoResult t) {
                // These checks guard the chained getters; without an image URL, nothing is
                // downloaded.
                if (t.isSuccess() && t.getResult_data()!=null && t.getResult_data().getRun_img()!=null) {
                    // A new Volley request queue and bitmap cache are built for each successful
                    // response rather than reusing ImageUtils.getImageLoader.
                    ImageLoader loader = new ImageLoader(Volley.newRequestQueue(GameShowService.this),
                            new ImageUtils.BitmapCache());
                    loader.get(t.getResult_data().getRun_img(), new ImageLoader.ImageListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }

                        @Override
                        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                            try {
                                ImageUtils.saveBitmap(getFilesDir(), "welcome", response.getBitmap());
                            } catch (Exception e) {
                                LogUtils.e(e.getMessage());
                            }
                        }
                    });
                }
            }
        });
    }

    public void getModuleSwitch() {
        mRequest.getModuleSwitch(new ResultCallback<SwitchResultList>() {
            @Override
            public void onCallback(SwitchResultList result) {
                if (result.isSuccess()) {
                    if (!result.isEmpty()) {
                        List<ModuleSwitch> moduleSwitchs = result.getResult_data();
                        // Each switch is stored as "module_switch_" plus its module number; for
                        // example, module 3 with on=1 is written as module_switch_3 = 1, which
                        // Controller.isShowDownloadBtn reads. Module 1 is also copied to
                        // hot_game_module_switch.
                        for (ModuleSwitch moduleSwitch : moduleSwitchs) {
                            PreferencesUtils.putInt(GameShowService.this, "module_switch_"
                                    + moduleSwitch.getModule(), moduleSwitch.getOn());
                            if (moduleSwitch.getModule() == 1) {
                                PreferencesUtils.putInt(GameShowService.this, "hot_game_module_switch",
                                        moduleSwitch.getOn());
                            }
                        }
                    }
                } else {
                    // On failure, the server message travels as msg.obj and is shown as a toast;
                    // an empty successful list writes nothing, so earlier stored switches stay in
                    // place.
                    Message msg = new Message();
                    msg.what = GET_ALL_SWITCH;
                    msg.obj = result.getMsg(GameShowService.this);
                    mainHandler.sendMessage(msg);
                }
            }
        });
    }
}
