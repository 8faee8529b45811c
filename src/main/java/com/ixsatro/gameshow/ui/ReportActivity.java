/*
 * Sends a report about a piece of content: the caller passes the content's id and a type constant,
 * the user picks a reason in a radio group and may add text, and the report button posts it all
 * through addReport. The radio listener keeps the reason code in report_type. The user id is read
 * from Controller at tap time, falling back to 0 when nobody is logged in. A successful result
 * closes the screen; a failure shows the server message and keeps it open.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.MyRadioGroup;

public class ReportActivity extends BaseActivity {
    private static final String EXTRA_ID = "report_id";
    private static final String EXTRA_TYPE = "type";

    /**
     * Values for the type extra telling the server what kind of item report_id points at; onCreate
     * uses VIDEO_TYPE when the extra is missing.
     */
    public static final int VIDEO_TYPE = 0;
    public static final int VIDEO_COMMENT_TYPE = 1;
    public static final int GAME_COMMENT_TYPE = 2;
    public static final int TRANSMIT_COMMENT_TYPE = 3;
    public static final int ACTIVITY_COMMENT_TYPE = 4;//活动评论
    public static final int GRAPHIC_COMMENT_TYPE = 5;

    private EditText editText;
    private Button reportBtn;
    private MyRadioGroup mRadioGroup;
    /**
     * Reason code set by the radio listener; it stays 0, the same code as the first case, until
     * another button is chosen.
     */
    private int report_type;
    private int report_id;
    private int type;

    private Controller mController;

    /**
     * Starts the screen with the id and type extras read back in onCreate; it does not check login
     * itself.
     */
    public static void active(Context context, int id, int type) {
        Intent intent = new Intent(context, ReportActivity.class);
        intent.putExtra(EXTRA_ID, id);
        intent.putExtra(EXTRA_TYPE, type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);
        mController = Controller.getInstance(mContext);
        // A missing id extra gives 0.
        report_id = getIntent().getIntExtra(EXTRA_ID, 0);
        type = getIntent().getIntExtra(EXTRA_TYPE, VIDEO_TYPE);
        initView();
    }

    private void initView() {
        setBarTitle(getResources().getString(R.string.report));
        setLeftTitleOnClick();
        editText = (EditText) findViewById(R.id.et_report);
        editText.setTextColor(Color.BLACK);
        mRadioGroup = (MyRadioGroup) findViewById(R.id.rg_report);
        mRadioGroup.setOnCheckedChangeListener(mOnCheckedChangeListener);
        reportBtn = (Button) findViewById(R.id.btn_report);
        reportBtn.setOnClickListener(this);
        if (!checkLogin()) {

        }
    }

    private MyRadioGroup.OnCheckedChangeListener mOnCheckedChangeListener = new MyRadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(MyRadioGroup group, int checkedId) {
            // Maps the group's currently checked button to a reason code; the codes do not follow
            // the order of the cases, for example "other" is 3 and false information is 4. An id
            // not listed leaves report_type unchanged.
            switch (group.getCheckedRadioButtonId()) {
                // 垃圾广告
                case R.id.rb_trash_sale:
                    report_type = 0;
                    break;
                // 淫秽色情
                case R.id.rb_obscene_porn:
                    report_type = 1;
                    break;
                // 虚假中奖
                case R.id.rb_false_winning:
                    report_type = 2;
                    break;
                // 其他
                case R.id.rb_other:
                    report_type = 3;
                    break;
                // 虚假信息
                case R.id.rb_false_info:
                    report_type = 4;
                    break;
                // 版权违规
                case R.id.rb_version_violation:
                    report_type = 5;
                    break;
                // 敏感言论
                case R.id.rb_sensitive_info:
                    report_type = 6;
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == reportBtn) {
            // The dialog is hidden in the callback on both outcomes.
            showWaitDialog();
            int userId = 0;
            User user = mController.getUser();
            if (user != null) {
                userId = user.getUid();
            }
            String content = editText.getText().toString().trim();
            // Content may be empty; trimming removes only outer whitespace.
            mRequest.addReport(userId, type, report_id, report_type, content,
                    new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult simpleResult) {
                            hideWaitDialog();
                            if (simpleResult.isSuccess()) {
                                ToastUtil.showToast(mContext, "举报成功", Toast.LENGTH_SHORT);
                                ReportActivity.this.finish();
                            } else {
                                ToastUtil.showToast(mContext, simpleResult.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    @Override
    public void onLoginRefresh(boolean isSeccess) {
        // Both outcomes close the screen.
        if (isSeccess) {
            finish();
        } else {
            finish();
        }
    }
}
