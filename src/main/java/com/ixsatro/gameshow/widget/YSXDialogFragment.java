/*
 * Builds a two-button confirmation dialog, optionally with a checkbox, from settings collected in
 * Builder. create passes the builder to newInstance, which fills empty texts from string resources
 * and null listeners with logging stubs, so createDialog can call every listener without null
 * checks. The dialog can be shown as a fragment, where onCreateDialog builds it and the buttons
 * dismiss the fragment. It can also be built directly with createDialog(context, view, false),
 * where the buttons dismiss the plain Dialog and confirm reports the given view. Both show
 * overrides log instead of throwing when showing fails.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.R;

public class YSXDialogFragment extends DialogFragment {
    /**
     * Set only by the private constructor; it is null after the framework recreates the fragment
     * with the no-argument constructor.
     */
    private Builder builder;

    /**
     * Mutable settings holder; each setter returns the builder for chaining, and create hands over
     * this same object rather than a copy.
     */
    public static class Builder {
        protected Context mContext;
        protected String title;
        protected String content;
        protected String cancelStr;
        protected String confirmStr;
        protected String checkBoxStr;
        protected boolean isShowCheckbox;
        protected boolean cancelable;

        protected View.OnClickListener cancelListener;
        protected View.OnClickListener confirmListener;
        protected CompoundButton.OnCheckedChangeListener checkboxListener;

        /**
         * The cancel button is shown unless setCancelVisible(false) is called; the checkbox is
         * hidden unless enabled.
         */
        protected boolean isShowCancel = true;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setConfirmListener(View.OnClickListener listener) {
            this.confirmListener = listener;
            return this;
        }

        public Builder setContent(String content) {
            this.content = content;
            return this;
        }

        public Builder setCheckboxListener(CompoundButton.OnCheckedChangeListener listener) {
            this.checkboxListener = listener;
            return this;
        }

        public Builder setCancelListener(View.OnClickListener listener) {
            this.cancelListener = listener;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public YSXDialogFragment create() {
            return YSXDialogFragment.newInstance(this);
        }

        public Builder setConfirmStr(String confirmStr) {
            this.confirmStr = confirmStr;
            return this;
        }

        public Builder setCancelStr(String cancelStr) {
            this.cancelStr = cancelStr;
            return this;
        }

        public Builder setCheckBoxStr(String checkBoxStr) {
            this.checkBoxStr = checkBoxStr;
            return this;
        }

        public Builder setCheckboxVisible(boolean isShow) {
            this.isShowCheckbox = isShow;
            return this;
        }

        public Builder setCancelVisible(boolean isShow) {
            this.isShowCancel = isShow;
            return this;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = builder.mContext;
        return createDialog(context, null, true);
    }

    /**
     * Needs a builder already filled by newInstance, because texts and listeners are used as they
     * are. A non-null clickView is passed to the confirm listener in place of the tapped button.
     */
    public Dialog createDialog(Context context, View clickView, boolean isDialogFragment) {
        // Each call makes a new Dialog and inflates a fresh view, so the listeners bind to that
        // instance only.
        Dialog dialog = new Dialog(context, R.style.dialog);
        View v = LayoutInflater.from(context).inflate(R.layout.luyou_dialog, null, false);
        TextView titletTextView = (TextView) v.findViewById(R.id.title);
        TextView contentTextView = (TextView) v.findViewById(R.id.content);
        CheckBox checkBox = (CheckBox) v.findViewById(R.id.check_box);
        Button cancelBtn = (Button) v.findViewById(R.id.cancel);
        Button confirmBtn = (Button) v.findViewById(R.id.confirm);

        titletTextView.setText(builder.title);
        contentTextView.setText(builder.content);
        checkBox.setText(builder.checkBoxStr);
        confirmBtn.setText(builder.confirmStr);
        if (!builder.isShowCancel) {
            cancelBtn.setVisibility(View.GONE);
        } else {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        cancelBtn.setText(builder.cancelStr);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before dismissal; isDialogFragment picks which object is
                // dismissed, the fragment or this Dialog.
                builder.cancelListener.onClick(v);
                if (isDialogFragment) {
                    YSXDialogFragment.this.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing clickView lets a caller receive the view that opened the dialog, as the
                // follow button does.
                builder.confirmListener.onClick(clickView != null ? clickView : v);
                if (isDialogFragment) {
                    YSXDialogFragment.this.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        });
        // The checkbox listener is attached whether or not the checkbox is visible.
        checkBox.setOnCheckedChangeListener(builder.checkboxListener);
        if (builder.isShowCheckbox) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            checkBox.setVisibility(View.GONE);
        }
        // The content fills the window; the window itself is then sized to 280dp wide and content
        // high, and centered vertically.
        dialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setLayout(AndroidUtils.dip2px(context, 280), ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
        return dialog;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            // Any exception here, such as a commit after the activity saved its state, is only
            // logged, and the dialog simply does not appear.
            super.show(manager, tag);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Returns 0 when the show fails; otherwise returns the transaction's commit identifier.
        int flag = 0;
        try {
             flag = super.show(transaction, tag);
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
        return flag;
    }

    /**
     * Private, so instances made in code go through newInstance, which fills in the defaults.
     */
    private YSXDialogFragment(Builder builder) {
        this.builder = builder;
    }

    /**
     * For the framework, which makes the fragment again when its activity is recreated. The builder
     * and its listeners are gone then, so the dialog closes.
     */
    public YSXDialogFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (builder == null) {
            // Without a builder, onCreateDialog would fail on builder.mContext, so the dialog step
            // is turned off before dismissing.
            setShowsDialog(false);
            dismiss();
        }
    }

    public static YSXDialogFragment newInstance(Builder builder) {
        // Defaults are written into the caller's builder, so reusing it later keeps them; each
        // empty or null text takes its string resource.
        if (TextUtils.isEmpty(builder.title))
            builder.title = builder.mContext.getResources().getString(R.string.dialog_title);
        if (TextUtils.isEmpty(builder.content))
            builder.content = builder.mContext.getResources().getString(R.string.dialog_content);
        if (TextUtils.isEmpty(builder.confirmStr))
            builder.confirmStr = builder.mContext.getResources().getString(R.string.dialog_confirm);
        if (TextUtils.isEmpty(builder.cancelStr))
            builder.cancelStr = builder.mContext.getResources().getString(R.string.dialog_cancel);
        // A missing confirm listener becomes a stub that only logs, so the confirm button then
        // just closes the dialog.
        if (builder.confirmListener == null) {
            builder.confirmListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e("confirmListener is empty");
                }
            };
        }
        if (builder.cancelListener == null) {
            builder.cancelListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.e("cancelListener is empty");
                }
            };
        }
        // The checkbox text gets a default even when the checkbox stays hidden.
        if (TextUtils.isEmpty(builder.checkBoxStr))
            builder.checkBoxStr = builder.mContext.getResources().getString(R.string.dialog_checkbox_str);
        if (builder.checkboxListener == null) {
            builder.checkboxListener = new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    LogUtils.e("checkboxListener is empty");
                }
            };
        }
        YSXDialogFragment dialogFragment = new YSXDialogFragment(builder);
        return dialogFragment;
    }
}
