/*
 * Shows a pull-to-refresh list of root tools loaded from the server. The list view is built in
 * code and added to the tool_lists layout. Pulling down calls loadRootTools and hands successful
 * data to RootToolsAdapter, while pulling up does nothing. A network error shows a fixed message,
 * and any other failure shows the server's message.
 */
package com.ixsatro.gameshow.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.lee.pullrefresh.ui.PullToRefreshBase;
import com.dordero.core.utils.PreferencesUtils;
import com.dordero.core.utils.ToastUtil;
import com.ixsatro.gameshow.R;
import com.ixsatro.gameshow.adapter.RootToolsAdapter;
import com.ixsatro.gameshow.http.ResultCallback;
import com.ixsatro.gameshow.http.rs.RootToolsResult;
import com.ixsatro.gameshow.widget.RefreshableListView;

import java.util.ArrayList;

public class RootToolsActivity extends BaseActivity {

    private RefreshableListView mListView;
    private RootToolsAdapter mAdapter;

    /**
     * Starts this screen from any Context, with no extras.
     */
    public static void active(Context context){
        Intent intent = new Intent(context,RootToolsActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle arg0) {
        setContentView(R.layout.activity_root_tools);
        initView();
        initData();
        super.onCreate(arg0);
    }

    /**
     * Runs after initView, so the refresh callback relies on mAdapter being assigned before any
     * result arrives.
     */
    private void initData() {
        mAdapter = new RootToolsAdapter();
        mListView.setAdapter(mAdapter);
    }

     private void initView() {
         LinearLayout contentView = (LinearLayout) findViewById(R.id.tool_lists);
         mListView = new RefreshableListView(this);
         mListView.getRefreshableView().setBackgroundColor(getResources().getColor(R.color.color_f5f5f5));
         mListView.setListViewDivider();
         // Fills the parent in both directions, so the list takes the whole tool_lists area.
         contentView.addView(mListView, new LinearLayout.LayoutParams(
                 ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
         mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
             @Override
             public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                 mRequest.loadRootTools(new ResultCallback<RootToolsResult>() {
                     @Override
                     public void onCallback(RootToolsResult result) {
                         // Ends the refresh state on every reply, success or failure, before the
                         // outcome is checked.
                         mListView.loadFinished();
                         if (result.isSuccess()) {
                             // The result data is cast to a raw ArrayList for setData.
                             mAdapter.setData((ArrayList) result.getResult_data());
                         } else {
                             if (result.isNetworkErr()) {
                                 ToastUtil.showToast(RootToolsActivity.this, getString(R.string.code_99999), Toast.LENGTH_SHORT);
                             } else {
                                 ToastUtil.showToast(RootToolsActivity.this, result.getMsg(RootToolsActivity.this), Toast.LENGTH_SHORT);
                             }
                         }
                     }
                 });
             }

             @Override
             public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
             }
         });
        setLeftTitleOnClick();
        setBarTitle("ROOT");
         // Clears stored download info through PreferencesUtils each time this screen is built.
         PreferencesUtils.removeDownloadInfo(this);
         // Called after the refresh listener is set, so any refresh that setup or openHeader
         // starts reaches loadRootTools.
         mListView.setup();
         mListView.openHeader();
    }

}
