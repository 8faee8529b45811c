/*
 * Screen that starts screen recording or live broadcast and shows the recorder's state. It gets
 * capture rights first: a MediaProjection handed to LYCore on newer SDKs, or a root check on older
 * ones. An orientation tap saves a rotation into RecordConfig, sends the user to the home screen
 * and shows a floating toolbar. The recorder listener is registered in onResume and removed in
 * onPause, so onResume reads isRecording and getType again to catch changes made while paused.
 * Type 0 shows a stop button. Type 1 is live and leaves the orientation buttons disabled.
 */
package com.ixsatro.gameshow.ui;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.dordero.core.Constants;
import com.dordero.core.LYCore;
import com.dordero.core.LiveToolBar;
import com.dordero.core.RecordConfig;
import com.dordero.core.RecorderToolBar;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.ShellUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.SystemPropertiesUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.CommentDialog;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.util.List;

public class RecActivity extends BaseActivity implements View.OnClickListener {

    private Button horizontalBtn, verticalBtn;
    private Button stopBtn;
    private Button liveBt;
    private Button videoListBtn;
    private Button openRootBtn;
    private Button openFaq;
    private Controller mController;
    /**
     * True only while a type 1 session is recording. The live button passes it to
     * LiveInfoActivity.
     */
    private boolean isLiveing = false;
    private ImageView headerRightImageView;

