/*
 * Lists users as UserItemView rows with their follow state, and lets the current user follow or
 * unfollow each one. getView binds a User to a reused or new row and wires its follow button to
 * withFocus. withFocus checks login, sends a follow or cancel request, and on success updates both
 * the User and the button. The context, login check and refresh come from
 * FixedHeaderListViewBaseAdapter.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.view.UserItemView;
import com.ixsatro.gameshow.widget.WithFousButton;

import java.util.ArrayList;

public class MyPlayerAdapter extends FixedHeaderListViewBaseAdapter{
    private boolean mHideDivier;
    /**
     * When set and the list has more than five users, each row gets its own position for
     * setTopTip.
     */
    private boolean mTip;
    private Request mRequest;
    public MyPlayerAdapter(Context context,Request request) {
        super(context);
        mRequest = request;
    }

    public void setTopTip(boolean tip){
        mTip = tip;
    }

    public void setHideDivier(boolean hideDivier) {
        this.mHideDivier = hideDivier;
    }
    @Override
    public int getType() {
        return 2;
    }

    private ArrayList<User> mList;

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getUid();
    }

    public void changeData(ArrayList<User> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    /**
     * A null or empty batch is ignored; otherwise it becomes the list or is appended to it, and
     * the view refreshes.
     */
    public void addData(ArrayList<User> list) {
        if (list != null && list.size() != 0) {
            if (mList == null)
                this.mList = list;
            else
                mList.addAll(list);
            notifyDataSetChanged();
        }
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are plain UserItemViews with no holder; a reused view is rebound in full on every
        // call.
        if (convertView == null) {
            UserItemView view = new UserItemView(mContext);
            convertView = view;
        }
        UserItemView userItemView = (UserItemView) convertView;
         final User user = getItem(position);
        userItemView.bindValue(user.getUid(), user.getHead_image_url(), user.getNick(), user.getSex(), user.getSignature(), user.getF_count(), user.getV_count());
        userItemView.setFocusState(user.getFocus_user_state());
        // A new_focus count above zero marks the user as new.
        userItemView.setNewUser(user.getNew_focus() > 0);
        if(mTip&&getCount()>5){
            userItemView.setTopTip(position);
        }else{
            // With the tip off or five rows or fewer, every row gets the fixed value 3 instead of
            // its position.
            userItemView.setTopTip(3);
        }
        // The divider is only hidden here, never shown again, so the flag should be set before
        // rows are built.
        if(mHideDivier){
            userItemView.setListDivierVisibility(View.GONE);
        }
        userItemView.setWithFousClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                withFocus(user,(WithFousButton)v);
            }
        });
        return convertView;
    }

    /**
     * Does nothing when checkUserLogin returns null.
     */
    private void withFocus(final User user,final WithFousButton withFousBt ) {
        User mUser = checkUserLogin();
        if(mUser == null){
            return;
        }
        // The target state comes from the button before the request, so the success handler
        // applies exactly the state that was asked for.
        final int nextState = withFousBt.getNextState();
        int currentState = user.getFocus_user_state();

        ResultCallback<SimpleResult> simpleCallback = new ResultCallback<SimpleResult>() {
            @Override
            public void onCallback(SimpleResult result) {
                if (result.isSuccess()) {
                    user.setFocus_user_state(nextState);
                    withFousBt.changeState(nextState);
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        };
        int mUserId =  user.getUid();
        // States 1 and 4 send a cancel request; any other state, e.g. 0, sends a follow request.
        // Both send the current user's uid, then the listed user's uid.
        if(currentState ==  1||currentState ==  4){
            mRequest.cancelFocusUser(mUser.getUid(), mUserId, simpleCallback);
        }else{
            mRequest.withFocusUser(mUser.getUid(), mUserId, simpleCallback);
        }
    }
}
