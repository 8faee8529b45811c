/*
 * An image button whose image level and visibility follow an integer state set through
 * changeState. It registers itself as the click handler and keeps the caller's listener. In states
 * 1 and 4 a tap opens a confirmation dialog whose confirm button calls that listener with this
 * button as the view. In states 2 and 3 a tap calls the listener directly, and in any other state
 * a tap does nothing.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class WithFousButton extends ImageView implements View.OnClickListener {

    private int pullImageViewState;
    private boolean isShow;
    /**
     * Starts at 5, where taps are ignored and getNextState also returns 5.
     */
    private int mCurrentState = 5;
    private OnClickListener mClickListener;
    private Dialog mConfirmDialog;

    public WithFousButton(Context context) {
        super(context);
    }

    public WithFousButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WithFousButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(this);
        mClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // States 1 and 4 ask for confirmation before unfollowing
        if (mCurrentState == 1 || mCurrentState == 4) {
            YSXDialogFragment df = new YSXDialogFragment.Builder(getContext()).setCancelable(true).setTitle("提示").setContent("确定要取消关注么？").setConfirmListener(mClickListener)
                    .create();
            mConfirmDialog = df.createDialog(getContext(), this, false);
            mConfirmDialog.show();
        } else if (mCurrentState <= 4 && mCurrentState >= 1) {
            if (mClickListener != null)
                mClickListener.onClick(v);
        }
    }

    public int getCurrentState() {
        return mCurrentState;
    }

    public int getNextState() {
        // Pairs state 1 with 3 and state 2 with 4; any other state yields 5.
        int nextState = 5;
        if (mCurrentState == 1) {
            nextState = 3;
        } else if (mCurrentState == 3) {
            nextState = 1;
        } else if (mCurrentState == 2) {
            nextState = 4;
        } else if (mCurrentState == 4) {
            nextState = 2;
        }
        return nextState;
    }

    public void changeState(int mCurrentState) {
        this.mCurrentState = mCurrentState;
        setImageLevel(mCurrentState);
        if (mCurrentState == 0 || mCurrentState == 5) {
            setVisibility(GONE);
        } else {
            // A hidden button is shown again only if the pull image is GONE or showing was
            // allowed. pullImageViewState starts at 0, which is View.VISIBLE, so by default only
            // isShow reveals it.
            if (getVisibility() == View.GONE && pullImageViewState == View.GONE) {
                setVisibility(VISIBLE);
            } else if (getVisibility() == View.GONE && isShow) {
                setVisibility(VISIBLE);
            }
        }
    }

    public void setShowWithFousBtn(boolean isShow) {
        this.isShow = isShow;
    }

    public void setPullImageViewState(int pullImageViewState) {
        this.pullImageViewState = pullImageViewState;
    }
}
