/*
 * A two-mode file dialog. In rename mode it shows an edit box prefilled with the file name; in
 * delete mode it asks for confirmation. Both modes report back through Callback with the list
 * position given at construction. The constructor stores its arguments before calling initUI,
 * which reads showEdit and fileName. A clear button beside the edit box follows the box's text and
 * focus, and onClick routes each button to dismissal, validation or the callback.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ToastUtil;

public class CommonDialog extends Dialog implements View.OnClickListener {
    private Context mContext;
    private LinearLayout mDeleteDialogLayout;
    private LinearLayout mRenameDialogLayout;
    private EditText mRenameTipsEdit;
    private ImageButton mRenameClearEditBtn;
    private Button mRenameConfirmBtn;
    private Button mRenameCancleBtn;
    private Button mDeleteConfirmBtn;
    private Button mDeleteCancleBtn;
    private boolean showEdit;
    private String fileName;
    private int filePositon;
    private Callback mCallback;

    public CommonDialog(Context context, boolean isShowEdit, int filePositon, Callback callback, String fileName) {
        super(context, R.style.dialog);
        mContext = context;
        // Taps outside do not close it, so it closes only through its buttons or the back key.
        setCanceledOnTouchOutside(false);
        this.showEdit = isShowEdit;
        this.filePositon = filePositon;
        this.mCallback = callback;
        this.fileName = fileName;
        initUI(showEdit);
    }

    /**
     * Hides the clear button when the box loses focus. On focus gain it shows the button only if
     * the box holds text.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (v == mRenameTipsEdit) {
                    mRenameClearEditBtn.setVisibility(View.GONE);
                }
            } else {
                if (v == mRenameTipsEdit) {
                    if (mRenameTipsEdit.length() > 0) {
                        mRenameClearEditBtn.setVisibility(View.VISIBLE);
                    } else {
                        mRenameClearEditBtn.setVisibility(View.GONE);
                    }
                }
            }

        }
    };

    /**
     * position is the filePositon given at construction. toRename gets the trimmed name exactly as
     * typed.
     */
    public interface Callback {
        public void toRename(int position, String fileName);

        public void toDelete(int position);
    }

    /**
     * Both modes share one content view, and the showEdit field picks which layout is visible. All
     * listeners are attached in either mode.
     */
    public void initUI(boolean isShowEdit) {
        this.setContentView(R.layout.common_dialog);
        mDeleteDialogLayout = (LinearLayout) findViewById(R.id.delete_dialog_content);
        mRenameDialogLayout = (LinearLayout) findViewById(R.id.rename_dialog_content);
        mRenameConfirmBtn = (Button) findViewById(R.id.rename_dialog_confirm_btn);
        mRenameCancleBtn = (Button) findViewById(R.id.rename_dialog_cancle_btn);

        mDeleteConfirmBtn = (Button) findViewById(R.id.delete_dialog_confirm_btn);
        mDeleteCancleBtn = (Button) findViewById(R.id.delete_dialog_cancle_btn);
        mRenameClearEditBtn = (ImageButton) findViewById(R.id.rename_clear_dialog_input);
        mRenameTipsEdit = (EditText) findViewById(R.id.rename_dialog_input_edit);
        mRenameTipsEdit.setOnFocusChangeListener(focusChangeListener);
        if (showEdit) {
            mRenameDialogLayout.setVisibility(View.VISIBLE);
            mDeleteDialogLayout.setVisibility(View.GONE);
            String name = fileName;
            // A trailing ".mp4" is cut by its four characters, so "clip.mp4" is prefilled as
            // "clip"; other names are shown whole.
            if(!TextUtils.isEmpty(fileName)&&fileName.endsWith(".mp4")){
                name = fileName.substring(0, fileName.length() - 4);
            }
            // The text is set before the watcher below is added, so it does not trigger the
            // watcher. The clear button's first state comes from the focus listener.
            mRenameTipsEdit.setText(name);
        } else {
            mRenameDialogLayout.setVisibility(View.GONE);
            mDeleteDialogLayout.setVisibility(View.VISIBLE);
        }
        mRenameTipsEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown whenever the box holds text and hidden once it is
                // emptied.
                if (s.length() == 0) {
                    mRenameClearEditBtn.setVisibility(View.GONE);
                } else {
                    mRenameClearEditBtn.setVisibility(View.VISIBLE);
                }
            }
        });
        mRenameConfirmBtn.setOnClickListener(this);
        mRenameCancleBtn.setOnClickListener(this);
        mDeleteConfirmBtn.setOnClickListener(this);
        mDeleteCancleBtn.setOnClickListener(this);
        mRenameClearEditBtn.setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        if(view == mRenameCancleBtn){
            dismiss();
            AndroidUtils.hideKeyboard(mRenameCancleBtn);
        }else if(view == mRenameConfirmBtn){
            // The name is trimmed before the check, so one made only of spaces counts as empty.
            String videoName = mRenameTipsEdit.getText().toString().trim();
            if(mCallback!=null){
                // With a callback, an empty name shows a toast and returns without dismissing.
                // Without a callback, the dialog closes with no check.
                if(TextUtils.isEmpty(videoName)){
                    ToastUtil.showToast(getContext(), R.string.input_file_name_tips, Toast.LENGTH_SHORT);
                    return;
                }
                mCallback.toRename(filePositon,videoName);
                AndroidUtils.hideKeyboard(mRenameConfirmBtn);
            } 
            dismiss();
        }else if(view == mDeleteCancleBtn){
            dismiss();
        } else if(view == mDeleteConfirmBtn){
            if(mCallback!=null){
                System.out.println("mCallback = "+mCallback+",delete");
                mCallback.toDelete(filePositon);
            }
            dismiss();
        }else if(view == mRenameClearEditBtn){
            // isShown is true only when the box and its parents are visible, which holds in rename
            // mode.
            if (mRenameTipsEdit.isShown()) {
                mRenameTipsEdit.setText("");
            }
        }
    }

    /**
     * Delegates to Dialog's default, which cancels the dialog when it is cancelable.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
