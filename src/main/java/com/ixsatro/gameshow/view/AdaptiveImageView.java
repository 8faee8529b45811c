package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that takes the width it is given and a height that keeps the image's aspect ratio,
 * so a splash image of any size fills the width without distortion.
 */
public class AdaptiveImageView extends ImageView {

    public AdaptiveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // Without an image, or with an image of no size, the normal ImageView measure applies.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        // Only the width comes from the spec. The height spec is ignored, even when it is exact.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Multiply before dividing so integer division keeps the ratio. For example, 1080 wide
        // with a 720x1280 image gives 1080*1280/720 = 1920 high.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }
}
