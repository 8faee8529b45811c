/*
 * An edit text with a counter that shows the remaining allowance once 10 or fewer are left. The
 * limit, hint and colors come from the CountEditText styled attributes. An internal watcher
 * updates the counter and then forwards every callback to one optional outside watcher.
 * isExceedMaxTextSize reports when the remaining allowance has gone negative.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.StringUtils;

public class CountEditText extends LinearLayout {

    private EditText mEditText;
    private TextView mCountText;

    private int currentEnableSize;
    /**
     * Set from styled attribute 0 in init, with a default of 140, or later through setMaxTextSize.
     */
    private int maxLength = 0;

    private TextWatcher listener;


    public CountEditText(Context context) {
        super(context);
        init();
    }

    public CountEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CountEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    private void init() {
        init(null);
    }

    private void init(AttributeSet attrs) {
        LayoutInflater.from(getContext()).inflate(R.layout.count_edittext, this);

        mEditText = (EditText) findViewById(R.id.count_edit);
        mCountText = (TextView) findViewById(R.id.count_text);

        TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.CountEditText);
        if (array != null) {
            // The indexes follow the order of R.styleable.CountEditText: 0 is the limit, 1 the
            // text color, 2 the counter color and 3 the hint.
            mEditText.setHint(array.getString(3));
            mEditText.setTextColor(array.getColor(1, 0));
            mCountText.setTextColor(array.getColor(2, 0));

            // The remaining allowance starts at the full limit, so isExceedMaxTextSize is false
            // before any typing.
            currentEnableSize = maxLength = array.getInt(0, 140);
        }
        mEditText.addTextChangedListener(watcher);
    }


    public Editable getText() {
        return mEditText.getText();
    }

    public void setText(CharSequence text) {
        mEditText.setText(text);
    }

    public void setMaxTextSize(int maxTextSize) {
        // Only the limit changes here. The remaining allowance and the counter are recalculated on
        // the next text change.
        maxLength = maxTextSize;
    }

    public boolean isExceedMaxTextSize() {
        // For example, a limit of 140 and a text measured at 150 leaves -10, so this returns true.
        return currentEnableSize < 0;
    }


    public void setSelection(int i) {
        mEditText.setSelection(i);
    }

    public void addTextChangedListener(TextWatcher listener) {
        // Replaces any earlier watcher, because only one outside watcher is kept.
        this.listener = listener;
    }

    private TextWatcher watcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int size = StringUtils.calcTextSize(s);
            // Measured with StringUtils.calcTextSize, in the same way as CommentLayout.
            currentEnableSize = maxLength - size;
            if (currentEnableSize <= 10) {
                mCountText.setText(String.valueOf(currentEnableSize));
            } else {
                mCountText.setText("");
            }
            if (listener != null) {
                listener.onTextChanged(s, start, before, count);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            if (listener != null) {
                listener.beforeTextChanged(s, start, count, after);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            if (listener != null) {
                listener.afterTextChanged(s);
            }
        }
    };

    public void setHint(String hint) {
        mEditText.setHint(hint);
    }

    public void setHint(int resid) {
        mEditText.setHint(resid);
    }



}
