/*
 * Provides the control bar over a VPlayerLib VideoView, with play/pause, a seek bar with current
 * and total time, a live button and a full-screen button. The owner injects the video view,
 * Handler, VideoHeaderView, play URL and full-screen callback through setters. The play/pause
 * click and the seek listener use the handler and header view without null checks, so both must be
 * set first. Seeks are not applied here: a drag posts message 50 carrying the position to the
 * owner's handler, and onSeekVideo performs an actual seek. Dragging, seekability and the no-hide
 * flag are kept as fields on the shared VideoHeaderView.
 */
package com.ixsatro.gameshow.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.VPlayerLib.vlcutil.Strings;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.util.Formatter;
import java.util.Locale;

public class MediaPlayerContraller extends FrameLayout implements View.OnClickListener {
    private static final String TAG = MediaPlayerContraller.class.getSimpleName();

    private View mRoot;
    private LinearLayout player_contraller_layout;
    private ImageButton mMax;
    private ProgressBar mProgress;
    private TextView mEndTime, mCurrentTime;
    private VideoHeaderView mVideoHeaderView;
    private String mPlayUrl;
    private Handler mHandler;
    private com.ixsatro.VPlayerLib.VideoView mVideoView;
    private ImageButton mPauseButton;
    private ImageButton liveIButton;
    private PreviewCallback mPreviewCallback;


