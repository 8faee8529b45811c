/*
 * Shows the logged-in user's messages in a paged pull-to-refresh list and lets the user reply to
 * one of them. Pull-down resets pageIndex to 0 and pull-up moves it forward; each then calls
 * initData, whose callback replaces or appends adapter data and updates totalCount for the next
 * hasMoreData check. A reply starts in ReplyCallBack, which stores the chosen Info as the
 * CommentLayout's tag. The confirm click reads that tag to send the comment, and mCommentCallback
 * closes the dialog and re-enables the send button.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.AndroidUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.MyNewsAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.InfoResultList;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Info;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class MyNewsActivity extends BaseActivity implements View.OnClickListener {
    private RefreshableListView mListView;
    private MyNewsAdapter mAdapter;
    /**
     * Zero-based page number of the last page requested; the load callback reads it to choose
     * between replacing and appending.
     */
    private int pageIndex;
    /**
     * Total item count from the last successful response; hasMoreData compares it against the
     * pages already loaded.
     */
    protected int totalCount;
    private ReplyCallBack mReplyCallBack;
    private Controller mController;

    private CommentLayout mCommentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_news);
        mController = Controller.getInstance(this);
        initView();
        // Runs after initView because mListView is only assigned there.
        mListView.openHeader();
    }


    private void initView() {
        setBarTitle("我的消息");
        setLeftTitleOnClick();
        mListView = (RefreshableListView) findViewById(R.id.listview);
        mReplyCallBack = new ReplyCallBack();
        mAdapter = new MyNewsAdapter();
        // The adapter gets the shared callback so a reply action on any row reaches this activity.
        mAdapter.setmReplyCallBack(mReplyCallBack);
        mAdapter.setRequest(mRequest);
        mListView.setAdapter(mAdapter);
        // The refresh listener is set up only when logged in; the comment box always, for a reply
        // after the login gate.
        if (checkLogin()) {
            mListView.setup();
            mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

                @Override
                public void onPullDownToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    pageIndex = 0;
                    initData();
                }

                @Override
                public void onPullUpToRefresh(
                        PullToRefreshBase<ListView> refreshView) {
                    boolean hasMoreData = hasMoreData();
                    if (hasMoreData) {
                        pageIndex++;
                        initData();
                    } else {
                        loadFinished();
                        mListView.setHasMoreData(hasMoreData);
                        ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                    }
                }
            });
        }
        mCommentLayout = new CommentLayout(this);
        mCommentLayout.setOnClickListener(mCommentConfirmClickListener);
    }

    private void initData() {
        // Repeats the login check because the refresh listener and onLoginRefresh both reach this
        // method.
        if (!checkLogin()) {
            return;
        }
        User mUser = mController.getUser();
        if (mUser != null) {


            mRequest.loadMyInfos(mUser.getUid(), pageIndex, new ResultCallback<InfoResultList>() {
                @Override
                public void onCallback(InfoResultList infoRSList) {
                    // Stops the refresh indicator before the result is checked, so it ends on
                    // success, server error and network error alike.
                    loadFinished();
                    if (infoRSList.isSuccess()) {
                        totalCount = infoRSList.getTotalCount();
                        ArrayList<Info> infoList = infoRSList.getList();
                        // Page 0 replaces the list, or shows the empty view when nothing came
                        // back; any later page is appended to the rows already shown.
                        if (pageIndex == 0) {//初始化数据
                            if (infoRSList.isEmpty()) {
                                mListView.noData();
                            } else {
                                mAdapter.changeData(infoList);
                            }
                        } else {
                            mAdapter.addData(infoList);
                        }

                    } else {
                        if (infoRSList.isNetworkErr()) {
                            networkErr();
                        } else {
                            // Other failures show the server's message and leave pageIndex
                            // unchanged.
                            ToastUtil.showToast(mContext, infoRSList.getMsg(MyNewsActivity.this), Toast.LENGTH_LONG);
                        }
                    }
                }
            });
        }

    }

    private void loadFinished() {
        mListView.loadFinished();
    }

    // pages hold 10 items each
    private boolean hasMoreData() {
        // Example: with totalCount 25, pageIndex 1 gives 25 > 20, so page 2 loads; at pageIndex 2,
        // 25 > 30 is false and pull-up stops.
        return totalCount > (pageIndex + 1) * 10;
    }

    private void networkErr() {
        // Steps pageIndex back so the failed page is requested again on the next pull-up.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else {
            // On the first page the full error view is used only when there are no rows to keep;
            // otherwise a toast leaves the loaded items visible.
            if (mListView.isEmpty()) {
                mListView.networkErr();
            } else {
                ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public void onLoginRefresh(boolean isSuccess) {
        // After a successful login the current page is reloaded; if login fails the screen is
        // closed.
        if (isSuccess) {
            initData();
        } else {
            finish();
        }
    }

    class ReplyCallBack implements MyNewsAdapter.IReplyCallBack {
        @Override
        public void onReplyMessage(Info info) {
            if (mController.getUser() == null) {
                // Without a user the login screen opens and no input is shown.
                LoginActivity.active(mContext);
            } else {
                mCommentLayout.showCommentDialogInputVisible(2);
                mCommentLayout.setHint("回复@" + info.getAct_nick() + ":");
                // The tag carries the replied-to message to the confirm handler, which returns
                // early if it is null.
                mCommentLayout.setTag(info);
            }
        }
    }

    private View.OnClickListener mCommentConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // checkUserLogin returning null ends the click before any dialog or request starts.
            User mUser = checkUserLogin();
            if (mUser == null) {
                return;
            }
            AndroidUtils.hideKeyboard(v);
            Info info = (Info) mCommentLayout.getTag();
            if(info == null){
                // This return happens before showWaitDialog, so no wait dialog is left open when
                // no message was chosen.
                return;
            }
            showWaitDialog();
            // map the message's type to the comment type sent with the reply
            int act_type;
            // Example: a message of type 4 is sent as comment type 3, and any type outside 1 to 5
            // is sent as 2.
            if(info.getAct_type()==1){
                act_type = 1;
            } else if(info.getAct_type()==2){
                act_type = 2;
            } else if(info.getAct_type()==3){
                act_type = 5;
            } else if(info.getAct_type()==4){
                act_type = 3;
            } else if(info.getAct_type() == 5){
                act_type = 4;
            } else {
                act_type = 2;
            }

            // Disables the send button while the request is in flight, which blocks duplicate
            // replies; mCommentCallback re-enables it.
            mCommentLayout.setCommentBtnEnabled(false);
            mRequest.comment(act_type, mUser.getUid(),info .getOriginal_id(), mCommentLayout.getText()
                    .toString(), info.getMsg_id(), mCommentCallback);

        }
    };

    private ResultCallback<SimpleResult> mCommentCallback = new ResultCallback<SimpleResult>() {
        @Override
        public void onCallback(SimpleResult result) {
            hideWaitDialog();
            // On failure the comment dialog stays open with its text, so the user can send again.
            if (result.isSuccess()) {
                mCommentLayout.hideCommentDialog();
                ToastUtil.showToast(mContext, mContext.getString(R.string.str_reply_success),
                        Toast.LENGTH_SHORT);
            } else {
                ToastUtil.showToast(mContext, mContext.getString(R.string.str_reply_fail),
                        Toast.LENGTH_SHORT);
            }
            // Runs on both outcomes so the button is never left disabled.
            mCommentLayout.setCommentBtnEnabled(true);
        }
    };
}
