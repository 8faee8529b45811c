/*
 * Lists the signed-in user's games in a pull-to-refresh list that loads pages the same way as the
 * other list screens, and opens a game's page when a row is tapped. Pull-down reloads from page 0,
 * and pull-up requests the next page while hasMoreData allows it. A receiver registered in
 * onCreate and unregistered in onDestroy redraws the rows each time the system download manager
 * reports a finished download.
 */
package com.ixsatro.gameshow.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyGamesAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class MyGamesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private MyGamesAdapter mAdapter;
	private RefreshableListView mListView;
	private Controller mController;

	private int userId;
	private int pageIndex;
	protected int totalCount;
	private ArrayList<Game> mList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_games);
		mController = Controller.getInstance(this);
		IntentFilter filter = new IntentFilter(
				DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Registered before the views exist; the matching unregisterReceiver is in onDestroy.
		registerReceiver(mDownloadReceiver, filter);
		initView();
	}

	private void initView() {
		setBarTitle("我的游戏");
		setLeftTitleOnClick();

		mListView = (RefreshableListView) findViewById(R.id.listview);
		mAdapter = new MyGamesAdapter(mContext, mRequest);
		mListView.setAdapter(mAdapter);
		// Row taps work even when the user is not signed in; only paging and the first load depend
		// on checkLogin.
		mListView.setOnItemClickListener(this);
		if (checkLogin()) {
			mListView.setup();
			ListView l = mListView.getRefreshableView();
			l.setDivider(getResources().getDrawable(R.color.f0f0f0));
			l.setDividerHeight(AndroidUtils.dip2px(mContext,1));

			mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
					pageIndex = 0;
					initData();
				}

				@Override
				public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
					boolean hasMore = hasMoreData();
					if (hasMore) {
						pageIndex++;
						initData();
					} else {
						loadFinished();
						mListView.setHasMoreData(hasMore);
						ToastUtil.showToast(mContext, R.string.no_more_data,
								Toast.LENGTH_SHORT);
					}
				}
			});
			PreferencesUtils.removeDownloadInfo(this);
			mListView.openHeader();
		}
	}

	private void initData() {
		User user = mController.getUser();
		// Without a user, opens the login screen and closes this one.
		if (user == null) {
			startActivity(new Intent(mContext, LoginActivity.class));
			finish();
			return;
		}
		userId = user.getUid();
		mRequest.loadDataByUid(userId, userId, 4, pageIndex, -1,
				new ResultCallback<GameResultList>() {
					@Override
					public void onCallback(GameResultList result) {
						loadFinished();
						if (result.isSuccess()) {
							totalCount = result.getTotalCount();
							// Holds only the latest page, not every page loaded so far.
							mList = result.getList();
							if (pageIndex == 0) {
								if (result.isEmpty()) {
									mListView.noData();
								} else {
									mAdapter.changeData(mList);
								}
							} else {
								mAdapter.addData(mList);
							}
						} else if (result.isNetworkErr()) {
							networkErr();
						} else {
							ToastUtil.showToast(mContext, result.getMsg(MyGamesActivity.this), Toast.LENGTH_LONG);
						}
					}
				});
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	/**
	 * Treats each page as holding 10 rows: with totalCount 12 at page 0, 12 > 10 allows page 1.
	 */
	private boolean hasMoreData() {
		return totalCount > (pageIndex + 1) * 10;
	}

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter admits only this action; the check guards the adapter refresh anyway.
			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDownloadReceiver);
	}

	private void networkErr() {
		// A failed later page steps pageIndex back so the next pull-up asks for it again; a failed
		// first page shows the error state only when the list is empty.
		if (pageIndex > 0) {
			pageIndex--;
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		GamesActivity.active(mContext, mAdapter.getItem(position));
	}

	@Override
	public void onLoginRefresh(boolean isSuccess) {
		// A successful login loads the first page; a failed one closes the screen.
		if (isSuccess) {
			initData();
		} else {
			finish();
		}
	}
}
