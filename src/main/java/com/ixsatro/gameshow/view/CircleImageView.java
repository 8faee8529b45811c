package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * Round NetworkImageView for avatars: whatever image it holds (loaded, default or set directly) is
 * drawn centre-cropped into the largest circle that fits the view, with an optional border ring
 * inside that circle.
 */
public class CircleImageView extends NetworkImageView {

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    private boolean mHaveBorder;
    private int mBorderColor = Color.WHITE;
    private int mBorderWidth;

    // Bitmap of a drawable that is not a BitmapDrawable, kept until the drawable or size changes.
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHaveBorder(boolean haveBorder) {
        mHaveBorder = haveBorder;
        invalidate();
    }

    public void setBorderColor(int borderColor) {
        mBorderColor = borderColor;
        invalidate();
    }

    /**
     * Width of the ring in pixels.
     */
    public void setBorderWidth(int borderWidth) {
        mBorderWidth = borderWidth;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        // Nothing is drawn, not even the border, when there is no image or no room is left inside
        // the padding.
        if (drawable == null || width <= 0 || height <= 0) {
            return;
        }
        Bitmap bitmap = getBitmap(drawable, width, height);
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        // The circle fits the shorter side. For example, 200x120 content gives a radius of 60
        // centred in the content box.
        float radius = Math.min(width, height) / 2f;

        // Centre crop: scale the bitmap so it covers the circle's square, then centre it.
        float diameter = radius * 2;
        // Taking the larger scale makes both sides cover the diameter. A 100x50 bitmap in a 120
        // circle takes max(1.2, 2.4) = 2.4 and becomes 240x120.
        float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
        mShaderMatrix.setScale(scale, scale);
        // The translation follows the scale, so it uses the scaled size to put the bitmap's centre
        // on (cx, cy).
        mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP stretches the edge pixels. With the covering scale they never show inside the
        // circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mShaderMatrix);
        mBitmapPaint.setShader(shader);
        canvas.drawCircle(cx, cy, radius, mBitmapPaint);

        if (mHaveBorder && mBorderWidth > 0) {
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            // Taking half the stroke off the radius puts the ring's outer edge on the image's
            // edge, so the view does not cut it.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }

    private Bitmap getBitmap(Drawable drawable, int width, int height) {
        if (drawable instanceof BitmapDrawable) {
            // A BitmapDrawable's own bitmap is used as is and is never cached. The shader does the
            // scaling.
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache is reused only for the same drawable object at the same content size. Any
        // change redraws into a new bitmap.
        if (drawable == mCachedDrawable && mCachedBitmap != null
                && mCachedBitmap.getWidth() == width && mCachedBitmap.getHeight() == height) {
            return mCachedBitmap;
        }
        // Drawables without a bitmap (colours, shapes) are drawn at the view's size.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bounds must be set before draw() so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
