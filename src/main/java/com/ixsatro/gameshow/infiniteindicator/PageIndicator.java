/*
 * Contract for a page indicator bound to a ViewPager. As a page-change listener itself, it tracks
 * paging; other listeners are passed in through setOnPageChangeListener.
 */
package com.ixsatro.gameshow.infiniteindicator;

import android.support.v4.view.ViewPager;

public interface PageIndicator extends ViewPager.OnPageChangeListener {

    void setViewPager(ViewPager view);

    void setViewPager(ViewPager view, int initialPosition);

    void setCurrentItem(int item);

    void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    void notifyDataSetChanged();

    /**
     * Picks the indicator's drawing style.
     */
    public enum IndicatorType {
        DEFAULT, ANIM_LINE, ANIM_CIRCLE
    }
}
