/*
 * Shows hot games as a paged pull-to-refresh list of ten rows per page. Pull-down reloads page 0
 * and pull-up requests the next page; both go through initData and the shared callback, which
 * replaces or appends rows according to pageIndex. A receiver registered in onCreate and removed
 * in onDestroy redraws the list when a system download completes.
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

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyGamesAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class HotGameActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private Controller mController;
	/**
	 * Holds only the most recent page returned, because each callback overwrites it.
	 */
	private ArrayList<Game> mList;
	private RefreshableListView mListView;
	private MyGamesAdapter mAdapter;
	private int pageIndex = 0;
	protected int totalCount = 0;

	/**
	 * Reads pageIndex when the result arrives: page 0 replaces the rows or shows the empty state,
	 * and any later page is appended.
	 */
	private ResultCallback<GameResultList> callback = new ResultCallback<GameResultList>() {

		@Override
		public void onCallback(GameResultList rs) {
			loadFinished();
			if (rs.isSuccess()) {
				totalCount = rs.getTotalCount();
				mList = rs.getList();
				if (pageIndex == 0) {// 刷新
					if (rs.isEmpty()) {
						mListView.noData();
					} else {
						mAdapter.changeData(mList);
					}
				} else {// 加载更多
					mAdapter.addData(mList);
				}
			} else if (rs.isNetworkErr()) {
				networkErr();
			} else {
				ToastUtil.showToast(mContext, rs.getMsg(HotGameActivity.this), 1);
			}
		}

	};

	private void loadFinished() {
		mListView.loadFinished();
	}

	private boolean hasMoreData() {
        // Assumes ten rows per page. Example: totalCount 25 allows pages 0, 1 and 2, since 25 > 10
        // and 25 > 20, but 25 > 30 fails.
        return totalCount > (pageIndex + 1) * 10;
	}

	private void networkErr() {
		// A failed pull-up undoes its increment so the same page is retried; on page 0 the error
		// state is shown only when the list is empty.
		if (pageIndex > 0) {
			pageIndex--;
			ToastUtil.showToast(mContext, R.string.not_active_network, 0);
		} else {
			if (mListView.isEmpty()) {
				mListView.networkErr();
			} else {
				ToastUtil.showToast(mContext, R.string.not_active_network, 0);
			}
		}
	}

	public static void active(Context ctx) {
		ctx.startActivity(new Intent(ctx, HotGameActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_games);

		mController = Controller.getInstance(this);
		IntentFilter filterDownComplete = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
		// Must be paired with the unregisterReceiver call in onDestroy.
		registerReceiver(mDownloadReceiver, filterDownComplete);

		initView();
	}

	private void initView() {
		setBarTitle("热门游戏");
		setLeftTitleOnClick();

		mListView = (RefreshableListView) findViewById(R.id.listview);
		mAdapter = new MyGamesAdapter(mContext, mRequest);
		mAdapter.setHideDivier(true);
		mListView.setAdapter(mAdapter);
		mListView.setListViewDivider();
		mListView.setOnItemClickListener(this);
		mListView.setup();
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				pageIndex = 0;
				initData();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				boolean hasMoreData = hasMoreData();
				if (hasMoreData) {
					pageIndex++;
					initData();
				} else {
					loadFinished();
					mListView.setHasMoreData(hasMoreData);
					ToastUtil.showToast(mContext, R.string.no_more_data, 0);
				}

			}
		});
		// Called last, once the adapter and refresh listener are set.
		mListView.openHeader();
	}

	private void initData() {
		// Sends 0 as the uid when no user is logged in.
		int uid = mController.getUser() == null ? 0 : mController.getUser().getUid();
		mRequest.loadHotGame(uid, pageIndex, callback);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mDownloadReceiver);
	}

	private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context ctxt, Intent intent) {
			if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
				// Only redraws the existing rows; nothing is reloaded.
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GamesActivity.active(mContext, mAdapter.getItem(position));
	}

	@Override
	public void onLoginRefresh(boolean result) {
		// After a successful login the current page is reloaded; a failed login closes the screen.
		if (result) {
			initData();
		} else {
			finish();
		}
	}
}
