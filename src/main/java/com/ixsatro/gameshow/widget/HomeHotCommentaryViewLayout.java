/*
 * Shows a titled, horizontally scrolling row of commentator cards and sends taps to other screens.
 * Construction inflates the layout, wires the title click and fills the row with four placeholder
 * cards whose ids are 2000 plus their position. setData adds cards when the list is longer than
 * the row, then binds each entry to the card with the matching id and stores the entry as that
 * card's tag. onClick checks identity to tell the title from a card; for a card it reads back the
 * stored entry and its position tag, logs an event and opens the player screen.
 */
package com.ixsatro.gameshow.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Commentray;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.ui.SuperiorPlayerActivity;

import java.util.ArrayList;

public class HomeHotCommentaryViewLayout extends LinearLayout
        implements
            View.OnClickListener {

    /**
     * Number of placeholder cards built before any data arrives, so the row is not empty on first
     * display.
     */
    private static final int DEFAULT_COMMENTARY = 4;

    private View mHotCommentrayTitle;
    private HorizontalScrollView mHorizontalScrollView;
    private Context mContext;
    private LinearLayout mContainer;

    @SuppressLint("NewApi")
    public HomeHotCommentaryViewLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initialView();
    }

    public HomeHotCommentaryViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initialView();
    }

    public HomeHotCommentaryViewLayout(Context context) {
        super(context);
        mContext = context;
        initialView();
    }

    public View getHorizontalScrollView() {
        return mHorizontalScrollView;
    }

    private void initialView() {
        LayoutInflater.from(mContext).inflate(
                R.layout.hot_commentary_layout, this);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hot_commentray_container);
        mHotCommentrayTitle = findViewById(R.id.hot_commentray_title_layout);
        mHotCommentrayTitle.setOnClickListener(this);
        initContainer();
    }

    private void initContainer() {

        mContainer = new LinearLayout(mContext);

        for (int i = 0; i < DEFAULT_COMMENTARY; i++) {
            HotCommentaryViewLayout hotView = new HotCommentaryViewLayout(
                    mContext);
            // The id 2000 + i is how setData later finds the card for list position i with
            // findViewById, so the same offset must be used in both places.
            hotView.setId(2000 + i);
            hotView.setTag(R.id.home_hot_commentary_index, i);
            hotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            hotView.setDefaultImageResId(R.drawable.header_default_icon);
            mContainer.addView(hotView);
        }
        // A HorizontalScrollView takes only one direct child, so whatever the inflated layout put
        // inside it is cleared before the row is added.
        mHorizontalScrollView.removeAllViews();
        mHorizontalScrollView.addView(mContainer);
    }

    public void setData(ArrayList<Commentray> hotCommentrays) {

        int childCount = mContainer.getChildCount();

        // Zero or negative when the list is no longer than the row; no cards are then added, and
        // cards past the list's end are not removed or rebound here.
        int needAddCount = hotCommentrays.size() - childCount;

        if (needAddCount > 0) {
            for (int i = 0; i < needAddCount; i++) {
                HotCommentaryViewLayout hotView = new HotCommentaryViewLayout(
                        mContext);
                // Continues the id and index sequence after the existing cards, e.g. with 4 cards
                // and 6 entries the new cards get ids 2004 and 2005 and indexes 4 and 5.
                hotView.setId(2000 + childCount + i);
                hotView.setTag(R.id.home_hot_commentary_index, childCount + i);
                hotView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                hotView.setDefaultImageResId(R.drawable.header_default_icon);
                mContainer.addView(hotView);
            }
        }

        for (int i = 0; i < hotCommentrays.size(); i++) {
            Commentray commentray = hotCommentrays.get(i);
            HotCommentaryViewLayout hotCommLayout = (HotCommentaryViewLayout) mContainer
                    .findViewById(2000 + i);
            if (hotCommLayout != null) {
                // The untyped tag carries the Commentray to onClick, while the keyed index tag set
                // at creation stays separate and is read for the event name.
                hotCommLayout.setTag(commentray);
                hotCommLayout.setImageUrl(commentray.getHead_image_url(),
                        ImageUtils.getImageLoader(getContext()));
                hotCommLayout.setHotNameText(commentray.getNick());
                // The label is the resource text with the view count appended directly, with no
                // separator added in code.
                hotCommLayout.setWorksText(getResources().getString(
                        R.string.hot_commentary_text)
                        + commentray.getV_count());
                hotCommLayout.setOnClickListener(this);
            }

        }
    }

    @Override
    public void onClick(View v) {
        if (v == mHotCommentrayTitle) {
            SuperiorPlayerActivity.active(getContext());
        } else {
            // A placeholder card that was never bound has no Commentray tag, so tapping it does
            // nothing.
            Commentray comm = (Commentray) v.getTag();
            if (comm != null) {
                // The event name ends with the card's position, e.g. "click_home_hot_game_2" for
                // the third card.
                MobclickAgent.onEvent(mContext, "click_home_hot_game_"
                        + (Integer) v.getTag(R.id.home_hot_commentary_index));
                // Integer.parseInt throws NumberFormatException if the uid is not a decimal
                // integer.
                int uid = Integer.parseInt(comm.getUid());
                PlayerInfoActivity.active(mContext, uid);
            }
        }
    }

}
