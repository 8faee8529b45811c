/*
 * Drives the screen where a recorded video is titled, tied to a game, optionally trimmed and
 * uploaded, and then shared. onCreate reads the video path, keys everything by the file's MD5, and
 * restores any earlier upload record from ShareManager to pick which panel topLayout shows. A
 * share-button click runs the checks, may clip the video on a worker thread, then hands off to a
 * main-thread Handler that calls checkWifiAndUpload. ShareManager reports upload progress through
 * mShareListener, whose callbacks post UI changes to topLayout and, once a share URL is ready,
 * open the share sheet for the platform held in mShareMedia.
 */
package com.ixsatro.gameshow.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.dordero.core.Constants;
import com.dordero.core.LYCore;
import com.dordero.core.ShareManager;
import com.dordero.core.ShareType;
import com.dordero.core.share.ShareFileInfo;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.MD5Utils;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.StatUtils;
import com.dordero.core.utils.ToastUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.RecordVideoListAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.ActivityShareResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ClipUtil;
import com.ixsatro.gameshow.tools.ShareUtils;
import com.ixsatro.gameshow.widget.RatioFrameLayout;
import com.ixsatro.gameshow.widget.SeekBarPressure;
import com.ixsatro.gameshow.widget.YSXDialogFragment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分享
 */
