/*
 * Shows toasts from any thread by posting the work to the main looper. One static Toast is reused,
 * so a new message replaces the text of the current one rather than queueing another toast.
 */
package com.ixsatro.gameshow.tools;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.dordero.core.utils.LogUtils;

public class ToastUtil {
    /**
     * Created on the first show and reused afterwards, so the first call's context and duration
     * stay with it.
     */
    private static  Toast toast;

    /**
     * A null context shows nothing. On later calls only the text changes, so a different duration
     * has no effect.
     */
    public static void showToast(final Context context, final String text, final int duration){
        if(context != null){
            Handler handler = new Handler(Looper.getMainLooper());
            // Posting defers the work to the main thread, so the toast appears after this method
            // returns.
            handler.post(new Runnable() {

                @Override
                public void run() {
                    if(toast == null){
                        toast =  Toast.makeText(context, text, duration);
                    }else{
                        toast.setText(text);
                    }
                    toast.show();
                }
            });
        }
    }

    /**
     * If the resource lookup throws, the error is logged and a fixed fallback message is shown
     * instead.
     */
    public static void showToast(Context context, int id, int duration) {
        if(context != null){
            String str;
            try {
                str = context.getString(id);
            } catch (Exception e) {
                LogUtils.e("showToast code " + id + " not found");
                LogUtils.e(e.getMessage());
                str = "未知错误";
            }
            showToast(context, str, duration);
        }
    }

    /**
     * Shows a fixed no-network message with the short duration.
     */
    public static void noConnectToast(Context context) {
        showToast(context, "当前没有可用的网络连接", Toast.LENGTH_SHORT);
    }
}
