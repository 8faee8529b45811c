/*
 * Shows a user's profile header. The constructor inflates the layout and wires the clicks, and
 * setData then fills in the name, counts, follow button and avatar. The avatar picture is also
 * downloaded on a worker thread, cropped, blurred and posted back as this view's background.
 * Follow taps go through Request and come back in focusCallback, which changes the fan count by
 * one and updates the button. The sort icon opens a popup that is built on first use, and each
 * tapped item is tagged with a TAG_SORT_* value and handed to the listener given to
 * setOnClickListener. setData must run before follow taps do anything, because onClick ignores
 * them while mUser is null.
 */
package com.ixsatro.gameshow.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.Blur;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;
import com.ixsatro.gameshow.ui.PerfectInforActivity;
import com.ixsatro.gameshow.widget.TextViewStretch;
import com.ixsatro.gameshow.widget.WithFousButton;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class PlayerHeaderView extends LinearLayout implements
        View.OnClickListener {

    /**
     * Sort codes written as the tag of the tapped popup item before it is passed on, so the
     * listener reads getTag() to learn the chosen order.
     */
    public static final int TAG_SORT_DEFAULT = 1;
    public static final int TAG_SORT_PLAY_COUNT = 2;
    public static final int TAG_SORT_PLAY_TIME = 3;
    public static final int TAG_SORT_PLAY_HOT = 4;
    private static final String TAG = PlayerHeaderView.class.getSimpleName();
    private TextViewStretch textViewStretch;
    private ImageView sex_img;
    private TextView nickNameTv, mFansTv, mVideoCountTv;
    private WithFousButton withFousBt;
    private CircleImageView userHeaderIcon;
    private ImageView editImg;
    private ImageView mShareInfoImg;
    private ImageView mImgSort;
    private ImageButton backBtn;
    private View user_not_exsit_tv;
    private CallBack mCallBack;
    private Request mRequest;
    private User mUser;
    private String headImgUrl;
    private String mShareUrl;
    /**
     * mUrl and mBitmap are written by the download thread in returnBitMap. mBitmap is then read on
     * the UI thread by the posted Runnable, after the crop has replaced it.
     */
    private URL mUrl=null;
    private Bitmap mBitmap = null;
    private TextView mTvSortHeat;
    private TextView mTvSortTimer;
    private TextView mTvSortDefault;
    private TextView mTvPlayNumber;
    private PopupWindow mSortPopupWindow;
    /**
     * Receives only the sort-item taps that onClick forwards; it is never installed on the view
     * itself.
     */
    private OnClickListener mOnClickListener;

    /**
     * Runs when a follow or unfollow request returns. On success the button's next state becomes
     * the user's state, the fan count goes up by one for a followed state and down by one
     * otherwise, and both labels and the button are refreshed. For example, 10 fans and a next
     * state of 4 give "粉丝 11". On failure the server message is shown as a toast.
     */
    private ResultCallback<SimpleResult> focusCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult sr) {
            if (sr.isSuccess()) {
                int nextState = withFousBt.getNextState();
                mUser.setFocus_user_state(nextState);
                // 状态1和4表示已关注
                if (nextState == 1 || nextState == 4) {
                    mUser.setF_count(mUser.getF_count() + 1);
                } else {
                    mUser.setF_count(mUser.getF_count() - 1);
                }
                mFansTv.setText("粉丝 " + mUser.getF_count());
                mVideoCountTv.setText("作品 "+mUser.getV_count());
                withFousBt.changeState(nextState);
            } else {
                ToastUtil.showToast(getContext(), sr.getMsg(getContext()), Toast.LENGTH_SHORT);
            }

        }
    };

    /**
     * The header layout is added as the first child, so a bar added later by addNavigationBar
     * stacks below it. initView needs the inflated children, so it runs last.
     */
    public PlayerHeaderView(Context context, Request request, CallBack callBack) {
        super(context);
        this.mRequest = request;
        mCallBack = callBack;
        setOrientation(VERTICAL);
        View view = LayoutInflater.from(context).inflate(R.layout.player_header, null);
        this.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    /**
     * Looks up the children and makes this view the click handler for the follow, back, sort,
     * edit, share and avatar views. The signature and the not-found message start hidden, and
     * setData shows the signature later.
     */
    private void initView() {
        textViewStretch = (TextViewStretch) findViewById(R.id.textview_expand);
        sex_img = (ImageView) findViewById(R.id.sex_img);
        nickNameTv = (TextView) findViewById(R.id.nickNameTv);
        mFansTv = (TextView) findViewById(R.id.fans_count_tv);
        mVideoCountTv = (TextView) findViewById(R.id.video_count_tv);
        userHeaderIcon = (CircleImageView) findViewById(R.id.user_default_head_img);
        withFousBt = (WithFousButton) findViewById(R.id.with_fous_bt);
        withFousBt.setOnClickListener(this);
        backBtn = (ImageButton) findViewById(R.id.back_btn);
        mImgSort = (ImageView) findViewById(R.id.img_sort);
        editImg = (ImageView) findViewById(R.id.iv_edit);
        editImg.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mImgSort.setOnClickListener(this);
        mShareInfoImg = (ImageView) findViewById(R.id.share_user_page_img);
        mShareInfoImg.setOnClickListener(this);
        userHeaderIcon.setOnClickListener(this);
        user_not_exsit_tv = findViewById(R.id.user_not_exsit_tv);
        textViewStretch.setVisibility(GONE);
        user_not_exsit_tv.setVisibility(GONE);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    /**
     * user must not be null, since its fields are read directly.
     */
    public void setData(User user) {
        mUser =user;
        nickNameTv.setText(user.getNick());
        String sign = user.getSignature();
        textViewStretch.setText(sign);
        sex_img.setImageLevel(user.getSex());
        mFansTv.setText("粉丝 " + user.getF_count());
        mVideoCountTv.setText("作品 "+user.getV_count());
        headImgUrl = user.getHead_image_url();
        userHeaderIcon.setDefaultImageResId(R.drawable.header_default_icon);
        mShareUrl = user.getShare_url();
        withFousBt.changeState(user.getFocus_user_state());
        // my_uid stays 0 when nobody is logged in, so the edit icon appears only when the shown
        // uid equals the logged-in uid.
        int my_uid = 0;
        User loginUser = Controller.getInstance(getContext()).getUser();
        if (loginUser != null) {
            my_uid = loginUser.getUid();
        }
        //如果是自己的话就显示编辑按钮
        if(my_uid == user.getUid()){
            editImg.setVisibility(VISIBLE);
        }else{
            //如果不是自己就把排序按钮放在最右边
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)mImgSort.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            mImgSort.setLayoutParams(lp);
            mImgSort.setPadding(0, AndroidUtils.dip2px(getContext(), 10), AndroidUtils.dip2px(getContext(), 10), 0);
        }

        // With a URL, the avatar gets a 2dp white border and loads through the shared ImageLoader,
        // while a separate thread fetches the same picture for the background. Without a URL, no
        // border is drawn and the built-in picture is used for the background.
        if (!TextUtils.isEmpty(headImgUrl)) {
            userHeaderIcon.setHaveBorder(true);
            userHeaderIcon.setBorderColor(Color.WHITE);
            userHeaderIcon.setBorderWidth(AndroidUtils.dip2px(getContext(), 2));
            userHeaderIcon.setImageUrl(headImgUrl, ImageUtils.getImageLoader(getContext()));
            new Thread(new Runnable() {
                @Override
                public void run() {
                    returnBitMap(headImgUrl);
                }
            }).start();
        } else {
            setDefaultBackground();
        }
        textViewStretch.setVisibility(VISIBLE);
    }

    /**
     * 使用默认图片作为背景
     */
    private void setDefaultBackground() {
        // Crops the middle of the default icon and blurs it with radius 15. For example, a 300x200
        // bitmap gives the region x 100..200, y 50..150, which is a 100x100 square.
        userHeaderIcon.setHaveBorder(false);
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.header_default_icon);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        LogUtils.d("test", "w = " + w + ", h = " + h + ", width / 2 = " + (w / 2) + ", width / 3 = " + (w / 3));
        Bitmap resouce = Bitmap.createBitmap(bitmap, w / 3, h / 4, w  / 3, h / 2);
        bitmap = Blur.fastblur(getContext(), resouce, 15);
        setBackground(new BitmapDrawable(getResources(), bitmap));
    }

    /**
     * Routes to setBackgroundDrawable, which exists on every API level. There is no recursion,
     * because setBackgroundDrawable is not overridden here.
     */
    @Override
    @SuppressWarnings("deprecation")
    public void setBackground(Drawable background) {
        this.setBackgroundDrawable(background);
    }

    /**
     * Runs on the worker thread started by setData, so both outcomes are posted to userHeaderIcon
     * to change views on the UI thread. The picture is cropped to the region starting at (w/3,
     * h/4) that is w/3 wide and h/2 tall, then blurred with radius 25, which is stronger than the
     * 15 used for the default picture.
     */
    public void returnBitMap(String url) {
        try {
            // A malformed address is a MalformedURLException, so it ends in the IOException catch.
            mUrl = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();
            // decodeStream gives null for data that is not an image; that case is passed to the
            // IOException catch so the default background is shown.
            mBitmap = BitmapFactory.decodeStream(is);
            if (mBitmap == null) {
                throw new IOException("decodeStream returned null");
            }
            int w = mBitmap.getWidth();
            int h = mBitmap.getHeight();
            mBitmap = Bitmap.createBitmap(mBitmap, w / 3, h / 4, w  / 3, h / 2);
            is.close();
            userHeaderIcon.post(new Runnable() {
                @Override
                public void run() {
                    setBackground(new BitmapDrawable(getResources(), Blur.fastblur(getContext(),
                            mBitmap, 25)));
                }
            });
        } catch (IOException e) {
            // Any network failure, bad URL or non-image response ends here and falls back to the
            // default blurred background.
            LogUtils.e("returnBitMap e == "+e.toString());
            userHeaderIcon.post(new Runnable() {
                @Override
                public void run() {
                    setDefaultBackground();
                }
            });
        }
    }

    /**
     * Host hooks; onBack is called when the back button is tapped.
     */
    public interface CallBack {
        void shareUserInfo(String nickName, String headImgUrl, String shareUrl, boolean isVideo);

        void onBack();
    }

    /**
     * Nothing in this class hides the not-found message again once it is shown.
     */
    public void userNotExsit() {
        user_not_exsit_tv.setVisibility(VISIBLE);
    }

    /**
     * Appends the bar under the inflated header; a null bar is ignored.
     */
    public void addNavigationBar(View navigationBar) {
        if (navigationBar != null) {
            this.addView(navigationBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    /**
     * Dispatches by comparing the clicked view with each stored child, so sort items are
     * recognised only after showSortPopupWindow has created them.
     */
    @Override
    public void onClick(View v) {
        if (v == withFousBt) {
            // Without a login, checkUserLogin opens the login screen and no request is sent.
            // Otherwise the current state chooses between cancel and follow, and focusCallback
            // updates the view when the server replies.
            User loginUser = checkUserLogin();
            if (loginUser != null && mUser != null) {
                int state = mUser.getFocus_user_state();
                if (state == 1 || state == 4) {
                    mRequest.cancelFocusUser(loginUser.getUid(), mUser.getUid(), focusCallback);
                } else {
                    mRequest.withFocusUser(loginUser.getUid(), mUser.getUid(), focusCallback);
                }
            }


        } else if (v == userHeaderIcon) {
            // headImgUrl may be null here, and then the dialog opens without loading a picture.
            ShowBigAvatarDialog showBigAvatarDialog = new ShowBigAvatarDialog(getContext());
            showBigAvatarDialog.showDialog(headImgUrl);
        } else if (v == backBtn) {
            if (mCallBack != null) {
                mCallBack.onBack();
            } else {
                LogUtils.e(TAG, "callback is null!");
            }
        } else if (v == mShareInfoImg) {
            ToastUtil.showToast(getContext(),"暂不支持",Toast.LENGTH_LONG);
        } else if (v== mImgSort){
            showSortPopupWindow(mImgSort);
        } else if (v==mTvPlayNumber){
            // With no listener set, the tap on a sort item does nothing.
            if(mOnClickListener!=null){
                v.setTag(TAG_SORT_PLAY_COUNT);
                mOnClickListener.onClick(v);
            }
        } else if (v==mTvSortTimer){
            if(mOnClickListener!=null){
                v.setTag(TAG_SORT_PLAY_TIME);
                mOnClickListener.onClick(v);
            }
        } else  if(v==mTvSortHeat){
            if(mOnClickListener!=null){
                v.setTag(TAG_SORT_PLAY_HOT);
                mOnClickListener.onClick(v);
            }
        } else if(v==mTvSortDefault){
            if(mOnClickListener!=null){
                v.setTag(TAG_SORT_DEFAULT);
                mOnClickListener.onClick(v);
            }
        } else if(v==editImg){
            // The context must be an Activity, because it is cast to start PerfectInforActivity
            // for a result with request code 0.
            Intent intent = new Intent(getContext(), PerfectInforActivity.class);
            intent.putExtra("extra", 2);
            ((Activity)getContext()).startActivityForResult(intent, 0);
        }
    }

    private void showSortPopupWindow(View v) {
        // The popup and its item views are built and wired on the first call only, then reused.
        // The width of 220 is in pixels.
        if (mSortPopupWindow == null) {
            View mainView = LayoutInflater.from(getContext()).inflate(R.layout.sort_dialog, null);
            mSortPopupWindow = new PopupWindow(mainView, 220, ViewGroup.LayoutParams.WRAP_CONTENT,
                    true);
            // The background drawable, together with outside-touchable and focusable, lets a tap
            // outside the popup dismiss it.
            mSortPopupWindow.setBackgroundDrawable(new ColorDrawable());
            /*默认排序*/
            mTvSortDefault  = (TextView) mainView.findViewById(R.id.tv_sort_default);
            // The default-order item is hidden, so only the play count, upload time and heat items
            // are offered.
            mTvSortDefault.setVisibility(GONE);
            /*播放量排序*/
            mTvPlayNumber = (TextView) mainView.findViewById(R.id.tv_play_number);
            /*上传时间排序*/
            mTvSortTimer = (TextView) mainView.findViewById(R.id.tv_sort_timer);
            /*热度排序*/
            mTvSortHeat = (TextView) mainView.findViewById(R.id.tv_sort_heat);

            mTvSortDefault.setOnClickListener(this);
            mTvPlayNumber.setOnClickListener(this);
            mTvSortTimer.setOnClickListener(this);
            mTvSortHeat.setOnClickListener(this);

            mSortPopupWindow.setOutsideTouchable(true);
            mSortPopupWindow.setFocusable(true);
        }
        // Anchored under the sort icon, shifted 10 pixels left and 10 pixels down.
        mSortPopupWindow.showAsDropDown(v, -10,
                10);
        mSortPopupWindow.update();
    }

    public PopupWindow getSortPopupWindow(){
        return mSortPopupWindow;
    }

    /**
     * true shows the sort icon and false removes it from the layout.
     */
    public void setSortImageViewHide(boolean flag){
        if(flag){
            mImgSort.setVisibility(VISIBLE);
        }else{
            mImgSort.setVisibility(GONE);
        }
    }

    /**
     * 检查用户是否已经登录,如果未登录则跳转到登录界面
     *
     * @return 当前登录用户,未登录时为null
     */
    private User checkUserLogin() {
        Context context = getContext();
        Controller controller = Controller.getInstance(context);
        User user = controller.getUser();
        // The caller still gets null and must skip its action; this method only opens the login
        // screen and shows a toast.
        if (user == null) {
            LoginActivity.active(context);
            ToastUtil.showToast(context, context.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return user;
    }


}
