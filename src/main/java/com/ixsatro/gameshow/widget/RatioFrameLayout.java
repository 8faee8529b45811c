package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The name the layouts and screens use for BannerFrameLayout, a FrameLayout whose height is
 * ratio * width (setRatio); it adds nothing to it.
 */
public class RatioFrameLayout extends BannerFrameLayout {

    /**
     * Both constructors pass straight to BannerFrameLayout. Layout inflation uses the two-argument
     * one.
     */
    public RatioFrameLayout(Context context) {
        super(context);
    }

    public RatioFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
