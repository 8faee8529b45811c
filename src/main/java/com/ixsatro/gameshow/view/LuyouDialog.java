/*
 * Builds a two-button confirm dialog entirely in its constructor. The constructor inflates the
 * layout, sets the title and content, wires both buttons, then sizes the window to 280dp wide with
 * wrapped height and centres it vertically. Cancel only dismisses the dialog, while confirm first
 * calls the caller's listener and then dismisses.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.R;

public class LuyouDialog extends Dialog {

    public LuyouDialog(Context context,String title,String content,String confirmStr,String cancelStr,final View.OnClickListener clickListener) {
        super(context, R.style.dialog);
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.luyou_dialog, null, false); //关联布局
        TextView titletTextView = (TextView) view.findViewById(R.id.title);
        TextView contentTextView = (TextView) view.findViewById(R.id.content);
        titletTextView.setText(title);
        contentTextView.setText(content);
        Button cancelBtn = (Button) view.findViewById(R.id.cancel);
        // A null or empty cancelStr keeps the label defined in the layout.
        if(!TextUtils.isEmpty(cancelStr)){
            cancelBtn.setText(cancelStr);
        }
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirmBtn = (Button) view.findViewById(R.id.confirm);
        // A null or empty confirmStr hides the confirm button, leaving a cancel-only dialog.
        if(TextUtils.isEmpty(confirmStr)){
            confirmBtn.setVisibility(View.GONE);
        }else{
            confirmBtn.setText(confirmStr);
        }
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // The caller's listener runs before dismiss, so the dialog is still showing while
               // it runs.
               clickListener.onClick(v);
                dismiss();
            }
        });
        setContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        Window dialogWindow = getWindow();
        // dip2px turns 280dp into pixels for this screen. The window size set here bounds the
        // MATCH_PARENT content set just above.
        dialogWindow.setLayout(AndroidUtils.dip2px(context,280),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        dialogWindow.setGravity(Gravity.CENTER_VERTICAL);
    }



}
