// Stand-in for com.umeng.socialize.bean.SHARE_MEDIA (Umeng social SDK 4.x, not served by any registry): the share
// platforms the app names.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, QZONE, SINA, WEIXIN, WEIXIN_CIRCLE, TENCENT
}
