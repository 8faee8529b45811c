/*
 * Displays the logged-in user's profile, read from Controller, and sends the user to the login
 * screen when no user is set. initData fills the views and runs again whenever the edit screen
 * returns RESULT_OK. Leaving through the back image or the back key sets RESULT_OK for the caller.
 * The edit button opens PerfectInforActivity for a result.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.DateUtil;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.Util;
import com.ixsatro.gameshow.view.CircleImageView;

import java.util.Calendar;

public class MyUserInfoActivity extends BaseActivity{

    private ImageView back;
    private CircleImageView headImg;
    private TextView nickTv, natureTv, birthTv, starTv, signTv;
    private ImageView sexImg;
    /**
     * Request code for the edit screen; onActivityResult reloads on any RESULT_OK without checking
     * it.
     */
    private static final int MODIFY_USER_INFO = 1;
    private Button modifyBt;
    private Controller mController;

    public static void active(Context mContext) {
        mContext.startActivity(new Intent(mContext, MyUserInfoActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_user_info);
        mController = Controller.getInstance(mContext);

        initView();
        initData();
    }

    private void initView() {
        headImg = (CircleImageView) findViewById(R.id.user_default_head_img);
        sexImg = (ImageView) findViewById(R.id.sex_img);
        back = (ImageView) findViewById(R.id.back_img);
        nickTv = (TextView) findViewById(R.id.nickTv);
        natureTv = (TextView) findViewById(R.id.natureTv);
        birthTv = (TextView) findViewById(R.id.birthTv);
        starTv = (TextView) findViewById(R.id.starTv);
        signTv = (TextView) findViewById(R.id.signTv);
        modifyBt = (Button) findViewById(R.id.modifyBt);

        // The activity is the listener; onClick first passes each click to BaseActivity, then
        // handles these two views.
        back.setOnClickListener(this);
        modifyBt.setOnClickListener(this);

        headImg.setHaveBorder(true);
        headImg.setBorderColor(Color.WHITE);
        headImg.setBorderWidth(2);
    }

    private void initData() {
        if (mController.getUser() == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            // Finishing here keeps the profile screen off the back stack behind the login screen.
            finish();
        } else {
            User user = mController.getUser();
            nickTv.setText(user.getNick());
            natureTv.setText(Util.getNature(this, user.getNature()));
            // The sex value selects the drawable level, so the image depends on the level list of
            // sexImg.
            sexImg.setImageLevel(user.getSex());
            // A birthday of 0 counts as unknown: the star sign shows a fixed placeholder and
            // birthTv keeps its layout text.
            if (user.getBirthday() != 0L) {
                // birthday is stored in seconds
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(user.getBirthday()*1000L);
                // Calendar.MONTH is zero-based, so January comes back as 0 and is shifted to 1 for
                // the star-sign lookup.
                int month = calendar.get(Calendar.MONTH)+1;
                int day = calendar.get(Calendar.DATE);
                birthTv.setText(DateUtil.formatDate(user.getBirthday(),"yyyy-MM-dd"));
                starTv.setText(DateUtil.getStarByMonthAndDay(month,day));
            } else {
                starTv.setText("未知");
            }
            String sign = user.getSignature();
            signTv.setText(StringUtils.getUserSignature(this, sign));

            String imgUrl = user.getHead_image_url();
            // Sets the border again in density pixels, replacing the raw width of 2 set in
            // initView.
            headImg.setBorderWidth(AndroidUtils.dip2px(mContext, 2.0F));
            headImg.setBorderColor(Color.WHITE);
            headImg.setHaveBorder(true);
            if(imgUrl != null){
                headImg.setImageUrl(imgUrl, ImageUtils.getImageLoader(mContext));
            } else {
                // With no URL the default head icon is shown instead of a network load.
                headImg.setDefaultImageResId(R.drawable.header_default_icon);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            initData();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Sets the result before finishing so a caller that started this screen for a result
            // gets RESULT_OK, as with the back image.
            setResult(RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v == back) {
            setResult(RESULT_OK);
            finish();
        } else if (v == modifyBt) {
            Intent intent = new Intent(MyUserInfoActivity.this, PerfectInforActivity.class);
            intent.putExtra("extra", 2);
            // The result comes back in onActivityResult, which refreshes the shown fields.
            startActivityForResult(intent, MODIFY_USER_INFO);
        }
    }
}
