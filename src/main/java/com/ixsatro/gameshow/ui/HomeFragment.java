/*
 * Builds the home screen as a pull-to-refresh list whose header is a banner slider, filled by
 * several independent asynchronous requests. A pull-down resets pageIndex to 0 and initData fires
 * every section request; a pull-up asks for the next page of recommended videos only while
 * hasMoreData holds. pageIndex and totalCount are shared by the refresh listener and the paged
 * callback, and a network error rolls pageIndex back. The enclosing activity must be a
 * MainActivity, because setAdapter and onResume cast to it to reach its ResideMenu.
 */
package com.ixsatro.gameshow.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.ToastUtil;
import com.special.ResideMenu.ResideMenu;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.BaseFragment;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.HomeVideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentaryListResult;
import com.ixsatro.gameshow.http.rs.HotGameRecommendResult;
import com.ixsatro.gameshow.http.rs.IndexRecommendVideoResult;
import com.ixsatro.gameshow.http.rs.RecommendActResult;
import com.ixsatro.gameshow.http.rs.RecommendVideoResult;
import com.ixsatro.gameshow.infiniteindicator.BaseSliderView;
import com.ixsatro.gameshow.infiniteindicator.DefaultSliderView;
import com.ixsatro.gameshow.infiniteindicator.InfiniteIndicatorLayout;
import com.ixsatro.gameshow.model.IndexRecommendVideo;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.widget.HomeHotCommentaryViewLayout;
import com.ixsatro.gameshow.widget.HomeHotGameViewLayout;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class HomeFragment extends BaseFragment implements Handler.Callback {

    private RefreshableListView mRootView;

    private InfiniteIndicatorLayout mRecommendVideo;

    private HomeVideoAdapter mhomeVideoAdapter;

    public static final int MODULE_SWITCH_OPEN = 1;

    private final String mPageName = "HomeFragment";

    /**
     * pageIndex is zero-based and is read by the callback when it runs, not when the request is
     * sent; totalCount is the server's total for the paged video list.
     */
    private int pageIndex = 0;
    private int totalCount = 0;
    /**
     * Used only by hasMoreData, so it must match the page size the server uses for the paged video
     * request.
     */
    private int PAGE_SIZE=3;

    public HomeFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs before any view or request work, because initData and the callbacks use mRequest.
        ensureRequest();
        // A retained list view still attached to an old parent is detached and reused, keeping its
        // loaded rows. If mRootView exists but has no parent, the else branch still rebuilds it
        // and refreshes again.
        if (mRootView != null && mRootView.getParent() != null) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        } else {
            initView(inflater);
            // Starts a refresh on the first build so the data loads without the user having to
            // pull.
            mRootView.doPullRefreshing(true, 200l);
        }
        setAdapter();
        return mRootView;
    }

    private void setAdapter() {
        // Created once, so data already in the adapter survives view recreation; a list view built
        // again gets it too.
        if (mhomeVideoAdapter == null) {
            ResideMenu resideMenu = ((MainActivity) getActivity()).getResideMenu();
            mhomeVideoAdapter = new HomeVideoAdapter(mContext, resideMenu);
        }
        mRootView.setAdapter(mhomeVideoAdapter);
    }
    private boolean hasMoreData() {
        // True while rows remain beyond the pages loaded so far. Example: totalCount 7 and
        // PAGE_SIZE 3 gives 7 > 3 at page 0 and 7 > 6 at page 1, but 7 > 9 is false at page 2, so
        // pages 0, 1 and 2 are loaded.
        return totalCount > (pageIndex + 1) * PAGE_SIZE;
    }

    @Override
    public void onDestroyView() {
        if(mRootView != null){
            mRootView.loadFinished();
        }
        super.onDestroyView();
    }
    private void loadFinished() {
        // Both indicators are reset because the same callback ends both a pull-down and a pull-up
        // load.
        mRootView.onPullDownRefreshComplete();
        mRootView.onPullUpRefreshComplete();
    }
    private View findViewById(int resId){
        return mRootView.findViewById(resId);
    }
    @SuppressLint("NewApi")
    private void initView(LayoutInflater inflater) {
        // The activity's shared header bar is made visible for this screen.
        View root = getActivity().findViewById(R.id.head_layout);
        root.setVisibility(View.VISIBLE);
        mRootView = new RefreshableListView(mContext);
        RatioFrameLayout view = (RatioFrameLayout)inflater.inflate(R.layout.banner_layout,null);
        view.setRatio(0.44f);
        // The banner is added as a list header before the slider lookup below, because
        // findViewById searches inside mRootView.
        mRootView.addHeaderView(view);
        mRootView.setLastUpdateTime();
        mRootView.setup();
        mRootView.setListViewDivider();
        mRootView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                boolean hasMore = hasMoreData();
                if (hasMore){
                    pageIndex++;
                    loadIndexRecommendVideo();
                }else{
                    // With no more pages, only the pull indicator is stopped and no request is
                    // sent.
                    loadFinished();
                    mRootView.setHasMoreData(hasMore);
                }
            }
        });

        // Found inside the banner header that was just added; onResume and initRecommentVideo
        // assume it is non-null.
        mRecommendVideo = (InfiniteIndicatorLayout) findViewById(R.id.auto_scroll_viewpager);
        setBarTitle("游视秀");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(mPageName);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(mPageName);
        ResideMenu resideMenu = ((MainActivity) getActivity()).getResideMenu();
        // Registering the banner and the horizontal scrollers as ignored views keeps swipes on
        // them from opening the side menu.
        resideMenu.addIgnoredView(mRecommendVideo);
        mRecommendVideo.startAutoScroll();
        // These layouts are fields of the adapter and stay null until the adapter creates them,
        // hence the checks.
        HomeHotGameViewLayout mHomeHotGameViewLayout = mhomeVideoAdapter.mHomeHotGameViewLayout;
        if(mHomeHotGameViewLayout != null){
            resideMenu.addIgnoredView(mHomeHotGameViewLayout.getHorizontalScrollView());

        }
        HomeHotCommentaryViewLayout mHomeHotCommentaryViewLayout = mhomeVideoAdapter.mHomeHotCommentaryViewLayout;
        if(mHomeHotCommentaryViewLayout != null){
            resideMenu.addIgnoredView(mHomeHotCommentaryViewLayout.getHorizontalScrollView());
        }
    }

    private void initData() {
        // The activity section is requested only when the stored switch equals MODULE_SWITCH_OPEN.
        if (PreferencesUtils.getInt(mContext, "module_switch_2") == MODULE_SWITCH_OPEN) {
            mRequest.getRecommendAct(new ResultCallback<RecommendActResult>() {

                @Override
                public void onCallback(RecommendActResult rs) {
                    if (rs.isSuccess()) {
                        mhomeVideoAdapter.addActivity(rs.getResult_data());
                    }else {
                        // A failure still calls addActivity, with null, so the adapter is told the
                        // section has no data.
                        mhomeVideoAdapter.addActivity(null);
                    }
                }
            });
        }

        // 加载游视频推荐数据
        mRequest.loadRecommentVideo(new ResultCallback<RecommendVideoResult>() {

            @Override
            public void onCallback(RecommendVideoResult rs) {
                if (rs.isSuccess()) {
                    initRecommentVideo((ArrayList<Video>) rs.getResult_data());
                } else {
                    ToastUtil.showToast(getActivity(), rs.getMsg(getActivity()), 0);
                }
            }
        });
        // The commentary result goes into the adapter with index 0; the hot games below use 2 and
        // the extra video pages use 1.
        mRequest.loadCommentrayList(1, 2, new ResultCallback<CommentaryListResult>() {

            @Override
            public void onCallback(CommentaryListResult rs) {
                if (rs.isSuccess()) {
                    mhomeVideoAdapter.addData(0, (ArrayList) rs.getResult_data());
                } else {
                    LogUtils.e("onLoadCommentary failed");
                }
            }
        });
        // This is the only request in initData whose callback calls loadFinished, so the pull-down
        // indicator ends when the paged videos return, whatever the other requests do.
        loadIndexRecommendVideo();

        if (PreferencesUtils.getInt(mContext, "hot_game_module_switch") == MODULE_SWITCH_OPEN) {
            mRequest.loadRecommentGame(new ResultCallback<HotGameRecommendResult>() {

                @Override
                public void onCallback(HotGameRecommendResult rs) {
                    if (rs.isSuccess()) {
                        mhomeVideoAdapter.addData(2, (ArrayList) rs.getResult_data());
                    } else {
                        ToastUtil.showToast(getActivity(), rs.getMsg(getActivity()), 0);
                    }
                }

            });
        }
    }

    private void loadIndexRecommendVideo() {
        mRequest.loadIndexRecommendVideo(pageIndex, new ResultCallback<IndexRecommendVideoResult>() {
            @Override
            public void onCallback(IndexRecommendVideoResult rs) {
                // Called before the result check, so the indicator stops on failures too.
                loadFinished();
                if (rs.isSuccess()) {
                        totalCount = rs.getTotalCount();
                        ArrayList<IndexRecommendVideo> list = rs.getList();
                        // Page 0 replaces the list, or shows the empty state when the server
                        // returns nothing; later pages are appended with index 1.
                        if (pageIndex == 0){//首页
                            if (rs.isEmpty()){
                                mRootView.noData();
                            }else{
                                mhomeVideoAdapter.changeData(list);
                            }
                        }else{
                            mhomeVideoAdapter.addData(1,list);
                        }

                } else if (rs.isNetworkErr()) {
                    networkErr();
                } else {
                    ToastUtil.showToast(mContext, rs.getMsg(mContext), 0);
                }
            }
        });
    }
    private void networkErr() {
        // A failed pull-up undoes its increment so the next pull-up asks for the same page again.
        // Example: pageIndex goes from 1 to 2, the request fails, and it drops back to 1.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, getActivity().getString(R.string.not_active_network), 0);
        } else {
            // On page 0 the error state replaces the list only when it is empty; otherwise the old
            // rows stay and only a toast is shown.
            if (mRootView.isEmpty()) {
                mRootView.networkErr();
            } else {
                ToastUtil.showToast(mContext, getActivity().getString(R.string.not_active_network), 0);
            }
        }
    }

    private void initRecommentVideo(ArrayList<Video> result_data) {
        FragmentActivity activity = getActivity();
        // Returns early on null or empty data or a detached fragment, so the previous slides stay
        // in place.
        if (result_data == null || activity == null || result_data.size() == 0) {
            return;
        }
        // Old slides are removed before new ones are added, so repeated refreshes do not pile them
        // up.
        mRecommendVideo.clearAll();
        ArrayList<Video> list = new ArrayList<Video>();
        int size = result_data.size();
        for (int i = 0; i < size; i++) {
            Video recommend = result_data.get(i);
            DefaultSliderView textSliderView = new DefaultSliderView(activity, recommend.getImage_url());
            textSliderView.setScaleType(BaseSliderView.ScaleType.Fit);
            // Each slide carries its Video as tag and its position as index; the click listener
            // reads both.
            textSliderView.setTag(recommend);
            textSliderView.setIndex(i);
            textSliderView.setOnSliderClickListener(onPagerClickListener);
            mRecommendVideo.addSlider(textSliderView);
        }
        mRecommendVideo.setIndicatorPosition(InfiniteIndicatorLayout.IndicatorPosition.Right_Bottom);
    }

    /**
     * Logs an event named after the slide position, for example "click_home_video_0" for the first
     * slide, then opens a screen chosen by the video's type: 2 opens the video detail by vid, 3
     * opens ForumActivity with the URL and title as extras. Other types are only logged.
     */
    private BaseSliderView.OnSliderClickListener onPagerClickListener = new BaseSliderView.OnSliderClickListener() {

        @Override
        public void onSliderClick(BaseSliderView slider) {
            Object object = slider.getTag();
            if (object != null && object instanceof Video) {
                int currentItem = slider.getIndex();
                MobclickAgent.onEvent(mContext,
                        "click_home_video_" + currentItem);
                Video recommend = (Video) object;
                int vid = recommend.getVid();
                int type = recommend.getType();
                if (type == 2) {
                    VideoInforActivity.active(getActivity(), vid);
                } else if (type == 3) {
                    Intent intent = new Intent(getActivity(), ForumActivity.class);
                    intent.putExtra("url", recommend.getActivity_url());
                    intent.putExtra("title", recommend.getTitle());
                    startActivity(intent);
                }
            }
        }
    };

    @Override
    public boolean handleMessage(Message msg) {
        return false;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the header's right image is handled here; every click is passed to the base class
        // first.
        if (v.getId() == R.id.header_right_img) {
            startActivity(new Intent(mContext, RecActivity.class));
        }
    }
    
}