public class ShareActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    public static final String TAG = ShareActivity.class.getSimpleName();
    /**
     * Fully qualified activity class names filled by the static block; contains() checks a name
     * against this list by exact string match.
     */
    public static final List<String> SHARE_WHITE_LIST = new ArrayList<String>();
    private ImageButton descriptClear;
    private ImageButton titleClear;
    private EditText descriptInput;
    private EditText titleInput;
    private CheckBox shareProtocol;
    private TextView uploadTipsTv;
    private Button reUploadBtn;
    private ImageButton uploadCancel;
    private FrameLayout topLayout;
    private View progressView;
    private View successView;
    private View failView;
    private String videoPath = null;
    private String videoName;
    private ProgressBar progressBar;
    private ShareManager shareManager;
    private ShareFileInfo shareFileInfo;
    /**
     * MD5 of the current video file, used as the key for ShareManager records, upload callbacks
     * and the "file_info_" preference; it is replaced by the clipped file's MD5 when a trimmed
     * copy is uploaded.
     */
    private String fileMD5;
    private TextView mProgressText;
    private TextView mVideoTitleTv;
    private TextView mVideoDescritionTitleText;
    private TextView mVideoDescritionTitleTv;
    private TextView mVideoGameTv;
    private FrameLayout mTitleBg;
    private FrameLayout mDescritionBg;
    private TextView mShareAgreement;
    private View mChooseGame;
    private View mGameLayout;
    private Button mPlayVideoBtn;
    private TextView mGamename;
    private View mQQ;
    private View mQZone;
    private View mSina;
    private View mYSX;
    private View mWX;
    private View mWXC;
    private ImageView mBackImg;
    private String gameName;
    /**
     * Zero means no game has been chosen; a share click on a non-AR video is refused until it is
     * above zero.
     */
    private int mGameId = 0;
    private RatioFrameLayout mRatioFrameLayout;

    private VideoView mVideoView = null;
    private static final int SEC_NUMBER = 0;
    private static final int REQUEST_LOGIN_CODE = 2;
    /**
     * Passed to the range bar as its duration setting while the user is editing the range; during
     * playback it is set to 0 and restored on stop.
     */
    private static final int CUT_MIN_SEC = 10000;
    private SeekBarPressure mPressure = null;
    private ImageButton mVideoPlay = null;
    /**
     * Start, end and total positions of the trim range in milliseconds, the unit VideoView.seekTo
     * takes; mEndSec starts equal to mSumSec, so the whole video is selected at first.
     */
    private long mStartSec = SEC_NUMBER;
    private long mEndSec = SEC_NUMBER;
    private long mSumSec = SEC_NUMBER;
    /**
     * mCutHandler seeks the preview to a dragged thumb; mPlayHandler moves the low thumb along
     * during playback. Both are created only in initMiniatureView when the player is visible, and
     * stay null otherwise.
     */
    private Handler mCutHandler = null;
    private Handler mPlayHandler = null;

    /**
     * Path of the trimmed copy written by ClipUtil on the worker thread; null when clipping threw,
     * and moved onto the original file name by removeFile.
     */
    private String mCutFilePath;
    /**
     * True when the video lives under the core default directory's "/ar/" folder; AR videos need
     * no game and are shared with server-supplied title and content.
     */
    private boolean isArVideo = false;

    static {
        SHARE_WHITE_LIST.add("com.qzone.ui.operation.QZonePublishMoodActivity");
        SHARE_WHITE_LIST.add("com.tencent.mm.ui.tools.ShareImgUI");
        SHARE_WHITE_LIST.add("com.tencent.mm.ui.tools.ShareToTimeLineUI");
        SHARE_WHITE_LIST.add("com.tencent.mobileqq.activity.JumpActivity");
        SHARE_WHITE_LIST.add("com.sina.weibo.EditActivity");
        SHARE_WHITE_LIST.add("com.sina.weibo.ComposerDispatchActivity");
    }

    /**
     * Builds the form and restores state: reads the path, computes the MD5, loads any earlier
     * ShareManager record for it, wires listeners and inflates the three status panels. If a
     * record exists, the earlier game, title and description are restored and topLayout shows the
     * matching status panel. The last step sends a user with uid 0 to LoginActivity, and
     * onActivityResult closes this screen if login is not completed.
     */
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_layout);
        this.setLeftTitleOnClick();
        this.setBarTitle("分享");
        shareManager = LYCore.getShareManager();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        LogUtils.d(TAG, "bundle = " + (bundle == null));
        // The launching intent must carry extras with "videopath"; a null bundle or path fails
        // here or at the File constructor below.
        videoPath = bundle.getString("videopath");

        videoName = bundle.getString("videoname");
        File file = new File(videoPath);
        fileMD5 = MD5Utils.getFileMd5(file);
        // For example, a path equal to the default dir plus "/ar/clip.mp4" marks the video as AR,
        // and the game picker is then hidden.
        if (!TextUtils.isEmpty(videoPath) && videoPath.startsWith(LYCore.getDefaultDir() + "/ar/")) {
            isArVideo = true;
        } else {
            isArVideo = false;
        }
        shareFileInfo = shareManager.getVideoInfo(fileMD5);
        mBackImg = (ImageView) findViewById(R.id.header_left_img);
        AndroidUtils.hideKeyboard(mBackImg);
        titleClear = (ImageButton) findViewById(R.id.vadio_title_delete_btn);
        descriptClear = (ImageButton) findViewById(R.id.vadio_descript_delete_btn);
        titleInput = (EditText) findViewById(R.id.vadio_title_edit);
        if (!TextUtils.isEmpty(videoName)) {
            // The name is expected to contain ".mp4"; the text before its last occurrence becomes
            // the default title, so "match.mp4" gives "match".
            videoName = videoName.substring(0, videoName.lastIndexOf(".mp4"));
            titleInput.setText(videoName);
        }
        descriptInput = (EditText) findViewById(R.id.vadio_description_edit);
        mVideoTitleTv = (TextView) findViewById(R.id.vadio_title_tv);
        mVideoDescritionTitleText = (TextView) findViewById(R.id.vadio_description_title_text);
        mVideoDescritionTitleTv = (TextView) findViewById(R.id.vadio_description_tv);
        mVideoGameTv = (TextView) findViewById(R.id.game_name_tv);
        mTitleBg = (FrameLayout) findViewById(R.id.edit_input_title_bg);
        mDescritionBg = (FrameLayout) findViewById(R.id.edit_input_descrition_bg);

        titleInput.setOnFocusChangeListener(mFocusListener);
        descriptInput.setOnFocusChangeListener(mFocusListener);
        shareProtocol = (CheckBox) findViewById(R.id.share_protocol);

        topLayout = (FrameLayout) findViewById(R.id.top_layout);
        mShareAgreement = (TextView) findViewById(R.id.share_agreement);
        mChooseGame = findViewById(R.id.choose_game);
        mGameLayout = findViewById(R.id.game_name_layout);
        mGamename = (TextView) findViewById(R.id.game_name);
        mQQ = findViewById(R.id.qq_share);
        mQZone = findViewById(R.id.qzone_share);
        mSina = findViewById(R.id.wb_share);
        mYSX = findViewById(R.id.ysx_update);
        mWX = findViewById(R.id.wx_share);
        mWXC = findViewById(R.id.wxc_share);

        mRatioFrameLayout = (RatioFrameLayout) findViewById(R.id.ratioframelayout);
        mVideoView = (VideoView) findViewById(R.id.video_view);
        mPressure = (SeekBarPressure) findViewById(R.id.seek);
        mVideoPlay = (ImageButton) findViewById(R.id.video_play);
        mSumSec = com.ixsatro.gameshow.tools.AndroidUtils.getMediaDuration(videoPath);
        // Trimming is offered only when the duration exceeds 12000; a 12000 video or shorter gets
        // no range bar.
        if (mSumSec > 12000) {
            mIsCut = true;
        } else {
            mIsCut = false;
        }
        // Each button carries its SHARE_MEDIA target into ShareOnClickListener; the own-platform
        // button passes null, which means upload without opening an external share sheet.
        mQQ.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QQ));
        mQZone.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.QZONE));
        mSina.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.SINA));
        mWX.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN));
        mWXC.setOnClickListener(new ShareOnClickListener(SHARE_MEDIA.WEIXIN_CIRCLE));
        mYSX.setOnClickListener(new ShareOnClickListener(null));
        //去掉第三方分享
        mWX.setVisibility(View.INVISIBLE);
        // Only the own-platform upload button stays visible; the other buttons keep their
        // listeners but cannot be seen.
        mWXC.setVisibility(View.INVISIBLE);
        mQQ.setVisibility(View.INVISIBLE);
        mQZone.setVisibility(View.INVISIBLE);
        mSina.setVisibility(View.INVISIBLE);

        mChooseGame.setOnClickListener(mClickListener);
        mShareAgreement.setOnClickListener(mClickListener);
        titleClear.setOnClickListener(mClickListener);
        descriptClear.setOnClickListener(mClickListener);
        // Registered here and removed in onDestroy, so ShareManager never holds a listener for a
        // destroyed screen.
        shareManager.addShareListener(mShareListener);
        shareProtocol.setOnCheckedChangeListener(this);
        // Restoring the saved agreement state may call onCheckedChanged, which writes back the
        // same value.
        shareProtocol.setChecked(PreferencesUtils.isSharePermission(this));

        // The three panels are inflated without a parent and swapped in and out of topLayout as
        // the upload status changes; their buttons share mClickListener.
        progressView = LayoutInflater.from(this).inflate(R.layout.share_progress_layout, null);
        successView = LayoutInflater.from(this).inflate(R.layout.share_success_layout, null);
        failView = LayoutInflater.from(this).inflate(R.layout.share_fail_layout, null);
        uploadCancel = (ImageButton) progressView.findViewById(R.id.btn_upload_cancel);
        uploadCancel.setOnClickListener(mClickListener);
        uploadTipsTv = (TextView) failView.findViewById(R.id.tv_upload_tips);
        reUploadBtn = (Button) failView.findViewById(R.id.continue_btn);
        reUploadBtn.setOnClickListener(mClickListener);
        mPlayVideoBtn = (Button) successView.findViewById(R.id.play_video_btn);
        mPlayVideoBtn.setOnClickListener(mClickListener);
        progressBar = (ProgressBar) progressView.findViewById(R.id.progressbar_updown);
        mProgressText = (TextView) progressView.findViewById(R.id.updown_progress_text);

        if (isArVideo) {
            mChooseGame.setVisibility(View.GONE);
        }
        if (shareFileInfo != null) {
            // The game is stored as id and name joined by "__", for example "42__Racer" splits
            // into id 42 and name "Racer"; any other number of parts leaves the game unset.
            String gameInfo = PreferencesUtils.getString(mContext, "file_info_" + fileMD5, "");
            if (!TextUtils.isEmpty(gameInfo)) {
                String[] infos = gameInfo.split("__");
                if (infos != null && infos.length == 2) {
                    mGameId = Integer.valueOf(infos[0]);
                    gameName = infos[1];
                    mGamename.setText(gameName);
                    LogUtils.d(fileMD5 + ", already exist mGameId = " + mGameId);
                }
            }
            // Earlier title and description replace the defaults only when they are non-empty.
            String oldTitle = shareFileInfo.getTitle();
            String oldDescription = shareFileInfo.getDescription();
            if (!TextUtils.isEmpty(oldTitle)) {
                titleInput.setText(oldTitle);
            }
            if (!TextUtils.isEmpty(oldDescription)) {
                descriptInput.setText(oldDescription);
            }
            // Any status other than UNKNOW locks the form into read-only text; UNKNOW keeps the
            // inputs editable with the normal input background.
            int status = shareFileInfo.getStatus();
            if (status != ShareType.UNKNOW.value()) {
                refreshEditTextStyle();
            } else {
                Drawable drawable = getResources().getDrawable(R.drawable.edit_input);
                mTitleBg.setBackgroundDrawable(drawable);
                mDescritionBg.setBackgroundDrawable(drawable);
                titleInput.setEnabled(true);
                descriptInput.setEnabled(true);
                titleClear.setEnabled(true);
                descriptClear.setEnabled(true);
            }
            refreshUploadingStatusUI(status);
        } else {
            // No record yet: the form stays editable and gets the description hint.
            if (file != null && file.exists()) {
                String title = file.getName();
                if (title.endsWith(".mp4")) {
                    title.substring(0, title.length() - 4);
                }
            }
            descriptInput.setHint(R.string.hint_please_input_video_desc);
            titleInput.setEnabled(true);
            descriptInput.setEnabled(true);
            titleClear.setEnabled(true);
            descriptClear.setEnabled(true);
        }
        setEditLisenter();
        // Must run after the status panels are chosen, because initMiniatureView sets up the trim
        // player only if mRatioFrameLayout is still visible.
        initMiniatureView();
        // getUser_2 is expected to return a non-null user here; uid 0 counts as logged out.
        User user = application.getUser_2();
        if (user.getUid() == 0) {// 未登录，则显示登录界面
            Intent loginIntent = new Intent(this, LoginActivity.class);
            this.startActivityForResult(loginIntent, REQUEST_LOGIN_CODE);
        }
    }

    /**
     * Turns the form read-only: the input boxes are hidden and their current trimmed text is
     * copied into plain text views, with "无" shown for an empty description. The game row stays
     * for non-AR videos; the game picker and clear buttons are hidden in every case.
     */
    @SuppressLint("ResourceAsColor")
    private void refreshEditTextStyle() {
        mVideoTitleTv.setVisibility(View.VISIBLE);
        mVideoTitleTv.setText(titleInput.getText().toString().trim());
        mVideoTitleTv.setTextColor(R.color.color_969696);
        titleInput.setVisibility(View.GONE);
        titleInput.setEnabled(false);
        mTitleBg.setVisibility(View.GONE);
        mVideoDescritionTitleText.setText("视频描述:");
        mVideoDescritionTitleTv.setVisibility(View.VISIBLE);
        descriptInput.setVisibility(View.GONE);
        String desc = descriptInput.getText().toString().trim();
        mVideoDescritionTitleTv.setText(TextUtils.isEmpty(desc) ? "无" : desc);
        mVideoDescritionTitleTv.setTextColor(R.color.color_969696);
        descriptInput.setEnabled(false);
        mDescritionBg.setVisibility(View.GONE);
        mVideoGameTv.setTextColor(R.color.color_969696);
        mVideoGameTv.setText(gameName);
        titleClear.setVisibility(View.GONE);
        descriptClear.setVisibility(View.GONE);
        if (isArVideo) {
            mGameLayout.setVisibility(View.GONE);
        } else {
            mGameLayout.setVisibility(View.VISIBLE);
        }

        mChooseGame.setVisibility(View.GONE);
    }

    /**
     * Chooses the panel in topLayout from a stored status and hides the preview player first. The
     * order of checks matters: ERROR wins, then an active upload shows the progress panel whatever
     * the status, then FINISH shows success, PAUSE shows the fail panel with the cancel text, and
     * UNKNOW empties topLayout and shows the player again. Every status that shows a panel also
     * locks the form.
     */
    private void refreshUploadingStatusUI(int status) {
        LogUtils.d(TAG, "status=" + status);
        topLayout.setVisibility(View.VISIBLE);
        mRatioFrameLayout.setVisibility(View.GONE);
        if (status == ShareType.ERROR.value()) {
            topLayout.removeAllViews();
            topLayout.addView(failView);
            uploadTipsTv.setText(getResources().getString(R.string.network_anomalies));
            refreshEditTextStyle();
            if (!isArVideo) {
                mChooseGame.setVisibility(View.GONE);
            }
        } else if (shareManager.isUploading(fileMD5)) {
            topLayout.removeAllViews();
            topLayout.addView(progressView);
            refreshEditTextStyle();
            if (!isArVideo) {
                mChooseGame.setVisibility(View.GONE);
            }
        } else if (status == ShareType.FINISH.value()) {
            topLayout.removeAllViews();
            topLayout.addView(successView);
            if (!isArVideo) {
                mChooseGame.setVisibility(View.GONE);
            }
            refreshEditTextStyle();
        } else if (status == ShareType.PAUSE.value()) {
            topLayout.removeAllViews();
            topLayout.addView(failView);
            uploadTipsTv.setText("您已取消上传");
            refreshEditTextStyle();
            if (!isArVideo) {
                mChooseGame.setVisibility(View.GONE);
            }
        } else if (status == ShareType.ERROR.value() || status == ShareType.FINISH.value()
                || status == ShareType.UNKNOW.value()) {
            if (!isArVideo) {
                mChooseGame.setEnabled(true);
            }
            topLayout.removeAllViews();
            mRatioFrameLayout.setVisibility(View.VISIBLE);
        } else {
            // Any other status value is shown like a network error.
            topLayout.removeAllViews();
            topLayout.addView(failView);
            uploadTipsTv.setText(getResources().getString(R.string.network_anomalies));
            refreshEditTextStyle();
            if (!isArVideo) {
                mChooseGame.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uploads the original file only when a record exists that is not finished, not in error and
     * not uploading; with no record nothing happens.
     */
    public void checkAndUpload() {
        if (shareFileInfo != null && shareFileInfo.getStatus() != ShareType.FINISH.value()
                && shareFileInfo.getStatus() != ShareType.ERROR.value() && !shareManager.isUploading(fileMD5)) {
            checkWifiAndUpload(videoPath, null, null);
        }
    }

    /**
     * pkg must be non-null; the loop compares with equals, so a null argument throws.
     */
    public static boolean contains(String pkg) {
        for (String PKG : SHARE_WHITE_LIST) {
            if (pkg.equals(PKG)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows each clear button only while its field has text, so emptying a field by typing or by a
     * clear button hides that button.
     */
    private void setEditLisenter() {
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    titleClear.setVisibility(View.GONE);
                } else {
                    titleClear.setVisibility(View.VISIBLE);
                }
            }
        });

        descriptInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    descriptClear.setVisibility(View.GONE);
                } else {
                    descriptClear.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Runs the upload decision for the given file under the current fileMD5. With no network it
     * only shows a toast. If the record already has a share link and no error, it either shares
     * that link for a chosen platform or stops with a toast when the upload is finished or
     * running; otherwise it saves the game choice, tells the server the game and starts
     * publishVideo when on Wi-Fi or when non-Wi-Fi uploads are allowed in settings.
     */
    private void checkWifiAndUpload(String videoPath, String title, String description) {

        if (!AndroidUtils.isConnect(this)) {
            ToastUtil.showToast(this, "当前没有可用的网络，请检查您的网络连接", Toast.LENGTH_SHORT);
        } else {
            // Re-read because the record may have changed since onCreate, and fileMD5 may now
            // belong to a clipped copy.
            shareFileInfo = shareManager.getVideoInfo(fileMD5);
            if (shareFileInfo != null) {
                int status = shareFileInfo.getStatus();
                // A non-empty share path means a link already exists from an earlier upload.
                if (status != ShareType.ERROR.value() && !TextUtils.isEmpty(shareFileInfo.getSharePath())) {
                    // For AR videos the share is left to toGetShareInfo, which the click handler
                    // has already started.
                    if (mShareMedia != null) {
                        if (!isArVideo) {
                            shareTo(mShareMedia, shareFileInfo.getSharePath());
                        }
                        return;
                    } else {
                        // With no platform chosen, the panel is refreshed; a status that is
                        // neither finished nor uploading continues to a new upload.
                        refreshUploadingStatusUI(status);
                        if (status == ShareType.FINISH.value()) {
                            ToastUtil.showToast(this, "当前视频已经上传完成", Toast.LENGTH_SHORT);
                            return;
                        }
                        if (shareManager.isUploading(fileMD5)) {
                            ToastUtil.showToast(this, "当前视频正在上传，请不要重复操作", Toast.LENGTH_SHORT);
                            return;
                        }
                    }
                }
            }
            int gameId = mGameId;
            // Game id and "id__name" are stored under the file MD5 so a later visit to this screen
            // can restore the game.
            PreferencesUtils.saveGameId(mContext, fileMD5, gameId);
            if (TextUtils.isEmpty(gameName)) {
                gameName = mGamename.getText().toString();
            }
            // For example, id 42 with name "Racer" is stored as "42__Racer"; gameName falls back
            // to the label text when no game was picked on this visit.
            PreferencesUtils.putString(mContext, "file_info_" + fileMD5, gameId + "__" + gameName);
            Controller controller = Controller.getInstance(mContext);
            User user = controller.getUser();
            // The result of withFocusGame is ignored through emptyCallback.
            if (user != null) {
                mRequest.withFocusGame(user.getUid(), gameId, emptyCallback);
            }
            // Both upload branches lock the inputs and hide the player the same way; they differ
            // only in which network condition allows them.
            if (AndroidUtils.isWifiConnected(this)) {
                shareManager.publishVideo(fileMD5, videoPath, title, description);
                titleInput.setEnabled(false);
                descriptInput.setEnabled(false);
                titleClear.setVisibility(View.GONE);
                descriptClear.setVisibility(View.GONE);
                mRatioFrameLayout.setVisibility(View.GONE);
            } else if (!AndroidUtils.isWifiConnected(this) && PreferencesUtils.isNotWifiCanUpload(mContext)) {
                shareManager.publishVideo(fileMD5, videoPath, title, description);
                titleInput.setEnabled(false);
                descriptInput.setEnabled(false);
                titleClear.setVisibility(View.GONE);
                descriptClear.setVisibility(View.GONE);
                mRatioFrameLayout.setVisibility(View.GONE);
            } else {
                // Neither Wi-Fi nor the non-Wi-Fi permission: nothing is uploaded and the inputs
                // stay editable.
                ToastUtil.showToast(this, "检测到您目前使用的不是wifi网络，如需上传，请在设置中勾选“非WIFI状态下允许上传”",
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Callback that does nothing with the server reply.
     */
    private final ResultCallback<SimpleResult> emptyCallback = new ResultCallback<SimpleResult>() {

        @Override
        public void onCallback(SimpleResult result) {

        }
    };
    /**
     * Title and content returned by getActivityShareNum, used only by the AR share sheet in
     * shareTo.
     */
    private String mShareTitle = null;
    private String mShareContent = null;

    /**
     * Fetches AR share text from the server and, on success, closes the wait dialog and opens the
     * share sheet. The link comes from the stored record's share path when present, or from
     * ShareManager.getShareUrl when no record exists yet.
     */
    private void toGetShareInfo() {
        mRequest.getActivityShareNum(new ResultCallback<ActivityShareResult>() {

            @Override
            public void onCallback(ActivityShareResult result) {
                if (result.isSuccess()) {
                    LogUtils.d("test", "toGetShareInfo hide");
                    hideWaitDialog();
                    mShareTitle = result.getResult_data().getTitle();
                    mShareContent = result.getResult_data().getContent();
                    //首次下载视频，并且上传结束的时候调用分享，在onUploadPrepared方法中调用，如果不为空，则在此直接调用分享界面。
                    shareFileInfo = shareManager.getVideoInfo(fileMD5);
                    // A record with an empty share path opens nothing here; onUploadPrepared then
                    // shares once the URL is known.
                    if (shareFileInfo != null) {
                        String sharePath = shareFileInfo.getSharePath();
                        if (!TextUtils.isEmpty(sharePath)) {
                            shareTo(mShareMedia, sharePath);
                        }
                    } else {
                        shareTo(mShareMedia, shareManager.getShareUrl(fileMD5));
                    }
                }
            }
        });
    }

    /**
     * Opens the external share sheet: AR videos use the server title and content, other videos use
     * the typed title and the game name. mShareMedia is cleared afterwards so a later upload
     * callback does not open the sheet a second time.
     */
    private void shareTo(SHARE_MEDIA shareMedia, String shareUrl) {
        LogUtils.d("test", "shareTo");
        String title = titleInput.getText().toString().trim();
        if (TextUtils.isEmpty(gameName)) {
            gameName = mGamename.getText().toString();
        }
        if (isArVideo) {
            ShareUtils.startARShare(this, shareMedia, mShareTitle, videoPath, mShareContent, shareUrl, mSnsPostListener);
        } else {
            ShareUtils.startLuyouShare(this, shareMedia, title, videoPath, gameName, shareUrl, mSnsPostListener);
        }
        mShareMedia = null;
    }

    /**
     * Returns this app's label from PackageManager, or "" when the package cannot be found.
     */
    public String getApplicationName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            return (String) packageManager.getApplicationLabel(applicationInfo);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return "";
    }

    /**
     * Checks network, agreement checkbox, non-empty title and login in that order, showing a toast
     * for the first failure and returning false.
     */
    private boolean shareCheck() {
        if (!AndroidUtils.isConnect(this)) {
            ToastUtil.showToast(this, "当前网络不可用", Toast.LENGTH_SHORT);
            return false;
        }
        if (!shareProtocol.isChecked()) {
            ToastUtil.showToast(this, "请先勾选同意分享协议", Toast.LENGTH_SHORT);
            return false;
        }
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(this, "请输入视频标题", Toast.LENGTH_SHORT);
            return false;
        }
        if (!checkLogin()) {
            ToastUtil.showToast(this, "请先登录...", Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Persists the agreement checkbox each time it changes, so the next visit restores it in
     * onCreate.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == shareProtocol) {
            PreferencesUtils.setSharePermission(this, isChecked);
        }
    }

    /**
     * Refreshes the preview frame only for a logged-in user. With no trim start it starts, pauses
     * and moves the player to position 500; otherwise it shows the chosen start.
     */
    @Override
    protected void onResume() {
        super.onResume();
        AndroidUtils.hideKeyboard(titleInput);
        StatUtils.onResume(this);
        User user = application.getUser_2();
        if (user != null && user.getUid() > 0) {
            if (mStartSec == 0) {
                mVideoView.start();
                mVideoView.pause();
                mVideoView.seekTo(500);
            } else {
                mVideoView.seekTo((int) mStartSec);
            }
            mVideoView.invalidate();
        }
    }

    @Override
    protected void onPause() {
        LogUtils.d(TAG, "onPause");
        StatUtils.onPause(this);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        LogUtils.d(TAG, "onDestroy");
        // Paired with addShareListener in onCreate.
        shareManager.removeShareListener(mShareListener);
        super.onDestroy();
    }

    /**
     * umeng sdk 回調
     */
    private SocializeListeners.SnsPostListener mSnsPostListener = new SocializeListeners.SnsPostListener() {
        // Share SDK callback passed to ShareUtils; only completion is handled.
        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int stCode, SocializeEntity entity) {
            Controller instance = Controller.getInstance(ShareActivity.this);
            // A missing user is reported with uid 0.
            int uid = instance.getUser() == null ? 0 : instance.getUser().getUid();
            mRequest.addShareInfo(2, uid, platform, fileMD5);
        }
    };

    /**
     * Handles the clear buttons, retry, the agreement link, game selection, opening the uploaded
     * video and cancelling an upload.
     */
    private android.view.View.OnClickListener mClickListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == titleClear) {
                titleInput.setText("");
            } else if (v == descriptClear) {
                descriptInput.setText("");
            } else if (v == reUploadBtn) {
                // Resumes the existing upload for fileMD5 rather than starting a new one.
                shareManager.resumePublishVideo(fileMD5);
            } else if (mBackImg == v) {
                finish();
            } else if (mShareAgreement == v) {
                Uri uri = Uri.parse(Constants.WAP_HOST + "/user/reg_agreement");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);
            } else if (mChooseGame == v) {
                MobclickAgent.onEvent(mContext, "click_share_choose_game");
                Intent intent = new Intent(mContext, SelectGameActivity.class);
                // The game picker uses request code SEC_NUMBER (0); onActivityResult reads "name"
                // and "id" from any OK result.
                startActivityForResult(intent, SEC_NUMBER);
            } else if (mPlayVideoBtn == v) {
                VideoInforActivity.active(mContext, fileMD5);
            } else if (uploadCancel == v) {// 上传界面取消按钮
                // Cancelling asks for confirmation first; mConfirmListener then pauses the upload
                // and onUploadPaused closes the screen.
                YSXDialogFragment create = new YSXDialogFragment.Builder(mContext).setTitle("提示")
                        .setContent("确定要终止上传?").setConfirmListener(mConfirmListener).create();
                Dialog createDialog = create.createDialog(mContext, v, false);
                createDialog.show();
            }
        }
    };
    /**
     * Pauses the upload for the current fileMD5 once the dialog is confirmed.
     */
    private android.view.View.OnClickListener mConfirmListener = new android.view.View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareManager.pausePublishVideo(fileMD5);
        }
    };
    /**
     * Platform chosen by the last share click; null means upload only. shareTo clears it after
     * opening the share sheet.
     */
    private SHARE_MEDIA mShareMedia;

    /**
     * Receives ShareManager upload events. Most callbacks post their work to topLayout so views
     * change on the main thread, and act only when videoId equals the current fileMD5.
     */
    private LYCore.Sharer.SharerListener mShareListener = new LYCore.Sharer.SharerListener() {
        @Override
        public void onUploadPrepared(final String videoId, final String shareUrl) {
            // Fired once the share URL is known; with a platform chosen it opens the share sheet
            // and stores the URL on the record so later visits can share without a new upload.
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fileMD5.equals(videoId)) {
                        topLayout.setVisibility(View.VISIBLE);
                        if (mShareMedia != null) {// 上传完毕后，调用分享
                            shareTo(mShareMedia, shareUrl);
                            shareFileInfo = shareManager.getVideoInfo(videoId);
                            if (shareFileInfo != null) {
                                shareFileInfo.setSharePath(shareUrl);
                            }
                        } else {
                            // With no platform chosen, a toast appears only if the record is
                            // already finished.
                            ShareFileInfo fileInfo = shareManager.getVideoInfo(videoId);
                            if (fileInfo != null && fileInfo.getStatus() == ShareType.FINISH.value()) {
                                ToastUtil.showToast(ShareActivity.this, "当前视频已经上传", Toast.LENGTH_SHORT);
                            }

                        }
                        refreshEditTextStyle();
                        LogUtils.d("test", "onUploadPrepared hide");
                        hideWaitDialog();
                    }
                }
            });
        }

        @Override
        public void onUploadProgress(final String videoId, final float progress) {
            LogUtils.d(TAG, "onUploadProgress video Id = " + videoId + " progress = " + progress);
            // Swaps in the progress panel on the first report and locks the form, then shows the
            // rounded value, for example 42.6 shows 43 and "43%".
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fileMD5.equals(videoId)) {
                        topLayout.setVisibility(View.VISIBLE);
                        boolean shown = progressView.isShown();
                        if (!shown) {
                            LogUtils.d(TAG, "shown = " + shown);
                            topLayout.removeAllViews();
                            topLayout.addView(progressView);
                            refreshEditTextStyle();
                        }
                        progressBar.setProgress(Math.round(progress));
                        mProgressText.setText(Math.round(progress) + "%");
                    }
                }
            });
        }

        @Override
        public void onUploadStarted(final String videoId) {
            // The progress panel is swapped in only for this file, but topLayout is made visible
            // for any video id.
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    topLayout.getVisibility();
                    topLayout.setVisibility(View.VISIBLE);
                    if (fileMD5.equals(videoId)) {
                        topLayout.removeAllViews();
                        topLayout.addView(progressView);
                    }
                }
            });
        }

        // Logs the error message as an event, shows a generic network toast, swaps in the fail
        // panel and closes any wait dialog.
        @Override
        public void onUploadFailed(final String videoId, int errorCode, final String errorMsg) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fileMD5.equals(videoId)) {
                        topLayout.setVisibility(View.VISIBLE);
                        StatUtils.onEvent(ShareActivity.this, "ixsatro_upload_failed", errorMsg);
                        String msg = "网络异常，请检查网络后重试";
                        ToastUtil.showToast(ShareActivity.this, msg, Toast.LENGTH_SHORT);
                        topLayout.removeAllViews();
                        topLayout.addView(failView);
                        uploadTipsTv.setText(getResources().getString(R.string.network_anomalies));
                        refreshEditTextStyle();
                        hideWaitDialog();
                    }
                }
            });
        }

        // Runs without posting and does not compare videoId with fileMD5, so a pause of any upload
        // shows the toast and closes this screen.
        @Override
        public void onUploadPaused(String videoId) {
            LogUtils.d("TAG", "arg0=" + videoId);
            ToastUtil.showToast(mContext, "已成功取消上传", Toast.LENGTH_LONG);
            finish();
        }

        // Shows the wait dialog and locks the form for any video id; onUploadPrepared or
        // onUploadFailed hides the dialog again.
        @Override
        public void onUploadPreparing(final String videoId) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    showWaitDialog();
                    refreshEditTextStyle();
                }
            });
        }

        // Resets the progress text to "0%" so a later upload starts from zero, then shows the
        // success panel.
        @Override
        public void onUploadCompleted(final String videoId) {
            topLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (fileMD5.equals(videoId)) {
                        topLayout.setVisibility(View.VISIBLE);
                        mProgressText.setText("0%");
                        topLayout.removeAllViews();
                        topLayout.addView(successView);
                        StatUtils.onEvent(ShareActivity.this, "ixsatro_upload_file", "upload_success");
                        refreshEditTextStyle();
                    }
                }
            });
        }
    };

    /**
     * Loads the video and, only while the player is visible, sets up the trim bar, both handlers
     * and the play button. The bar spans 0 to mSumSec and is shown only when mIsCut is true.
     */
    private void initMiniatureView() {
        mVideoView.setVideoPath(videoPath);
        mEndSec = mSumSec;

        if (mRatioFrameLayout.getVisibility() == View.VISIBLE) {
            if (mIsCut) {
                mPressure.setVisibility(View.VISIBLE);
            } else {
                mPressure.setVisibility(View.GONE);
            }

            // Range runs from 0 to the full duration, with the high thumb at the end.
            mPressure.setMin(0);
            mPressure.setMax(mSumSec);
            mPressure.setProgressHigh(mEndSec);
            mPressure.setDuration(CUT_MIN_SEC);
            mPressure.setOnSeekBarChangeListener(new SeekBarPressure.OnSeekBarChangeListener() {

                @Override
                public void onProgressChanged(SeekBarPressure seekBar, double progressLow, double progressHigh,
                                              int mprogressLow, int mProgressHigh, double max, double min) {
                    // Dragging is ignored while playing. For example, moving the low thumb from 0
                    // to 4000 queues a seek to 4000 after 200 ms; a message with the same position
                    // already pending is removed first, so repeated reports of one value cause one
                    // seek.
                    if (!mVideoView.isPlaying()) {
                        if (mStartSec != (int) progressLow) {
                            mCutHandler.removeMessages((int) progressLow);
                            mCutHandler.sendEmptyMessageDelayed((int) progressLow, 200);
                        } else if (mEndSec != (int) progressHigh) {
                            mCutHandler.removeMessages((int) progressHigh);
                            mCutHandler.sendEmptyMessageDelayed((int) progressHigh, 200);
                        }
                        // Both ends are stored even when only one changed, so checkCut and
                        // playback see the latest range.
                        mStartSec = (long) progressLow;
                        mEndSec = (long) progressHigh;
                    }
                }
            });
            // Handler set current position(cut):
            mCutHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // The message code itself is the position to seek to.
                    int startSec = msg.what;
                    mVideoView.seekTo(startSec);
                }

            };
            // Handler set palyer real position
            mPlayHandler = new Handler() {

                @Override
                public void handleMessage(Message msg) {
                    // The playback thread sends code 1000 with the player position in arg1; once
                    // the position reaches mEndSec or the player stops, playback is stopped and
                    // the thread loop ends.
                    if (msg.what == 1000) {
                        long mPlayerPosition = msg.arg1;
                        if (mVideoView.isPlaying() && mPlayerPosition < mEndSec) {
                            mPressure.setProgressLow(mPlayerPosition);
                        } else {
                            stopPlayVideo();
                        }
                    }
                }
            };

            // PlayButtonListener toggles playback of the selected range.
            mVideoPlay.setOnClickListener(new PlayButtonListener());
        }
    }

    /**
     * True only when the video has no upload record or an UNKNOW status, the player is visible,
     * trimming is on, and the range has been narrowed. For example, total 30000 with start 0 and
     * end 25000 gives 5000 cut from the end, so it returns true; start 0 and end 30000 returns
     * false.
     */
    private boolean checkCut() {
        if (shareFileInfo != null && shareFileInfo.getStatus() != ShareType.UNKNOW.value()) {
            return false;
        }
        if (mRatioFrameLayout.getVisibility() == View.VISIBLE && mIsCut && (mStartSec > 0 || mSumSec - mEndSec > 0)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Shows a toast and returns false when the title field is empty.
     */
    private boolean checkVideoTitile() {
        String title = titleInput.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(this, getString(R.string.vadio_title_not_null), Toast.LENGTH_LONG);
            return false;
        }
        return true;
    }


    /**
     * Any RESULT_OK with data is read as a game choice from SelectGameActivity. A login request
     * that ends with any other result closes this screen, since sharing needs a logged-in user.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                gameName = data.getStringExtra("name");
                mGameId = data.getIntExtra("id", 0);
                mGamename.setText(gameName);
            }
        } else if (requestCode == REQUEST_LOGIN_CODE) {
            this.finish();
        }
    }

    /**
     * Share flow for one button: title check, game check for non-AR videos, shareCheck, stopping
     * playback, optional clipping, then a message to the main-thread handler that starts the
     * upload.
     */
    private class ShareOnClickListener implements View.OnClickListener {
        /**
         * Target platform; null for the own-platform upload button.
         */
        private SHARE_MEDIA media;

        public ShareOnClickListener(SHARE_MEDIA shareMedia) {
            super();
            media = shareMedia;
        }

        @Override
        public void onClick(final View v) {
            if (checkVideoTitile()) {
                int gameId = mGameId;
                // AR videos skip the game requirement.
                if (gameId <= 0 && !isArVideo) {
                    ToastUtil.showToast(getApplicationContext(), "请选择游戏", Toast.LENGTH_SHORT);
                    hideWaitDialog();
                } else {
                    if (!shareCheck()) {
                        return;
                    }
                    // Playback is stopped so the range fields are not being changed by the play
                    // loop while clipping reads them.
                    if (mVideoView.isPlaying()) {
                        stopPlayVideo();
                    }
                    LogUtils.d("ShareDebug", "checkCut=" + checkCut());
                    // Clipping runs on a worker thread with the wait dialog shown; when no
                    // trimming is needed, the same message is sent straight away with arg1 0.
                    if (checkCut()) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // Positions are converted by integer division, for example
                                    // 15000 and 45000 become 15 and 45.
                                    mCutFilePath = ClipUtil.clipVideo(videoPath, mStartSec / 1000, mEndSec / 1000);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mCutFilePath = null;
                                }
                                // On a successful clip this deletes the original file and renames
                                // the clip onto its name; with a null clip path it does nothing.
                                removeFile();
                                Message msg = new Message();
                                msg.obj = v;
                                msg.what = 1000;
                                // arg1 1000 tells the handler to upload the clipped file; 0 means
                                // upload the original path.
                                msg.arg1 = TextUtils.isEmpty(mCutFilePath) ? 0 : 1000;
                                handler.sendMessage(msg);
                            }
                        }).start();
                        showWaitDialog();
                    } else {
                        Message msg = new Message();
                        msg.obj = v;
                        msg.what = 1000;
                        msg.arg1 = 0;
                        handler.sendMessage(msg);
                    }
                }
            }
        }

        /**
         * Runs on the main looper so the clip result reaches the views and the upload on the UI
         * thread. shareCheck is repeated because time may have passed during clipping.
         */
        private Handler handler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1000) {
                    if (shareCheck()) {
                        View v = (View) msg.obj;
                        if (v == mWX) {
                            MobclickAgent.onEvent(mContext, "click_wx_share");
                        } else if (v == mWXC) {
                            MobclickAgent.onEvent(mContext, "click_wxc_share");
                        } else if (v == mQZone) {
                            MobclickAgent.onEvent(mContext, "click_QZone_share");
                        } else if (v == mSina) {
                            MobclickAgent.onEvent(mContext, "click_sina_share");
                        } else if (v == mQQ) {
                            MobclickAgent.onEvent(mContext, "click_qq_share");
                        } else if (v == mYSX) {
                            MobclickAgent.onEvent(mContext, "click_mysx_share");
                        }

                        String title = titleInput.getText().toString();
                        String description = descriptInput.getText().toString();
                        // Stored before any upload call so that onUploadPrepared or toGetShareInfo
                        // knows which platform to share to.
                        mShareMedia = media;
                        // AR shares fetch their server text in parallel with the upload; the
                        // own-platform button is excluded.
                        if (isArVideo && v != mYSX) {// AR分享
                            showWaitDialog();
                            toGetShareInfo();
                        }
                        if (msg.arg1 == 1000) {
                            // mCutFilePath was last set on the clip thread.
                            fileMD5 = MD5Utils.getFileMd5(mCutFilePath);
                            shareFileInfo = shareManager.getVideoInfo(fileMD5);
                            checkWifiAndUpload(mCutFilePath, title, description);
                        } else {
                            // No clip, or clipping failed: the original path is uploaded under the
                            // existing fileMD5.
                            checkWifiAndUpload(videoPath, title, description);
                        }
                        StatUtils.onEvent(ShareActivity.this, "ixsatro_share_link", "share_link");
                    }
                }
            }
        };

    }

    /**
     * 播放视频
     */
    private boolean mPlayFlag = false;
    /**
     * True when the video is long enough to trim; otherwise the range bar is shown only during
     * playback.
     */
    private boolean mIsCut = false;

    /**
     * Starts playback from the range start and locks the bar while playing; the position thread
     * runs until stopPlayVideo clears mPlayFlag.
     */
    private void stratPlayVideo() {
        mPlayFlag = true;
        mPressure.setIsSlipping(false);
        mPressure.setDuration(0);
        mPressure.playIconState();
        mPressure.setProgressLow(mStartSec);
        mVideoView.seekTo((int) mStartSec);
        mVideoView.start();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // Reports the player position once a second; mPlayHandler stops playback when it
                // reaches mEndSec, which ends this loop.
                while (mPlayFlag) {
                    Message message = new Message();
                    message.what = 1000;
                    message.arg1 = mVideoView.getCurrentPosition();
                    mPlayHandler.sendMessage(message);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        // Without trimming, the bar appears only to show progress while playing and is hidden
        // again in stopPlayVideo.
        if (!mIsCut) {
            mPressure.setVisibility(View.VISIBLE);
        }
        thread.start();
    }

    /**
     * Clears mPlayFlag to end the position thread, restores the bar's editing state and range, and
     * moves the player back to the range start with the play icon showing.
     */
    private void stopPlayVideo() {
        mPlayFlag = false;
        mPressure.setDuration(CUT_MIN_SEC);
        mPressure.setProgressLow(mStartSec);
        mPressure.setProgressHigh(mEndSec);
        mPressure.setIsSlipping(true);
        mPressure.stopIconState();
        mVideoView.pause();
        mVideoView.seekTo((int) mStartSec);
        mVideoPlay.setImageResource(R.drawable.play);
        if (!mIsCut) {
            mPressure.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles playback; the play icon is cleared while playing and restored by stopPlayVideo.
     */
    class PlayButtonListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (!mVideoView.isPlaying()) {
                stratPlayVideo();
                mVideoPlay.setImageDrawable(null);
            } else {
                stopPlayVideo();
            }
        }
    }

    /**
     * Hides a field's clear button when it loses focus and, on focus, shows it only when the field
     * has text; the title button also requires the title field to be enabled.
     */
    private View.OnFocusChangeListener mFocusListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (!hasFocus) {
                if (v == titleInput) {
                    titleClear.setVisibility(View.GONE);
                } else if (v == descriptInput) {
                    descriptClear.setVisibility(View.GONE);
                }
            } else {
                if (v == titleInput) {
                    if (titleInput.length() > 0) {
                        if (titleInput.isEnabled()) {
                            titleClear.setVisibility(View.VISIBLE);
                        }
                    } else {
                        titleClear.setVisibility(View.GONE);
                    }
                } else if (v == descriptInput) {
                    if (descriptInput.length() > 0) {
                        descriptClear.setVisibility(View.VISIBLE);
                    } else {
                        descriptClear.setVisibility(View.GONE);
                    }
                }
            }
        }
    };

    /**
     * Runs on the clip thread once a clip exists: deletes the original video and its sibling
     * thumbnail, clears the adapter's duration cache, and moves the clip onto the original file
     * name. videoPath and mCutFilePath change only if the rename succeeds.
     */
    public void removeFile() {
        if (!TextUtils.isEmpty(mCutFilePath)) {
            File oriFile = new File(videoPath);

            String na = oriFile.getName();
            // The thumbnail is the original name with its last extension replaced by ".jpg", for
            // example "/v/a.mp4" gives "/v/a.jpg"; the name must contain a dot.
            final File thumbFile = new File(oriFile.getParent() + File.separator
                    + oriFile.getName().substring(0, oriFile.getName().lastIndexOf(".")) + ".jpg");

            // Cleared because the entry stored for the original file no longer matches once the
            // clip replaces it.
            if (RecordVideoListAdapter.durationMap != null) {
                RecordVideoListAdapter.durationMap.clear();
            }

            if (oriFile.exists())
                oriFile.delete();
            if (thumbFile.exists())
                thumbFile.delete();

            File cutFile = new File(mCutFilePath);
            // The clip keeps its own directory but takes the original name, for example a clip in
            // "/c/" for "/v/a.mp4" becomes "/c/a.mp4".
            String newFilePath = cutFile.getParent() + File.separator + na;
            boolean type = cutFile.renameTo(new File(newFilePath));
            if (type) {
                File newFile = new File(newFilePath);
                if (newFile.exists()) {
                    mCutFilePath = newFile.getAbsolutePath();
                    videoPath = mCutFilePath;
                }
            }
        }
    }
}
