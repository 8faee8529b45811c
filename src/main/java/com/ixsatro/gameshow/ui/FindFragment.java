/*
 * Shows the discover page as a search bar and five entries, each opening its own screen.
 * onCreateView keeps the inflated view in a field and returns it again on later calls. Because of
 * this, the listeners set in initView are attached only when a new view is inflated.
 */
package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsatro.gameshow.BaseFragment;
import com.ixsatro.gameshow.R;

public class FindFragment extends BaseFragment implements View.OnClickListener {

    private LinearLayout searchLayout;
    private View view;
    private TextView mainpage_square;
    private TextView mainpage_daren;
    private TextView mainpage_hot_video;
    private TextView mainpage_hot_game;
    private TextView mainpage_rock_video;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ensureRequest();
        // A cached view still attached to an old parent is detached so it can be added again. When
        // the view is null or has no parent, the layout is inflated afresh, so a detached cached
        // view is replaced.
        if (view != null && view.getParent() != null) {
            ViewGroup parent = (ViewGroup) view.getParent();
            parent.removeView(view);
        } else {
            view = inflater.inflate(R.layout.fragment_find, null);
            initView(view);
        }
        return view;
    }

    private void initView(View view) {
        searchLayout = (LinearLayout) view.findViewById(R.id.ll_search);
        searchLayout.setOnClickListener(this);
        mainpage_square = (TextView) view.findViewById(R.id.tv_square);
        mainpage_daren = (TextView) view.findViewById(R.id.tv_daren_player);
        mainpage_hot_video = (TextView) view.findViewById(R.id.tv_hot_video);
        mainpage_hot_game = (TextView) view.findViewById(R.id.tv_hot_game);
        mainpage_rock_video = (TextView) view.findViewById(R.id.tv_rock_video);

        mainpage_square.setOnClickListener(this);
        mainpage_hot_video.setOnClickListener(this);
        mainpage_daren.setOnClickListener(this);
        mainpage_rock_video.setOnClickListener(this);
        mainpage_hot_game.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Passes the click to the base fragment first; the chain below then routes by view
        // identity, and a view matching none of the fields is ignored.
        super.onClick(v);
        if (v == searchLayout) {
            SearchActivity.active(mContext);
        } else if (v == mainpage_square) {
            SquareVideoActivity.active(getActivity());
        } else if (v == mainpage_hot_video) {
            WeekHotVideoActivity.active(getActivity());
        } else if (v == mainpage_daren) {
            SuperiorPlayerActivity.active(getActivity());
        } else if (v == mainpage_rock_video) {
            // Unlike the other entries, this one is started with mContext and an extra argument of
            // 0.
            WobbleActivity.active(mContext, 0);
        } else if (v == mainpage_hot_game) {
            HotGameActivity.active(getActivity());
        }
    }

}
