// Stand-in for org.videolan.libvlc.Media (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): one media location to play.
package org.videolan.libvlc;

public class Media {

    private final String location;

    public Media(LibVLC libVLC, String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}
