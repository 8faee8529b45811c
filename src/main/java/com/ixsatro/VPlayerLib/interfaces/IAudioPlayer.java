/*
 * Contract with two parameterless refresh hooks, one general and one for progress.
 */
package com.ixsatro.VPlayerLib.interfaces;

public interface IAudioPlayer {
    public void update();
    public void updateProgress();
}
