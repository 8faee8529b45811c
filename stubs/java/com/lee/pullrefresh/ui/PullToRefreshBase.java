// Stands in for PullToRefreshBase of the "com.lee.pullrefresh" pull-to-refresh library (not served by any
// registry): a vertical layout holding a header text and the refreshable view, refreshing on a pull-down gesture
// or on doPullRefreshing(), with the app's customised no-arg setLastUpdateTime().
package com.lee.pullrefresh.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    /** Pull distance (px, after damping) past which releasing starts a refresh. */
    private static final int REFRESH_DISTANCE_DP = 60;

    private final TextView mHeader;
    private final T mRefreshableView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnRefreshListener<T> mRefreshListener;
    private boolean mPullRefreshEnabled = true;
    private boolean mPullLoadEnabled = false;
    private boolean mScrollLoadEnabled = false;
    private boolean mPullDownRefreshing;
    private boolean mPullUpRefreshing;
    private String mLastUpdateLabel = "";
    private final int mTouchSlop;
    private final int mRefreshDistance;
    private float mDownY = -1;
    private boolean mPulling;

    public PullToRefreshBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mRefreshDistance = (int) (REFRESH_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setVisibility(GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        mRefreshableView = createRefreshableView(context, attrs);
        addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
    }

    /** Builds the view that scrolls inside this layout. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view is at its top, so a downward drag means "refresh". */
    protected abstract boolean isReadyForPullDown();

    /** True when the refreshable view is at its bottom, so more data may be loaded. */
    protected abstract boolean isReadyForPullUp();

    public T getRefreshableView() {
        return mRefreshableView;
    }

    public void setOnRefreshListener(OnRefreshListener<T> refreshListener) {
        mRefreshListener = refreshListener;
    }

    public void setPullLoadEnabled(boolean pullLoadEnabled) {
        // Stored only: this stub never reads it, so no pull-up gesture loads more, unlike the
        // library, where pulling up at the list's end starts loading.
        mPullLoadEnabled = pullLoadEnabled;
    }

    public void setScrollLoadEnabled(boolean scrollLoadEnabled) {
        mScrollLoadEnabled = scrollLoadEnabled;
    }

    public boolean isScrollLoadEnabled() {
        return mScrollLoadEnabled;
    }

    public boolean isPullLoading() {
        return mPullUpRefreshing;
    }

    /** Sets the header's "last updated" label to the current time. */
    public void setLastUpdateTime() {
        mLastUpdateLabel = "最后更新：" + new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date());
        updateHeaderText(mPullDownRefreshing ? "正在刷新..." : "下拉可以刷新");
    }

    /** After delayMillis shows the header refreshing and calls onPullDownToRefresh. */
    public void doPullRefreshing(final boolean smoothScroll, final long delayMillis) {
        // smoothScroll is ignored: the stub shows the header at once, while the library animates
        // it into place when smoothScroll is true.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startPullDownRefreshing();
            }
        }, delayMillis);
    }

    /** Ends the pull-down refresh: the header is hidden again. Harmless when none is running. */
    public void onPullDownRefreshComplete() {
        mPullDownRefreshing = false;
        showHeader(0);
        updateHeaderText("下拉可以刷新");
    }

    /** Ends the pull-up (load more) state. Harmless when none is running. */
    public void onPullUpRefreshComplete() {
        mPullUpRefreshing = false;
    }

    protected void startPullDownRefreshing() {
        if (mPullDownRefreshing) {
            return;
        }
        mPullDownRefreshing = true;
        updateHeaderText("正在刷新...");
        showHeader(mRefreshDistance);
        if (mRefreshListener != null) {
            mRefreshListener.onPullDownToRefresh(this);
        }
    }

    /** Enters the loading state and calls onPullUpToRefresh. */
    protected void startLoading() {
        if (mPullUpRefreshing) {
            return;
        }
        mPullUpRefreshing = true;
        if (mRefreshListener != null) {
            mRefreshListener.onPullUpToRefresh(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mPulling = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDownY >= 0 && !mPulling && mPullRefreshEnabled && !mPullDownRefreshing
                        && ev.getY() - mDownY > mTouchSlop && isReadyForPullDown()) {
                    mPulling = true;
                }
                break;
            default:
                break;
        }
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mPulling) {
            return super.onTouchEvent(ev);
        }
        int distance = (int) Math.max(0, (ev.getY() - mDownY) / 2);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                showHeader(distance);
                updateHeaderText(distance >= mRefreshDistance ? "松开后刷新" : "下拉可以刷新");
                return true;
            case MotionEvent.ACTION_UP:
                mPulling = false;
                mDownY = -1;
                if (distance >= mRefreshDistance) {
                    startPullDownRefreshing();
                } else {
                    showHeader(0);
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                mDownY = -1;
                showHeader(0);
                return true;
            default:
                return true;
        }
    }

    private void showHeader(int height) {
        LayoutParams lp = (LayoutParams) mHeader.getLayoutParams();
        lp.height = height;
        mHeader.setLayoutParams(lp);
        mHeader.setVisibility(height > 0 ? VISIBLE : GONE);
    }

    private void updateHeaderText(String state) {
        mHeader.setText(mLastUpdateLabel.length() == 0 ? state : state + "\n" + mLastUpdateLabel);
    }
}
