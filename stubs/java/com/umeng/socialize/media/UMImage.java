// Stand-in for com.umeng.socialize.media.UMImage (Umeng social SDK 4.x, not served by any registry): the image of
// a share (a resource, a file path or a URL) and the URL it links to.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage implements UMediaObject {

    private final int resId;
    private final String location;
    private String targetUrl;

    public UMImage(Context context, int resId) {
        this.resId = resId;
        this.location = null;
    }

    public UMImage(Context context, String location) {
        this.resId = 0;
        this.location = location;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }
}
