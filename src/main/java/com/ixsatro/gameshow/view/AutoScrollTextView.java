package com.ixsatro.gameshow.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Single-line title that scrolls sideways without end when it is too long to fit. The marquee of
 * a TextView only runs while it is focused, so this view reports itself as always focused.
 */
public class AutoScrollTextView extends TextView {

    public AutoScrollTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee without end.
        setMarqueeRepeatLimit(-1);
        // Without horizontal scrolling, a long single line would be cut rather than scroll.
        setHorizontallyScrolling(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
