/*
 * Shows a splash image, attempts a background auto-login, starts the app service and, after a
 * fixed delay, opens the main screen and closes itself. Navigation runs on a handler timer that
 * does not wait for the login reply, and the login callback only logs the outcome.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowService;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.view.AdaptiveImageView;

import java.io.File;

public class WelcomeActivity extends BaseActivity implements Handler.Callback {

    /**
     * 跳转主页前的延迟时间
     */
    private static final int NORMAL_DELAY = 3000;

    private static final int WAIT_WAHT = 0x1;

    private Handler mHandler;

    AdaptiveImageView imageView;

    private Controller mController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.welcome);
        imageView = (AdaptiveImageView) findViewById(R.id.imageView1);
        // An image named "welcome" in the app's private files directory replaces the layout's
        // default image only when the file exists and is non-empty.
        File file = new File(getFilesDir(), "welcome");
        if (file.exists() && file.length() > 0) {
            imageView.setImageURI(Uri.fromFile(file));
        }
        // The handler is created on the main thread, so handleMessage runs there even though the
        // delayed message is sent from a worker thread.
        mHandler = new Handler(this);
        mController = Controller.getInstance(this);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mHandler.sendEmptyMessageDelayed(WAIT_WAHT, NORMAL_DELAY);
            }
        }).start();
        initData();
    }

    private void initData() {
        User mUser = application.getUser_2();
        String openId = mUser.getOpenid();
        // A stored openid takes priority: a fresh user with empty name and password and type "qq"
        // is logged in. Otherwise a stored account with a positive uid is logged in again as-is.
        if (!TextUtils.isEmpty(openId)) {
            User user = new User();
            user.setUsername("");
            user.setUserpwd("");
            user.setType("qq");
            user.setOpenid(openId);
            mRequest.login(user, userLoginCallback);
        } else if (mUser != null && mUser.getUid() > 0) {
            mRequest.login(mUser, userLoginCallback);
        }
        Intent it = new Intent(this, GameShowService.class);
        it.putExtra("command", 114);
        startService(it);
        // The stored user is put into the controller straight away, whether or not the login
        // request succeeds.
        if (mUser != null && mUser.getUid() > 0) {
            mController.setUser(mUser);
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the pending delayed message so MainActivity is not launched after this screen is
        // already gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WAIT_WAHT:
                MainActivity.active(this);
                finish();
                break;
        }
        return true;
    }

    private ResultCallback<UserResult> userLoginCallback = new ResultCallback<UserResult>() {
        @Override
        public void onCallback(UserResult result) {
            // Result code 1 is the only value treated as success.
            if (result.getResult_code() == 1) {
                LogUtils.i("tag", "*************自动登录成功***************");
            } else {
                LogUtils.i("tag", "*************自动登录错误;错误码:" + result.getResult_code() + "***************");
            }
        }
    };
}
