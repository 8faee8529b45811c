/*
 * Lists the user's collected videos, one row per CollectVideo with thumbnail, nick, date, sex
 * icon, title and duration. Tapping a row that has an image opens the video screen for its top_id.
 * The row's pull button opens a bottom dialog whose cancel-collect action is forwarded to an
 * ICollectCallBack together with the row position. This adapter never removes the item itself.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.DateUtil;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.CollectVideo;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.view.BottomDialog;

import java.util.ArrayList;

public class MyCollectVideoAdtapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Null until the first changeData or addData call; getCount treats null as empty.
	 */
	private ArrayList<CollectVideo> mList;

	private ImageLoader mImageLoader;

	public MyCollectVideoAdtapter(Context context) {
		this.mContext = context;
		this.mImageLoader = ImageUtils.getImageLoader(context);
	}

	/**
	 * Keeps the caller's list object itself, so later addData calls append into that same list;
	 * passing null empties the view.
	 */
	public void changeData(ArrayList<CollectVideo> mList) {
		this.mList = mList;
		notifyDataSetChanged();
	}

	/**
	 * Before any list is set, the given list is adopted as it is, even if null or empty; after
	 * that, null or empty pages are ignored and others are appended.
	 */
	public void addData(ArrayList<CollectVideo> mList) {
		if (this.mList == null) {
			changeData(mList);
			return;
		}
		if (mList == null || mList.size() <= 0) {
			return;
		}

		this.mList.addAll(mList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return (mList == null) ? 0 : mList.size();
	}

	@Override
	public CollectVideo getItem(int position) {
		return mList.get(position);
	}

	/**
	 * Uses the collected video's id, or -1 when no list is set.
	 */
	@Override
	public long getItemId(int position) {
		return (mList == null) ? -1 : mList.get(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.collect_video_view, null);
			viewHolder = new ViewHolder();
			viewHolder.videoImg = (NetworkImageView) convertView
					.findViewById(R.id.network_video_img);
			viewHolder.playBt = (ImageView) convertView
					.findViewById(R.id.playBt);
			viewHolder.titleTv = (TextView) convertView
					.findViewById(R.id.titleTv);
			viewHolder.datetimeTv = (TextView) convertView
					.findViewById(R.id.datetimeTv);
			viewHolder.imageViewPull = (ImageView) convertView
					.findViewById(R.id.ib_pull);
			viewHolder.gameExplain = (TextView) convertView
					.findViewById(R.id.game_explain);
			viewHolder.durationTv = (TextView) convertView
					.findViewById(R.id.duration_tv);
			viewHolder.imageSexuality = (ImageView) convertView
					.findViewById(R.id.sexuality);
			viewHolder.videoImg.setDefaultImageResId(R.drawable.default_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final CollectVideo collctVideo = getItem(position);

		viewHolder.titleTv.setText(collctVideo.getNick());
		// The click to open the video is only set when an image URL exists. Otherwise the image
		// and any older listener of a recycled row are cleared.
		if (!TextUtils.isEmpty(collctVideo.getImage_url())){
			viewHolder.videoImg.setImageUrl(collctVideo.getImage_url(), mImageLoader);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					VideoInforActivity.active(mContext, collctVideo.getTop_id());
				}
			});
		} else {
			viewHolder.videoImg.setImageUrl(null, mImageLoader);
			convertView.setOnClickListener(null);
		}

		viewHolder.datetimeTv.setText(DateUtil.formatDate(
				collctVideo.getAdd_time(), "yyyy-MM-dd"));

		// Sex 1 gets the boy icon; every other value, including 0, gets the girl icon.
		if (collctVideo.getSex() == 1) {
			viewHolder.imageSexuality.setImageResource(R.drawable.boy_icon);
		} else {
			viewHolder.imageSexuality.setImageResource(R.drawable.girl_icon);
		}
		// The position is captured at bind time, and the listener is replaced on each bind so a
		// recycled row reports its current position.
		final int posit = position;
		viewHolder.imageViewPull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showBottomDialog(collctVideo.getTop_id(), posit);
			}
		});

		viewHolder.gameExplain.setText(collctVideo.getTitle());
		viewHolder.durationTv.setText(StringUtils.formatDurtion(collctVideo
				.getDuration()));

		return convertView;
	}

	/** 底部弹出框 */
	private void showBottomDialog(final int top_id, final int position) {
		// Cancel only dismisses the dialog; cancel collect passes the current user's uid, the
		// top_id, the fixed type 2 and the row position to the callback.
		LogUtils.d("dev_tag", "top_id=" + top_id);
		final BottomDialog dialog = new BottomDialog(mContext);
		dialog.setContentView(R.layout.dialog_collerct_btn);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		TextView TvCancelCollect = (TextView) dialog
				.findViewById(R.id.cancel_collect);
		TvCancelCollect.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no callback registered, the click does nothing and the dialog stays open.
				if (mCollectCallBack != null) {
					mCollectCallBack.removeCollectVideo(Controller.getInstance(
							mContext).getUser().getUid(), top_id, 2, position);
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	/**
	 * Must be set before the user picks cancel collect, or that choice has no effect.
	 */
	public void setmCollectCallBack(ICollectCallBack mCollectCallBack) {
		this.mCollectCallBack = mCollectCallBack;
	}

	public interface ICollectCallBack {
		public void removeCollectVideo(int uid, int topId, int type, int posit);
	}

	private ICollectCallBack mCollectCallBack;

	/**
	 * Holds the row's views and is stored as the row tag, so recycled rows skip findViewById.
	 */
	class ViewHolder {
		NetworkImageView videoImg;
		TextView durationTv;
		TextView titleTv;
		TextView datetimeTv;
		ImageView playBt;
		ImageView imageViewPull;
		TextView gameExplain;
		ImageView imageSexuality;
	}
}
