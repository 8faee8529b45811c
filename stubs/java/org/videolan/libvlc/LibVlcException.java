// Stand-in for org.videolan.libvlc.LibVlcException (VLC for Android 0.9/1.x Java API, not served in this form by
// any registry): LibVLC could not start.
package org.videolan.libvlc;

public class LibVlcException extends Exception {

    private static final long serialVersionUID = 1L;
}
