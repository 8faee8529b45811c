/*
 * Draws a draggable overlay that docks to the left or right screen edge and drives a
 * live-broadcast recorder from its buttons. A single status value picks which buttons, logo, timer
 * badge or tip text show on the docked side. nearLeft or nearRight applies that status, sets the
 * window x and pushes the window parameters once the view is attached. Delayed runnables on
 * mHandler advance the status by themselves: they collapse the panel to the logo, dim the timer,
 * return from the stop panel or leave the finish tip. Touches, button clicks and recorder
 * callbacks change the status directly, and the callbacks arrive only while the listener is
 * registered, each posting its UI work to the main looper. setParams must run before the view is
 * attached or touched, because every repositioning writes into the window parameters it stores.
 */
package com.dordero.core;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvelio.camera.utils.CameraView;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.StatUtils;
import com.dordero.core.utils.ViewUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.tools.ToastUtil;

import java.util.List;

/**
 * Acts as the click listener for all ten buttons, and as the camera callback that keeps the camera
 * button images in step with the preview.
 */
public class LiveFloatView extends LinearLayout implements View.OnClickListener, CameraView.CallBack {

    private static String TAG = LiveFloatView.class.getSimpleName();
    private static final String UI_PACKAGE = "com.ixsatro.luyou.sdk.activity";
    private static final String CONTAINER_ACTIVITY = "com.dordero.core.ui.Container";


    /**
     * Static, so every instance shares the last size read; onTouchEvent re-reads it from mView's
     * layout params when the stored width is below 1.
     */
    public static int viewWidth;
    public static int viewHeight;

    private static int statusBarHeight;

    /**
     * Press position in screen coordinates. On release it is compared with the latest position to
     * tell a tap from a drag.
     */
    private float xDownInScreen;
    /**
     * Offset of the finger inside the view at press time. Drags subtract it so the grabbed point
     * stays under the finger.
     */
    private float xInView;
    /**
     * Latest finger position in screen coordinates. Like the other screen y values, y has the top
     * of the visible display frame subtracted.
     */
    private float xInScreen;
    private float yDownInScreen;
    private float yInView;
    private float yInScreen;

    /**
     * Screen size in pixels. setParams sets it first, and refreshSize overwrites it from display
     * metrics on each press and each dock to the right.
     */
    private int screenWidth ;

    private int screenHeight;

    /**
     * Docked edge. It stays null until setParams or a nearLeft or nearRight call sets it; while
     * null, the timers and recorder callbacks change the status without redrawing anything.
     */
    private Location location;
    private boolean isFullScreen = false;
    /**
     * True only between attach and detach. updateViewLayout is called only while it holds, since
     * WindowManager rejects updates for a view it does not contain.
     */
    private boolean isAttched = false;
    private boolean isCameraOpen = false;

    /**
     * Window parameters handed in by setParams and changed in place on every drag and dock; null
     * until then.
     */
    private WindowManager.LayoutParams mWparams;
    private WindowManager windowManager;
    /**
     * One 40 dp square LayoutParams instance, shared by every button, both logos and both timer
     * badges.
     */
    private LinearLayout.LayoutParams normalParams;

    /**
     * Panel states. INITIAL shows the logo with start, share and join; LOGO shows only the logo;
     * FOCUS shows the timer badge at full look; UNFOCUS shows the dimmed badge; STOP shows the
     * stop and camera buttons; FINISH and TIPS show the logo with tip text.
     */
    private enum FloatViewStatus {
        RECORDING_INITIAL,
        RECORDING_LOGO,
        RECORDING_FOCUS,
        RECORDING_UNFOCUS,
        RECORDING_STOP,
        RECORDING_FINISH,
        RECORDING_TIPS
    }

    private enum Location{
        LEFT,
        RIGHT
    }

    /**
     * Holds both side panels and both timer badges. nearLeft and nearRight make only the docked
     * side's controller visible.
     */
    private LinearLayout mView;
    //controller layout
    private LinearLayout mLeftControllerLayout;
    private LinearLayout mRightControllerLayout;

    private ImageView mLeftTipsImg;
    private ImageView mRightTipsImg;
    private Button mRightStartRecordBtn;
    private Button mRightStopRecordBtn;
    private Button mRightShareVideoBtn;
    private Button mRightJoinForumBtn;
    private Button mRightCameraBtn;

    private Button mLeftStartRecordBtn;
    private Button mLeftStopRecordBtn;
    private Button mLeftShareVideoBtn;
    private Button mLeftJoinForumBtn;
    private Button mLeftCameraBtn;

    private TextView mLeftRecordTipsText;
    private TextView mRightRecordTipsText;
    private Drawable leftRecordTipsDrawable;
    private Drawable rightRecordTipsDrawable;

    /**
     * Groups start, share and join so a single visibility change shows or hides all three
     * together.
     */
    private LinearLayout mRightOtherControlLayout;
    private LinearLayout mLeftOtherControlLayout;

    /**
     * Timer badge backgrounds. The unfocus drawables are set to alpha 35 when dimmed and back to
     * 100 when a start button is tapped.
     */
    private Drawable rightFocusDrawable;
    private Drawable rightUnfocusDrawable;
    private Drawable leftFocusDrawable;
    private Drawable leftUnfocusDrawable;

    /**
     * Timer badge for each side: a RelativeLayout whose background is the focus or unfocus
     * drawable, holding a text view that shows mm:ss.
     */
    private RelativeLayout mRightRecordStatusLayout;
    private TextView mRightRecordStatusText;

    private RelativeLayout mLeftRecordStatusLayout;
    private TextView mLeftRecordStatusText;


    /**
     * Current panel state. nearLeft and nearRight read it to choose which views show; touches,
     * timers and recorder callbacks change it.
     */
    private FloatViewStatus status;

    /**
     * Main-looper handler that carries the panel timers and the UI work posted by recorder
     * callbacks. stopRecordingUI clears everything queued on it.
     */
    private Handler mHandler;

