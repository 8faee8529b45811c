// Stand-in for com.umeng.socialize.media.SinaShareContent (Umeng social SDK 4.x, not served by any registry): what is shared
// to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends BaseShareContent {
}
