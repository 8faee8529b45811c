/*
 * List item for one game: icon, name, follower and video counts, follow button, download button
 * and an optional promotional image in a ratio frame. init inflates and wires everything once, and
 * bindValue then fills the views for a game and may run again when the item is reused. Follow and
 * download taps use the Request given through setRequest, which must be set before either is
 * tapped. A tap elsewhere on the item opens GamesActivity for the bound game. Divider, color, text
 * size, layout and ratio-frame setters let the containing list restyle each item.
 */
package com.ixsatro.gameshow.view;

import android.app.DownloadManager;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.DownloadUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.GamesActivity;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.WithFousButton;

/**
 * 游戏列表条目对应的类
 */

public class GameItemView extends LinearLayout {

    private Game mGame;
    protected Request mRequest;
    TextView titleTv, downConnttv, gameVcount, withFousCountTv;
    NetworkImageView img;
    ImageView download_iv;
    WithFousButton attentionBt;
    LinearLayout game_layout;
    private View list_diviver, list_diviver1, list_diviver2;
    /**
     * Gates the download level update in bindValue; while false the button's level is left as it
     * is.
     */
    private boolean mShowDownloadBtn;
    RelativeLayout games_layout_items;
    // 用于动态测量的类
    private RatioFrameLayout mGamesRatioframelayout = null;
    private NetworkImageView mGamesImageHeadr = null;

    /**
     * All four constructors end in init, so each way of creating the view gets the same children
     * and listeners.
     */
    public GameItemView(Context context) {
        super(context);
        init();
    }

    public GameItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public GameItemView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOrientation(VERTICAL);
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflated with attach set to true, so the children are added to this view and the
        // returned view is this view itself.
        View convertView = inflater.inflate(R.layout.item_my_games, this, true);
        img = (NetworkImageView) convertView.findViewById(R.id.img);
        titleTv = (TextView) convertView.findViewById(R.id.titleTv);
        downConnttv = (TextView) convertView.findViewById(R.id.downCountTv);
        withFousCountTv = (TextView) convertView.findViewById(R.id.withFousCountTv);
        gameVcount = (TextView) convertView.findViewById(R.id.game_vcount);
        attentionBt = (WithFousButton) convertView.findViewById(R.id.attentionBt);
        download_iv = (ImageView) convertView.findViewById(R.id.download_iv);
        game_layout = (LinearLayout) convertView.findViewById(R.id.game_layout_main);
        // 动态测量
        games_layout_items = (RelativeLayout) convertView.findViewById(R.id.games_layout_items);
        // The frame gets a 0.25 ratio below; it holds the promotional image that bindValue loads.
        mGamesRatioframelayout = (RatioFrameLayout) convertView.findViewById(R.id.games_ratioframelayout);
        mGamesImageHeadr = (NetworkImageView) convertView.findViewById(R.id.games_image_headr);
        mGamesImageHeadr.setDefaultImageResId(R.drawable.default_hot_video);
        // 比例值
        mGamesRatioframelayout.setRatio(0.25F);
        img.setDefaultImageResId(R.drawable.no_game_img);

