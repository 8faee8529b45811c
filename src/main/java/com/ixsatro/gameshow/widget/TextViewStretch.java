/*
 * Shows a signature text collapsed to one line, with a toggle that expands and collapses it.
 * setText formats the text and registers this view as a global layout listener. After each layout,
 * onGlobalLayout checks whether the last line is ellipsized: if so it shows the toggle with the
 * expand icon, otherwise it centers the text and hides the toggle. Taps on the toggle flip
 * maxLines between 1 and Integer.MAX_VALUE and swap the two icons, while mState records which way
 * the next tap goes.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dordero.core.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.StringUtils;

public class TextViewStretch extends FrameLayout implements View.OnClickListener, ViewTreeObserver.OnGlobalLayoutListener {
    private static final int VIDEO_CONTENT_DESC_MAX_LINE = 1;//TextView未展开的最大行数
    private View.OnClickListener mClickListener;
    private static final int SHRINK_UP_STATE = 1;
    private static final int SPREAD_STATE = 2;
    /**
     * The state is held by each instance.
     */
    private int mState = SHRINK_UP_STATE;
    private TextView signTv;
    /**
     * Gravity from the inflated layout, captured before any centering so that it can be restored.
     */
    private int mDefaultGravity;
    private FrameLayout showLayout;
    private ImageView mImageSpread;
    private ImageView mImageShrinkUp;
    /**
     * Set to 1 once truncation has been seen and never reset. From then on the not-ellipsized
     * branch is skipped, so expanding, which removes the ellipsis, keeps the toggle visible for
     * collapsing.
     */
    private int SHOW_CONTENT_NONE_STATE = 0;

    public TextViewStretch(Context context) {
        super(context);
        init();
    }

    public TextViewStretch(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextViewStretch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        mClickListener = onClickListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.textview_expand, this, true);
        signTv = (TextView) findViewById(R.id.signTv);
        mDefaultGravity = signTv.getGravity();
        showLayout = (FrameLayout) findViewById(R.id.show_more);
        mImageSpread = (ImageView) findViewById(R.id.pull_img);
        mImageShrinkUp = (ImageView) findViewById(R.id.pack_img);
        showLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mState == SPREAD_STATE) {
            // The analytics event is sent only when collapsing.
            MobclickAgent.onEvent(getContext(), "click_sign_icon");
            signTv.setMaxLines(VIDEO_CONTENT_DESC_MAX_LINE);
            signTv.requestLayout();
            mImageShrinkUp.setVisibility(GONE);
            mImageSpread.setVisibility(VISIBLE);
            mState = SHRINK_UP_STATE;
        } else if (mState == SHRINK_UP_STATE) {
            // No practical line limit, so the whole text shows and the last line is no longer
            // ellipsized.
            signTv.setMaxLines(Integer.MAX_VALUE);
            signTv.requestLayout();
            mImageShrinkUp.setVisibility(VISIBLE);
            mImageSpread.setVisibility(GONE);
            mState = SPREAD_STATE;
        }
    }

    public void setText(String str) {
        signTv.setText(StringUtils.getUserSignature(getContext(),str));
        ViewTreeObserver viewTreeObserver = signTv.getViewTreeObserver();
        // The listener is never removed, so the check repeats on every later layout pass of the
        // text.
        viewTreeObserver.addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Layout l = signTv.getLayout();
        // -1 when the text has not been laid out yet, which skips the check.
        int l1 = l!=null?l.getLineCount():-1;
        if (l1 > 0) {
            //如果最后一行是ellipsized
            if (l.getEllipsisCount(l1 - 1) > 0) {
                LogUtils.i("tag", "Text is ellipsized");
                signTv.setGravity(mDefaultGravity);
                showLayout.setVisibility(VISIBLE);
                mImageShrinkUp.setVisibility(GONE);
                mImageSpread.setVisibility(VISIBLE);
                SHOW_CONTENT_NONE_STATE = 1;
            } else {
                LogUtils.i("tag", "Text is not ellipsized");
                if (SHOW_CONTENT_NONE_STATE != 1) {
                    signTv.setGravity(Gravity.CENTER);
                    showLayout.setVisibility(GONE);
                }
            }
        }
    }
}
