/*
 * Shows the coupon-claim web page in a WebView. The URL is built from the base URL, branch number,
 * username and token. The page is reloaded by pulling down or by page script calling
 * jsObj.refresh(), which goes through a Handler. Load errors swap in a bundled offline page.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.view.MyWebView;

public class GetCouponsActivity extends BaseActivity {
	private MyWebView webView;
	private SwipeRefreshLayout swipe;
	/**
	 * Stays null until initData builds it; the initial load, pull-to-refresh and the Handler
	 * reload all read it.
	 */
	private String url;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_integral_exchange);
		setTitleText("领取优惠券");
		setOnback(this);
	}

	@Override
	protected void initView() {
		webView =  (MyWebView) findViewById(R.id.webview);
		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// History is cleared so Back does not return to pages from before the reload; the
				// spinner is stopped right after the load call, not when the page finishes.
				webView.clearHistory();
				webView.loadUrl(url);
				swipe.setRefreshing(false);
			}
		});

		swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN, Color.WHITE);
		swipe.setRefreshing(false);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Exposes JavaScriptObject to page script under the name jsObj.
		webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");
		// Alpha 0 makes the WebView background fully transparent.
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		inits();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void initData() {
		// Branch number, username and token travel as query parameters of the page URL.
		url = Constant.getBaseUrl()+"/supplyapp/getGift.html?branchNo="
				+Constant.getBranch().getBranchNo()+"&username="+Constant.getAdmin().getUsername()+"&token="+Constant.getAdmin().getToken();
        // A WebView holds only one client, so this replaces the one set in inits; both behave the
        // same.
        webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links load inside this WebView instead of leaving for an external browser.
				view.loadUrl(url);
				return true;
			}

			// 断网或者网络连接错误，加载此界面
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.i("haha", "错误码："+errorCode);
				// Any load error replaces the page with the bundled no_wifi.html asset.
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}
		});
	}

	@Override
	protected void formatContent() {
		webView.loadUrl(url);
	}

	private void inits(){
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			// 断网或者网络连接错误，加载此界面
			@Override
			public void onReceivedError(WebView view, int errorCode,
										String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.i("haha", "错误码："+errorCode);
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}
		});
	}

	//刷新
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// What 0 is the reload request sent by JavaScriptObject.refresh.
			switch(msg.what){
				case 0:
					webView.clearHistory();
					webView.loadUrl(url);
					break;
				default:
					break;
			}
		}
	};

    class JavaScriptObject {
		@JavascriptInterface
		public void refresh() {
			LogUtils.i("haha", "刷新");
			handler.sendEmptyMessage(0);
		}
    }
}
