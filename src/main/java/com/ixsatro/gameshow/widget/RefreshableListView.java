/*
 * Wraps a pull-to-refresh list with queued header rows, a placeholder adapter for empty or failed
 * loads, and a refresh timeout. addHeaderView only queues views; setup or setup2 attaches them, so
 * headers must be added first. openHeader starts a refresh and arms an 18-second message on
 * mHandler. loadFinished cancels that message and ends both refresh directions; if the message
 * fires first, the handler shows placeholder 1 and finishes the refresh itself. Item clicks pass
 * through an inner listener that filters out placeholder rows before reaching the caller's
 * listener.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshListView;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.FixedHeaderListViewBaseAdapter;
import com.ixsatro.gameshow.adapter.NoDataAdapter;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.UiUtil;

import java.util.ArrayList;

public class RefreshableListView extends PullToRefreshListView {

    /**
     * Read only by setup and setup2; views added afterwards are never attached.
     */
    private ArrayList<View> mHeaderViews = new ArrayList<>();

    /**
     * Whether the rows overflow the screen, updated on every scroll; pull-up is refused while this
     * is false.
     */
    private boolean mIsCanPullUp = false;

    private BaseAdapter mAdapter;

    private AdapterView.OnItemClickListener mListener;

    // Shows the network error state when a refresh does not finish in time
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A message arriving means the timeout elapsed: show placeholder 1, as networkErr
            // does, then end the refresh.
            setNoData(1);
            loadFinished();
        }
    };
    /**
     * 1000 * 18 = 18000 ms.
     */
    private long delayMillis = 1000 * 18;

    public RefreshableListView(Context context) {
        super(context);
    }

    public RefreshableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RefreshableListView(Context context, AttributeSet attrs,
                               int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
    }

    /**
     * Call once, after all addHeaderView calls; a second call would attach the queued headers
     * again.
     */
    public void setup() {
        final ListView refreshableView = getRefreshableView();
        refreshableView.setHeaderDividersEnabled(false);
        refreshableView.setFooterDividersEnabled(false);
        refreshableView.setBackgroundDrawable(null);
        refreshableView.setSelector(R.color.transparent);
        refreshableView.setCacheColorHint(0);
        for (View view : mHeaderViews) {
            refreshableView.addHeaderView(view);
        }
        this.setPullLoadEnabled(false);
        this.setScrollLoadEnabled(true);
        refreshableView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                if (mListener != null) {
                    ListAdapter adapter = refreshableView.getAdapter();
                    if (adapter instanceof HeaderViewListAdapter) {
                        adapter = ((HeaderViewListAdapter) adapter)
                                .getWrappedAdapter();
                        if (adapter instanceof FixedHeaderListViewBaseAdapter) {
                            int headerViewCount = refreshableView
                                    .getHeaderViewsCount();
                            // Drops headers and footers. With 2 headers and 5 items, positions 0
                            // and 1 return, positions 2 to 6 map to items 0 to 4, and position 7
                            // or higher returns.
                            if (position < headerViewCount
                                    || position >= adapter.getCount()
                                    + headerViewCount) {
                                return;
                            }
                            // Tags the row with the adapter type and its item, so the listener can
                            // read both from the view.
                            UiUtil.setViewTagValue(view,
                                    R.id.fixed_tag_type,
                                    ((FixedHeaderListViewBaseAdapter) adapter)
                                            .getType());
                            UiUtil.setViewTagValue(
                                    view,
                                    R.id.fixed_tag_data,
                                    adapter.getItem(position
                                            - headerViewCount));
                        }
                        // adapter now holds the wrapped adapter. Placeholder rows are never
                        // forwarded, while other wrapped adapters forward every position, headers
                        // included.
                        if (!(adapter instanceof NoDataAdapter))
                            mListener.onItemClick(parent, view, position, id);
                    } else if (!(adapter instanceof NoDataAdapter)) {
                        mListener.onItemClick(parent, view, position, id);
                    }
                }
            }
        });
        setLastUpdateTime();
    }

    /**
     * Divider-free variant with scroll loading and the more-data footer turned off; it sets no
     * click routing of its own.
     */
    public void setup2() {
        final ListView refreshableView = getRefreshableView();
        refreshableView.setHeaderDividersEnabled(false);
        refreshableView.setFooterDividersEnabled(false);
        refreshableView.setBackgroundDrawable(null);
        refreshableView.setSelector(R.color.transparent);
        refreshableView.setCacheColorHint(0);
        refreshableView.setDivider(null);
        for (View view : mHeaderViews) {
            refreshableView.addHeaderView(view);
        }
        this.setPullLoadEnabled(false);
        this.setScrollLoadEnabled(false);
        setHasMoreData(false);
        setLastUpdateTime();
    }

    /**
     * True when there is no adapter, when the rows are only headers and footers (a count of 3
     * minus 2 headers minus 1 footer is 0), when the adapter is the placeholder, or when the
     * wrapped adapter is null, empty or the placeholder.
     */
    public boolean isEmpty() {
        boolean isNoData = true;
        ListView listView = getRefreshableView();
        ListAdapter adapter = listView.getAdapter();
        if (adapter != null
                && adapter.getCount() - listView.getHeaderViewsCount()
                - listView.getFooterViewsCount() != 0
                && !(adapter instanceof NoDataAdapter)) {
            isNoData = false;
            if (adapter instanceof HeaderViewListAdapter) {
                ListAdapter hva = ((HeaderViewListAdapter) adapter)
                        .getWrappedAdapter();
                if (hva != null && hva.getCount() != 0
                        && !(hva instanceof NoDataAdapter)) {
                    isNoData = false;
                } else {
                    isNoData = true;
                }
            }
        }
        return isNoData;
    }

    public void setNoData(int line) {
        setAdapter(new NoDataAdapter(getContext(), line));
    }

    public void setAdapter(final BaseAdapter adapter) {
        // Passing the same instance again is ignored, so the list is not reset; data changes on
        // that adapter must be signalled through the adapter itself.
        if (mAdapter == null || mAdapter != adapter) {
            mAdapter = adapter;
            final ListView refreshableView = getRefreshableView();
            refreshableView.setAdapter(adapter);
        }
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        mListener = listener;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // 6 visible rows of 20 gives true; 5 of 5 gives false.
        mIsCanPullUp = visibleItemCount < totalItemCount;
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    public void openHeader() {
        doPullRefreshing(true, 200);
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // Earlier pending messages are dropped first, so only the latest call's timeout
            // counts.
            mHandler.sendEmptyMessageDelayed(0, delayMillis);
        }
    }

    public void loadFinished() {
        if (mHandler != null) {
            // Cancelling first keeps a late timer from replacing freshly loaded rows with the
            // error placeholder.
            mHandler.removeCallbacksAndMessages(null);
        }

        onPullDownRefreshComplete();
        onPullUpRefreshComplete();
    }

    public void noData() {
        setNoData(0);
    }

    public void networkErr() {
        setNoData(1);
    }

    @Override
    protected boolean isReadyForPullUp() {
        // When the rows fit on screen this returns false without asking the base class; otherwise
        // the base class decides.
        return !mIsCanPullUp ? mIsCanPullUp : super.isReadyForPullUp();
    }

    public void setListViewDivider() {
        ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.color_f5f5f5));
        ListView refreshableView = getRefreshableView();
        refreshableView.setDivider(colorDrawable);
        // 4dp dividers in a fixed color, still with none under the headers.
        refreshableView.setDividerHeight(AndroidUtils.dip2px(getContext(), 4));
        refreshableView.setHeaderDividersEnabled(false);
    }
}
