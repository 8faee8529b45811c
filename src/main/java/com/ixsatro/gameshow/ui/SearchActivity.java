/*
 * Runs a search screen with three categories: video (type 2), game (type 3) and player (type 4),
 * switched by a navigation bar. Switching tabs in onClick sets type, loads that category's
 * history, and then either shows hot keywords or reruns the current keyword. initData sends the
 * keyword, user id, page and sort order through mRequest.sreach. The shared wrappee callback
 * dispatches each reply by its class, while pageIndex and totalCount drive paging at ten items per
 * page. History is kept per category as a comma-joined string in SharedPreferences and shown
 * newest first, capped at nine. Hot keywords are cached per category after their first successful
 * load.
 */
package com.ixsatro.gameshow.ui;

import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyGamesAdapter;
import com.ixsatro.gameshow.adapter.MyPlayerAdapter;
import com.ixsatro.gameshow.adapter.SearchHotKeyAdapter;
import com.ixsatro.gameshow.adapter.VideoAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.GameResultList;
import com.ixsatro.gameshow.http.rs.HotSreachKeyResultList;
import com.ixsatro.gameshow.http.rs.UserResultList;
import com.ixsatro.gameshow.http.rs.VideoResultList;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.HotSreachKey;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.AndroidUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.SyncNavigationBar;
import com.ixsatro.gameshow.widget.RefreshableListView;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页面
 */
public class SearchActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        RadioGroup.OnCheckedChangeListener {
    /**
     * Key of the history string inside each of the three preference files below; the file is
     * picked from type, 2, 3 or 4.
     */
    private final static String HISTORY_KEY = "history";
    private final static String HISTORY_VIDEO = "history_video";
    private final static String HISTORY_GAME = "history_game";
    private final static String HISTORY_USER = "history_user";

    
    private EditText searchEt; // 搜索框
    private TextView searchMidTv;
    private Button cancelTv; // 取消按钮
    private LinearLayout refreshLayout; // 加载页面
    private LinearLayout rootView = null;
    private LinearLayout mFixedHeader;
    private TextView noResultTv;
    private GridView gridView; // 热词页面
    private RefreshableListView mListView; // 结果列表
    private TextView tvClear;
    private GridView historyGridView;
    private HistoryAdapter mAdapter;

    /**
     * Category code 2, 3 or 4 is passed to both the search and hot-keyword requests and indexes
     * buttonTexts as type - 2. Tab clicks set it, and so does picking a hot keyword, which uses
     * that keyword's own type.
     */
    private int type = 2; // 搜索类型(默认为视频)
    
    /**
     * This and the next two codes stay 0 until hot keywords of that category load. type is never
     * 0, so loadHotKey uses no cache before then.
     */
    protected int videoType;
    
    protected int gameType;
    
    protected int playerType;

    private Controller mController;

    private ImageView clearImg;
    private View mCurrentClickView = null;

    private VideoAdapter mVideoAdapter;
    private MyGamesAdapter mGameAdapter;
    private MyPlayerAdapter mPlayerAdapter;
    private RadioGroup radioGroup;
    private RadioButton newUploadRb, hotSortRb, morePlayerRb;
    private LinearLayout hot_words_layout;

    /**
     * Zero-based page sent with each search; pull-up increments it and pull-down or a tab switch
     * resets it to 0.
     */
    private int pageIndex = 0;
    /**
     * Total result count from the last accepted reply; hasMoreData compares it against loaded
     * pages.
     */
    private int totalCount = 0;

    /**
     * Parallel to ids: index 0 is video, 1 game, 2 player, matching type - 2.
     */
    private final int[] buttonTexts = { R.string.video_search, R.string.game_search, R.string.player_search };
    private final int[] ids = { R.id.navigation_bar_1, R.id.navigation_bar_2, R.id.navigation_bar_3 };

    public static void active(Context context) {
        Intent intent = new Intent(context, SearchActivity.class);
        context.startActivity(intent);
    }

