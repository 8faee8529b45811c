package com.ixsatro.VPlayerLib.interfaces;

/**
 * Single-method listener offering one parameterless dismissal callback for implementers.
 */
public interface OnExpandableListener {
    void onDismiss();
}
