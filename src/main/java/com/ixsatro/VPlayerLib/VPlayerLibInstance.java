package com.ixsatro.VPlayerLib;

import android.content.Context;

public class VPlayerLibInstance {
    private static Context gContext;

    public static Context getAppContext() {
        return gContext;
    }

    /**
     * Only the first non-null context is stored; later calls leave it unchanged.
     */
    public static void registerAppContext(Context context) {
        if (gContext == null) {
            gContext = context;
        }
    }

}
