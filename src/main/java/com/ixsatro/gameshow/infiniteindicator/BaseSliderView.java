package com.ixsatro.gameshow.infiniteindicator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

/**
 * One page of InfiniteIndicatorLayout. A subclass builds the page in getView and hands its root
 * and image to bindEventAndShow, which wires the click.
 */
public abstract class BaseSliderView {

    private final Context mContext;
    private Object mTag;
    private int mIndex;
    private OnSliderClickListener mOnSliderClickListener;

    /**
     * Fit keeps the scale type the image view already has.
     */
    public enum ScaleType {
        Fit
    }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /**
     * Builds a new view of this page; called each time the pager shows the page.
     */
    public abstract View getView();

    /**
     * Returns this so calls chain; the scale type is not stored, so the image keeps its own.
     */
    public BaseSliderView setScaleType(ScaleType scaleType) {
        return this;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public Object getTag() {
        return mTag;
    }

    public void setIndex(int index) {
        mIndex = index;
    }

    public int getIndex() {
        return mIndex;
    }

    /**
     * Replaces any listener set before; null turns taps off.
     */
    public void setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
    }

    /**
     * A tap anywhere on the page goes to the click listener with this slider.
     */
    protected void bindEventAndShow(View v, ImageView target) {
        // The listener is looked up at tap time, so one set after the page was built still gets
        // the tap; with none set the tap does nothing.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnSliderClickListener != null) {
                    mOnSliderClickListener.onSliderClick(BaseSliderView.this);
                }
            }
        });
    }
}
