/*
 * Shows a dialog at 80% of the display's width and height holding a WebView, which loads a
 * full-gift page for one sheet number under Constant.getBaseUrl(). A single button closes it. The
 * URL carries the username and token from Constant.getAdmin() plus the current time in
 * milliseconds. Load errors swap in a bundled asset page.
 */
package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Constant;

/**
 * 展示满赠Dialog
 * @classname FullGiftDialog
 *
 */
public class FullGiftDialog {
	private Activity activity;
	private String sheetNo;
	
	public FullGiftDialog(Activity activity, String sheetNo) {
		this.activity = activity;
		this.sheetNo = sheetNo;
	}
	
	public void showDialog(){
		String url = Constant.getBaseUrl() +
				"/supplyapp/getCup.html?sheetNo=" + sheetNo + "&username=" + Constant.getAdmin().getUsername() + "&token=" + Constant.getAdmin().getToken() + "&time=" + System.currentTimeMillis();
		View mview = View.inflate(activity, R.layout.dialog_fullgift, null);
		final WebView mWebView = (WebView) mview.findViewById(R.id.web_full);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.setVerticalScrollBarEnabled(false);
		TextView tv_IKnow = (TextView) mview.findViewById(R.id.tv_IKnow);
		
		final Dialog webdialog = new AlertDialog.Builder(activity).create();
		webdialog.show();
		WindowManager windowManager = activity.getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = webdialog.getWindow().getAttributes();  
		lp.width = (int)(display.getWidth() * 0.8); //设置宽度  
		lp.height = (int)(display.getHeight() * 0.8);  // 设置高度
		webdialog.getWindow().setAttributes(lp);
		webdialog.getWindow().setContentView(mview);
		
		// The loaded page gets UTF-8 as its default encoding, JavaScript and DOM storage. A fully
		// transparent background lets the dialog layout show behind it.
		mWebView.getSettings().setDefaultTextEncodingName("utf-8");
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setBackgroundColor(Color.argb(0, 0, 0, 0));
		
		mWebView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) { 
				view.loadUrl(url);
				return true;				
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mWebView.loadUrl("file:///android_asset/html/no_wifi.html");
			}							
		});
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);		
		// Clearing the history before loading leaves no back entries from earlier pages.
		mWebView.clearHistory();
		mWebView.loadUrl(url);
		
		tv_IKnow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webdialog.dismiss();
			}
		});
	}
}
