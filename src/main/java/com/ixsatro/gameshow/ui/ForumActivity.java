package com.ixsatro.gameshow.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixsatro.gameshow.R;

/**
 * Shows the web page given in the extra "url" under the title bar, with the extra "title" as its
 * title (activity banners, the recording FAQ). Links on the page open in the same view.
 */
public class ForumActivity extends BaseActivity {

    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum);
        setBarTitle(getIntent().getStringExtra("title"));
        setLeftTitleOnClick();

        mWebView = (WebView) findViewById(R.id.webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // This client makes every link load in this WebView instead of leaving the view.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps it out of any other browser app.
                view.loadUrl(url);
                return true;
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    protected void onDestroy() {
        // mWebView is set in onCreate, so it is there to release when the screen closes.
        mWebView.destroy();
        super.onDestroy();
    }
}
