/*
 * Hosts the home screen as a web page inside a WebView and bridges that page to native screens.
 * onCreateView builds the page address once from the base URL and the default branch, wires a
 * pull-to-refresh that reloads it, and registers JavaScriptObject under the name "jsObj" so the
 * page can open native activities or ask for a reload. Navigation is filtered by isOwnPage:
 * matching pages stay in the WebView and all others go to the system through an ACTION_VIEW
 * intent. The handler is shared state that shows or hides the progress layout and performs reloads
 * on the main thread, and onDestroy drains it before destroying the WebView.
 */
package com.bradavia.jjh.fragment;

import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ActivityActivity;
import com.bradavia.jjh.activity.BDBundleGoodsActivity;
import com.bradavia.jjh.activity.ExternalLinkingActivity;
import com.bradavia.jjh.activity.FirstSpecialOfferActivity;
import com.bradavia.jjh.activity.GetCouponsActivity;
import com.bradavia.jjh.activity.GoodsDetailActivity;
import com.bradavia.jjh.activity.IntegralExchangeActivity;
import com.bradavia.jjh.activity.MessageActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.MyWebView;

/**
 * 一个简单的首页主页{@link FragmentHome}
 */
public class FragmentHome extends Fragment implements View.OnClickListener{


	private MyWebView webView;
	private SwipeRefreshLayout swipe;
	private String url;
	private RelativeLayout shouyejindu;
	public FragmentHome() {
		// Required empty public constructor
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_home, null);
		//客户经理
		ImageView iv_kehu = (ImageView) v.findViewById(R.id.iv_kehu);
		if (!"2".equals(Constant.client)) {//1代表地推 2代表厂商 13代表 财务经理
			iv_kehu.setVisibility(View.INVISIBLE);
		}

		ImageView iv_message = (ImageView) v.findViewById(R.id.iv_message);//消息
		iv_message.setOnClickListener(this);
		TextView tv_searchGoods = (TextView) v.findViewById(R.id.tv_searchGoods);//搜索
		tv_searchGoods.setOnClickListener(this);

		// Built once per view creation, so a branch change takes effect only when the view is
		// recreated; refresh and reload messages reuse this value.
		url = Constant.getBaseUrl()+"/supplyapp/index.html"+"?"+"branchNo="+ Constant.getBranch().getDefaultYHBranchInfo();

		shouyejindu = (RelativeLayout) v.findViewById(R.id.shouyejindu);//首页进度条
		webView = (MyWebView) v.findViewById(R.id.webview);//webView

