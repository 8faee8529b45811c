/*
 * Lists each game's cat name in the same tips row layout that the hot search key list uses, over a
 * list that changeData swaps in.
 */
package com.ixsatro.gameshow.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Game;

import java.util.ArrayList;

public class SelectGameRecommendAdapter extends BaseAdapter {
	private ArrayList<Game> list;

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Game getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Replaces the list reference and redraws; a null list shows nothing.
	 */
	public void changeData(ArrayList<Game> list) {
		this.list = list;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on each call, convertView is ignored and the holder is never kept.
		ViewHolder viewHolder = new ViewHolder();
		convertView = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.search_tips_item, null);
		viewHolder.mTextView = (TextView) convertView
				.findViewById(R.id.tips_text);
		viewHolder.mTextView.setText(getItem(position).getCat_name());
		return convertView;
	}

	public static class ViewHolder {
		private TextView mTextView;
	}
}
