// Stand-in for com.umeng.socialize.media.QQShareContent (Umeng social SDK 4.x, not served by any registry): what is shared
// to QQ.
package com.umeng.socialize.media;

public class QQShareContent extends BaseShareContent {
}
