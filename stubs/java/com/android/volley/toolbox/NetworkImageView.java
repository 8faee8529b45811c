// Stands in for Volley's com.android.volley.toolbox.NetworkImageView as the app shipped it (a modified Volley):
// the served class's members the app calls, loading through ImageLoader, plus the app's setRoundRect(boolean) and
// setRoundRectRadius(int). Compiled from source, it shadows the copy in the served Volley jar.
package com.android.volley.toolbox;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;

public class NetworkImageView extends ImageView {

    private String mUrl;
    private int mDefaultImageId;
    private ImageLoader mImageLoader;
    private ImageContainer mImageContainer;

    private boolean mRoundRect;
    private int mRoundRectRadius;
    private final Path mClipPath = new Path();
    private final RectF mClipRect = new RectF();

    public NetworkImageView(Context context) {
        this(context, null);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /** Loads the image at url through imageLoader (now if the view has a size, else at its next layout). */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        mUrl = url;
        mImageLoader = imageLoader;
        loadImageIfNecessary(false);
    }

    /** Image shown while loading and when there is no URL. */
    public void setDefaultImageResId(int defaultImage) {
        mDefaultImageId = defaultImage;
        if (mImageContainer == null || mImageContainer.getBitmap() == null) {
            setDefaultImageOrNull();
        }
    }

    /** Draws the image clipped to a rounded rectangle (radius from setRoundRectRadius). */
    public void setRoundRect(boolean roundRect) {
        mRoundRect = roundRect;
        invalidate();
    }

    /** Corner radius in px used when setRoundRect(true). */
    public void setRoundRectRadius(int radius) {
        mRoundRectRadius = radius;
        invalidate();
    }

    void loadImageIfNecessary(final boolean isInLayoutPass) {
        int width = getWidth();
        int height = getHeight();
        boolean wrapWidth = false, wrapHeight = false;
        if (getLayoutParams() != null) {
            wrapWidth = getLayoutParams().width == android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
            wrapHeight = getLayoutParams().height == android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        // Without a size (and not wrapping its content) the view waits for its layout.
        if (width == 0 && height == 0 && !(wrapWidth && wrapHeight)) {
            return;
        }
        if (TextUtils.isEmpty(mUrl)) {
            if (mImageContainer != null) {
                mImageContainer.cancelRequest();
                mImageContainer = null;
            }
            setDefaultImageOrNull();
            return;
        }
        if (mImageContainer != null && mImageContainer.getRequestUrl() != null) {
            if (mImageContainer.getRequestUrl().equals(mUrl)) {
                return;
            }
            mImageContainer.cancelRequest();
            setDefaultImageOrNull();
        }
        if (mImageLoader == null) {
            return;
        }
        int maxWidth = wrapWidth ? 0 : width;
        int maxHeight = wrapHeight ? 0 : height;
        mImageContainer = mImageLoader.get(mUrl, new ImageListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }

            @Override
            public void onResponse(final ImageContainer response, boolean isImmediate) {
                // A cached answer arriving during layout is set after the layout pass.
                if (isImmediate && isInLayoutPass) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            onResponse(response, false);
                        }
                    });
                    return;
                }
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                } else if (mDefaultImageId != 0) {
                    setImageResource(mDefaultImageId);
                }
            }
        }, maxWidth, maxHeight);
    }

    private void setDefaultImageOrNull() {
        if (mDefaultImageId != 0) {
            setImageResource(mDefaultImageId);
        } else {
            setImageBitmap(null);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        loadImageIfNecessary(true);
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mImageContainer != null) {
            mImageContainer.cancelRequest();
            setImageBitmap(null);
            mImageContainer = null;
        }
        super.onDetachedFromWindow();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mRoundRect && mRoundRectRadius > 0) {
            mClipRect.set(0, 0, getWidth(), getHeight());
            mClipPath.reset();
            mClipPath.addRoundRect(mClipRect, mRoundRectRadius, mRoundRectRadius, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(mClipPath);
            super.onDraw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.onDraw(canvas);
        }
    }
}
