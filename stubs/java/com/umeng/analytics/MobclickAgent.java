// Stand-in for com.umeng.analytics.MobclickAgent (Umeng analytics SDK, not served in this form by any registry):
// the analytics service is not rebuilt, so every call is accepted and nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    private MobclickAgent() {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onPageStart(String pageName) {
    }

    public static void onPageEnd(String pageName) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onKillProcess(Context context) {
    }

    public static void updateOnlineConfig(Context context) {
    }

    public static void setDebugMode(boolean debugMode) {
    }

    public static void openActivityDurationTrack(boolean track) {
    }
}
