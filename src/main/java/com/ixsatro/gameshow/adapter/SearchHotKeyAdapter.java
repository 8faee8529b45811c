/*
 * Lists the keyword of each hot search key in a tips row, over a list that changeData swaps in.
 */
package com.ixsatro.gameshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.HotSreachKey;

import java.util.List;

public class SearchHotKeyAdapter extends BaseAdapter {
	private List<HotSreachKey> list;

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public HotSreachKey getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Keeps the caller's list and redraws; a null list shows nothing.
	 */
	public void changeData(List<HotSreachKey> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, and the holder is never stored as
		// a tag, so no row is recycled.
		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.search_tips_item, null);
		viewHolder.mTextView = (TextView) convertView
				.findViewById(R.id.tips_text);
		viewHolder.mTextView.setText(getItem(position).getKeyword());
		return convertView;
	}

	public static class ViewHolder {
		private TextView mTextView;
	}
}
