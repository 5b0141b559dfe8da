/*
 * Shows a store web page in a WebView and lets the page drive native views through a JavaScript
 * bridge. initData builds url from the branch and admin held in Constant and installs the
 * WebViewClient; formatContent only loads url, so it needs initData to have run first. Page calls
 * to jsObj post codes 0 to 2 to the handler, which reloads the page or shows or hides jindu.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.view.MyWebView;

public class IntegralExchangeActivity extends BaseActivity {
	private MyWebView webView;
	private String url;
	private RelativeLayout jindu;
	private SwipeRefreshLayout swipe;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_integral_exchange);
		if ("1".equals(Constant.client)) {
			setTitleText("云币商城");
		}else{
			setTitleText("积分商城");
		}
		setOnback(this);
	}

	@Override
	protected void initView() {
		webView = (MyWebView) findViewById(R.id.webview);
		jindu = (RelativeLayout) findViewById(R.id.jindu);

		swipe = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// Pull-to-refresh clears history and reloads the same url, then stops the spinner at once
		// instead of waiting for the page to finish.
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				webView.clearHistory();
				webView.loadUrl(url);
				swipe.setRefreshing(false);
			}
		});
		swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN,
				Color.WHITE);
		swipe.setRefreshing(false);

		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.setBackgroundColor(0); // 设置背景色
		webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void initData() {
		// branchNo, defaultYHBranchInfo, username and token travel as query parameters; the result
		// is kept in url for formatContent, the swipe refresh and handler code 0 to reuse.
		url = Constant.getBaseUrl() + "/supplyapp/hot_pv.html?branchNo="
				+ Constant.getBranch().getBranchNo()
				+ "&defaultYHBranchInfo="
				+ Constant.getBranch().getDefaultYHBranchInfo() + "&username="
				+ Constant.getAdmin().getUsername() + "&token="
				+ Constant.getAdmin().getToken();
		LogUtils.i("haha", Constant.getBaseUrl() + "/supplyapp/hot_pv.html");
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading every link in this same WebView and returning true keeps navigation
				// inside the app instead of handing it to a browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.i("haha", "错误码：" + errorCode);
				// Any load error swaps in the offline page bundled in the app assets; a later
				// refresh loads url again.
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}
		});
	}

	@Override
	protected void formatContent() {
		webView.loadUrl(url);
	}

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Bridge methods run on a WebView thread, not this Handler's thread, so they send
			// codes here to touch the WebView and jindu.
			switch (msg.what) {
			case 0:
				webView.clearHistory();
				webView.loadUrl(url);
				break;
			case 1:
				jindu.setVisibility(View.VISIBLE);
				break;
			case 2:
				jindu.setVisibility(View.GONE);
				break;
			}
		};
	};

	class JavaScriptObject {
		@JavascriptInterface
		public void refresh() {
			LogUtils.i("haha", "刷新");
			handler.sendEmptyMessage(0);
		}

		@JavascriptInterface
		public void show() {
			handler.sendEmptyMessage(1);
		}

		@JavascriptInterface
		public void dismiss() {
			handler.sendEmptyMessage(2);
		}
	}
}
