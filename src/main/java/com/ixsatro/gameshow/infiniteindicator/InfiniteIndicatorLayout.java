/*
 * Banner made of a ViewPager, whose adapter repeats the slider list many times, and a dot
 * indicator drawn over it. Adding a slider resets the pager to the middle copy, so swiping either
 * way seldom reaches an end. The Handler task advances one page per interval and, at the real end,
 * jumps back to the middle. The indicator listens to page changes and maps the page number back to
 * a slider by modulo.
 */
package com.ixsatro.gameshow.infiniteindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dordero.core.utils.AndroidUtils;

import java.util.ArrayList;

/**
 * Banner: a ViewPager over the added sliders that wraps round (after the last page comes the
 * first again, both ways), turns the page by itself every few seconds once startAutoScroll has
 * been called, and shows one dot per slider. Turning pauses while a finger is on the banner.
 */
public class InfiniteIndicatorLayout extends RelativeLayout {

    /** Time each page stays before the next one comes. */
    private static final long AUTO_SCROLL_INTERVAL = 3000;
    /** Rounds of the slider list the pager holds; it starts in the middle one. */
    private static final int ROUNDS = 200;

    private final ViewPager mViewPager;
    private final CircleIndicator mIndicator;
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final ArrayList<BaseSliderView> mSliders = new ArrayList<BaseSliderView>();
    private final Handler mHandler = new Handler();
    /**
     * Off until startAutoScroll; scheduleNext posts nothing while it is false.
     */
    private boolean mAutoScroll;

    private final Runnable mScrollTask = new Runnable() {
        @Override
        public void run() {
            // Example with 3 sliders: the pager holds 600 pages and starts at 300. From page 599
            // next is 600, so the pager jumps without animation to 300, which shows slider 0 just
            // as page 600 would.
            int next = mViewPager.getCurrentItem() + 1;
            if (next >= mAdapter.getCount()) {
                mViewPager.setCurrentItem(mAdapter.getStartPosition(), false);
            } else {
                mViewPager.setCurrentItem(next, true);
            }
            // Reposts itself, so turning goes on until a touch, a detach or fewer than two sliders
            // stop it.
            scheduleNext();
        }
    };

    public enum IndicatorPosition {
        Right_Bottom
    }

