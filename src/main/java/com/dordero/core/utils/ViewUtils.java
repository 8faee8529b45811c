package com.dordero.core.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Gives the view a background that shows pressed while pressed, focused (when given) while
     * focused, and normal otherwise.
     */
    public static void setPressedBg(View view, Drawable normal, Drawable focused, Drawable pressed) {
        StateListDrawable bg = new StateListDrawable();
        if (pressed != null) {
            bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        }
        if (focused != null) {
            bg.addState(new int[]{android.R.attr.state_focused}, focused);
        }
        bg.addState(new int[]{}, normal);
        view.setBackgroundDrawable(bg);
    }
}
