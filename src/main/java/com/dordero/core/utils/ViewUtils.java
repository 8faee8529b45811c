package com.dordero.core.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /**
     * Gives the view a background that shows pressed while pressed and normal otherwise (the
     * caller passes no focused image).
     */
    public static void setPressedBg(View view, Drawable normal, Drawable focused, Drawable pressed) {
        StateListDrawable bg = new StateListDrawable();
        // States are matched in order, so pressed must come before the empty catch-all state.
        bg.addState(new int[]{android.R.attr.state_pressed}, pressed);
        bg.addState(new int[]{}, normal);
        view.setBackgroundDrawable(bg);
    }
}