    public InfiniteIndicatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The pager is added first and the indicator after it, so the dots draw over the pages.
        mViewPager = new ViewPager(context);
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mIndicator = new CircleIndicator(context);
        mIndicator.setViewPager(mViewPager);
        addView(mIndicator);
    }

    public void addSlider(BaseSliderView slider) {
        mSliders.add(slider);
        mAdapter.notifyDataSetChanged();
        // Every add jumps to the new middle, since the start position scales with the slider
        // count: going from 2 to 3 sliders moves it from 200 to 300.
        mViewPager.setCurrentItem(mAdapter.getStartPosition(), false);
        mIndicator.notifyDataSetChanged();
        scheduleNext();
    }

    public void clearAll() {
        mSliders.clear();
        mAdapter.notifyDataSetChanged();
        mIndicator.notifyDataSetChanged();
    }

    /**
     * Starts turning the pages; calling it again while it runs only restarts the wait.
     */
    public void startAutoScroll() {
        mAutoScroll = true;
        scheduleNext();
    }

    private void scheduleNext() {
        // Clearing any pending turn before posting keeps at most one queued; with zero or one
        // slider nothing is posted.
        mHandler.removeCallbacks(mScrollTask);
        if (mAutoScroll && mSliders.size() > 1) {
            mHandler.postDelayed(mScrollTask, AUTO_SCROLL_INTERVAL);
        }
    }

    public void setIndicatorPosition(IndicatorPosition position) {
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dots sit 8 dp in from every edge; Right_Bottom is the only choice, aligning them to the
        // lower right corner.
        int margin = AndroidUtils.dip2px(getContext(), 8);
        params.setMargins(margin, margin, margin, margin);
        switch (position) {
            case Right_Bottom:
                params.addRule(ALIGN_PARENT_RIGHT);
                params.addRule(ALIGN_PARENT_BOTTOM);
                break;
        }
        mIndicator.setLayoutParams(params);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Pausing on down and rescheduling on up or cancel gives a full interval after the finger
        // lifts; the event still reaches the pager.
        if (mAutoScroll) {
            int action = ev.getAction();
            if (action == MotionEvent.ACTION_DOWN) {
                mHandler.removeCallbacks(mScrollTask);
            } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                scheduleNext();
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Reattaching restarts turning, since detaching cleared the pending task.
        scheduleNext();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cleared so the Handler stops turning a pager that is no longer on screen.
        mHandler.removeCallbacks(mScrollTask);
        super.onDetachedFromWindow();
    }

    /**
     * Holds ROUNDS copies of the slider list (one when there is a single slider); page p shows
     * slider p % size.
     */
    private class SliderAdapter extends PagerAdapter {

        int getRealCount() {
            return mSliders.size();
        }

        int getStartPosition() {
            int size = getRealCount();
            // Start is the first page of the middle round, a multiple of size, so it always shows
            // slider 0: 4 sliders give page 400 of 800.
            return size > 1 ? size * (ROUNDS / 2) : 0;
        }

        @Override
        public int getCount() {
            int size = getRealCount();
            return size > 1 ? size * ROUNDS : size;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Each call builds a fresh view from the slider, and destroyItem removes it again.
            View view = mSliders.get(position % getRealCount()).getView();
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The object handed back by instantiateItem is the page view itself.
            return view == object;
        }

        /**
         * Pages are rebuilt after a change, since the sliders behind the positions may differ.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    /**
     * One dot per slider, the dot of the slider on show filled white.
     */
    private class CircleIndicator extends View implements PageIndicator {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int mRadius;
        private final int mGap;
        private ViewPager mPager;
        private ViewPager.OnPageChangeListener mListener;
        private int mCurrent;

        CircleIndicator(Context context) {
            super(context);
            // Dots are 3 dp in radius with 6 dp between them.
            mRadius = AndroidUtils.dip2px(context, 3);
            mGap = AndroidUtils.dip2px(context, 6);
        }

        @Override
        public void setViewPager(ViewPager view) {
            mPager = view;
            // Takes the pager's single page listener slot; another listener must come through
            // setOnPageChangeListener here, which forwards every event.
            mPager.setOnPageChangeListener(this);
            notifyDataSetChanged();
        }

        @Override
        public void setViewPager(ViewPager view, int initialPosition) {
            setViewPager(view);
            setCurrentItem(initialPosition);
        }

        @Override
        public void setCurrentItem(int item) {
            mPager.setCurrentItem(item);
            mCurrent = item;
            invalidate();
        }

        @Override
        public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
            mListener = listener;
        }

        @Override
        public void notifyDataSetChanged() {
            // Re-reads the page and asks for a new layout, since the width depends on the slider
            // count.
            mCurrent = mPager.getCurrentItem();
            requestLayout();
            invalidate();
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (mListener != null) {
                mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mCurrent = position;
            invalidate();
            if (mListener != null) {
                mListener.onPageSelected(position);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (mListener != null) {
                mListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int count = mAdapter.getRealCount();
            // Example: 3 sliders at 3 dp radius and 6 dp gap give 3·6 + 2·6 = 30 dp; with no
            // sliders the view is zero wide.
            int width = count == 0 ? 0 : count * mRadius * 2 + (count - 1) * mGap;
            setMeasuredDimension(width + getPaddingLeft() + getPaddingRight(),
                    mRadius * 2 + getPaddingTop() + getPaddingBottom());
        }

        @Override
        protected void onDraw(Canvas canvas) {
            int count = mAdapter.getRealCount();
            // A single page needs no dots.
            if (count < 2) {
                return;
            }
            // The pager page maps back to its slider: page 301 with 3 sliders selects dot 1.
            int selected = mCurrent % count;
            float cy = getPaddingTop() + mRadius;
            for (int i = 0; i < count; i++) {
                float cx = getPaddingLeft() + mRadius + i * (mRadius * 2 + mGap);
                mPaint.setColor(i == selected ? 0xFFFFFFFF : 0x80FFFFFF);
                canvas.drawCircle(cx, cy, mRadius, mPaint);
            }
        }
    }
}
