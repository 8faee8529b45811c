/*
 * Shows a recommended-activity banner that spans the screen width and opens ForumActivity with the
 * item's url and category name when tapped. bindValue hides the view for a null item or a failed
 * load, stores the item's id in preferences, and sets the image height to keep the picture's
 * aspect ratio.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.model.RecommendAct;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.ui.ForumActivity;

public class RecommendActView extends FrameLayout {
    private ImageView mActivityView;
    private RecommendAct mRecommendAct;

    public RecommendActView(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        mActivityView = new ImageView(getContext());
        mActivityView.setScaleType(ImageView.ScaleType.FIT_XY);

        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT; the height is replaced once a bitmap
        // arrives.
        LayoutParams params = new LayoutParams(-1, -2);
        addView(mActivityView, params);

        mActivityView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses whichever item bindValue stored last.
                Intent intent = new Intent(getContext(), ForumActivity.class);
                intent.putExtra("url", mRecommendAct.getUrl());
                intent.putExtra("title", mRecommendAct.getCat_name());
                getContext().startActivity(intent);
            }
        });
    }

    public void bindValue(RecommendAct recommendAct) {
        mRecommendAct = recommendAct;
        if (mRecommendAct == null) {
            setVisibility(GONE);
        } else {
            // The cid is saved as an int under "ar_gameId" before the image loads, even if the
            // load later fails.
            PreferencesUtils.putInt(getContext(), "ar_gameId", (int)recommendAct.getCid());
            ImageLoader imageLoader = ImageUtils.getImageLoader(getContext());
            imageLoader.get(recommendAct.getImage_url(), new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    setVisibility(GONE);
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    final Bitmap map = response.getBitmap();
                    // Volley's ImageLoader first calls onResponse with isImmediate true and a null
                    // bitmap when the image is not cached, so the view stays hidden until the real
                    // bitmap arrives.
                    if (map == null) {
                        setVisibility(GONE);
                    } else {
                        post(new Runnable() {
                            @Override
                            public void run() {
                                setVisibility(VISIBLE);
                                float w = map.getWidth();
                                int h = map.getHeight();
                                FrameLayout.LayoutParams params = (LayoutParams) mActivityView.getLayoutParams();
                                // The height is screen width divided by image width, times image
                                // height. w is a float so the division is not truncated; for
                                // example, a 1080-pixel screen and a 540x200 image give 400.
                                params.height = (int) (getResources().getDisplayMetrics().widthPixels / w * h);
                                mActivityView.setLayoutParams(params);
                                mActivityView.setImageBitmap(map);
                            }
                        });
                    }
                }
            });
        }
    }
}
