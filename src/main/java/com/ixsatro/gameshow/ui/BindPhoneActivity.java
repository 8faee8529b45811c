/*
 * Lets a user bind or change a phone number in one of three modes, chosen from the stored user
 * when the screen opens. Mode 4 changes an existing number, mode 2 binds when there is no openid
 * and no number, and mode 3 binds with an openid and also needs a password. The confirm button
 * validates the fields for the mode, then sends a bind request with the mode, uid, password and
 * old number. On success the callback opens the SMS code screen with those same values; on failure
 * it shows a toast.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;

public class BindPhoneActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    private Button sureBt;
    private EditText phoneEt, pwEt, newPhoneEt;
    /**
     * These are filled in onClick and read again by the callback. pw stays null in modes 2 and 4,
     * and old_mobile stays null in modes 2 and 3, since those branches never assign them.
     */
    private String send_no, pw, old_mobile;
    private int is_reg;// 绑定标志 2 无openid且无手机号；3 有openid；4 换手机号验证
    private View line;

    private User user;

    public static void active(Context context) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_phone);
        initView();

    }

    private void initView() {
        ((TextView) findViewById(R.id.header_mid_title_tv)).setText("绑定手机");
        setLeftTitleOnClick();
        phoneEt = (EditText) findViewById(R.id.phoneEt);
        pwEt = (EditText) findViewById(R.id.pwEt);
        newPhoneEt=(EditText) findViewById(R.id.et_new_phone);
        sureBt = (Button) findViewById(R.id.sureBt);
        line = findViewById(R.id.line);
        sureBt.setOnClickListener(this);
        //判断注册标志
        user = application.getUser_2();
        String openid = user.getOpenid();
        String moblie=user.getMobile();
        // The checks cover every case: a stored number gives mode 4 whatever the openid, and
        // otherwise an empty openid gives 2 and a non-empty one gives 3. In mode 4 the first field
        // takes the old number and the second field the new one.
        if(!TextUtils.isEmpty(moblie)){
            phoneEt.setHint("旧手机号");
            newPhoneEt.setVisibility(View.VISIBLE);
            pwEt.setVisibility(View.GONE);
            is_reg=4;
        }else if (TextUtils.isEmpty(openid) && TextUtils.isEmpty(moblie)) {
            pwEt.setVisibility(View.GONE);
            line.setVisibility(View.GONE);
            is_reg = 2;
        } else if (!TextUtils.isEmpty(openid)) {
            is_reg = 3;
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // Lets the base class handle the header back image before the confirm-button check.
        super.onClick(v);
        if (v == sureBt) {
            MobclickAgent.onEvent(mContext, "click_register_sure");
            // In mode 4 the old number must be non-empty, a valid mobile number and equal to the
            // stored one; the new number in send_no is checked afterwards by the shared checks.
            if(is_reg==4){
                send_no = newPhoneEt.getText().toString().trim();
                old_mobile = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(old_mobile)) {
                    Toast.makeText(mContext, "请输入旧手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Validator.isMobileNum(old_mobile)) {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                    return;
                }
                if(!old_mobile.equals(user.getMobile())){
                    Toast.makeText(mContext, "输入的旧手机号与绑定手机号不匹配,请重新输入", Toast.LENGTH_LONG).show();
                    return;
                }
            }else if(is_reg==3){
                send_no = phoneEt.getText().toString().trim();
                if (TextUtils.isEmpty(send_no)) {
                    Toast.makeText(mContext, "请输入手机号", Toast.LENGTH_LONG).show();
                    return;
                }
                if (!Validator.isMobileNum(send_no)) {
                    Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                    return;
                }
                pw = pwEt.getText().toString().trim();
                if (TextUtils.isEmpty(pw)) {
                    Toast.makeText(mContext, R.string.pw_not_empty, Toast.LENGTH_LONG).show();
                    return;
                }
                // Length is measured by StringUtils.calcTextSize rather than String.length; a
                // result below 6 or above 30, or a blank password, is rejected.
                int pwLen = StringUtils.calcTextSize(pw);
                if (pwLen < 6 || pwLen > 30 || Validator.isBlank(pw)) {
                    Toast.makeText(mContext, R.string.pw_length_err, Toast.LENGTH_LONG).show();
                    return;
                }
            }else{
                // Mode 2 checks only the phone number, through the shared checks below.
                send_no = phoneEt.getText().toString().trim();
            }
            // These shared checks run in every mode. In mode 3 they repeat the earlier ones, and
            // in mode 4 they check the new number with its own empty-field message.
            if (TextUtils.isEmpty(send_no)) {
                if(is_reg==4){
                    Toast.makeText(mContext, "请输入新手机号", Toast.LENGTH_LONG).show();
                }else{
                    Toast.makeText(mContext, R.string.phone_not_empty, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (!Validator.isMobileNum(send_no)) {
                Toast.makeText(mContext, R.string.phone_error, Toast.LENGTH_LONG).show();
                return;
            }
            // The dialog stays up until the callback hides it, on success or failure.
            showWaitDialog();
            mRequest.sendMobileBind(send_no,is_reg,user.getUid(),pw,old_mobile,wrappee);
        }
    }

    private ResultCallback<SimpleResult> wrappee= new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            if (result.isSuccess()) {
                // Reads the fields at callback time, so the SMS screen gets the values set by the
                // click that sent this request.
                RegisteSMSCodeActivity.active(mContext, send_no,old_mobile,pw,is_reg);
            } else {
                int code = result.getResult_code();
                String sCode = String.valueOf(code);
                // Matches by prefix, so codes 1055 and 10552 both show the same message, while
                // 1056 falls through to the server's message.
                if(!TextUtils.isEmpty(sCode)&&sCode.startsWith("1055")){
                    ToastUtil.showToast(mContext, R.string.code_1055, Toast.LENGTH_SHORT);
                }else{
                    ToastUtil.showToast(mContext,result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only checking is reported to analytics; unchecking does nothing.
        if (isChecked) {
            MobclickAgent.onEvent(mContext, "click_argee_checkbox");
        }
    }

}
