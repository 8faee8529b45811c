/*
 * Password reset screen reached with a mobile number in its intent: it checks the new password and
 * its confirmation locally, then sends both with the number to the server. Each failed check shows
 * a toast and returns, so a request goes out only after every check passes. On success it brings
 * LoginActivity to the front; on failure it shows the server's message and stays open. Leaving by
 * the header arrow or the back key sets RESULT_OK.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;

public class SettingNewPwActivity extends BaseActivity {

    private Button confirmBt;
    private EditText new_pw_edit, confirm_new_pw_edit;
    /**
     * Number passed in by active; sent unchanged with the new password and never shown or edited
     * here.
     */
    private String mobile;
    public static final String EXTRA_MOBILE = "mobile";

    /**
     * Use this to start the screen, since changePwd needs the mobile extra that it puts in.
     */
    public static void active(Context context, String mobile) {
        Intent intent = new Intent(context, SettingNewPwActivity.class);
        intent.putExtra(EXTRA_MOBILE, mobile);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_new_pw);
        initView();
    }

    private void initView() {
        setBarTitle("重置密码");
        // The header arrow mirrors onKeyDown: it sets RESULT_OK and finishes.
        setTitleLeft().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SettingNewPwActivity.this.setResult(RESULT_OK);
                SettingNewPwActivity.this.finish();
            }
        });
        mobile = getIntent().getStringExtra(EXTRA_MOBILE);
        confirmBt = (Button) findViewById(R.id.confirmBt);
        confirmBt.setOnClickListener(this);
        confirm_new_pw_edit = (EditText) findViewById(R.id.again_input_new_pw_edit);
        new_pw_edit = (EditText) findViewById(R.id.new_pw_edit);
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; the confirm branch runs only for confirmBt.
        super.onClick(v);
        if (v == confirmBt) {
            MobclickAgent.onEvent(mContext,
                    "click_setting_new_password_confirm");
            String userpwd = new_pw_edit.getText().toString();
            String con_userpwd = confirm_new_pw_edit.getText().toString();
            if (TextUtils.isEmpty(userpwd)) {
                ToastUtil.showToast(mContext, "请填写密码", Toast.LENGTH_LONG);
                return;
            } else {
                // Length is measured with StringUtils.calcTextSize, not String.length, and must
                // lie between 6 and 30 inclusive; a blank password fails even within that range.
                int size = StringUtils.calcTextSize(userpwd);
                if (size < 6 || size > 30 || Validator.isBlank(userpwd)) {
                    Toast.makeText(mContext, R.string.pw_length_err,
                            Toast.LENGTH_LONG).show();
                    return;
                }
            }
            if (TextUtils.isEmpty(con_userpwd)) {
                ToastUtil.showToast(mContext, "请确认密码", Toast.LENGTH_LONG);
                return;
            }
            // Exact, case-sensitive comparison: for example abc123 against ABC123 shows the
            // mismatch toast and sends nothing.
            if (!userpwd.equals(con_userpwd)) {
                ToastUtil.showToast(mContext, "两次密码必须一致", Toast.LENGTH_LONG);
                return;
            }
            // The wait dialog is hidden first thing in the callback, so it closes on success and
            // on failure alike.
            showWaitDialog();
            mRequest.changePwd(mobile, userpwd, con_userpwd,
                    new ResultCallback<SimpleResult>() {
                        @Override
                        public void onCallback(SimpleResult result) {
                            hideWaitDialog();
                            if (result.isSuccess()) {
                                ToastUtil.showToast(mContext, "重置密码成功!",
                                        Toast.LENGTH_LONG);
                                Intent intent = new Intent(mContext,
                                        LoginActivity.class);
                                // If a LoginActivity is already in the task, CLEAR_TOP finishes
                                // the activities above it, this screen included, instead of
                                // stacking a new login on top.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            } else {
                                ToastUtil.showToast(mContext,
                                        result.getMsg(SettingNewPwActivity.this),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Sets RESULT_OK before finishing, the same as the header arrow; the key event still goes
        // on to the default handler.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

}
