package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.dordero.core.utils.AndroidUtils;

/**
 * Range bar with two thumbs for trimming a video: the low thumb marks the start and the high thumb
 * the end, both in the units of min/max (milliseconds of the video). While the user drags, the two
 * ends keep at least the duration set with setDuration apart. In the play state the low thumb is
 * drawn as a play-position line.
 */
public class SeekBarPressure extends View {

    private static final int COLOR_TRACK = 0xFFD8D8D8;
    private static final int COLOR_RANGE = 0xFFFF7E00;
    private static final int COLOR_THUMB = Color.WHITE;

    private static final int THUMB_NONE = 0;
    private static final int THUMB_LOW = 1;
    private static final int THUMB_HIGH = 2;

    /**
     * By default the range is 0..100 with the whole range selected.
     */
    private double mMin = 0;
    private double mMax = 100;
    private double mProgressLow = 0;
    private double mProgressHigh = 100;
    /** Smallest span between the two ends while dragging; 0 = none. */
    private int mDuration;
    /** Whether the thumbs can be dragged. */
    private boolean mIsSlipping = true;
    private boolean mPlayState;
    /**
     * This is the thumb the current touch moves. It is THUMB_NONE between touches and whenever
     * dragging is off.
     */
    private int mDragging = THUMB_NONE;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final int mThumbWidth;
    private final int mTrackHeight;
    private final int mDefaultHeight;

    private OnSeekBarChangeListener mListener;

