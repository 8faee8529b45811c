/*
 * Flattens a list of hot comments and a list of all comments into one sectioned list model, where
 * each entry is a Data holding a type tag and either a section title string or a Comment.
 * changeData rebuilds the model from scratch, addData merges a further page into it, and both end
 * with notifyDataSetChanged. getView switches on the entry type to build either a plain title
 * TextView or an inflated comment row. A comment row's like button sends a praise request through
 * the shared Request; on success it updates the Comment in place and redraws. mOnCommentTextClick
 * is read when a row is bound and mUpType when a like is tapped, so their setters must be called
 * before then.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.SimpleResult;
import com.ixsatro.gameshow.model.Comment;
import com.ixsatro.gameshow.model.User;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.tools.ToastUtil;
import com.ixsatro.gameshow.tools.UiUtil;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.view.CircleImageView;
import com.ixsatro.gameshow.view.CommentTextView2;

import java.util.ArrayList;

public class CommentAdapter extends FixedHeaderListViewBaseAdapter {
    /**
     * Flattened model in fixed order: optional hot title, hot comments, optional all title, all
     * comments.
     */
    private ArrayList<Data> mList;
    private Context mContext;
    /**
     * Passed unchanged as the first argument of Request.praise; stays 0 until setUpType is called.
     */
    protected int mUpType;
    protected Request mRequest;
    /**
     * One-shot flag, set and cleared within a single getView call, that hides the divider of the
     * row just above the all title.
     */
    private boolean mNeedHideDiver;

    public CommentAdapter(Context context, Request request) {
        super(context);
        mList = new ArrayList<Data>();
        this.mRequest = request;
        mContext = context;

    }

    public void setUpType(int upType) {
        this.mUpType = upType;
    }

    @Override
    public int getCount() {
        return null == mList ? 0 : mList.size();
    }

    @Override
    public Data getItem(int position) {
        return mList.get(position);
    }

    /**
     * Title rows have no Comment, so they all report id 0; comment rows report the id of their
     * Comment.
     */
    @Override
    public long getItemId(int position) {
        long id = 0;
        Data data = getItem(position);
        if (data.type == Data.TYPE_HOT_COMMENT || data.type == Data.TYPE_ALL_COMMENT) {
            Comment comment = (Comment) data.data;
            id = comment.getId();
        }
        return id;
    }

    /**
     * Must match the four Data type constants (0 to 3), because getItemViewType returns the entry
     * type directly and ListView requires it to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        Data data = getItem(position);
        return data.type;
    }

    /**
     * Replaces the whole model, adding each title only when its list has entries. Example: 2 hot
     * and 3 all comments give 1 + 2 + 1 + 3 = 7 entries; no hot and 3 all give 4.
     */
    public void changeData(ArrayList<Comment> hotList, ArrayList<Comment> allList) {
        mList.clear();
        int size = 0;
        int i = 0;
        if (hotList != null && hotList.size() != 0) {
            mList.add(new Data(Data.TYPE_HOT_TITLE, "热门评论"));
            size = hotList.size();
            for (i = 0; i < size; i++) {
                mList.add(new Data(Data.TYPE_HOT_COMMENT, hotList.get(i)));
            }
            if (allList != null) {
                size = allList.size();
                if (size > 0) {
                    mList.add(new Data(Data.TYPE_ALL_TITLE, "全部评论"));
                    for (int j = 0; j < size; j++) {
                        mList.add(new Data(Data.TYPE_ALL_COMMENT, allList.get(j)));
                    }
                }
            }
        } else if (allList != null) {
            size = allList.size();
            if (size > 0) {
                mList.add(new Data(Data.TYPE_ALL_TITLE, "全部评论"));
                for (int j = 0; j < size; j++) {
                    mList.add(new Data(Data.TYPE_ALL_COMMENT, allList.get(j)));
                }
            }
        }
        notifyDataSetChanged();

    }

    /**
     * With hot comments: nothing is added while the model is still empty, and hot comments are
     * prepended only if the model does not already start with the hot title, otherwise this page's
     * hot list is dropped. All comments are then appended. Without hot comments, all comments are
     * appended with no title, so an empty model gains rows with no header.
     */
    public void addData(ArrayList<Comment> hotList, ArrayList<Comment> allList) {
        if (hotList != null && hotList.size() != 0) {
            if (mList.size() == 0) {
                return;
            }
            Data firstData = mList.get(0);
            int type = firstData.type;
            if (type != Data.TYPE_HOT_TITLE) {// 热评title
                if (hotList != null && hotList.size() > 0) {
                    int size = hotList.size();
                    // Walking backwards while inserting at index 0 keeps the hot comments in their
                    // original order, and the title inserted afterwards ends up first.
                    for (int i = size - 1; i >= 0; i--) {
                        mList.add(0, new Data(Data.TYPE_HOT_COMMENT, hotList.get(i)));
                    }
                    mList.add(0, new Data(Data.TYPE_HOT_TITLE, "热门评论"));
                }
            }
            if (allList != null) {
                // The last entry is a hot comment only when nothing follows the hot section yet,
                // so the all title is added once.
                Data lastData = mList.get(mList.size() - 1);
                if (lastData.type == Data.TYPE_HOT_COMMENT) {
                    // 全部评论的title
                    mList.add(new Data(Data.TYPE_ALL_TITLE, "全部评论"));
                }
                int size = allList.size();
                for (int i = 0; i < size; i++) {
                    mList.add(new Data(Data.TYPE_ALL_COMMENT, allList.get(i)));
                }
            }
        } else if (allList != null) {
            int size = allList.size();
            for (int i = 0; i < size; i++) {
                mList.add(new Data(Data.TYPE_ALL_COMMENT, allList.get(i)));
            }
        }

        notifyDataSetChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int type = getItemViewType(position);
        Data data = getItem(position);
        ViewHolder viewHolder = null;
        // A recycled view is reused only if its holder was built for the same entry type, since a
        // title TextView cannot host a comment row or the reverse.
        if (convertView != null) {
            viewHolder = (ViewHolder) convertView.getTag();
            if (viewHolder != null && viewHolder.type != type) {
                convertView = null;
            }
        }

        if (null == convertView) {
            if (type == Data.TYPE_ALL_COMMENT || type == Data.TYPE_HOT_COMMENT) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment,
                        null);
                viewHolder = new ViewHolder();
                viewHolder.img = (CircleImageView) convertView.findViewById(R.id.headImg);
                viewHolder.praiseImg = (ImageView) convertView.findViewById(R.id.praise_img);
                viewHolder.nickNameTv = (TextView) convertView.findViewById(R.id.nickNameTv);
                viewHolder.contentTv = (CommentTextView2) convertView.findViewById(R.id.contentTv);
                viewHolder.publish_data_tv = (TextView) convertView.findViewById(R.id.publish_data_tv);
                viewHolder.praiseCountTv = (TextView) convertView.findViewById(R.id.praise_count_tv);
                viewHolder.sexImg = (ImageView) convertView.findViewById(R.id.sex_img);
                viewHolder.img.setDefaultImageResId(R.drawable.header_default_icon);
                viewHolder.list_divier = convertView.findViewById(R.id.list_divier);
                viewHolder.type = type;
                viewHolder.contentTv.setRequest(mRequest);
                convertView.setTag(viewHolder);


            } else {
                // Title rows are built in code with 10 px vertical padding; their holder records
                // only the type, for the recycling check.
                TextView title = new TextView(mContext);
                title.setGravity(Gravity.CENTER);
                AbsListView.LayoutParams params = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                title.setLayoutParams(params);
                title.setPadding(0, 10, 0, 10);
                title.setBackgroundResource(R.color.divider_line_color);
                convertView = title;
                viewHolder = new ViewHolder();
                viewHolder.type = type;
                convertView.setTag(viewHolder);
            }


        }

        if (type == Data.TYPE_ALL_TITLE || type == Data.TYPE_HOT_TITLE) {
            String title = (String) data.data;
            ((TextView) convertView).setText(title);
        } else {

            // Hides the divider under the last row before the all title. Example: for [hot title,
            // c1, c2, all title, c3], position 2 sees the all title next and loses its divider,
            // while c1 and c3 keep theirs. The final row has no next entry to check.
            if (position < getCount() - 1) {
                Data next = getItem(position + 1);
                if (next.type == Data.TYPE_ALL_TITLE) {
                    mNeedHideDiver = true;
                }
            }

            // The flag is reset at once so it cannot affect the next bound row, and recycled rows
            // must be set VISIBLE again explicitly.
            if (mNeedHideDiver) {
                mNeedHideDiver = false;
                viewHolder.list_divier.setVisibility(View.GONE);
            } else {
                viewHolder.list_divier.setVisibility(View.VISIBLE);
            }

            final Comment comment = (Comment) data.data;
            viewHolder.nickNameTv.setText(comment.getNick());
            viewHolder.sexImg.setImageLevel(comment.getSex());
            // 回复
            String preText = "";
            // A reply (pid above 0 with a non-empty target nick) gets a prefix naming the target
            // user before its text.
            if (comment.getPid() > 0 && !TextUtils.isEmpty(comment.getTo_nick())) {
                preText = "回复@" + comment.getTo_nick() + ":";
            }
            // The comment is attached to the content view under R.id.content because one click
            // listener, mOnCommentTextClick, serves every row and receives only the clicked view.
            UiUtil.setViewTagValue(viewHolder.contentTv, R.id.content, comment);
            viewHolder.contentTv.setCommentText(preText + comment.getContent());
            viewHolder.contentTv.setOnClickListener(mOnCommentTextClick);
            viewHolder.publish_data_tv.setText(StringUtils.getDateString(comment.getAdd_time()));
            // A count of 0 shows as empty text instead of 0.
            viewHolder.praiseCountTv.setText(String.valueOf((comment.getUp_count() == 0 ? "" : comment.getUp_count())));
            String imgUrl = comment.getHead_image_url();
            viewHolder.img.setImageUrl(imgUrl, ImageUtils.getImageLoader(mContext));
            if (comment.getPraised() > 0) {
                viewHolder.praiseImg.setImageResource(R.drawable.praiseed_icon);
            } else {
                viewHolder.praiseImg.setImageResource(R.drawable.praise_icon);
            }
            // These listeners capture this row's comment and are replaced on every bind, so a
            // recycled row opens the player of its current comment.
            viewHolder.img.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayerInfoActivity.active(mContext, comment.getUid());
                }
            });
            viewHolder.nickNameTv.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    PlayerInfoActivity.active(mContext, comment.getUid());
                }
            });

            viewHolder.praiseImg.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A null user from the inherited checkUserLogin makes the click do nothing; an
                    // already praised comment only shows a toast and sends no request.
                    User user = checkUserLogin();
                    if (user != null) {
                        if (comment.getPraised() > 0) {
                            ToastUtil.showToast(mContext, R.string.code_1062, 0);
                        } else {
                            ResultCallback<SimpleResult> callback = new ResultCallback<SimpleResult>() {
                                @Override
                                public void onCallback(SimpleResult result) {

                                    // On success the Comment is changed locally, with the praised
                                    // flag set and the count increased by one, and
                                    // notifyDataSetChanged redraws the icon and count; on failure
                                    // the server message is shown and nothing changes.
                                    if (result.isSuccess()) {
                                        comment.setPraised(1);
                                        comment.setUp_count(comment.getUp_count() + 1);
                                        notifyDataSetChanged();
                                    } else {
                                        ToastUtil.showToast(mContext, result.getMsg(mContext), 0);
                                    }

                                }
                            };
                            mRequest.praise(mUpType,user.getUid(), comment.getId(), callback);
                        }
                    }

                }
            });
        }

        return convertView;
    }

    private View.OnClickListener mOnCommentTextClick;

    public void setOnCommentTextClick(View.OnClickListener listener) {
        mOnCommentTextClick = listener;
    }

    /**
     * Entry of the flattened model: title entries hold a String and comment entries hold a
     * Comment, and getView and getItemId cast data according to type.
     */
    public static class Data<T> {
        public static final int TYPE_HOT_TITLE = 0;
        public static final int TYPE_ALL_TITLE = 1;
        public static final int TYPE_HOT_COMMENT = 2;
        public static final int TYPE_ALL_COMMENT = 3;
        public int type;
        public T data;

        public Data(int type, T data) {
            this.type = type;
            this.data = data;
        }

        public boolean isComment() {
            return this.type == TYPE_HOT_COMMENT || this.type == TYPE_ALL_COMMENT;
        }
    }

    /**
     * type records which entry type the view was built for; title holders leave every view field
     * null.
     */
    static class ViewHolder {
        int type;
        TextView nickNameTv;
        CommentTextView2 contentTv;
        CircleImageView img;
        ImageView praiseImg;
        TextView publish_data_tv;
        TextView praiseCountTv;
        ImageView sexImg;
        View list_divier;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getType() {
        return 4;
    }

}