        img.setRoundRect(true);
        img.setRoundRectRadius(20);
        // Both inner dividers are children of the outer divider view, so hiding the outer one
        // hides them too.
        list_diviver = findViewById(R.id.games_list_divier);
        list_diviver1 = list_diviver.findViewById(R.id.list_divier1);
        list_diviver2 = list_diviver.findViewById(R.id.list_divier2);
        attentionBt.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                withFocus(mGame, attentionBt);
            }
        });
        // The download button starts hidden; its level still drives the tap handler below.
        download_iv.setVisibility(GONE);
        download_iv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Same gate as the header view: only level 0 or STATUS_FAILED starts a download,
                // and here it starts at once with no confirmation dialog.
                int level = ((ImageView) v).getDrawable().getLevel();
                if (level == 0 || level == DownloadManager.STATUS_FAILED) {
                    final String download_url = mGame.getAndroid_download_url();
                    try {
                        // The new download id is saved under the game's id so bindValue can look
                        // up its status later; the level then becomes STATUS_RUNNING so repeated
                        // taps are ignored.
                        long downId = DownloadUtils.startDownloadApk(
                                getContext(),
                                new DownloadUtils.DownloadInfo(
                                        mGame.getCat_name(),
                                        null,
                                        download_url));
                        // 保存下载的游戏对应id
                        PreferencesUtils.saveDownloadInfo(getContext(), downId, mGame.getId());
                        // 标识正在下载
                        ((ImageView) v).setImageLevel(DownloadManager.STATUS_RUNNING);
                        // The start is reported with uid 0 for a signed-out user, with no
                        // callback.
                        User user = Controller.getInstance(getContext()).getUser();
                        int uid = user != null ? user.getUid() : 0;
                        mRequest.loadGameURL(mGame.getId(), uid, null);
                    } catch (IllegalArgumentException i) {
                        // Reached when starting the download throws IllegalArgumentException; the
                        // level becomes STATUS_FAILED, leaving the button tappable for a retry.
                        ToastUtil.showToast(getContext(), "链接错误", Toast.LENGTH_SHORT);
                        ((ImageView) v).setImageLevel(DownloadManager.STATUS_FAILED);
                    }
                }
            }

        });
        // Opens the game page with whatever game bindValue last stored; before the first bind that
        // is null.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Context context = getContext();
                GamesActivity.active(context, mGame);
            }
        });
    }

    public void setRequest(Request mRequest) {
        this.mRequest = mRequest;
    }

    /**
     * A null game returns early and leaves the previous content in place.
     */
    public void bindValue(Game game) {
        if (game == null) {
            return;
        }
        mGame = game;
        Context context = getContext();
        titleTv.setText(game.getCat_name());
        withFousCountTv.setText(game.getFocus_game_count() + " " + "关注");
        // The download count text is hidden on every bind.
        downConnttv.setVisibility(GONE);
        img.setImageUrl(game.getCat_small_image(), ImageUtils.getImageLoader(getContext()));
        gameVcount.setText(game.getV_count() + " " + getContext().getString(R.string.video));
        attentionBt.changeState(game.getFocus_game_state());
        // The stored download id is read on every bind, though it is used only when the download
        // button is enabled.
        long downId = PreferencesUtils.getDownloadID(context, game.getId());
        final String download_url = game.getAndroid_download_url();
        if (mShowDownloadBtn) {
            // An empty URL gives level 100, which the tap check never accepts; otherwise a failed
            // download maps to level 0 and any other status is used as the level, e.g.
            // STATUS_PAUSED stays inactive.
            if (TextUtils.isEmpty(download_url)) {
                download_iv.setImageLevel(100);
            } else {
                int status = DownloadUtils.queryDownloadStatus(context, downId);
                if (status == DownloadManager.STATUS_FAILED) {
                    download_iv.setImageLevel(DownloadManager.STATUS_FAILED == status
                            ? 0
                            : status);
                } else {
                    download_iv.setImageLevel(status);
                }
            }
        }
        // 给动态数据设置图片填充
        if (mGamesRatioframelayout.getVisibility() == VISIBLE && !TextUtils.isEmpty(mGame.getPublicity_image())) {
            // Reached only when the frame is visible and the game has a promotional URL; in other
            // cases the image from an earlier bind stays.
            mGamesImageHeadr.setImageUrl(mGame.getPublicity_image(), ImageUtils.getImageLoader(getContext()));
        }
    }

    /**
     * Follows or unfollows the game for the signed-in user; states 1 and 4 lead to a cancel, any
     * other state to a follow.
     */
    private void withFocus(final Game game, final WithFousButton withFousBt) {
        User loginUser = checkUserLogin();
        if (loginUser != null) {
            final int currentState = game.getFocus_game_state(), nextState = withFousBt.getNextState();
            ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {

                @Override
                public void onCallback(SimpleResult t) {
                    // Success moves both the game and the button to the state predicted at tap
                    // time; failure leaves both unchanged and shows the server message.
                    if (t.isSuccess()) {
                        game.setFocus_game_state(nextState);
                        attentionBt.changeState(nextState);
                    } else {
                        ToastUtil.showToast(
                                GameItemView.this.getContext(),
                                t.getMsg(GameItemView.this.getContext()),
                                Toast.LENGTH_SHORT);
                    }
                }
            };
            // states 1 and 4 mean the game is already followed
            if (currentState == 1
                    || currentState == 4) {
                mRequest.cancelFocusGame(loginUser.getUid(), game.getId(), simpleCallback);
            } else {
                mRequest.withFocusGame(loginUser.getUid(), game.getId(), simpleCallback);
            }
        }

    }

    /**
     * Returns the current user or null; on null it also opens the login screen and shows a toast.
     */
    private User checkUserLogin() {
        Context context = getContext();
        User user = Controller.getInstance(context).getUser();
        if (user == null) {
            LoginActivity.active(context);
            ToastUtil.showToast(context, context.getText(R.string.user_no_login).toString(), 0);
        }
        return user;
    }

    /**
     * Appends a full-width view below the item's content; null is ignored.
     */
    public void addNavigationBar(View nav) {
        if (nav != null)
            addView(nav, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public void showDivier(boolean flag) {
        list_diviver.setVisibility(flag
                ? View.VISIBLE
                : View.GONE);
    }

    public void setListDivierVisibility(int type, int type1) {
        // The outer divider is hidden only when both inner ones are GONE; e.g. (GONE, VISIBLE)
        // shows the outer container with only the second line.
        list_diviver.setVisibility(type == View.GONE && type1 == View.GONE
                ? View.GONE
                : View.VISIBLE);
        list_diviver1.setVisibility(type);
        list_diviver2.setVisibility(type1);
    }

    /**
     * Sets only the outer divider and leaves the inner two as they are.
     */
    public void setListDivierVisibility(int type) {

        list_diviver.setVisibility(type);
    }

    /**
     * The color goes to both the follower and video counts, while the text size setter below
     * changes only the follower count.
     */
    public void setFousCountTvColor(int color) {
        withFousCountTv.setTextColor(color);
        gameVcount.setTextColor(color);

    }

    public void setFousCountTvTextSize(float size) {
        withFousCountTv.setTextSize(size);
    }

    /**
     * 从外部设置条目布局参数
     * @param param
     */
    public void setGameLayoutParams(LinearLayout.LayoutParams param) {
        // Replaces the layout parameters of the inner items layout, not of this view.
        games_layout_items.setLayoutParams(param);
    }

    /**
     * Must be set before bindValue for the promotional image to load, because bindValue checks the
     * frame's visibility.
     */
    public void setRatioframeVisibility(boolean flag) {
        if (flag == true) {
            mGamesRatioframelayout.setVisibility(VISIBLE);
        } else {
            mGamesRatioframelayout.setVisibility(GONE);
        }
    }

}
