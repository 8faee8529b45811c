/*
 * Shows a list of news entries, each pairing an original post (nick, image, content, date) with
 * the act that refers to it (user row and message). getView reuses row views through a ViewHolder,
 * then setData fills the row and re-attaches click listeners. Clicks go through action, which
 * opens an activity chosen by a type code and id. The Request must be set before rows are first
 * built, because it is handed to the two CommentTextViews only when a row is created. Tapping the
 * reply control of a row with message type 1 passes its Info to the registered IReplyCallBack.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Info;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.tools.StringUtils;
import com.ixsatro.gameshow.ui.ForwordInfoActivity;
import com.ixsatro.gameshow.ui.GamesActivity;
import com.ixsatro.gameshow.ui.PlayerInfoActivity;
import com.ixsatro.gameshow.ui.VideoInforActivity;
import com.ixsatro.gameshow.view.CommentTextView;
import com.ixsatro.gameshow.view.UserItemView;

import java.util.ArrayList;

public class MyNewsAdapter extends BaseAdapter {

    /**
     * Holds the list passed in, not a copy, so addData grows the caller's list too.
     */
    private ArrayList<Info> mData;

    /**
     * May stay null, in which case reply taps do nothing.
     */
    private IReplyCallBack mReplyCallBack;

    /**
     * Passed to each row's CommentTextViews only when the row is created, so rows built before
     * setRequest keep the earlier value.
     */
    private Request mRequest;

    /** The @nick links of the rows look their user up with it. */
    public void setRequest(Request request) {
        mRequest = request;
    }

    public void setmReplyCallBack(IReplyCallBack mReplyCallBack) {
        this.mReplyCallBack = mReplyCallBack;
    }

    /**
     * Replaces the whole list; passing null makes getCount return 0.
     */
    public void changeData(ArrayList<Info> data) {
        this.mData = data;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Info> data) {
        // With no list yet, the given list is adopted as is, even when it is null or empty.
        if (mData == null) {
            changeData(data);
        } else if (data != null && data.size() > 0) {
            mData.addAll(data);
            notifyDataSetChanged();
        }
    }


    @Override
    public int getCount() {
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mData == null ? -1 : mData.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when there is no view to reuse; otherwise the holder stored
        // in its tag is taken back.
        ViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_infos, null);
            viewHolder.info_content_layout = convertView.findViewById(R.id.info_content_layout);
            // Setup done once per row view: background, hidden follow button, Request for both
            // comment views, and the default image.
            viewHolder.info_content_layout.setBackgroundResource(R.color.f7f7f7);
            View withBtn = convertView.findViewById(R.id.with_fous_bt);
            if (withBtn != null)
                withBtn.setVisibility(View.GONE);
            viewHolder.infoNickTv = (CommentTextView) convertView.findViewById(R.id.nickTv);
            viewHolder.infoContentTv = (TextView) convertView.findViewById(R.id.contentTv);
            viewHolder.infoDateTv = (TextView) convertView.findViewById(R.id.dateTv);
            viewHolder.infoImg = (NetworkImageView) convertView.findViewById(R.id.img);
            viewHolder.userItem = (UserItemView) convertView.findViewById(R.id.user_item);
            viewHolder.commentInfoTv = (CommentTextView) convertView.findViewById(R.id.comment_info);
            viewHolder.infoNickTv.setRequest(mRequest);
            viewHolder.commentInfoTv.setRequest(mRequest);

            viewHolder.infoImg.setDefaultImageResId(R.drawable.default_icon);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();
        // The divider and pull image are hidden on every bind, the pull image after setData has
        // run.
        viewHolder.userItem.setListDivierVisibility(View.GONE);
        setData(convertView.getContext(), position, viewHolder);
        viewHolder.userItem.setPullImgVisibility(View.GONE);
        return convertView;
    }

    private void setData(final Context context, int position, ViewHolder viewHolder) {
        final Info info = (Info) getItem(position);
        //设置源信息的内容
        String original_nick = info.getOriginal_nick();
        // The nick always gets an "@" prefix; an empty or null nick leaves only "@".
        viewHolder.infoNickTv.setCommentText("@" + (TextUtils.isEmpty(original_nick) ? "" : original_nick));
        viewHolder.infoImg.setImageUrl(info.getOriginal_image_url(), ImageUtils.getImageLoader(context));

        String original_content = info.getOriginal_content();
            viewHolder.infoContentTv.setText(original_content);

        viewHolder.infoDateTv.setText(StringUtils.getDateString(info.getOriginal_add_time()));
            //设置新的内容
            viewHolder.userItem.setHidePullImageView(true);
            viewHolder.userItem.bindValue(info.getAct_uid(), info.getAct_image_url(), info.getAct_nick(), info.getAct_sex(), info.getAct_add_time());
            viewHolder.commentInfoTv.setInfoText(info.getAct_msg(), info.getAct_content());
        // Listeners are set again on every bind so that a reused row opens the item of its current
        // Info, not of the row it showed before.
        viewHolder.info_content_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The content block opens the original item, while the user row and the comment
                // text both open the act item.
                action(context, info.getOriginal_type(), info.getOriginal_id());
            }
        });
        viewHolder.userItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action(context, info.getAct_type(), info.getAct_id());
            }
        });
        viewHolder.commentInfoTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                action(context, info.getAct_type(), info.getAct_id());
            }
        });
        // Only message type 1 shows the reply control; other types hide it, so a reused row does
        // not keep one from an earlier entry.
        if (info.getMsg_type() == 1) {
            viewHolder.userItem.setTvReplyVisibility(View.VISIBLE);
            viewHolder.userItem.setTvReplyCliecked(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The callback is read when tapped, so one set after binding still receives
                    // the Info.
                    if (mReplyCallBack != null) {
                        mReplyCallBack.onReplyMessage(info);
                    }
                }
            });
        } else
            viewHolder.userItem.setTvReplyVisibility(View.GONE);
    }

    /**
     * Maps a type code to the screen opened with the id: 2 opens VideoInforActivity, 3
     * ForwordInfoActivity, 5 GamesActivity, 6 PlayerInfoActivity. Any other code, e.g. 4, does
     * nothing.
     */
    private void action(Context context, int type, int id) {
        switch (type) {
            case 2:
                VideoInforActivity.active(context, id);
                break;
            case 3:
                ForwordInfoActivity.active(context, id);
                break;
            case 5:
                GamesActivity.active(context, id);
                break;
            case 6:
                PlayerInfoActivity.active(context, id);
                break;
            default:
                break;

        }
    }

    /**
     * Caches the views found when a row is inflated, so later binds skip findViewById.
     */
    static class ViewHolder {
        View info_content_layout;
        CommentTextView infoNickTv;
        TextView infoContentTv;
        TextView infoDateTv;
        NetworkImageView infoImg;
        UserItemView userItem;
        CommentTextView commentInfoTv;
    }

    /**
     * Receives the Info of the row whose reply control was tapped.
     */
    public interface IReplyCallBack {

        public void onReplyMessage(Info info);
    }
}
