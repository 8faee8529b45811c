// Stand-in for com.tencent.connect.auth.QQAuth (Tencent QQ open SDK, not served by any registry): the app only
// creates and keeps an instance; QQ sign-in itself goes through the Umeng stand-in, which answers as cancelled.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private QQAuth() {
    }

    /**
     * appId and context are ignored, and each call gives a new instance with no state, unlike the
     * QQ SDK, which binds the instance to that app id.
     */
    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth();
    }
}
