/*
 * A refreshable list whose real adapter sits inside a private BaseListAdapter, which setup
 * installs once. Caller adapters are swapped into that wrapper, so the list's own adapter never
 * changes. A separate fixed header view from addFixedHeaderView is shown once the first row has
 * scrolled fully out of view, and hidden while that row is on screen. While
 * setInterceptTouchEvent(true) is in effect, all touch events are swallowed. setup must run before
 * any setAdapter call, because the wrapper is created there.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.FixedHeaderListViewBaseAdapter;
import com.ixsatro.gameshow.tools.UiUtil;

/**
 * 此类可以将ListView的某个Item固定住。
 * 通过{@link #setAdapter(FixedHeaderListViewBaseAdapter adapter)}和{@link #addFixedHeaderView(View view)}
 * 这两个方法达到使用相同的Adapter，但是某个Item被固定住的效果。
 */
public class FixedHeaderListView extends RefreshableListView {

    private View mFixedHeaderView;

    /**
     * The last adapter passed to the typed setAdapter, compared by identity so that setting the
     * same instance again is skipped.
     */
    private Object mCurrentAdapter;

    private BaseListAdapter mBaseAdapter;

    /**
     * When true, dispatchTouchEvent consumes every event without passing it on.
     */
    private boolean isIntercept;

    public FixedHeaderListView(Context context) {
        super(context);
    }

    public void addFixedHeaderView(View view) {
        mFixedHeaderView = view;
    }


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        if (mFixedHeaderView != null) {
            // On the first row, the header is shown only after that row's bottom edge reaches the
            // top (bottom ≤ 0). Past the first row, it always shows.
            if (firstVisibleItem == 0) {
                View firstView = view.getChildAt(0);
                if (firstView != null && firstView.getBottom() <= 0) {
                    // The isShown checks avoid a setVisibility call when nothing changes.
                    if (!mFixedHeaderView.isShown()) {
                        mFixedHeaderView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (mFixedHeaderView.isShown()) {
                        mFixedHeaderView.setVisibility(View.GONE);
                    }
                }
            } else {
                if (!mFixedHeaderView.isShown()) {
                    mFixedHeaderView.setVisibility(View.VISIBLE);
                }
            }
        }
        // The refresh logic in the parent class still receives every scroll event.
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void setup() {
        super.setup();
        mBaseAdapter = new BaseListAdapter();
        // super.setAdapter is used because this class's own override would route the adapter into
        // mBaseAdapter instead of installing it.
        super.setAdapter(mBaseAdapter);
    }

    /**
     * 请使用{@link #setAdapter(FixedHeaderListViewBaseAdapter adapter)},
     * 不要使用其他的setAdapter方法。
     */
    @Override
    @Deprecated
    public void setAdapter(BaseAdapter adapter) {
        // Adapters of any other type are ignored without notice, and null empties the wrapper.
        // This path does not update mCurrentAdapter.
        if (adapter != null) {
            if (adapter instanceof FixedHeaderListViewBaseAdapter) {
                mBaseAdapter.setAdapter((FixedHeaderListViewBaseAdapter) adapter);
            }
        } else {
            mBaseAdapter.setAdapter(null);
        }
    }

    public void setAdapter(FixedHeaderListViewBaseAdapter adapter) {
        if (mCurrentAdapter == null || mCurrentAdapter != adapter) {
            mCurrentAdapter = adapter;
            mBaseAdapter.setAdapter(adapter);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Returning true marks the event as handled, so neither the list nor its children see it.
        return isIntercept ? true : super.dispatchTouchEvent(ev);
    }

    public void setInterceptTouchEvent(boolean intercept) {
        isIntercept = intercept;
    }

    public void jumpToTop() {
        // Scrolls the inner refreshable list, not this wrapper view.
        getRefreshableView().smoothScrollToPosition(0);
    }

    /**
     * Forwards count, items, ids, views and type to the current inner adapter. It passes the inner
     * adapter's change notices on to the list through its observer.
     */
    private final class BaseListAdapter extends FixedHeaderListViewBaseAdapter {

        private FixedHeaderListViewBaseAdapter mAdapter;

        public BaseListAdapter() {
            super(FixedHeaderListView.this.getContext());
        }

        private DataSetObserver observer = new DataSetObserver() {

            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                notifyDataSetInvalidated();
            }

        };

        public void setAdapter(FixedHeaderListViewBaseAdapter adapter) {
            // The observer moves from the old adapter to the new one. The list is then told to
            // redraw, or that its data is gone when the new adapter is null.
            if (mAdapter != adapter) {
                if (mAdapter != null) {
                    mAdapter.unregisterDataSetObserver(observer);
                }

                mAdapter = adapter;

                if (mAdapter != null) {
                    mAdapter.registerDataSetObserver(observer);
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }

        @Override
        public int getCount() {
            // With no inner adapter the list is empty, so getView is never asked for a row.
            return mAdapter == null ? 0 : mAdapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return mAdapter == null ? null : mAdapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return mAdapter == null ? 0 : mAdapter.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // 复用的View类型与当前类型不同时重新创建
            boolean needCreate = true;
            if (convertView != null) {
                // Each view is tagged under R.id.confirm with the type of the adapter that built
                // it. A recycled view is reused only when that tag matches the current type. For
                // example, a view tagged 1 is dropped when the current adapter reports 2, and null
                // is passed instead.
                int type = UiUtil.getViewTagIntegerValue(convertView, R.id.confirm);
                if (type == this.getType()) {
                    needCreate = false;
                }
            }
            View retView = mAdapter.getView(position, needCreate ? null
                    : convertView, parent);
            UiUtil.setViewTagValue(retView, R.id.confirm, getType());
            return retView;
        }

        @Override
        public int getType() {
            // With no inner adapter the type is 0.
            return mAdapter == null ? 0 : mAdapter.getType();
        }
    }
}
