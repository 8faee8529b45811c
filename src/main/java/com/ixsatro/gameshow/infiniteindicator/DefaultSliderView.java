/*
 * Slider page that shows one image inside the default slider layout, loaded over the network from
 * the URL given at construction. A placeholder is shown until the image arrives, and the built
 * view is then passed to the base class for event binding.
 */
package com.ixsatro.gameshow.infiniteindicator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ImageUtils;

public class DefaultSliderView extends BaseSliderView {

    private String url;

    public DefaultSliderView(Context context, String url) {
        super(context);
        this.url = url;
    }

    @SuppressLint("NewApi")
    @Override
    public View getView() {
        // Inflated with a null parent, so the layout's root layout params are not applied until
        // the caller attaches the view.
        View v = LayoutInflater.from(getContext()).inflate(R.layout.render_type_default, null);
        NetworkImageView target = (NetworkImageView) v.findViewById(R.id.slider_image);
        target.setDefaultImageResId(R.drawable.default_hot_video);
        target.setScaleType(ImageView.ScaleType.CENTER_CROP);
        target.setDefaultImageResId(R.drawable.default_hot_video);
        // A null or empty URL skips the request, so the view keeps showing the placeholder set
        // above.
        if (!TextUtils.isEmpty(url)) {
            target.setImageUrl(url, ImageUtils.getImageLoader(getContext()));
        }
        // Both the root and the image view are handed to the base class to wire up, and the same
        // root is returned.
        bindEventAndShow(v, target);
        return v;
    }
}
