// Stand-in for org.videolan.libvlc.IVideoPlayer (VLC for Android 0.9/1.x Java API, not served in this form by any
// registry): what LibVLC tells the view its surface is attached to.
package org.videolan.libvlc;

public interface IVideoPlayer {

    void setSurfaceSize(int width, int height, int visible_width, int visible_height, int sar_num, int sar_den);
}
