// Stand-in for com.umeng.socialize.sso.UMQQSsoHandler (Umeng social SDK 4.x, not served by any registry): the QQ handler;
// no platform is reached here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler extends UMSsoHandler {

    public UMQQSsoHandler(Activity activity, String appId, String appKey) {
    }
}