    public interface OnSeekBarChangeListener {
        /**
         * lowPos and highPos are the thumbs' x positions in pixels.
         */
        void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
                               int lowPos, int highPos, double max, double min);
    }

    public SeekBarPressure(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeekBarPressure(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Sizes are turned from dp into pixels once. The thumb is 12 dp wide, the track 4 dp high,
        // and the view 30 dp high by default.
        mThumbWidth = AndroidUtils.dip2px(context, 12);
        mTrackHeight = AndroidUtils.dip2px(context, 4);
        mDefaultHeight = AndroidUtils.dip2px(context, 30);
    }

    public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
        mListener = listener;
    }

    /**
     * This neither moves the ends into the new range nor tells the listener. Set the progress
     * afterwards.
     */
    public void setMin(double min) {
        mMin = min;
        invalidate();
    }

    /**
     * As with setMin, the ends keep their values until they are set again.
     */
    public void setMax(double max) {
        mMax = max;
        invalidate();
    }

    /**
     * Moves the start end, kept within min..max; the listener is told.
     */
    public void setProgressLow(double progressLow) {
        // The value is clamped against the current min and max, so set those first. Only drag()
        // keeps the duration gap and the order against the high end.
        mProgressLow = clamp(progressLow, mMin, mMax);
        changed();
    }

    /**
     * Moves the end, kept within min..max; the listener is told.
     */
    public void setProgressHigh(double progressHigh) {
        // As with setProgressLow, the low end may be passed here. Only dragging keeps the gap.
        mProgressHigh = clamp(progressHigh, mMin, mMax);
        changed();
    }

    public void setDuration(int duration) {
        // This is read at each drag and does not move the ends now.
        mDuration = duration;
    }

    public void setIsSlipping(boolean isSlipping) {
        mIsSlipping = isSlipping;
        if (!isSlipping) {
            // Turning dragging off ends a drag in progress, and onTouchEvent refuses the following
            // events.
            mDragging = THUMB_NONE;
        }
    }

    /** Draws the low thumb as the play-position line. */
    public void playIconState() {
        mPlayState = true;
        invalidate();
    }

    /** Draws the low thumb as a handle again. */
    public void stopIconState() {
        mPlayState = false;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // The width is always the given one. The height is 30 dp unless the spec fixes or limits
        // it.
        setMeasuredDimension(width, resolveSize(mDefaultHeight, heightMeasureSpec));
    }

    private double clamp(double value, double min, double max) {
        return value < min ? min : (value > max ? max : value);
    }

    private float trackLeft() {
        // The track starts half a thumb in, so a thumb at min stays whole inside the padding.
        return getPaddingLeft() + mThumbWidth / 2f;
    }

    private float trackWidth() {
        // This is never negative. It is 0 when the view is narrower than the padding plus one
        // thumb.
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - mThumbWidth);
    }

    private int toPosition(double value) {
        double range = mMax - mMin;
        // An empty or reversed range puts every value at the track's left end. For example, min 0,
        // max 10000 and value 2500 on a 400 px track starting at x 6 give 6 + 0.25*400 = 106.
        double ratio = range <= 0 ? 0 : (value - mMin) / range;
        return (int) (trackLeft() + ratio * trackWidth());
    }

    private double toValue(float x) {
        float width = trackWidth();
        double ratio = width <= 0 ? 0 : (x - trackLeft()) / width;
        // A touch past either end gives exactly min or max, never a value outside them.
        return mMin + clamp(ratio, 0, 1) * (mMax - mMin);
    }

    private void changed() {
        invalidate();
        if (mListener != null) {
            // The pixel positions are worked out from the values each time, so they match what
            // onDraw draws.
            mListener.onProgressChanged(this, mProgressLow, mProgressHigh,
                    toPosition(mProgressLow), toPosition(mProgressHigh), mMax, mMin);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // This is the vertical centre of the area inside the padding.
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float left = trackLeft();
        float right = left + trackWidth();
        int lowPos = toPosition(mProgressLow);
        int highPos = toPosition(mProgressHigh);

        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_TRACK);
        mRect.set(left, centerY - mTrackHeight / 2f, right, centerY + mTrackHeight / 2f);
        canvas.drawRect(mRect, mPaint);

        mPaint.setColor(COLOR_RANGE);
        // The selected span is painted over the grey track, between the two thumb centres.
        mRect.set(lowPos, centerY - mTrackHeight / 2f, highPos, centerY + mTrackHeight / 2f);
        canvas.drawRect(mRect, mPaint);

        // The thumbs take the full content height, not the track's height.
        float thumbHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        float top = centerY - thumbHeight / 2f;
        float bottom = centerY + thumbHeight / 2f;
        if (mPlayState) {
            mPaint.setColor(COLOR_THUMB);
            // The play line is half a track height wide. A 4 dp track gives a 2 dp line centred on
            // the low end.
            mRect.set(lowPos - mTrackHeight / 4f, top, lowPos + mTrackHeight / 4f, bottom);
            canvas.drawRect(mRect, mPaint);
        } else {
            drawThumb(canvas, lowPos, top, bottom);
        }
        // The high thumb is drawn last, so it covers the low one where they overlap.
        drawThumb(canvas, highPos, top, bottom);
    }

    private void drawThumb(Canvas canvas, int x, float top, float bottom) {
        // The corners are a third of the thumb width, so a 12 dp thumb gets 4 dp corners.
        float radius = mThumbWidth / 3f;
        mRect.set(x - mThumbWidth / 2f, top, x + mThumbWidth / 2f, bottom);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(COLOR_THUMB);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mTrackHeight / 2f);
        mPaint.setColor(COLOR_RANGE);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // This leaves the shared paint in FILL for the next shape drawn with it.
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * A touch takes the nearer thumb (the high one when both are at the same place and the touch
     * is right of it) and drags it; the ends keep the set duration apart.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mIsSlipping) {
            // Returning false passes the touch on to the views beneath.
            return false;
        }
        float x = event.getX();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                int lowPos = toPosition(mProgressLow);
                int highPos = toPosition(mProgressHigh);
                float lowDistance = Math.abs(x - lowPos);
                float highDistance = Math.abs(x - highPos);
                // For example, with both thumbs at x 200, a touch at 190 takes the low thumb and a
                // touch at 210 the high one.
                if (lowDistance < highDistance || (lowDistance == highDistance && x < lowPos)) {
                    mDragging = THUMB_LOW;
                } else {
                    mDragging = THUMB_HIGH;
                }
                if (getParent() != null) {
                    // This keeps a scrolling parent from taking over the sideways drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The chosen thumb jumps to the touch point on the down event.
                drag(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                drag(x);
                return true;
            case MotionEvent.ACTION_UP:
                // The last position is applied before the drag ends.
                drag(x);
                // fall through: the drag ends either way
            case MotionEvent.ACTION_CANCEL:
                mDragging = THUMB_NONE;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(false);
                }
                return true;
            default:
                // Other actions, such as a second finger, are consumed without effect.
                return true;
        }
    }

    private void drag(float x) {
        double value = toValue(x);
        if (mDragging == THUMB_LOW) {
            // The low end stays at least mDuration below the high end. For example, high 8000 and
            // duration 3000 cap it at 5000. max() keeps the cap from falling under min when the
            // span is shorter than the duration.
            mProgressLow = clamp(value, mMin, Math.max(mMin, mProgressHigh - mDuration));
            changed();
        } else if (mDragging == THUMB_HIGH) {
            // This is the same rule for the high end. Low 2000 and duration 3000 with max 10000
            // keep it at 5000 or above. min() keeps that floor within max.
            mProgressHigh = clamp(value, Math.min(mMax, mProgressLow + mDuration), mMax);
            changed();
        }
    }
}
