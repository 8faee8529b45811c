// Stands in for the app's customised copy of the AndroidResideMenu side menu (com.special.ResideMenu, not served by
// any registry): it wraps the activity's content, shows a left menu with the user header (avatar, nick, signature),
// the menu items and a settings button, opens on a swipe to the right or openMenu(), and passes every touch it
// does not take on to the activity's content. Views are built in code.
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.tools.ImageUtils;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    private static final int ANIMATION_MS = 250;

    public interface OnMenuListener {
        /** Called when the menu has opened. */
        void openMenu();

        /** Called when the menu has closed. */
        void closeMenu();
    }

    public interface CallBack {
        /** The user header (avatar, nick, signature) was tapped. */
        void userLayoutOnClick(View v);

        /** The settings button of the menu was tapped. */
        void buttonOnClick(View v);
    }

    private final LinearLayout mMenuPanel;
    private final NetworkImageView mHeadImage;
    private final TextView mNickText;
    private final TextView mSignText;
    private final LinearLayout mItemsLayout;
    private View mContent;
    private final List<View> mIgnoredViews = new ArrayList<View>();
    private final List<Integer> mDisabledSwipeDirections = new ArrayList<Integer>();
    private OnMenuListener mMenuListener;
    private CallBack mCallBack;
    private boolean mOpened;

    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;
    private boolean mTouchIgnored;
    private boolean mDownOnContentWhileOpen;

    public ResideMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        mMenuPanel = new LinearLayout(context);
        mMenuPanel.setOrientation(LinearLayout.VERTICAL);
        mMenuPanel.setPadding(dp(16), dp(40), dp(16), dp(16));
        mMenuPanel.setVisibility(GONE);

        LinearLayout userLayout = new LinearLayout(context);
        userLayout.setOrientation(LinearLayout.VERTICAL);
        userLayout.setPadding(0, 0, 0, dp(24));
        mHeadImage = new NetworkImageView(context);
        userLayout.addView(mHeadImage, new LinearLayout.LayoutParams(dp(64), dp(64)));
        mNickText = new TextView(context);
        mNickText.setTextColor(Color.WHITE);
        mNickText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        userLayout.addView(mNickText);
        mSignText = new TextView(context);
        mSignText.setTextColor(Color.LTGRAY);
        mSignText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        userLayout.addView(mSignText);
        userLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.userLayoutOnClick(v);
                }
            }
        });
        mMenuPanel.addView(userLayout);

        mItemsLayout = new LinearLayout(context);
        mItemsLayout.setOrientation(LinearLayout.VERTICAL);
        mMenuPanel.addView(mItemsLayout, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));

        TextView settings = new TextView(context);
        settings.setText("设置");
        settings.setTextColor(Color.WHITE);
        settings.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        settings.setPadding(0, dp(12), 0, dp(12));
        settings.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.buttonOnClick(v);
                }
            }
        });
        mMenuPanel.addView(settings);

        addView(mMenuPanel, new LayoutParams(menuWidth(), LayoutParams.MATCH_PARENT, Gravity.LEFT));
        setHeadBackground(null, false);
    }

    /** Moves the activity's content into this view and puts this view in its place in the window. */
    public void attachToActivity(Activity activity) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        mContent = decorView.getChildAt(0);
        decorView.removeViewAt(0);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        decorView.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setMenuListener(OnMenuListener menuListener) {
        mMenuListener = menuListener;
    }

    public void setCallBackListener(CallBack callBack) {
        mCallBack = callBack;
    }

    /** Swiping no longer opens the menu of that side. */
    public void setSwipeDirectionDisable(int direction) {
        mDisabledSwipeDirections.add(direction);
    }

    public void setNickTextView(String nick) {
        mNickText.setText(nick);
    }

    public void setSignTextView(String sign) {
        mSignText.setText(sign);
    }

    /** Shows the user's avatar from url when logged in; logged out: the placeholder header. */
    public void setHeadBackground(String url, boolean isLogin) {
        if (isLogin && !TextUtils.isEmpty(url)) {
            mHeadImage.setImageUrl(url, ImageUtils.getImageLoader(getContext()));
        } else {
            mHeadImage.setImageUrl(null, null);
            mHeadImage.setDefaultImageResId(android.R.drawable.sym_def_app_icon);
        }
        if (!isLogin) {
            mNickText.setText("点击登录");
            mSignText.setText("");
        }
    }

    /** Replaces the menu's items; list order is display order. Only the left menu exists. */
    public void setMenuItems(List<ResideMenuItem> menuItems, int direction) {
        mItemsLayout.removeAllViews();
        for (ResideMenuItem item : menuItems) {
            mItemsLayout.addView(item, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    /** Horizontal swipes starting on this view do not move the menu. */
    public void addIgnoredView(View v) {
        mIgnoredViews.add(v);
    }

    public void clearIgnoredViewList() {
        mIgnoredViews.clear();
    }

    /**
     * Here the direction argument is ignored and only the left menu opens, with the content simply
     * sliding right by 70% of the screen width; in the public AndroidResideMenu the direction
     * picks the left or right menu, and the content is also scaled down as it moves aside.
     */
    public void openMenu(int direction) {
        mMenuPanel.setVisibility(VISIBLE);
        mOpened = true;
        animateContentTo(menuWidth(), true);
    }

    public void closeMenu() {
        mOpened = false;
        animateContentTo(0, false);
    }

    private void animateContentTo(float translationX, final boolean open) {
        if (mContent == null) {
            return;
        }
        mContent.animate().cancel();
        mContent.animate().translationX(translationX).setDuration(ANIMATION_MS).withEndAction(new Runnable() {
            @Override
            public void run() {
                if (!open) {
                    mMenuPanel.setVisibility(GONE);
                }
                if (mMenuListener != null) {
                    if (open) {
                        mMenuListener.openMenu();
                    } else {
                        mMenuListener.closeMenu();
                    }
                }
            }
        }).start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getRawX();
        float y = ev.getRawY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = x;
                mDownY = y;
                mDragging = false;
                mTouchIgnored = isInIgnoredView(ev);
                mDownOnContentWhileOpen = mOpened && mContent != null && ev.getX() >= mContent.getTranslationX();
                if (mDownOnContentWhileOpen) {
                    // While open, a touch on the shifted content only closes the menu.
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mDragging) {
                    dragTo(ev);
                    return true;
                }
                float dx = x - mDownX;
                if (!mTouchIgnored && mContent != null && Math.abs(dx) > mTouchSlop
                        && Math.abs(dx) > Math.abs(y - mDownY) * 2
                        && ((!mOpened && dx > 0 && !mDisabledSwipeDirections.contains(DIRECTION_LEFT))
                        || (mOpened && dx < 0))) {
                    mDragging = true;
                    mMenuPanel.setVisibility(VISIBLE);
                    if (!mDownOnContentWhileOpen) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                    dragTo(ev);
                    return true;
                }
                if (mDownOnContentWhileOpen) {
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    if (mContent.getTranslationX() > menuWidth() / 2f) {
                        openMenu(DIRECTION_LEFT);
                    } else {
                        closeMenu();
                    }
                    return true;
                }
                if (mDownOnContentWhileOpen) {
                    mDownOnContentWhileOpen = false;
                    closeMenu();
                    return true;
                }
                break;
            default:
                if (mDragging || mDownOnContentWhileOpen) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    private void dragTo(MotionEvent ev) {
        float start = mOpened ? menuWidth() : 0;
        float tx = Math.max(0, Math.min(menuWidth(), start + ev.getRawX() - mDownX));
        mContent.setTranslationX(tx);
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        int[] location = new int[2];
        for (View v : mIgnoredViews) {
            if (!v.isShown()) {
                continue;
            }
            v.getLocationOnScreen(location);
            rect.set(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight());
            if (rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private int menuWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.7f);
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
