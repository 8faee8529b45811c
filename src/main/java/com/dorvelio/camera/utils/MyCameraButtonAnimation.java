/*
 * Abstract hook whose subclasses decide how to run a supplied Animation.
 */
package com.dorvelio.camera.utils;

import android.view.animation.Animation;

public abstract class MyCameraButtonAnimation {

    public abstract void executeAnimation(Animation animation);
}
