/*
 * Single-method listener that is given a float progress value when a bar changes.
 */
package com.ixsatro.VPlayerLib.interfaces;

public interface OnEqualizerBarChangeListener {
    public void onProgressChanged(float progress);
}
