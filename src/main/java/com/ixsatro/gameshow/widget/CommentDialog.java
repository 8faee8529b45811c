package com.ixsatro.gameshow.widget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.ixsatro.gameshow.R;

/**
 * Builds the dialogs of the comment bar and of plain notices.
 */
public class CommentDialog {

    /**
     * Dialog at the bottom of the screen holding the given comment bar.
     */
    public Dialog createDialog(Context context, View contentView) {
        // The comment bar uses the app's R.style.dialog theme.
        return createDialog(context, contentView, R.style.dialog);
    }

    /**
     * As createDialog(Context, View) with the given dialog theme. The same comment bar is reused
     * for every new dialog, so it is first taken out of the dialog that showed it before.
     */
    public Dialog createDialog(Context context, View contentView, int theme) {
        Dialog dialog = new Dialog(context, theme);
        ViewGroup parent = (ViewGroup) contentView.getParent();
        if (parent != null) {
            // A view can have only one parent, and setContentView throws IllegalStateException for
            // a view that still has one.
            parent.removeView(contentView);
        }
        // The bar is made visible every time, whatever state it was left in.
        contentView.setVisibility(View.VISIBLE);
        dialog.setContentView(contentView);
        // A touch outside the bar closes the dialog.
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        // The window takes the full screen width and only the bar's height, and it sits at the
        // bottom.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
        // The window shrinks above the keyboard so the bar stays visible while typing.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        return dialog;
    }

    /**
     * Notice with a title, a message and one button that closes it.
     */
    public Dialog createAlertDialog(Context context, String title, String message) {
        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
