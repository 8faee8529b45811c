/*
 * Lists the logged-in user's own videos and forwards as a paged pull-to-refresh list, with delete
 * buttons shown. Pull-down resets pageIndex to 0 and pull-up moves it forward; each calls
 * initData, which sets up the adapter for the owner and requests that page. The response replaces
 * or appends rows and updates totalCount. Tapping a row opens either a forward detail screen or a
 * video detail screen.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

public class MyVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private RefreshableListView mListView;
    private VideoAdapter mAdapter;
    /**
     * Holds only the most recently received page, not every row shown.
     */
    private ArrayList<Video> mList;
    private Controller mController;
    private int userId;
    protected int totalCount;
    protected int pageIndex;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_dynamic);
        mController = Controller.getInstance(this);
        initView();

        // The header is opened only with a logged-in user; without one the list is left closed.
        if (checkLogin()) {
            mListView.openHeader();
        }
    }

    private void initView() {
        setBarTitle("我的动态");
        setLeftTitleOnClick();

        mListView = (RefreshableListView) findViewById(R.id.listview);
        mAdapter = new VideoAdapter(mContext, mRequest);
        mListView.setAdapter(mAdapter);

        mListView.setOnItemClickListener(this);
        // Sets up the list and its refresh listener even without a login, because initData sends
        // any pull without a user to the login screen.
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
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initData() {
        User mUser = mController.getUser();
        if (mUser == null) {
            startActivity(new Intent(mContext, LoginActivity.class));
            finish();
        } else {
            userId = mUser.getUid();
            // Adapter settings are applied again before every page request, using the current
            // user's id.
            mAdapter.setOwnerId(userId);
            mAdapter.isShowDeleteButton(true);
            mAdapter.isDynamic(true);
            // The current user's id is passed as both of the first two arguments.
            mRequest.loadDataByUid(userId, userId, 1, pageIndex, -1,
                    new ResultCallback<VideoResultList>() {
                        @Override
                        public void onCallback(VideoResultList videoRSList) {
                            // Ends the refresh animation before the result is checked, on every
                            // outcome.
                            loadFinished();

                            if (videoRSList.isSuccess()) {
                                totalCount = videoRSList.getTotalCount();
                                mList = videoRSList.getList();
                                // Page 0 replaces the rows or shows the empty view; later pages
                                // are appended.
                                if (pageIndex == 0) {//初始化数据
                                    if (videoRSList.isEmpty()) {
                                        mListView.noData();
                                    } else {
                                        mAdapter.changeData(mList);
                                    }
                                } else {
                                    mAdapter.addData(mList);
                                }

                            } else {
                                if (videoRSList.isNetworkErr()) {
                                    networkErr();
                                } else {
                                    ToastUtil.showToast(mContext, videoRSList.getMsg(mContext),
                                            Toast.LENGTH_SHORT);
                                }
                            }

                        }
                    });
        }

    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    // pages hold 10 items each
    private boolean hasMoreData() {
        // Example: totalCount 10 at pageIndex 0 gives 10 > 10, which is false, so one full page
        // already counts as the last one.
        return totalCount > (pageIndex + 1) * 10;
    }

    private void networkErr() {
        // Rolls back the page counter that onPullUpToRefresh advanced, so the next pull-up asks
        // for the same page again.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            // The error view replaces the list only when it is empty; with rows present a toast
            // keeps them visible.
            if (mListView.isEmpty()) {
                mListView.networkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's view tag holds its Video; a positive rid sends it to the forward screen,
        // otherwise its vid opens the video screen.
        Video mVideo = (Video) view.getTag();
        if (mVideo != null) {
            if (mVideo.getRid() > 0) {
                ForwordInfoActivity.active(mContext, mVideo);
            } else {
                VideoInforActivity.active(mContext, mVideo.getVid());
            }
        } else {
            // Without a tag, the adapter row id is narrowed to an int and used as the video id.
            VideoInforActivity.active(mContext, (int) id);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoginRefresh(boolean isSuccess) {
        // A successful login reloads the current page; a failed or cancelled one closes this
        // screen.
        if (isSuccess) {
            initData();
        } else {
            finish();
        }
    }
}
