/*
 * Wraps the StatService statistics SDK so that every wrapper does nothing unless the SDK class is
 * present and LYCore.USE_BAIDU_STAT is set. The static initializer works out that flag once, when
 * the class loads. initialize() then sets the key, channel, send strategy and debug logging in
 * that order. The remaining methods forward custom events, crash capture and Activity resume and
 * pause calls.
 */
package com.dordero.core.utils;

import android.content.Context;

import com.baidu.mobstat.SendStrategyEnum;
import com.baidu.mobstat.StatService;
import com.dordero.core.LYCore;

/**
 * 此类封装百度统计，如果包中找不到不会添加相关的统计
 */
public class StatUtils {
    private static boolean isStatLoad = false;
    private static final String TAG = StatUtils.class.getSimpleName();

    static {
        // 检测百度统计SDK是否存在
        try {
            // Looking the class up by name lets the check run without calling into the SDK. A
            // ClassNotFoundException turns every wrapper off.
            Class.forName("com.baidu.mobstat.StatService");
            isStatLoad = true;
        } catch (ClassNotFoundException e) {
            LogUtils.d(TAG, "ClassNotFoundException : e = " + e.getMessage());
            isStatLoad = false;
        }
        isStatLoad = isStatLoad && LYCore.USE_BAIDU_STAT;
        LogUtils.d(TAG, "isStatLoad = " + isStatLoad);
    }

    public static void initialize(Context context) {
        // The key goes first because setAppKey's note requires it before any other interface. The
        // channel is the app's package name, and it is saved.
        setAppKey("YOUR_BAIDU_STAT_APP_KEY");
        setAppChannel( context, context.getPackageName(), true);
        setSendLogStrategy(context);
        setLog(context);
    }

    /**
     * 在调用任何接口之前,请首先调用此接口 统计消息发送键值对，用于统计开发者联盟ID等
     * 
     * @param key
     */
    private static void setAppKey(String key) {
        if (isStatLoad) {
            // The key itself is masked in the log output.
            LogUtils.d(TAG, "setAppKey : key = ******");
            StatService.setAppKey(key);
        }
    }

    /**
     * 统计消息发送渠道键值对 ，用于统计推广渠道等
     * 
     * @param context
     * @param Channel 渠道
     * @param isSave  是否保存
     */
    private static void setAppChannel(Context context, String Channel, boolean isSave) {
        if (isStatLoad) {
            LogUtils.d(TAG, "setAppChannel : Channel = " + Channel + ", isSave == " + isSave);
            StatService.setAppChannel(context, Channel, isSave);
        }
    }

    /*
     * 移动统计 , 发送策略 , 默认的发送策略是启动时发送
     */
    private static void setSendLogStrategy(Context context) {
        if (isStatLoad) {
            // Collected logs are sent at app start.
            StatService.setSendLogStrategy(context, SendStrategyEnum.APP_START, 1, false);
        }
    }

    /**
     * log
     * 
     * @param context
     */
    private static void setLog(Context context) {
        if (isStatLoad) {
            // 开启log日志
            StatService.setDebugOn(true);
        }
    }

    /**
     * Crash capture is not part of initialize(), so callers must enable it separately through this
     * method.
     */
    public static void setException(Context context) {
        if (isStatLoad) {
            // 设置自动记录程序异常crash功能, 接口参数：context
            StatService.setOn(context, 1);
        }
    }

    // 自定义事件埋点
    public static void onEvent(Context context, String event_id, String label) {
        if (isStatLoad) {
            StatService.onEvent(context, event_id, label);
        }
    }

    // 统计Activity的onResume方法
    public static void onResume(Context context) {
        if (isStatLoad) {
            StatService.onResume(context);
        }
    }

    // 统计Activity的onPause方法
    public static void onPause(Context context) {
        if (isStatLoad) {
            StatService.onPause(context);
        }
    }

}
