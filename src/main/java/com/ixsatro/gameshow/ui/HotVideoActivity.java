/*
 * Shows hot videos as a paged pull-to-refresh list of ten rows per page, in a list view built in
 * code and added to the layout's content frame. Pull-down resets pageIndex to 0 and pull-up
 * increments it while hasMoreData holds; both then call initData, whose shared callback replaces
 * the rows on page 0 and appends them on later pages. A network error on a later page rolls
 * pageIndex back so the next pull-up retries that page. Tapping a row opens the video detail
 * screen.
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

public class HotVideoActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private int pageIndex = 0;
    private int totalCount = 0;

    private FrameLayout mContent;
    private RefreshableListView mListView;
    private VideoAdapter vAdapter;

    /**
     * Stops the pull indicator first, so it ends whether the load succeeds or fails.
     */
    private ResultCallback<VideoResultList> callback = new ResultCallback<VideoResultList>() {

        @Override
        public void onCallback(VideoResultList rs) {
            loadFinished();
            if (rs.isSuccess()) {
                totalCount = rs.getTotalCount();
                ArrayList<Video> vList = rs.getList();
                // On page 0 an empty result shows the empty state instead of clearing the adapter.
                if (pageIndex == 0) {// 首页
                    if (rs.isEmpty()) {
                        mListView.noData();
                    } else {
                        vAdapter.changeData(vList);
                    }
                } else {
                    vAdapter.addData(vList);
                }
            } else if (rs.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, rs.getMsg(mContext), 0);
            }
        }

    };

    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        // Assumes ten rows per page. Example: totalCount 10 gives 10 > 10 false at page 0, so a
        // pull-up sends no request and shows the no-more-data toast.
        return totalCount > (pageIndex + 1) * 10;
    }

    private void networkErr() {
        // The decrement undoes the pull-up's increment, so the failed page is requested again next
        // time. Example: 1 goes to 2, the request fails, and it returns to 1.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, 0);
        } else {
            // On page 0 the full error state is used only when there are no rows to keep.
            if (mListView.isEmpty()) {
                mListView.networkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, 0);
            }
        }
    }

    public static void active(Context context) {
        Intent intent = new Intent(context, HotVideoActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_info_common);

        // Created before initView, because initView configures the adapter and sets it on the
        // list.
        vAdapter = new VideoAdapter(mContext, mRequest);

        initView();
    }

    private void initView() {
        setLeftTitleOnClick();
        setBarTitle(getResources().getString(R.string.hot_video_title));
        findViewById(R.id.ll_root_content).setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
        vAdapter.setHideDivier(true);
        mContent = (FrameLayout) findViewById(R.id.content);
        // The list view is created here and placed in the content frame instead of being inflated
        // from the layout.
        mListView = new RefreshableListView(this);
        mContent.addView(mListView);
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
        // The adapter is set after setup and the refresh listener, and openHeader comes last, once
        // everything is in place.
        mListView.setAdapter(vAdapter);
        mListView.openHeader();
    }

    private void initData() {
        User user = Controller.getInstance(this).getUser();
        int uid = user != null ? user.getUid() : 0;
        // The page index comes before the uid here, the reverse of the hot game request; 0 stands
        // for no logged-in user.
        mRequest.loadHotVideo(pageIndex, uid, callback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the adapter's row id, narrowed to int, as the video id.
        VideoInforActivity.active(mContext, (int) id);
    }

}
