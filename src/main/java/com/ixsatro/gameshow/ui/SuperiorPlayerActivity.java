/*
 * Paged list of selected players, built like the square video list: a pull-to-refresh list whose
 * pull-down reloads page 0 into the adapter and whose pull-up appends the next page while the
 * reported total allows it. pageIndex and totalCount carry state between the refresh listener and
 * the request callback, and a network error on a later page steps pageIndex back. Requests carry
 * the current user's uid, or 0 when there is no user. Tapping a row opens that player's profile by
 * its item id.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

/**
 * 
 * @Description:精选游手
 */
public class SuperiorPlayerActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private FrameLayout mContent;
	private RefreshableListView mListView;
	/**
	 * Fetched once in onCreate and used by initData to find the current user.
	 */
	private Controller mController;
	private MyPlayerAdapter mAdapter;
	/**
	 * Server-reported total of players from the last successful page; 0 until one arrives.
	 */
	protected int totalCount;
	/**
	 * Holds only the latest page from the server, not the whole list the adapter shows.
	 */
	private ArrayList<User> mList;
	private int pageIndex = 0;

	public static void active(Context context) {
		Intent intent = new Intent(context, SuperiorPlayerActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_common);
		mController = Controller.getInstance(mContext);
		initView();
	}

	private void initView() {
		setLeftTitleOnClick();
		setBarTitle(getResources()
				.getString(R.string.superior_player_title));
		findViewById(R.id.ll_root_content).setBackgroundColor(
				getResources().getColor(R.color.color_f5f5f5));
		mContent = (FrameLayout) findViewById(R.id.content);
		mListView = new RefreshableListView(this);
		mContent.addView(mListView);
		mAdapter = new MyPlayerAdapter(mContext, mRequest);
		mAdapter.setTopTip(true);
		mAdapter.setHideDivier(true);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		mListView.setup();
		mListView.setListViewDivider();
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						pageIndex = 0;
						initData();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean hasMoreData = hasMoreData();
						// With totalCount 10 at pageIndex 0, 10 > 10 is false, so the first
						// pull-up stops with the no-more-data toast; with 11 it would load page 1.
						if (hasMoreData) {
							pageIndex++;
							initData();
						} else {
							loadFinished();
							mListView.setHasMoreData(hasMoreData);
							ToastUtil.showToast(mContext, R.string.no_more_data,
									Toast.LENGTH_SHORT);
						}
					}
				});
		mListView.openHeader();
	}

	// 每页10条
	public boolean hasMoreData() {
		return totalCount > (pageIndex + 1) * 10;
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	private void initData() {
		User user = mController.getUser();
		// Sent as the viewer's id; 0 when no user is present.
		int uid = user == null ? 0 : user.getUid();
		mRequest.loadSuperiorList(pageIndex,uid,
				new ResultCallback<UserResultList>() {
					@Override
					public void onCallback(UserResultList result) {
						// Stops the refresh indicator first, so it never keeps spinning after an
						// error.
						loadFinished();
						if (result.isSuccess()) {
							totalCount = result.getTotalCount();
							mList = result.getList();
							// A first page either replaces the adapter's rows or, when empty,
							// shows the no-data view; later pages are only appended.
							if (pageIndex == 0) {
								if (result.isEmpty()) {
									mListView.noData();
								} else {
									mAdapter.changeData(mList);
								}
							} else {
								mAdapter.addData(mList);
							}
						} else {
							if (result.isNetworkErr()) {
								networkErr();
							} else {
								ToastUtil.showToast(mContext,
										result.getMsg(mContext), Toast.LENGTH_SHORT);
							}
						}
					}
				});
	}

	private void networkErr() {
		// Rolls back the page counter raised by the pull-up, so a retry requests the page that
		// failed.
		if (pageIndex > 0) {
			pageIndex--;
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		} else {
			// Players already shown stay visible and a toast is used; the full error view appears
			// only over an empty list.
			if (mListView.isEmpty()) {
				mListView.networkErr();
			} else {
				ToastUtil.showToast(mContext, R.string.not_active_network,
						Toast.LENGTH_SHORT);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long userId) {
		// The adapter's item id is taken as the player's user id.
		PlayerInfoActivity.active(mContext, (int) userId);
	}
}
