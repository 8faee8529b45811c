/*
 * Paged list of square videos in a pull-to-refresh list: pulling down reloads page 0 and replaces
 * the adapter's data, and pulling up requests the next page and appends it. pageIndex and
 * totalCount are the state shared by the refresh listener, initData's callback and the error path.
 * A network failure on a later page rolls pageIndex back, so the next pull-up asks for the same
 * page again. Tapping a row opens that video's details by its item id.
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
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class SquareVideoActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	/**
	 * Zero-based number of the page most recently requested.
	 */
	private int pageIndex = 0;

	private VideoAdapter vAdapter;
	private FrameLayout mContent;
	private RefreshableListView mListView;
	/**
	 * Total item count the server reported in the last successful response; it stays 0 until then,
	 * so no pull-up loads more before a first page arrives.
	 */
	private int totalCount = 0;

	public static void active(Context context) {
		Intent intent = new Intent(context, SquareVideoActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_common);
		// Created before initView, which configures the adapter and hands it to the list.
		vAdapter = new VideoAdapter(mContext, mRequest);
		initView();
	}

	private void initView() {
		setLeftTitleOnClick();
		setBarTitle(getResources().getString(R.string.square_video_title));
		findViewById(R.id.ll_root_content).setBackgroundColor(
				getResources().getColor(R.color.color_f5f5f5));
		vAdapter.setHideDivier(true);
		mContent = (FrameLayout) findViewById(R.id.content);
		mListView = new RefreshableListView(this);
		mListView.setListViewDivider();
		mContent.addView(mListView);
		mListView.setOnItemClickListener(this);
		mListView.setup();
		// initData is reached only through this listener, so the first page loads when a pull-down
		// refresh fires.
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
						// Example: totalCount 25 at pageIndex 1 gives 25 > 20, so page 2 is
						// requested; at pageIndex 2, 25 > 30 fails and the list is told there is
						// no more data.
						boolean hasMoreData = hasMoreData();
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
		mListView.setAdapter(vAdapter);
		mListView.openHeader();
	}

	private void initData() {
		// A missing user is sent as uid 0.
		int userId = 0;
		User user = Controller.getInstance(this).getUser();
		if (user != null) {
			userId = user.getUid();
		}
		mRequest.loadSquareVideo(pageIndex, userId,
				new ResultCallback<VideoResultList>() {
					@Override
					public void onCallback(VideoResultList result) {
						// Ends the refresh animation before the result is handled, whatever the
						// outcome.
						loadFinished();
						if (result.isSuccess()) {
							totalCount = result.getTotalCount();
							ArrayList<Video> vList = result.getList();
							// Page 0 replaces the list or shows the empty state; later pages are
							// appended, even if they bring no items.
							if (pageIndex == 0) {
								if (result.isEmpty()) {
									mListView.noData();
								} else {
									vAdapter.changeData(vList);
								}
							} else {
								vAdapter.addData(vList);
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

	private void loadFinished() {
		mListView.loadFinished();
	}

	// 每页10条
	private boolean hasMoreData() {
		return totalCount > (pageIndex + 1) * 10;
	}

	private void networkErr() {
		// A failed later page undoes the increment from onPullUpToRefresh, so pageIndex again
		// names the last page actually loaded.
		if (pageIndex > 0) {
			pageIndex--;
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		} else {
			// On page 0 the full-screen error replaces only an empty list; if items are already
			// shown, they stay and a toast appears instead.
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
			long videoId) {
		// The id is the adapter's item id, narrowed to int and used as the video id.
		VideoInforActivity.active(mContext, (int) videoId);
	}
}
