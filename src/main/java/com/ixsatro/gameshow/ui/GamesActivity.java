/*
 * Shows one game's detail screen with four tabs (description, videos, players, comments) that
 * share a single pull-to-refresh list; clicking a tab swaps the list's adapter. The tab view last
 * clicked, mCurrentClickView, decides which page index and total count the paging helpers use, and
 * loadData sends that tab's request. All three list responses come back through one callback
 * object that dispatches on the result's type. A bottom comment layout posts comments and replies.
 * A download button starts an APK download, and a broadcast receiver registered in onCreate and
 * removed in onDestroy updates the button icon's level when it finishes.
 */
package com.ixsatro.gameshow.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.adapter.GameDescAdapter;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.GameResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.BottomDialog;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.gameshow.view.GameHeaderView;
import com.ixsatro.gameshow.view.HideKeyboardLayout;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.FixedHeaderListView;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.util.ArrayList;

/**
 * Receives clicks from the navigation bar tabs through onClick and row clicks from the shared list
 * through onItemClick.
 */
public class GamesActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Extra keys used by both active overloads and read back in onCreate.
     */
    private static final String EXTRA_GAME_ID = "gameId";
    private static final String EXTRA_GAME = "game";
    /**
     * Built on first use by showSortPopupWindow and reused after that.
     */
    private PopupWindow mSortPopupWindow = null;
    private TextView mTvSortDefault;
    private TextView mTvPlayNumber;
    private TextView mTvSortTimer;
    private TextView mTvSortHeat;
    private ImageView mImgSort;
    /**
     * Sort code sent with video list requests. onClick resets it to 0 on every tab click, and the
     * two sort listeners set it.
     */
    private int mSortType = 0;

    /**
     * Tab label strings, in the same order as ids. Across this class, index 0 is the description
     * tab, 1 videos, 2 players and 3 comments.
     */
    private int[] resources = new int[]{R.string.game_description,
            R.string.game_video_list, R.string.game_player, R.string.game_comment};
    private final int[] ids = new int[]{R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3, R.id.navigation_bar_4};
    private int mGameId;
    private GameDescAdapter mGameDescAdapter;
    private VideoAdapter mVideoAdapter;
    private MyPlayerAdapter mPlayerAdapter;
    private CommentAdapter mCommentAdapter;
    /**
     * The tab view last clicked. It is null until the first tab click; while it is null, loadData
     * returns at once and the paging helpers act as if page and count were 0.
     */
    private View mCurrentClickView;
    private FixedHeaderListView mListView;
    private GameHeaderView mHeaderView;
    private Controller mController;
    /**
     * 0 when no user is logged in. It is read again before each request so that a login during the
     * screen's life takes effect.
     */
    private int mUid;
    private CommentLayout mCommentLayout;

    private Game mGame;
    /**
     * Zero-based page indexes, one per paged tab. The matching total counts come from the last
     * successful response of that tab.
     */
    private int mGameVideoPageIndex;
    private int mGamePlayerPageIndex;
    private int mGameCommentPageIndex;
    private int mGameVideoTotalCount;
    private int mGamePlayerTotalCount;
    private int mGameCommentTotalCount;
    private LinearLayout mFixedHeader;
    private LinearLayout mNavigationBar;

    private View fl_root_header;
    private ImageView mImgDownload;

    private LinearLayout mSortDownloadLayout;
    /**
     * Counts selections of the video tab. The first selection is not sent to analytics; each later
     * one is.
     */
    private int mNavigationBar2ClickCount;

    /**
     * Passes the serialized game as well as its id, so mGame is set before game info loads and
     * initData can look up a stored download id.
     */
    public static void active(Context context, Game game) {
        Intent intent = new Intent(context, GamesActivity.class);
        intent.putExtra(EXTRA_GAME, game);
        intent.putExtra(EXTRA_GAME_ID, game.getId());
        context.startActivity(intent);
    }

    /**
     * Passes only the id. mGame stays null until mGameInfoCallback succeeds, so initData queries
     * download id 0.
     */
    public static void active(Context context, int cid) {
        Intent intent = new Intent(context, GamesActivity.class);
        intent.putExtra(EXTRA_GAME_ID, cid);
        context.startActivity(intent);
    }


    /**
     * Adapters must exist before initView, which gives the list view to mGameDescAdapter. Data is
     * requested after the views exist, because the callbacks write into them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        mController = Controller.getInstance(this);

        // Falls back to -1 when the extra is missing. The request still goes out with that id.
        mGameId = getIntent().getIntExtra(EXTRA_GAME_ID, -1);
        mGame = (Game) getIntent().getSerializableExtra(EXTRA_GAME);

        mGameDescAdapter = new GameDescAdapter(mContext);
        mVideoAdapter = new VideoAdapter(mContext, mRequest);
        mPlayerAdapter = new MyPlayerAdapter(mContext, mRequest);
        mPlayerAdapter.setTopTip(true);
        mCommentAdapter = new CommentAdapter(mContext, mRequest);
        mCommentAdapter.setUpType(4);
        mCommentAdapter.setOnCommentTextClick(mCommentTextClick);

        initView();

        initData();

        registerReceiver();
    }

    /**
     * Puts the list inside a keyboard-hiding frame, adds the game header and the scrolling
     * navigation bar as list headers, and pins a second, fixed copy of the bar over the content
     * area.
     */
    private void initView() {
        setContentView(R.layout.activity_info_common);
        fl_root_header = findViewById(R.id.fl_root_header);
        fl_root_header.setVisibility(View.GONE);


        FrameLayout rootView = (FrameLayout) findViewById(R.id.content);
        mCommentLayout = (CommentLayout) findViewById(R.id.comment);
        mListView = new FixedHeaderListView(this);
        mListView.setOnItemClickListener(this);

        mCommentLayout.setOnClickListener(mCommentClickListener);

        // Clears the layout's own content before the frame is added, so the keyboard-hiding frame
        // and the fixed header are the only children.
        rootView.removeAllViews();
        HideKeyboardLayout frameLayout = new HideKeyboardLayout(this) {

            @Override
            protected void reset() {
                // Besides the base reset, also returns the comment layout to the state it had
                // before.
                super.reset();
                if (mCommentLayout != null) {
                    mCommentLayout.resetToPreviousState();
                }
            }
        };
        frameLayout.addView(mListView);
        rootView.addView(frameLayout);

        // The sync bar provides two bars with the same tab ids, one that scrolls with the list and
        // one that stays fixed. Clicks on either reach this activity's onClick.
        SyncNavigationBar syncBar = new SyncNavigationBar(this, resources, ids);
        syncBar.setOnClickListener(this);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        mFixedHeader = syncBar.getFixedHeader();
        rootView.addView(mFixedHeader, params);
        mNavigationBar = syncBar.getNavigationBar();
        mHeaderView = new GameHeaderView(this, mRequest);
        mHeaderView.setOnClickListener(mSortOnClickListener);
        mListView.getRefreshableView().setDivider(null);
        mListView.addHeaderView(mHeaderView);
        mListView.addHeaderView(mNavigationBar);
        mListView.addFixedHeaderView(mFixedHeader);
        // Called after all headers and the fixed header have been added.
        mListView.setup();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts the current tab at page 0 and reloads it, so page-0 handling
                // in the callbacks replaces the rows instead of appending.
                resetPageIndex();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example for the video tab with a total of 25: at page 1, 25 > 20 is true, so
                // page 2 is requested. At page 2, 25 > 30 is false, so the refresh just ends with
                // a toast.
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    pageIndexIncrease();
                    loadData();
                } else {
                    loadFinished();
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
                mListView.setHasMoreData(hasMoreData);
            }
        });
        setLeftTitleOnClick();
        PreferencesUtils.removeDownloadInfo(this);
        mGameDescAdapter.setOwnerListView(mListView
                .getRefreshableView());
        mNavigationBar2ClickCount = 0;

        mSortDownloadLayout = (LinearLayout) findViewById(R.id.sort_download_layout);
        mImgSort = (ImageView) findViewById(R.id.img_sort);
        mImgDownload = (ImageView) findViewById(R.id.img_download);

        mImgSort.setOnClickListener(mSortDownloadClick);
        mImgDownload.setOnClickListener(mSortDownloadClick);
        // Stays hidden until mGameInfoCallback sees a download URL and the controller allows the
        // button.
        mImgDownload.setVisibility(View.GONE);

        // Selects the video tab at startup.
        syncBar.check(R.id.navigation_bar_2);
    }

    /**
     * Requests game info for the header and description. It then sets the download icon's level
     * from the download id stored under this game's id, so progress from an earlier visit shows
     * again.
     */
    private void initData() {
        User user = Controller.getInstance(this).getUser();
        mUid = (user == null) ? 0 : user.getUid();
        mRequest.loadGameInfo(mGameId, mUid, mGameInfoCallback);

        long downId = 0;
        if (mGame != null) {
            downId = PreferencesUtils.getLong(mContext, mGame.getId() + "", 0);
        }
        // A failed download is shown as level 0. mSortDownloadClick accepts clicks only at level 0
        // or success, so a failed download can be started again.
        int status = DownloadUtils.queryDownloadStatus(mContext, downId);
        if (status == DownloadManager.STATUS_FAILED) {
            mImgDownload.setImageLevel(0);
        } else {
            mImgDownload.setImageLevel(status);
        }
    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    /**
     * The description tab, and the state before any tab is clicked, leave count and page at 0, so
     * the result is false and pull-up never pages them.
     */
    private boolean hasMoreData() {
        int totalCount = 0;
        int pageIndex = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {

            } else if (id == ids[1]) {
                totalCount = mGameVideoTotalCount;
                pageIndex = mGameVideoPageIndex;
            } else if (id == ids[2]) {
                totalCount = mGamePlayerTotalCount;
                pageIndex = mGamePlayerPageIndex;
            } else if (id == ids[3]) {
                totalCount = mGameCommentTotalCount;
                pageIndex = mGameCommentPageIndex;
            }
        }
        // pages hold 10 items each
        return totalCount > (pageIndex + 1) * 10;
    }

    /**
     * Returns the current tab's page index, or 0 for the description tab or when no tab is
     * selected.
     */
    private int getPageIndex() {
        int pageIndex = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {

            } else if (id == ids[1]) {
                pageIndex = mGameVideoPageIndex;
            } else if (id == ids[2]) {
                pageIndex = mGamePlayerPageIndex;
            } else if (id == ids[3]) {
                pageIndex = mGameCommentPageIndex;
            }

        }
        return pageIndex;
    }

    /**
     * Only the current tab's index is reset; the other tabs keep their pages.
     */
    private void resetPageIndex() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {

            } else if (id == ids[1]) {
                mGameVideoPageIndex = 0;
            } else if (id == ids[2]) {
                mGamePlayerPageIndex = 0;
            } else if (id == ids[3]) {
                mGameCommentPageIndex = 0;
            }

        }
    }

    /**
     * Undoes a page increment after a failed request, never going below 0, so the next pull-up
     * asks for the same page again.
     */
    private void pageIndexDiscrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {

            } else if (id == ids[1] && mGameVideoPageIndex > 0) {
                mGameVideoPageIndex--;
            } else if (id == ids[2] && mGamePlayerPageIndex > 0) {
                mGamePlayerPageIndex--;
            } else if (id == ids[3] && mGameCommentPageIndex > 0) {
                mGameCommentPageIndex--;
            }

        }
    }

    /**
     * Called by pull-up before loadData, which sends the new index with the request.
     */
    private void pageIndexIncrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {

            } else if (id == ids[1]) {
                mGameVideoPageIndex++;
            } else if (id == ids[2]) {
                mGamePlayerPageIndex++;
            } else if (id == ids[3]) {
                mGameCommentPageIndex++;
            }

        }
    }

    /**
     * At a page above 0, the failed request was a next page, so the increment is rolled back and
     * the rows already shown stay. At page 0 with an empty list, the list shows its own network
     * error state. Otherwise only a toast appears.
     */
    private void networkErr() {

        if (getPageIndex() > 0) {
            pageIndexDiscrease();
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else if (mListView.isEmpty()) {
            mListView.networkErr();
        } else {
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The sort code is reset before the same-view check, so clicking the current tab again sets
     * the sort to 0 but neither reloads nor swaps the adapter.
     */
    @Override
    public void onClick(View v) {
        mSortType = 0;
        int viewId = v.getId();
        if (mCurrentClickView != null && mCurrentClickView == v) {
            return;
        }
        mCurrentClickView = v;
        for (int i = 0; i < ids.length; i++) {
            if (viewId == ids[i]) {
                onNavigationBarClick(viewId);
                break;
            }
        }
    }

    /**
     * setHasMoreData(true) turns pull-up back on in case an earlier tab reached its end. The
     * header is opened only when the new adapter has no rows.
     */
    private void onNavigationBarClick(int viewId) {
        setAdapter(viewId);
        mListView.setHasMoreData(true);
        if (mListView.isEmpty())
            mListView.openHeader();
        if (ids[3] == viewId) {// 评论
            // Mode 1 is the plain comment box; replies open it in mode 2.
            mCommentLayout.showCommentLayout(1);
        } else {
            mCommentLayout.hideCommentLayout();
        }
        if (ids[1] == viewId) {// 视频列表
            // Passing true makes the sort and download bar visible, so only the video tab shows
            // it. The header's sort icon gets the same flag.
            setSortDownloadLayoutHide(true);
            mHeaderView.setSortImageViewHide(true);
        } else {
            setSortDownloadLayoutHide(false);
            mHeaderView.setSortImageViewHide(false);
        }

    }

    /**
     * Sends one analytics event per tab, then attaches that tab's adapter. The adapter keeps its
     * earlier rows, so switching back shows them before any reload.
     */
    private void setAdapter(int viewId) {
        if (ids[0] == viewId) {
            MobclickAgent.onEvent(mContext, "click_game_introduce");
            mListView.setAdapter(mGameDescAdapter);
        } else if (ids[1] == viewId) {
            if (mNavigationBar2ClickCount > 0) {
                MobclickAgent.onEvent(mContext, "click_game_video_list");
            }
            mNavigationBar2ClickCount++;
            mListView.setAdapter(mVideoAdapter);
        } else if (ids[2] == viewId) {
            MobclickAgent.onEvent(mContext, "click_game_player_list");
            mListView.setAdapter(mPlayerAdapter);
        } else if (ids[3] == viewId) {
            MobclickAgent.onEvent(mContext, "click_game_comment_list");
            mListView.setAdapter(mCommentAdapter);
        }
    }

    /**
     * Ends the refresh first, so the indicator also stops when the request fails.
     */
    private ResultCallback<GameResult> mGameInfoCallback = new ResultCallback<GameResult>() {

        @Override
        public void onCallback(GameResult result) {
            loadFinished();
            if (result.isSuccess()) {
                mGame = result.getGame();
                setBarTitle(mGame.getCat_name());
                mHeaderView.setData(mGame);

                String description = mGame.getDescription();
                // The adapter is updated only when the description is empty or differs from what
                // it already holds, so an unchanged description is not loaded again.
                if (TextUtils.isEmpty(description) || !description.equals(mGameDescAdapter.getUrl())) {
                    mGameDescAdapter.changeData(description);
                }

                //Android 下载地址不可用时隐藏下载按钮，版本控制隐藏下载按钮
                if (mController.isShowDownloadBtn()
                        && !TextUtils.isEmpty(mGame.getAndroid_download_url())) {
                    mImgDownload.setVisibility(View.VISIBLE);
                } else {
                    mImgDownload.setVisibility(View.GONE);
                }
            } else {
                ToastUtil.showToast(mContext, result.getMsg(GamesActivity.this), Toast.LENGTH_LONG);
            }
        }
    };

    /**
     * Sends the request for the current tab using that tab's page index. The description tab
     * reloads game info instead of a list.
     */
    private void loadData() {
        if (mCurrentClickView == null) {
            return;
        }
        User user = Controller.getInstance(this).getUser();
        mUid = (user == null) ? 0 : user.getUid();
        int viewId = mCurrentClickView.getId();
        if (ids[0] == viewId) {
            mRequest.loadGameInfo(mGameId, mUid, mGameInfoCallback);
        } else if (ids[1] == viewId) {
            // The first argument (1, 2 or 3) differs per tab. The shared callback tells the
            // responses apart by result type. Players and comments send -1 as the sort code.
            mRequest.loadDataByGame(1, mGameId, mUid,
                    mGameVideoPageIndex, mSortType, mLoadByCidResultCallback);
        } else if (ids[2] == viewId) {
            mRequest.loadDataByGame(2, mGameId, mUid,
                    mGamePlayerPageIndex, -1, mLoadByCidResultCallback);
        } else if (ids[3] == viewId) {
            // Hot comments are fetched first, and the comment page is requested from inside that
            // callback, so mHotComments is set before onLoadCommentByCid reads it. If the hot
            // comment request fails, the previous hot list (or null) is kept and the page is still
            // requested.
            mRequest.loadGameHotComment(mGameId, mUid, new ResultCallback<CommentListResult>() {

                @Override
                public void onCallback(CommentListResult result) {
                    if (result.isSuccess()) {
                        mHotComments = result.getList();
                    }
                    mRequest.loadDataByGame(3, mGameId, mUid,
                            mGameCommentPageIndex, -1, mLoadByCidResultCallback);
                }
            });
        }
    }

    /**
     * Hot comments from the latest successful hot-comment request, passed along with each comment
     * page to the adapter.
     */
    private ArrayList<Comment> mHotComments;// 热评

    /**
     * Only the comments of the latest page, not all pages loaded so far.
     */
    private ArrayList<Comment> mComments;

    /**
     * One instance serves all three list requests.
     */
    private final LoadByCidResultCallback mLoadByCidResultCallback = new LoadByCidResultCallback();

    /**
     * Raw ResultCallback that dispatches on the result's class. A result of any other type is
     * ignored and the refresh is not ended.
     */
    private class LoadByCidResultCallback implements ResultCallback {

        @Override
        public void onCallback(Object result) {
            if (result instanceof VideoResultList) {
                onLoadVideoByCid((VideoResultList) result);
            } else if (result instanceof UserResultList) {
                onLoadPlayerByCid((UserResultList) result);
            } else if (result instanceof CommentListResult) {
                onLoadCommentByCid((CommentListResult) result);
            }

        }

        /**
         * Page 0 sets the adapter again and replaces its rows, or shows the list's empty state.
         * Later pages append. The total count is stored for hasMoreData.
         */
        public void onLoadVideoByCid(VideoResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                mGameVideoTotalCount = result.getTotalCount();
                ArrayList<Video> list = result.getList();
                if (mGameVideoPageIndex == 0) {
                    if (result.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mVideoAdapter);
                        mVideoAdapter.changeData(list);
                    }
                } else {
                    mVideoAdapter.addData(list);
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(GamesActivity.this), Toast.LENGTH_LONG);
            }
        }

        /**
         * Same flow as videos, using the player page index and count.
         */
        public void onLoadPlayerByCid(UserResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                mGamePlayerTotalCount = result.getTotalCount();
                ArrayList<User> list = result.getList();
                if (mGamePlayerPageIndex == 0) {
                    if (result.isEmpty())
                        mListView.noData();
                    else {
                        mListView.setAdapter(mPlayerAdapter);
                        mPlayerAdapter.changeData(list);
                    }
                } else {
                    mPlayerAdapter.addData(list);
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(GamesActivity.this), Toast.LENGTH_LONG);
            }
        }

        /**
         * Same flow as videos. The hot comments are passed again on every page along with that
         * page's comments.
         */
        public void onLoadCommentByCid(CommentListResult result) {
            loadFinished();
            if (result.isSuccess()) {
                mGameCommentTotalCount = result.getTotalCount();
                mComments = result.getList();
                if (mGameCommentPageIndex == 0) {
                    if (result.isEmpty())
                        mListView.noData();
                    else {
                        mListView.setAdapter(mCommentAdapter);
                        mCommentAdapter.changeData(mHotComments, mComments);
                    }
                } else {
                    mCommentAdapter.addData(mHotComments, mComments);
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(GamesActivity.this), Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * The click comes from the comment layout itself, which is why v is cast to it. A cached
     * comment makes the post a reply to that comment's id; otherwise 0 is sent. It only proceeds
     * when checkUserLogin returns a user.
     */
    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentLayout commentLayout = (CommentLayout) v;

            final Comment cacheComment = commentLayout.getCacheComment();
            User user = checkUserLogin();
            if (user != null) {
                AndroidUtils.hideKeyboard(v);
                ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {

                    @Override
                    public void onCallback(SimpleResult result) {
                        loadFinished();
                        if (result.isSuccess()) {
                            mCommentLayout.clear();
                            if (mCurrentClickView != null
                                    && mCurrentClickView.getId() == ids[3]) {// 评论
                                // When the comment tab is showing, a successful post reloads
                                // comments from page 0 so the new one appears at the top.
                                mGameCommentPageIndex = 0;
                                loadData();
                            }
                        } else {
                            com.dordero.core.utils.ToastUtil.showToast(GamesActivity.this, result.getMsg(GamesActivity.this),
                                    Toast.LENGTH_SHORT);
                        }
                        // The button is turned back on after both success and failure, because it
                        // is disabled while the request is pending.
                        mCommentLayout.setCommentBtnEnabled(true);
                    }
                };
                mCommentLayout.setCommentBtnEnabled(false);
                if (cacheComment != null) {
                    mRequest.comment(4,
                            user.getUid(), mGameId,
                            mCommentLayout.getText().toString(),
                            cacheComment.getId(), callback);
                } else {
                    mRequest.comment(4,
                            user.getUid(), mGameId,
                            mCommentLayout.getText().toString(), 0, callback);
                }
            }
        }
    };

    /**
     * Unregisters the receiver registered in onCreate.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver();
    }

    /**
     * Each row carries its type and data in view tags. Type 4 rows hold CommentAdapter.Data, type
     * 1 rows hold a Video and type 2 rows hold a User; the casts depend on this pairing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
        Object tagData = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
        if (4 == type) {
            CommentAdapter.Data<Comment> data = (CommentAdapter.Data<Comment>) tagData;

            // Only comment rows open the reply dialog; other data rows of the comment adapter do
            // nothing here.
            if (data.isComment()) {// 该条目是评论
                comment = data.data;
                mCommentLayout.cacheComment(comment);
                showDialog();

            }

        } else if (1 == type) {
            Video video = (Video) tagData;
            // A video with rid above 0 opens the forward screen instead of the plain video screen.
            if (video.getRid() > 0) {// 这是转发
                ForwordInfoActivity.active(mContext, video);
            } else {
                VideoInforActivity.active(mContext, video);
            }
        } else if (2 == type) {
            User user = (User) tagData;
            PlayerInfoActivity.active(mContext, user);
        }
    }

    /**
     * The comment last chosen by a row click or a comment text click. mReplyClickListener reads it
     * when the reply button is pressed.
     */
    private Comment comment;

    /**
     * Reads the comment from the layout's cache, not from the field. It opens a bottom dialog with
     * the current uid (0 when logged out), the comment author's uid and the comment id.
     */
    private void showDialog() {

        Comment comment = mCommentLayout.getCacheComment();
        if (comment != null) {
            int cmt_id = comment.getId();

            int uid = 0;
            BottomDialog mReplyDialog = new BottomDialog(mContext);
            mReplyDialog.show();
            User user = mController.getUser();
            if (user != null) {
                uid = user.getUid();
            }
            int to_uid = comment.getUid();
            mReplyDialog.setReplyCommentParams(true, uid, to_uid, cmt_id, 2);
            mReplyDialog.setOnClickListener(mReplyClickListener);
        }
    }

    /**
     * Opens the comment box in reply mode, caches the chosen comment again as the reply target,
     * and shows the author's nick in the hint.
     */
    private View.OnClickListener mReplyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            if (user != null && comment != null) {
                mCommentLayout.showCommentLayout(2);
                mCommentLayout.cacheComment(comment);
                mCommentLayout.setHint("回复@" + comment.getNick() + ":");
            }
        }
    };

    /**
     * A tap on a nick is left alone here. A tap elsewhere in the text reads the comment from the
     * view's R.id.content tag and opens the same reply dialog.
     */
    private View.OnClickListener mCommentTextClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentTextView2 ctv = (CommentTextView2) v;
            if (ctv.isClickNick()) {

            } else {
                comment = (Comment) UiUtil.getViewTagValue(v, R.id.content);
                if (comment != null) {
                    mCommentLayout.cacheComment(comment);
                    showDialog();
                }
            }
        }
    };

    /**
     * Sort choices from the popup, the codes of the header's menu: default 0, play count 2, time 4, heat 3.
     */
    private LinearLayout.OnClickListener mSortClick = new LinearLayout.OnClickListener() {

        // Only sets the sort code and opens the header. Choosing an option does not itself call
        // loadData.
        @Override
        public void onClick(View v) {
            if (v == mTvSortDefault) {
                mSortType = 0;
            } else if (v == mTvPlayNumber) {
                mSortType = 2;
            } else if (v == mTvSortTimer) {
                mSortType = 4;
            } else if (v == mTvSortHeat) {
                mSortType = 3;
            }

            mListView.openHeader();
            mSortPopupWindow.dismiss();
        }
    };

    /**
     * Handles the header's sort menu. Tags 3 and 4 are swapped to codes 4 and 3 so that they match
     * mSortClick; any other tag keeps the current code. Each view must carry an Integer tag, or
     * the unboxing fails.
     */
    View.OnClickListener mSortOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch ((Integer) v.getTag()) {
                case 1:
                    mSortType = 1;
                    break;

                case 2:
                    mSortType = 2;
                    break;

                case 3:
                    mSortType = 4;
                    break;

                case 4:
                    mSortType = 3;
                    break;

                default:
                    break;
            }
            mListView.openHeader();
            // This local variable is the header's own popup, not this activity's field.
            PopupWindow mSortPopupWindow = mHeaderView.getSortPopupWindow();
            if (mSortPopupWindow != null) {
                mSortPopupWindow.dismiss();
            }
        }
    };

    /**
     * A download starts only at icon level 0 or STATUS_SUCCESSFUL and when the game has a URL. Any
     * other level, such as a pending or running download, ignores the click.
     */
    private View.OnClickListener mSortDownloadClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (v == mImgSort) {
                showSortPopupWindow(mImgSort);
            } else if (v == mImgDownload) {
                int status = ((ImageView) v).getDrawable().getLevel();
                if ((status == 0 || status == DownloadManager.STATUS_SUCCESSFUL) && !TextUtils.isEmpty(mGame.getAndroid_download_url())) {
                    downloadAPK(mImgDownload);
                }
            }
        }
    };

    /**
     * true shows the bar and false hides it.
     */
    private void setSortDownloadLayoutHide(boolean flag) {
        if (flag) {
            mSortDownloadLayout.setVisibility(View.VISIBLE);
        } else {
            mSortDownloadLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The popup and its four options are built once; later calls only show it again. An empty
     * ColorDrawable background is set because PopupWindow needs a background drawable for outside
     * touches to dismiss it.
     */
    private void showSortPopupWindow(View v) {
        if (mSortPopupWindow == null) {
            View mainView = LayoutInflater.from(mContext).inflate(R.layout.sort_dialog,
                    null);
            mSortPopupWindow = new PopupWindow(mainView, 220,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
            mSortPopupWindow.setBackgroundDrawable(new ColorDrawable());

            mTvSortDefault = (TextView) mainView.findViewById(R.id.tv_sort_default);
            mTvPlayNumber = (TextView) mainView.findViewById(R.id.tv_play_number);
            mTvSortTimer = (TextView) mainView.findViewById(R.id.tv_sort_timer);
            mTvSortHeat = (TextView) mainView.findViewById(R.id.tv_sort_heat);
            mTvSortDefault.setOnClickListener(mSortClick);
            mTvPlayNumber.setOnClickListener(mSortClick);
            mTvSortTimer.setOnClickListener(mSortClick);
            mTvSortHeat.setOnClickListener(mSortClick);

            mSortPopupWindow.setOutsideTouchable(true);
            mSortPopupWindow.setFocusable(true);
        }

        // Dropped 10 pixels below the sort icon and shifted 10 pixels to its left.
        mSortPopupWindow.showAsDropDown(v, -10, 10);
        mSortPopupWindow.update();
    }

    /**
     * Asks for confirmation first; the download starts in mConfirmListener.
     */
    private void downloadAPK(View v) {
        YSXDialogFragment mConfirmDialogFragment = new YSXDialogFragment.Builder(mContext).setTitle("提示")
                .setContent("确定下载游戏《" + mGame.getCat_name() + "》？").setConfirmListener(mConfirmListener).create();
        Dialog mConfirmDialog = mConfirmDialogFragment.createDialog(mContext, v, false);
        mConfirmDialog.show();
    }

    /**
     * Stores the new download id under the game id as a string. initData and the receiver read it
     * back with this same key, so the icon state survives leaving the screen.
     */
    private View.OnClickListener mConfirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                long downloadId = DownloadUtils.startDownloadApk(mContext,
                        new DownloadUtils.DownloadInfo(mGame.getCat_name(), null,
                                mGame.getAndroid_download_url()));

                int cid = mGame.getId();
                PreferencesUtils.putLong(mContext, cid + "", downloadId);

                mImgSort.setImageLevel(2);
                int uid = 0;
                User user = Controller.getInstance(mContext).getUser();
                if (user != null) {
                    uid = user.getUid();
                }
                // Passes a null callback, so the response is not used here.
                mRequest.loadGameURL(cid, uid, null);
                // Sets the icon to the download's current status right away instead of waiting for
                // the completion broadcast.
                int status = DownloadUtils.queryDownloadStatus(mContext, downloadId);
                mImgDownload.getDrawable().setLevel(status);
            } catch (IllegalArgumentException e) {
                ToastUtil.showToast(mContext, "链接错误", Toast.LENGTH_SHORT);
                ((ImageView) v).setImageLevel(16);
            }
        }
    };

    /**
     * Reacts only when the completed download id matches the id stored for this game. Downloads
     * for other games leave the icon unchanged. When mGame is null, 0 is compared.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = 0;
                if (mGame != null) {
                    downId = PreferencesUtils.getLong(context, mGame.getId() + "", 0);
                }
                if (downId == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0)) {
                    int status = DownloadUtils.queryDownloadStatus(mContext, downId);
                    mImgDownload.getDrawable().setLevel(status);
                    if (status == DownloadManager.STATUS_SUCCESSFUL) {
                        ToastUtil.showToast(context, getString(R.string.str_download_success), Toast.LENGTH_LONG);
                    }
                }
            }
        }
    };

    public void registerReceiver() {
        mContext.registerReceiver(mDownloadReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }

    public void unregisterReceiver() {
        mContext.unregisterReceiver(mDownloadReceiver);
    }
}
