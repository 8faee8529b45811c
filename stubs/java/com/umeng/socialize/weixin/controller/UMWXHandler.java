// Stand-in for com.umeng.socialize.weixin.controller.UMWXHandler (Umeng social SDK 4.x, not served by any
// registry): the WeChat / Moments handler; no platform is reached here.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

public class UMWXHandler extends UMSsoHandler {

    private boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    /** true: this handler stands for Moments rather than WeChat chats. */
    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }
}
