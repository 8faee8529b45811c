// Stand-in for com.umeng.socialize.weixin.media.WeiXinShareContent (Umeng social SDK 4.x, not served by any registry): what is
// shared to WeChat.
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
