/*
 * A comment input bar with an edit text, a commit button and a tip for the remaining length. It
 * can be shown inline with showCommentLayout or inside a dialog built by CommentDialog. Either way
 * it is set to comment or reply mode, which picks the button label. A commit, from the button or
 * the keyboard's send action, is checked first and then passed to the outer listener set through
 * setOnClickListener, with this layout as the view. That listener reads getText and
 * getCacheComment.
 */
package com.ixsatro.gameshow.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

public class CommentLayout extends FrameLayout implements TextWatcher, View.OnClickListener, TextView.OnEditorActionListener {
    public static final int TYPE_COMMENT = 1;
    public static final int TYPE_REPLY = 2;

    private EditText mCommentEdit;
    private Button mCommentBtn;
    private TextView mTipsTxt;

    /**
     * The outer commit listener. setOnClickListener is overridden to store it here, so it only
     * hears commits that pass the checks in onClick.
     */
    private View.OnClickListener mOnClickListener;

    private int mType;//评论或者回复评论
    /**
     * Remaining length: maxLength minus the calcTextSize of the current text. It goes negative
     * once the text is too long.
     */
    private int currentEnableSize;
    private int maxLength = 280;

    private Dialog mCommentDialog;

    private Comment cacheComment;//保存被回复的评论

    public CommentLayout(Context context) {
        super(context);
        init();
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.comment_layout, this, true);

        mCommentEdit = (EditText) findViewById(R.id.comment_edit);
        mTipsTxt = (TextView) findViewById(R.id.comment_tips);
        mCommentBtn = (Button) findViewById(R.id.comment_commit);
        mCommentBtn.setOnClickListener(this);
        mCommentEdit.addTextChangedListener(this);
        mCommentEdit.setOnEditorActionListener(this);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Pressing send works like tapping the commit button.
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            // Routed through onClick so that the same empty and length checks apply.
            onClick(mCommentBtn);
        }
        // Every editor action is reported as handled, not only send.
        return true;
    }

    public CharSequence getText() {
        return mCommentEdit.getText();
    }


    public void setHint(String hint) {
        mCommentEdit.setHint(hint);
    }


    public void select() {
        mCommentEdit.requestFocus();
        AndroidUtils.showKeyboard(getContext(), mCommentEdit);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public void onClick(View v) {
        // A disabled button means the edit text is empty, since onTextChanged disables it for zero
        // length.
        if (!mCommentBtn.isEnabled()) {
            ToastUtil.showToast(getContext(), R.string.comment_can_not_be_empty, Toast.LENGTH_SHORT);
            return;
        }
        String commentStr = mCommentEdit.getText().toString().trim();
        // The limit is checked on the trimmed text, measured in the units StringUtils.calcTextSize
        // uses.
        if (StringUtils.calcTextSize(commentStr) > 280) {
            ToastUtil.showToast(getContext(), R.string.comment_more_then_280_char, Toast.LENGTH_SHORT);
            return;
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled whenever any character is present, including spaces only.
        if (s.length() == 0) {
            mCommentBtn.setEnabled(false);
        } else {
            mCommentBtn.setEnabled(true);

        }
        int size = StringUtils.calcTextSize(s);
        currentEnableSize = maxLength - size;
        // The count appears only when 10 or fewer remain. For example, a size of 275 shows 5, and
        // a size of 290 shows -10.
        if (currentEnableSize <= 10) {
            mTipsTxt.setText(String.valueOf(currentEnableSize));
        } else {
            mTipsTxt.setText("");
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }


    public void showCommentLayout(int type) {
        // clear also drops cacheComment, so a comment to reply to must be cached after this call,
        // not before.
        clear();//先清空Edittext
        mType = type;
        Resources resources = getResources();
        String txt;
        // Any type other than TYPE_COMMENT gets the reply label.
        if (type == TYPE_COMMENT) {
            txt = resources.getString(R.string.comment_commit);
        } else {
            txt = resources.getString(R.string.reply_commit);
        }
        mCommentBtn.setText(txt);
        setVisibility(View.VISIBLE);

    }

    public void hideCommentLayout() {
        setVisibility(View.GONE);
    }

    public void showCommentDialog(int type) {
        clear();//先清空Edittext
        mType = type;
        Resources resources = getResources();
        String txt;
        if (type == TYPE_COMMENT) {
            txt = resources.getString(R.string.comment_commit);
        } else {
            txt = resources.getString(R.string.reply_commit);
        }
        mCommentBtn.setText(txt);
        // Each call builds a new dialog around this layout and replaces the stored reference, so
        // hideCommentDialog only reaches the latest one.
        mCommentDialog = new CommentDialog().createDialog(getContext(), this);
        mCommentDialog.show();
    }

    public void showCommentDialogInputVisible(int type) {
        clear();//先清空Edittext
        mType = type;
        Resources resources = getResources();
        String txt;
        if (type == TYPE_COMMENT) {
            txt = resources.getString(R.string.comment_commit);
        } else {
            txt = resources.getString(R.string.reply_commit);
        }
        mCommentBtn.setText(txt);
        // Same as showCommentDialog, except the dialog is built with the input-visible reply
        // style.
        mCommentDialog = new CommentDialog().createDialog(getContext(), this, R.style.reply_comment_dialog_inputVisible);
        mCommentDialog.show();
    }


    public void hideCommentDialog() {
        // Does nothing when no dialog has been created yet or the latest one is already hidden.
        if (mCommentDialog != null && mCommentDialog.isShowing())
            mCommentDialog.dismiss();
    }

    /**
     * Keeps the comment being replied to until clear runs, which each show method and the reply
     * reset call.
     */
    public void cacheComment(Comment comment) {
        this.cacheComment = comment;
    }

    public Comment getCacheComment() {
        return cacheComment;
    }


    /**
     * Leaves mType and the button label unchanged. Only the text, the hint and the cached comment
     * are reset.
     */
    public void clear() {
        cacheComment = null;
        mCommentEdit.setText("");
        mCommentEdit.setHint("");
    }


    public void resetToPreviousState() {
        // Only reply mode is reset. In comment mode the text stays as it is.
        if (mType == TYPE_REPLY) {
            //重置为评论
            clear();
            mCommentBtn.setText(R.string.comment_commit);
            mType = TYPE_COMMENT;
        }
    }

    public void setCommentBtnEnabled(boolean enabled) {
        mCommentBtn.setEnabled(enabled);
    }

    public EditText getCommentEdit() {
        return mCommentEdit;
    }
}
