/*
 * Backs a list of games under FixedHeaderListViewBaseAdapter: changeData replaces the list for a
 * first page and addData appends a later one, each followed by a refresh. getView reuses or
 * creates a GameItemView and, on each bind, hands it the shared Request, the divider choice and
 * the game.
 */
package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ixsatro.gameshow.http.Request;
import com.ixsatro.gameshow.model.Game;
import com.ixsatro.gameshow.view.GameItemView;

import java.util.ArrayList;

/**
 * Game list in which each row is a GameItemView with its follow button. A rebind reads each
 * game's download state again, so notifyDataSetChanged refreshes it.
 */
public class MyGamesAdapter extends FixedHeaderListViewBaseAdapter {
    private ArrayList<Game> mList;
    private Request mRequest;
    private boolean mHideDivier;

    public MyGamesAdapter(Context context, Request request) {
        super(context);
        mRequest = request;
    }

    public void setHideDivier(boolean hideDivier) {
        this.mHideDivier = hideDivier;
    }

    @Override
    public int getType() {
        return 3;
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
        return getItem(position).getId();
    }

    /**
     * Null is allowed and shows no rows; the list object is kept as given, so a later addData
     * appends into it.
     */
    public void changeData(ArrayList<Game> list) {
        this.mList = list;
        notifyDataSetChanged();
    }

    public void addData(ArrayList<Game> list) {
        // A null or empty page changes nothing and skips the refresh.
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
        if (convertView == null) {
            convertView = new GameItemView(mContext);
        }
        GameItemView gameItemView = (GameItemView) convertView;
        // Request and divider are set on every bind, not only on creation, since a recycled row
        // may come from any position.
        gameItemView.setRequest(mRequest);
        gameItemView.showDivier(!mHideDivier);
        gameItemView.bindValue(getItem(position));
        return convertView;
    }
}
