/*
 * Shows games as rows with a Volley-loaded image, the cat name and a follow count, and hides the
 * layout's follow button, download icon and download count. changeDate replaces the list, addDate
 * appends a page to it, and each change triggers a redraw. Rows are recycled through a holder kept
 * in the view tag.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.tools.ArrayUtils;
import com.ixsatro.gameshow.tools.ImageUtils;
import com.ixsatro.gameshow.widget.WithFousButton;

import java.util.ArrayList;

public class SelectGamesAdapter extends BaseAdapter {

    private ArrayList<Game> mList;

    /**
     * The context is not stored; getView takes it from the parent.
     */
    public SelectGamesAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public Game getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the caller's list by reference, so a later addDate appends into that same list.
     */
    public void changeDate(ArrayList<Game> list) {
        mList = list;
        notifyDataSetChanged();
    }

    /**
     * Appends only when a list was set earlier and the new one is non-empty according to
     * ArrayUtils; otherwise nothing changes and no redraw happens, so the first page must come
     * through changeDate.
     */
    public void addDate(ArrayList<Game> list) {
        if (mList != null && !ArrayUtils.isEmpty(list)) {
            mList.addAll(list);
            notifyDataSetChanged();
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_my_games, null);
            viewHolder.img = (NetworkImageView) convertView.findViewById(R.id.img);
            viewHolder.titleTv = (TextView) convertView.findViewById(R.id.titleTv);
            viewHolder.downConnttv = (TextView) convertView.findViewById(R.id.downCountTv);
            viewHolder.withFousCountTv = (TextView) convertView.findViewById(R.id.withFousCountTv);
            viewHolder.attentionBt = (WithFousButton) convertView.findViewById(R.id.attentionBt);
            // The follow button and download icon are hidden once, when the row is created; no
            // bind step shows them again, so recycled rows keep them hidden.
            viewHolder.attentionBt.setVisibility(View.GONE);
            viewHolder.downloadBt = (ImageView) convertView.findViewById(R.id.download_iv);
            viewHolder.downloadBt.setVisibility(View.GONE);
            viewHolder.img.setDefaultImageResId(R.drawable.default_icon);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Game game = mList.get(position);
        viewHolder.titleTv.setText(game.getCat_name());
        // The follow count is followed by a fixed text suffix, so a count of 12 shows as 12 and
        // then that suffix.
        viewHolder.withFousCountTv.setText(game.getF_count() + "关注");
        viewHolder.downConnttv.setVisibility(View.GONE);
        viewHolder.img.setImageUrl(game.getCat_small_image(), ImageUtils.getImageLoader(parent.getContext()));
        return convertView;
    }

    static class ViewHolder {
        NetworkImageView img;
        TextView titleTv;
        TextView withFousCountTv;
        TextView downConnttv;
        ImageView downloadBt;
        WithFousButton attentionBt;
    }

}
