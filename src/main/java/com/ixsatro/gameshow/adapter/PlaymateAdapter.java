/*
 * Shows PlayMate entries as VideoItemView rows. The Request and the follow-button flag go to each
 * row only when the view is created, while the divider and playmate flags are applied on every
 * bind. changeData replaces the list; addData appends non-empty batches.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.PlayMate;
import com.ixsatro.gameshow.view.VideoItemView;

import java.util.ArrayList;

public class PlaymateAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<PlayMate> mlist;
    private boolean mShowFousBtn;
    private boolean mHideDivier;
    private boolean mIsPlaymate;
    private Request mRequest;
    /**
     * showFousBtn is passed to each new VideoItemView; the two-argument constructor passes true.
     */
    public PlaymateAdapter(Context content, Request request, boolean showFousBtn) {

        mContext = content;
        mShowFousBtn = showFousBtn;
        mRequest = request;
    }

    public void setHideDivier(boolean hideDivier) {
        mHideDivier = hideDivier;
    }

    /**
     * Stored here and passed to each row before bindValue on the next refresh.
     */
    public void isPlaymate(boolean playmate){
        this.mIsPlaymate = playmate;
    }
    public PlaymateAdapter(Context content,Request request) {
        this(content, request,true);
    }

    @Override
    public int getCount() {
        return mlist == null ? 0 : mlist.size();
    }

    @Override
    public PlayMate getItem(int position) {

        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the entry's vid.
        return getItem(position).getVid();
    }

    public void changeData(ArrayList<PlayMate> list) {
        mlist = list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<PlayMate> list) {
        // A null or empty batch is ignored; with no list yet, the given list is adopted rather
        // than copied.
        if (list != null && list.size() != 0) {
            if (mlist == null)
                mlist = list;
            else
                mlist.addAll(list);
            notifyDataSetChanged();
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Request and showFousBtn are read only here, so changing them later does not affect
            // views already built.
            convertView = new VideoItemView(mContext, mRequest, mShowFousBtn);
        }
        VideoItemView videoItemView = (VideoItemView) convertView;
        // Only hidden when the flag is set; nothing here shows the divider again.
        if(mHideDivier){
            videoItemView.setListDivierVisibility(View.GONE);
        }
        // The playmate flag is set before bindValue on every call, so a reused row gets the
        // current value.
        videoItemView.isPlaymate(mIsPlaymate);
        videoItemView.bindValue(getItem(position));
        return convertView;
    }
}
