// Stand-in for com.umeng.message.UmengRegistrar (Umeng push SDK, not served by any registry): no push service,
// so the device has no registration id (empty string, as the SDK gives before registering).
package com.umeng.message;

import android.content.Context;

public class UmengRegistrar {

    private UmengRegistrar() {
    }

    public static String getRegistrationId(Context context) {
        return "";
    }
}
