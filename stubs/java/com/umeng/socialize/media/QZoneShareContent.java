// Stand-in for com.umeng.socialize.media.QZoneShareContent (Umeng social SDK 4.x, not served by any registry): what is shared
// to Qzone.
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
