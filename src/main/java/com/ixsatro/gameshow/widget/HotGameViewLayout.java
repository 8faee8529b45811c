/*
 * A single game card that inflates its item layout into itself and wraps a network image, a name
 * text and a badge image. The image has rounded corners, and names are shortened to fit. The badge
 * shows hot, new or nothing depending on an integer flag.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.R;

public class HotGameViewLayout extends LinearLayout {
    private TextView mGameNameTextView;
    private View mView;
    private NetworkImageView mGameIconImageView;
    private Context mContext;
    private ImageView mTips;

    public HotGameViewLayout(Context context) {
        super(context);
        initView();
    }

    /**
     * This four-argument LinearLayout constructor exists only from API level 21.
     */
    public HotGameViewLayout(Context context, AttributeSet attrs,
                             int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView();
    }

    public HotGameViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public HotGameViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Passing this as root with no attach flag attaches the inflated views to this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.hot_game_item, this);
        mGameNameTextView = (TextView) findViewById(R.id.hot_game_name);
        mGameIconImageView = (NetworkImageView) findViewById(R.id.hot_game_image);
        mTips = (ImageView) findViewById(R.id.tips);
    }

    public TextView getGameNameTextView() {
        return mGameNameTextView;
    }

    public void setNewOrHot(int type) {
        // Type 1 shows the hot badge and 2 the new badge. Any other value hides it with INVISIBLE
        // rather than GONE, so its space stays reserved and all cards keep the same layout.
        if (type == 1) {
            mTips.setImageResource(R.drawable.hot);
            mTips.setVisibility(View.VISIBLE);
        } else if (type == 2) {
            mTips.setImageResource(R.drawable.new2);
            mTips.setVisibility(View.VISIBLE);

        } else {
            mTips.setVisibility(View.INVISIBLE);
        }

    }

    public void setText(String text) {
        if (mGameNameTextView != null) {
            // Names over six characters are cut to five plus "...", e.g. "Minecraft" shows as
            // "Minec..."; names of six or fewer are unchanged.
            if (text != null && text.length() > 6) {
                text = text.substring(0, 5) + "...";
            }
            mGameNameTextView.setText(text);
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        if (mGameIconImageView != null) {
            mGameIconImageView.setScaleType(type);
        }
    }

    public void setDefaultImageResId(int resId) {
        if (mGameIconImageView != null) {
            mGameIconImageView.setDefaultImageResId(resId);
        }
    }

    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mGameIconImageView != null) {
            // Rounded corners with radius 20 are reapplied on every bind, before the URL is handed
            // over to load.
            mGameIconImageView.setRoundRect(true);
            mGameIconImageView.setRoundRectRadius(20);
            mGameIconImageView.setImageUrl(url, imageLoader);
        }
    }

    public ImageView getGameIconImageView() {
        return mGameIconImageView;
    }
}
