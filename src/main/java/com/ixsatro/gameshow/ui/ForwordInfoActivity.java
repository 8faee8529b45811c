/*
 * Shows one forwarded item as a list header above a paged list of hot and regular comments, with a
 * comment bar at the bottom for posting comments or replies. The static active overloads pack a
 * forward id, a type and sometimes a serialized PlayMate or Video, so the header can be drawn
 * before any request returns. loadData sends a hot-comments request and a detail request one after
 * the other without waiting on either. The hot-comments callback then starts the paged comment
 * request, so the adapter gets both lists together. Tapping a comment caches it in the comment bar
 * and opens a bottom dialog; its reply action switches the bar to reply mode, and sending uses the
 * cached comment's id as the parent, or 0 for a top-level comment.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.AndroidUtils;
import com.dordero.core.utils.LogUtils;
import com.ixsatro.gameshow.Controller;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.CommentAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.CommentListResult;
import com.ixsatro.gameshow.http.rs.ReprintResult;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.PlayMate;
import com.ixsatro.gameshow.model.ReprintDetail;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.model.Video;
import com.ixsatro.gameshow.tools.ArrayUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.view.BottomDialog;
import com.ixsatro.gameshow.view.CommentTextView2;
import com.ixsatro.gameshow.view.HideKeyboardLayout;
import com.ixsatro.gameshow.view.VideoItemView;
import com.ixsatro.gameshow.widget.CommentLayout;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class ForwordInfoActivity extends BaseActivity {

    private static final String EXTRA_FORWORD_ID = "fid";

    private static final String EXTRA_VIDEO = "VIDEO";
    //转发类型
    private static final String EXTRA_TYPE = "ftype";

    private static final String EXTRA_PLAYMATE = "playmate";

    /**
     * onCreate binds the header from the intent only when the type extra equals one of these two
     * values; any other type leaves the header empty until the detail response arrives.
     */
    private static final int TYPE_PLAYMATE = 3;

    private static final int TYPE_VIDEO = 2;

    private static final String EXTRA_IS_COMMENT = "is_comment";

    private RefreshableListView mListView;
    private CommentAdapter mAdapter;

    private Controller mController;
    /**
     * mAllCommentlist holds only the page returned last. mHotCommentlist changes only when a
     * hot-comments request succeeds, so after a failure it keeps its previous value, which is null
     * before the first success.
     */
    private ArrayList<Comment> mAllCommentlist, mHotCommentlist;

    private VideoItemView mHeaderView;

    /**
     * Zero-based page number. hasMoreData assumes 10 comments per page.
     */
    private int pageIndex = 0;
    private int forwordId;
    private int loginUserId;

    /**
     * Total comment count from the last successful comment-list response, compared against
     * pageIndex to decide whether a pull-up may load another page.
     */
    private int totalCount;

    private CommentLayout mCommentLayout;

    public static void active(Context context, PlayMate playmate) {
        Intent intent = new Intent(context, ForwordInfoActivity.class);
        intent.putExtra(EXTRA_PLAYMATE, playmate);
        intent.putExtra(EXTRA_TYPE, TYPE_PLAYMATE);
        intent.putExtra(EXTRA_FORWORD_ID, playmate.getRid());
        context.startActivity(intent);
    }

    public static void active(Context context, Video video) {
        active(context, video, false);
    }

    public static void active(Context context, Video video, boolean isComment) {
        Intent intent = new Intent(context, ForwordInfoActivity.class);
        intent.putExtra(EXTRA_VIDEO, video);
        intent.putExtra(EXTRA_TYPE, TYPE_VIDEO);
        intent.putExtra(EXTRA_FORWORD_ID, video.getRid());
        intent.putExtra(EXTRA_IS_COMMENT, isComment);
        context.startActivity(intent);
    }

    /**
     * This overload sets no type extra, so type reads as 0 in onCreate and the header is filled
     * only by the detail response.
     */
    public static void active(Context context, int rid) {
        Intent intent = new Intent(context, ForwordInfoActivity.class);
        intent.putExtra(EXTRA_FORWORD_ID, rid);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        LogUtils.d("onCreate");
        super.onCreate(arg0);
        mController = Controller.getInstance(mContext);
        Intent intent = this.getIntent();
        // Defaults to 0 when the extra is missing, and that value is then sent in every request.
        this.forwordId = intent.getIntExtra(EXTRA_FORWORD_ID, 0);
        mAdapter = new CommentAdapter(this, mRequest);
        mAdapter.setUpType(5);
        mAdapter.setOnCommentTextClick(mCommentTextClick);
        // initView must run before the header binding below, because mHeaderView is created there.
        initView();
        int type = intent.getIntExtra(EXTRA_TYPE, 0);
        if (type == TYPE_PLAYMATE) {
            PlayMate p = (PlayMate) intent.getSerializableExtra(EXTRA_PLAYMATE);
            if (p != null) mHeaderView.bindValue(p);
        } else if (type == TYPE_VIDEO) {
            Video v = (Video) intent.getSerializableExtra(EXTRA_VIDEO);
            if (v != null) mHeaderView.bindValue(v);
        }
    }


    private void initView() {
        this.setContentView(R.layout.activity_info_common);
        this.setBarTitle("正文");
        mCommentLayout = (CommentLayout) this.findViewById(R.id.comment);
        mCommentLayout.setOnClickListener(this.mCommentClickListener);
        // Mode 1 is the normal comment bar; mReplyClickListener switches it to mode 2 for
        // replying.
        mCommentLayout.showCommentLayout(1);
        FrameLayout rootView = (FrameLayout) findViewById(R.id.content);
        mListView = new RefreshableListView(this);
        rootView.removeAllViews();
        // Overrides reset so that whenever this layout resets, the comment bar also returns to its
        // previous state, for example out of reply mode.
        HideKeyboardLayout fl = new HideKeyboardLayout(this) {
            @Override
            protected void reset() {
                super.reset();
                if (mCommentLayout != null) {
                    mCommentLayout.resetToPreviousState();
                }
            }
        };
        fl.addView(mListView);
        rootView.addView(fl);
        mHeaderView = new VideoItemView(this, mRequest);
        mHeaderView.setForwordContentClickable(false);
        mHeaderView.setOnCommentClickListener(new VideoItemView.OnCommentClickListener() {
            @Override
            public void onComment() {
                mCommentLayout.select();
            }
        });
        mListView.getRefreshableView().setDivider(null);
        mListView.addHeaderView(mHeaderView);
        mListView.setup();
        mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always starts again from the first page and reloads the header detail
                // as well.
                pageIndex = 0;
                loadData();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example with totalCount 25: at pageIndex 1, 25 > 20, so page 2 is requested; at
                // pageIndex 2, 25 > 30 is false and loading stops.
                boolean hasMoreData = hasMoreData();
                if (hasMoreData) {
                    pageIndex++;
                    loadData();
                } else {
                    // No request is sent on this branch, so the refresh state is ended here
                    // instead of in a callback.
                    loadFinished();
                    mListView.setHasMoreData(hasMoreData);
                    ToastUtil.showToast(mContext, R.string.no_more_data, Toast.LENGTH_SHORT);
                }
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int type = UiUtil.getViewTagIntegerValue(view, R.id.fixed_tag_type);
                Object tagData = UiUtil.getViewTagValue(view, R.id.fixed_tag_data);
                // Only rows whose type tag is 4 and whose data is a comment open the dialog;
                // clicks on any other row are ignored.
                if (tagData != null && type == 4) {
                    CommentAdapter.Data data = (CommentAdapter.Data) tagData;
                    if (data.isComment()) {
                        mComment = (Comment) data.data;
                        mCommentLayout.cacheComment(mComment);
                        showDialog();
                    }
                }
            }
        });
        setLeftTitleOnClick();
        // The post-success callback also calls openHeader after resetting pageIndex, so it serves
        // as the entry point for reloading the screen.
        mListView.openHeader();
    }


    private void showDialog() {
        // Reads the comment back from the comment bar, so callers must call cacheComment before
        // calling showDialog.
        Comment comment = this.mCommentLayout.getCacheComment();
        if (comment != null) {
            int report_id = comment.getId();
            // Stays 0 when no user is logged in.
            int userId = 0;
            BottomDialog dialog = new BottomDialog(mContext);
            dialog.show();
            User user = mController.getUser();
            if (user != null) userId = user.getUid();
            dialog.setReplyCommentParams(true, userId, comment.getUid(), report_id, 3);
            dialog.setOnClickListener(mReplyClickListener);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        User loginUser = mController.getUser();
        // Kept in a field because reprintHotCommentCallback reuses it when it sends the chained
        // comment-list request.
        loginUserId = (loginUser != null) ? loginUser.getUid() : 0;
        mRequest.loadReprintHotComments(forwordId, loginUserId, reprintHotCommentCallback);
        // The comment list itself is not requested here; it is sent from reprintHotCommentCallback
        // once the hot list has arrived.
        mRequest.loadReprintDetail(forwordId, loginUserId, pageIndex, rerintDetailCallback);
    }


    private void loadFinished() {
        mListView.loadFinished();
    }

    private boolean hasMoreData() {
        return totalCount > (pageIndex + 1) * 10;
    }

    private void networkErr() {
        // After a failed later page, pageIndex is rolled back so the next pull-up asks for the
        // same page again. On the first page, the error view is shown only when the list is still
        // empty; otherwise a toast is shown.
        if (pageIndex > 0) {
            pageIndex--;
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        } else if (mListView.isEmpty()) {
            mListView.networkErr();
        } else {
            ToastUtil.showToast(mContext, R.string.not_active_network, Toast.LENGTH_SHORT);
        }
    }

    private View.OnClickListener mCommentTextClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommentTextView2 ctv = (CommentTextView2) v;
            // Taps on the nickname part are left alone here; only taps on the comment text open
            // the reply dialog.
            if (!ctv.isClickNick()) {
                // The comment is read from the view's tag under R.id.content.
                mComment = (Comment) UiUtil.getViewTagValue(v, R.id.content);
                if (mComment != null) {
                    mCommentLayout.cacheComment(mComment);
                    showDialog();
                }
            }
        }
    };
    //要回复的评论
    private Comment mComment;

    private View.OnClickListener mReplyClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            User user = checkUserLogin();
            // The bar switches to reply mode only when checkUserLogin returns a user and a comment
            // has already been selected.
            if (user != null && mComment != null) {
                mCommentLayout.showCommentLayout(2);
                mCommentLayout.cacheComment(mComment);
                mCommentLayout.setHint("回复@" + mComment.getNick() + ":");
            }
        }
    };

    private View.OnClickListener mCommentClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The cast holds because this listener is attached only to mCommentLayout in initView.
            CommentLayout cl = (CommentLayout) v;
            Comment comment = cl.getCacheComment();
            User user = checkUserLogin();
            if (user != null) {
                AndroidUtils.hideKeyboard(v);
                ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {
                    @Override
                    public void onCallback(SimpleResult data) {
                        // On success the input is cleared and the list reloads from the first
                        // page, so the new comment appears in a fresh list.
                        if (data.isSuccess()) {
                            mCommentLayout.clear();
                            pageIndex = 0;
                            mListView.openHeader();
                        } else {
                            ToastUtil.showToast(mContext, data.getMsg(mContext), Toast.LENGTH_SHORT);
                        }
                        // Runs on both outcomes, so the send button is disabled only while a
                        // request is in flight. This keeps repeated taps from posting duplicates.
                        mCommentLayout.setCommentBtnEnabled(true);
                    }
                };

                mCommentLayout.setCommentBtnEnabled(false);
                // A cached comment makes this a reply, using that comment's id as the parent; with
                // none cached, 0 is sent and the comment is top-level.
                if (comment != null) {
                    mRequest.comment(5, user.getUid(), forwordId, mCommentLayout.getText().toString(), comment.getId(), callback);
                } else {
                    mRequest.comment(5, user.getUid(), forwordId, mCommentLayout.getText().toString(), 0, callback);
                }
            }
        }
    };

    private ResultCallback<CommentListResult> reprintCommentCallback = new ResultCallback<CommentListResult>() {
        @Override
        public void onCallback(CommentListResult result) {
            loadFinished();
            if (result.isSuccess()) {
                totalCount = result.getTotalCount();
                mAllCommentlist = result.getList();
                // Page 0 replaces the adapter contents, or shows the no-data view when ArrayUtils
                // reports the lists empty. Later pages are appended.
                if (pageIndex == 0) {
                    if (ArrayUtils.isEmpty(mHotCommentlist, mAllCommentlist)) {
                        mListView.noData();
                    } else {
                        mListView.setAdapter(mAdapter);
                        mAdapter.changeData(mHotCommentlist, mAllCommentlist);
                    }
                } else {
                    mAdapter.addData(mHotCommentlist, mAllCommentlist);
                }
            } else {
                if (result.isNetworkErr()) {
                    networkErr();
                } else {
                    ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
                }
            }
        }
    };
    private ResultCallback<CommentListResult> reprintHotCommentCallback = new ResultCallback<CommentListResult>() {
        @Override
        public void onCallback(CommentListResult result) {
            // A failed hot request is ignored here, and the comment list is still requested on the
            // next line.
            if (result.isSuccess()) {
                mHotCommentlist = result.getList();
            }
            // Reads pageIndex when this callback runs, not when loadData ran, so a pageIndex
            // change in between affects which page is loaded.
            mRequest.loadReprintComments(forwordId, loginUserId, pageIndex, reprintCommentCallback);
        }
    };

    private ResultCallback<ReprintResult> rerintDetailCallback = new ResultCallback<ReprintResult>() {
        @Override
        public void onCallback(ReprintResult result) {
            loadFinished();
            if (result.isSuccess()) {
                ReprintDetail video = result.getResult_data();
                // Replaces whatever the header got from the intent with the detail from the
                // server.
                mHeaderView.bindValue(video);
            } else {
                ToastUtil.showToast(mContext, result.getMsg(mContext), Toast.LENGTH_SHORT);
            }
        }
    };
}
