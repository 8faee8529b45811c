// Stand-in for org.videolan.libvlc.Media (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): one media to play (nothing is decoded, so its location is not kept).
package org.videolan.libvlc;

public class Media {

    public Media(LibVLC libVLC, String location) {
    }
}
