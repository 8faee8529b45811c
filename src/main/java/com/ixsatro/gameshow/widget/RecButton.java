/*
 * A Button subclass with no added behavior. Its three constructors pass straight to Button, so it
 * can be built from code or from XML, with or without a default style.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class RecButton extends Button {
    public RecButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RecButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecButton(Context context) {
        super(context);
    }

}
