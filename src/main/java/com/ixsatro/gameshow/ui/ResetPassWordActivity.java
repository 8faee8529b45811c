/*
 * Runs the first step of a password reset: the user enters a phone number, requests an SMS code,
 * then submits the code for checking. A successful code request starts a 60-second countdown that
 * locks the request button. A successful check opens SettingNewPwActivity with the phone number.
 * The request button and a failed check's resend both reply through sendSmsCallback, so either
 * path restarts the countdown on success. When the next screen returns RESULT_OK, the code field
 * and button are reset and the timer is cancelled.
 */
package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.Validator;

public class ResetPassWordActivity extends BaseActivity {

	private Button nextBt;
	/**
	 * 手机号
	 */
	private EditText phoneEt;
	private EditText check_code_et;

	private Button getCheckCodeBt;
	private String phone;

	/**
	 * Countdown length in milliseconds, ticked every intervalTime of one second, so onTick runs
	 * about once per second for a minute.
	 */
	private long timeCount = 60 * 1000;// 默认1分钟

	private long intervalTime = 1 * 1000;

	private MyCountDown myCountDown;
	
	/**
	 * Counts taps on the code button, including taps that fail phone validation, so only the very
	 * first tap is logged as a first request.
	 */
	private int mGetCodeCount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		initView();
		myCountDown = new MyCountDown(timeCount, intervalTime);
	}

	private void initView() {
		setBarTitle(getResources().getString(R.string.reset_pw));
		View header_left_img = setTitleLeft();
		header_left_img.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		nextBt = (Button) findViewById(R.id.nextBt);
		nextBt.setOnClickListener(this);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		check_code_et = (EditText) findViewById(R.id.check_code_et);
		getCheckCodeBt = (Button) findViewById(R.id.getCheckCodeBt);
		getCheckCodeBt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The phone is read on every click, before either branch, so both the check and any resend
		// use the text currently in the field.
		phone = phoneEt.getText().toString().trim();
		if (v == nextBt) {
			MobclickAgent.onEvent(mContext, "click_next");
			String checkCode = check_code_et.getText().toString();
			// Only emptiness and length are checked here; any four-character code goes on to the
			// server.
			if (TextUtils.isEmpty(checkCode)) {
				// 验证码不能为空
				ToastUtil.showToast(mContext, "验证码不能为空!", Toast.LENGTH_LONG);

			} else if (checkCode.length() != 4) {
				// 验证码必须是4位
				ToastUtil.showToast(mContext, "验证码必须是4位数字!", Toast.LENGTH_LONG);
			} else {
				mRequest.checkSMSCode(phone, checkCode, "", 0, new ResultCallback<SimpleResult>() {
					
					@Override
					public void onCallback(SimpleResult result) {						
						hideWaitDialog();
						if (result.isSuccess()) {// 跳转到设置新密码界面
							Intent intent = new Intent(ResetPassWordActivity.this, SettingNewPwActivity.class);
							intent.putExtra("mobile", phone);
							startActivityForResult(intent, 0);
						} else {
							int code = result.getResult_code();
							String codeStr = String.valueOf(code);
							// When the result code's decimal text starts with 1055, a fresh code
							// is requested with sendSMSToMobile, and its reply goes through
							// sendSmsCallback, which restarts the countdown.
							if (!TextUtils.isEmpty(codeStr) && codeStr.startsWith("1055")) {
								ToastUtil.showToast(mContext, R.string.code_1055, Toast.LENGTH_SHORT);
								mRequest.sendSMSToMobile(phone, 0, sendSmsCallback);
							} else {
								ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
							}
						}
					}
				});
			}
		} else if (v == getCheckCodeBt) {
			if(mGetCodeCount>0){
				MobclickAgent.onEvent(mContext, "click_reset_password_reget_code");
			}else{
				MobclickAgent.onEvent(mContext, "click_reset_password_get_code");
			}
			mGetCodeCount++;
			if (TextUtils.isEmpty(phone)) {
				ToastUtil.showToast(mContext, "手机号不能为空!", Toast.LENGTH_LONG);
			} else if (!Validator.isMobileNum(phone)) {
				ToastUtil.showToast(mContext, "请输入正确的手机号!", Toast.LENGTH_LONG);
			} else {// 发送验证码
				showWaitDialog();
				mRequest.sendMobileBind(phone, 0, 0, "", "", sendSmsCallback);
			}
		}
	}

	/**
	 * Shared by the first request and the 1055 resend; only a successful reply starts myCountDown,
	 * and a failure shows the server message.
	 */
	private ResultCallback<SimpleResult> sendSmsCallback = new ResultCallback<SimpleResult>() {
		@Override
		public void onCallback(SimpleResult result) {
			hideWaitDialog();
			if (result.isSuccess()) {
				myCountDown.start();
			} else {
				ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer so no tick writes to getCheckCodeBt after the activity is destroyed.
		myCountDown.cancel();
	}

	private class MyCountDown extends CountDownTimer {

		public MyCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division shows whole seconds left, so 59400 ms remaining reads as 59.
			getCheckCodeBt.setText("获取验证码(" + millisUntilFinished / 1000 + ")秒");
			getCheckCodeBt.setClickable(false);
			getCheckCodeBt.setBackgroundResource(R.drawable.no_click_bt);
		}

		@Override
		public void onFinish() {
			getCheckCodeBt.setText("获取验证码");
			getCheckCodeBt.setClickable(true);
			getCheckCodeBt.setBackgroundResource(R.drawable.rec_btn);

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (resultCode == Activity.RESULT_OK) {
			check_code_et.setText("");
			getCheckCodeBt.setText("获取验证码");
			getCheckCodeBt.setClickable(true);
			getCheckCodeBt.setBackgroundResource(R.drawable.rec_btn);
			// CountDownTimer.cancel does not call onFinish, which is why the button text,
			// clickability and background are restored by hand just above.
			myCountDown.cancel();
		}
	}
}
