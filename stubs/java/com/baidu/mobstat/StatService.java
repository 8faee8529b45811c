// Stand-in for com.baidu.mobstat.StatService (Baidu Mobile Stats SDK, not served by any registry): the statistics
// service is not rebuilt, so every call is accepted and nothing is recorded or sent.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    private StatService() {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setAppChannel(Context context, String channel, boolean saveChannel) {
    }

    public static void setSendLogStrategy(Context context, SendStrategyEnum strategy, int interval, boolean onlyWifi) {
    }

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setOn(Context context, int exceptionLog) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
