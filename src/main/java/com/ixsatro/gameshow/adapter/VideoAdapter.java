package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.view.VideoItemView;

/**
 * Video list of the video screens: the rows, data and paging of VideoForMateAdapter (no tips row),
 * plus the row flags those screens set. changeData replaces the rows (first page), addData
 * appends a page.
 */
public class VideoAdapter extends VideoForMateAdapter {
	private Request mRequest;
	private int mOwnerId;
	private boolean mShowDeleteButton;
	private boolean mDynamic;
	private boolean mHideDivier;
	/** The list shown (the one VideoForMateAdapter holds; addData appends to it). */
	private ArrayList<Video> mVideos;
	/** A row's video deleted by its owner leaves the list. */
	private final VideoItemView.CallBack mRemoveCallBack = new VideoItemView.CallBack() {
		@Override
		public void onRemoveVideo(Video video) {
			// Since mVideos is the list passed to super.changeData, removing from it removes the
			// row; a refresh runs only when the video was in the list.
			if (mVideos != null && mVideos.remove(video)) {
				notifyDataSetChanged();
			}
		}
	};

	public VideoAdapter(Context context, Request request) {
		super(context, request);
		mRequest = request;
	}

	@Override
	public void setOwnerId(int ownerId) {
		// Passed on to VideoForMateAdapter and also kept here for each row view.
		super.setOwnerId(ownerId);
		mOwnerId = ownerId;
	}

	/** 是否显示删除按钮 */
	public void isShowDeleteButton(boolean isShow) {
		// Applies to rows bound afterwards; it triggers no refresh.
		mShowDeleteButton = isShow;
	}

	public void isDynamic(boolean isDynamic) {
		mDynamic = isDynamic;
	}

	public void setHideDivier(boolean hideDivier) {
		mHideDivier = hideDivier;
	}

	@Override
	public void changeData(ArrayList<Video> list) {
		// Kept before handing the list on, so the remove callback works on the list being shown.
		mVideos = list;
		super.changeData(list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new VideoItemView(mContext, mRequest);
			// New rows are tagged 0 under tag_view_type_item.
			convertView.setTag(R.id.tag_view_type_item, 0);
		}
		// The flags are applied on every bind, before VideoForMateAdapter binds the video, since
		// rows are recycled between adapters of the same type.
		VideoItemView view = (VideoItemView) convertView;
		view.setOwnerId(mOwnerId);
		view.setCallBack(mRemoveCallBack);
		view.isShowDeleteButton(mShowDeleteButton);
		view.isDynamic(mDynamic);
		if (mHideDivier) {
			view.setListDivierVisibility(View.GONE);
		}
		return super.getView(position, convertView, parent);
	}
}
