// Stand-in for com.umeng.message.PushAgent (Umeng push SDK, not served by any registry): the push service is not
// rebuilt, so enabling it and reporting app starts do nothing and no message ever arrives.
package com.umeng.message;

import android.content.Context;

public class PushAgent {

    private static PushAgent instance;

    private PushAgent() {
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void enable() {
    }

    public void onAppStart() {
    }
}
