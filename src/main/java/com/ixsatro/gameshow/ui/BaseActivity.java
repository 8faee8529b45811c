/*
 * Base screen that other screens extend. onCreate builds a per-screen Request, asking the subclass
 * hook hasFileUploaded whether it uploads files, records the screen in a static list shared by
 * every subclass, and signals the push agent; onDestroy cancels that Request and drops the screen
 * from the list. It also supplies header bar accessors, back handlers, a reusable wait dialog and
 * two login checks. One of these checks reports its outcome later, through onActivityResult and
 * the onLoginRefresh hook.
 */
package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.umeng.message.PushAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.GameShowApp;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.WaitDialog;

import java.util.ArrayList;
import java.util.List;

public class BaseActivity extends FragmentActivity implements View.OnClickListener {
    private static final String TAG = BaseActivity.class.getSimpleName();
    /**
     * Request code that ties the login screen started by checkLogin to the result handled in
     * onActivityResult.
     */
    private static final int LOGIN_CODE = 245;
    private WaitDialog waitDialog;
    public Context mContext;
    public GameShowApp application;
    public Request mRequest;
    /**
     * Shared by all subclasses and filled in onCreate; each screen removes itself in onDestroy,
     * and finishAllActivity clears the list.
     */
    private static List<Activity> activities;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs during a subclass's call to super.onCreate, so an override of hasFileUploaded
        // is called before the subclass's own onCreate body and cannot rely on fields set there.
        mRequest = new Request(this, hasFileUploaded());
        mContext = this;
        application = (GameShowApp) getApplication();
        // stack creates the list only while it is null, so the first screen created makes it and
        // every later screen reuses it.
        activities = stack();

        addActivity();
        PushAgent.getInstance(this).onAppStart();
    }

    private static List<Activity> stack() {
        if (activities == null) {
            activities = new ArrayList<Activity>();
        }
        return activities;
    }

    /**
     * Subclasses override this to return true; the value is read only once, when onCreate builds
     * mRequest.
     */
    protected boolean hasFileUploaded() {
        return false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mRequest.cancelAll();
        // Removing here keeps destroyed screens out of the shared list; if finishAllActivity
        // already cleared it, nothing is removed.
        activities.remove(this);
    }

    public void onTitleClick(View v) {
        AndroidUtils.hideKeyboard(v);
    }

    public void setBarTitle(String barTitle) {
        ((TextView) findViewById(R.id.header_mid_title_tv)).setText(barTitle);
    }

    public TextView getBarTitle() {
        return (TextView) findViewById(R.id.header_mid_title_tv);
    }

    public ImageView getBarRightImg() {
        return (ImageView) findViewById(R.id.header_right_img);
    }

    /**
     * Replaces any earlier listener on the header back image; the switch always matches because
     * the listener is attached only to that view.
     */
    public void setLeftTitleOnClick() {
        findViewById(R.id.header_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.header_left_img:
                        //隐藏软键盘
                        AndroidUtils.hideKeyboard(v);
                        BaseActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 不销毁前面的activity
     */
    public void setBackFrontActivity() {
        // Installs a back listener that logs the view id and finishes, without hiding the keyboard
        // as setLeftTitleOnClick does.
        findViewById(R.id.header_left_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtils.e("onClick v.id :" + v.getId());
                switch (v.getId()) {
                    case R.id.header_left_img:
                        BaseActivity.this.finish();
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Handles the header back image when it is wired to this activity; subclasses that override
     * onClick call super so the back case keeps working.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.header_left_img:
                //隐藏软键盘
                AndroidUtils.hideKeyboard(v);
                BaseActivity.this.finish();
                break;
            default:
                break;
        }
    }

    public ImageView setTitleLeft() {
        return (ImageView) findViewById(R.id.header_left_img);
    }

    public TextView getBarRightTv() {
        return (TextView) findViewById(R.id.header_right_Tv);
    }

    /**
     * Does nothing once the screen is finishing; the dialog is built lazily, and a call while it
     * is showing does not show it twice.
     */
    public void showWaitDialog() {
        if (!isFinishing()) {
            LogUtils.d(TAG, "showWaitDialog");
            if (waitDialog == null) {
                waitDialog = new WaitDialog(this);
            }
            if (!waitDialog.isShowing()) {
                waitDialog.show();
            }
        }
    }

    public void hideWaitDialog() {
        LogUtils.d(TAG, "hideWaitDialog");
        if (waitDialog != null && waitDialog.isShowing()) {
            waitDialog.dismiss();
            // Dropping the reference makes the next showWaitDialog build a new dialog instead of
            // reusing a dismissed one.
            waitDialog = null;
        }
    }

    /**
     * Returns the login state at once; when it is false, the login screen is started for a result
     * and the outcome arrives later as onLoginRefresh.
     */
    public boolean checkLogin() {
        boolean isLogin = Controller.getInstance(this).isLogin();
        if (!isLogin) {
            startActivityForResult(new Intent(BaseActivity.this, LoginActivity.class), LOGIN_CODE);
        }
        return isLogin;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult code = " + requestCode);
        if (requestCode == LOGIN_CODE) {
            // Any result other than RESULT_OK is reported as false, for example RESULT_CANCELED
            // when the user backs out of login.
            if (resultCode == RESULT_OK) {
                onLoginRefresh(true);
            } else {
                onLoginRefresh(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook with no effect here; subclasses override it to react to a login attempt started by
     * checkLogin.
     */
    public void onLoginRefresh(boolean isLogin) {
        return;
    }

    /**
     * Returns null when no user is stored, after opening the login screen and showing a toast, so
     * callers must check for null.
     */
    protected User checkUserLogin() {
        User loginUser = Controller.getInstance(mContext).getUser();
        if (loginUser == null) {
            LoginActivity.active(mContext);
            ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return loginUser;
    }

	/*
     * Activity管理
	 */

    /**
     * 添加Activity
     */
    public void addActivity() {
        addTask(this);
    }

    /**
     * 将一个activity压入栈中
     *
     * @param activity
     */
    public void addTask(Activity activity) {
        // Relies on onCreate having set activities; duplicates are not checked.
        activities.add(activity);
    }

    // 遍历所有Activity并finish
    public void finishAllActivity() {
        // Finishes every recorded screen including the caller, skipping null entries. The list is
        // then cleared, so finished screens are dropped at once rather than as each onDestroy
        // runs.
        int size = activities.size();
        for (int i = 0; i < size; i++) {
            if (null != activities.get(i)) {
                activities.get(i).finish();
            }
        }
        activities.clear();
    }
}
