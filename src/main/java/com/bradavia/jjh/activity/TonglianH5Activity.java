/*
 * Shows a payment page that arrives as an HTML string in the launching intent's "html" extra.
 * initData writes that string to the private file tlpay.html, and formatContent then loads that
 * file into the WebView, so the write must come before the load. MyWebViewClient keeps each
 * navigation inside the WebView and closes the screen with result 102 once a URL containing
 * NotifyMchtPayResultServlet.action is requested. A handler reveals the back bar after 30 minutes,
 * and onDestroy cancels that pending reveal.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.MyWebView;

import java.io.FileOutputStream;

public class TonglianH5Activity extends BaseActivity {

	/**
	 * WebView that displays the saved page; it is set up in initView and loaded in formatContent.
	 */
	private MyWebView wv;
	/**
	 * Back bar that the delayed handler message makes visible.
	 */
	private LinearLayout ll_back;
	private Handler mHandler;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_tlh5pay);
	}

	@Override
	protected void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Result code 102 is set on every exit path: this button, the back key and the
				// result URL.
				setResult(102);
				finish();
			}
		});
		wv = (MyWebView) findViewById(R.id.wv);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setJavaScriptEnabled(true);
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setBuiltInZoomControls(true);  
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//不使用缓存，只从网络获取数据.
		wv.getSettings().setDomStorageEnabled(true);
		wv.getSettings().setGeolocationEnabled(true);
		wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Without this client, links would not pass through the result-URL check.
		wv.setWebViewClient(new MyWebViewClient());
		// 滚动条覆盖在内容区域之上
		wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
	}

	@Override
	protected void initData() {
		// 30分钟后显示返回按钮
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any message makes the bar visible; the value of msg.what is not checked.
				ll_back.setVisibility(View.VISIBLE);
			}
		};
		Runnable mRunnable = new Runnable() {
			
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
		mHandler.postDelayed(mRunnable, 30*60*1000);
		// 将传递过来的html保存到本地文件
		String html = getIntent().getStringExtra("html");
		FileOutputStream fout = null;
		try {
			// MODE_PRIVATE creates or truncates the file, so each launch replaces the previous
			// page. If the extra is null, getBytes throws, the exception is caught, and an empty
			// file is left behind.
			fout = openFileOutput("tlpay.html", MODE_PRIVATE);
			byte[] bytes = html.getBytes();
			fout.write(bytes);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fout != null) {
				try {
					fout.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void formatContent() {
		wv.clearHistory();
		LogUtils.i("haha","file:///data/data/" + this.getPackageName()+ "/files/tlpay.html");
		// This is the files directory that openFileOutput writes into, so the file written in
		// initData is the one loaded here.
		wv.loadUrl("file:///data/data/" + this.getPackageName()+ "/files/tlpay.html");
	}

	@Override
	protected void onDestroy() {
		if (mHandler != null) {
			// A null token removes both the delayed runnable and any queued message, so the bar is
			// not touched after the screen is destroyed.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	// 点击系统返回键时弹出退出支付的Dialog弹窗
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean key = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			setResult(102);
			// Returning true below consumes the back key, so the activity is not finished here;
			// leaving is left to the dialog.
			new CustomDialog(this, "退出支付", null, "取消", "确定",
					null, 4000).showDialog();
			key = true;
		} else {
			key = super.onKeyDown(keyCode, event);
		}
		return key;
	}
	
	class MyWebViewClient extends WebViewClient{
		@Override
	
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		LogUtils.i("url","地址："+url);  
			// The substring match ends the flow on any URL that contains this servlet name,
			// whatever its host or query.
			if(url.contains("NotifyMchtPayResultServlet.action")){
				setResult(102);
				finish();
			}else {
				// Other URLs are loaded in the same WebView, and returning true stops the
				// WebView's own handling, so no external browser is opened.
				view.loadUrl(url);
			}
			return true;
		}
	}

}
