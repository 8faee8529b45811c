// Stand-in for com.umeng.socialize.sso.QZoneSsoHandler (Umeng social SDK 4.x, not served by any registry): the Qzone handler;
// no platform is reached here.
package com.umeng.socialize.sso;

import android.app.Activity;

public class QZoneSsoHandler extends UMSsoHandler {

    public QZoneSsoHandler(Activity activity, String appId, String appKey) {
    }
}