    StringBuilder mFormatBuilder;
    Formatter mFormatter;
    /**
     * The listener reports drag state to the header view and turns user drags into delayed seek
     * messages.
     */
    private final SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            mVideoHeaderView.mDragging = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            mVideoHeaderView.mDragging = false;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress changes from code, such as setOverlayProgress calling setProgress, are
            // ignored, as are drags while the header view disallows seeking.
            if (!fromUser || !mVideoHeaderView.mCanSeek) {
                return;
            }
            // Removing any pending message 50 debounces the drag. If the thumb moves to 1000, 2000
            // and 3000 with under 100 ms between moves, only one message with arg1 3000 is
            // delivered.
            mHandler.removeMessages(50);
            Message msg = mHandler.obtainMessage(50);
            msg.arg1 = progress;
            mHandler.sendMessageDelayed(msg, 100);
        }
    };

    public MediaPlayerContraller(Context context) {
        super(context);
        initView();
    }

    public MediaPlayerContraller(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MediaPlayerContraller(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Messages 50 (seek position in arg1) and 2 (after play/pause) are posted to this handler.
     */
    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public void setVideoHeaderView(VideoHeaderView videoHeaderView) {
        mVideoHeaderView = videoHeaderView;
    }

    public void setPlayUrl(String playUrl) {
        mPlayUrl = playUrl;
    }

    public void setPreviewCallback(PreviewCallback previewCallback) {
        mPreviewCallback = previewCallback;
    }

    private void initView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is attached to this FrameLayout, so mRoot is this view itself.
        mRoot = inflater.inflate(R.layout.old_player_contraller, this, true);
        liveIButton = (ImageButton) mRoot.findViewById(R.id.ib_live);
        mPauseButton = (ImageButton) mRoot.findViewById(R.id.pause);
        if (mPauseButton != null) {
            mPauseButton.setImageResource(R.drawable.old_pause_btn);
            mPauseButton.setOnClickListener(mClickListener);
        }
        mProgress = (ProgressBar) mRoot.findViewById(R.id.mediacontroller_progress);
        // Only a SeekBar gets the drag listener. A plain ProgressBar in the layout would only
        // display progress.
        if (mProgress != null && mProgress instanceof SeekBar) {
            SeekBar seeker = (SeekBar) mProgress;
            seeker.setOnSeekBarChangeListener(mSeekListener);
        }
        mEndTime = (TextView) mRoot.findViewById(R.id.time);
        mCurrentTime = (TextView) mRoot.findViewById(R.id.time_current);
        mFormatBuilder = new StringBuilder();
        mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());

        mMax = (ImageButton) mRoot.findViewById(R.id.max);
        if (mMax != null) {
            mMax.setImageResource(R.drawable.old_full_screen);
            // The full-screen button is routed to this class's onClick, while play/pause uses
            // mClickListener.
            mMax.setOnClickListener(this);
        }
    }

    public void setVideoView(com.ixsatro.VPlayerLib.VideoView videoView) {
        mVideoView = videoView;
    }

    public ImageButton getLiveButton() {
        return liveIButton;
    }

    public ImageButton getPlayPauseButton() {
        return mPauseButton;
    }

    public void setMaxButtonRes(int res) {
        mMax.setImageResource(res);
    }

    /**
     * 更新进度
     */
    public int setOverlayProgress() {
        int time;
        // The bar's max is the video length, so progress is measured in milliseconds. For example,
        // at 65000 of 180000 the bar is about 36% full. Without a video view, 0 is returned and no
        // views change.
        if (mVideoView == null) {
            time = 0;
        } else {
            time = (int) mVideoView.getCurrentTime();
            int length = (int) mVideoView.getVideoLength();
            mProgress.setMax(length);
            mProgress.setProgress(time);
            mCurrentTime.setText(Strings.millisToString(time));
            mEndTime.setText(Strings.millisToString(length));
        }
        return time;
    }

    /**
     * Both max and progress are set to the length, so the next play click sees max == progress and
     * reloads the media.
     */
    public int setProgressForEnd() {
        int time;
        if (mVideoView == null) {
            time = 0;
        } else {
            time = (int) mVideoView.getVideoLength();
            mProgress.setMax(time);
            mProgress.setProgress(time);
            mCurrentTime.setText(Strings.millisToString(time));
            mEndTime.setText(Strings.millisToString(time));
            // The bar stays draggable only while playing. The play branch of mClickListener
            // re-enables it.
            if (!mVideoView.isPlaying()) {
                mProgress.setEnabled(false);
            }
        }
        return time;
    }

    /**
     * The button shows a pause icon while playing and a play icon otherwise. With no video view,
     * it is left unchanged.
     */
    public void updatePausePlay() {
        if (mVideoView == null)
            return;

        if (mVideoView.isPlaying())
            mPauseButton.setImageResource(R.drawable.old_pause_btn);
        else
            mPauseButton.setImageResource(R.drawable.old_play_btn);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // The click does nothing but show a toast when the URL is empty or the
            // "is_not_network" preference is true.
            if (TextUtils.isEmpty(mPlayUrl)) {
                ToastUtil.showToast(getContext(), "播放地址不可以", Toast.LENGTH_LONG);
                return;
            }
            if (PreferencesUtils.getBoolean(getContext(), "is_not_network", false)) {
                ToastUtil.showToast(getContext(), "网络已中断，请设置网络", Toast.LENGTH_LONG);
                return;
            }

            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            } else {
                mProgress.setEnabled(true);
                mVideoHeaderView.mNoHideFlag = true;
                int max = mProgress.getMax();
                int currentPosition = mProgress.getProgress();
                // A bar sitting at its end, for example after setProgressForEnd, means playback
                // finished. In that case the URL is loaded again instead of resuming.
                if (max == currentPosition) {
                    //播放完成了
                    //重新播放
                    mVideoView.loadMedia(mPlayUrl);
                } else {
                    mVideoView.play();
                }
            }
            // Message 2 is sent after both pausing and resuming.
            mHandler.sendEmptyMessage(2);
            updatePausePlay();
        }
    };

    /**
     * msec is in milliseconds. The bar and time labels are refreshed right after the seek.
     */
    public void onSeekVideo(int msec) {
        if (mVideoView != null) {
            mVideoView.seek(msec);
            Log.d(TAG, "mVideoView.see to " + msec);
            setOverlayProgress();
        }
    }


    @Override
    public void onClick(View v) {
        // Only the full-screen button is handled here, and the callback is optional.
        if (v == mMax) {
            if (mPreviewCallback != null)
                mPreviewCallback.onMax();
        }
    }

    /**
     * The owner implements this callback to react to the full-screen button.
     */
    public interface PreviewCallback {
        public void onMax();
    }
}