		swipe = (SwipeRefreshLayout) v.findViewById(R.id.swipe_container);
		swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// History is cleared before reloading so that Back does not return to pages from
				// before the refresh.
				webView.clearHistory();//清除历史记录
				webView.loadUrl(url);
				// The spinner is stopped right after loadUrl is called, without waiting for the
				// page to finish loading.
				swipe.setRefreshing(false);//刷新状态 停止刷新
			}
		});
		// Configure the refreshing colors
		swipe.setColorSchemeColors(Color.GREEN, Color.WHITE, Color.GREEN, Color.WHITE);
		swipe.setRefreshing(false);

		webView.getSettings().setDefaultTextEncodingName("utf-8");//设置编码
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//排除缓存
		webView.setBackgroundColor(Color.argb(0, 0, 0, 0)); //不显示webview缺省视图

		// Page scripts reach toActivity and refresh through this name; onDestroy removes the same
		// name before destroying the view.
		webView.addJavascriptInterface(new JavaScriptObject(), "jsObj");// JS调用Android方法

		init();
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.loadUrl(url);
		LogUtils.i("haha",url);
		return v;
	}

	private void init() {
		// The client returns true for every link, so the WebView never follows a link by itself:
		// own pages are reloaded here explicitly, and anything else is handed to another app or,
		// if none can handle it, only logged.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (isOwnPage(url)) {
					view.loadUrl(url);
				} else {
					try {
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
				}
				return true;// 本站页面由当前WebView打开，其他网页交给系统浏览器打开
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				LogUtils.i("haha", "错误码：" + errorCode);
				webView.loadUrl("file:///android_asset/html/no_wifi.html");
			}
		});
	}

	/**
	 * Accepts bundled asset pages whose link has no "..", and http or https links whose host
	 * matches the base URL (ignoring case) and whose port is equal. getPort returns -1 when no
	 * port is written, so a link that spells out port 443 does not match a base URL that leaves it
	 * out. A null link or any other scheme counts as external.
	 */
	private boolean isOwnPage(String link) {
		if (link == null) {
			return false;
		}
		Uri target = Uri.parse(link);
		String scheme = target.getScheme();
		if ("file".equalsIgnoreCase(scheme)) {
			return link.startsWith("file:///android_asset/") && !link.contains("..");
		}
		Uri base = Uri.parse(Constant.getBaseUrl());
		return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
				&& target.getHost() != null
				&& target.getHost().equalsIgnoreCase(base.getHost())
				&& target.getPort() == base.getPort();
	}

	/**
	 * Public so other code can drive the page: what 0 hides the progress layout, 1 shows it, 3
	 * reloads the home URL on the main thread; any other what is ignored.
	 */
	public Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					if (shouyejindu != null) {
						shouyejindu.setVisibility(View.GONE);
					}

					break;
				case 1:
					if (shouyejindu != null) {
						shouyejindu.setVisibility(View.VISIBLE);
					}

					break;
				case 3:
					webView.clearHistory();//清除历史记录
					webView.loadUrl(url);
					break;
			}
		};
	};

	/**
	 * 连接工具类
	 *
	 */
	class JavaScriptObject{
		@JavascriptInterface//添加前面的注解 android4.2以上的版本中才可以通过测试
		public void toActivity(final int type,final String data){  //获取参数
			LogUtils.i("haha",type+"---"+data);
			switch (type) {
			case 1://优惠券   优惠券:optionNo 1 ； 积分兑换：optionNo 2;  首单特卖：optionNo 3 
				if("1".equals(data)){
					Intent intent1=new Intent(getActivity(), GetCouponsActivity.class);
					startActivity(intent1);
				}else if("2".equals(data)){
					Tools.setOpenActivity(getActivity(), IntegralExchangeActivity.class);
				}else if("3".equals(data)){
					Tools.setOpenActivity(getActivity(), FirstSpecialOfferActivity.class);
				}
				
				break;

			case 2://商品  传编号
				Intent intent1=new Intent(getActivity(), GoodsDetailActivity.class);
				intent1.putExtra("itemNo",data);
				startActivity(intent1);
				break;
			case 3://活动 传编号
				Intent intent2=new Intent(getActivity(), ActivityActivity.class);
				intent2.putExtra("itemNo",data);
				startActivity(intent2);
				break;
			case 7://外链 传编号
				Intent intent4=new Intent(getActivity(), ExternalLinkingActivity.class);
				intent4.putExtra("url",data);
				startActivity(intent4);
				break;
			case 8://捆绑 传编号
				Intent intent5=new Intent(getActivity(), BDBundleGoodsActivity.class);
				intent5.putExtra("promotionSheetNo",data);
				startActivity(intent5);
				break;

			default:
				break;
			}
		}
		@JavascriptInterface//当版本大于17时，添加这个标签
		public void refresh(){
			LogUtils.i("haha", "刷新");
			// Page script calls arrive on a WebView background thread, so the reload is posted to
			// the handler instead of touching the WebView here.
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		webView.clearCache(true);//清除缓存
		webView.clearHistory();//清除历史记录
		// Pending messages are dropped before destroy so that a queued reload cannot reach a
		// destroyed WebView.
		handler.removeCallbacksAndMessages(null);
		webView.removeJavascriptInterface("jsObj");
		webView.destroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message://消息 
			Intent intent = new Intent(getActivity(),MessageActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_searchGoods://搜索
			Intent intent1 = new Intent(getActivity(),SearchGoodsActivity.class);
			startActivity(intent1);
			break;
		}
		
	}
}
