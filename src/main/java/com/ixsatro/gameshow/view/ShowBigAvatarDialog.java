/*
 * A full-size avatar dialog. showDialog starts loading the picture through the shared Volley
 * ImageLoader and shows the dialog at once. A load error closes it with a toast, and tapping the
 * picture or outside it closes it.
 */
package com.ixsatro.gameshow.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;

public class ShowBigAvatarDialog extends Dialog implements View.OnClickListener {
    private ImageView avatar;

    public ShowBigAvatarDialog(Context context) {
        super(context, R.style.ImageScale);
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        setContentView(R.layout.dialog_show_hd_avatar);
        avatar = (ImageView) findViewById(R.id.hd_avatar_iv);
        avatar.setOnClickListener(this);
    }

    public void showDialog(String imgUrl) {
        // A null URL still shows the dialog, just with no picture.
        if (imgUrl != null) {
            ImageUtils.getImageLoader(getContext()).get(imgUrl, new ImageLoader.ImageListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogUtils.e("" + error.getMessage());
                    ToastUtil.showToast(getContext(), "加载图片失败", Toast.LENGTH_SHORT);
                    hideDialog();
                }

                @Override
                public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                    // Volley may first call this with a null bitmap before the download finishes,
                    // which leaves the view empty until the second call.
                    avatar.setImageBitmap(response.getBitmap());
                }
            });
        }
        show();
    }

    public void hideDialog() {
        cancel();
    }

    @Override
    public void onClick(View v) {
        cancel();
    }
}
