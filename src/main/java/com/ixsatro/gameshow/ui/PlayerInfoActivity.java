/*
 * Shows one user's profile: a header with the user's data above a list that switches between four
 * tabs, each with its own adapter, page index and total count. A tab click records the clicked
 * view in mCurrentClickView, and every paging helper and loadData pick the tab's fields by
 * matching that view's id against ids. Pulling down resets the current tab's page and reloads it.
 * Pulling up advances the page only while hasMoreData allows. Each result callback replaces the
 * adapter's data on page zero and appends on later pages.
 */
package com.ixsatro.gameshow.ui;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.LogUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyGamesAdapter;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.http.rs.UserResult;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.PlayerHeaderView;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.widget.FixedHeaderListView;

import java.util.ArrayList;

public class PlayerInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener,
		PlayerHeaderView.CallBack {
	/**
	 * Both extras are written by active; onCreate reads only the uid, defaulting to 0 when it is
	 * absent.
	 */
	private static final String EXTRA_UID = "uid";

	private static final String EXTRA_USER = "user";
	private Controller mController;
	private View mCurrentClickView = null;
	/**
	 * Parallel to ids: index i gives the label and the view id of tab i, and every tab dispatch in
	 * this class compares against ids[0] to ids[3].
	 */
	private final int[] buttonTexts = { R.string.player_dynamic, R.string.player_game, R.string.player_player,
			R.string.player_fans, };
	private final int[] ids = { R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3,
			R.id.navigation_bar_4, };
	private int userId;
	private User mUser;
	private LinearLayout mNavigationBar;
	/**
	 * Counts selections of the first tab so that its first selection, made by initView right after
	 * resetting this to 0, is not logged as an analytics event.
	 */
	private int mNavigationBar1ClickCount;
	private FixedHeaderListView mListView;
	private LinearLayout mFixedHeader;
	private PlayerHeaderView mHeaderView;

	protected VideoAdapter mDynamicAdapter;

	protected MyGamesAdapter mMyGamesAdapter;

	protected MyPlayerAdapter mMyPlayerAdapter;

	protected MyPlayerAdapter mMyFansAdapter;

	/**
	 * Each tab keeps its own zero-based page index and the server's total count, so switching tabs
	 * does not lose another tab's paging position.
	 */
	private int mDynamicPageIndex = 0;
	private int mDynamicTotalCount = 0;

	private int mMyGamesPageIndex = 0;
	private int mMyGamesTotalCount = 0;

	private int mMyFansPageIndex = 0;
	private int mMyFansTotalCount = 0;

	private int mMyPlayerPageIndex = 0;
	private int mMyPlayerTotalCount = 0;

	/**
	 * Sort value sent only with the first tab's request; a tab click resets it to 1, and
	 * mSortOnClickListener changes it.
	 */
	protected int mSortType;

	/**
	 * Calls user.getUid(), so user must be non-null; the uid is stored separately because onCreate
	 * reads only that extra.
	 */
	public static void active(Context context, User user) {
		LogUtils.d("active user");
		Intent intent = new Intent(context, PlayerInfoActivity.class);
		intent.putExtra(EXTRA_USER, user);
		intent.putExtra(EXTRA_UID, user.getUid());
		context.startActivity(intent);
	}

	public static void active(Context context, int userId) {
		LogUtils.d("active userId");
		Intent intent = new Intent(context, PlayerInfoActivity.class);
		intent.putExtra(EXTRA_UID, userId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		LogUtils.d("onCreate");
		super.onCreate(arg0);

		// Adapters are built before initView because initView sets the first adapter's owner and
		// attaches it to the list, and initUserData runs last because it needs mHeaderView.
		mController = Controller.getInstance(mContext);
		userId = getIntent().getIntExtra(EXTRA_UID, 0);

		IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		registerReceiver(mDownloadReceiver, intentFilter);

		mDynamicAdapter = new VideoAdapter(this, mRequest);

		mMyGamesAdapter = new MyGamesAdapter(this, mRequest);
		mMyPlayerAdapter = new MyPlayerAdapter(this, mRequest);
		mMyFansAdapter = new MyPlayerAdapter(this, mRequest);

		initView();
		initUserData();
	}

	@Override
	protected void onResume() {
		LogUtils.d("onResume");
		super.onResume();
	}

	/**
	 * Fills the header from mUser when present, then requests fresh user info when mUser is null
	 * or its focus state is 0, sending the viewer's uid or 0 when nobody is logged in.
	 */
	private void initUserData() {
		if (mUser != null) {
			mHeaderView.setData(mUser);
		}

		if (mUser == null || mUser.getFocus_user_state() == 0) {
			User user = mController.getUser();
			mRequest.loadUserInfo(userId, user == null ? 0 : user.getUid(), userCallback);
		}
	}

	private void initView() {
		setContentView(R.layout.activity_info_common);
		findViewById(R.id.fl_root_header).setVisibility(View.GONE);
		User user = mController.getUser();
		// Viewing one's own profile gets a different title, lets the first adapter know the owner,
		// and shows an edit button whose result triggers initUserData through onActivityResult.
		if (user != null && user.getUid() == userId) {
			setBarTitle("个人中心");
			mDynamicAdapter.setOwnerId(userId);
			ImageView right_img = getBarRightImg();
			right_img.setImageResource(R.drawable.edit_user_info);
			right_img.setVisibility(View.VISIBLE);
			right_img.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(PlayerInfoActivity.this, MyUserInfoActivity.class);
					startActivityForResult(intent, 0);
				}
			});
		} else {
			setBarTitle("玩家");
		}
		getBarTitle().setTextColor(getResources().getColor(R.color.white_text_color));
		setTitleLeft().setImageResource(R.drawable.white_back_icon);

		FrameLayout rootView = (FrameLayout) findViewById(R.id.content);

		mListView = new FixedHeaderListView(this);
		mListView.getRefreshableView().setDivider(null);

		// The content frame is emptied so the list is its first child, and the fixed navigation
		// header is added after it so it draws above the list.
		rootView.removeAllViews();
		rootView.addView(mListView);

		SyncNavigationBar syncBar = new SyncNavigationBar(this, buttonTexts, ids);
		syncBar.setOnClickListener(this);

		FrameLayout.LayoutParams fixedParam = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 固定头部nav bar
		mFixedHeader = syncBar.getFixedHeader();
		rootView.addView(mFixedHeader, fixedParam);

		mNavigationBar = syncBar.getNavigationBar();

		mHeaderView = new PlayerHeaderView(this, mRequest, this);
		mHeaderView.setOnClickListener(mSortOnClickListener);

		// The header view and the scrolling navigation bar become list headers, and setup runs
		// only after both headers and the fixed header are added.
		mListView.addHeaderView(mHeaderView);
		mListView.addHeaderView(mNavigationBar);
		mListView.addFixedHeaderView(mFixedHeader);
		mListView.setup();

		mListView.setOnItemClickListener(this);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				resetPageIndex();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// The footer's has-more flag is updated on every pull-up so the list stops
				// offering further pages once the current tab is exhausted.
				boolean hasMore = hasMoreData();
				if (hasMore) {
					pageIndexIncrease();
					loadData();
				} else {
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data, 0);
				}
				mListView.setHasMoreData(hasMore);
			}
		});

		// Reset just before the programmatic selection of the first tab, so that selection is the
		// uncounted one.
		mNavigationBar1ClickCount = 0;
		syncBar.check(R.id.navigation_bar_1);
		setBackFrontActivity();
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	/**
	 * Uses pages of ten items: with pageIndex 1 and totalCount 25, 25 > 20 gives true, while
	 * totalCount 20 gives false; with no tab chosen both values stay 0 and the result is false.
	 */
	private boolean hasMoreData() {
		int pageIndex = 0;
		int totalCount = 0;
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				pageIndex = mDynamicPageIndex;
				totalCount = mDynamicTotalCount;
			} else if (id == ids[1]) {
				pageIndex = mMyGamesPageIndex;
				totalCount = mMyGamesTotalCount;
			} else if (id == ids[2]) {
				pageIndex = mMyPlayerPageIndex;
				totalCount = mMyPlayerTotalCount;
			} else if (id == ids[3]) {
				pageIndex = mMyFansPageIndex;
				totalCount = mMyFansTotalCount;
			}
		}
		if (totalCount <= (pageIndex + 1) * 10) {
			return false;
		}
		return true;
	}

	private int getPageIndex() {
		int pageIndex = 0;
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				pageIndex = mDynamicPageIndex;
			} else if (id == ids[1]) {
				pageIndex = mMyGamesPageIndex;
			} else if (id == ids[2]) {
				pageIndex = mMyPlayerPageIndex;
			} else if (id == ids[3]) {
				pageIndex = mMyFansPageIndex;
			}
		}
		return pageIndex;
	}

	private void resetPageIndex() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				mDynamicPageIndex = 0;
			} else if (id == ids[1]) {
				mMyGamesPageIndex = 0;
			} else if (id == ids[2]) {
				mMyPlayerPageIndex = 0;
			} else if (id == ids[3]) {
				mMyFansPageIndex = 0;
			}
		}
	}

	/**
	 * Only steps back when the index is above zero, so a failed load can never drive the page
	 * index negative.
	 */
	private void pageIndexDiscrease() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0] && mDynamicPageIndex > 0) {
				mDynamicPageIndex--;
			} else if (id == ids[1] && mMyGamesPageIndex > 0) {
				mMyGamesPageIndex--;
			} else if (id == ids[2] && mMyPlayerPageIndex > 0) {
				mMyPlayerPageIndex--;
			} else if (id == ids[3] && mMyFansPageIndex > 0) {
				mMyFansPageIndex--;
			}
		}
	}

	private void pageIndexIncrease() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				mDynamicPageIndex++;
			} else if (id == ids[1]) {
				mMyGamesPageIndex++;
			} else if (id == ids[2]) {
				mMyPlayerPageIndex++;
			} else if (id == ids[3]) {
				mMyFansPageIndex++;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Clicking the already selected tab does nothing, so the list is not reset and the sort
		// type survives.
		if (mCurrentClickView != null && mCurrentClickView == v) {
			return;
		}
		// Switching tabs restores sort type 1 before the new tab is shown.
		mSortType = 1;
		mCurrentClickView = v;
		int viewId = v.getId();

		// Ignores views whose id is not one of the four tab ids, though mCurrentClickView has
		// already been set to them.
		for (int i = 0; i < ids.length; i++) {
			if (viewId == ids[i]) {
				onNavigationBarClick(viewId);
				break;
			}
		}
	}

	private void onNavigationBarClick(int viewId) {
		if (ids[0] == viewId) {
			if (mNavigationBar1ClickCount > 0) {
				MobclickAgent.onEvent(mContext, "click_player_dynamic");// 用户动态
			}
			mNavigationBar1ClickCount++;
			// Only the first tab turns on the adapter's delete button and dynamic mode, and only
			// it hides the header's sort image.
			mDynamicAdapter.isShowDeleteButton(true);
			mDynamicAdapter.isDynamic(true);
			mListView.setAdapter(mDynamicAdapter);
			mHeaderView.setSortImageViewHide(true);
		} else if (ids[1] == viewId) {
			MobclickAgent.onEvent(mContext, "click_player_game");// 个人游戏
			mListView.setAdapter(mMyGamesAdapter);
			mHeaderView.setSortImageViewHide(false);
		} else if (ids[2] == viewId) {
			MobclickAgent.onEvent(mContext, "click_player_playmate");// 玩家玩友
			mListView.setAdapter(mMyPlayerAdapter);
			mHeaderView.setSortImageViewHide(false);
		} else if (ids[3] == viewId) {
			MobclickAgent.onEvent(mContext, "click_player_fans");// 玩家粉丝
			mListView.setAdapter(mMyFansAdapter);
			mHeaderView.setSortImageViewHide(false);
		}

		// 每次切换之前reset listview的状态
		mListView.setHasMoreData(true);
		// An empty list opens its header, which is the visible refresh state before any data
		// arrives for this tab.
		if (mListView.isEmpty()) {
			mListView.openHeader();
		}

	}

	/**
	 * Requests the current tab's page for the viewed user, passing the viewer's uid or 0 when
	 * logged out; only the first tab sends mSortType, the others send -1.
	 */
	private void loadData() {
		if (mCurrentClickView == null) {
			return;
		}
		int viewId = mCurrentClickView.getId();
		User user = mController.getUser();
		int loginId = user == null ? 0 : user.getUid();
		if (ids[0] == viewId) {
			mRequest.loadDataByUid(userId, loginId, 1, mDynamicPageIndex, mSortType,
					videoCallBack);
		} else if (ids[1] == viewId) {
			mRequest.loadDataByUid(userId, loginId, 4, mMyGamesPageIndex, -1, gameCallBack);
		} else if (ids[2] == viewId) {
			mRequest.loadDataByUid(userId, loginId, 3, mMyPlayerPageIndex, -1, playerCallBack);
		} else if (ids[3] == viewId) {
			mRequest.loadDataByUid(userId, loginId, 6, mMyFansPageIndex, -1, fansCallBack);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row's type and payload come from view tags set by the adapters; types other than 1
		// and 2 are ignored.
		int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
		Object data = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);

		if (1 == type) {// 点击视频事件
			Video video = (Video) data;
			// A video with a positive rid opens ForwordInfoActivity, any other video opens
			// VideoInforActivity.
			if (video.getRid() > 0)
				ForwordInfoActivity.active(mContext, video);
			else
				VideoInforActivity.active(mContext, video);
		} else if (2 == type) {// 点击用户事件
			User user = (User) data;
			// A user row opens another instance of this screen for that user.
			active(mContext, user);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code counts; the edit button starts its activity with request code 0, and a
		// successful return reloads the header data.
		if (resultCode == Activity.RESULT_OK) {
			initUserData();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// RESULT_OK is set before finishing so a caller that started this screen for a result
			// sees success on back.
			setResult(Activity.RESULT_OK);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	private ResultCallback<UserResult> userCallback = new ResultCallback<UserResult>() {

		@Override
		public void onCallback(UserResult result) {
			LogUtils.d("test", "result == " + result.toString() + " result.isSuccess = " + result.isSuccess());
			// On success the header shows the returned user, and when the viewer is looking at
			// their own profile the controller's stored user is replaced with this fresh copy.
			if (result.isSuccess()) {
				User u = result.getUser();
				mHeaderView.setData(u);
				User user = mController.getUser();
				if (user != null && user.getUid() == userId) {
					mController.setUser(u);
				}
			} else {
				// Result code 1029 makes the header show its missing-user state instead of a
				// toast.
				if (result.getResult_code() == 1029) {
					mHeaderView.userNotExsit();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
				}
			}
		}
	};

	private ResultCallback<VideoResultList> videoCallBack = new ResultCallback<VideoResultList>() {
		@Override
		public void onCallback(VideoResultList result) {
			// Stops the refresh indicator first, whatever the outcome, so a failed request does
			// not leave the list spinning.
			loadFinished();
			if (result.isSuccess()) {
				// Stored for hasMoreData, which compares it against the page index on the next
				// pull-up.
				mDynamicTotalCount = result.getTotalCount();
				ArrayList<Video> mVideos = result.getList();
				// Page zero replaces the adapter's data, or shows the empty state when nothing
				// came back; later pages append.
				if (mDynamicPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						mDynamicAdapter.changeData(mVideos);
					}
				} else {
					mDynamicAdapter.addData(mVideos);
				}
			} else {
				if (result.isNetworkErr()) {
					networkErr();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
				}
			}
		}
	};

	private ResultCallback<GameResultList> gameCallBack = new ResultCallback<GameResultList>() {

		@Override
		public void onCallback(GameResultList result) {
			// Same flow as videoCallBack, applied to the games tab's adapter and counters.
			loadFinished();
			if (result.isSuccess()) {
				mMyGamesTotalCount = result.getTotalCount();
				ArrayList<Game> mList = result.getList();
				if (mMyGamesPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						mMyGamesAdapter.changeData(mList);
					}
				} else {
					mMyGamesAdapter.addData(mList);
				}
			} else {
				if (result.isNetworkErr()) {
					networkErr();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
				}
			}

		}

	};

	private ResultCallback<UserResultList> playerCallBack = new ResultCallback<UserResultList>() {

		@Override
		public void onCallback(UserResultList result) {
			// Same flow as videoCallBack, applied to the players tab's adapter and counters.
			loadFinished();
			if (result.isSuccess()) {
				mMyPlayerTotalCount = result.getTotalCount();
				ArrayList<User> mList = result.getList();
				if (mMyPlayerPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						mMyPlayerAdapter.changeData(mList);
					}
				} else {
					mMyPlayerAdapter.addData(mList);
				}
			} else {
				if (result.isNetworkErr()) {
					networkErr();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
				}
			}
		}
	};

	private ResultCallback<UserResultList> fansCallBack = new ResultCallback<UserResultList>() {
		@Override
		public void onCallback(UserResultList result) {
			// Same flow as videoCallBack, applied to the fans tab's adapter and counters.
			loadFinished();
			if (result.isSuccess()) {
				mMyFansTotalCount = result.getTotalCount();
				ArrayList<User> mList = result.getList();
				if (mMyFansPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						mMyFansAdapter.changeData(mList);
					}
				} else {
					mMyFansAdapter.addData(mList);
				}
			} else {
				if (result.isNetworkErr()) {
					networkErr();
				} else {
					ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
				}
			}
		}
	};

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Any finished download redraws the games list, so rows that depend on download
				// state refresh without reloading data.
				mMyGamesAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDownloadReceiver);
	}

	/**
	 * On a later page the index is stepped back, undoing pull-up's increment so the next pull-up
	 * asks for the same page again; on page zero an empty list shows the network error view,
	 * otherwise a toast.
	 */
	private void networkErr() {
		if (getPageIndex() > 0) {
			pageIndexDiscrease();
			ToastUtil.showToast(mContext, R.string.not_active_network, 0);
		} else {
			if (mListView.isEmpty()) {
				mListView.networkErr();
			} else {
				ToastUtil.showToast(mContext, R.string.not_active_network, 0);
			}
		}
	}

	View.OnClickListener mSortOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The tag must be an Integer, because a null tag fails when unboxed; tags 3 and 4 map
			// to sort types 4 and 3, and other values leave mSortType unchanged.
			int order = (Integer) v.getTag();
			switch (order) {
			case 1:
				mSortType = 1;
				break;
			case 2:
				mSortType = 2;
				break;
			case 3:
				mSortType = 4;
				break;
			case 4:
				mSortType = 3;
				break;
			}

			// Opening the header restarts the list's refresh so the chosen order takes effect, and
			// the sort popup is closed afterwards.
			mListView.openHeader();

			PopupWindow window = mHeaderView.getSortPopupWindow();
			if (null != window)
				window.dismiss();
		}
	};

	@Override
	public void onBack() {
		finish();
	}

	@Override
	public void shareUserInfo(String nickName, String picPath, String url, boolean isMine) {
		ShareUtils.openToShareInfo(this, nickName, picPath, url, isMine);
	}

	private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {

		@Override
		public void onStart() {
			ToastUtil.showToast(PlayerInfoActivity.this, "开始分享", 0);
		}

		@Override
		public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {
			// Only status 200 counts as a finished share and shows the success toast; other
			// statuses show nothing.
			if (arg1 == 200) {
				Controller controller = Controller.getInstance(PlayerInfoActivity.this);

				if (controller.getUser() != null)
					controller.getUser().getUid();
				ToastUtil.showToast(PlayerInfoActivity.this, "分享成功", 0);
			}
		}
	};

}
