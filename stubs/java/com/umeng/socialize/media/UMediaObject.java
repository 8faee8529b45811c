// Stand-in for com.umeng.socialize.media.UMediaObject (Umeng social SDK 4.x, not served by any registry): anything
// a share controller can carry (an image or a platform's share content).
package com.umeng.socialize.media;

public interface UMediaObject {
}
