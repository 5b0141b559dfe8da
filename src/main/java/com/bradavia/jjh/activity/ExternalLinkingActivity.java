/*
 * Loads the address passed in the url extra into a MyWebView with caching off, a transparent
 * background and pull-to-refresh. Links open inside the same view, and on a load error a bundled
 * no_wifi page replaces the content. A pull clears the history and reloads the stored url, and
 * onDestroy clears the cache and history.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.view.MyWebView;

public class ExternalLinkingActivity extends BaseActivity{
    private MyWebView webView;
    /**
     * Set once in initData from the intent. Refresh reloads this address rather than the page
     * shown, so it also leaves the error page or a followed link.
     */
    private String url;
    private SwipeRefreshLayout swipe;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_external_linking);
    }

    @Override
    protected void initView() {
        webView = (MyWebView) findViewById(R.id.webview);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        // LOAD_NO_CACHE makes every load fetch from the network.
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loadUrl keeps navigation inside this WebView instead of
                // passing the link to another app.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.i("haha","错误码："+errorCode);
                // Replaces the failed page with a bundled asset page; a pull-to-refresh then tries
                // url again.
                webView.loadUrl("file:///android_asset/html/no_wifi.html");
            }
        });
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        //SwipeRefreshLayout
        swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                webView.clearHistory();
                webView.loadUrl(url);
                // loadUrl returns before the page finishes loading, so the spinner is turned off
                // at once.
                swipe.setRefreshing(false);
            }
        });
        swipe.setColorSchemeColors(0xFF00FF00, 0xFFFFFFFF, 0xFF00FF00, 0xFFFFFFFF);
        swipe.setRefreshing(false);
    }

    @Override
    protected void initData() {
        url = getIntent().getStringExtra("url");
        LogUtils.i("haha", "url" + this.url);
        webView.loadUrl(url);
    }

    @Override
    protected void formatContent() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // true also deletes the WebView's cached files on disk.
        webView.clearCache(true);
        webView.clearHistory();
    }
}
