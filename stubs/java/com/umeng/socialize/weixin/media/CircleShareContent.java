// Stand-in for com.umeng.socialize.weixin.media.CircleShareContent (Umeng social SDK 4.x, not served by any registry): what is
// shared to WeChat Moments.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class CircleShareContent extends BaseShareContent {
}
