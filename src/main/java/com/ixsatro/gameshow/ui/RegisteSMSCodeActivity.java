/*
 * Screen for entering an SMS code sent to a phone number, either to register or to bind a phone to
 * the signed-in account. Callers start it through active with the phone, password and, optionally,
 * the old phone and a type; type 2, 3 or 4 selects binding and any other value selects
 * registration. MyCountDown runs for 60 seconds and keeps the resend control disabled while it
 * runs; resending calls sendMobileBind. Submitting a four-character code calls checkSMSCode.
 * Binding stores the new mobile and returns to SettingActivity, while registration stores the
 * returned user id and logs in through loginCallback.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordero.core.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

public class RegisteSMSCodeActivity extends BaseActivity {


    /**
     * Intent extra keys shared by both active methods and onCreate.
     */
    private static final String EXTRA_PASSWORD = "password";
    private static final String EXTRA_PHONE = "phone";
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_OLD_PHONE = "oldPhone";
    private TextView phonetv;
    private EditText codeEt;
    private Button sureBt;
    private TextView re_get_code;
    private String send_no;
    private String userpwd;
    private MyCountDown myCountDown; //倒计时

    private String smsCode;
    private String old_send_no;
    /**
     * 60 * 1000 = 60000 ms in total, ticking every 1000 ms, so the resend label counts down in
     * whole seconds.
     */
    private long timeCount = 60 * 1000;
    private long intervalTime = 1000;
    private int type;
    /**
     * The uid of application.getUser_2() when a user is present, otherwise 0; it is sent with the
     * resend and binding-check requests.
     */
    private int oid;

    /**
     * Used for plain registration: no old phone or type is set, so onCreate falls back to type 1
     * and old_send_no is null.
     */
    public static void active(Context context, String phone, String password) {
        Intent intent = new Intent(context, RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_PASSWORD, password);
        context.startActivity(intent);
    }


    /**
     * is_reg is stored as the type extra and decides between the binding and registration paths.
     */
    public static void active(Context context, String phone, String oldPhone, String password, int is_reg) {
        Intent intent = new Intent(context, RegisteSMSCodeActivity.class);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_OLD_PHONE, oldPhone);
        intent.putExtra(EXTRA_PASSWORD, password);
        intent.putExtra(EXTRA_TYPE, is_reg);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_code);
        Intent intent = getIntent();
        send_no = intent.getStringExtra(EXTRA_PHONE);
        old_send_no = intent.getStringExtra(EXTRA_OLD_PHONE);
        userpwd = intent.getStringExtra(EXTRA_PASSWORD);
        // When the extra is absent, type defaults to 1, registration, the type the first code was
        // sent with, so a resent code is asked for the same way.
        type = intent.getIntExtra(EXTRA_TYPE, 1);
        initView();
        // The countdown starts as soon as the screen opens, so resend stays disabled for the first
        // 60 seconds.
        myCountDown = new MyCountDown(timeCount, intervalTime);
        myCountDown.start();
    }

    private void initView() {
        TextView titleTv = (TextView) findViewById(R.id.header_mid_title_tv);
        // Any type other than 2, 3 or 4, including the default 1, shows the registration title.
        if (type != 2 && type != 3 && type != 4) {
            titleTv.setText("注册");
        } else {
            titleTv.setText("绑定手机");
        }
        setLeftTitleOnClick();
        phonetv = (TextView) findViewById(R.id.phonetv);
        phonetv.setText("我们已发送短信验证码到" + StringUtils.getFormatPhone(send_no));
        codeEt = (EditText) findViewById(R.id.codeEt);
        sureBt = (Button) findViewById(R.id.sureBt);
        re_get_code = (TextView) findViewById(R.id.re_get_code);
        re_get_code.setOnClickListener(this);
        sureBt.setOnClickListener(this);
        User user = application.getUser_2();
        if (user != null) {
            oid = user.getUid();
        }

    }

    @Override
    public void onClick(View v) {
        // Base-class click handling runs first, then this screen's two buttons.
        super.onClick(v);
        if (sureBt == v) {
            MobclickAgent.onEvent(mContext, "click_register_sms_code_sure");
            if (TextUtils.isEmpty(codeEt.getText().toString().trim())) {
                ToastUtil.showToast(mContext, "验证码不能为空!", 1);
            } else {
                // Only the trimmed length is checked here, so any four characters reach
                // checkSMSCode.
                if (codeEt.getText().toString().trim().length() != 4) {
                    ToastUtil.showToast(mContext, "验证码必须是4位数字!", 1);
                } else {
                    // The wait dialog is hidden in each callback inside checkSMSCode.
                    showWaitDialog();
                    smsCode = codeEt.getText().toString().trim();
                    checkSMSCode();
                }
            }
        } else if (re_get_code == v) {
            MobclickAgent.onEvent(mContext, "click_re_get_code");
            // The countdown restarts at once on click and again from the full 60 seconds when the
            // request succeeds.
            myCountDown.start();
            mRequest.sendMobileBind(send_no, type, oid, userpwd, old_send_no, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    if (result.isSuccess()) {
                        myCountDown.start();
                    } else {
                        int code = result.getResult_code();
                        String codeStr = String.valueOf(code);
                        // Any result code whose decimal text starts with "1055", such as 1055 or
                        // 10551, shows that message and ends the countdown early so resend is
                        // enabled again.
                        if (!TextUtils.isEmpty(codeStr) && codeStr.startsWith("1055")) {
                            ToastUtil.showToast(mContext, R.string.code_1055, 0);
                            if (myCountDown != null) {
                                myCountDown.onFinish();
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
                        }
                    }
                }
            });
        }
    }

    ResultCallback<SimpleResult> sendSMSToMobileCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                myCountDown.start();
            } else {
                int code = result.getResult_code();
                String codeStr = String.valueOf(code);
                if (!TextUtils.isEmpty(codeStr) && codeStr.startsWith("1055")) {
                    ToastUtil.showToast(mContext, R.string.code_1055, 0);
                    if (myCountDown != null) {
                        myCountDown.onFinish();
                    }
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
                }
            }
        }

    };

    private class MyCountDown extends CountDownTimer {

        public MyCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Example: 59400 ms remaining shows 59 because of integer division; the control is
            // disabled and greyed while the label counts down.
            re_get_code.setText("重新获取验证码(" + millisUntilFinished / 1000 + ")秒");
            re_get_code.setClickable(false);
            int height = AndroidUtils.dip2px(mContext, 48);
            re_get_code.setHeight(height);
            re_get_code.setBackgroundResource(R.drawable.no_click_bt);
        }

        @Override
        public void onFinish() {
            int height = AndroidUtils.dip2px(mContext, 48);
            re_get_code.setHeight(height);
            //重新给Button设置文字
            re_get_code.setClickable(true);
            re_get_code.setText("重新获取验证码");
            re_get_code.setBackgroundResource(R.drawable.rec_btn);
            myCountDown.cancel();
        }

    }

    ResultCallback<UserResult> loginCallback = new ResultCallback<UserResult>() {

        @Override
        public void onCallback(UserResult result) {
            if (result.isSuccess()) {
                User u = result.getUser();
                u.setUsername(send_no);
                u.setUserpwd(userpwd);
                application.setUser(u);
                if ("1".equals(u.getNeed_update_info())) {
                    PerfectInforActivity.active(mContext, 3);
                    finish();
                    return;
                }
            } else {
                ToastUtil.showToast(mContext, R.string.account_and_pw_not_exist, 1);
            }
        }

    };

    private void checkSMSCode() {
        // Types 2, 3 and 4 verify a binding code for the current account; every other type
        // verifies a registration code and then logs in.
        if (type == 2 || type == 3 || type == 4) {
            mRequest.checkBindingCode(send_no, smsCode, oid, type, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        User u = application.getUser_2();
                        u.setMobile(send_no);
                        application.setUser(u);
                        Intent intent = new Intent(RegisteSMSCodeActivity.this, SettingActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing
                        // SettingActivity in the back stack, so the binding screens do not remain
                        // behind it.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), 1);
                    }
                }
            });
        } else {
            mRequest.checkSMSCode(send_no, smsCode, userpwd, 1, new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult result) {
                    hideWaitDialog();
                    if (result.isSuccess()) {
                        // result_data must be a decimal integer string, or parseInt throws
                        // NumberFormatException; the id is saved under "app_userId".
                        String uid = result.getResult_data();
                        PreferencesUtils.putInt(mContext, "app_userId", Integer.parseInt(uid));
                        // A phone login uses the phone and password with empty type and openid,
                        // and loginCallback handles the result.
                        User u = new User();
                        u.setUsername(send_no);
                        u.setUserpwd(userpwd);
                        u.setType("");
                        u.setOpenid("");
                        mRequest.login(u, loginCallback);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), 1);
                    }
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from updating the views of the destroyed screen.
        myCountDown.cancel();
    }
}
