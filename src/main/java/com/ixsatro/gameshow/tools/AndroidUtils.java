package com.ixsatro.gameshow.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.dordero.core.utils.LogUtils;

/**
 * Device helpers of the app. dip2px and isConnect are those of com.dordero.core.utils.AndroidUtils.
 */
public class AndroidUtils {

    private static final String TAG = AndroidUtils.class.getSimpleName();

    public static int dip2px(Context context, float dpValue) {
        return com.dordero.core.utils.AndroidUtils.dip2px(context, dpValue);
    }

    public static boolean isConnect(Context context) {
        return com.dordero.core.utils.AndroidUtils.isConnect(context);
    }

    /**
     * versionCode of the installed app, 0 when it cannot be read.
     */
    public static int getAppVersionCode(Context context) {
        try {
            // 0 on failure is below any real versionCode, which Android requires to be positive.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            LogUtils.w(TAG, LogUtils.getStackTraceString(e));
            return 0;
        }
    }

    /**
     * Hides the soft keyboard of the activity's focused view.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // When no view has focus, fall back to the decor view so there is still a window token to
        // close the keyboard from.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Focuses the edit text and shows the soft keyboard for it.
     */
    public static void showKeyboard(Context context, EditText editText) {
        // Focus comes first because showSoftInput acts on the view that has input focus.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * Duration of a media file in milliseconds, 0 when it cannot be read.
     */
    public static long getMediaDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // The duration key may be missing for a file with no duration, and that case returns
            // 0.
            if (!TextUtils.isEmpty(duration)) {
                return Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            LogUtils.e(TAG, "getMediaDuration failed: " + e.getMessage());
        } finally {
            // release runs on every path to free the native retriever; a failure inside release is
            // ignored.
            try {
                retriever.release();
            } catch (Exception e) {
            }
        }
        return 0;
    }
}
