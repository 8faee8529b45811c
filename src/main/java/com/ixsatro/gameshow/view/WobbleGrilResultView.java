/*
 * Shows one user as a result card with avatar, nickname, signature, sex icon and a follow button,
 * all filled in by setData. A tap on the follow button sends a follow or unfollow request for the
 * current login user, picked from the shown user's focus state. focusCallback then writes the new
 * state into both the stored user and the button, but only when the server reports success. A tap
 * on the avatar or anywhere else on the card opens the player info screen. setData must run before
 * any click, because onClick reads mUser.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.widget.WithFousButton;

public class WobbleGrilResultView extends LinearLayout implements View.OnClickListener {
    private TextView nickTv,
            signTv;
    private WithFousButton withFoursBt;
    private ImageView sexImg;
    private CircleImageView header;
    private Request mRequest;
    private Context mContext;
    /**
     * The user shown on the card. It is null until setData runs, and onClick and focusCallback
     * both read it.
     */
    private User mUser;

    public WobbleGrilResultView(Context context) {
        super(context);
        mRequest = new Request(context);
        mContext = context;
        // Attaching to this view makes the inflated children its own, so the findViewById calls in
        // initView can find them.
        LayoutInflater.from(context).inflate(R.layout.wobble_gril_result, this, true);
        initView();
    }

    private void initView() {
        header = (CircleImageView) findViewById(R.id.head_img);
        nickTv = (TextView) findViewById(R.id.nickNameTv);
        signTv = (TextView) findViewById(R.id.singTv);
        withFoursBt = (WithFousButton) findViewById(R.id.with_fous_bt);
        header.setOnClickListener(this);
        withFoursBt.setOnClickListener(this);
        sexImg = (ImageView) findViewById(R.id.sex_img);
        header.setDefaultImageResId(R.drawable.header_default_icon);
        // Clicks on the card itself land in onClick's else branch, just like clicks on the avatar.
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == withFoursBt) {// 关注
            Controller controller = Controller.getInstance(mContext);
            User user = controller.getUser();
            // With no login user, the login screen opens, a toast is shown, and no request is
            // sent.
            if (user == null) {
                LoginActivity.active(mContext);
                ToastUtil
                        .showToast(mContext,
                                mContext.getText(R.string.user_no_login).toString(),
                                Toast.LENGTH_SHORT
                        );
                return;
            }
            int state = mUser.getFocus_user_state();
            // 状态1和4时取消关注，其余状态关注
            if (state != 1 && state != 4) {
                // Both requests share focusCallback, which takes the new state from the button
                // rather than from the response.
                mRequest.withFocusUser(user.getUid(), mUser.getUid(), focusCallback);
            } else {
                mRequest.cancelFocusUser(user.getUid(), mUser.getUid(), focusCallback);
            }
        } else {
            PlayerInfoActivity.active(mContext, mUser.getUid());
        }
    }

    public void setData(User user) {
        mUser = user;
        // The button takes its state from the user's stored focus state, so it matches whichever
        // request the next tap will send.
        withFoursBt.changeState(user.getFocus_user_state());
        withFoursBt.setShowWithFousBtn(true);
        nickTv.setText(user.getNick());
        String sign = user.getSignature();
        if (TextUtils.isEmpty(sign)) {
            // A null or empty signature falls back to a default string resource.
            signTv.setText(getResources().getString(R.string.sign));
        } else {
            signTv.setText(user.getSignature());
        }
        // The sex code is used as the image level, which selects one drawable of the sex icon.
        sexImg.setImageLevel(user.getSex());
        header.setImageUrl(user.getHead_image_url(), ImageUtils.getImageLoader(mContext));
    }

    private ResultCallback<SimpleResult> focusCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                // The stored state is updated as well, so the next tap sends the opposite request.
                int state = withFoursBt.getNextState();
                mUser.setFocus_user_state(state);
                withFoursBt.changeState(state);
            } else {
                // On failure the server message is shown and both the user's state and the button
                // stay unchanged.
                ToastUtil.showToast(mContext, result.getMsg(mContext),
                        Toast.LENGTH_SHORT);
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }
}
