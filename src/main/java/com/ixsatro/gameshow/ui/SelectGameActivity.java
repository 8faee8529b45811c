/*
 * Lets the user pick a game and returns its name and id to the caller through setResult. On open,
 * a logged-in user's recommended games load into a grid. A typed keyword triggers a paged search
 * whose results appear in a refreshable list in place of the grid. Pages hold ten items, indexed
 * from zero in mPageIndex: page 0 replaces the list, later pages append, and mTotalCount from the
 * last reply decides whether more pages exist. Clearing the field or getting an empty result
 * brings the grid back, using the cached mList.
 */
package com.ixsatro.gameshow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.SelectGameRecommendAdapter;
import com.ixsatro.gameshow.adapter.SelectGamesAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class SelectGameActivity extends BaseActivity implements
		TextView.OnEditorActionListener, AdapterView.OnItemClickListener {

	private RefreshableListView mListView;
	private SelectGamesAdapter mAdapte;
	/**
	 * Recommended games from the last successful load, reused to refill the grid when the search
	 * field is emptied or a search finds nothing; it stays null when no user is logged in.
	 */
	private ArrayList<Game> mList;
	private EditText searchEt;
	private Button cancelTv;
	private Controller mController;
	/**** 搜索词 ****/
	private String content;
	private int userId;
	private TextView header_mid_title_tv;
	private ImageView header_left_img;
	private TextView hot_search_tv ;

	/**
	 * Zero-based page of the current search; reset to 0 for a new search and raised by pull-up.
	 */
	private int mPageIndex = 0;
	private int mTotalCount = 0;

	private TextView noResultTv;
	private GridView gridView;
	private SelectGameRecommendAdapter seGameRecommendAdapter;
	private LinearLayout hot_words_layout;
	/**
	 * Grid clicks return the recommended game's name and id under the same keys that list clicks
	 * use in onItemClick.
	 */
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			MobclickAgent.onEvent(mContext, "click_select_game_keyword");
			Intent data = new Intent();
			data.putExtra("name", seGameRecommendAdapter.getItem(position)
					.getCat_name());
			data.putExtra("id", seGameRecommendAdapter.getItem(position)
					.getId());
			setResult(RESULT_OK, data);
			finish();
		}
	};
	private LinearLayout refreshLayout;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.select_game);

		mController = Controller.getInstance(mContext);
		initView();
		initRecommentData();

	}

	@SuppressLint("NewApi")
	private void initView() {
		refreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
		header_left_img = (ImageView) findViewById(R.id.header_left_img);
		header_left_img.setOnClickListener(this);
		header_mid_title_tv = (TextView) findViewById(R.id.header_mid_title_tv);
		header_mid_title_tv.setText(getResources().getString(
				R.string.select_game_title));
		hot_search_tv = (TextView) findViewById(R.id.hot_search_tv);
		hot_search_tv.setText(getResources().getString(R.string.smart_search));
		cancelTv = (Button) findViewById(R.id.cancelTv);
		findViewById(R.id.search_layout).setVisibility(View.VISIBLE);
		cancelTv.setOnClickListener(this);
		searchEt = (EditText) findViewById(R.id.searchEt);
		searchEt.setOnEditorActionListener(this);
		searchEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// This listener fires only on later text changes, after initView has also assigned
				// hot_words_layout.
				if (s.length() == 0) {
					if (mListView != null) {
						mListView.setVisibility(View.GONE);
					}
					hot_words_layout.setVisibility(View.VISIBLE);
					initRecommentView(mList);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		mListView = (RefreshableListView) findViewById(R.id.listview);
		mListView.setup();
		mListView.setOnItemClickListener(this);
		mAdapte = new SelectGamesAdapter(mContext);
		mListView.setAdapter(mAdapte);
		mListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down reruns the current field text from the first page, replacing
						// the list.
						mPageIndex = 0;
						search();

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						boolean hasMoreData = hasMoreData();
						if (hasMoreData) {
							// The page is raised before the request; a failed reply lowers it
							// again in the search callback.
							mPageIndex++;
							search();
						} else {
							loadFinished();
							mListView.setHasMoreData(hasMoreData);
							ToastUtil.showToast(mContext, R.string.no_more_data,
									Toast.LENGTH_SHORT);
						}
					}

				});

		hot_words_layout = (LinearLayout) findViewById(R.id.hot_words_layout);
		noResultTv = (TextView) findViewById(R.id.no_result_tv);

		gridView = (GridView) findViewById(R.id.hot_words_grid);
		gridView.setOnItemClickListener(listener);
		seGameRecommendAdapter = new SelectGameRecommendAdapter();
		gridView.setAdapter(seGameRecommendAdapter);
		setBackFrontActivity();
	}

	/**
	 * True when the total exceeds the items up to the current page: with 25 results, page 1 covers
	 * 20 so more exist, while page 2 covers 30 so none do.
	 */
	public boolean hasMoreData() {
		// 每页10条
		return mTotalCount > (mPageIndex + 1) * 10;
	}

	private void loadFinished() {
		mListView.loadFinished();
	}

	private void initRecommentData() {
		final User user = mController.getUser();
		if (user != null) {
			userId = user.getUid();
			// Only runs for a logged-in user; without one, the grid starts empty.
			mRequest.loadDataByUid(userId, userId, 4, 0, -1,
					new ResultCallback<GameResultList>() {

						@Override
						public void onCallback(GameResultList result) {
							// The loading layout is hidden on every reply, success or failure.
							refreshLayout.setVisibility(View.GONE);
							if (result.isSuccess()) {
								mList = result.getList();
								if (mList != null) {
									initRecommentView(mList);
								}
							} else {
								if (result.isNetworkErr()) {
									networkErr();
								} else {
									ToastUtil.showToast(mContext,
											result.getMsg(SelectGameActivity.this),
											Toast.LENGTH_LONG);
								}
							}

						}
					});
		}

	}

	/**
	 * A null list becomes an empty one, so the adapter is cleared rather than handed null.
	 */
	private void initRecommentView(ArrayList<Game> list) {
		if (list == null) {
			list = new ArrayList<Game>();
		}
		seGameRecommendAdapter.changeData(list);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.cancelTv:
			// Searches from page 0 only when the field holds non-blank text.
			if (!TextUtils.isEmpty(searchEt.getText().toString().trim())) {
				AndroidUtils.hideKeyboard(this);
				showWaitDialog();
				mPageIndex = 0;
				search();
			}
			break;
		case R.id.header_left_img:
			this.finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void networkErr() {
		// An empty list shows its own network error state; otherwise the loaded results stay and a
		// toast appears instead.
		if (mListView.isEmpty()) {
			mListView.networkErr();
		} else {
			ToastUtil.showToast(mContext, R.string.not_active_network,
					Toast.LENGTH_SHORT);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			showWaitDialog();
			mPageIndex = 0;
			search();
		}
		// Returning false lets the editor's default action handling run as well.
		return false;
	}

	private void search() {
		content = searchEt.getText().toString().trim();
		// Closes the wait dialog that the keyboard or button path opened, since no request
		// follows.
		if (TextUtils.isEmpty(content)) {
			hideWaitDialog();
			ToastUtil.showToast(mContext, "请输入搜索关键字!", Toast.LENGTH_LONG);
		} else {
			User user = mController.getUser();
			// A guest searches with uid 0.
			int uid = user == null ? 0 : user.getUid();
			
			mRequest.sreach(5, content, uid, mPageIndex, 0, new ResultCallback<GameResultList>() {
				
				@Override
				public void onCallback(GameResultList result) {
					// Pull-up pages never open the wait dialog, so only a page-0 reply closes it.
					if (mPageIndex == 0) {
						hideWaitDialog();
					}
					loadFinished();
					if (result.isSuccess()) {
						ArrayList<Game> results = result.getList();
						mTotalCount = result.getTotalCount();
						// An empty reply, even on a later page, hides the list and shows the
						// no-result text with the recommendation grid.
						if (results != null && results.size() > 0) {
							mListView.setVisibility(View.VISIBLE);
							hot_words_layout.setVisibility(View.GONE);
							if (mPageIndex == 0) {
								mAdapte.changeDate(results);
							} else {
								mAdapte.addDate(results);
							}

						} else {
							mListView.setVisibility(View.GONE);
							noResultTv.setText(R.string.search_no_game_result);
							noResultTv.setVisibility(View.VISIBLE);
							hot_words_layout.setVisibility(View.VISIBLE);
							initRecommentView(mList);

						}
					} else {
						// Undoes the pull-up increment so the next pull-up retries the same page;
						// page 0 stays at 0.
						if (mPageIndex > 0) {
							mPageIndex--;
						}
						if (result.isNetworkErr()) {
							networkErr();
						} else {
							ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
						}
					}
					// Sets "has more" from the current total, so a new search can turn it back on.
					boolean hasMoreData = hasMoreData();
					mListView.setHasMoreData(hasMoreData);
				}
			});
			
			
			// The keyboard is hidden as soon as the request is sent, not when the reply arrives.
			AndroidUtils.hideKeyboard(this);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent data = new Intent();
		// position indexes the search adapter directly; the name comes from getCat_name and the id
		// from getId.
		data.putExtra("name", mAdapte.getItem(position).getCat_name());
		data.putExtra("id", mAdapte.getItem(position).getId());
		setResult(RESULT_OK, data);
		finish();
	}
}
