/*
 * Shows the videos for one tag across three tabs, each with its own adapter, page index and total
 * count; the header shows the tag's name and banner image. Started through active() with a tag id,
 * the activity builds a pull-to-refresh list whose headers are the banner and a tab bar, and
 * fetches the tag details. Which tab's state is used is decided by mCurrentClickView, which
 * onClick sets. Pull-down resets that tab's page and reloads it, and pull-up moves to the next
 * page. A result callback for each tab then replaces or appends rows, or rolls back the page index
 * when the network fails.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.FrameLayout.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.lee.pullrefresh.ui.PullToRefreshBase.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.TagResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Tag;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.widget.FixedHeaderListView;
import com.ixsatro.gameshow.widget.RatioFrameLayout;

import java.util.ArrayList;

public class LablesActivity extends BaseActivity implements OnClickListener,
		OnItemClickListener {

	/**
	 * Intent extra key carrying the tag id; onCreate reads it with a default of -1 when it is
	 * absent.
	 */
	private static final String EXTRA_LABLE_ID = "lableId";

	private FixedHeaderListView mListView;
	private RatioFrameLayout mHeaderView;

	/**
	 * There is one adapter per tab, so switching tabs swaps adapters and keeps the rows already
	 * loaded for each tab.
	 */
	private VideoAdapter mHotVideoAdapter;
	private VideoAdapter mNewVideoAdapter;

	private VideoAdapter mCommentAdapter;

	private int mLableId;

	/**
	 * Id of the logged-in user, or 0 when there is none; loadData reads it again before each
	 * request.
	 */
	private int mUid;

	private LinearLayout mFixedHeader;
	private LinearLayout mNavigationBar;
	/**
	 * This array runs parallel to ids: entry i is the label of the tab whose view id is ids[i], in
	 * the order hot, new, comment.
	 */
	private int[] resources = new int[] { R.string.str_hot_video,
			R.string.str_new_video, R.string.str_good_comment };
	/**
	 * This is the tab view last clicked. Every page helper and loadData branch on its id, and they
	 * do nothing or fall back to 0 while it is null.
	 */
	private View mCurrentClickView;
	private final int[] ids = new int[] { R.id.navigation_bar_1,
			R.id.navigation_bar_2, R.id.navigation_bar_3 };

	/**
	 * These are totals reported by each tab's last successful response, and hasMoreData compares
	 * them with the page index.
	 */
	private int mHotVideoTotalCount;
	private int mNewVideoTotalCount;
	private int mCommentTotalCount;

	/**
	 * These are zero-based page indexes, one per tab, and each request sends the current tab's
	 * index.
	 */
	private int mHotVideoPageIndex, mNewVideoPageIndex, mCommentPageIndex;

	public static void active(Context context, int id) {
		Intent intent = new Intent(context, LablesActivity.class);
		intent.putExtra(EXTRA_LABLE_ID, id);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A missing extra yields -1, and both that value and 0 close the activity before any view
		// or request is made.
		mLableId = getIntent().getIntExtra(EXTRA_LABLE_ID, -1);
		if (mLableId <= 0) {
			finish();
			return;
		}
		
		mHotVideoAdapter = new VideoAdapter(mContext, mRequest);
		mNewVideoAdapter = new VideoAdapter(mContext, mRequest);
		mCommentAdapter = new VideoAdapter(mContext, mRequest);
		initView();
		initData();
	}

	private void initView() {
		setContentView(R.layout.activity_info_common);

		FrameLayout rootView = (FrameLayout) findViewById(R.id.content);

		mListView = new FixedHeaderListView(this);
		mListView.setOnItemClickListener(this);
		// This empties the layout's content frame so that the list is its only child; the fixed
		// header is added after the list, so it is drawn over it.
		rootView.removeAllViews();
		rootView.addView(mListView);

		SyncNavigationBar syncBar = new SyncNavigationBar(this, resources, ids);
		syncBar.setOnClickListener(this);

		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);

		mFixedHeader = syncBar.getFixedHeader();
		rootView.addView(mFixedHeader, params);

		// The navigation bar becomes a scrolling list header, while mFixedHeader is the copy kept
		// pinned at the top of the root frame.
		mNavigationBar = syncBar.getNavigationBar();

		mHeaderView = new RatioFrameLayout(this);
		mHeaderView.setRatio(0.44f);

		mListView.getRefreshableView().setDivider(null);
		// The banner is added first, so it sits above the tab bar in the list.
		mListView.addHeaderView(mHeaderView);
		mListView.addHeaderView(mNavigationBar);
		mListView.addFixedHeaderView(mFixedHeader);
		
		mListView.setup();

		mListView.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// A pull-down always restarts the current tab at page 0, so its callback replaces
				// the rows instead of appending.
				resetPageIndex();
				loadData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				boolean hasMoreData = hasMoreData();
				if (hasMoreData) {
					// The index is raised before the request; if that request fails with a network
					// error, networkErr lowers it back.
					pageIndexIncrease();
					loadData();
				} else {
					// With no further page, the refresh indicator is stopped here, because no
					// callback will arrive to stop it.
					loadFinished();
					ToastUtil.showToast(mContext, R.string.no_more_data,
							Toast.LENGTH_SHORT);
				}
				mListView.setHasMoreData(hasMoreData);

			}
		});

		setLeftTitleOnClick();

		// This selects the first tab, the hot list, as the starting tab.
		syncBar.check(R.id.navigation_bar_1);
	}

	private void initData() {
		User user = Controller.getInstance(this).getUser();
		mUid = user == null ? 0 : user.getUid();
		// Only the tag details are requested here; the tab lists are requested by loadData from
		// the refresh listener.
		mRequest.getTagDetail(mLableId, mDetailCallback);
	}
	
	private void loadFinished() {
		mListView.loadFinished();
	}

	/**
	 * A further page exists while the total is larger than the items already covered. For example,
	 * with a total of 25, page index 1 gives 25 > 20, which is true, and page index 2 gives 25 >
	 * 30, which is false. When no tab is selected, both values stay 0 and the result is false.
	 */
	private boolean hasMoreData() {
		int pageIndex = 0;
		int totalCount = 0;
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				pageIndex = mHotVideoPageIndex;
				totalCount = mHotVideoTotalCount;
			} else if (id == ids[1]) {
				pageIndex = mNewVideoPageIndex;
				totalCount = mNewVideoTotalCount;
			} else if (id == ids[2]) {
				pageIndex = mCommentPageIndex;
				totalCount = mCommentTotalCount;
			}
		}

		// pages hold 10 items each
		boolean hasMore = totalCount > ((pageIndex + 1) * 10);

		return hasMore;
	}
	
	/**
	 * Returns the current tab's page index, or 0 when no tab is selected or the id is not one of
	 * ids.
	 */
	private int getPageIndex() {
		int pageIndex = 0;
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				pageIndex = mHotVideoPageIndex;
			} else if (id == ids[1]) {
				pageIndex = mNewVideoPageIndex;
			} else if (id == ids[2]) {
				pageIndex = mCommentPageIndex;
			}
		}
		return pageIndex;
	}

	private void resetPageIndex() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				mHotVideoPageIndex = 0;
			} else if (id == ids[1]) {
				mNewVideoPageIndex = 0;
			} else if (id == ids[2]) {
				mCommentPageIndex = 0;
			}
		}
	}

	/**
	 * Each branch only lowers an index above 0, so an index never goes negative.
	 */
	private void pageIndexDiscrease() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0] && mHotVideoPageIndex > 0) {
				mHotVideoPageIndex--;
			} else if (id == ids[1] && mNewVideoPageIndex > 0) {
				mNewVideoPageIndex--;
			} else if (id == ids[2] && mCommentPageIndex > 0) {
				mCommentPageIndex--;
			}
		}
	}

	private void pageIndexIncrease() {
		if (mCurrentClickView != null) {
			int id = mCurrentClickView.getId();
			if (id == ids[0]) {
				mHotVideoPageIndex++;
			} else if (id == ids[1]) {
				mNewVideoPageIndex++;
			} else if (id == ids[2]) {
				mCommentPageIndex++;
			}
		}
	}
	
	/**
	 * A failed later page only undoes the pull-up increment, so the next pull-up asks for the same
	 * page again. On page 0, the list's network-error state is shown only when the list has no
	 * rows; otherwise a toast is shown and the existing rows stay.
	 */
	private void networkErr() {
		if (getPageIndex() > 0) {
			pageIndexDiscrease();
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		} else if (mListView.isEmpty()) {
			mListView.networkErr();
		} else {
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// Clicking the tab that is already selected does nothing. mCurrentClickView is updated for
		// any other view, even one whose id is not in ids.
		if (mCurrentClickView == null || mCurrentClickView != v) {
			mCurrentClickView = v;
			for (int i = 0; i < ids.length; i++) {
				if (viewId == ids[i]) {
					onNavigationBarClick(viewId);
					break;
				}
			}
		}
	}

	private void onNavigationBarClick(int viewId) {
		setAdapter(viewId);
		// Every tab switch resets the has-more flag, since the pull-up check is made again per
		// tab.
		mListView.setHasMoreData(true);
		if (mListView.isEmpty()) {
			mListView.openHeader();
		}
	}

	private void setAdapter(int viewId) {
		if (ids[0] == viewId) {
			MobclickAgent.onEvent(mContext, "click_game_introduce");
			mListView.setAdapter(mHotVideoAdapter);
		} else if (ids[1] == viewId) {
			mListView.setAdapter(mNewVideoAdapter);
		} else if (ids[2] == viewId) {
			mListView.setAdapter(mCommentAdapter);
		}
	}

	/**
	 * Requests the current tab's page with that tab's own callback, so each response updates only
	 * its own adapter and counters; the fourth argument is 1, 2 or 3 depending on the tab.
	 */
	private void loadData() {
		if (mCurrentClickView != null) {
			User user = Controller.getInstance(this).getUser();
			mUid = user == null ? 0 : user.getUid();
			int viewId = mCurrentClickView.getId();
			if (ids[0] == viewId) {
				mRequest.getTagVideos(mLableId, mUid, mHotVideoPageIndex,
						1, mHotGameCallback);
			} else if (ids[1] == viewId) {
				mRequest.getTagVideos(mLableId, mUid, mNewVideoPageIndex,
						2, mNewGameCallback);
			} else if (ids[2] == viewId) {
				mRequest.getTagVideos(mLableId, mUid, mCommentPageIndex,
						3, mCommentsCallback);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		final int type = UiUtil.getViewTagIntegerValue(view,
				R.id.fixed_tag_type);

		final Object tagData = UiUtil.getViewTagValue(view,
				R.id.fixed_tag_data);

		// The row tags decide the target: type 1 holds a Video, which opens ForwordInfoActivity
		// when its rid is positive and VideoInforActivity otherwise. Type 2 holds a User, and any
		// other type is ignored.
		if (1 == type) {
			Video video = (Video) tagData;
			if (video.getRid() > 0) {
				ForwordInfoActivity.active(mContext, video);
			} else {
				VideoInforActivity.active(mContext, video);
			}
		} else if (2 == type) {
			User user = (User) tagData;
			PlayerInfoActivity.active(mContext, user);
		}

	}

	private ResultCallback<TagResult> mDetailCallback = new ResultCallback<TagResult>() {

		@Override
		public void onCallback(TagResult result) {
			// On failure, the title and banner are left unchanged.
			if (result.isSuccess()) {
				Tag tag = result.getResult_data();
				setBarTitle(tag.getName());
				ImageLoader imageLoader = ImageUtils
						.getImageLoader(LablesActivity.this);
				// An empty or null image URL uses the bundled default banner instead of a request.
				if (TextUtils.isEmpty(tag.getImage_url())) {
					mHeaderView
							.setBackgroundResource(R.drawable.default_tag_banner);
				} else {
					imageLoader.get(tag.getImage_url(),
							new ImageListener() {

								@Override
								public void onErrorResponse(VolleyError error) {
								}

								@Override
								public void onResponse(
										ImageContainer response,
										boolean isImmediate) {
									final Bitmap map = response.getBitmap();
									// Volley's ImageLoader can call onResponse immediately with no
									// bitmap while the download is still pending, so that call is
									// skipped and the later call with the bitmap sets the
									// background.
									if (map == null)
										return;

									runOnUiThread(new Runnable() {

										@Override
										public void run() {
											mHeaderView.setBackground(new BitmapDrawable(
													map));
										}
									});
								}
							});
				}
			}
		}
	};

	private ResultCallback<VideoResultList> mCommentsCallback = new ResultCallback<VideoResultList>() {

		@Override
		public void onCallback(VideoResultList result) {
			// The refresh indicator is stopped first, so that it ends on success, on error and on
			// empty results alike.
			loadFinished();
			if (result.isSuccess()) {
				mCommentTotalCount = result.getTotalCount();
				ArrayList<Video> mList = result.getList();
				// Page 0 replaces the adapter's rows, or shows the empty state when there are
				// none; later pages append to the rows already loaded.
				if (mCommentPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						// The adapter is put back on the list only if the comment tab is still
						// selected, since the response may arrive after the user switched tabs.
						if (mCurrentClickView != null && mCurrentClickView.getId() == ids[2]) {
							mListView.setAdapter(mCommentAdapter);
						}
						mCommentAdapter.changeData(mList);
					}
				} else {
					mCommentAdapter.addData(mList);
				}
			} else if (result.isNetworkErr()) {
				networkErr();
			} else {
				ToastUtil.showToast(mContext, result.getMsg(LablesActivity.this),
						Toast.LENGTH_LONG);
			}
		}
	};

	private ResultCallback<VideoResultList> mHotGameCallback = new ResultCallback<VideoResultList>() {

		@Override
		public void onCallback(VideoResultList result) {
			loadFinished();
			if (result.isSuccess()) {
				// The stored total drives hasMoreData on the next pull-up on this tab.
				mHotVideoTotalCount = result.getTotalCount();
				ArrayList<Video> mList = result.getList();
				if (mHotVideoPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						// The adapter is re-attached only while the hot tab is still selected, so
						// a late response never replaces another tab's list.
						if (mCurrentClickView != null && mCurrentClickView.getId() == ids[0]) {
							mListView.setAdapter(mHotVideoAdapter);
						}
						mHotVideoAdapter.changeData(mList);
					}
				} else {
					mHotVideoAdapter.addData(mList);
				}
			} else if (result.isNetworkErr()) {
				networkErr();
			} else {
				ToastUtil.showToast(mContext, result.getMsg(LablesActivity.this),
						Toast.LENGTH_LONG);
			}
		}
	};

	private ResultCallback<VideoResultList> mNewGameCallback = new ResultCallback<VideoResultList>() {

		@Override
		public void onCallback(VideoResultList result) {
			loadFinished();
			if (result.isSuccess()) {
				mNewVideoTotalCount = result.getTotalCount();
				ArrayList<Video> mList = result.getList();
				if (mNewVideoPageIndex == 0) {
					if (result.isEmpty()) {
						mListView.noData();
					} else {
						// This follows the same rule for the new tab: its data is always stored in
						// its own adapter, but it is shown only if that tab is still selected.
						if (mCurrentClickView != null && mCurrentClickView.getId() == ids[1]) {
							mListView.setAdapter(mNewVideoAdapter);
						}
						mNewVideoAdapter.changeData(mList);
					}
				} else {
					mNewVideoAdapter.addData(mList);
				}
			} else if (result.isNetworkErr()) {
				// A network failure rolls back the page index or shows the error state, and any
				// other failure shows the server's message as a long toast.
				networkErr();
			} else {
				ToastUtil.showToast(mContext, result.getMsg(LablesActivity.this),
						Toast.LENGTH_LONG);
			}
		}
	};

}
