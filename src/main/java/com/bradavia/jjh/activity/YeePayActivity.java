/*
 * Shows a payment page in a WebView and sends the user on once the page reports the outcome.
 * formatContent posts the order number from initData to Constant.yeepay, and getNetData loads the
 * returned URL into the WebView. The page then calls jsObj.toActivity. True goes home; false
 * re-queries the order, stores it with LitePal, and opens a receive or detail screen.
 * MyWebViewClient hands URLs containing platformapi/startapp to an external app. A 30-minute timer
 * reveals ll_back, and onDestroy cancels it.
 */
package com.bradavia.jjh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.MyWebView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 易宝支付页面
 * 
 */
public class YeePayActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

	/**
	 * Time of the last back press that showed the hint; it starts at 0, so the first press always
	 * shows it.
	 */
	private long count;
	private MyWebView wv;
	private Gson gson = new Gson();
	private Bundle bundle;
	private String sheetNo;
	private AlertDialog.Builder builder;
	private LinearLayout ll_back;
	private Handler mHandler;
	
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_yeepay);
		this.setTitleText("快捷支付");
	}

	@Override
	protected void initView() {
		((ImageView)findViewById(R.id.iv_back)).setVisibility(View.GONE);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		TextView tv_back = (TextView) findViewById(R.id.tv_back);
		tv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(MainActivity.class, null);
			}
		});
		
		builder = new AlertDialog.Builder(this);  
		builder.setTitle("提示");//设置标题  
		builder.setMessage("正在提交定单单...");//设置内容  
		
		wv = (MyWebView) findViewById(R.id.wv);
		wv.getSettings().setDefaultTextEncodingName("utf-8");
		wv.getSettings().setJavaScriptEnabled(true);//设置webview支持javascript
		wv.getSettings().setAllowFileAccess(true);
		wv.getSettings().setBuiltInZoomControls(true);//启用内置缩放机制
		wv.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//加载方式和缓存
		wv.getSettings().setDomStorageEnabled(true);//支持HTML5中的localStorage。将DOM存储API适用于窗口
		wv.getSettings().setGeolocationEnabled(true);//设置启用或禁用定位
		wv.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Pages reach JavaScriptObject under the name jsObj.
		wv.addJavascriptInterface(new JavaScriptObject(), "jsObj");


		wv.setWebViewClient(new MyWebViewClient());
		wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		
	}

	// 供网页调用的JS接口
	class JavaScriptObject implements Asynce_NetWork.AsynceHttpInterface {
		
		@JavascriptInterface//仍然必不可少
		public void toActivity(boolean isb) {
			LogUtils.i("haha", "跳转Activity");
			if (isb) {
				openActivity(MainActivity.class, null);
			} else {
				// Looks up the order by sheetNo; the reply comes back to this inner object's
				// getNetData under request code 100, not to the activity.
				RequestParams params3 = new RequestParams();
				params3.add("token", Constant.getAdmin().getToken());
				params3.add("username", Constant.getAdmin().getUsername());
				params3.add("platform", "1");
				params3.add("modifyDate", null);
				params3.add("sheetNo", sheetNo);
				params3.add("branchNo", Constant.getAdmin().getBranchNo());
				Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params3, this, 100, YeePayActivity.this);
			}
		}
		
		@Override
		public void getNetData(int requestCode, String data) {
			// Success is found by a substring match on the raw JSON rather than by parsing a code
			// field.
			if (data.contains("\"code\":\"0\"")) {
				Master master = null;
				try {
					JSONArray arrays = new JSONObject(data).getJSONArray("data");
					JSONObject object;
					Class<Master> list = Master.class;
					for (int i = 0; i < arrays.length(); i++) {
						object = arrays.getJSONObject(i);
						master = gson.fromJson(object.toString(), Master.class);
						// Deletes any stored row with the same order number before saving, so each
						// order keeps a single local row.
						DataSupport.deleteAll(list, "orderno = ?", master.getOrderNo());
						master.save();
					}

					Intent intent;
					// 执行中、可以收货
					if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {
						intent = new Intent(YeePayActivity.this, B2BReceiveActivity.class);
					} else {
						intent = new Intent(YeePayActivity.this, B2BOrderDetailActivity.class);
					}
					intent.putExtra("master", master);

					startActivity(intent);

				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("haha", "解析错误");
				}
			} else if (data.contains("\"code\":\"-3\"")) {
				new CustomDialog(YeePayActivity.this, "账号在别的地方登录，请重登录！", null, null,"我知道了", null, 0).showDialog();
			} else {
				Tools.showNewToast(YeePayActivity.this, "订单查询失败！");
			}
		}

		@Override
		public void requestDefeated(int requestCode, String data) {
			Tools.showNewToast(YeePayActivity.this, "链接服务器失败！");
		}

	}

	@Override
	protected void initData() {
		bundle = getIntent().getExtras();
		// formatContent reads sheetNo and bundle, so it depends on this method having run first.
		sheetNo = bundle.getString("sheetNo");
		
		
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				ll_back.setVisibility(View.VISIBLE);
			}
		};
		
		Runnable mRunnable = new Runnable() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(1);
			}
		};
		// 1800000 ms is 30 × 60 × 1000, which is half an hour; the runnable then makes the handler
		// reveal ll_back.
		mHandler.postDelayed(mRunnable, 1800000);//延时1/2小时

	}

	@Override
	protected void formatContent() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("out_trade_no", sheetNo);
		// The payment description is the goods name from the intent extras, followed by an
		// ellipsis.
		params.add("msg", bundle.getString("goodsName") + "...");
		Asynce_NetWork.asyncHttpPost(Constant.yeepay, params, this, 200, this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// The URL is loaded only for request code 200 with code 0. Any reply without code 0 shows
		// the server's message field, and an unparsable reply is silently dropped.
		if (requestCode == 200 && data.contains("\"code\":\"0\"")) {
			try {
				String url = new JSONObject(data).getJSONObject("data").getString("url");
				wv.loadUrl(url);
			} catch (Exception e) {
				Tools.showNewToast(this, "链接易宝支付失败");
			}
		} else if(!data.contains("\"code\":\"0\"")){
			try {
				String message = new JSONObject(data).getString("message");
				Tools.showNewToast(this, message);
			} catch (Exception e) {
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(this, "链接服务器失败！");
	}

	class MyWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			LogUtils.i("url", "地址：" + url);
			// Intent-scheme links are parsed into an Intent and started outside the WebView. Every
			// other URL is loaded in the same WebView, and returning true stops the WebView from
			// loading it a second time.
			if (url.contains("platformapi/startapp")) {
				try {
					Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
					intent.addCategory("android.intent.category.BROWSABLE");
					// Clearing the component and selector leaves the system to resolve the target
					// from the intent's action and data.
					intent.setComponent(null);
					intent.setSelector(null);
					startActivity(intent);
				} catch (Exception e) {
					Tools.showNewToast(YeePayActivity.this, "无法打开支付应用，请确认已安装");
				}

			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			super.onReceivedSslError(view, handler, error);
		}

	}

	@Override
	public void onDestroy() {
		if (mHandler != null) {
			// Removes the pending 30-minute runnable so it cannot touch ll_back after the activity
			// is gone.
			mHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// A second back press within 3000 ms goes home. Otherwise the hint is shown and the
			// clock restarts; for example, presses at 10000 and 12000 ms go home.
			if ((System.currentTimeMillis() - count) > 3000) {
				Tools.showNewToast(getApplication(), "再按一次回到首页");
				count = System.currentTimeMillis();
			} else {
				openActivity(MainActivity.class, null);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
