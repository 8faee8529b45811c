/*
 * Shows one video as a result card with a thumbnail, a formatted duration, the title and
 * uploader's nick cut to fit about five lines, and its play and like counts. setData keeps the
 * video id. A click on the card or on the play button opens the video info screen for that id.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.ui.VideoInforActivity;

public class WobbleVideoResultView extends LinearLayout implements View.OnClickListener {
    private NetworkImageView video_img;
    private TextView duration_tv,
            play_tv;
    private CommentTextView contentTv;
    private Button playBtn;
    private Context mContext;
    /**
     * Id of the shown video. It stays 0 until setData runs.
     */
    private int vid;

    public WobbleVideoResultView(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.wobble_video_result, this, true);
        initView();
    }

    private void initView() {
        video_img = (NetworkImageView) findViewById(R.id.video_img);
        duration_tv = (TextView) findViewById(R.id.duration_tv);
        contentTv = (CommentTextView) findViewById(R.id.transmitTv);
        play_tv = (TextView) findViewById(R.id.play_tv);
        playBtn = (Button) findViewById(R.id.play_btn);
        playBtn.setOnClickListener(this);
        video_img.setDefaultImageResId(R.drawable.default_icon);
        setOnClickListener(this);
    }

    public void setData(Video video) {
        vid = video.getVid();
        String videoImgUrl = video.getImage_url();
        video_img.setImageUrl(videoImgUrl, ImageUtils.getImageLoader(mContext));
        duration_tv.setText(StringUtils.formatDurtion(video.getDuration()));
        // The title is combined with the nick by StringUtils and then cut to the space the text
        // view can show.
        measureTextWidth(contentTv,
                StringUtils.getAtAndNickByContent(video.getTitle(), video
                        .getNick()));
        play_tv.setText(video.getClick_num() + "  播放    "
                + video.getUp_count() + " 赞");
    }

    /**
     * Treats five lines as one long line: the budget is the view width times five, minus one text
     * size. For example, a width of 500 px and a text size of 40 gives 500 × 5 − 40 = 2460 px, and
     * text wider than that is cut at the end with an ellipsis.
     */
    private void measureTextWidth(CommentTextView textView,
                                  String content) {
        Paint paint = textView.getPaint();

        int width = textView.getWidth();
        // Before the first layout the width is 0, so a width is estimated as the screen width
        // minus 170 dp.
        if (width == 0) {
            width = getResources().getDisplayMetrics().widthPixels
                    - AndroidUtils.dip2px(mContext, 170);
        }
        int maxLine = 5;
        int textSize = (int) paint.getTextSize();
        int maxWidth = width * maxLine - textSize;// 留一个字体的空间
        // ellipsize measures the text as a single line, so this budget only roughly matches what
        // five wrapped lines can hold.
        String cmText = (String) TextUtils.ellipsize(content,// 原始字符串
                (TextPaint) paint,
                maxWidth, // 字符串最大宽度
                TextUtils.TruncateAt.END // 截取地方
        );

        textView.setCommentText(cmText);
    }

    @Override
    public void onClick(View v) {
        VideoInforActivity.active(mContext, vid);
    }

}
