/*
 * A search-bar dialog pinned to the top of the screen with the keyboard open. The editor's action
 * key dismisses it and forwards the event to the listener set by setOnEditorActionListener. The
 * cancel button dismisses it and finishes the host when that host is a SearchActivity, and the
 * clear icon empties the text.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.ui.SearchActivity;

public class SearchDialog extends Dialog implements View.OnClickListener,
        TextView.OnEditorActionListener {


    private EditText searchEt;
    private Button cancelTv;

    private Context mContext;
    private TextView searchMidTv;
    private ImageView clearIv;

    private TextView.OnEditorActionListener mOnEditorActionListener;

    public SearchDialog(Context context) {
        super(context, R.style.dialog);
        this.mContext = context;
        init();
    }


    private void init() {
        setContentView(R.layout.dialog_search_header);
        searchEt = (EditText) findViewById(R.id.searchEt);

        cancelTv = (Button) findViewById(R.id.cancelTv);

        clearIv = (ImageView) findViewById(R.id.iv_clear);
        searchMidTv = (TextView) findViewById(R.id.tv_mid_search);

        clearIv.setOnClickListener(this);
        cancelTv.setOnClickListener(this);
        searchEt.setOnEditorActionListener(this);
        searchEt.setOnClickListener(this);

        setCanceledOnTouchOutside(true);

        // The focus styling is applied at once, so the dialog opens showing the search icon and
        // hint.
        searchEt.setFocusable(true);
        setSearchEditTextFocus();
        WindowManager windowManager = getWindow().getWindowManager();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        // Sets full display width, top gravity and no window animation, and forces the soft
        // keyboard visible whenever the dialog shows.
        lp.width = (int) (windowManager.getDefaultDisplay().getWidth());
        lp.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE;
        lp.windowAnimations = 0;
        getWindow().setAttributes(lp);
    }

    public void setOnEditorActionListener(
            TextView.OnEditorActionListener l) {
        this.mOnEditorActionListener = l;
    }

    /**
     * currentSearchText must not be null; the cursor is placed after its last character.
     */
    public void setSearchEditText(String currentSearchText) {
        searchEt.setText(currentSearchText);
        searchEt.setSelection(currentSearchText.length());
    }

    public void setHintText(String str) {
        searchEt.setHint(str);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancelTv:
                if (isShowing()) {
                    dismiss();
                }
                if (mContext instanceof SearchActivity) {
                    ((SearchActivity) (mContext)).finish();
                }
                break;
            case R.id.searchEt:
                setSearchEditTextFocus();
                break;
            case R.id.iv_clear:
                // Only the text is cleared; the dialog stays open and keeps its focus styling.
                searchEt.setText("");
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // With no listener, the action is ignored and the dialog stays open. Returning false lets
        // the EditText still apply its default action handling.
        if (mOnEditorActionListener != null) {
            dismiss();
            mOnEditorActionListener.onEditorAction(v, actionId, event);
        }
        return false;
    }

    /**
     * Hides the centred label, shows the clear icon and puts the search icon at the start of the
     * field. setCompoundDrawables needs the bounds set first, or the icon is not drawn; the
     * padding of 8 is in pixels.
     */
    private void setSearchEditTextFocus() {
        searchMidTv.setVisibility(View.GONE);
        clearIv.setVisibility(View.VISIBLE);
        Drawable drawable = mContext.getResources().getDrawable(
                R.drawable.search_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        searchEt.setCompoundDrawables(drawable, null, null, null);
        searchEt.setCompoundDrawablePadding(8);
        searchEt.setHint(mContext.getResources().getString(R.string.search));
    }

}
