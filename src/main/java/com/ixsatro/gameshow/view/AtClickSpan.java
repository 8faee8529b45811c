/*
 * A clickable span that passes its stored text to a Callback when tapped and draws it in a fixed
 * RGB colour.
 */
package com.ixsatro.gameshow.view;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public class AtClickSpan extends ClickableSpan {

	private CharSequence msg;

	private Callback callback;

	public AtClickSpan(CharSequence msg, Callback callback) {
		this.msg = msg;
		this.callback = callback;
	}


	public interface Callback {
		public void onCallback(String nick);
	}

	@Override
	public void onClick(View widget) {
		if (callback != null) {
			callback.onCallback(msg.toString());
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {//设置文本的颜色
		ds.setColor(Color.rgb(0x30,0xc0,0xa7));
	}
}
