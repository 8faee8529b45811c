// Stands in for PullToRefreshListView of the "com.lee.pullrefresh" pull-to-refresh library (not served by any
// registry): a ListView in a PullToRefreshBase whose footer loads more data when the list is scrolled to its end.
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshBase<ListView> implements AbsListView.OnScrollListener {

    private ListView mListView;
    private TextView mFooter;
    private boolean mHasMoreData = true;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        mListView = new ListView(context);
        mListView.setOnScrollListener(this);
        return mListView;
    }

    @Override
    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        super.setScrollLoadEnabled(scrollLoadEnabled);
        if (scrollLoadEnabled) {
            if (mFooter == null) {
                mFooter = new TextView(getContext());
                mFooter.setGravity(Gravity.CENTER);
                int pad = (int) (12 * getResources().getDisplayMetrics().density);
                mFooter.setPadding(pad, pad, pad, pad);
                mListView.addFooterView(mFooter, null, false);
            }
            mFooter.setVisibility(View.VISIBLE);
            updateFooter();
        } else if (mFooter != null) {
            mFooter.setVisibility(View.GONE);
        }
    }

    /** false: the footer says there is no more data and scrolling to the end loads nothing. */
    public void setHasMoreData(boolean hasMoreData) {
        mHasMoreData = hasMoreData;
        updateFooter();
    }

    @Override
    protected void startLoading() {
        super.startLoading();
        updateFooter();
    }

    @Override
    public void onPullUpRefreshComplete() {
        super.onPullUpRefreshComplete();
        updateFooter();
    }

    private void updateFooter() {
        if (mFooter != null) {
            mFooter.setText(!mHasMoreData ? "没有更多数据了" : isPullLoading() ? "正在加载..." : "上拉加载更多");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (isScrollLoadEnabled() && mHasMoreData && !isPullLoading()
                && (scrollState == SCROLL_STATE_IDLE || scrollState == SCROLL_STATE_FLING)
                && isReadyForPullUp()) {
            startLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    @Override
    protected boolean isReadyForPullDown() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty() || mListView.getChildCount() == 0) {
            return true;
        }
        return mListView.getFirstVisiblePosition() == 0 && mListView.getChildAt(0).getTop() >= mListView.getPaddingTop();
    }

    @Override
    protected boolean isReadyForPullUp() {
        ListAdapter adapter = mListView.getAdapter();
        if (adapter == null || adapter.isEmpty()) {
            return true;
        }
        int lastItem = adapter.getCount() - 1 - mListView.getFooterViewsCount();
        int lastVisible = mListView.getLastVisiblePosition();
        if (lastVisible > lastItem) {
            return true;
        }
        if (lastVisible == lastItem) {
            View child = mListView.getChildAt(lastVisible - mListView.getFirstVisiblePosition());
            return child != null && child.getBottom() <= mListView.getHeight() - mListView.getPaddingBottom();
        }
        return false;
    }
}
