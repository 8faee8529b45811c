/*
 * Runs the sign-up screen: it checks the typed phone number and password, then makes two server
 * calls in a row before handing off to the SMS code screen. On a confirm tap, onClick runs the
 * checks; if all pass, it shows a wait dialog and sends checkMobileAndPwd. That callback sends
 * sendMobileBind, whose own callback opens RegisteSMSCodeActivity. The phone and pw fields carry
 * the checked values from the tap into both callbacks.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.Constants;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;

public class RegisterActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private EditText phoneEt, pwEt;
    private CheckBox checkBox;
    private Button sureBt;
    private TextView agreement_tv, have_account_tv;

    /**
     * Set on each confirm tap after trimming and read again by both callbacks, so they hold the
     * values that were last sent.
     */
    private String phone, pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {

        TextView midTitle = (TextView) findViewById(R.id.header_mid_title_tv);
        midTitle.setText("注册");
        setLeftTitleOnClick();


        agreement_tv = (TextView) findViewById(R.id.agreement_tv);
        agreement_tv.setOnClickListener(this);

        phoneEt = (EditText) findViewById(R.id.phoneEt);
        pwEt = (EditText) findViewById(R.id.pwEt);
        checkBox = (CheckBox) findViewById(R.id.checkbox);
        checkBox.setOnCheckedChangeListener(this);
        sureBt = (Button) findViewById(R.id.sureBt);

        have_account_tv = (TextView) findViewById(R.id.have_account_tv);
        have_account_tv.setOnClickListener(this);

        sureBt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Checks run in order and stop at the first failure, each with its own toast: empty phone,
        // phone rejected by Validator.isMobileNum, empty password, bad password size, then
        // agreement box unchecked.
        if (v == sureBt) {
            MobclickAgent.onEvent(mContext, "click_register_sure");
            phone = phoneEt.getText().toString().trim();
            pw = pwEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                Toast.makeText(mContext, R.string.phone_not_empty, Toast.LENGTH_LONG).show();
            } else if (!Validator.isMobileNum(phone)) {
                Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(pw)) {
                Toast.makeText(mContext, R.string.pw_not_empty, Toast.LENGTH_LONG).show();
            } else {
                // The password must measure 6 to 30 by calcTextSize, both ends allowed, and not
                // count as blank; a size of 5 or 31 gives the length error toast.
                int size = StringUtils.calcTextSize(pw);
                if (size < 6 || size > 30 || Validator.isBlank(pw)) {
                    Toast.makeText(mContext, R.string.pw_length_err, Toast.LENGTH_LONG).show();
                } else if (!checkBox.isChecked()) {
                    ToastUtil.showToast(mContext, R.string.agree_ixsatro_protocol, Toast.LENGTH_LONG);
                } else {
                    // The dialog stays up through both requests and is hidden by whichever
                    // callback ends the chain.
                    showWaitDialog();
                    mRequest.checkMobileAndPwd(phone, pw, checkMobleWrappee);
                }
            }
        } else if (v == agreement_tv) {
            MobclickAgent.onEvent(mContext, "click_used_protocol");
            // Opens the agreement page built from WAP_HOST in whatever app handles ACTION_VIEW for
            // that URL.
            Uri uri = Uri.parse(Constants.WAP_HOST + "/user/reg_agreement");
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(it);
        } else if (v == have_account_tv) {
            MobclickAgent.onEvent(mContext, "click_have_account");
            finish();
        }

    }

    /**
     * Handles the first check; on success it leaves the wait dialog showing and goes straight into
     * the bind request with the same phone.
     */
    private ResultCallback<SimpleResult> checkMobleWrappee = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult simpleResult) {
            if (simpleResult.isSuccess()) {
                mRequest.sendMobileBind(phone, 1, 0, "", "", wrappee);
            } else {
                hideWaitDialog();
                // Codes whose decimal text begins with 1055, for example 10551, show the fixed
                // code_1055 string; any other failure shows the message carried in the result.
                int code = simpleResult.getResult_code();
                String codes = String.valueOf(code);
                if (!TextUtils.isEmpty(codes) && codes.startsWith("1055")) {
                    ToastUtil.showToast(mContext, R.string.code_1055, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, simpleResult.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Ends the chain: hides the dialog, then on success passes phone and pw to the SMS code
     * screen, and on failure uses the same 1055 prefix rule as the first callback.
     */
    private ResultCallback<SimpleResult> wrappee = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult simpleResult) {
            hideWaitDialog();
            if (simpleResult.isSuccess()) {
                RegisteSMSCodeActivity.active(mContext, phone, pw);
            } else {
                int code = simpleResult.getResult_code();
                String codes = String.valueOf(code);
                if (!TextUtils.isEmpty(codes) && codes.startsWith("1055")) {
                    ToastUtil.showToast(mContext, R.string.code_1055, Toast.LENGTH_SHORT);
                } else {
                    ToastUtil.showToast(mContext, simpleResult.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only ticking the box is logged; unticking sends nothing.
        if (isChecked) {
            MobclickAgent.onEvent(mContext, "click_argee_checkbox");
        }
    }
}
