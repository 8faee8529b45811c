/*
 * Feeds a list view with Level rows. chageData swaps in a new list and refreshes, and getView
 * shows each level's name in a centred black TextView built in code, which is reused when the list
 * recycles a row.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.model.Level;

import java.util.List;

/**
 * Level groups to pick from; each row shows the level name. A null list shows nothing.
 */
public class LevelAdapter extends BaseAdapter {
	private Context mContext;
	private List<Level> mList;

	public LevelAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the given list itself, not a copy; with null the list shows no rows.
	 */
	public void chageData(List<Level> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Level getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is the level's own id, so ids come from the data rather than from the
		// position.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView textView = (TextView) convertView;
		// Styling is set only on a new view; a recycled one keeps it and just gets new text.
		if (textView == null) {
			textView = new TextView(mContext);
			textView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			int padding = AndroidUtils.dip2px(mContext, 12);
			textView.setPadding(padding, padding, padding, padding);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			textView.setTextColor(Color.BLACK);
		}
		textView.setText(getItem(position).getName());
		return textView;
	}
}
