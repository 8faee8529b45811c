/*
 * Fills a list with a single placeholder row whose message depends on the reason given at
 * construction: no network, no data, or any other value, which shows blank text.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.gameshow.R;

public class NoDataAdapter extends BaseAdapter {
	public static final int REASON_NO_DATA = 0x00;
	public static final int REASON_NO_NETWORK = 0x01;
	private int mNoDataReason;
	private Context mContext;

	public NoDataAdapter(Context context, int reason) {
		mNoDataReason = reason;
		mContext = context;
	}

	@Override
	public int getCount() {
		// Always one row, whatever the reason.
		return 1;
	}

	@Override
	public Object getItem(int position) {
		// There is no data object; the position itself is returned.
		return position;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public long getItemId(int position) {
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Color, gravity and size are set only when the TextView is created; background and
			// text are set on every call.
			TextView img = new TextView(mContext);
			img.setTextColor(0xFF888888);
			img.setGravity(Gravity.CENTER);

			img.setTextSize(24);
			convertView = img;
		}
		TextView img = (TextView) convertView;
		img.setBackgroundResource(R.drawable.list_empty);
		if (mNoDataReason == REASON_NO_NETWORK) {
			img.setText("网络不给力, 再刷新一下吧");
		} else if (mNoDataReason == REASON_NO_DATA) {
			img.setText("呼~还是空空滴!");
		}else{
			img.setText("");
		}
		return convertView;
	}
}