    /**
     * Builds every child view with its images, sizes and listeners, but leaves window placement to
     * setParams. viewWidth and viewHeight are copied from mView's layout params after mView has
     * been added.
     */
    public LiveFloatView(Context context, boolean isFullScreen) {
        super(context);
        this.isFullScreen = isFullScreen;
        LogUtils.d(TAG, "SDK_float_view init");

        // Posted after 2000 ms by the FINISH states. It returns the panel to INITIAL, which in
        // turn schedules the three-second collapse to the logo.
        twoSecondsRunnable = new Runnable() {
            @Override
            public void run() {
                status = FloatViewStatus.RECORDING_INITIAL;
                if (location == Location.RIGHT) {
                    nearRight();
                } else if (location == Location.LEFT) {
                    nearLeft();
                }
            }
        };
        // Posted after 3000 ms by INITIAL and by STOP. From INITIAL it collapses the panel to the
        // logo; from STOP it goes back to the timer (FOCUS). For any other status at firing time
        // it does nothing.
        threeSecondsRunnable = new Runnable() {
            @Override
            public void run() {
                if (status == FloatViewStatus.RECORDING_INITIAL) {
                    status = FloatViewStatus.RECORDING_LOGO;
                    if (location == Location.RIGHT) {
                        nearRight();
                    } else if (location == Location.LEFT) {
                        nearLeft();
                    }
                } else if (status == FloatViewStatus.RECORDING_STOP) {
                    status = FloatViewStatus.RECORDING_FOCUS;
                    if (location == Location.RIGHT) {
                        nearRight();
                    } else if (location == Location.LEFT) {
                        nearLeft();
                    }
                }
            }
        };
        // Posted after 5000 ms by FOCUS and after 2000 ms by TIPS. It dims the timer by switching
        // to UNFOCUS, whatever the status is when it fires.
        fiveSecondsRunnable = new Runnable() {
            @Override
            public void run() {
                status = FloatViewStatus.RECORDING_UNFOCUS;
                if (location == Location.RIGHT) {
                    nearRight();
                } else if (location == Location.LEFT) {
                    nearLeft();
                }
            }
        };
        // Bound to the main looper of the given context, so runnables posted from recorder
        // callbacks run on the UI thread.
        mHandler = new Handler(context.getMainLooper());
        normalParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 40),
                AndroidUtils.dip2px(context, 40));
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        mView = new LinearLayout(context);
        mLeftControllerLayout = new LinearLayout(context);
        mRightControllerLayout = new LinearLayout(context);
        // Both panels start hidden; the first nearLeft or nearRight call makes one of them
        // visible.
        mLeftControllerLayout.setVisibility(View.GONE);
        mRightControllerLayout.setVisibility(View.GONE);
        mLeftTipsImg = new ImageView(context);
        mRightTipsImg = new ImageView(context);

        mRightStartRecordBtn = new Button(context);
        mRightStopRecordBtn = new Button(context);
        mRightShareVideoBtn = new Button(context);
        mRightJoinForumBtn = new Button(context);
        mRightCameraBtn = new Button(context);
        // The stop and camera buttons show only in the STOP state, so they start hidden.
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);

        mLeftStartRecordBtn = new Button(context);
        mLeftStopRecordBtn = new Button(context);
        mLeftShareVideoBtn = new Button(context);
        mLeftJoinForumBtn = new Button(context);
        mLeftCameraBtn = new Button(context);

        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);

        mLeftRecordTipsText = new TextView(context);
        mLeftRecordTipsText.setTextColor(Color.WHITE);
        mLeftRecordTipsText.setGravity(Gravity.CENTER);
        mLeftRecordTipsText.setVisibility(View.GONE);
        mRightRecordTipsText = new TextView(context);
        mRightRecordTipsText.setTextColor(Color.WHITE);
        mRightRecordTipsText.setGravity(Gravity.CENTER);
        mRightRecordTipsText.setVisibility(View.GONE);
        leftRecordTipsDrawable = getImage("left_record_tips_bg.png");
        rightRecordTipsDrawable = getImage("right_record_tips_bg.png");
        mLeftRecordTipsText.setBackgroundDrawable(leftRecordTipsDrawable);
        mRightRecordTipsText.setBackgroundDrawable(rightRecordTipsDrawable);
        // A 120 by 40 dp area for the tip text, used by both sides.
        LinearLayout.LayoutParams textTipLayoutParams =
                new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 120),
                        AndroidUtils.dip2px(context, 40));

        // The right panel shows, from first to last: the stop and camera buttons, then the logo,
        // then the start, share and join group, then the tip text.
        mRightOtherControlLayout = new LinearLayout(context);
        mRightOtherControlLayout.addView(mRightStartRecordBtn);
        mRightOtherControlLayout.addView(mRightShareVideoBtn);
        mRightOtherControlLayout.addView(mRightJoinForumBtn);
        mRightControllerLayout.addView(mRightStopRecordBtn);
        mRightControllerLayout.addView(mRightCameraBtn);
        mRightControllerLayout.addView(mRightTipsImg);
        mRightControllerLayout.addView(mRightOtherControlLayout);
        mRightControllerLayout.addView(mRightRecordTipsText,textTipLayoutParams);

        // The left panel puts the tip text first and the logo last, and runs its join, share and
        // start group in the reverse of the right group's order.
        mLeftOtherControlLayout = new LinearLayout(context);
        mLeftOtherControlLayout.addView(mLeftJoinForumBtn);
        mLeftOtherControlLayout.addView(mLeftShareVideoBtn);
        mLeftOtherControlLayout.addView(mLeftStartRecordBtn);
        mLeftControllerLayout.addView(mLeftRecordTipsText,textTipLayoutParams);
        mLeftControllerLayout.addView(mLeftCameraBtn);
        mLeftControllerLayout.addView(mLeftStopRecordBtn);
        mLeftControllerLayout.addView(mLeftOtherControlLayout);
        mLeftControllerLayout.addView(mLeftTipsImg);

        RelativeLayout.LayoutParams statusParams =  new RelativeLayout.LayoutParams(
                AndroidUtils.dip2px(context, 40),
                AndroidUtils.dip2px(context, 40));
        // -1 is RelativeLayout.TRUE, which centres the time text horizontally inside its badge.
        statusParams.addRule(RelativeLayout.CENTER_HORIZONTAL,-1);
        // The time text is 40 dp wide with wrap-content height. The 25 dp top padding set below
        // pushes it down inside the badge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtils.dip2px(context, 40),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        rightFocusDrawable = getImage("right_recording_focus.png");
        rightUnfocusDrawable = getImage("right_recording_unfocus.png");
        leftFocusDrawable = getImage("left_recording_focus.png");
        leftUnfocusDrawable = getImage("left_recording_unfocus.png");

        mRightRecordStatusLayout = new RelativeLayout(context);
        mRightRecordStatusLayout.setBackgroundDrawable(rightFocusDrawable);
        mRightRecordStatusText = new TextView(context);
        mRightRecordStatusText.setLayoutParams(layoutParams);
        mRightRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 25),0 ,0);

        // One text size, read once from a dimension resource and applied to both timer labels.
        float size = getContext().getResources().getDimension(R.dimen.tv_size_float_view);

        mRightRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
        mRightRecordStatusText.setText("00:00");
        mRightRecordStatusText.setTextSize(size);
        mRightRecordStatusText.setTextColor(Color.WHITE);
        mRightRecordStatusLayout.addView(mRightRecordStatusText,statusParams);
        mRightRecordStatusLayout.setVisibility(GONE);


        mLeftRecordStatusLayout = new RelativeLayout(context);
        mLeftRecordStatusLayout.setBackgroundDrawable(leftFocusDrawable);
        mLeftRecordStatusText = new TextView(context);
        mLeftRecordStatusText.setLayoutParams(layoutParams);
        mLeftRecordStatusText.setPadding(0, AndroidUtils.dip2px(context, 25),0,0);
        mLeftRecordStatusText.setGravity(Gravity.CENTER_HORIZONTAL);
        mLeftRecordStatusText.setText("00:00");
        mLeftRecordStatusText.setTextSize(size);
        mLeftRecordStatusText.setTextColor(Color.WHITE);
        mLeftRecordStatusLayout.addView(mLeftRecordStatusText,statusParams);
        mLeftRecordStatusLayout.setVisibility(GONE);

        // Starts in INITIAL. setParams later re-derives the status from whether the recorder is
        // already recording.
        status = FloatViewStatus.RECORDING_INITIAL;
        setupListener();
        setupBackground(context);
        setupLayoutParams();

        mView.addView(mRightControllerLayout);
        mView.addView(mLeftControllerLayout);
        mView.addView(mRightRecordStatusLayout);
        mView.addView(mLeftRecordStatusLayout);
        // Adding mView gives it default layout params, which the next two lines read. Before the
        // add, getLayoutParams would return nothing to read.
        addView(mView);
        viewWidth = mView.getLayoutParams().width;
        viewHeight = mView.getLayoutParams().height;
        LogUtils.d(TAG, "viewWidth = " + viewWidth + ", viewHeight = " + viewHeight);
    }

    /**
     * Sets only the field. The window does not move until the next nearLeft or nearRight call.
     */
    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Drops the extension and looks up the rest as a drawable name in this app's package, so
     * "right_logo.png" resolves the drawable named right_logo. A name with no dot makes substring
     * throw.
     */
    private Drawable getImage(String imageName) {
        String name = imageName.substring(0, imageName.lastIndexOf("."));
        return getResources().getDrawable(getId(name, "drawable"));
    }

    /**
     * Resolves a resource by name through getIdentifier, which returns 0 when no resource matches.
     */
    public int getId(String name, String defType) {
        return getResources().getIdentifier(name, defType, getPackageName());
    }

    /**
     * Loads a drawable by its compiled resource id, unlike getImage, which looks names up at run
     * time.
     */
    private Drawable getLocalImage(int id) {
        return getResources().getDrawable(id);
    }

    /**
     * Gives every button, both logos and both timer badges the shared 40 dp square.
     */
    private void setupLayoutParams() {
        mRightStartRecordBtn.setLayoutParams(normalParams);
        mRightStopRecordBtn.setLayoutParams(normalParams);
        mRightCameraBtn.setLayoutParams(normalParams);
        mRightShareVideoBtn.setLayoutParams(normalParams);
        mRightJoinForumBtn.setLayoutParams(normalParams);

        mLeftStartRecordBtn.setLayoutParams(normalParams);
        mLeftStopRecordBtn.setLayoutParams(normalParams);
        mLeftCameraBtn.setLayoutParams(normalParams);
        mLeftShareVideoBtn.setLayoutParams(normalParams);
        mLeftJoinForumBtn.setLayoutParams(normalParams);

        mRightRecordStatusLayout.setLayoutParams(normalParams);
        mLeftRecordStatusLayout.setLayoutParams(normalParams);

        mRightTipsImg.setLayoutParams(normalParams);
        mLeftTipsImg.setLayoutParams(normalParams);
    }

    /**
     * Each button gets a normal image and a pressed image through ViewUtils.setPressedBg. The
     * share and camera buttons start with the open-camera images.
     */
    private void setupBackground(Context context) {
        mRightTipsImg.setImageDrawable(getImage("right_logo.png"));
        ViewUtils.setPressedBg(mRightStartRecordBtn,getLocalImage(R.drawable.right_start_live_normal),
                null, getLocalImage(R.drawable.right_start_live_click));
        ViewUtils.setPressedBg(mRightShareVideoBtn,getLocalImage(R.drawable.right_open_camera_normal),
                null, getLocalImage(R.drawable.right_open_camera_click));
        ViewUtils.setPressedBg(mRightJoinForumBtn,getLocalImage(R.drawable.right_break_normal),
                null, getLocalImage(R.drawable.right_break_click));
        ViewUtils.setPressedBg(mRightStopRecordBtn,getLocalImage(R.drawable.right_stop_live_normal),
                null, getLocalImage(R.drawable.right_stop_live_click));;
        ViewUtils.setPressedBg(mRightCameraBtn,getLocalImage(R.drawable.right_open_camera_normal),
                null, getLocalImage(R.drawable.right_open_camera_click));;


        mLeftTipsImg.setImageDrawable(getImage("left_logo.png"));
        ViewUtils.setPressedBg(mLeftStartRecordBtn,getLocalImage(R.drawable.left_start_live_normal),
                null, getLocalImage(R.drawable.left_start_live_click));
        ViewUtils.setPressedBg(mLeftShareVideoBtn,getLocalImage(R.drawable.left_open_camera_normal),
                null, getLocalImage(R.drawable.left_open_camera_click));
        ViewUtils.setPressedBg(mLeftJoinForumBtn,getLocalImage(R.drawable.left_break_normal),
                null, getLocalImage(R.drawable.left_break_click));;
        ViewUtils.setPressedBg(mLeftStopRecordBtn,getLocalImage(R.drawable.left_stop_live_normal),
                null, getLocalImage(R.drawable.left_stop_live_click));
        ViewUtils.setPressedBg(mLeftCameraBtn,getLocalImage(R.drawable.left_open_camera_normal),
                null, getLocalImage(R.drawable.left_open_camera_click));;

    }

    /**
     * Switches the share and camera buttons on both sides together: the open-camera images for
     * true, the close-camera images for false. Both sides then match whichever side is showing.
     */
    public void setCamearBtnState(boolean isOpen) {
        if (isOpen) {
            ViewUtils.setPressedBg(mRightShareVideoBtn,getLocalImage(R.drawable.right_open_camera_normal),
                    null, getLocalImage(R.drawable.right_open_camera_click));
            ViewUtils.setPressedBg(mLeftShareVideoBtn,getLocalImage(R.drawable.left_open_camera_normal),
                    null, getLocalImage(R.drawable.left_open_camera_click));
            ViewUtils.setPressedBg(mLeftCameraBtn,getLocalImage(R.drawable.left_open_camera_normal),
                    null, getLocalImage(R.drawable.left_open_camera_click));
            ViewUtils.setPressedBg(mRightCameraBtn,getLocalImage(R.drawable.right_open_camera_normal),
                    null, getLocalImage(R.drawable.right_open_camera_click));
        } else {
            ViewUtils.setPressedBg(mRightShareVideoBtn,getLocalImage(R.drawable.right_close_camera_normal),
                    null, getLocalImage(R.drawable.right_close_camera_click));
            ViewUtils.setPressedBg(mLeftShareVideoBtn,getLocalImage(R.drawable.left_close_camera_normal),
                    null, getLocalImage(R.drawable.left_close_camera_click));
            ViewUtils.setPressedBg(mLeftCameraBtn,getLocalImage(R.drawable.left_close_camera_normal),
                    null, getLocalImage(R.drawable.left_close_camera_click));
            ViewUtils.setPressedBg(mRightCameraBtn,getLocalImage(R.drawable.right_close_camera_normal),
                    null, getLocalImage(R.drawable.right_close_camera_click));
        }
    }

    /**
     * All ten buttons route to onClick, which tells them apart by identity.
     */
    private void setupListener() {
        mLeftStartRecordBtn.setOnClickListener(this);
        mLeftStopRecordBtn.setOnClickListener(this);
        mLeftCameraBtn.setOnClickListener(this);
        mLeftShareVideoBtn.setOnClickListener(this);
        mLeftJoinForumBtn.setOnClickListener(this);

        mRightStartRecordBtn.setOnClickListener(this);
        mRightStopRecordBtn.setOnClickListener(this);
        mRightCameraBtn.setOnClickListener(this);
        mRightShareVideoBtn.setOnClickListener(this);
        mRightJoinForumBtn.setOnClickListener(this);
    }

    /**
     * Must run before attach or any touch, because nearLeft, nearRight and onAttachedToWindow
     * write to or pass the params stored here. The saved side puts x at 0 for left or at the
     * screen width for right. refreshStatus then shows FOCUS if the recorder is already recording,
     * and INITIAL if not.
     */
    public void setParams(WindowManager.LayoutParams params, int width, int height) {
        this.mWparams = params;
        this.screenWidth = width;
        this.screenHeight = height;
        boolean isLeft = PreferencesUtils.getFloatViewLocation(getContext());
        if (isLeft) {
            location = Location.LEFT;
            mWparams.x = 0;
        } else {
            mWparams.x = screenWidth;
            location = Location.RIGHT;
        }
        mWparams.y = mWparams.y;
        LogUtils.d(TAG, "mWparams.x = " + mWparams.x + ",mWparams.y = " + mWparams.y);
        boolean isRecording = LYCore.Recorder.isRecording();
        refreshStatus(isRecording, location == Location.LEFT ? true : false);
    }

    /**
     * Always consumes the event. A press cancels the three panel timers so nothing collapses the
     * panel during the gesture; a move drags the window; a release either acts as a tap or snaps
     * the window to the nearer edge.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Falls back to mView's layout params when the shared width is below 1.
                if (viewWidth < 1) {
                    viewWidth = mView.getLayoutParams().width;
                    viewHeight = mView.getLayoutParams().height;
                }
                refreshSize();
                xInView = event.getX();
                yInView = event.getY();
                xDownInScreen = event.getRawX();
                // The y values subtract the top of the visible display frame, so they are measured
                // from that top rather than from the screen top.
                yDownInScreen = event.getRawY() - getStatusBarHeight();
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();
                mHandler.removeCallbacks(fiveSecondsRunnable);
                mHandler.removeCallbacks(twoSecondsRunnable);
                mHandler.removeCallbacks(threeSecondsRunnable);
                // A press restores the full-look background on the docked side's badge straight
                // away, undoing the dimmed UNFOCUS look.
                if (location == Location.RIGHT) {
                    mRightRecordStatusLayout.setBackgroundDrawable(rightFocusDrawable);
                } else {
                    mLeftRecordStatusLayout.setBackgroundDrawable(leftFocusDrawable);
                }

                break;
            case MotionEvent.ACTION_MOVE:
                xInScreen = event.getRawX();
                yInScreen = event.getRawY() - getStatusBarHeight();

                // Window position is the finger position minus the offset inside the view. A
                // finger at x 500 that grabbed the view 30 px from its left edge puts the window
                // at x 470.
                mWparams.x = (int) (xInScreen - xInView);
                mWparams.y = (int) (yInScreen - yInView);
                if (isAttched)
                    windowManager.updateViewLayout(this, mWparams);
                break;
            case MotionEvent.ACTION_UP:
                // a release close to the press point counts as a tap
                if (Math.abs(xDownInScreen - xInScreen) < 30
                        && Math.abs(yDownInScreen - yInScreen) < 30) {
                    // Example: a press at (100, 200) released at (120, 215) differs by 20 and 15,
                    // both under 30, so it counts as a tap. On a tap, LOGO reopens INITIAL and
                    // FOCUS or UNFOCUS opens STOP. INITIAL, FINISH and TIPS reapply their own
                    // state, which reschedules that state's timer.
                    if (status == FloatViewStatus.RECORDING_LOGO) {
                        status = FloatViewStatus.RECORDING_INITIAL;
                        if (location == Location.LEFT) {
                            nearLeft();
                        } else {
                            nearRight();
                        }
                    } else if (status == FloatViewStatus.RECORDING_FOCUS || status == FloatViewStatus.RECORDING_UNFOCUS) {
                        status = FloatViewStatus.RECORDING_STOP;
                        if (location == Location.LEFT) {
                            nearLeft();
                        } else {
                            nearRight();
                        }
                    } else if (status == FloatViewStatus.RECORDING_INITIAL) {
                        if (location == Location.LEFT) {
                            nearLeft();
                        } else {
                            nearRight();
                        }
                    } else if (status == FloatViewStatus.RECORDING_FINISH) {
                        if (location == Location.LEFT) {
                            nearLeft();
                        } else {
                            nearRight();
                        }
                    } else if (status == FloatViewStatus.RECORDING_TIPS) {
                        if (location == Location.LEFT) {
                            nearLeft();
                        } else {
                            nearRight();
                        }
                    }
                } else {
                    // A drag snaps by the release x. With screenWidth 1080 and viewWidth 80 the
                    // split is (1080 - 80) / 2 = 500, so a release at x 420 docks left. A dimmed
                    // timer goes back to FOCUS, which restarts its five-second dimming.
                    if (xInScreen < (screenWidth - viewWidth)/2) {
                        if (status == FloatViewStatus.RECORDING_UNFOCUS) {
                            status = FloatViewStatus.RECORDING_FOCUS;
                        }
                        nearLeft();
                    } else {
                        if (status == FloatViewStatus.RECORDING_UNFOCUS) {
                            status = FloatViewStatus.RECORDING_FOCUS;
                        }
                        nearRight();
                    }
                }
                break;

        }
        // super.onTouchEvent still runs, but true is returned whatever it reports, so this view
        // keeps receiving the rest of each gesture.
        super.onTouchEvent(event);
        return true;
    }

    /**
     * Docks at x 0, shows only the left panel and applies the current status through the matching
     * left-side method. Pending timers are not cancelled here; callers that need none queued
     * remove them first, as onTouchEvent, onClick and stopRecordingUI do.
     */
    private void nearLeft() {
        if (location != null)
            LogUtils.d(TAG,"nearLeft Location = " + location.toString()+ " , state = " + status.toString());
        location = Location.LEFT;
        mWparams.x = 0;
        mLeftControllerLayout.setVisibility(View.VISIBLE);
        mRightControllerLayout.setVisibility(GONE);
        switch (status) {
            case RECORDING_INITIAL:
                leftInitial();
                break;
            case RECORDING_LOGO:
                leftLogo();
                break;
            case RECORDING_FOCUS:
                leftRecordFocus();
                break;
            case RECORDING_UNFOCUS:
                leftRecordUnfocus();
                break;
            case RECORDING_STOP:
                leftRecordStop();
                break;
            case RECORDING_FINISH:
                leftRecordFinish();
                break;
            case RECORDING_TIPS:
                leftRecordTimeTips();
                break;
            default:
                break;
        }
        if (isAttched)
            windowManager.updateViewLayout(this, mWparams);
    }

    /**
     * Reads display metrics from LYCore.context when it is set, and from this view's context
     * otherwise. It runs on every press and every dock to the right, so a rotation between
     * gestures is picked up.
     */
    private void refreshSize(){
        if(LYCore.context != null){
            screenWidth = LYCore.context.getResources().getDisplayMetrics().widthPixels;
            screenHeight = LYCore.context.getResources().getDisplayMetrics().heightPixels;
        }else{
            screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            screenHeight = getContext().getResources().getDisplayMetrics().heightPixels;
        }
    }

    /**
     * Right-side counterpart of nearLeft. It refreshes the screen size first because the docked x
     * depends on it.
     */
    private void nearRight() {
        if (location != null)
            System.out.println("nearRight Location = " + location.toString()+ " , state = " + status.toString());
        location = Location.RIGHT;
        refreshSize();
        // Uses the larger screen dimension so x is at least the screen width in either
        // orientation. For example, 1080 by 1920 gives x 1920.
        mWparams.x = screenWidth > screenHeight ? screenWidth:screenHeight;
        mLeftControllerLayout.setVisibility(GONE);
        mRightControllerLayout.setVisibility(View.VISIBLE);
        LogUtils.d(TAG, "status == " + status);
        switch (status) {
            case RECORDING_INITIAL:
                rightInitial();
                break;
            case RECORDING_LOGO:
                rightLogo();
                break;
            case RECORDING_FOCUS:
                rightRecordFocus();
                break;
            case RECORDING_UNFOCUS:
                rightRecordUnfocus();
                break;
            case RECORDING_STOP:
                rightRecordStop();
                break;
            case RECORDING_FINISH:
                rightRecordFinish();
                break;
            case RECORDING_TIPS:
                rightRecordTimeTips();
                break;
            default:
                break;
        }
        if (isAttched)
            windowManager.updateViewLayout(this, mWparams);
    }

    /**
     * Pushes the stored params once the window holds the view, then allows later updates. mWparams
     * must already be set by setParams.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        LogUtils.d(TAG, "onAttachedToWindow");
        windowManager.updateViewLayout(this, mWparams);
        isAttched = true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LogUtils.d(TAG, "onDetachedFromWindow");
        isAttched = false;
    }

    /**
     * Every click first cancels the three panel timers. The state methods called below post fresh
     * timers as needed.
     */
    @Override
    public void onClick(View view) {
        mHandler.removeCallbacks(fiveSecondsRunnable);
        mHandler.removeCallbacks(twoSecondsRunnable);
        mHandler.removeCallbacks(threeSecondsRunnable);
        if (view == mRightStartRecordBtn || view == mLeftStartRecordBtn) {
            leftUnfocusDrawable.setAlpha(100);
            rightUnfocusDrawable.setAlpha(100);
            // A session starts only when the recorder reports support (a result of at least
            // 0) and is not already recording. The UI state changes later through
            // onRecordingStarted.
            if(LYCore.Recorder.isSupported() >= 0 && !LYCore.Recorder.isRecording()){
                startRecorder();
            }
        } else if (view == mRightStopRecordBtn || view == mLeftStopRecordBtn) {
            System.out.println("LYCore.Recorder.isRecording() = " + LYCore.Recorder.isRecording());
            if (LYCore.Recorder.isRecording()) {
                LYCore.Recorder.stopRecording();
            }
        } else if (view == mRightCameraBtn || view == mLeftCameraBtn) {
            // The camera button first reopens the STOP panel on its side, which reschedules the
            // three-second return to the timer. It then toggles the 300 by 300 preview the same
            // way onShareClick does.
            if (view == mRightCameraBtn) {
                rightRecordStop();
            } else if (view == mLeftCameraBtn) {
                leftRecordStop();
            }

            CameraToolBar mCameraToolBar = CameraToolBar.getInstance(getContext());
            if (!mCameraToolBar.isShown()) {
                mCameraToolBar.showCameraView(300, 300);
                setCamearBtnState(true);
            } else {
                mCameraToolBar.hideCameraView();
                setCamearBtnState(false);
            }
        } else if (view == mRightShareVideoBtn || view == mLeftShareVideoBtn) {
            onShareClick(view);
        } else if (view == mLeftJoinForumBtn || view == mRightJoinForumBtn) {
            // Opens RecActivity only when another package's activity is on top. NEW_TASK is
            // required to start an activity from a non-activity context, and SINGLE_TOP reuses an
            // instance already at the top. Whichever branch runs, the camera preview and this
            // overlay are hidden afterwards.
            if (!getTopActivity().equals(getPackageName())) {
                Intent intent = new Intent();
                intent.setComponent(new ComponentName(getContext(), "com.ixsatro.gameshow.ui.RecActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                getContext().getApplicationContext().startActivity(intent);
            }
            CameraToolBar.getInstance(getContext()).hideCameraView();
            setVisibility(GONE);
        }
    }


    /**
     * Start button: a live broadcast for the anchor of the signed-in user. The recorder's
     * FloatView records to a file instead.
     */
    protected void startRecorder() {
        LYCore.Recorder.startLive(Controller.getInstance(getContext()).getAnchorId());
    }

    /**
     * Share button: toggles the camera preview. The recorder's FloatView can run its own listener.
     */
    protected void onShareClick(View view) {
        CameraToolBar mCameraToolBar = CameraToolBar.getInstance(getContext());
        if (!mCameraToolBar.isShown()) {
            mCameraToolBar.showCameraView(300, 300);
            setCamearBtnState(true);
        } else {
            mCameraToolBar.hideCameraView();
            setCamearBtnState(false);
        }
    }

    /**
     * Returns the package of the top activity in the most recent task, taken from
     * getRunningTasks(1); returns null when the manager gives no list.
     */
    public String getTopActivity() {
        ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
        return runningTaskInfos != null ? (runningTaskInfos.get(0).topActivity.getPackageName().toString()) : null;
    }

    /**
     * Reads the app's package name back through PackageManager. On NameNotFoundException the
     * initial empty value is returned.
     */
    public String getPackageName() {
        String packageName = "";
        try {
            PackageManager packageManager = getContext().getPackageManager();
            packageName = packageManager.getApplicationInfo(getContext().getPackageName(), 0).packageName.toString();
        } catch (PackageManager.NameNotFoundException e) {
        }
        return packageName;
    }


    /**
     * INITIAL: the logo plus start, share and join, nothing else. It collapses to the logo after
     * 3000 ms unless a touch or click cancels the timer first.
     */
    private void rightInitial() {
        LogUtils.d(TAG, "right Initial");
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mRightOtherControlLayout.setVisibility(View.VISIBLE);
        mRightTipsImg.setVisibility(View.VISIBLE);
        mRightRecordTipsText.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mHandler.postDelayed(threeSecondsRunnable, 3000);
    }

    /**
     * LOGO: only the logo shows, and no timer is posted, so the panel stays collapsed until a tap.
     */
    private void rightLogo() {
        LogUtils.d(TAG, "right Logo");
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightTipsImg.setVisibility(View.VISIBLE);
        mRightRecordTipsText.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
    }

    /**
     * FOCUS: only the timer badge, at full look. It also hides the other side's badge and posts
     * the five-second dimming.
     */
    private void rightRecordFocus() {
        LogUtils.d(TAG, "right Record Focus");
        mRightRecordStatusLayout.setBackgroundDrawable(rightFocusDrawable);
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.VISIBLE);
        mRightTipsImg.setVisibility(View.GONE);
        mRightRecordTipsText.setVisibility(View.GONE);
        mHandler.postDelayed(fiveSecondsRunnable, 5000);
    }

    /**
     * UNFOCUS: the same views as FOCUS, with the background at alpha 35 out of 255. No timer
     * follows, so it stays dimmed until a touch or a recorder event.
     */
    private void rightRecordUnfocus() {
        LogUtils.d(TAG, "right Record UnFocus");
        rightUnfocusDrawable.setAlpha(35);
        mRightRecordStatusLayout.setBackgroundDrawable(rightUnfocusDrawable);
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.VISIBLE);
        mRightTipsImg.setVisibility(View.GONE);
        mRightRecordTipsText.setVisibility(View.GONE);
    }

    /**
     * STOP: only the stop and camera buttons. It returns to FOCUS after 3000 ms through the
     * three-second runnable.
     */
    private void rightRecordStop() {
        LogUtils.d(TAG, "right Record stop");
        mRightStopRecordBtn.setVisibility(View.VISIBLE);
        mRightCameraBtn.setVisibility(View.VISIBLE);
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightTipsImg.setVisibility(View.GONE);
        mRightRecordTipsText.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mHandler.postDelayed(threeSecondsRunnable, 3000);
    }


    /**
     * FINISH: the logo with the result tip text. After 2000 ms the panel goes back to INITIAL.
     */
    private void rightRecordFinish() {
        LogUtils.d(TAG, "right Record finish");
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mRightTipsImg.setVisibility(View.VISIBLE);
        mRightRecordTipsText.setVisibility(View.VISIBLE);
        mHandler.postDelayed(twoSecondsRunnable, 2000);
    }


    /**
     * TIPS: the logo with the minimum-length tip. It posts the five-second runnable with a 2000 ms
     * delay, so the panel dims to UNFOCUS after two seconds.
     */
    private void rightRecordTimeTips() {
        LogUtils.d(TAG, "right Record minimum time tips");
        mRightOtherControlLayout.setVisibility(View.GONE);
        mRightStopRecordBtn.setVisibility(View.GONE);
        mRightCameraBtn.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mRightTipsImg.setVisibility(View.VISIBLE);
        mRightRecordTipsText.setVisibility(View.VISIBLE);
        mHandler.postDelayed(fiveSecondsRunnable, 2000);
    }

    /**
     * Created in the constructor and named after their usual delays, although the TIPS states post
     * the five-second runnable after 2000 ms.
     */
    private Runnable twoSecondsRunnable;
    private Runnable threeSecondsRunnable;
    private Runnable fiveSecondsRunnable;

    /**
     * Left counterpart of rightInitial: shows the logo and the start, share and join group, and
     * collapses to the logo after 3000 ms.
     */
    private void leftInitial() {
        LogUtils.d(TAG, "left Initial");
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mLeftOtherControlLayout.setVisibility(View.VISIBLE);
        mLeftTipsImg.setVisibility(View.VISIBLE);
        mLeftRecordTipsText.setVisibility(View.GONE);
        mHandler.postDelayed(threeSecondsRunnable, 3000);
    }

    /**
     * Left counterpart of rightLogo: only the logo shows, with no timer posted.
     */
    private void leftLogo() {
        LogUtils.d(TAG, "left Logo");
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftTipsImg.setVisibility(View.VISIBLE);
        mLeftRecordTipsText.setVisibility(View.GONE);
    }

    /**
     * Left counterpart of rightRecordFocus: shows the full-look badge, hides the right badge and
     * dims after 5000 ms. The share button it shows sits inside the group it hides.
     */
    private void leftRecordFocus() {
        LogUtils.d(TAG, "left Record Focus");
        mLeftRecordStatusLayout.setBackgroundDrawable(leftFocusDrawable);
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
        mLeftShareVideoBtn.setVisibility(View.VISIBLE);
        mLeftTipsImg.setVisibility(View.GONE);
        mLeftRecordTipsText.setVisibility(View.GONE);
        mHandler.postDelayed(fiveSecondsRunnable, 5000);
    }

    /**
     * Left counterpart of rightRecordUnfocus: shows the badge at alpha 35, with no timer
     * following.
     */
    private void leftRecordUnfocus() {
        LogUtils.d(TAG, "left Record unFocus");
        leftUnfocusDrawable.setAlpha(35);
        mLeftRecordStatusLayout.setBackgroundDrawable(leftUnfocusDrawable);
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mRightRecordStatusLayout.setVisibility(View.GONE);
        mLeftRecordStatusLayout.setVisibility(View.VISIBLE);
        mLeftTipsImg.setVisibility(View.GONE);
        mLeftRecordTipsText.setVisibility(View.GONE);
    }

    /**
     * Left counterpart of rightRecordStop: shows the stop and camera buttons, then returns to
     * FOCUS after 3000 ms.
     */
    private void leftRecordStop() {
        LogUtils.d(TAG, "left Record stop");
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftStopRecordBtn.setVisibility(View.VISIBLE);
        mLeftCameraBtn.setVisibility(View.VISIBLE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mLeftTipsImg.setVisibility(View.GONE);
        mLeftRecordTipsText.setVisibility(View.GONE);
        mHandler.postDelayed(threeSecondsRunnable, 3000);
    }


    /**
     * Left counterpart of rightRecordFinish: shows the logo and tip text, then returns to INITIAL
     * after 2000 ms.
     */
    private void leftRecordFinish() {
        LogUtils.d(TAG, "left Record Finish");
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftTipsImg.setVisibility(View.VISIBLE);
        mLeftRecordTipsText.setVisibility(View.VISIBLE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mHandler.postDelayed(twoSecondsRunnable, 2000);
    }


    /**
     * Left counterpart of rightRecordTimeTips: shows the logo and tip text, then dims to UNFOCUS
     * after 2000 ms.
     */
    private void leftRecordTimeTips() {
        LogUtils.d(TAG, "left Record minimum time tips");
        mLeftStopRecordBtn.setVisibility(View.GONE);
        mLeftCameraBtn.setVisibility(View.GONE);
        mLeftOtherControlLayout.setVisibility(View.GONE);
        mLeftTipsImg.setVisibility(View.VISIBLE);
        mLeftRecordTipsText.setVisibility(View.VISIBLE);
        mLeftRecordStatusLayout.setVisibility(View.GONE);
        mHandler.postDelayed(fiveSecondsRunnable, 2000);
    }

    /**
     * Receives recorder callbacks, but only between registerListener and unRegisterListener. time
     * holds the last reported elapsed seconds, which the minimum-length warning needs.
     */
    private LYCore.Recorder.RecorderListener recorderListener = new LYCore.Recorder.RecorderListener() {

        private int time;
        private PowerManager.WakeLock wakeLock;

        @Override
        public void onRecordingPrepared() {
        }

        @Override
        public void onRecordingStarted() {
            LogUtils.d(TAG, "onRecordingStarted");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    Context context = getContext();
                    startWakeLock(context);
                    startRecordingUI();
                    time = 0;
                }

                // Replaces any previous wake lock. The new lock is always acquired. It is not
                // reference counted, so one release frees it no matter how
                // many acquires happened.
                private void startWakeLock(Context context) {
                    if (wakeLock != null) {
                        if (wakeLock.isHeld()) {
                            wakeLock.release();
                        }
                        wakeLock = null;
                    }
                    PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                    // SCREEN_BRIGHT_WAKE_LOCK keeps the screen on and bright during the broadcast.
                    // ON_AFTER_RELEASE keeps it on a little longer after the lock is released.
                    wakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, LYCore.class.getName());
                    wakeLock.setReferenceCounted(false);

                    wakeLock.acquire();
                }

            });

        }

        // Releases the lock only if it is held, then drops the reference, so repeated calls do
        // nothing further.
        private void releaseWakeMode() {
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
                wakeLock = null;
            }

        }

        @Override
        public void onRecordingStopped() {
            LogUtils.d(TAG, "onRecordingStopped ");
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLeftRecordTipsText.setText("直播视频成功");
                    mRightRecordTipsText.setText("直播视频成功");
                    ToastUtil.showToast(getContext(),"直播结束，辛苦啦~",Toast.LENGTH_LONG);
                    StatUtils.onEvent(getContext(), "ixsatro_record_num", "record_num");
                    releaseWakeMode();

                    stopRecordingUI();
                    if (getTopActivity().equals(getPackageName())) {
                        CameraToolBar.getInstance(getContext()).hideCameraView();
                        setVisibility(GONE);
                    }
                }
            });

        }

        @Override
        public void onRecordingFailed(final int errCode, final String msg) {
            LogUtils.d(TAG, "onRecordingFailed  : errCode = " + errCode + ", msg = " + msg);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    mLeftRecordTipsText.setText("直播视频失败");
                    mRightRecordTipsText.setText("直播视频失败");
                    releaseWakeMode();

                    stopRecordingUI();
                }
            });

        }

        @Override
        public void onRecordingWarning(final int errCode, final String msg) {
            LogUtils.d(TAG, "onRecordingWarning : errCode = " + errCode + ", msg = " + msg);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // code 5: msg carries the minimum live length in seconds
                    if (5 == errCode) {
                        // Seconds left is the minimum minus the elapsed time, taken as an absolute
                        // value: msg "60" with time 45 gives 15. A msg that is not a number makes
                        // parseInt throw on the main thread.
                        int remainTime = Math.abs(Integer.parseInt(msg) - time);
                        LogUtils.i(TAG, "onRecordingWarning : remainTime = " + remainTime);
                        // TIPS shows this countdown text, then dims to UNFOCUS after two seconds.
                        status = FloatViewStatus.RECORDING_TIPS;
                        mLeftRecordTipsText.setText(String.format("%1d秒后可结束直播", remainTime));
                        mRightRecordTipsText.setText(String.format("%1d秒后可结束直播", remainTime));
                        if (location == Location.RIGHT) {
                            nearRight();
                        } else if (location == Location.LEFT) {
                            nearLeft();
                        }
                    }
                }
            });

        }

        @Override
        public void onRecordingTime(int time) {
            this.time = time;
            if (mTimeHandler != null) {
                Message message = mTimeHandler.obtainMessage();
                message.what = 1;
                message.arg1 = time;
                mTimeHandler.sendMessage(message);
            }

        }

    };

    /**
     * Returns the top of this view's visible display frame, which is used as the status bar
     * height; it is read on every press and every move.
     */
    private int getStatusBarHeight() {
        Rect outRect = new Rect();
        getWindowVisibleDisplayFrame(outRect);
        return outRect.top;
    }

    /**
     * Created with the looper of the thread that runs the constructor, so time updates from any
     * callback thread are handled there.
     */
    private Handler mTimeHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                int i = msg.arg1;
                // Formats seconds as mm:ss: 125 gives 02:05. Beyond 99 minutes the minutes field
                // simply grows wider.
                String time = String.format("%02d:%02d", i / 60, i % 60);
                mRightRecordStatusText.setText(time);
                mLeftRecordStatusText.setText(time);
            }
        }
    };

    /**
     * Switches to FOCUS on the docked side. While location is still null, the status changes but
     * nothing is redrawn.
     */
    public void startRecordingUI() {
        status = FloatViewStatus.RECORDING_FOCUS;
        if (location == Location.RIGHT) {
            nearRight();
        } else if (location == Location.LEFT) {
            nearLeft();
        }
    }

    /**
     * Unlike the other entry points, this one docks even without a stored location, taking the
     * side from isLeft instead.
     */
    public void refreshStatus(boolean isRecording, boolean isLeft) {
        LogUtils.d(TAG, "isRecording = " + isRecording + ", isLeft = " + isLeft);
        if (isRecording) {
            status = FloatViewStatus.RECORDING_FOCUS;
        } else {
            status = FloatViewStatus.RECORDING_INITIAL;
        }
        if (isLeft) {
            nearLeft();
        } else {
            nearRight();
        }
    }

    /**
     * Clears every queued timer and runnable on mHandler first, so none of them can overwrite
     * FINISH. It then shows FINISH, which queues its own two-second return, and resets both labels
     * to 00:00. Clearing after the redraw would also remove that return.
     */
    public void stopRecordingUI() {
        mHandler.removeCallbacksAndMessages(null);
        status = FloatViewStatus.RECORDING_FINISH;
        if (location == Location.RIGHT) {
            nearRight();
        } else if (location == Location.LEFT) {
            nearLeft();
        }
        mRightRecordStatusText.setText("00:00");
        mLeftRecordStatusText.setText("00:00");
    }

    @Override
    public void cameraState(boolean state) {
        isCameraOpen = state;
        setCamearBtnState(state);
    }

    /**
     * True when docked left, matching the flag that setParams reads from preferences.
     */
    public boolean getLocation() {
        return location == Location.LEFT;
    }

    /**
     * Counterpart of registerListener. Once unregistered, recording start, stop, failure, warning
     * and time updates no longer reach this view.
     */
    public void unRegisterListener() {
        LYCore.Recorder.unRegisterListener(recorderListener);
    }

    /**
     * Without this registration the panel never reacts to recording start, stop, failure or
     * warnings, and the timer labels never change.
     */
    public void registerListener() {
        LYCore.Recorder.registerListener(recorderListener);
    }
}
