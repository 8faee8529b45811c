/*
 * A modal loading dialog that uses the loading_dialog style and a transparent loading_activity
 * layout, and cannot be dismissed by touching outside it.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixsatro.gameshow.R;

/**
 * 等待对话框
 * 
 */
public class WaitDialog extends Dialog {
	/**
	 * 构造函数
	 * 
	 * @param context
	 *            上下文
	 */
	public WaitDialog(Context context) {
		super(context, R.style.loading_dialog);
		// 设置等待对话框的内容视图
		LayoutInflater inflater = LayoutInflater.from(context);
		View view = inflater.inflate(R.layout.loading_activity, null, false);
		// 设置view背景色
		view.setBackgroundColor(0x00000000);
		// 设置点击对话框外无效
		setCanceledOnTouchOutside(false);
		setContentView(view);
	}
}