    /**
     * Registers the download-complete receiver before building views; onDestroy unregisters it.
     */
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_search);
        mController = Controller.getInstance(mContext);
        IntentFilter intentFilter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        registerReceiver(mDownloadReceiver, intentFilter);
        initView();
    }

    private void initView() {
        radioGroup = (RadioGroup) findViewById(R.id.rg_search);
        newUploadRb = (RadioButton) findViewById(R.id.rb_new_upload);
        hotSortRb = (RadioButton) findViewById(R.id.rb_hot_sort);
        morePlayerRb = (RadioButton) findViewById(R.id.rb_more_player);
        clearImg = (ImageView) findViewById(R.id.iv_clear);
        clearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEt.setText("");
            }
        });
        // Sort radio changes go to onCheckedChanged, which only updates sort; the new order is
        // sent on the next initData.
        radioGroup.setOnCheckedChangeListener(this);
        searchEt = (EditText) findViewById(R.id.searchEt);
        searchEt.setOnEditorActionListener(mOnEditorActionListener);
        searchEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing any character shows the clear icon and switches the box to its focused
                // look; clearing it hides the icon.
                if (s.length() > 0) {
                    clearImg.setVisibility(View.VISIBLE);
                    setSearchEditTextFocus();
                } else {
                    clearImg.setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        searchMidTv = (TextView) findViewById(R.id.tv_mid_search);
        cancelTv = (Button) findViewById(R.id.cancelTv);
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (LinearLayout) findViewById(R.id.refresh_layout);
        rootView = (LinearLayout) findViewById(R.id.content);
        hot_words_layout = (LinearLayout) findViewById(R.id.hot_words_layout);

        // The content container is emptied so it holds only the navigation bar's fixed header,
        // whose clicks are handled by onClick below.
        rootView.removeAllViews();
        SyncNavigationBar syncBar = new SyncNavigationBar(this, buttonTexts, ids);
        syncBar.setOnClickListener(this);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mFixedHeader = syncBar.getFixedHeader();
        rootView.addView(mFixedHeader, params);
        noResultTv = (TextView) findViewById(R.id.no_result_tv);

        // The three result adapters share mRequest; wrappee installs one on the list depending on
        // which category replied.
        mVideoAdapter = new VideoAdapter(mContext, mRequest);
        mGameAdapter = new MyGamesAdapter(mContext, mRequest);
        mPlayerAdapter = new MyPlayerAdapter(mContext, mRequest);
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mListView.getRefreshableView().setDivider(null);
        mListView.setup();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            // Pull-down restarts at page 0 and reruns the search, so the reply replaces list data
            // instead of appending.
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 0;
                initData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With no further page, the spinner still has to be stopped and the list told
                // there is no more data, or the pull-up stays in loading state.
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

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads tags the adapters set on each row: tag type 1 is a video, 2 a user and 3 a
                // game. These codes differ from the search type codes.
                int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
                Object tagData = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
                if (1 == type) {
                    Video video = (Video) tagData;
                    VideoInforActivity.active(mContext, video.getVid());
                } else if (2 == type) {
                    User user = (User) tagData;
                    PlayerInfoActivity.active(mContext, user.getUid());
                } else if (3 == type) {
                    Game game = (Game) tagData;
                    GamesActivity.active(mContext, game.getId());
                }

            }
        });

        gridView = (GridView) findViewById(R.id.hot_words_grid);
        historyGridView = (GridView)findViewById(R.id.history_hot_words_grid);
        historyGridView.setOnItemClickListener(mOnItemClickListener);
        tvClear = (TextView) findViewById(R.id.tv_clear);
        tvClear.setOnClickListener(mClearOnClickListener);
        gridView.setOnItemClickListener(this);
        // Selects the video tab as the starting category.
        syncBar.check(R.id.navigation_bar_1);

        // Hot keyword adapter starts empty; loadHotKey fills it from cache or from the server.
        searchHotKeyAdapter = new SearchHotKeyAdapter();
        gridView.setAdapter(searchHotKeyAdapter);
    }

    /**
     * Tapping a history entry puts it in the box and searches it. saveHistory returns early
     * because the entry is already stored, so it is not duplicated.
     */
    private AdapterView.OnItemClickListener mOnItemClickListener =  new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            String historyName = mAdapter.getItem(position);
            searchEt.setText(historyName);
            setSearchEditTextFocus();
            saveHistory(historyName.toString().trim());
            initData();
        }

    };

    /**
     * Uses cached keywords when the current type matches a cached category that has entries;
     * otherwise it shows the loading layout and asks the server.
     */
    private void loadHotKey() {
        if(type == videoType && videoKeys.size() > 0){
            searchHotKeyAdapter.changeData(videoKeys);
        }else if(type == gameType && gameKeys.size() > 0){
            searchHotKeyAdapter.changeData(gameKeys);
        }else if(type == playerType && playerKeys.size() > 0){
            searchHotKeyAdapter.changeData(playerKeys);
        }else{
            refreshLayout.setVisibility(View.VISIBLE);
            mRequest.loadHotSreachKey(type, new ResultCallback<HotSreachKeyResultList>() {
                @Override
                public void onCallback(HotSreachKeyResultList result) {
                    refreshLayout.setVisibility(View.GONE);
                    if (result.isSuccess()) {
                        if (hot_words_layout != null) {
                            hot_words_layout.setVisibility(View.VISIBLE);
                        }
                        keyList = result.getList();
                        // Only the first nine keywords are kept; for example, twelve returned keys
                        // leave indexes 0 to 8.
                        if (keyList.size() > 9) {
                            keyList = keyList.subList(0, 9);
                        }
                        if (keyList != null && keyList.size()>0) {
                            // The category for caching comes from the first keyword's own type,
                            // not from the type field. A reply whose first key has type 3 fills
                            // gameKeys and sets gameType to 3, so the next game tab visit skips
                            // the request.
                            int type = keyList.get(0).getType();
                            if(type == 2){
                                videoType = type;
                                videoKeys.clear();
                                videoKeys.addAll(keyList);
                            }else if(type == 3){
                                gameType = type;
                                gameKeys.clear();
                                gameKeys.addAll(keyList);
                            }else if(type == 4){
                                playerType = type;
                                playerKeys.clear();
                                playerKeys.addAll(keyList);
                            }
                        }
                        searchHotKeyAdapter.changeData(keyList);
                    } else {
                        ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                    }
                }
            });
        }
     
    }
    
    /**
     * Rebuilds the history grid for the current category with a new adapter each time.
     */
    private void loadHistory() {
        SharedPreferences sp = null;
        if(type == 2){
            sp = getSharedPreferences(HISTORY_VIDEO, Context.MODE_PRIVATE);
        }else if(type == 3){
            sp = getSharedPreferences(HISTORY_GAME, Context.MODE_PRIVATE);
        }else if(type == 4){
            sp = getSharedPreferences(HISTORY_USER, Context.MODE_PRIVATE);
        }
        String save_Str = sp.getString(HISTORY_KEY, "");
        List<String> temps = new ArrayList<String>();
        if(!TextUtils.isEmpty(save_Str)){
            // Stored text ends with a comma, for example "a,b,c,". split drops the trailing empty
            // piece, giving a, b, c, which the loop reverses to c, b, a so the newest entry is
            // shown first.
            String[] hisArrays = save_Str.split(",");
            for (int i = hisArrays.length - 1; i >= 0; i--) {
                String str_temp = hisArrays[i];
                temps.add(str_temp);
            }
            // Shows at most nine entries; the stored string itself keeps every entry.
            if (hisArrays.length > 9) {
                temps = temps.subList(0, 9);
            }
        }
        String[] hisArrays = temps.toArray(new String[temps.size()]);
        mAdapter = new HistoryAdapter(hisArrays);
        historyGridView.setAdapter(mAdapter);
    }
    

    /**
     * Assumes ten results per page. With totalCount 25, page 1 gives 25 > 20, so another page
     * loads; page 2 gives 25 > 30, which is false.
     */
    private boolean hasMoreData() {
        return totalCount > (pageIndex + 1) * 10;
    }

    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.hideKeyboard(this);
    }

    /**
     * A single callback serves all three search kinds and dispatches by the reply's runtime class.
     * Each handler stops the loading state first, then ignores data whose category no longer
     * matches type, for example after the user switched tabs mid-request.
     */
    private ResultCallback wrappee = new ResultCallback() {

        @Override
        public void onCallback(Object result) {
            if (result instanceof VideoResultList) {
                onLoadVideoBySreach((VideoResultList)result);
            } else if (result instanceof GameResultList) {
                onLoadGameBySreach((GameResultList)result);
            } else if (result instanceof UserResultList) {
                onLoadUserBySreach((UserResultList)result);
            }
        }

        public void onLoadVideoBySreach(VideoResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                // Only video results reveal the sort radio group; empty video results hide it
                // along with the list.
                if (type == 2) {
                    totalCount = result.getTotalCount();
                    ArrayList<Video> results = result.getList();
                    // Page 0 replaces the list, installing this adapter and showing hot words when
                    // nothing matched; later pages append to the adapter already shown.
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            radioGroup.setVisibility(View.GONE);
                            mListView.setVisibility(View.GONE);
                            noResultTv.setText(R.string.search_no_video_result);
                            noResultTv.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            hot_words_layout.setVisibility(View.VISIBLE);
                            loadHotKey();
                        } else {
                        	radioGroup.setVisibility(View.VISIBLE);
                            mListView.setVisibility(View.VISIBLE);
                            hot_words_layout.setVisibility(View.GONE);
                            mListView.setAdapter(mVideoAdapter);
                            mVideoAdapter.changeData(results);
                        }
                    } else {
                        mVideoAdapter.addData(results);
                    }
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }

        public void onLoadGameBySreach(GameResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                if (type == 3) {
                    totalCount = result.getTotalCount();
                    ArrayList<Game> results = result.getList();
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            mListView.setVisibility(View.GONE);
                            noResultTv.setText(R.string.search_no_game_result);
                            noResultTv.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            hot_words_layout.setVisibility(View.VISIBLE);
                            loadHotKey();
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            hot_words_layout.setVisibility(View.GONE);
                            // Game results get a fresh adapter on each first page instead of
                            // reusing the one built in initView.
                            mGameAdapter = new MyGamesAdapter(mContext, mRequest);
                            mListView.setAdapter(mGameAdapter);
                            mGameAdapter.changeData(results);
                        }
                    } else {
                        mGameAdapter.addData(results);
                    }
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }

        public void onLoadUserBySreach(UserResultList result) {
            loadFinished();
            if (result.isSuccess()) {
                if (type == 4) {
                    totalCount = result.getTotalCount();
                    ArrayList<User> results = result.getList();
                    if (pageIndex == 0) {
                        if (result.isEmpty()) {
                            mListView.setVisibility(View.GONE);
                            noResultTv.setText(R.string.search_no_user_result);
                            noResultTv.setVisibility(View.VISIBLE);
                            refreshLayout.setVisibility(View.GONE);
                            hot_words_layout.setVisibility(View.VISIBLE);
                            loadHotKey();
                        } else {
                            mListView.setVisibility(View.VISIBLE);
                            hot_words_layout.setVisibility(View.GONE);
                            mListView.setAdapter(mPlayerAdapter);
                            mPlayerAdapter.changeData(results);
                        }
                    } else {
                        mPlayerAdapter.addData(results);
                    }
                }
            } else if (result.isNetworkErr()) {
                networkErr();
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };

    /**
     * Stops the list's refresh indicator and hides the full-screen loading layout; every reply
     * handler calls it before checking success.
     */
    private void loadFinished() {
        mListView.loadFinished();
        refreshLayout.setVisibility(View.GONE);
    }

    private void networkErr() {
        // A failed later page rolls pageIndex back so the next pull-up asks for the same page
        // again. A failed first page with nothing shown uses the list's own network-error view;
        // otherwise a toast is shown.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else if (mListView.isEmpty()) {
            mListView.networkErr();
        } else {
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Handles navigation bar tab clicks. The list is hidden and hot words are shown before the
     * repeat check, so clicking the current tab still resets the view but does nothing else.
     */
    @Override
    public void onClick(View v) {
        if (mListView != null) {
            mListView.setVisibility(View.GONE);
        }

        if (hot_words_layout != null) {
            hot_words_layout.setVisibility(View.VISIBLE);
        }

        if (noResultTv != null) {
            noResultTv.setVisibility(View.GONE);
        }

        if (mCurrentClickView != null && mCurrentClickView == v) {
            return;
        } else {
            mCurrentClickView = v;
        }

        int viewId = v.getId();
        if (ids[0] == viewId) {
            MobclickAgent.onEvent(mContext, "click_video_search");
            type = 2;
            loadHistory();
        } else if (ids[1] == viewId) {
            radioGroup.setVisibility(View.GONE);
            MobclickAgent.onEvent(mContext, "click_game_search");
            type = 3;
            loadHistory();
        } else if (ids[2] == viewId) {
        	radioGroup.setVisibility(View.GONE);
            MobclickAgent.onEvent(mContext, "click_player_search");
            type = 4;
            loadHistory();
        }
        // Hint combines the search label with the tab text; for type 3 it uses buttonTexts[1].
        searchMidTv.setHint(getString(R.string.tv_search) + getString(buttonTexts[type - 2]));
        pageIndex = 0;
        // A keyword already in the box is searched again in the new category from page 0; an empty
        // box shows the category's hot keywords instead.
        String keyword = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyword)) {
            loadHotKey();
        } else {
            if (hot_words_layout != null) {
                hot_words_layout.setVisibility(View.GONE);
            }
            initData();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mDownloadReceiver);
    }

    private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // On the keyboard's search action, the box gets the text with every space removed, and
            // that is what initData searches. History gets the original text only trimmed, so
            // inner spaces are kept there. Returning false lets the editor's default handling
            // continue.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                String content = v.getText().toString().replace(" ", "");
                searchEt.setText(content);
                saveHistory(v.getText().toString().trim());
                setSearchEditTextFocus();
                initData();
            }
            return false;
        }
    };

    /**
     * Sort code sent with each search: 1 for new uploads, 3 for hot, 2 for more players, set in
     * onCheckedChanged.
     */
    private int sort = 1;

    /** 缓存查询到的热搜关键字列表 */
    protected List<HotSreachKey> keyList = new ArrayList<HotSreachKey>();

    private SearchHotKeyAdapter searchHotKeyAdapter;

    /**
     * Asks for confirmation before clearing history; the click is ignored when the history grid is
     * already empty.
     */
    private View.OnClickListener mClearOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (mAdapter != null && mAdapter.getCount() == 0){
                return;
            }
            YSXDialogFragment create = new YSXDialogFragment.Builder(mContext).setCancelable(true).setTitle("提示")
                    .setContent("确定要清空搜索历史么？").setConfirmListener(mClickListener).create();
            Dialog mConfirmDialog = create.createDialog(mContext, v, false);
            mConfirmDialog.show();
        }
    };

    /**
     * Confirmed clear removes only the current category's history key, then passes a null array,
     * which HistoryAdapter.getCount treats as zero items.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SharedPreferences sp = null;
            if(type == 2){
                sp = getSharedPreferences(HISTORY_VIDEO, Context.MODE_PRIVATE);
            }else if(type == 3){
                sp = getSharedPreferences(HISTORY_GAME, Context.MODE_PRIVATE);
            }else if(type == 4){
                sp = getSharedPreferences(HISTORY_USER, Context.MODE_PRIVATE);
            }
            sp.edit().remove(HISTORY_KEY).commit();
            String[] hisArrays = null;
            mAdapter.changeData(hisArrays);
        }
    };

    private void saveHistory(String text) {
        SharedPreferences sp = null;
        if(type == 2){
            sp = getSharedPreferences(HISTORY_VIDEO, Context.MODE_PRIVATE);
        }else if(type == 3){
            sp = getSharedPreferences(HISTORY_GAME, Context.MODE_PRIVATE);
        }else if(type == 4){
            sp = getSharedPreferences(HISTORY_USER, Context.MODE_PRIVATE);
        }
        String save_Str = sp.getString(HISTORY_KEY, "");
        String[] hisArrays = save_Str.split(",");
        // Skips the save when the text is already stored, so a repeated search neither duplicates
        // nor reorders its entry.
        for (int i = 0; i < hisArrays.length; i++) {
            if (hisArrays[i].equals(text)) {
                return;
            }
        }
        // Appends the entry plus a trailing comma. For example, "a,b," with "c" becomes "a,b,c,",
        // which is then shown as c, b, a.
        StringBuilder sb = new StringBuilder(save_Str);
        sb.append(text + ",");
        sp.edit().putString(HISTORY_KEY, sb.toString()).commit();
        String[] tempArray = sb.toString().split(",");
        List<String> temps = new ArrayList<String>();
        if(tempArray != null){
            for (int i = tempArray.length - 1; i >= 0; i--) {
                String str_temp = tempArray[i];
                temps.add(str_temp);
            }
        }
        // Display is capped at nine newest entries, the same rule loadHistory applies.
        if (tempArray.length > 9) {
            temps = temps.subList(0, 9);
        }
        tempArray = temps.toArray(new String[temps.size()]);
        mAdapter.changeData(tempArray);
    }

    /**
     * When any system download finishes, the hot keyword grid is redrawn, letting its rows reflect
     * the new download state.
     */
    private BroadcastReceiver mDownloadReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                searchHotKeyAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Reads the trimmed box text into content; an empty keyword only shows a toast and sends
     * nothing.
     */
    private void initData() {
        content = searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtil.showToast(mContext, "请输入搜索关键字!", Toast.LENGTH_LONG);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            User user = mController.getUser();
            // A signed-out user is sent as uid 0.
            int i = (user == null) ? 0 : user.getUid();
            // For video searches under the default sort, re-marks the new-upload button as checked
            // and highlighted to match the order being sent.
            if (type == 2 && sort == 1) {
                newUploadRb.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
                newUploadRb.setChecked(true);
                hotSortRb.setBackgroundColor(0);
                morePlayerRb.setBackgroundColor(0);
            }
            // The reply arrives in wrappee, which checks type again before showing anything.
            mRequest.sreach(type, content, i, pageIndex, sort, wrappee);
            AndroidUtils.hideKeyboard(this);
        }
    }

    private String content;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The analytics event uses the category active before the tap; type is then replaced by
        // the keyword's own type, so history is saved under the keyword's category.
        MobclickAgent.onEvent(mContext, "click_search_type_" + type);
        HotSreachKey hotSreachKey = searchHotKeyAdapter.getItem(position);
        content = hotSreachKey.getKeyword();
        type = hotSreachKey.getType();
        saveHistory(content.toString().trim());
        searchEt.setText(content);
        setSearchEditTextFocus();
        initData();
    }

    /**
     * Per-category hot keyword caches filled by loadHotKey, each holding at most nine entries.
     */
    ArrayList<HotSreachKey> videoKeys = new ArrayList<HotSreachKey>();
    
    ArrayList<HotSreachKey> gameKeys = new ArrayList<HotSreachKey>();
    
    ArrayList<HotSreachKey> playerKeys = new ArrayList<HotSreachKey>();

    /**
     * Backs the history grid with a plain string array that changeData swaps out.
     */
    private class HistoryAdapter extends BaseAdapter {

        private String[] str;

        public HistoryAdapter(String[] str) {
            this.str = str;
        }

        public void changeData(String[] str){
            this.str = str;
            notifyDataSetChanged();
        }
        
        @Override
        public int getCount() {
            // Null and empty arrays both count as zero items, which lets a cleared history pass
            // null.
            return str != null && str.length > 0 ? str.length : 0;
        }

        @Override
        public String getItem(int position) {
            return str[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call, so convertView is never reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.search_tips_item, null);
            TextView textView = (TextView) view.findViewById(R.id.tips_text);
            textView.setText(getItem(position).toString());
            return view;
        }

    }

    /**
     * Hides the centered hint label and puts the search icon at the box's left edge with its own
     * hint, giving the box its active look.
     */
    private void setSearchEditTextFocus() {
        searchMidTv.setVisibility(View.GONE);
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.search_icon);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        searchEt.setCompoundDrawables(drawable, null, null, null);
        searchEt.setCompoundDrawablePadding(8);
        searchEt.setHint(mContext.getResources().getString(R.string.search));
    }

    /**
     * Maps the checked radio button to a sort code and highlights only that button with the home
     * background color.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId) {
        case R.id.rb_new_upload:
            sort = 1;
            newUploadRb.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
            hotSortRb.setBackgroundColor(0);
            morePlayerRb.setBackgroundColor(0);
            break;
        case R.id.rb_hot_sort:
            sort = 3;
            hotSortRb.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
            newUploadRb.setBackgroundColor(0);
            morePlayerRb.setBackgroundColor(0);
            break;
        case R.id.rb_more_player:
            sort = 2;
            morePlayerRb.setBackgroundColor(getResources().getColor(R.color.home_bg_color));
            newUploadRb.setBackgroundColor(0);
            hotSortRb.setBackgroundColor(0);
            break;
        }
        mListView.openHeader();
    }
}
