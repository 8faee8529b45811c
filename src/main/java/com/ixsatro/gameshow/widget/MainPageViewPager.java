/*
 * A ViewPager subclass that adds no behavior; both constructors pass straight through, and the
 * two-argument one allows use from XML layouts.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class MainPageViewPager extends ViewPager {
    public MainPageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainPageViewPager(Context context) {
        super(context);
    }

}
