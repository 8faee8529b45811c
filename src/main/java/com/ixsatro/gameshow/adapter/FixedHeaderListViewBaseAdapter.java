package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.ui.LoginActivity;

/**
 * Base of the adapters that RefreshableListView and FixedHeaderListView take. Positions given to
 * the adapter are item indexes: the lists keep their header rows out of it and shift clicked
 * positions by the header count themselves. Each adapter names its row kind with getType(): the
 * lists put it in the row's view tags, so one list can switch between adapters and tell whose
 * rows it recycles (1 Video, 2 User, 3 Game, 4 CommentAdapter.Data, 5 game description).
 */
public abstract class FixedHeaderListViewBaseAdapter extends BaseAdapter {

    /**
     * Used to read the adapter's strings and to start the login screen.
     */
    protected Context mContext;

    public FixedHeaderListViewBaseAdapter(Context context) {
        mContext = context;
    }

    /**
     * Row kind of this adapter; adapters that show different rows return different values.
     */
    public abstract int getType();

    /**
     * Returns null when nobody is logged in, after opening the login screen and showing a toast,
     * so callers must check for null.
     */
    protected User checkUserLogin() {
        // Read on every call, so a logout is seen at once.
        User loginUser = Controller.getInstance(mContext).getUser();
        if (loginUser == null) {
            // The login screen opens, but the caller still gets null and must stop its action.
            LoginActivity.active(mContext);
            ToastUtil.showToast(mContext, mContext.getText(R.string.user_no_login).toString(), Toast.LENGTH_SHORT);
        }
        return loginUser;
    }
}
