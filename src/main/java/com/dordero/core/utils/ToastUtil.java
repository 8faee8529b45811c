/*
 * Shows messages through one shared static Toast that is created on first use and afterwards only
 * has its text replaced. Both showToast overloads post their work to the main looper, so they can
 * be called from any thread. The Toast is built from the context chosen by whichever call runs
 * first.
 */
package com.dordero.core.utils;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dordero.core.LYContext;
import com.dordero.core.LYCore;

/**
 * 用于显示Toast, 复用同一个Toast避免重复显示
 */
public class ToastUtil {
    // 保持Toast变量
    private static Toast toast;

    /**
     * @param context 上下文实例
     * @param text    文字内容
     * @param second  显示时长
     */
    public static void showToast(final Context context, final String text, final int second) {
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (toast == null) {
                        // Creation prefers LYCore.context over the argument. On later calls only
                        // the text changes, so the duration those calls pass is ignored.
                        toast = Toast.makeText(LYCore.context != null ? LYCore.context : context, text, second);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }
    
    public static void showToast(final LYContext context, final int id, final int second) {
        if (context != null) {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String text = null;
                    try {
                        // Looks the string up in the LYContext resources first, then in
                        // LYCore.context, and only after that second lookup fails does it fall
                        // back to a fixed message. If LYCore.context is null, text stays null.
                        text = context.getResources().getString(id);
                    } catch (Resources.NotFoundException e1) {
                        LogUtils.e(e1.getMessage());
                        try {
                            if (LYCore.context != null) {
                                text = LYCore.context.getResources().getString(id);
                            }
                        } catch (Resources.NotFoundException e) {
                            LogUtils.e(e.getMessage());
                            text = "未知错误";
                        }
                    }
                    if (toast == null) {
                        // This overload builds the shared Toast from getContainerContext() rather
                        // than from LYCore.context.
                        toast = Toast.makeText(context.getContainerContext(), text, second);
                    } else {
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }
    
    /**
     * 吐司提示当前没有网络连接
     * @param context 低优先级1 在context高不可用时才使用
     */
    public static void noConnectToast(Context context) {
        // LYCore.context takes precedence, and the passed context is used only when it is null.
        showToast(LYCore.context != null ? LYCore.context : context, "当前没有可用的网络连接", Toast.LENGTH_SHORT);
    }

}
