/*
 * Lists videos as VideoItemView rows and, when tips are enabled, puts a prompt layout at position
 * 0. Each row stores its view type in a keyed tag, and getView reuses a recycled view only when
 * that tag matches the type needed; otherwise it builds a new view. Each new VideoItemView
 * receives the request object and the owner id.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.view.VideoItemView;

import java.util.ArrayList;

public class VideoForMateAdapter extends FixedHeaderListViewBaseAdapter {
	private int mOwnerId;
	private ArrayList<Video> mList;
	private Request mRequest;
	private boolean mTips;

	public VideoForMateAdapter(Context context, Request request) {
		super(context);
		mRequest = request;
	}

	/**
	 * The id is copied into each VideoItemView when it is created, so it reaches only views built
	 * after this call.
	 */
	public void setOwnerId(int ownerId) {
		mOwnerId = ownerId;
	}

	@Override
	public int getType() {
		return 1;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Video getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids come from the video's vid, not from the position.
		return getItem(position).getVid();
	}

	public void changeData(ArrayList<Video> list) {
		mList = list;
		notifyDataSetChanged();
	}

	public void addData(ArrayList<Video> list) {
		if (mList != null && list != null && list.size() > 0) {
			mList.addAll(list);
			notifyDataSetChanged();
		}
	}

	/**
	 * With tips on, position 0 shows the prompt in place of the first video, and the count does
	 * not grow to make room for it.
	 */
	public void isShowTips(boolean tips) {
		mTips = tips;
	}

	@Override
	public int getItemViewType(int position) {
		if (mTips && position == 0)
			return 1;
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types with the prompt, one without it.
		return mTips ? 2 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View currentView = convertView;
		// -1 matches no view type, so when no view is offered a new one is always built.
		int currentItemType = -1;
		if (currentView != null) {
			currentItemType = (Integer) convertView
					.getTag(R.id.tag_view_type_item);
		}
		int itemViewType = this.getItemViewType(position);

		// For example, with tips on, a recycled video row offered for position 0 has tag 0 while
		// type 1 is needed, so the prompt layout is inflated instead.
		if (itemViewType != currentItemType) {
			switch (itemViewType) {
			case 0:
				VideoItemView view = new VideoItemView(mContext, mRequest);
				view.setOwnerId(mOwnerId);
				convertView = view;
				convertView.setTag(R.id.tag_view_type_item, itemViewType);
				break;
			case 1:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.demand_prompt_layout, null);
				convertView.setTag(R.id.tag_view_type_item, itemViewType);
				break;
			}
		}
		// Only video rows are bound to data; the prompt layout has nothing to bind.
		if (itemViewType == 0) {
			((VideoItemView) convertView).bindValue(getItem(position));
		}
		return convertView;
	}
}
