/*
 * Shows one video's detail screen: a player header at the top and a pull-to-refresh list below it,
 * whose three tabs switch between the video's comments, other videos of the same game, and other
 * videos by the same author. The launch intent names the video by a numeric id or by an md5 key.
 * The detail request then fills the header, footer counts, author row and game row, and supplies
 * the game and author ids that the other two tabs request with. Each tab keeps its own page index
 * and total count, and mCurrentClickView decides which pair the paging helpers and loadData act
 * on. Playback starts only after the audio service binds. On mobile data it also needs a stored
 * permission or a confirmed tips dialog, and a connectivity receiver pauses playback on network
 * loss and prompts again on mobile.
 */
package com.ixsatro.gameshow.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.VPlayerLib.VideoView;
import com.ixsatro.VPlayerLib.audio.AudioServiceController;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.GameResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.http.rs.VideoDetailResult;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.model.VideoDetail;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.BottomDialog;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.gameshow.view.GameItemView;
import com.ixsatro.gameshow.view.MediaPlayerContraller;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.view.UserItemView;
import com.ixsatro.gameshow.view.VideoHeaderView;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.FixedHeaderListView;
import com.ixsatro.gameshow.widget.WithFousButton;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.util.ArrayList;

/**
 * Detail screen for a single video. It acts as the click listener for the tab bar, the item
 * listener for the list, and the listener the player header uses to open another video.
 */
public class VideoInforActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, VideoHeaderView.OnStartIntentListner{
    /**
     * Intent extra carrying the numeric video id. onCreate reads it first and falls back to a
     * "videoId" string extra when it is missing or not positive.
     */
    private final static String EXTRA_ID = "id";

    /**
     * Intent extra carrying the video's md5 key, used to request the detail when no numeric id is
     * available.
     */
    private final static String EXTRA_MD5 = "md5";

    /**
     * Preference key that the connectivity receiver sets to true when the network is lost and back
     * to false when a network becomes available.
     */
    public static final String IS_NOT_NETWORK = "is_not_network";

    public static final int LIVE_NETWORK_CACHE = 3000;

    /**
     * Network caching value handed both to the video view and to the default shared preferences in
     * onCreate.
     */
    public static final int VOD_NETWORK_CACHE = 15000;

    private Game mGame;

    /**
     * Intent extra asking the screen to open the comment input as soon as the video detail
     * arrives.
     */
    private final static String EXTRA_IS_COMMENT = "is_comment";

    /**
     * Copied from EXTRA_IS_COMMENT. refreshData consumes it once by opening the comment dialog and
     * resetting it, so later detail reloads do not reopen the dialog.
     */
    private boolean mFromComment;

    /**
     * Game id taken from the loaded detail and used by the same-game tab request. It stays 0 until
     * the first detail response arrives.
     */
    private int mGameId;

    /**
     * Author id taken from the loaded detail and used by the same-author tab request. It stays 0
     * until the detail arrives.
     */
    private int userId;

    /**
     * Connectivity receiver registered in onCreate and unregistered in onDestroy.
     */
    private ConnectionChangeReceiver mConnectionReceiver;

    private LinearLayout mNavigationBar;

    /**
     * The tab view selected most recently. All paging helpers and loadData branch on its id, and
     * while it is null they return defaults or do nothing.
     */
    private View mCurrentClickView = null;

    /**
     * 0:视频评论;1:同游戏视频;2:同作者视频;
     */
    private int[] resources = new int[]{R.string.video_comment, R.string.same_game_video, R.string.same_author_video};

    /**
     * Tab view ids, in the same order as resources: index 0 is comments, 1 is same game, 2 is same
     * author. The paging fields are matched by this index.
     */
    private final int[] ids = new int[]{R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3};

    /**
     * Numeric video id. It is 0 when the screen was opened by md5 key, until the detail callback
     * fills it from the response.
     */
    private int mVideoId;
    private String md5Key;

    /**
     * Zero-based page index and server-reported total for the comment tab. The page index grows on
     * pull-up and resets on pull-down or after posting a comment.
     */
    private int mVideoCommentPageIndex = 0, mVideoCommentTotalCount = 0;
    /**
     * Page index and total for the same-game tab, updated by mSameGameVideoCallback.
     */
    private int mGameOwnerPageIndex = 0, mGameOwnerTotalCount = 0;
    /**
     * Page index and total for the same-author tab, updated by mSameAuthorVideoCallback.
     */
    private int mVideoOwnerPageIndex = 0, mVideoOwnerTotalCount = 0;

    private UserItemView user_layout;

    private FrameLayout rootView;

    private CommentAdapter mVideoCommentAdapter;

    private VideoAdapter mVideoOwnerAdapter;

    private VideoAdapter mGameOwnerAdapter;

    private FixedHeaderListView mListView;

    private VideoHeaderView mHeaderView;

    /**
     * Comment input panel. It caches the comment being replied to and sends through
     * mCommentConfirmClickListener.
     */
    private CommentLayout mCommentLayout;

    /**
     * View that gets mOnTouchListener, which shows the player controls on touch-down.
     */
    private View tempView;

    public Handler mPlayHandler;

    /**
     * Handler message that binds the audio service. It is posted with a 1000 ms delay on the first
     * resume after launch.
     */
    private static final int VLC_RUN_AUDIO_SERVICE = 60;
    /**
     * Handler messages posted by the audio service binding listener. Success starts playback;
     * failure closes the screen.
     */
    private static final int AUDIO_SERVICE_CONNECTION_SUCCESS = 5;
    private static final int AUDIO_SERVICE_CONNECTION_FAILED = 6;

    public boolean mPauseOnLoaded = false;

    /**
     * When true, onPause neither saves the position nor stops the video, and onDestroy skips
     * callOnActivityDestroyed.
     */
    public boolean bReplay = false;

    /**
     * Playback position remembered on pause or network loss. It is 1000 before the current time,
     * or 0 when fewer than 1000 remain before the end.
     */
    public long mResumeTime;

    /**
     * Logged-in user's id captured once in onCreate, 0 when nobody is logged in. List requests and
     * the share ownership check use it.
     */
    private int mUid;

    private Controller mController;

    private LinearLayout mFixedHeader;

    //被回复的评论
    protected Comment comment;

    private GameItemView mGameView;

    private TextView transmit_count_tv, commnent_count_tv, up_tv;

    private ImageView praise_img;

    private LinearLayout up_linear, transmit_linear, comment_linear;

    private LinearLayout mFooterBarLayout;

    /**
     * Comments from the latest comment page response, passed to the adapter as the regular list.
     */
    private ArrayList<Comment> mAllCommentlist;

    /**
     * Hot comments from the hot-comment request. They are passed as the first list when page 0 is
     * rebuilt.
     */
    private ArrayList<Comment> mHotCommentlist;

    /**
     * Last loaded video detail. It is null until the detail request succeeds, and several click
     * handlers return early while it is null.
     */
    private VideoDetail mVideoDetail;

    private VideoView mVideoView;

    /**
     * Whether the current user has collected this video. It starts from the detail's collected
     * flag, and collectVideo uses it to choose collect or remove.
     */
    private boolean mIsCollect = false;

