/*
 * The same refreshable list, but pull-down is decided only from where the first on-screen row
 * sits.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

public class RefreshableScrollView extends RefreshableListView {
    public RefreshableScrollView(Context context, AttributeSet attrs,
                                 int defStyle) {
        super(context, attrs, defStyle);
    }

    public RefreshableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableScrollView(Context context) {
        super(context);
    }

    @Override
    protected boolean isReadyForPullDown() {
        ViewGroup listView = getRefreshableView();
        int top = 0;
        // With no children, top stays 0 and pull-down is allowed; a first child at top -12 after
        // scrolling blocks it.
        if (listView.getChildCount() > 0) {
            top = listView.getChildAt(0).getTop();
        }
        boolean b = top >= 0;
        return b;
    }
}
