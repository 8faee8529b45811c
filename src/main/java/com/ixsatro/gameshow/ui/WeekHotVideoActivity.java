/*
 * Shows a paged, pull-to-refresh list of weekly hot videos and opens a video's detail screen when
 * a row is tapped. The list view is built in code and placed into the shared layout's content
 * frame. Its refresh listener is the only caller of initData: pull-down resets pageIndex to 0, and
 * pull-up advances it only while totalCount says more rows exist. Each response replaces the
 * adapter's rows (page 0) or appends to them, and a network failure on a later page rolls
 * pageIndex back so the same page is requested again.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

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

public class WeekHotVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    /**
     * Zero-based page to request; pull-up increments it before the request, and networkErr
     * decrements it if that request fails.
     */
    private int pageIndex = 0;

    private VideoAdapter vAdapter;

    private FrameLayout mContent;

    private RefreshableListView mListView;

    /**
     * Total row count from the last successful response; it stays 0 until one arrives, so
     * hasMoreData is false before then.
     */
    private int totalCount = 0;

    public static void active(Context context){
        Intent intent = new Intent(context,WeekHotVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_common);
        vAdapter = new VideoAdapter(mContext, mRequest);
        initView();
    }

    private void initView() {
        setLeftTitleOnClick();
        setBarTitle(getResources().getString(R.string.hot_video_title));
        findViewById(R.id.ll_root_content).setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        vAdapter.setHideDivier(true);
        mContent = (FrameLayout) findViewById(R.id.content);
        mListView = new RefreshableListView(this);
        mListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        mListView.setListViewDivider();
        mContent.addView(mListView);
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
        mListView.setAdapter(vAdapter);
        // Nothing else in this class starts a load, so the first page arrives only once the
        // refresh listener fires.
        mListView.openHeader();
    }

    private void initData(){
        int userId = 0;
        // Requests made with no logged-in user send userId 0.
        User user = Controller.getInstance(this).getUser();
        if (user != null)
            userId = user.getUid();
        mRequest.loadWeekHotVideo(pageIndex, userId, new ResultCallback<VideoResultList>() {
            @Override
            public void onCallback(VideoResultList result) {
                // Stops the refresh indicator before the result is examined, so it never stays
                // spinning on a failure.
                loadFinished();
                if(result.isSuccess()) {
                    totalCount = result.getTotalCount();
                    ArrayList<Video> vList = result.getList();
                    // Page 0 replaces whatever was shown, which is how a pull-down refresh clears
                    // older pages; an empty first page shows the list's no-data state instead.
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            mListView.noData();
                        } else
                            vAdapter.changeData(vList);
                    } else
                        vAdapter.addData(vList);
                }else if (result.isNetworkErr()) {
                    networkErr();
                }else
                    ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
            }
        });
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        // Treats each page as 10 rows. With totalCount 25, pageIndex 1 gives 25 > 20, so page 2 is
        // loaded; at pageIndex 2, 25 > 30 is false and the no-more-data toast appears.
        return totalCount > (pageIndex + 1) * 10;
    }

    private void networkErr() {
        // A failed later page keeps the rows already shown and only undoes the increment. On page
        // 0 the full network-error view appears only when the list is empty; otherwise a toast is
        // enough.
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

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long videoId) {
        // The row id reported by the adapter is used as the video id and narrowed to int.
        VideoInforActivity.active(mContext,((int)videoId));
    }
}
