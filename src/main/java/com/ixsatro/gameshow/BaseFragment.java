/*
 * Base support-library Fragment that gives subclasses a Request, the app instance and context,
 * header-bar helpers, a login gate and a wait dialog. onAttach stores the context, and onCreate
 * borrows the host BaseActivity's mRequest unless one was already supplied. checkLogin asks the
 * Controller singleton whether a user is held; if none is, it launches LoginActivity for a result,
 * which onActivityResult turns into onLoginRefresh(true or false) for subclasses to override.
 * showWaitDialog and hideWaitDialog create and discard a single WaitDialog between them.
 */
package com.ixsatro.gameshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.ui.BaseActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.MyDialogFragment;
import com.ixsatro.gameshow.view.WaitDialog;

public class BaseFragment extends Fragment implements View.OnClickListener {
    private static final int FRAGMENT_LOGIN_CODE = 244;
    private static final String TAG = BaseFragment.class.getSimpleName();
    /**
     * 请求对象
     */
    protected Request mRequest;
    public GameShowApp application;
    private MyDialogFragment dialog;
    public Context mContext;
    private WaitDialog waitDialog;

    /**
     * A value set here before onCreate wins, because ensureRequest only fills mRequest while it is
     * still null.
     */
    public void setRequest(Request mRequest) {
        this.mRequest = mRequest;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ensureRequest();
        // The cast requires the running Application to be a GameShowApp.
        application = (GameShowApp) getActivity().getApplication();
    }

    protected void ensureRequest() {
        if (mRequest == null) {
            // The cast assumes the host is a BaseActivity; any other host throws
            // ClassCastException here.
            BaseActivity activity = (BaseActivity) getActivity();
            if (activity != null) {
                mRequest = activity.mRequest;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void setBarTitle(String title) {
        // Header views are looked up in the host activity's layout, not the fragment's.
        // setBarTitle skips a missing view, but setTitleRightImg has no such check, so it requires
        // header_right_img to exist.
        TextView tv = (TextView) getActivity().findViewById(R.id.header_mid_title_tv);
        if (tv != null)
            tv.setText(title);
    }

    public ImageView getBarRightImageView() {
        return (ImageView) getActivity().findViewById(R.id.header_right_img);
    }

    public void setTitleLeft() {

    }

    public void setTitleRightImg() {
        getBarRightImageView().setImageResource(R.drawable.head_right_img_selector);
    }

    @Override
    public void onClick(View v) {
        // Only the header back image is handled, and it finishes the host activity; any other view
        // this listener is set on gets no action unless a subclass overrides.
        switch (v.getId()) {
        case R.id.header_left_img:
            getActivity().finish();
            break;
        default:
            break;
        }
    }

    public boolean checkLogin() {
        boolean result = true;
        // Login state is just whether Controller holds a user, and the true branch leaves result
        // unchanged.
        if (Controller.getInstance(getActivity()).isLogin()) {

        } else {
            result = false;
            // The caller gets false at once, and the login outcome arrives later through
            // onActivityResult under FRAGMENT_LOGIN_CODE.
            startActivityForResult(new Intent(getActivity(), LoginActivity.class), FRAGMENT_LOGIN_CODE);
        }
        return result;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.d(TAG, "onActivityResult" + " code = " + requestCode);
        if (requestCode == FRAGMENT_LOGIN_CODE) {
            // Any code other than RESULT_OK counts as failure, including RESULT_CANCELED when the
            // user backs out of the login screen.
            if (resultCode == getActivity().RESULT_OK) {
                onLoginRefresh(true);
            } else {
                onLoginRefresh(false);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onLoginRefresh(boolean isSuccess) {
    }

    public <T> void setData(T data) {

    }

    protected void showWaitDialog() {
        LogUtils.d(TAG, "showWaitDialog");
        if (waitDialog == null) {
            waitDialog = new WaitDialog(getActivity());
        }
        // The isShowing check keeps repeated calls from showing the same dialog twice.
        if (waitDialog != null && !waitDialog.isShowing()) {
            waitDialog.show();
        }
    }

    protected void hideWaitDialog() {
        LogUtils.d(TAG, "hideWaitDialog");
        if (waitDialog != null && waitDialog.isShowing()) {
            LogUtils.d(TAG, "hideWaitDialog if true");
            waitDialog.dismiss();
            // Dropping the reference makes the next showWaitDialog build a new dialog; a dialog
            // that exists but is not showing is kept.
            waitDialog = null;
        }
    }

}