    /**
     * Set from the "firstDelay" extra. The first onResume then binds the audio service after a
     * 1000 ms delay instead of at once, and clears the flag.
     */
    private boolean bDelayOnFirstResume;
    /**
     * Counts selections of the comment tab. The analytics event fires only from the second
     * selection on, so the automatic first check in initView is not logged.
     */
    private int mNavigationBar1ClickCount;
    private YSXDialogFragment ysxDialogFragment;
    /**
     * Whether the mobile-data tips dialog should show again. It starts from the stored preference,
     * is set by the dialog checkbox (checked means false), and is saved when either dialog button
     * is pressed.
     */
    private boolean isShow3GTips;
    /**
     * Stored permission to play over mobile data, read once in initView. When true, mobile
     * playback starts without the tips dialog.
     */
    private boolean isPlayVideoBy3G;
    private MediaPlayerContraller mediaPlayerContraller;

    /**
     * Opens a video by numeric id. If the context is already this screen, the header's
     * stopVideoView receives the id instead of a new activity being launched. Otherwise the screen
     * starts with "firstDelay" set, so the first resume delays binding the audio service.
     */
    public static void active(Context context, int videoId) {
        if (context instanceof VideoInforActivity) {
            VideoInforActivity videoInforActivity = (VideoInforActivity) context;
            videoInforActivity.mHeaderView.stopVideoView(videoId, false);
        } else {
            Intent intent = new Intent(context, VideoInforActivity.class);
            intent.putExtra(EXTRA_ID, videoId);
            intent.putExtra("firstDelay", true);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the id variant, but carries the md5 key, so the new screen requests the detail by
     * key.
     */
    public static void active(Context context, String videoMD5) {
        if (context instanceof VideoInforActivity) {
            VideoInforActivity videoInforActivity = (VideoInforActivity) context;
            videoInforActivity.mHeaderView.stopVideoView(videoMD5, false);
        } else {
            Intent intent = new Intent(context, VideoInforActivity.class);
            intent.putExtra(EXTRA_MD5, videoMD5);
            intent.putExtra("firstDelay", true);
            context.startActivity(intent);
        }
    }

    /**
     * Same as the id variant, but takes the id from the Video object.
     */
    public static void active(Context context, Video video) {
        if (context instanceof VideoInforActivity) {
            LogUtils.i("tag", "active111");
            VideoInforActivity videoInforActivity = (VideoInforActivity) context;
            videoInforActivity.mHeaderView.stopVideoView(video.getVid(), false);
        } else {
            Intent intent = new Intent(context, VideoInforActivity.class);
            intent.putExtra(EXTRA_ID, video.getVid());
            intent.putExtra("firstDelay", true);
            context.startActivity(intent);
        }
    }

    /**
     * Launches with the comment flag so the comment input opens once the detail loads. Unlike the
     * other variants, it does not set "firstDelay".
     */
    public static void active(Context context, Video video, boolean isComment) {
        if (context instanceof VideoInforActivity) {
            VideoInforActivity videoInforActivity = (VideoInforActivity) context;
            videoInforActivity.mHeaderView.stopVideoView(video.getVid(), isComment);
        } else {
            Intent intent = new Intent(context, VideoInforActivity.class);
            intent.putExtra(EXTRA_ID, video.getVid());
            intent.putExtra(EXTRA_IS_COMMENT, isComment);
            context.startActivity(intent);
        }
    }

    /**
     * Header request to open another video. A current instance of this screen is finished before
     * the new one starts. A numeric string goes in as the id extra and anything else as the md5
     * extra; for example "1234" becomes id 1234, while a non-numeric key is passed as md5.
     */
    @Override
    public void onStartIntent(Context context, String videoId, boolean isComment) {
        if (context instanceof VideoInforActivity) {
            ((VideoInforActivity) context).finish();
        }
        Intent intent = new Intent(context, VideoInforActivity.class);
        if (StringUtils.isNummber(videoId)) {
            intent.putExtra(EXTRA_ID, Integer.parseInt(videoId));
        } else {
            intent.putExtra(EXTRA_MD5, videoId);
        }
        intent.putExtra("firstDelay", true);
        if (isComment) {
            intent.putExtra(EXTRA_IS_COMMENT, isComment);
        }
        context.startActivity(intent);
    }

    /**
     * Reads the launch extras, builds the adapters and views, then configures the player. initView
     * must run first because the video view and controller come from the header it inflates. The
     * header receiver and the connectivity receiver registered here are both released in
     * onDestroy.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cleared so that onPause and onDestroy take their normal stop and destroy path.
        bReplay = false;
        LogUtils.d("tag", "--------onCreate-------");
        mController = Controller.getInstance(mContext);

        // Locks the screen to portrait. Landscape is entered only through the player's maximise
        // button or this call's counterpart.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        mPlayHandler = new Handler();

        Intent intent = getIntent();
        if (intent != null) {
            mFromComment = intent.getBooleanExtra(EXTRA_IS_COMMENT, false);
            mVideoId = intent.getIntExtra(EXTRA_ID, 0);
            // The id extra defaults to 0. In that case the string "videoId" extra is tried, and
            // any parse failure leaves the id at 0 so the md5 path is used.
            if (mVideoId <= 0) {
                String id = intent.getStringExtra("videoId");
                if (id != null && StringUtils.isNummber(id)) {
                    try {
                        mVideoId = Integer.parseInt(id);
                    } catch (Exception e) {
                        mVideoId = 0;
                    }
                }
            }

            md5Key = intent.getStringExtra(EXTRA_MD5);
            bDelayOnFirstResume = getIntent().getBooleanExtra("firstDelay", false);
        }
        isShow3GTips = PreferencesUtils.isVisible3GTips(this);
        mVideoCommentAdapter = new CommentAdapter(this, mRequest);
        // Marks comment praise requests from this adapter with type 6.
        mVideoCommentAdapter.setUpType(6);
        mVideoCommentAdapter.setOnCommentTextClick(mCommentTextClick);

        mVideoOwnerAdapter = new VideoAdapter(this, mRequest);
        mGameOwnerAdapter = new VideoAdapter(this, mRequest);

        // The user may be logged out, which gives uid 0.
        mUid = (mController.getUser() != null) ? mController.getUser().getUid() : 0;
        setNetWorkCacheValue();
        initView();

        mVideoView = mHeaderView.getVideoView();

        // Hardware decoding and the caching value are set before callOnActivityCreated.
        mVideoView.setHWAcceleration(true);
        mVideoView.setNetworkCaching(VOD_NETWORK_CACHE);

        mVideoView.callOnActivityCreated();

        mediaPlayerContraller = mHeaderView.getMediaPlayerContraller();
        // Routes the controller's maximise button to mPreviewCallback, which toggles the
        // orientation.
        mediaPlayerContraller.setPreviewCallback(mPreviewCallback);

        mHeaderView.registerReceiver();

        IntentFilter mFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        mConnectionReceiver = new ConnectionChangeReceiver();
        this.registerReceiver(mConnectionReceiver, mFilter);
    }

    /**
     * Stores VOD_NETWORK_CACHE under "network_caching_value" in the default preferences. commit
     * writes synchronously before onCreate continues.
     */
    private void setNetWorkCacheValue() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("network_caching_value", VOD_NETWORK_CACHE);
        editor.commit();
    }

    /**
     * Inflates the layout and builds the list. The headers are a game row, a divider, the author
     * row and the tab bar; the tab bar has a fixed copy laid over the list. Pull listeners drive
     * paging, and the comment tab is checked at the end.
     */
    private void initView() {
        setContentView(R.layout.activity_title_bar);
        mFooterBarLayout = (LinearLayout) findViewById(R.id.bar_layout);
        // The footer stays hidden until a video detail loads or the comment tab is shown.
        mFooterBarLayout.setVisibility(View.GONE);
        transmit_linear = (LinearLayout) findViewById(R.id.transmit_linear);
        comment_linear = (LinearLayout) findViewById(R.id.comment_linear);
        up_linear = (LinearLayout) findViewById(R.id.up_linear);
        transmit_count_tv = (TextView) findViewById(R.id.transmit_count_tv);
        commnent_count_tv = (TextView) findViewById(R.id.commnent_count_tv);
        up_tv = (TextView) findViewById(R.id.up_tv);
        praise_img = (ImageView) findViewById(R.id.praise_img);
        transmit_linear.setOnClickListener(transmitLayoutClickLitener);
        up_linear.setOnClickListener(upLayoutClickLitener);
        mCommentLayout = new CommentLayout(this);
        mCommentLayout.setOnClickListener(mCommentConfirmClickListener);
        rootView = (FrameLayout) findViewById(R.id.content);
        mHeaderView = (VideoHeaderView) findViewById(R.id.video_view);

        user_layout = new UserItemView(mContext);

        AndroidUtils.dip2px(mContext, 10);
        user_layout.setOnClickListener(mUserLayoutClickListener);
        // Follow or unfollow button on the author row. The clicked view is a WithFousButton, whose
        // state focus() switches.
        user_layout.setWithFousClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                focus((WithFousButton)v);
            }
        });

        mListView = new FixedHeaderListView(this);
        rootView.removeAllViews();
        // A zero-size SurfaceView is added ahead of the list inside the content frame.
        rootView.addView(new SurfaceView(this), new FrameLayout.LayoutParams(0, 0));
        rootView.addView(mListView);

        // Builds the tab bar from the label resources and ids, with the first tab as the initial
        // choice. Tab clicks come back to onClick.
        SyncNavigationBar syncBar = new SyncNavigationBar(this, resources, ids, R.id.navigation_bar_1);
        syncBar.setOnClickListener(this);
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        mFixedHeader = syncBar.getFixedHeader();
        // The fixed copy of the tab bar is stacked over the list in the same frame, full width and
        // wrapping its height.
        rootView.addView(mFixedHeader, layoutParams);
        mNavigationBar = syncBar.getNavigationBar();

        tempView = new View(mContext);
        tempView.setOnTouchListener(mOnTouchListener);

        mHeaderView.setCallback(mVideoHeaderCallback);
        mHeaderView.setOnStartIntentListner(this);
        isPlayVideoBy3G = PreferencesUtils.getBoolean(this, "3gcanplayvideo");

        user_layout.setFoucsBtn(R.drawable.user_fous_c_btn);
        user_layout.setUserSignTvHide(false);

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        mGameView = new GameItemView(this);
        mGameView.showDivier(false);
        mGameView.setOnClickListener(mGameLayoutClickListener);
        NetworkImageView imgview = (NetworkImageView) mGameView.findViewById(R.id.img);
        ViewGroup.LayoutParams para = imgview.getLayoutParams();
        // Sets the game icon to 40 dp square.
        para.width = AndroidUtils.dip2px(mContext, 40);
        para.height = AndroidUtils.dip2px(mContext, 40);
        imgview.setLayoutParams(para);
        mGameView.setRequest(mRequest);
        mGameView.setFousCountTvColor(Color.rgb(196, 196, 196));
        LinearLayout.LayoutParams photoLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        photoLayoutParams.leftMargin = AndroidUtils.dip2px(mContext, 8);
        LinearLayout.LayoutParams divierLayoutParmams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AndroidUtils.dip2px(mContext, 1));

        linearLayout.addView(mGameView, photoLayoutParams);
        View divier = new View(this);
        divier.setBackgroundColor(Color.rgb(240, 240, 240));
        linearLayout.addView(divier, divierLayoutParmams);

        user_layout.setPadding(0, 0, 0, AndroidUtils.dip2px(mContext, 8));
        user_layout.setListDivierVisibility(View.GONE);
        linearLayout.addView(user_layout);

        mListView.getRefreshableView().setDivider(null);
        // Header order matters: the game and author block comes first, followed by the scrolling
        // tab bar that the fixed copy mirrors.
        mListView.addHeaderView(linearLayout);
        mListView.addHeaderView(mNavigationBar);

        mListView.addFixedHeaderView(mFixedHeader);

        // setup is called after all headers and the fixed header have been added.
        mListView.setup();

        mListView.setOnItemClickListener(this);

        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down restarts the current tab at page 0.
                resetPageIndex();
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up moves to the next page only when the total says more items exist.
                // Otherwise it ends the refresh and shows a toast.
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

        PreferencesUtils.removeDownloadInfo(this);

        // Reset before the programmatic check, so the first comment-tab selection does not log the
        // analytics event.
        mNavigationBar1ClickCount = 0;
        syncBar.check(R.id.navigation_bar_1);

    }

    /**
     * Works out whether the current tab has more pages, assuming 10 items per page. Example: total
     * 25 on page 1 gives 25 > 20, which is true; on page 2 it gives 25 > 30, which is false. With
     * no tab selected it returns false.
     */
    private boolean hasMoreData() {
        int pageIndex = 0;
        int totalCount = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                pageIndex = mVideoCommentPageIndex;
                totalCount = mVideoCommentTotalCount;
            } else if (id == ids[1]) {
                pageIndex = mGameOwnerPageIndex;
                totalCount = mGameOwnerTotalCount;
            } else if (id == ids[2]) {
                pageIndex = mVideoOwnerPageIndex;
                totalCount = mVideoOwnerTotalCount;
            }
        }
        return totalCount > ((pageIndex + 1) * 10);
    }

    /**
     * Zero-based page index of the selected tab, or 0 when no tab is selected.
     */
    private int getPageIndex() {
        int pageIndex = 0;
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                pageIndex = mVideoCommentPageIndex;
            } else if (id == ids[1]) {
                pageIndex = mGameOwnerPageIndex;
            } else if (id == ids[2]) {
                pageIndex = mVideoOwnerPageIndex;
            }
        }
        return pageIndex;
    }

    /**
     * Resets only the selected tab's page index. The other tabs keep their position.
     */
    private void resetPageIndex() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                mVideoCommentPageIndex = 0;
            } else if (id == ids[1]) {
                mGameOwnerPageIndex = 0;
            } else if (id == ids[2]) {
                mVideoOwnerPageIndex = 0;
            }
        }
    }

    /**
     * Steps the selected tab's page index back by one, never below 0. networkErr uses it so that a
     * failed page is requested again on the next pull.
     */
    private void pageIndexDiscrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                if (mVideoCommentPageIndex > 0)
                    mVideoCommentPageIndex--;
            } else if (id == ids[1]) {
                if (mGameOwnerPageIndex > 0)
                    mGameOwnerPageIndex--;
            } else if (id == ids[2]) {
                if (mVideoOwnerPageIndex > 0)
                    mVideoOwnerPageIndex--;
            }
        }
    }

    /**
     * Advances the selected tab's page index. loadData then requests that page.
     */
    private void pageIndexIncrease() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (id == ids[0]) {
                mVideoCommentPageIndex++;
            } else if (id == ids[1]) {
                mGameOwnerPageIndex++;
            } else if (id == ids[2]) {
                mVideoOwnerPageIndex++;
            }
        }
    }

    /**
     * Ends the list's refreshing state. Every list callback calls it first.
     */
    private void loadFinished() {
        mListView.loadFinished();
    }

    /**
     * Handles a network failure for the selected tab. Beyond page 0 it rolls the index back and
     * shows a toast. On page 0 an empty list switches to the list's error view, and a non-empty
     * list gets only a toast.
     */
    private void networkErr() {
        if (getPageIndex() > 0) {
            pageIndexDiscrease();
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            if (mListView.isEmpty()) {
                mListView.networkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * In landscape the player fills the display height in fullscreen, with the list and footer
     * hidden. Portrait restores wrap height, the list, the footer and the full-screen icon. The
     * header's layout params are edited in place and then set again.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getRatioFrameLayout().getLayoutParams();
        int i = newConfig.orientation;
        if (i == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager wm = (WindowManager) mContext.getSystemService(WINDOW_SERVICE);
            // Uses the default display height as the player's landscape height.
            int height = wm.getDefaultDisplay().getHeight();
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mediaPlayerContraller.setMaxButtonRes(R.drawable.zoom_icon);
            rootView.setVisibility(View.GONE);
            mFooterBarLayout.setVisibility(View.GONE);
            lp.height = height;
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            rootView.setVisibility(View.VISIBLE);
            mFooterBarLayout.setVisibility(View.VISIBLE);
            mediaPlayerContraller.setMaxButtonRes(R.drawable.old_full_screen);
        }
        mHeaderView.getRatioFrameLayout().setLayoutParams(lp);
    }

    /**
     * Handles tab clicks. The tab logic runs only when the clicked view differs from the previous
     * selection, and mCurrentClickView is updated afterwards, so onNavigationBarClick still sees
     * the earlier tab.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        // The footer's comment button gets its listener on every tab click.
        comment_linear.setOnClickListener(commentLayoutClickListener);

        if (mCurrentClickView == null || mCurrentClickView != v) {
            // Clicks from the share count view do not change tabs.
            if (id != R.id.shareCountTv) {

                for (int i = 0; i < ids.length; i++) {
                    if (id == ids[i]) {
                        onNavigationBarClick(id);
                        break;
                    }
                }
            }
            mCurrentClickView = v;
        }
    }

    /**
     * Shows the chosen tab's adapter. The footer is visible only on the comment tab. Switching
     * applies when a numeric id is known or when no tab has been selected yet. An empty list opens
     * the refresh header, and any open comment input is hidden.
     */
    private void onNavigationBarClick(int id) {
        if (mVideoId > 0 || mCurrentClickView == null) {
            if (ids[0] == id) {
                if (mFooterBarLayout.getVisibility() == View.GONE) {
                    mFooterBarLayout.setVisibility(View.VISIBLE);
                }
                if (mNavigationBar1ClickCount > 0) {
                    MobclickAgent.onEvent(mContext, "click_video_comment_list");
                }
                ++mNavigationBar1ClickCount;
                mListView.setAdapter(mVideoCommentAdapter);
            } else if (ids[1] == id) {
                MobclickAgent.onEvent(mContext, "click_video_same_game_list");
                mListView.setAdapter(mGameOwnerAdapter);
                mFooterBarLayout.setVisibility(View.GONE);
            } else if (ids[2] == id) {
                MobclickAgent.onEvent(mContext, "click_video_smae_video_list");
                mListView.setAdapter(mVideoOwnerAdapter);
                mFooterBarLayout.setVisibility(View.GONE);
            }

            // A newly shown tab starts out assuming more data, until the pull-up check says
            // otherwise.
            mListView.setHasMoreData(true);

            if (mListView.isEmpty()) {
                mListView.openHeader();
            }
            mCommentLayout.hideCommentDialog();
        }
    }

    /**
     * Requests data for the selected tab. The comment tab reloads the detail: by numeric id it
     * also loads the current comment page, while by md5 it loads only the detail, whose callback
     * then records the numeric id. The other tabs use the game id and author id taken from the
     * detail.
     */
    private void loadData() {
        if (mCurrentClickView != null) {
            int id = mCurrentClickView.getId();
            if (ids[0] == id) {
                User user = mController.getUser();
                // The detail request reads the current login state, while the comment request uses
                // mUid from onCreate.
                int uid = (user != null) ? user.getUid() : 0;
                if (mVideoId > 0) {
                    mRequest.loadVideoDetail(mVideoId, uid, mVideoDetailCallback);
                    mRequest.loadComment(mVideoId, mUid, mVideoCommentPageIndex, mCommentsCallback);
                } else {
                    mRequest.loadVideoDetail(md5Key, uid, mVideoDetailCallback);
                }
            } else if (ids[1] == id) {
                mRequest.loadVideoBySameGame(mGameId, mUid, mGameOwnerPageIndex, mSameGameVideoCallback);
            } else if (ids[2] == id) {
                mRequest.loadVideoByAuthor(userId, mUid, mVideoOwnerPageIndex, mSameAuthorVideoCallback);
            }
        }
    }

    /**
     * Removes any pending delayed audio-service bind. Unless bReplay is set, it saves the resume
     * position and stops the video, then unbinds the audio service.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtils.d("tag","------onPause");
        mHandler.removeMessages(VLC_RUN_AUDIO_SERVICE);
        if (!bReplay) {
            if (mVideoView != null) {
                long time = mVideoView.getCurrentTime();
                long length = mVideoView.getVideoLength();
                // Example: at 30000 of 60000 it saves 29000. At 59500 of 60000 the remaining 500
                // is below 1000, so it saves 0.
                if (length - time < 1000) {
                    mResumeTime = 0;
                } else {
                    mResumeTime = time - 1000;
                }
            }
            mVideoView.stop();
        }
        AudioServiceController.getInstance().unbindAudioService(this);

    }

    /**
     * Binds the audio service. The outcome is posted to mHandler, which starts playback on success
     * or finishes on failure, so playback always comes after the bind.
     */
    private void initAudioService() {
        AudioServiceController.getInstance().bindAudioService(this, new AudioServiceController.AudioServiceConnectionListener() {
            @Override
            public void onConnectionSuccess() {
                mHandler.sendEmptyMessage(AUDIO_SERVICE_CONNECTION_SUCCESS);
            }

            @Override
            public void onConnectionFailed() {
                mHandler.sendEmptyMessage(AUDIO_SERVICE_CONNECTION_FAILED);
            }
        });
    }

    /**
     * Skips playback setup while the mobile-data tips dialog is showing, and also when on mobile
     * data without permission. Otherwise the audio service is bound, delayed 1000 ms on the first
     * launch resume, and any open header popup is dismissed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtils.d("------onResume");
        if ((ysxDialogFragment != null && ysxDialogFragment.isVisible() && isShow3GTips)) {
            return;
        } else if (AndroidUtils.isConnect(this) && !AndroidUtils.isWifiConnected(this) && !isPlayVideoBy3G) {
            return;
        }
        mPauseOnLoaded = false;
        if (bDelayOnFirstResume) {
            bDelayOnFirstResume = false;
            mHandler.sendEmptyMessageDelayed(VLC_RUN_AUDIO_SERVICE, 1000);
        } else {
            initAudioService();
        }
        PopupWindow playerHeaderPopupWindow = mHeaderView.getPlayerHeaderPopupWindow();
        if (playerHeaderPopupWindow != null) {
            playerHeaderPopupWindow.dismiss();
        }
    }

    /**
     * Applies a loaded detail to the screen: footer counts, praise icon, game and author ids,
     * player data and mobile-data handling, and the author row. A null detail is ignored.
     */
    private void refreshData(final VideoDetail videoDetail) {
        if (videoDetail != null) {
            mFooterBarLayout.setVisibility(View.VISIBLE);

            if (mFromComment) {
                mFromComment = false;
                mCommentLayout.showCommentDialog(1);
            }
            mVideoDetail = videoDetail;

            // Each count shows a text label instead of the number when it is 0.
            transmit_count_tv.setText(videoDetail.getR_count() == 0 ? "转发" : String.valueOf(mVideoDetail.getR_count()));
            commnent_count_tv.setText(videoDetail.getComment_count() == 0 ? "评论" : String.valueOf(mVideoDetail.getComment_count()));
            up_tv.setText(videoDetail.getUp_count() == 0 ? "点赞" : String.valueOf(mVideoDetail.getUp_count()));

            mGameId = mVideoDetail.getCid();
            userId = mVideoDetail.getUid();
            if (videoDetail.getPraised() > 0) {
                praise_img.setBackgroundResource(R.drawable.praiseed_icon);
            } else {
                praise_img.setBackgroundResource(R.drawable.praise_icon);
            }
            // On Wi-Fi the header gets the detail with true. On mobile the header gets false, and
            // playback starts right away when mobile play is allowed; otherwise the tips dialog is
            // shown if enabled. With no connection the header gets false and nothing starts.
            if (AndroidUtils.isConnect(this)) {
                if (AndroidUtils.isWifiConnected(this)) {
                    mHeaderView.setData(videoDetail, true);
                } else {
                    mHeaderView.setData(videoDetail, false);
                    if (isPlayVideoBy3G) {
                        mHeaderView.startPlayback(videoDetail.getVideo_url());
                    } else if (PreferencesUtils.isVisible3GTips(this)) {
                        YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(this);
                        ysxDialogFragment = builder.create();
                        ysxDialogFragment.show(getFragmentManager(), "tipsDialog");
                        builder.setCheckboxVisible(true)
                                .setCheckboxListener(checkedChangeListener)
                                .setCancelListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Cancel only saves the tips visibility chosen with the
                                        // checkbox.
                                        PreferencesUtils.setVisible3GTips(VideoInforActivity.this, isShow3GTips);
                                    }
                                }).setConfirmListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Continue starts playback. When the checkbox turned the tips off,
                                // mobile play is also stored as allowed for later sessions.
                                mHeaderView.startPlayback(videoDetail.getVideo_url());
                                if (!isShow3GTips) {
                                    PreferencesUtils.putBoolean(VideoInforActivity.this, "3gcanplayvideo", true);
                                }
                                PreferencesUtils.setVisible3GTips(VideoInforActivity.this, isShow3GTips);
                            }

                        }).setConfirmStr(getResources().getString(R.string.dialog_continue))
                                .setContent(getResources().getString(R.string.dialog_play_content))
                                .setCancelable(false);
                    }
                }
            } else {
                mHeaderView.setData(videoDetail, false);
            }
            splitTitle(mVideoDetail);

            user_layout.bindValue(videoDetail.getUid(), videoDetail.getHead_image_url(), videoDetail.getNick(), videoDetail.getSex(), videoDetail.getSignature(), videoDetail.getF_count(), videoDetail.getVideo_count());
            user_layout.setFocusState(videoDetail.getFocus_user_state());

            // Both video adapters are told who the video's author is.
            mVideoOwnerAdapter.setOwnerId(videoDetail.getUid());
            mGameOwnerAdapter.setOwnerId(videoDetail.getUid());
        }
    }

    /**
     * Picks the display title: the subtitle, or the title when the subtitle is empty, or a fixed
     * default. When the text contains "***", only the part between the first marker and the next
     * one is kept. Example: "x***Boss***y" becomes "Boss", and "x***Boss" becomes "Boss".
     */
    private String splitTitle(VideoDetail videoDetail) {
        String title = videoDetail.getSub_title();

        if (TextUtils.isEmpty(title)) {
            title = videoDetail.getTitle();
        }
        if (TextUtils.isEmpty(title)) {
            title = "游视秀";
        } else {
            int indexOf = title.indexOf("***");
            if (indexOf != -1) {
                title = title.substring(indexOf + 3);
                indexOf = title.indexOf("***");
                if (indexOf != -1) {
                    title = title.substring(0, indexOf);
                }
            }
        }
        return title;
    }

    /**
     * Unbinds the audio service, releases the video view unless bReplay is set, unregisters both
     * receivers, and dismisses the header popup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtils.d("tag","onDestroy");
        AudioServiceController.getInstance().unbindAudioService(this);
        if (!bReplay) {
            mVideoView.callOnActivityDestroyed();
        }
        if (mConnectionReceiver != null) {
            VideoInforActivity.this.unregisterReceiver(mConnectionReceiver);
        }
        if (mHeaderView != null) {
            mHeaderView.unregisterReceiver();
        }
        PopupWindow playerHeaderPopupWindow = mHeaderView.getPlayerHeaderPopupWindow();
        if (playerHeaderPopupWindow != null) {
            playerHeaderPopupWindow.dismiss();
        }
    }

    /**
     * List row clicks are identified by view tags. Type 1 is a video and opens it through active,
     * which, since this screen is the context, goes to the header's stopVideoView. Type 4 is
     * comment data, which opens the reply input with that comment cached and then the bottom
     * action dialog.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LogUtils.d("tag","onItemClick");
        /** 数据类型 */
        int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
        /** 数据 */
        Object tagData = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
        if (1 == type) {
            LogUtils.d("tag","onItemClick");
            Video va = (Video) tagData;
            VideoInforActivity.active(this, va.getVid());
        } else if (4 == type) {
            @SuppressWarnings("unchecked")
            CommentAdapter.Data<Comment> cData = (CommentAdapter.Data<Comment>) tagData;
            if (cData.isComment()) {
                mCommentLayout.showCommentDialog(2);
                comment = cData.data;
                // The cached comment is stamped with this video's id before the reply input stores
                // it.
                comment.setVid(mVideoId);
                mCommentLayout.cacheComment(comment);
                showDialog();
            }

        }

    }

    /**
     * Opens the bottom action dialog for the cached comment. It passes the current user, the
     * comment author's uid and the comment id, with 0 for each when no comment is cached. The
     * dialog's reply button leads to mReplyClickListener.
     */
    private void showDialog() {
        BottomDialog dialog = new BottomDialog(mContext);
        dialog.show();
        User user = mController.getUser();
        int mUid = (user != null) ? user.getUid() : 0;
        Comment cacheComment = mCommentLayout.getCacheComment();
        int report_id;
        if (cacheComment != null) {
            report_id = cacheComment.getId();
        } else {
            report_id = 0;
        }
        dialog.setReplyCommentParams(true, mUid, cacheComment != null ? cacheComment.getUid() : 0, report_id, 1);
        dialog.setOnClickListener(mReplyClickListener);
    }

    /**
     * 是否横竖屏
     *
     * @return
     */
    public boolean isScreenChange() {
        Configuration mConfiguration = getResources().getConfiguration(); //获取设置的配置信息
        int ori = mConfiguration.orientation; //获取屏幕方向
        if (ori == Configuration.ORIENTATION_LANDSCAPE) {
            return true;
        } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
            return false;
        }
        return false;
    }

    /**
     * In landscape, Back returns to portrait and is consumed instead of closing the screen.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && isScreenChange()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Follows or unfollows the video's author, depending on the stored state: states 1 and 4 send
     * an unfollow, anything else sends a follow. On success both the detail's state and the button
     * move to the button's next state. It does nothing without a detail or a logged-in user.
     */
    private void focus(final WithFousButton v) {
        if (mVideoDetail == null) {
            return;
        }
        final User u = checkUserLogin();
        if (u != null) {
            ResultCallback<SimpleResult> focusCallback = new ResultCallback<SimpleResult>() {
                @Override
                public void onCallback(SimpleResult simpleResult) {
                    if (simpleResult.isSuccess()) {
                        int nextState = v.getNextState();
                        mVideoDetail.setFocus_user_state(nextState);
                        v.changeState(nextState);
                    }
                }
            };

            int status = mVideoDetail.getFocus_user_state();
            if (status == 1 || status == 4) {
                mRequest.cancelFocusUser(u.getUid(), mVideoDetail.getUid(), focusCallback);
            } else {
                mRequest.withFocusUser(u.getUid(), mVideoDetail.getUid(), focusCallback);
            }
        }
    }

    /**
     * After a login attempt, success reloads the selected tab and failure closes the screen.
     */
    @Override
    public void onLoginRefresh(boolean isSuccess) {
        if (isSuccess) {
            loadData();
        } else {
            finish();
        }
    }

    /**
     * Footer repost button. It opens the repost screen with the current detail.
     */
    private View.OnClickListener transmitLayoutClickLitener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RepeatActivity.active(mContext, mVideoDetail);
        }
    };

    /**
     * Footer like button. It needs a logged-in user and a loaded detail, and does nothing if the
     * video is already praised. On success it marks the video praised, adds 1 to the like count
     * locally, and redraws the counts and icon without reloading.
     */
    private View.OnClickListener upLayoutClickLitener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            final User u = checkUserLogin();
            if (u != null) {
                if (mVideoDetail != null) {
                    if (mVideoDetail.getPraised() > 0) {
                        return;
                    }
                } else {
                    return;
                }
                ResultCallback<SimpleResult> praiseCallback = new ResultCallback<SimpleResult>() {
                    @Override
                    public void onCallback(SimpleResult result) {
                        if (result.isSuccess()) {
                            mVideoDetail.setPraised(1);
                            mVideoDetail.setUp_count(mVideoDetail.getUp_count() + 1);
                            transmit_count_tv.setText(mVideoDetail.getR_count() == 0 ? "转发" : String.valueOf(mVideoDetail.getR_count()));
                            commnent_count_tv.setText(mVideoDetail.getComment_count() == 0 ? "评论" : String.valueOf(mVideoDetail.getComment_count()));
                            up_tv.setText(mVideoDetail.getUp_count() == 0 ? "点赞" : String.valueOf(mVideoDetail.getUp_count()));
                            if (mVideoDetail.getPraised() > 0) {
                                praise_img.setBackgroundResource(R.drawable.praiseed_icon);
                            } else {
                                praise_img.setBackgroundResource(R.drawable.praise_icon);
                            }
                        } else {
                            ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                        }

                    }
                };
                int uid = u.getUid();
                // The request is sent with type 2 for the current video id.
                mRequest.praise(2, uid, mVideoDetail.getVid(), praiseCallback);
            }
        }
    };

    /**
     * Footer comment button. Logged-out users go to the login screen; otherwise the comment input
     * opens in mode 1.
     */
    private View.OnClickListener commentLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mController.getUser() == null) {
                LoginActivity.active(mContext);
            } else {
                mCommentLayout.showCommentDialog(1);
            }

        }
    };

    /**
     * Sends the text in the comment input. A cached comment makes this a reply to that comment's
     * id, and no cache sends parent 0. The button stays disabled until mCommentCallback re-enables
     * it, which blocks double sends.
     */
    private View.OnClickListener mCommentConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            Comment c = mCommentLayout.getCacheComment();
            User user = checkUserLogin();
            if (user != null) {
                AndroidUtils.hideKeyboard(v);
                mCommentLayout.setCommentBtnEnabled(false);
                if (c != null) {
                    mRequest.comment(2, user.getUid(), mVideoId, mCommentLayout.getText().toString(), c.getId(), mCommentCallback);
                } else {
                    mRequest.comment(2, user.getUid(), mVideoId, mCommentLayout.getText().toString(), 0, mCommentCallback);
                }
            }
        }
    };

    /**
     * After a successful post the input is hidden. If the comment tab is showing, the input is
     * cleared and page 0 is reloaded so the new comment appears. Failures show the server message,
     * and the send button is re-enabled in both cases.
     */
    private ResultCallback<SimpleResult> mCommentCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                mCommentLayout.hideCommentDialog();
                if (mCurrentClickView != null && ids[0] == mCurrentClickView.getId()) {
                    mCommentLayout.clear();
                    mVideoCommentPageIndex = 0;
                    loadData();
                }
            } else {
                com.dordero.core.utils.ToastUtil.showToast(VideoInforActivity.this, result.getMsg(VideoInforActivity.this), Toast.LENGTH_SHORT);
            }
            mCommentLayout.setCommentBtnEnabled(true);
        }
    };

    /**
     * Main-thread handler for the audio service bind. Success plays the detail's video URL if the
     * detail has loaded, failure finishes the screen, and VLC_RUN_AUDIO_SERVICE performs the
     * delayed bind.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case AUDIO_SERVICE_CONNECTION_SUCCESS:
                    if (mVideoDetail != null) {
                        String playUrl = mVideoDetail.getVideo_url();
                        mHeaderView.startPlayback(playUrl);
                    }
                    break;
                case AUDIO_SERVICE_CONNECTION_FAILED:
                    finish();
                    break;
                case VLC_RUN_AUDIO_SERVICE:
                    initAudioService();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reply action from the bottom dialog. For a logged-in user it opens the input in mode 2 for
     * the comment last tapped, caches it, and shows a reply hint naming the comment's author.
     */
    private View.OnClickListener mReplyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            if (user != null) {
                if (comment != null) {
                    mCommentLayout.showCommentLayout(2);
                    mCommentLayout.cacheComment(comment);
                    mCommentLayout.setHint("回复@" + comment.getNick() + ":");
                }
            }
        }
    };

    /**
     * Share result listener. A status of 200 records the share on the server, with the logged-in
     * uid or 0, and shows a success toast. mAddShareCallback then raises the header's share count.
     */
    private SocializeListeners.SnsPostListener mShareListener = new SocializeListeners.SnsPostListener() {


        @Override
        public void onStart() {
            ToastUtil.showToast(VideoInforActivity.this, "开始分享", Toast.LENGTH_SHORT);
        }

        @Override
        public void onComplete(SHARE_MEDIA arg0, int arg1, SocializeEntity arg2) {

            if (arg1 == 200) {
                Controller controller = Controller.getInstance(VideoInforActivity.this);
                int userID = (controller.getUser() == null) ? 0 : controller.getUser().getUid();
                mRequest.addShareInfo(2, userID, arg0, mVideoId, mAddShareCallback);
                ToastUtil.showToast(VideoInforActivity.this, "分享成功", Toast.LENGTH_SHORT);
            }
        }

    };

    /**
     * Actions raised by the player header: share, game download, and collect toggling.
     */
    private VideoHeaderView.Callback mVideoHeaderCallback = new VideoHeaderView.Callback() {

        @Override
        public void share(VideoDetail videoDetail) {
            // The share is marked as the viewer's own video only when the author uid equals mUid
            // and mUid is not 0.
            if (videoDetail != null)
                ShareUtils.openShare(VideoInforActivity.this, videoDetail.getVid(), videoDetail.getNick(), splitTitle(videoDetail), videoDetail.getImage_url(),
                        videoDetail.getShare_url(), videoDetail.getCat_name(), (videoDetail.getUid() == mUid) && mUid != 0, mShareListener);
        }

        @Override
        public void downloadGame(int gameId) {
            User u = Controller.getInstance(VideoInforActivity.this).getUser();
            int uid = u != null ? u.getUid() : 0;
            // Sends the game URL request with no result callback.
            mRequest.loadGameURL(gameId, uid, null);
        }

        // Toggles collection, using mIsCollect to choose between collect and remove. Both requests
        // use type 2, show a wait dialog that the callback hides, and on success update the flag
        // and the header icon.
        @Override
        public void collectVideo(VideoDetail detail) {
            if (!checkLogin()) {
                ToastUtil.showToast(mContext, getString(R.string.str_hint_login), Toast.LENGTH_SHORT);
                return;
            }
            MobclickAgent.onEvent(mContext, "click_my_games");
            User u = Controller.getInstance(VideoInforActivity.this).getUser();
            if (u != null && u.getUid() > 0 && detail != null) {
                showWaitDialog();
                if (!mIsCollect) {
                    mRequest.collectVideo(u.getUid(), detail.getVid(), 2, new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            hideWaitDialog();
                            if (result.isSuccess()) {
                                mIsCollect = true;
                                mHeaderView.setVideoCollectDrawables(R.drawable.video_collect);
                                ToastUtil.showToast(mContext, getString(R.string.str_collect_success), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                } else {
                    mRequest.removeCollectVideo(u.getUid(), detail.getVid(), 2, new ResultCallback<SimpleResult>() {

                        @Override
                        public void onCallback(SimpleResult result) {
                            hideWaitDialog();
                            if (result.isSuccess()) {
                                mIsCollect = false;
                                mHeaderView.setVideoCollectDrawables(R.drawable.video_not_collect);
                                ToastUtil.showToast(mContext, getString(R.string.str_cancel_collect_success), Toast.LENGTH_SHORT);
                            } else {
                                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Shows the player controls on touch-down. Returning false lets the touch continue to other
     * handlers.
     */
    private View.OnTouchListener mOnTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(android.view.View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    mHeaderView.showControls();
                    break;
                default:
                    break;
            }
            return false;
        }

    };

    protected boolean isLoad = false;

    /**
     * Detail response. On success it applies the detail, fills mVideoId when the screen was opened
     * by md5, requests the game info for the game row, and sets the collect state and icon. Result
     * code 1081 shows a toast and closes the screen; other failures only show the message.
     */
    private ResultCallback<VideoDetailResult> mVideoDetailCallback = new ResultCallback<VideoDetailResult>() {

        @Override
        public void onCallback(VideoDetailResult result) {
            if (result.isSuccess()) {
                VideoDetail videoDetail = result.getVideoDetail();
                refreshData(videoDetail);
                if (mVideoId <= 0) {
                    mVideoId = videoDetail.getVid();
                }

                int gameId = videoDetail.getCid();
                mRequest.loadGameInfo(gameId, mUid, mGameInfoCallback);

                if (videoDetail.getCollected() > 0) {
                    mIsCollect = true;
                    mHeaderView.setVideoCollectDrawables(R.drawable.video_collect);
                } else {
                    mIsCollect = false;
                    mHeaderView.setVideoCollectDrawables(R.drawable.video_not_collect);
                }
            } else {
                if (result.getResult_code() == 1081) {
                    Toast.makeText(mContext, "该视频已被删除", Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                Toast.makeText(mContext, result.getMsg(VideoInforActivity.this), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * Same-game page response. The total is stored for hasMoreData. Page 0 replaces the adapter
     * data, or shows the no-data view when empty, while later pages are appended. A network error
     * goes through networkErr so the page index is rolled back.
     */
    private ResultCallback<VideoResultList> mSameGameVideoCallback = new ResultCallback<VideoResultList>() {

        @Override
        public void onCallback(VideoResultList resultList) {
            loadFinished();
            if (resultList.isSuccess()) {
                mGameOwnerTotalCount = resultList.getTotalCount();
                ArrayList<Video> mList = resultList.getList();

                if (mGameOwnerPageIndex == 0) {
                    if (resultList.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mGameOwnerAdapter);
                        mGameOwnerAdapter.changeData(mList);
                    }
                } else {
                    mGameOwnerAdapter.addData(mList);
                }

            } else {
                if (resultList.isNetworkErr()) {
                    networkErr();
                } else {
                    ToastUtil.showToast(mContext, resultList.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Same-author page response, handled the same way as the same-game one but with the author
     * tab's index, total and adapter.
     */
    private ResultCallback<VideoResultList> mSameAuthorVideoCallback = new ResultCallback<VideoResultList>() {

        @Override
        public void onCallback(VideoResultList resultList) {
            loadFinished();
            if (resultList.isSuccess()) {
                mVideoOwnerTotalCount = resultList.getTotalCount();
                ArrayList<Video> mList = resultList.getList();
                if (mVideoOwnerPageIndex == 0) {
                    if (resultList.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mVideoOwnerAdapter);
                        mVideoOwnerAdapter.changeData(mList);
                    }
                } else {
                    mVideoOwnerAdapter.addData(mList);
                }
            } else {
                if (resultList.isNetworkErr()) {
                    networkErr();
                } else {
                    ToastUtil.showToast(mContext, resultList.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Comment page response. Page 0 rebuilds the adapter with the hot comments held so far and
     * this page, and requests hot comments when the total is above 3. Later pages append with no
     * hot list.
     */
    private ResultCallback<CommentListResult> mCommentsCallback = new ResultCallback<CommentListResult>() {

        @Override
        public void onCallback(CommentListResult resultList) {
            loadFinished();
            if (resultList.isSuccess()) {
                mAllCommentlist = resultList.getList();
                mVideoCommentTotalCount = resultList.getTotalCount();
                if (mVideoCommentPageIndex == 0) {
                    if (resultList.isEmpty()) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mVideoCommentAdapter);
                        // mHotCommentlist may still be null here, since hot comments arrive
                        // through a separate request.
                        mVideoCommentAdapter.changeData(mHotCommentlist, mAllCommentlist);
                    }
                    if (mVideoCommentTotalCount > 3) {
                        mRequest.loadVideoHotComment(mVideoId, mUid, mHotCommentsCallback);
                    }
                } else {
                    mVideoCommentAdapter.addData(null, mAllCommentlist);
                }
            } else {
                if (resultList.isNetworkErr()) {
                    networkErr();
                } else {
                    ToastUtil.showToast(mContext, resultList.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Hot comment response. The list is stored and added to the adapter as the hot section, with
     * no regular comments.
     */
    private ResultCallback<CommentListResult> mHotCommentsCallback = new ResultCallback<CommentListResult>() {

        @Override
        public void onCallback(CommentListResult resultList) {
            loadFinished();
            if (resultList.isSuccess()) {
                mHotCommentlist = resultList.getList();
                mVideoCommentAdapter.addData(mHotCommentlist, null);
            }
        }
    };

    private ResultCallback<SimpleResult> mAddShareCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {
            if (result.isSuccess()) {
                mHeaderView.addShareCount();
            }
        }
    };

    /**
     * Reacts to connectivity broadcasts once a detail has loaded. A mobile connection is ignored
     * when mobile play is allowed; otherwise the tips dialog is shown if it is enabled and not
     * already present. Wi-Fi is only logged. Losing the network sets the IS_NOT_NETWORK flag,
     * pauses playback and saves the resume position.
     */
    private class ConnectionChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mVideoDetail == null) {
                return;
            }
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
                if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                    PreferencesUtils.putBoolean(mContext, IS_NOT_NETWORK, false);
                    if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        if (isPlayVideoBy3G) {
                            return;
                        }
                        if (PreferencesUtils.isVisible3GTips(VideoInforActivity.this)) {
                            // The "tipsDialog" tag keeps repeated broadcasts from stacking several
                            // dialogs.
                            if ((getFragmentManager().findFragmentByTag("tipsDialog") != null)) {
                                return;
                            }
                            YSXDialogFragment.Builder builder = new YSXDialogFragment.Builder(VideoInforActivity.this);
                            ysxDialogFragment = builder.create();
                            ysxDialogFragment.show(getFragmentManager(), "tipsDialog");
                            builder.setCheckboxVisible(true).setCheckboxListener(checkedChangeListener)
                                    .setCancelListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            PreferencesUtils.setVisible3GTips(VideoInforActivity.this, isShow3GTips);
                                        }
                                    }).setConfirmListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    mHeaderView.startPlayback(mVideoDetail.getVideo_url());
                                    if (!isShow3GTips) {
                                        PreferencesUtils.putBoolean(VideoInforActivity.this, "3gcanplayvideo", true);
                                    }
                                    PreferencesUtils.setVisible3GTips(VideoInforActivity.this, isShow3GTips);
                                }
                            }).setConfirmStr(getResources().getString(R.string.dialog_continue))
                                    .setContent(getResources().getString(R.string.dialog_play_content))
                                    .setCancelable(false);
                        } else if (!isPlayVideoBy3G) {
                            //不是wifi
                            ToastUtil.showToast(mContext, "当前为2G/3G/4G网络"+",未允许观看视频，可以到设置页里开启允许哦!", 1);
                        } else if (!mVideoView.isPlaying()) {
                            mHeaderView.startPlayback(mVideoDetail.getVideo_url());
                        }
                    } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                        LogUtils.d("cmm", "TYPE_WIFI");
                    }
                } else {
                    ToastUtil.showToast(VideoInforActivity.this, "网络中断,停止播放...", Toast.LENGTH_SHORT);
                    PreferencesUtils.putBoolean(mContext, IS_NOT_NETWORK, true);
                    if (mVideoView.isPlaying()) {
                        mVideoView.pause();
                    }
                    // Same resume-position rule as onPause: 1000 before the current time, or 0
                    // near the end.
                    long time = mVideoView.getCurrentTime();
                    long length = mVideoView.getVideoLength();
                    if (length - time < 1000) {
                        mResumeTime = 0;
                    } else {
                        mResumeTime = time - 1000;
                    }
                }

            }
        }
    }

    /**
     * The tips dialog's checkbox. Checked means the tips should not show again.
     */
    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            VideoInforActivity.this.isShow3GTips = !isChecked;
        }
    };


    /**
     * Tap on a comment's text. Taps on the nickname are ignored. Otherwise the comment is read
     * from the view's content tag, stamped with this video's id and cached in the reply input, and
     * then the bottom action dialog opens.
     */
    private View.OnClickListener mCommentTextClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommentTextView2 ctv = (CommentTextView2) v;
            if (ctv.isClickNick()) {
                return;
            }
            comment = (Comment) UiUtil.getViewTagValue(v, R.id.content);
            if (comment != null) {
                mCommentLayout.showCommentDialog(2);
                comment.setVid(mVideoId);
                mCommentLayout.cacheComment(comment);
            }
            showDialog();
        }
    };

    /**
     * Maximise button. It switches to landscape from portrait and back to portrait from landscape,
     * and onConfigurationChanged adjusts the layout.
     */
    private MediaPlayerContraller.PreviewCallback mPreviewCallback = new MediaPlayerContraller.PreviewCallback() {
        @Override
        public void onMax() {
            if (!isScreenChange()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    };

    /**
     * Author row tap. It opens the author's player screen once the detail has loaded.
     */
    private View.OnClickListener mUserLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mVideoDetail != null) {
                PlayerInfoActivity.active(mContext, mVideoDetail.getUid());
            }
        }
    };

    /**
     * Game row tap. It opens the game screen once the game info has loaded.
     */
    private View.OnClickListener mGameLayoutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGame != null) {
                GamesActivity.active(mContext, mGame);
            }
        }
    };

    /**
     * Game info response. It stores the game used by the game row's click handler and binds it to
     * the row; failures show a long toast.
     */
    private ResultCallback<GameResult> mGameInfoCallback = new ResultCallback<GameResult>() {
        @Override
        public void onCallback(GameResult gameResult) {
            if (gameResult.isSuccess()) {
                mGame = gameResult.getGame();
                mGameView.bindValue(mGame);
            } else {
                ToastUtil.showToast(mContext, gameResult.getMsg(VideoInforActivity.this), Toast.LENGTH_LONG);
            }
        }
    };


}
