/*
 * Shows one paged list in this fragment: the signed-in user's playmates, or this week's hot videos
 * when no user is signed in or the playmate list comes back empty. Pull-down resets pageIndex to 0
 * and reloads. Pull-up advances pageIndex and loads the next page of whichever list mCurrentType
 * says is showing. Both loaders read the shared pageIndex field and store totalCount from the
 * response. On page 0 they attach their own adapter to the list, and later pages are appended. A
 * failed later page steps pageIndex back so the same page is requested again.
 */
package com.ixsatro.gameshow.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.ixsatro.gameshow.BaseFragment;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.PlaymateAdapter;
import com.ixsatro.gameshow.adapter.VideoForMateAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.PlayMateResultList;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.PlayMate;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class PlaymateFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private RefreshableListView mListView;
    private View mView;
    private PlaymateAdapter mAdapter;
    private VideoForMateAdapter vAdapter;
    /**
     * Zero-based page number shared by both loaders. hasMoreData treats each page as 10 items.
     */
    private int pageIndex = 0;
    private Controller mController;
    // 当前是玩伴还是本周热门
    private int mCurrentType;
    private TextView titleTv;

    /**
     * Total item count from the last successful response of either loader. hasMoreData compares it
     * with the pages loaded so far.
     */
    private int totalCount = 0;
    /**
     * Uid of the signed-in user, set in initData. loadPlayMate sends it as both of its ids.
     */
    private int userId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mController = Controller.getInstance(mContext);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureRequest();
        // A cached view still attached to an old parent is detached and reused, so the list and
        // both adapters are kept. Otherwise the view, both adapters and the listeners are built,
        // and a pull refresh is started.
        if (mView != null && mView.getParent() != null) {
            ((ViewGroup) mView.getParent()).removeView(mView);
        } else {
            mView = inflater.inflate(R.layout.fragment_playmate, null);
            mAdapter = new PlaymateAdapter(mContext, mRequest, false);
            mAdapter.setHideDivier(true);
            mAdapter.isPlaymate(true);
            vAdapter = new VideoForMateAdapter(mContext, mRequest);
            initView(inflater);
            setAdapter();
            mListView.doPullRefreshing(true, 200);
        }

        return mView;
    }

    /**
     * Chooses the starting type and title from the login state only: 2 for a signed-in user, 1
     * otherwise. No adapter is attached here; that happens when the first page arrives.
     */
    private void setAdapter() {
        User user = mController.getUser();
        if (user != null) {
            mCurrentType = 2;
            titleTv.setText("玩伴");
        } else {
            mCurrentType = 1;
            titleTv.setText("热门视频");
        }
    }

    /**
     * Entry point for the host. It does nothing until onCreateView has built the list.
     */
    public void refreshData() {
        if (mListView != null) {
            mListView.openHeader();
        }
    }

    @Override
    public void onDestroyView() {
        // Ends any pending load state on the list before the view is torn down.
        if (mListView != null) {
            mListView.loadFinished();
        }
        super.onDestroyView();
    }

    private void initView(LayoutInflater inflater) {
        // The header title belongs to the host activity's layout, so this needs an activity that
        // contains head_layout and header_mid_title_tv.
        getActivity().findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
        titleTv = (TextView) getActivity().findViewById(R.id.header_mid_title_tv);
        mListView = (RefreshableListView) mView.findViewById(R.id.listview);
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
                // Hot-video pages are loaded directly. For any other type, initData picks the
                // loader again from the login state.
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    pageIndex++;
                    if (mCurrentType == 1) {
                        loadWeekHotVideo(pageIndex, 0, false);
                    } else {
                        initData();
                    }
                } else {
                    // There are no more pages, so the pull state is closed and the list is told
                    // so; pageIndex stays unchanged.
                    loadFinished();
                    mListView.setHasMoreData(hasMoreData);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void initData() {
        User user = mController.getUser();
        if (user != null) {// 已登录
            userId = user.getUid();
            titleTv.setText("玩伴");
            loadPlayMate(userId, userId, pageIndex);
        } else {
            titleTv.setText("热门视频");
            loadWeekHotVideo(pageIndex, 0, false);
        }
    }

    /**
     * Returns true while totalCount exceeds the items covered through the current page at 10 per
     * page. With totalCount 25, pageIndex 1 gives 25 > 20, which is true; pageIndex 2 gives 25 >
     * 30, which is false.
     */
    private boolean hasMoreData() {
        if (totalCount > (pageIndex + 1) * 10) {
            return true;
        }
        return false;
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    private void networkErr() {
        // A failed later page undoes the increment made by pull-up, so the next pull requests it
        // again. A failed first page shows the list's error state only when the list is empty;
        // otherwise it shows only a toast.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else if (mListView.isEmpty()) {
            mListView.networkErr();
        } else {
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long vid) {
        // A row tagged with a Video opens the forward page when rid is positive and the video page
        // otherwise. An untagged row falls back to its row id, narrowed to int, as the video id.
        Video video = (Video) view.getTag();
        if (video != null) {
            if (video.getRid() > 0) {
                ForwordInfoActivity.active(mContext, video);
            } else {
                VideoInforActivity.active(mContext, video.getVid());
            }
        } else {
            VideoInforActivity.active(mContext, (int) vid);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_right_img:
                startActivity(new Intent(mContext, RecActivity.class));
                break;
        }
    }

    /**
     * The request uses the userId and pageIndex fields, not the arguments. mCurrentType is set
     * before the response arrives, so a pull-up during loading pages this list.
     */
    public void loadPlayMate(int uid, int oid, int limit) {
        mCurrentType = 2;
        mRequest.loadPlayMate(userId, userId, pageIndex, new ResultCallback<PlayMateResultList>() {
            @Override
            public void onCallback(PlayMateResultList rs) {
                // Runs before the result is examined, so the list leaves its loading state on
                // success and failure alike.
                loadFinished();
                if (rs.isSuccess()) {
                    totalCount = rs.getTotalCount();
                    ArrayList<PlayMate> mlist = rs.getList();
                    if (pageIndex == 0) {
                        // An empty first page of playmates falls back to hot videos. It passes
                        // userId so the video adapter shows tips, and true so a blank Video is
                        // placed first.
                        if (rs.isEmpty()) {
                            pageIndex = 0;
                            loadWeekHotVideo(pageIndex, userId, true);
                        } else {
                            mListView.setAdapter(mAdapter);
                            mAdapter.changeData(mlist);
                        }
                    } else {
                        mAdapter.addData(mlist);
                    }
                } else {
                    if (rs.isNetworkErr()) {
                        networkErr();
                    } else {
                        ToastUtil.showToast(mContext, rs.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    /**
     * The request reads pageIndex rather than limit and always sends 0 as its second argument.
     * userId only turns on the adapter tips, and flag prepends a blank Video on page 0.
     */
    public void loadWeekHotVideo(int limit, final int userId, final boolean flag) {
        mCurrentType = 1;
        mRequest.loadWeekHotVideo(pageIndex, 0, new ResultCallback<VideoResultList>() {
            @Override
            public void onCallback(VideoResultList rs) {
                loadFinished();
                if (rs.isSuccess()) {
                    totalCount = rs.getTotalCount();
                    ArrayList<Video> vList = rs.getList();
                    if (pageIndex == 0) {
                        if (rs.isEmpty()) {
                            // An empty first page shows the list's no-data state and leaves
                            // whatever adapter is already attached.
                            mListView.noData();
                        } else {
                            if (userId != 0) {
                                vAdapter.isShowTips(true);
                            }
                            if (flag) {
                                vList.add(0, new Video());
                            }
                            // The adapter is set again on every first page, so the list switches
                            // to hot videos even after a playmate page was shown.
                            mListView.setAdapter(vAdapter);
                            vAdapter.changeData(vList);
                        }
                    } else {
                        // Later pages are appended to vAdapter, which a page-0 load is expected to
                        // have attached already.
                        vAdapter.addData(vList);
                    }
                } else {
                    if (rs.isNetworkErr()) {
                        networkErr();
                    } else {
                        ToastUtil.showToast(mContext, rs.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

}
