/*
 * Backs the home screen list, where up to three fixed module rows (activity banner, hot games
 * strip, hot commentary strip) sit above a growing list of recommended videos. Two switches read
 * once from preferences decide whether the activity and hot game rows exist, while the hot
 * commentary row is always present. getCount, getItem and getItemViewType must agree on the
 * resulting position layout. getView builds a new module view whenever the recycled one was made
 * for another type.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dordero.core.utils.PreferencesUtils;
import com.special.ResideMenu.ResideMenu;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.IndexRecommendVideo;
import com.ixsatro.gameshow.model.RecommendAct;
import com.ixsatro.gameshow.view.RecommendActView;
import com.ixsatro.gameshow.widget.HomeHotCommentaryViewLayout;
import com.ixsatro.gameshow.widget.HomeHotGameViewLayout;
import com.ixsatro.gameshow.widget.MainPageVideoLayout;

import java.util.ArrayList;

public class HomeVideoAdapter extends BaseAdapter {

	private ArrayList<IndexRecommendVideo> mVideoList = new ArrayList<>();
	private ArrayList<Game> mHotGameList = new ArrayList<>();
	private ArrayList<Commentray> mHotCommentrayList = new ArrayList<>();
	public static final int TYPE_HOT_COMMENTRAY = 0;

	public static final int TYPE_RECOMMEND_VIDEO = 1;
	public static final int TYPE_HOT_GAME = 2;

	public static final int TYPE_ACTIVITY = 3;

	private Context mContext;
	/**
	 * Recomputed on every getCount call; it carries nothing between calls.
	 */
	int count = 0;
	public HomeHotGameViewLayout mHomeHotGameViewLayout;

	public HomeHotCommentaryViewLayout mHomeHotCommentaryViewLayout;
	private RecommendAct mRecommentAct;
	private ResideMenu mResideMenu;
	//活动开关
	private boolean mActSwitchOpened;
	//热门游戏列表开启开关
	private boolean mHotGameSwitchOpened;

	public HomeVideoAdapter(Context context, ResideMenu resideMenu) {
		super();
		this.mContext = context;
		this.mResideMenu = resideMenu;
		// Both switches default to 1 (on) when the key is missing, and they are read only here, so
		// a later preference change takes effect only in a new adapter.
		mHotGameSwitchOpened = PreferencesUtils.getInt(mContext, "hot_game_module_switch", 1) == 1;
		mActSwitchOpened = PreferencesUtils.getInt(mContext, "module_switch_2", 1) == 1;
	}

	@Override
	public int getCount() {
		// Three module rows minus each disabled one, plus the videos. Example: both switches on
		// with 5 videos gives 3 + 5 = 8 rows, both off gives 1 + 5 = 6.
		count = 3;
		if (!mHotGameSwitchOpened) {
			count--;
		}
		if (!mActSwitchOpened){
			count--;
		}
		count = count + (mVideoList == null ? 0 : mVideoList.size());
		return count;

	}

	/**
	 * Header rows return the activity object or a whole module list. Video rows return one video,
	 * offset by the number of header rows: 3 with both switches on, 1 with both off, 2 otherwise.
	 * Example: both on, position 4 maps to video index 1.
	 */
	@Override
	public Object getItem(int position) {
		Object obj = null;
		if (position == 0) {//处理第一页数据
			obj = mActSwitchOpened ? mRecommentAct : (mHotGameSwitchOpened ? mHotGameList : mHotCommentrayList);
		} else if (position == 1) {//处理第二页数据
			if (mActSwitchOpened && mHotGameSwitchOpened) {
				obj = mHotGameList;
			} else if (!mActSwitchOpened && !mHotGameSwitchOpened) {
				obj = mVideoList.get(position - 1);
			} else {
				obj = mHotCommentrayList;
			}
		} else if (position == 2) {//处理第三页数据
			if (mActSwitchOpened && mHotGameSwitchOpened) {
				obj = mHotCommentrayList;
			} else if (!mActSwitchOpened && !mHotGameSwitchOpened) {
				obj = mVideoList.get(position - 1);
			} else {
				obj = mVideoList.get(position - 2);
			}
		} else {//处理第四页以后数据
			if (mActSwitchOpened && mHotGameSwitchOpened) {
				obj = mVideoList.get(position - 3);
			} else if (!mActSwitchOpened && !mHotGameSwitchOpened) {
				obj = mVideoList.get(position - 1);
			} else {
				obj = mVideoList.get(position - 2);
			}
		}
		return obj;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 4;
	}

	/**
	 * Null or empty data is ignored. Hot game and hot commentary lists are replaced by the given
	 * list itself while videos are appended; data is a raw list, so its elements must match the
	 * type.
	 */
	public void addData(int type, ArrayList data) {
		if (data == null || data.isEmpty()) {
			return;
		}
		if (type == TYPE_HOT_GAME) {
			mHotGameList = data;
		} else if (type == TYPE_HOT_COMMENTRAY) {
			mHotCommentrayList = data;
		} else if (type == TYPE_RECOMMEND_VIDEO) {
			mVideoList.addAll(data);
		}
		notifyDataSetChanged();
	}

	public void addActivity(RecommendAct data) {
		mRecommentAct = data;
		notifyDataSetChanged();
	}

	/**
	 * Takes the caller's list as the video list; empty input returns early, so this cannot clear
	 * the videos.
	 */
	public void changeData(ArrayList<IndexRecommendVideo> data) {

		if (data == null || data.isEmpty()) {
			return;
		}
		this.mVideoList = data;
		notifyDataSetChanged();
	}

	/**
	 * Mirrors getItem: position 0 is the activity row if enabled, else hot games if enabled, else
	 * hot commentary, and every position past the header rows is a video.
	 */
	@Override
	public int getItemViewType(int position) {
		int type = -1;
		if (position == 0) {
			type = mActSwitchOpened ? TYPE_ACTIVITY : (!mHotGameSwitchOpened ? TYPE_HOT_COMMENTRAY : TYPE_HOT_GAME);
		} else if (position == 1) {
			type = (mActSwitchOpened && mHotGameSwitchOpened) ? TYPE_HOT_GAME : ((!mActSwitchOpened && !mHotGameSwitchOpened) ? TYPE_RECOMMEND_VIDEO : TYPE_HOT_COMMENTRAY);
		} else if (position == 2) {
			type = (mActSwitchOpened && mHotGameSwitchOpened) ? TYPE_HOT_COMMENTRAY : ((!mActSwitchOpened && !mHotGameSwitchOpened) ? TYPE_RECOMMEND_VIDEO : TYPE_RECOMMEND_VIDEO);
		} else {
			type = (mActSwitchOpened && mHotGameSwitchOpened) ? TYPE_RECOMMEND_VIDEO : TYPE_RECOMMEND_VIDEO;
		}

		return type;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int currentItemType = -1;
		if (convertView != null) {
			// Every view this adapter creates is tagged with its type here, so the unboxing cast
			// holds for recycled views made by this adapter.
			currentItemType = (Integer) convertView.getTag(R.id.tag_view_type_item);
		}

		int type = getItemViewType(position);
		if (type != currentItemType) {
			switch (type) {
			case TYPE_HOT_COMMENTRAY:
				// The public fields point to the most recently created module views, which need
				// not be the ones on screen.
				mHomeHotCommentaryViewLayout = new HomeHotCommentaryViewLayout(mContext);
				convertView = mHomeHotCommentaryViewLayout;
				break;
			case TYPE_HOT_GAME:
				mHomeHotGameViewLayout = new HomeHotGameViewLayout(mContext);
				convertView = mHomeHotGameViewLayout;
				break;
			case TYPE_RECOMMEND_VIDEO:
				convertView = new MainPageVideoLayout(mContext);
				break;
			case TYPE_ACTIVITY:
				convertView = new RecommendActView(mContext);
				break;
			}
			convertView.setTag(R.id.tag_view_type_item, type);
		}

		Object obj = getItem(position);

		if (type == TYPE_HOT_GAME) {
			HomeHotGameViewLayout hhgViewLayout = (HomeHotGameViewLayout) convertView;
			// The strip scrolls horizontally, so it is registered as an ignored view of the
			// ResideMenu to keep the menu swipe from taking its gestures.
			mResideMenu.addIgnoredView(hhgViewLayout.getHorizontalScrollView());
			// An empty list leaves the strip's previous data in place.
			if (!mHotGameList.isEmpty()) {
				hhgViewLayout.setData(mHotGameList);
			}
		} else if (type == TYPE_HOT_COMMENTRAY) {
			HomeHotCommentaryViewLayout hhcViewLayout = (HomeHotCommentaryViewLayout) convertView;
			mResideMenu.addIgnoredView(hhcViewLayout.getHorizontalScrollView());
			if (!mHotCommentrayList.isEmpty()) {
				hhcViewLayout.setData(mHotCommentrayList);
			}
			mResideMenu.addIgnoredView(hhcViewLayout.getHorizontalScrollView());
		} else if (type == TYPE_RECOMMEND_VIDEO) {
			MainPageVideoLayout mpvlayout = (MainPageVideoLayout) convertView;
			IndexRecommendVideo iv = (IndexRecommendVideo) obj;
			mpvlayout.initData(iv);
		}else if (type == TYPE_ACTIVITY){
			RecommendActView recommendActView = (RecommendActView) convertView;
			// mRecommentAct stays null until addActivity is called and is bound as it is.
			recommendActView.bindValue(mRecommentAct);
		}

		return convertView;
	}
}
