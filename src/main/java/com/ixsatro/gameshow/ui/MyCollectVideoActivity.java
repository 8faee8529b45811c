/*
 * Shows the signed-in user's collected videos in a pull-to-refresh list that loads page by page
 * and lets the adapter cancel a collection. Pull-down resets pageIndex to 0 and reloads, while
 * pull-up moves to the next page only while hasMoreData reports rows beyond the current page. Each
 * successful load adds its rows to mList. After a removal succeeds on the server, CollectCallBack
 * takes the video out of mList on a worker thread and posts message 100, and mHandler then rebinds
 * the adapter to a copy of the list. If the user is not signed in, onLoginRefresh finishes the
 * setup after a successful login or closes the activity.
 */
package com.ixsatro.gameshow.ui;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyCollectVideoAdtapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CollectVideoResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.CollectVideo;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class MyCollectVideoActivity extends BaseActivity implements
        AdapterView.OnItemClickListener {
   
    private Controller mController;
    private RefreshableListView mListView;
    private MyCollectVideoAdtapter mCollectVideoAdtapter;
    private CollectCallBack mCollectCallBack;
    private int userId;

    /**
     * Total row count reported by the last successful load, compared against pageIndex in
     * hasMoreData.
     */
    protected int totalCount;
    /**
     * Zero-based page to request; 0 makes the callback replace rows and restart mList, any higher
     * value appends.
     */
    protected int pageIndex = 0;
    /**
     * Rows of every page loaded since the last page-0 load; null until the first successful
     * response.
     */
    private ArrayList<CollectVideo> mList;
    /**
     * Set once the refresh listener is attached, so onLoginRefresh does not run initView a second
     * time.
     */
    private boolean mListSetUp;

    /**
     * Message 100 is sent by the removal thread in CollectCallBack. It rebinds the adapter to a
     * copy of mList on the thread that owns this handler, because the worker thread may not touch
     * views.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            final int what = msg.what;
            if (what == 100 && mList != null) {
                mCollectVideoAdtapter.changeData(new ArrayList<CollectVideo>(mList));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_collect);
        mController = Controller.getInstance(this);
        initView();
        mListView.openHeader();
    }

    private void initView() {
        setBarTitle("我的收藏");
        setLeftTitleOnClick();
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mCollectCallBack = new CollectCallBack();
        mCollectVideoAdtapter = new MyCollectVideoAdtapter(this);
        mCollectVideoAdtapter.setmCollectCallBack(mCollectCallBack);
        mListView.setAdapter(mCollectVideoAdtapter);
        // When the user is not signed in, no refresh listener is attached until onLoginRefresh
        // reports a successful login.
        if (checkLogin()) {
            mListSetUp = true;
            mListView.setup();
            mListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                        @Override
                        public void onPullDownToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            // Pulling down restarts from the first page, so the callback replaces
                            // the shown rows and rebuilds mList.
                            pageIndex = 0;
                            initData();
                        }

                        @Override
                        public void onPullUpToRefresh(
                                PullToRefreshBase<ListView> refreshView) {
                            boolean hasMore = hasMoreData();
                            if (hasMore) {
                                pageIndex++;
                                initData();
                            } else {
                                // With no further pages, this ends the refreshing state and marks
                                // the list as complete instead of sending a request.
                                loadFinished();
                                mListView.setHasMoreData(hasMore);
                                ToastUtil.showToast(mContext,
                                        R.string.no_more_data,
                                        Toast.LENGTH_SHORT);
                            }
                        }
                    });
            mListView.setOnItemClickListener(this);
            setListViewDivider();
        }
    }

    private void initData() {
        if (checkLogin()) {
            User user = mController.getUser();
            userId = user.getUid();
            // The request is sent for the current pageIndex, but the callback reads the field
            // again when the response arrives.
            mRequest.loadCollectVideoList(pageIndex, userId,
                    new ResultCallback<CollectVideoResult>() {

                        @Override
                        public void onCallback(CollectVideoResult result) {
                            // Runs before any branch, so the refresh indicator stops on success,
                            // network error and server error alike.
                            loadFinished();
                            if (result.isSuccess()) {
                                totalCount = result.getTotalCount();
                                // mList collects every page received, so a removal after paging
                                // searches the whole list shown.
                                ArrayList<CollectVideo> page = result.getList();
                                if (pageIndex == 0) {
                                    // A fresh list on page 0 drops rows from earlier loads, so a
                                    // refresh never leaves stale entries behind.
                                    mList = new ArrayList<CollectVideo>();
                                }
                                // A null page is skipped here, but it is still handed to the
                                // adapter below.
                                if (page != null) {
                                    mList.addAll(page);
                                }
                                if (pageIndex == 0) {
                                    if (result.isEmpty()) {
                                        // An empty first page shows the list's no-data state, and
                                        // mList stays as an empty list.
                                        mListView.noData();
                                    } else {
                                        mCollectVideoAdtapter.changeData(page);
                                    }
                                } else {
                                    mCollectVideoAdtapter.addData(page);
                                }
                            } else if (result.isNetworkErr()) {
                                networkErr();
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
    }
    
    /**
     * Treats each page as holding 10 rows: with totalCount 25, pageIndex 1 gives 25 > 20, so page
     * 2 loads; at pageIndex 2, 25 > 30 is false.
     */
    private boolean hasMoreData() {
        return totalCount > (pageIndex + 1) * 10;
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    /**
     * A failed later page steps pageIndex back so the next pull-up asks for the same page again. A
     * failed first page shows the list's network-error state only when nothing is shown yet;
     * otherwise it shows a toast.
     */
    private void networkErr() {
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
    public void onLoginRefresh(boolean isSuccess) {
        if (isSuccess) {
            if (!mListSetUp) {
                initView();
            }
            initData();
        } else {
            finish();
        }
    }

    private void setListViewDivider() {
        // Light grey divider about 0.3 dp high, converted to pixels for this screen; no divider
        // below the header.
        ColorDrawable d = new ColorDrawable(Color.rgb(240, 240, 240));
        ListView l = mListView.getRefreshableView();
        l.setDivider(d);
        l.setDividerHeight(AndroidUtils.dip2px(this, 0.3f));
        l.setHeaderDividersEnabled(false);
    }

    /**
     * Handed to the adapter in initView so a row can ask for its video to be removed from the
     * collection.
     */
    class CollectCallBack implements MyCollectVideoAdtapter.ICollectCallBack {

        @Override
        public void removeCollectVideo(int oid, final int top_id, int type,
                int position) {
            final int vid = top_id;
            mRequest.removeCollectVideo(oid, top_id, type,
                    new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            if (result.isSuccess()) {
                                if (mList != null) {
                                    // The search and removal run on a new thread; only message 100
                                    // is sent back, so the rebuild of the adapter happens in
                                    // mHandler.
                                    new Thread(new Runnable() {

                                        @Override
                                        public void run() {
                                            final int count = mList.size();
                                            for (int i = 0; i < count; i++) {
                                                // Matches on top_id, so only the first entry with
                                                // that id is removed.
                                                if (mList.get(i).getTop_id() == vid) {
                                                    mList.remove(i);
                                                    // The break also keeps the loop from reading past
                                                    // the shortened list, since count was taken before
                                                    // the removal.
                                                    break;
                                                }
                                            }
                                            mHandler.sendEmptyMessage(100);
                                        }
                                    }).start();
                                    // The toast appears as soon as the thread starts, before the
                                    // adapter has been rebuilt.
                                    ToastUtil.showToast(
                                            mContext,
                                            getString(R.string.str_cancel_collect_success),
                                            Toast.LENGTH_SHORT);
                                }
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });

        }
    }
}
