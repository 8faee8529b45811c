/*
 * Shows a titled, horizontally scrolling row of game cards and opens screens on tap. It builds
 * four placeholder cards with ids 1000 plus their position and then keeps them in sync with
 * setData. setData adds cards for longer lists and binds each game to the card with the matching
 * id. It stores the game in the card's tag and sets its hot/new badge. A title tap logs an event
 * and opens the hot game list; a card tap reads back its game and index tag, logs an event and
 * opens that game's screen.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.ui.GamesActivity;
import com.ixsatro.gameshow.ui.HotGameActivity;

import java.util.ArrayList;

public class HomeHotGameViewLayout extends FrameLayout
        implements
            View.OnClickListener {

    /**
     * Placeholder count created before data is set, so the row shows four default images at first.
     */
    private static final int DEFAULT_GAMES = 4;

    private View mHotGameTitle;
    private HorizontalScrollView mHorizontalScrollView;
    private Context mContext;
    private LinearLayout mContainer;

    public HomeHotGameViewLayout(Context context) {
        super(context);
        mContext = context;
        initialView();
    }

    public View getHorizontalScrollView() {
        return mHorizontalScrollView;
    }

    private void initialView() {
        LayoutInflater.from(mContext).inflate(
                R.layout.hot_game_layout, this);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hot_game_container);
        mHotGameTitle = findViewById(R.id.hot_game_title_layout);
        mHotGameTitle.setOnClickListener(this);
        initContainer();
    }

    private void initContainer() {
        mContainer = new LinearLayout(mContext);

        for (int i = 0; i < DEFAULT_GAMES; i++) {
            HotGameViewLayout hotGameLayout = new HotGameViewLayout(mContext);
            // The 1000 offset must match the one used in setData's findViewById lookup, or binding
            // would find no card.
            hotGameLayout.setId(1000 + i);
            hotGameLayout.setTag(R.id.home_hot_game_index, i);
            hotGameLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hotGameLayout.setDefaultImageResId(R.drawable.no_game_img);
            mContainer.addView(hotGameLayout);
        }

        mHorizontalScrollView.removeAllViews();
        mHorizontalScrollView.addView(mContainer);
    }

    public void setData(ArrayList<Game> hotGameList) {

        int haveChildCount = mContainer.getChildCount();

        // When the list is shorter than the row, nothing is added and the surplus cards keep
        // whatever they showed before.
        int needAddCount = hotGameList.size() - haveChildCount;

        if (needAddCount > 0) {
            for (int i = 0; i < needAddCount; i++) {
                HotGameViewLayout hotGameLayout = new HotGameViewLayout(mContext);
                // New cards continue the sequence, e.g. 4 existing cards and 7 games give ids 1004
                // to 1006 with indexes 4 to 6.
                hotGameLayout.setId(1000 + haveChildCount + i);
                hotGameLayout.setTag(R.id.home_hot_game_index, haveChildCount
                        + i);
                hotGameLayout.setScaleType(ImageView.ScaleType.CENTER_CROP);
                hotGameLayout.setDefaultImageResId(R.drawable.no_game_img);
                mContainer.addView(hotGameLayout);
            }
        }

        for (int i = 0; i < hotGameList.size(); i++) {
            Game game = hotGameList.get(i);
            HotGameViewLayout hotGameLayout = (HotGameViewLayout) mContainer
                    .findViewById(1000 + i);
            // The Game in the untyped tag is what onClick reads; the keyed index tag from creation
            // is kept alongside it.
            hotGameLayout.setTag(game);
            hotGameLayout.setImageUrl(game.getCat_small_image(),
                    ImageUtils.getImageLoader(getContext()));
            hotGameLayout.setText(game.getCat_name());
            hotGameLayout.setOnClickListener(this);
            // The hot/new flag chooses the badge: 1 for hot, 2 for new, anything else hides it.
            hotGameLayout.setNewOrHot(game.getIs_hot_ico());
        }
    }

    @Override
    public void onClick(View v) {
        if (v == mHotGameTitle) {
            MobclickAgent.onEvent(mContext, "click_hot_game");
            HotGameActivity.active(getContext());
        } else {
            // Cards that setData never bound carry no Game tag, so a tap on them is ignored.
            Game game = (Game) v.getTag();
            if (game != null) {
                // Appends the card's position to the event name, e.g. "click_home_hot_game_0" for
                // the first card.
                MobclickAgent.onEvent(mContext, "click_home_hot_game_"
                        + (Integer) v.getTag(R.id.home_hot_game_index));
                GamesActivity.active(getContext(), game);
            }
        }
    }

}
