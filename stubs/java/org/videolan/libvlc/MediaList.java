// Stand-in for org.videolan.libvlc.MediaList (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): the media LibVLC plays by index.
package org.videolan.libvlc;

import java.util.ArrayList;
import java.util.List;

public class MediaList {

    private final List<Media> media = new ArrayList<Media>();

    public void clear() {
        media.clear();
    }

    public void add(Media m) {
        media.add(m);
    }

    public Media getMedia(int index) {
        return media.get(index);
    }
}
