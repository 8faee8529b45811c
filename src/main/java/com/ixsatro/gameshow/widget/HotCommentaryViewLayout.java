/*
 * A single commentator card that inflates its item layout into itself and forwards setters to a
 * circular avatar, a name text and a works-count text. Each setter does nothing if its view was
 * not found in the inflated layout.
 */
package com.ixsatro.gameshow.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.view.CircleImageView;

public class HotCommentaryViewLayout extends LinearLayout {

    private CircleImageView mCircleIconImageView;
    private TextView mHotNameTextView;
    private TextView mWorkNumTextView;

    public HotCommentaryViewLayout(Context context) {
        // Delegating here means initView runs exactly once whichever constructor is used.
        this(context, null);
    }

    public HotCommentaryViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        // With attachToRoot true the item's views become children of this layout, which is why
        // findViewById on this finds them.
        LayoutInflater.from(getContext()).inflate(R.layout.hot_commetray_item,
                this, true);
        mCircleIconImageView = (CircleImageView) findViewById(R.id.hot_commentray_image);
        mHotNameTextView = (TextView) findViewById(R.id.hot_commentray_name);
        mWorkNumTextView = (TextView) findViewById(R.id.works_num);
    }

    public void setHotNameText(String text) {
        if (mHotNameTextView != null) {
            // Names longer than six characters become the first five plus "...", e.g.
            // "Commentator" shows as "Comme..."; six or fewer are shown whole.
            if (text != null && text.length() > 6) {
                text = text.substring(0, 5) + "...";
            }
            mHotNameTextView.setText(text);
        }
    }

    public void setWorksText(String text) {
        if (mWorkNumTextView != null) {
            mWorkNumTextView.setText(text);
        }
    }

    public void setScaleType(ImageView.ScaleType type) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setScaleType(type);
        }
    }

    public void setDefaultImageResId(int resId) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setDefaultImageResId(resId);
        }
    }

    /**
     * The URL and loader go straight to the avatar view, which does the fetching.
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (mCircleIconImageView != null) {
            mCircleIconImageView.setImageUrl(url, imageLoader);
        }
    }

}
