/*
 * Shows two tabs, followed users and fans, that share one pull-to-refresh list by switching
 * between two adapters. Each tab keeps its own page index and total count. The paging helpers pick
 * which pair to use from the id of mCurrentClickView, the tab clicked last. loadData requests the
 * current tab's list from the server, passing 3 for the followed tab or 6 for fans, and its
 * callback either replaces or appends that tab's rows. Tapping a row opens the player's page.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class MyFriendsActivity extends BaseActivity implements View.OnClickListener {

    private int uid;

    private RefreshableListView mListView;

    private MyPlayerAdapter mFansAdapter, mWithFousAdapter;
    private Controller mController;

    private LinearLayout mNavigationBar;
    
    /**
     * The tab view clicked last. While it is null, loadData does nothing and the paging helpers
     * use page 0 and total 0.
     */
    private View mCurrentClickView = null;

    private LinearLayout rootView = null;

    /**
     * buttonTexts and ids run in parallel: index 0 is the followed tab and index 1 is fans. Every
     * id comparison in this class uses these two entries.
     */
    private final int buttonTexts[] = {R.string.my_with_fous,
            R.string.my_fans };
    private final int ids[] = { R.id.navigation_bar_1, R.id.navigation_bar_2,};

    /**
     * Zero-based page index for each tab, so switching tabs does not lose the other tab's paging
     * position.
     */
    private int myFousPageIndex, myFansPageIndex;
    /**
     * Totals from each tab's last successful load, used by hasMoreData.
     */
    private int myFousTotalCount, myFansTotalCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);
        mController = Controller.getInstance(mContext);
        initView();
        mListView.openHeader();
    }

    private void initView() {
        setBarTitle("我的好友");
        setLeftTitleOnClick();

        rootView = (LinearLayout) findViewById(R.id.content);
        // Empties the content container so that it holds only the navigation bar added below.
        rootView.removeAllViews();
        // Tab bar switching between followed users and fans
        SyncNavigationBar sn= new SyncNavigationBar(mContext, buttonTexts, ids, R.id.navigation_bar_1);
        sn.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        mNavigationBar = sn.getNavigationBar();
        rootView.addView(mNavigationBar, params);
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mListView.setListViewDivider();
        // Paging, row taps and the tab adapters are only set up for a signed-in user.
        if (checkLogin()) {
            mListView.setup();
            mListView
            .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                	// Resets only the selected tab's page index, then reloads that tab from its
                	// first page.
                	resetPageIndex();
                    loadData();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                	boolean hasMore = hasMoreData();
                    if (hasMore) {
                        pageIndexIncrease();
                        loadData();
                    } else {
                        loadFinished();
                        mListView.setHasMoreData(hasMore);
                        ToastUtil.showToast(mContext, R.string.no_more_data,
                                Toast.LENGTH_SHORT);
                    }
                    // After either branch, tells the list again whether more pages remain.
                    mListView.setHasMoreData(hasMore);
                }
            });

            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Passes the row id, narrowed to int, as the player to show.
                    PlayerInfoActivity.active(mContext, (int) id);

                }
            });
            // Each tab has its own adapter, so rows that are already loaded survive a switch to
            // the other tab.
            mWithFousAdapter = new MyPlayerAdapter(mContext, mRequest);
            mFansAdapter = new MyPlayerAdapter(mContext, mRequest);
            // The fans tab is selected first when the controller reports news; otherwise the
            // followed tab is selected.
            if (mController.hasNews()) {
                sn.check(R.id.navigation_bar_2);
            } else {
                sn.check(R.id.navigation_bar_1);
            }
        }

    }

    @Override
    public void onClick(View v) {
		// Clicking the tab that is already selected is ignored, so it neither resets has-more nor
		// reopens the header.
		if (mCurrentClickView == null || mCurrentClickView != v) {
			mCurrentClickView = v;
			int viewId = v.getId();
			onNavigationBarClick(viewId);
		}
	}

    /**
     * Swaps in the chosen tab's adapter and clears any earlier end-of-list state. The header is
     * opened only when the list is empty, so a tab that already has rows is not reloaded.
     */
    private void onNavigationBarClick(int viewId) {
        setAdapter(viewId);
        mListView.setHasMoreData(true);
        if(mListView.isEmpty()){
        	mListView.openHeader();
        }
    }

    private void setAdapter(int viewId) {

        // An id that matches neither entry leaves the current adapter in place.
        if (ids[0] == viewId) {
            mListView.setAdapter(mWithFousAdapter);
        } else if (ids[1] == viewId) {
            mListView.setAdapter(mFansAdapter);
        }
    }

    private void loadData() {
    	if (mCurrentClickView == null) {
    		return;
    	}
        User user = mController.getUser();
        // Without a user, opens the login screen and closes this one instead of sending a request.
        if (user == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
            return;
        }

        uid = user.getUid();
        // The tab selected when the request is sent decides which request and which adapter's
        // callback are used.
        final int id = mCurrentClickView.getId();
        if (ids[0] == id) {
            mRequest.loadDataByUid(
                    uid,
                    uid,
                    3, myFousPageIndex, -1,
                    new ResultCallback<UserResultList>() {
                        @Override
                        public void onCallback(UserResultList result) {
                            loadFinished();
                            if (result.isSuccess()) {
                                myFousTotalCount = result.getTotalCount();
                                ArrayList<User> mList = result.getList();
                                // The followed tab's own page index decides between replacing and
                                // appending rows, even if the user switched tabs during the request.
                                if (myFousPageIndex == 0) {
                                    if (result.isEmpty()) {
                                        mListView.noData();
                                    } else {
                                        mWithFousAdapter.changeData(mList);
                                    }
                                } else {
                                	mWithFousAdapter.addData(mList);
                                }
                            } else if (result.isNetworkErr()) {
                                networkErr();
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext),
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
        } else {
            mRequest.loadDataByUid(
                    uid,
                    uid,
                    6,myFansPageIndex, -1,
                    new ResultCallback<UserResultList>() {
                        @Override
                        public void onCallback(UserResultList result) {
                            loadFinished();
                            if (result.isSuccess()) {
                                myFansTotalCount = result.getTotalCount();
                                ArrayList<User> mList = result.getList();
                                // Uses the fans page index as read when the response arrives, as
                                // the followed branch does for its own index.
                                if (myFansPageIndex == 0) {
                                    if (result.isEmpty()) {
                                    	mListView.noData();
                                    } else {
                                    	mFansAdapter.changeData(mList);
                                    }
                                } else {
                                	mFansAdapter.addData(mList);
                                }

                            } else if (result.isNetworkErr()) {
                                networkErr();
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    });
        }
    }

    
    /**
     * Returns the followed tab's index only for ids[0]; any other selected view counts as the fans
     * tab; with no selection the result is 0.
     */
    private int getPageIndex(){
    	int index = 0;
    	if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                index = myFousPageIndex;
            } else {
                index = myFansPageIndex;
            }
        }
    	return index;
    }
    
    private void resetPageIndex(){
    	if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                myFousPageIndex = 0;
            } else if (id == ids[1]) {
                myFansPageIndex = 0;
            }
        }
    }
    
    /**
     * Steps back the selected tab's index, never below 0.
     */
    private void pageIndexDiscrease(){
    	if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0] && myFousPageIndex > 0) {
                myFousPageIndex--;
            } else if (id == ids[1] && myFansPageIndex > 0) {
                myFansPageIndex--;
            }
        }
    }
    
    /**
     * Advances only the selected tab's index; a view matching neither id changes nothing.
     */
    private void pageIndexIncrease(){
    	if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                myFousPageIndex++;
            } else if (id == ids[1]) {
                myFansPageIndex++;
            }
        }
    }
    /**
     * Reads the page index of the tab selected when the error arrives. A later page steps back so
     * a retry asks for it again; a first page shows the list's error state only when the list is
     * empty.
     */
    private void networkErr() {
    	int pageIndex = getPageIndex();
        if (pageIndex > 0) {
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

    private void loadFinished() {
    	mListView.loadFinished();
    }
    
    /**
     * Uses the selected tab's pair with pages of 10 rows: a total of 15 at page 0 gives 15 > 10,
     * so more remain. With no tab selected it compares 0 > 10 and returns false.
     */
    private boolean hasMoreData() {
    	int pageIndex = 0;
    	int totalCount = 0;
    	if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
            	pageIndex = myFousPageIndex;
            	totalCount = myFousTotalCount;
            } else if (id == ids[1]) {
            	pageIndex = myFansPageIndex;
            	totalCount = myFansTotalCount;
            }
        }
        return totalCount > (pageIndex + 1) * 10;
    }
    
    @Override
    public void onLoginRefresh(boolean isSuccess) {
        LogUtils.i("tag", "isSuccess===================>>>>"+isSuccess);
        if (isSuccess) {
            loadData();
        } else {
            finish();
        }
    }
}
