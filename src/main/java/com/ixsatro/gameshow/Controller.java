/*
 * Process-wide singleton holding session state: the logged-in User, the anchor id, the
 * unread-message and new-focus-user counts, the version and upgrade flags, and the most recently
 * created Activity. The constructor restores the user from GameShowApp.getUser_2(). GameShowApp's
 * lifecycle callback feeds setActivity, and BaseFragment.checkLogin reads isLogin. Apart from the
 * restored user, this state lives only in memory.
 */
package com.ixsatro.gameshow;

import android.app.Activity;
import android.content.Context;

import com.android.volley.toolbox.ImageLoader;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.PreferencesUtils;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;

public class Controller {

    static final String TAG = "Controller";
    static private Controller sInstance;
    private static final String IS_SHOW_DOWNLOAD_BTN = "isShowDownloadBtn";

    private int anchorId; // 主播id
    private boolean isShowVersionDialog = true;
    private boolean isUpgrade = false;
    private User user;
    // 小红点标示
    private int mUnReadMsgCount;
    private int mNewFocusUserCount;

    private Activity mActivity;
    final Context mContext;

    private Controller(Context _context) {
        // Only the application context is kept, and the cast on the next line requires it to be a
        // GameShowApp.
        mContext = _context.getApplicationContext();
        User user = ((GameShowApp) mContext).getUser_2();
        if (user != null) {
            // getUser_2 always returns an object with uid 0 when none is stored, so a uid above 0
            // marks a saved login; otherwise user stays null and isLogin() is false.
            if (user.getUid() > 0) {
                this.user = user;
            }
        }
    }

    static public Controller getInstance(Context _context) {
        // Only the first call's context is used; contexts passed to later calls are ignored.
        if (sInstance == null) {
            sInstance = new Controller(_context);
        }
        return sInstance;
    }

    public int getAnchorId() {
        return anchorId;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    public void setShowVersionDialog(boolean isShowVersionDialog) {
        this.isShowVersionDialog = isShowVersionDialog;
    }

    public boolean isShowVersionDialog() {
        return isShowVersionDialog;
    }

    public boolean isShowDownloadBtn() {
        // Reads the module 3 value that GameShowService stores under "module_switch_" plus the
        // module number; only a stored 1 shows the button.
        int isShowDownLoadBtn = PreferencesUtils.getInt(mContext, "module_switch_" + 3);
        return isShowDownLoadBtn == 1;
    }

    public int getUnReadMsgCount() {
        return mUnReadMsgCount;
    }

    public int getNewFocusUserCount() {
        return mNewFocusUserCount;
    }

    public void setNewFocusUserCount(int newFocusUserCount) {
        mNewFocusUserCount = newFocusUserCount;
    }

    public void setUnReadMsgCount(int unReadMsgCount) {
        mUnReadMsgCount = unReadMsgCount;
    }

    /** 是否有新消息 */
    public boolean hasNews() {
        return mUnReadMsgCount > 0 || mNewFocusUserCount > 0;
    }

    public com.android.volley.toolbox.ImageLoader getImageLoader() {
        return ImageUtils.getImageLoader(mContext);
    }

    public Activity getActivity() {
        // The setActivity value comes first; mContext is the application context, so the fallback
        // normally yields null.
        return mActivity != null ? mActivity : (mContext instanceof Activity ? (Activity) mContext : null);
    }

    public Boolean checkIsLivingUser() {
         // The anchor id is copied from the user once and then cached; for example, a user with
         // anchor_id 57 sets anchorId to 57 on the first call. The method still returns false
         // without a network connection.
         if (anchorId <= 0  && user != null ) {
             anchorId = user.getAnchor_id();
        }
        if (anchorId <= 0 || !AndroidUtils.isConnect(mContext)) {
            return false;
        } else {
            return true;
        }
    }

    public void test() {
    }

    private void getCallback() {
    };

    public boolean isLogin() {
        // setUser(null) logs out in memory only and leaves saved preferences untouched.
        return user == null ? false : true;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public boolean isUpgrade() {
        return isUpgrade;
    }

    public void setUpgrade(boolean isUpgrade) {
        this.isUpgrade = isUpgrade;
    }
}
