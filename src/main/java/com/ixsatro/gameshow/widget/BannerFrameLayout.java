/*
 * A FrameLayout whose height follows its width when no exact height is given. The height becomes
 * ratio × width, with a ratio of 0.56 by default, and both sizes are then passed on as exact.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.dordero.core.utils.LogUtils;

public class BannerFrameLayout extends FrameLayout {

    private float ratio = 0.56f;

    public BannerFrameLayout(Context context) {
        super(context);
    }

    public BannerFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // An exact height from the parent is used unchanged and the ratio is ignored.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            LogUtils.d("banner", "banner framelayout width=" + width+",height=" + height);
            // For a width of 1080 this gives 0.56 × 1080 = 604.8, cast down to 604.
            height = (int) (ratio * width);
            LogUtils.e("banner", "banner framelayout height=" + height);
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    /**
     * The new ratio is used from the next measure pass on. This method does not request a layout
     * itself.
     */
    public void setRatio(float ratio) {
        this.ratio = ratio;
    }
}
