/*
 * Signs a user in either with a typed account and password or through QQ authorization done by the
 * Umeng social SDK, and both paths end by passing a User to mRequest.login with the shared
 * mUserCallback. The QQ path is chained: doOauthVerify stores open_id, updateUserInfo fetches the
 * QQ profile, the profile map is posted to MyHandle on a background HandlerThread, and MyHandle
 * builds a User of type "qq" and logs in. The callback uses open_id to decide which credentials to
 * keep on the stored user. On success it either opens PerfectInforActivity or returns RESULT_OK to
 * the caller.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.LogUtils;
import com.tencent.connect.auth.QQAuth;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.util.Map;

/**
 * Also acts as the click listener for every tappable view in the layout, dispatching on view id in
 * onClick.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    private Button QQButton;

    private Button loginBt;

    private TextView registerTv;
    private View closeView;

    private TextView forgetPassWordTv;

    private EditText accountTv;

    private EditText passwordTv;

    /**
     * Server result code that gets its own fixed toast in mUserCallback instead of the server's
     * message.
     */
    private static final int ERROR_USER_ALREADY_FORBIDDEN = 1102;

    /**
     * Shared by the password and QQ logins. It hides the wait dialog before handling any outcome,
     * so both login paths must show it before calling mRequest.login.
     */
    private ResultCallback<UserResult> mUserCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                User u = result.getUser();
                // A non-empty open_id, set by a completed QQ authorization, selects the QQ branch.
                // Otherwise the account and password are read again from the fields at callback
                // time and stored, trimmed, on the user.
                if (!TextUtils.isEmpty(open_id)) {
                    u.setOpenid(open_id);
                    application.setUser(u);
                } else {
                    u.setUserpwd(passwordTv.getText().toString().trim());
                    u.setUsername(accountTv.getText().toString().trim());
                    application.setUser(u);
                }
                // When need_update_info is "1" the activity finishes without setResult, so a
                // caller started for result gets the default result rather than RESULT_OK.
                if ("1".equals(u.getNeed_update_info())) {
                    PerfectInforActivity.active(mContext);
                    finish();
                } else {
                    setResult(RESULT_OK);
                    finish();
                }
            } else if (result.isNetworkErr()) {
                ToastUtil.showToast(mContext,
                        R.string.not_active_network, Toast.LENGTH_SHORT);
            } else if (result.getResult_code() == 1029) {
                ToastUtil.showToast(mContext,
                        R.string.account_and_pw_not_exist, Toast.LENGTH_SHORT);
            } else if (result.getResult_code() == ERROR_USER_ALREADY_FORBIDDEN) {
                ToastUtil.showToast(mContext,"你的账号已被禁用，可通过官方微信与我们联系", Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(mContext,
                        result.getMsg(mContext), Toast.LENGTH_LONG);
            }
        }

    };

    /**
     * Background thread whose looper runs mHandler, so profile messages are handled off the main
     * thread.
     */
    HandlerThread ht;

    private String open_id;

    private String imgUrl;

    public String mAppid;

    /**
     * Static, so each onCreate replaces the instance shared by all LoginActivity objects.
     */
    public static QQAuth mQQAuth;

    private String nickName;

    private String sex;

    MyHandle mHandler;

    /**
     * Uses plain startActivity, so the setResult(RESULT_OK) in mUserCallback reaches no caller on
     * this path; a caller that needs it must use startActivityForResult.
     */
    public static void active(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The thread must be started before getLooper, because getLooper on a thread that is not
        // alive returns null.
        ht = new HandlerThread("thread");
        ht.start();
        mHandler = new MyHandle(ht.getLooper());

        mAppid = "YOUR_QQ_APP_ID";
        mQQAuth = QQAuth.createInstance(mAppid, this);
        initView();
    }

    private void initView() {
        closeView = findViewById(R.id.close_img);
        closeView.setOnClickListener(this);
        registerTv = (TextView) findViewById(R.id.registerTv);
        forgetPassWordTv = (TextView) findViewById(R.id.forgetPassWordTv);
        accountTv = (EditText) findViewById(R.id.accountTv);
        passwordTv = (EditText) findViewById(R.id.passwordTv);
        QQButton = (Button) findViewById(R.id.qqLogin);
        // 隐藏QQ登录按钮
        QQButton.setVisibility(View.GONE);
        loginBt = (Button) findViewById(R.id.loginBt);

        forgetPassWordTv.setOnClickListener(this);
        registerTv.setOnClickListener(this);
        // The listener is still attached even though the button is GONE, so the QQ path can start
        // only if the button is made visible again.
        QQButton.setOnClickListener(this);
        loginBt.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onEvent(mContext, "login_page");
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close_img:
                MobclickAgent.onEvent(mContext, "click_close_icon");
                finish();
                break;
            case R.id.loginBt:
                MobclickAgent.onEvent(mContext, "click_login");
                String userName = accountTv.getText().toString().trim();
                String pw = passwordTv.getText().toString().trim();
                // Both fields must be non-empty after trimming. For example, a password of only
                // spaces shows the toast and sends no request.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(pw)) {
                    showWaitDialog();
                    User user = new User();
                    user.setUsername(userName);
                    user.setUserpwd(pw);
                    // Empty type and openid mark a password login, unlike the "qq" type and openid
                    // set in MyHandle.
                    user.setType("");
                    user.setOpenid("");
                    mRequest.login(user, mUserCallback);
                } else {
                    ToastUtil.showToast(mContext,R.string.name_or_pwd_can_not_be_empty, Toast.LENGTH_SHORT);
                }
                break;
            case R.id.qqLogin:
                MobclickAgent.onEvent(mContext, "click_qq_login");
                QQLogin();
                break;
            case R.id.forgetPassWordTv:
                MobclickAgent.onEvent(mContext, "click_forgent_password");
                startActivity(new Intent(LoginActivity.this,ResetPassWordActivity.class));
                break;
            case R.id.registerTv:
                MobclickAgent.onEvent(mContext, "click_register");
                startActivity(new Intent(LoginActivity.this,RegisterActivity.class));
                break;

            default:
                break;
        }
    }

    /**
     * Registers a new QQ SSO handler with the SDK on every call, then starts OAuth, so each tap
     * runs authorization again.
     */
    private void QQLogin() {
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        final UMSocialService controller = UMServiceFactory.getUMSocialService(
                "com.umeng.login", RequestType.SOCIAL);

        controller.doOauthVerify(mContext, SHARE_MEDIA.QQ,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                        Toast.makeText(mContext, "授权开始", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT)
                                .show();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        LogUtils.d("----------value : " + value.keySet());
                        // Bundle.getString returns null when the key is missing, and a null
                        // open_id later sends mUserCallback down the password branch.
                        open_id = value.getString("openid");
                        // Profile fetching starts only after authorization completes, so open_id
                        // is already set when MyHandle builds the user.
                        updateUserInfo(controller);
                        Toast.makeText(mContext, "授权完成", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {
                        Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT)
                                .show();
                    }
                });
    }

    private void updateUserInfo(UMSocialService controller) {
        // The dialog is hidden only by mUserCallback, which runs after the handler's login
        // request.
        showWaitDialog();
        controller.getPlatformInfo(this, SHARE_MEDIA.QQ,
                new SocializeListeners.UMDataListener() {
                    @Override
                    public void onStart() {
                        Toast.makeText(LoginActivity.this, "获取平台数据开始...",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onComplete(int status, Map<String, Object> info) {
                        // Only status 200 with a non-null map is forwarded to the handler. Any
                        // other status is only logged.
                        if (status == 200 && info != null) {
                            // 获取到数据
                            LogUtils.d("---------info : " + info.toString());
                            // what = 0 is the only case MyHandle acts on.
                            Message msg = new Message();
                            msg.obj = info;
                            msg.what = 0;
                            mHandler.sendMessage(msg);
                            Log.d("TestData", info.toString());
                        } else {
                            Log.d("TestData", "发生错误：" + status);
                        }
                    }
                });
    }

    /**
     * Built with ht's looper in onCreate, so handleMessage, including the mRequest.login call,
     * runs on that background thread.
     */
    class MyHandle extends Handler {
        public MyHandle() {
            super();
        }

        public MyHandle(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    // Unchecked cast that depends on updateUserInfo always putting the profile map
                    // in msg.obj.
                    Map<String, Object> response = (Map<String, Object>) msg.obj;
                    Log.i("tag", "-----------response======>>>"
                            + response.toString());
                    // Values are cast to String, and a missing key simply gives null.
                    nickName = (String) response.get("screen_name");
                    imgUrl = (String) response.get("profile_image_url");
                    sex = (String) response.get("gender");
                    User user = new User();
                    user.setNick(nickName);
                    user.setHead_image_url(imgUrl);
                    user.setUsername("");
                    user.setUserpwd("");
                    user.setType("qq");
                    user.setOpenid(open_id);
                    // Only the exact value "男" maps to 1. Any other value, including null, maps to
                    // 0.
                    if ("男".equals(sex)) {
                        user.setSex(1);
                    } else {
                        user.setSex(0);
                    }
                    // Reuses mUserCallback. Because open_id is set here, the callback stores the
                    // openid rather than the text fields.
                    mRequest.login(user, mUserCallback);
                    break;
                default:
                    break;
            }

        }
    }

}
