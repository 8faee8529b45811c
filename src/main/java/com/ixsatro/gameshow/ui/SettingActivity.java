/*
 * Settings screen that wires a list of rows to actions: each row click opens a sub-screen, a
 * browser page, the feedback flow or a version check, and most rows log an analytics event first.
 * The activity is its own click, checkbox and version-check listener, so onClick, onCheckedChanged
 * and onCallback each dispatch on which view or result arrived. The 3G playback checkbox is read
 * from and written back to one preference key. Whenever the screen returns to the front, onResume
 * re-reads the user to refresh the phone binding label. Leaving by the back key or the header
 * arrow goes through setFinish, which reports RESULT_OK.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.Constants;
import com.dordero.core.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.VersionResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.VersionInfo;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.FileUtil;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

public class SettingActivity extends BaseActivity implements
        CompoundButton.OnCheckedChangeListener, ResultCallback<VersionResult> {

    /**
     * Feedback prompt, created on the first feedback click and then reused for later clicks.
     */
    private YSXDialogFragment ysxDialogFragment;
    /**
     * Clickable rows; onClick compares the clicked view against these references, so each must be
     * assigned in initUI before its listener is set.
     */
    private View mRecSetting, mAboutUs, mFeedback, mCheckUpdate,
            mInviteFirends, mSwitchUser, mBindPhone;
    private CheckBox mCanPlayVideoBy3G;
    private TextView versionNameTv;
    private ImageView back;
    private TextView newVersionTv;
    private TextView numberTv;
    private TextView tipTv;

    public static void active(Context context) {
        Intent intent = new Intent(context, SettingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // initUI must run first, because initData writes to the checkbox that initUI looks up.
        initUI();
        initData();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the front, not only at creation, so a number bound in
        // BindPhoneActivity shows up as soon as the user comes back.
        User user = application.getUser_2();
        String mobile = user.getMobile();
        // With a number, the label offers to change the binding and shows the number in
        // parentheses; without one, both texts are reset.
        if (!TextUtils.isEmpty(mobile)) {
            tipTv.setText("更改绑定");
            numberTv.setText("(" + mobile + ")");
        } else {
            numberTv.setText("");
            tipTv.setText("末绑定");
        }
    }

    private void initData() {
        // initUI has already attached the change listener, so this call fires onCheckedChanged
        // whenever the stored value differs from the box's current state; that logs an event and
        // stores the same value again.
        mCanPlayVideoBy3G.setChecked(PreferencesUtils.getBoolean(this,
                "3gcanplayvideo", false));
    }

    private void initUI() {
        setBarTitle("设置");
        back = (ImageView) findViewById(R.id.header_left_img);
        back.setOnClickListener(this);
        mRecSetting = findViewById(R.id.rec_setting);
        mAboutUs = findViewById(R.id.about_us);
        mFeedback = findViewById(R.id.feedback);
        mCheckUpdate = findViewById(R.id.check_update);
        mInviteFirends = findViewById(R.id.invite_friends);
        mBindPhone = findViewById(R.id.bind_phone);
        // A uid of 0 hides the phone binding row; the invite row below is hidden for every user
        // but still gets its click listener.
        if (application.getUser_2().getUid() == 0)
            mBindPhone.setVisibility(View.GONE);
        mInviteFirends.setVisibility(View.GONE);
        mSwitchUser = findViewById(R.id.switch_user);
        versionNameTv = (TextView) findViewById(R.id.tv_version_name);
        newVersionTv = (TextView) findViewById(R.id.tv_arrow);
        numberTv = (TextView) findViewById(R.id.tv_number);
        tipTv = (TextView) findViewById(R.id.tv_tip);
        versionNameTv.setText("当前版本:" + getVersionName());
        mCanPlayVideoBy3G = (CheckBox) findViewById(R.id.can_play_by_3g);

        mRecSetting.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);
        mFeedback.setOnClickListener(this);
        mCheckUpdate.setOnClickListener(this);
        mInviteFirends.setOnClickListener(this);
        mSwitchUser.setOnClickListener(this);
        mBindPhone.setOnClickListener(this);
        mCanPlayVideoBy3G.setOnCheckedChangeListener(this);
        // The new-version marker comes from state Controller already holds; it is set once here
        // and is not updated by a manual check in onCallback.
        if (Controller.getInstance(this).isUpgrade()) {
            newVersionTv.setText("new");
        } else {
            newVersionTv.setText("");
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The identity check keeps any other button from writing the preference.
        if (buttonView == mCanPlayVideoBy3G) {
            MobclickAgent.onEvent(mContext, "click_3g_play_video");
            PreferencesUtils.putBoolean(this, "3gcanplayvideo", isChecked);
            // Turning 3G playback off sets the 3G tip flag again, so the warning can show again;
            // turning it on leaves the flag unchanged.
            if (!isChecked) {
                PreferencesUtils.setVisible3GTips(mContext, true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Chain of identity checks; each branch logs its own analytics event first, except the
        // back arrow and the bind row, which log nothing.
        if (v == mRecSetting) {
            MobclickAgent.onEvent(mContext, "click_setting_luyou");
            startActivity(new Intent(this, RecSettingActivity.class));
        } else if (v == mAboutUs) {
            MobclickAgent.onEvent(mContext, "click_about_us");
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(Constants.WAP_HOST));
            startActivity(intent);
        } else if (v == mFeedback) {
            MobclickAgent.onEvent(mContext, "click_feed_back");
            feedbackShowDialog();
        } else if (v == mCheckUpdate) {
            MobclickAgent.onEvent(mContext, "click_update");
            // Asynchronous; the answer arrives in onCallback on this activity.
            mRequest.checkVersion(this);
        } else if (v == mInviteFirends) {
            MobclickAgent.onEvent(mContext, "click_request_friend");
            ShareUtils.inviteFriends(this);
        } else if (v == mSwitchUser) {
            MobclickAgent.onEvent(mContext, "click_switch_account");
            LoginActivity.active(mContext);
        } else if (v == back) {
            setFinish();
        } else if (v == mBindPhone) {
            BindPhoneActivity.active(mContext);
        }
    }

    /**
     * Reads versionName from the installed package info; returns null if the lookup throws
     * NameNotFoundException.
     */
    private String getVersionName() {
        String name = null;
        // 获取packagemanager的实例
        PackageManager packageManager = getPackageManager();
        // getPackageName()是当前应用的包名
        PackageInfo packInfo;
        try {
            packInfo = packageManager.getPackageInfo(getPackageName(), 0);
            name = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // setFinish stores RESULT_OK before finishing; the key event is then still passed to the
        // default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setFinish();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shared exit for the back key and the header arrow, so both report RESULT_OK.
     */
    public void setFinish() {
        this.setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onCallback(VersionResult result) {
        // A failed request, an empty result and a result without an update all show the same
        // up-to-date toast; only a successful, non-empty answer whose isUpload is true opens the
        // dialog.
        if (result.isSuccess() && !result.isEmpty()) {
            final VersionInfo info = result.getResult_data();
            if (info.isUpload()) {
                YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(
                        SettingActivity.this);
                // A mandatory update hides the cancel button so the dialog offers only the update;
                // otherwise the dialog shows a postpone label on the cancel button.
                if (info.isMandatory()) {
                    builder.setCancelVisible(false);
                } else {
                    builder.setCancelVisible(true).setCancelStr("下次再说");
                }
                builder.setConfirmStr("立即更新")
                        .setTitle("新版本")
                        .setContent(
                                TextUtils.isEmpty(info.getUpdate_info()) ? "有新版本可以更新"
                                        : info.getUpdate_info())
                        .setConfirmListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                // The download helper can reject the update URL with
                                // IllegalArgumentException, which becomes an error toast instead
                                // of a crash.
                                try {
                                    DownloadUtils
                                            .startDownloadApk(
                                                    SettingActivity.this,
                                                    new DownloadUtils.DownloadInfo(
                                                            "正在更新", "游视秀新版本...",
                                                            info.getUpdate_url()));
                                } catch (IllegalArgumentException e) {
                                    ToastUtil.showToast(SettingActivity.this,
                                            "链接错误", Toast.LENGTH_SHORT);
                                }

                            }
                        }).create().show(getFragmentManager(), "tipDialog");
            } else {
                ToastUtil.showToast(this, "当前已是最新版本", Toast.LENGTH_SHORT);
            }
        } else {
            ToastUtil.showToast(this, "当前已是最新版本", Toast.LENGTH_SHORT);
        }

    }

    /**
     * Opens the feedback screen, first offering an error upload only when error files are found in
     * the directory checked below.
     */
    private void feedbackShowDialog() {
        if (ysxDialogFragment == null) {
            YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(
                    this);
            ysxDialogFragment = builder.create();
            // Both buttons end on the feedback screen; confirm starts the error upload first, and
            // cancel skips it.
            builder.setCancelListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startFeedbackActivity();
                }
            });
            builder.setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    uploadErrorFile();
                    startFeedbackActivity();
                }
            });
            builder.setConfirmStr(getString(R.string.str_upload));
            builder.setContent(getString(R.string.str_feedback_txt));
            // Not cancelable, so the user has to pick one of the two buttons.
            builder.setCancelable(false);
        }
        // ysxDialogFragment is always set by this point, so the deciding test is whether error
        // files exist; without them, feedback opens at once.
        if (ysxDialogFragment != null
                && FileUtil
                        .checkErrorFiles("/sdcard/ixsatro/.error/")) {
            ysxDialogFragment.show(getFragmentManager(), "tipsDialog");
        } else {
            startFeedbackActivity();
        }
    }

    @Override
    protected boolean hasFileUploaded() {
        return true;
    }

    private void startFeedbackActivity() {
        FeedbackAgent agent = new FeedbackAgent(this);
        agent.startFeedbackActivity();
    }

    public void uploadErrorFile() {
        // Without connectivity only a toast is shown; otherwise the work is handed to
        // GameShowService through a command extra, so this returns at once and the caller opens
        // the feedback screen in both cases.
        if (!AndroidUtils.isConnect(this)) {
            ToastUtil.noConnectToast(this);
        } else {
            Intent intent = new Intent(this, GameShowService.class);
            intent.putExtra("command", 207);
            startService(intent);
        }
    }
}
