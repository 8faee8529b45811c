package com.ixsatro.gameshow.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Description tab of the game page: a single row with a WebView showing the game's description
 * page. With no address there is no row.
 */
public class GameDescAdapter extends FixedHeaderListViewBaseAdapter {
    private String mUrl;
    private WebView mWebView;
    private ListView mOwnerListView;

    public GameDescAdapter(Context context) {
        super(context);
    }

    /**
     * The list that shows this adapter's row; it is laid out again once the page has loaded,
     * because the row's height follows the page.
     */
    public void setOwnerListView(ListView listView) {
        mOwnerListView = listView;
    }

    public String getUrl() {
        return mUrl;
    }

    public void changeData(String url) {
        mUrl = url;
        // Without a WebView yet, getView loads the address when it creates one.
        if (mWebView != null && !TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        }
        // The row count changes between 0 and 1 with the address.
        notifyDataSetChanged();
    }

    @Override
    public int getType() {
        return 5;
    }

    @Override
    public int getCount() {
        return TextUtils.isEmpty(mUrl) ? 0 : 1;
    }

    @Override
    public String getItem(int position) {
        // Every position gives the address, since there is at most one row.
        return mUrl;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * The one WebView is kept and handed back on every call, so the page is loaded once per
     * address and not again on each rebind.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mWebView == null) {
            mWebView = new WebView(mContext);
            // ListView rows need AbsListView.LayoutParams; WRAP_CONTENT lets the loaded page set
            // the row height.
            mWebView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            mWebView.getSettings().setJavaScriptEnabled(true);
            // Links open inside the row instead of an outside browser.
            mWebView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading here and returning true keeps navigation inside this WebView.
                    view.loadUrl(url);
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    // The row's height is only known once the page has loaded, so the list is
                    // measured again.
                    mOwnerListView.requestLayout();
                }
            });
            // Loaded once on creation; later addresses arrive through changeData.
            mWebView.loadUrl(mUrl);
        }
        return mWebView;
    }
}