    /**
     * Request code matched in onActivityResult for the screen-capture prompt.
     */
    private static final int PERMISSION_CODE = 1;
    private MediaProjectionManager mProjectionManager;
    private MediaProjection mMediaProjection;
    private RecorderToolBar recorderToolBar;
    private LiveToolBar liveToolBar;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_luyou);
        setBarTitle("录游");
        headerRightImageView = (ImageView) findViewById(R.id.header_right_img);
        headerRightImageView.setVisibility(View.VISIBLE);
        headerRightImageView.setImageResource(R.drawable.setting_luyou);
        liveBt = (Button) findViewById(R.id.liveBt);
        horizontalBtn = (Button) findViewById(R.id.hengpingBt);
        verticalBtn = (Button) findViewById(R.id.shupingBt);
        stopBtn = (Button) findViewById(R.id.stopBt);
        videoListBtn = (Button) findViewById(R.id.videolist_btn);
        openRootBtn = (Button) findViewById(R.id.open_root_btn);
        openFaq = (Button) findViewById(R.id.open_faq);

        verticalBtn.setOnClickListener(this);
        horizontalBtn.setOnClickListener(this);
        stopBtn.setOnClickListener(this);
        videoListBtn.setOnClickListener(this);
        openRootBtn.setOnClickListener(this);
        liveBt.setOnClickListener(this);
        headerRightImageView.setOnClickListener(this);
        openFaq.setOnClickListener(this);
        setLeftTitleOnClick();
        recorderToolBar = RecorderToolBar.getInstance(this);
        liveToolBar = LiveToolBar.getInstance(this);
        mController = Controller.getInstance(mContext);
        // MediaProjection exists from SDK 21, so newer devices are asked for screen capture at
        // once. Older ones run the root check 100 ms later on the UI queue.
        if (Build.VERSION.SDK_INT > 20) {
            mProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mProjectionManager.createScreenCaptureIntent(), PERMISSION_CODE);
        } else {


            // 检查是否有root权限
            openRootBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Without root, the root button is shown along with a dialog asking for root.
                    // With root, the button is hidden.
                    boolean isRoot = ShellUtils.checkRootPermission();
                    LogUtils.d("---------checkRootPermission : " + isRoot);
                    if (!isRoot) {
                        openRootBtn.setVisibility(View.VISIBLE);
                        CommentDialog commentDialog = new CommentDialog();
                        commentDialog.createAlertDialog(RecActivity.this, "获取ROOT",
                                "录屏操作需要获取ROOT权限").show();
                    } else {
                        openRootBtn.setVisibility(View.GONE);
                    }
                }
            }, 100);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the capture request is handled. A denial leaves mMediaProjection unset and passes
        // nothing to LYCore.
        if (requestCode != PERMISSION_CODE) {
            Log.e("luyou", "Unknown request code: " + requestCode);
            return;
        }
        if (resultCode != RESULT_OK) {
            Toast.makeText(this, "User denied screen sharing permission", Toast.LENGTH_SHORT).show();
            return;
        }
        // The granted projection is stored here and passed to LYCore through its static setter.
        mMediaProjection = mProjectionManager.getMediaProjection(resultCode, data);
        LYCore.setMediaProjection(mMediaProjection);
    }

    /**
     * Single listener instance used by onResume, onPause and the orientation click, so registering
     * and unregistering always refer to the same object. UI changes go through runOnUiThread or
     * refreshUI, so the callbacks can arrive on any thread.
     */
    private LYCore.Recorder.RecorderListener recordListener = new LYCore.Recorder.RecorderListener() {

        @Override
        public void onRecordingWarning(int warningCorde, String msg) {
            LogUtils.d("onRecordingWarning");
        }

        @Override
        public void onRecordingTime(int secondsTimer) {
            LogUtils.d("-----onRecordingTime");
            // A time tick marks the session as live only for the live type. This flag is what
            // LiveInfoActivity receives from the live button.
            isLiveing = LYCore.Recorder.getType() == 1;
            refreshUI(true);
        }

        @Override
        public void onRecordingStopped() {
            LogUtils.d("-----onRecordingStopped");
            isLiveing = false;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(false);
                    // The type read after the stop decides the follow-up. Live (1) shows an end
                    // toast and hides the live toolbar; any other type offers the share dialog.
                    int type = LYCore.Recorder.getType();
                    if (type == 1) {
                        ToastUtil.showToast(mContext, "直播结束，辛苦啦~", Toast.LENGTH_LONG);
                        liveToolBar.hideFloatView();
                    } else {
                        showShareDialog();
                    }
                }
            });

        }

        @Override
        public void onRecordingStarted() {
            LogUtils.d("-----onRecordingStarted");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI(true);
                }
            });
        }

        @Override
        public void onRecordingPrepared() {

        }

        @Override
        public void onRecordingFailed(int errCode, String msg) {
            LogUtils.d("onRecordingFailed");
            // A failure clears the live flag. refreshUI(false) restores the start buttons and
            // hides both floating toolbars.
            isLiveing = false;
            refreshUI(false);
        }
    };

    @Override
    protected void onResume() {
        // 注册录制监听器 更新状态
        LogUtils.d("-----onResume()");
        // Events are missed while paused, so the current recording state is read back here and
        // applied before the buttons are adjusted.
        LYCore.Recorder.registerListener(recordListener);
        boolean isRecording = LYCore.Recorder.isRecording();
        int chooseType = LYCore.Recorder.getType();
        isLiveing = isRecording && chooseType == 1;
        mainThreadRefresh(isRecording, chooseType);

        super.onResume();
        // With nothing recording, any floating toolbar left on screen is hidden.
        if (!isRecording) {
            if (recorderToolBar != null && recorderToolBar.isShown()) {
                recorderToolBar.hideFloatView();
            }
            if (liveToolBar != null && liveToolBar.isShown()) {
                liveToolBar.hideFloatView();
            }
        }
        // A visible live toolbar keeps both orientation buttons disabled and greyed. Otherwise
        // they are re-enabled along with the live button, which undoes the lock from an earlier
        // orientation click.
        if (liveToolBar != null && liveToolBar.isShown()) {
            verticalBtn.setClickable(false);
            horizontalBtn.setClickable(false);
            verticalBtn.setEnabled(false);
            horizontalBtn.setEnabled(false);

            verticalBtn.setBackgroundResource(R.drawable.no_click_bt);
            horizontalBtn.setBackgroundResource(R.drawable.no_click_bt);
        } else {
            //恢复
            verticalBtn.setClickable(true);
            horizontalBtn.setClickable(true);
            verticalBtn.setEnabled(true);
            horizontalBtn.setEnabled(true);
            liveBt.setEnabled(true);
            liveBt.setClickable(true);

            verticalBtn.setBackgroundResource(R.drawable.rec_btn);
            horizontalBtn.setBackgroundResource(R.drawable.rec_btn);
        }
        // The live button is hidden for users who fail the controller's living-user check; nothing
        // in this class makes it visible again.
        if (!mController.checkIsLivingUser()) {
            liveBt.setVisibility(View.GONE);
        }
    }

    /**
     * The type is read on the calling thread at event time, and the view work is posted to the UI
     * thread.
     */
    private void refreshUI(final boolean isRecording) {
        final int chooseType = LYCore.Recorder.getType();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mainThreadRefresh(isRecording, chooseType);
            }
        });
    }

    /**
     * Must run on the UI thread. When not recording, both orientation buttons return to visible,
     * enabled and normal background, the stop button hides, and both floating toolbars are hidden.
     */
    private void mainThreadRefresh(boolean isRecording, int chooseType) {
        if (!isRecording) {
            // 刷新底部状态
            horizontalBtn.setVisibility(View.VISIBLE);
            verticalBtn.setVisibility(View.VISIBLE);
            verticalBtn.setEnabled(true);
            horizontalBtn.setEnabled(true);

            verticalBtn.setClickable(true);
            horizontalBtn.setClickable(true);
            stopBtn.setVisibility(View.GONE);

            // 保持背景图片为初始状态
            verticalBtn.setBackgroundResource(R.drawable.rec_btn);
            horizontalBtn.setBackgroundResource(R.drawable.rec_btn);
            ((View) horizontalBtn.getParent()).invalidate();
            liveToolBar.hideFloatView();
            recorderToolBar.hideFloatView();

        } else {// 正在录制
            // Type 0 swaps the orientation buttons for the stop button. Type 1 keeps them visible
            // but disabled.
            if (chooseType == 0) {
                horizontalBtn.setVisibility(View.GONE);
                verticalBtn.setVisibility(View.GONE);
                stopBtn.setVisibility(View.VISIBLE);
                stopBtn.setText("停止录制");
                ((View) stopBtn.getParent()).invalidate();
            }
            // 设置不可点击
            if (chooseType == 1 && isRecording) {
                verticalBtn.setClickable(false);
                horizontalBtn.setClickable(false);
                verticalBtn.setEnabled(false);
                horizontalBtn.setEnabled(false);

                verticalBtn.setBackgroundResource(R.drawable.no_click_bt);
                horizontalBtn.setBackgroundResource(R.drawable.no_click_bt);
            }
        }

    }

    @Override
    protected void onPause() {
        // 注销监听器，不响应UI状态更改
        LogUtils.d("-----onPause()");
        // Unregistering here pairs with the registration in onResume. The top activity's component
        // string is then saved under "current_top_task".
        LYCore.Recorder.unRegisterListener(recordListener);
        PreferencesUtils.putString(mContext, "current_top_task",
                getTopActivity());
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d("-----onDestroy()");
        super.onDestroy();
    }

    public String getTopActivity() {
        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most one running task, the front one, and returns its top activity as a
        // string; it returns null when the list itself is null.
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = am.getRunningTasks(1);
        if (runningTaskInfos != null)
            return runningTaskInfos.get(0).topActivity.toString();
        else
            return null;
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onClick(View v) {
        if (v == horizontalBtn || v == verticalBtn) {
            // 检查root权限
            if ((Build.VERSION.SDK_INT < 20) && !ShellUtils.checkRootPermission()) {
                CommentDialog commentDialog = new CommentDialog();
                commentDialog.createAlertDialog(RecActivity.this, "获取ROOT",
                        "录屏操作需要获取ROOT权限").show();
                return;
            }

            LogUtils.d("--------onclick call");
            if (verticalBtn == v)
                MobclickAgent
                        .onEvent(mContext, "click_rec_vertial");
            else if (horizontalBtn == v)
                MobclickAgent
                        .onEvent(mContext, "click_rec_horizontal");

            // Both buttons are disabled before setup so a second tap cannot start setup twice.
            // onResume or mainThreadRefresh re-enables them later.
            verticalBtn.setClickable(false);
            horizontalBtn.setClickable(false);

            verticalBtn.setEnabled(false);
            horizontalBtn.setEnabled(false);

            RecordConfig config = RecordConfig.getConfig(this);
            // getRotate returns a number as text. It is parsed and saved so the recorder reads the
            // new rotation from RecordConfig.
            config.rotate = Integer.parseInt(getRotate(v));
            config.saveConfig(this);

            // 设置录制状态改变监听器
            LYCore.Recorder.registerListener(recordListener);


            // 录制准备完成，跳转回全局悬浮窗
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            // Brings the home screen to the front and shows the recorder floating toolbar 1000 ms
            // later. This click only saves the config and shows the toolbar; it does not call any
            // start method.
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    recorderToolBar.showFloatView();
                }
            }, 1000);
        } else if (v == stopBtn) {
            // Stop is sent only while recording. The UI update then comes through
            // onRecordingStopped.
            if (LYCore.Recorder.isRecording()) {
                // 停止录屏
                LYCore.Recorder.stopRecording();
            }

        } else if (v == openRootBtn) {
            MobclickAgent.onEvent(mContext, "click_open_root");
            RootToolsActivity.active(this);
        } else if (v == videoListBtn) {
            MobclickAgent.onEvent(mContext, "click_rec_video_list");
            Intent videoListIntent = new Intent(this, RecordVideoListActivity.class);
            startActivity(videoListIntent);
        } else if (v == liveBt) {
            // Live is refused while the recorder toolbar is shown. Otherwise it needs login and,
            // below SDK 20, root.
            if (recorderToolBar != null && recorderToolBar.isShown()) {
                ToastUtil.showToast(mContext, "录制过程中，不能进行直播哦~", Toast.LENGTH_LONG);
            } else {
                if (checkLogin()) {
                    // 检查root权限
                    if ((Build.VERSION.SDK_INT < 20) && !ShellUtils.checkRootPermission()) {
                        CommentDialog commentDialog = new CommentDialog();
                        commentDialog.createAlertDialog(RecActivity.this,
                                "获取ROOT", "录屏操作需要获取ROOT权限").show();
                    } else {
                        // LiveInfoActivity receives whether a live session is already running.
                        LiveInfoActivity.active(mContext, isLiveing);
                    }
                }
            }
        } else if (v == headerRightImageView) {
            RecSettingActivity.active(mContext);
        } else if (v == openFaq) {
            Intent faqIntent = new Intent(this, ForumActivity.class);
            faqIntent.putExtra("title", "录制常见问题");
            // The FAQ page URL is WAP_HOST followed by "/faq".
            faqIntent.putExtra("url", Constants.WAP_HOST + "/faq");
            startActivity(faqIntent);
        }
    }

    private void showShareDialog() {
        // Dismissable prompt after a finished recording. Confirm opens the recorded-video list;
        // cancel only closes it.
        new YSXDialogFragment.Builder(this)
                .setCancelable(true)//点外部消失
                .setCancelStr("暂时不分享")
                .setConfirmStr("现在去分享")
                .setTitle("提示")
                .setContent("录制成功")
                .setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(RecActivity.this, RecordVideoListActivity.class);
                        startActivity(intent);
                    }
                })
                .create()
                .show(getFragmentManager(),
                        "tipsDialog");
    }

    /**
     * Maps the device's hardware rotation and the tapped button to a rotation in degrees. With
     * "0": horizontal gives 270 and vertical gives 0. With "180" and recMethod "gpu" the result is
     * the same; with any other method, horizontal gives 90 and vertical gives 180.
     */
    private String getRotate(View view) {
        RecordConfig config = RecordConfig.getConfig(this);
        // Falls back to "0" when the system property is absent.
        String result = SystemPropertiesUtils.getProperties("ro.sf.hwrotation", "0");
        if ("0".equals(result)) {
            System.out.println("rotate == 0");
            if (view == this.horizontalBtn) {
                result = "270";
            } else if (view == this.verticalBtn) {
                result = "0";
            }
        } else if ("180".equals(result)) {
            if ("gpu".equals(config.recMethod)) {
                if (view == this.horizontalBtn) {
                    result = "270";
                } else if (view == this.verticalBtn) {
                    result = "0";
                }
            } else {
                if (view == this.horizontalBtn) {
                    result = "90";
                } else if (view == this.verticalBtn) {
                    result = "180";
                }
            }
        }
        // Any other property value is returned unchanged for both buttons, so "90" stays "90". The
        // caller parses the result as an int.
        return result;
    }
}
