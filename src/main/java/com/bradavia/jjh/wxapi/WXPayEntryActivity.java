/*
 * Shows the result of a WeChat payment for an order. On creation it fills the order number, date
 * and paid amount from the JSON in Constant.orderMes and hands each delivered intent to the WeChat
 * API, whose onResp shows the result in a dialog and a text view. The check-order button posts the
 * saved sheet number to the order search endpoint. getNetData stores the returned order headers
 * through LitePal and opens a receive or detail screen according to the last order's state. A
 * progress overlay covers each button click and is hidden on failure and in onStop.
 */
package com.bradavia.jjh.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.B2BReceiveActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler, View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

	private IWXAPI api;
	private ImageView iv_orderOK;
	private TextView tv_orderNo, tv_orderDate, tv_orderMoney, tv_orderOK,
			tv_isPayOK;
	private Button btn_toHome, btn_checkOrder;
	/**
	 * Order number read in initData; it stays null if parsing fails before it is set, and is then
	 * sent as-is in the order search.
	 */
	private String sheetNo;
	private RelativeLayout rl_prograss;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_orderok);
		// Appid
		api = WXAPIFactory.createWXAPI(this, Constant.APP_ID);
		initView();
		initData();
		// Let the WeChat SDK read the launching intent and call onReq or onResp on this activity
		// (onResp writes to the views, so they are looked up first).
		api.handleIntent(getIntent(), this);
	}

	// 当应用被调起后，微信终端会将这个intent传回给应用
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	// 请求回调
	@Override
	public void onReq(BaseReq req) {
	}

	private void initView() {
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderDate = (TextView) findViewById(R.id.tv_orderDate);
		tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
		tv_orderOK = (TextView) findViewById(R.id.tv_orderOK);
		tv_isPayOK = (TextView) findViewById(R.id.tv_isPayOK);
		iv_orderOK = (ImageView) findViewById(R.id.iv_orderOK);
		rl_prograss = (RelativeLayout) findViewById(R.id.jindu);
		
		btn_toHome = (Button) findViewById(R.id.btn_toHome);
		btn_toHome.setOnClickListener(this);
		
		btn_checkOrder = (Button) findViewById(R.id.btn_checkOrder);
		btn_checkOrder.setOnClickListener(this);
	}

	private void initData() {
		try {
			// Expects a JSON object whose "data" object holds sheetNo, createDate and realPayAmt.
			// Bad JSON or a missing key lands in the empty catch, which leaves the success icon,
			// text and check button as the layout sets them.
			JSONObject objects = new JSONObject(Constant.orderMes);
			JSONObject object2 = objects.getJSONObject("data");
			sheetNo = object2.getString("sheetNo");
			String createDate = object2.getString("createDate");
			String realPayAmt = object2.getString("realPayAmt");
			tv_orderNo.setText(sheetNo);
			tv_orderDate.setText(createDate);
			tv_orderMoney.setText("¥"+realPayAmt);
			
			iv_orderOK.setVisibility(View.VISIBLE);
			tv_orderOK.setVisibility(View.VISIBLE);
			btn_checkOrder.setVisibility(View.VISIBLE);			
		} catch (Exception e) {
		}
	}

	@Override
	public void onResp(BaseResp resp) {
		// Codes other than 0, -1 and -2 keep the empty string, so the dialog and tv_isPayOK show
		// no text.
		String result = "";
		if (resp.errCode == 0) {
			result = "支付成功";
			LogUtils.i("haha", result);
		} else if (resp.errCode == -1) {
			result = "支付失败";
		} else if (resp.errCode == -2) {
			result = "已取消支付";
		}
		new CustomDialog(WXPayEntryActivity.this, result, null,
				null, "确定", null, 0).showDialog();
		tv_isPayOK.setText(result);
	}

	@Override
	public void onClick(View v) {
		// The overlay is shown for any click; the home route has no callback to hide it, so it
		// stays until onStop.
		rl_prograss.setVisibility(View.VISIBLE);
		switch (v.getId()) {
		case R.id.btn_toHome:
			Intent intent = new Intent(WXPayEntryActivity.this,
					MainActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_checkOrder:
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("modifyDate", null);
			params.add("sheetNo", sheetNo);
			params.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, this,
					100, this);
			break;

		default:
			break;
		}
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success and the "-3" session case are found by substring match on the raw response, so
		// the code must appear exactly as "code":"0", with no spaces.
		if (data.contains("\"code\":\"0\"")) {
			Master master = null;
			Gson gson = new Gson();
			try {
				JSONObject object = new JSONObject(data);
				JSONArray arrays = object.getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject object2 = arrays.getJSONObject(i);
					master = gson.fromJson(object2.toString(), Master.class);
					// Deleting rows with the same order number before saving keeps one local copy
					// of each order header.
					DataSupport.deleteAll(Master.class, "orderno = ?",
							master.getOrderNo());
					master.save();// 本地存储订单抬头
				}
				final Intent intent;
				// Only the last array element decides the screen: states "3" and "5" open
				// B2BReceiveActivity, and any other state opens B2BOrderDetailActivity. An empty
				// array leaves master null, so this call throws and the catch hides the overlay.
				if ("3".equals(master.getOrderState())) {
					intent = new Intent(WXPayEntryActivity.this,
							B2BReceiveActivity.class);
				} else if ("5".equals(master.getOrderState())) {
					intent = new Intent(WXPayEntryActivity.this,
							B2BReceiveActivity.class);
				} else {
					intent = new Intent(WXPayEntryActivity.this,
							B2BOrderDetailActivity.class);
				}
				intent.putExtra("master", master);
				startActivity(intent);
			} catch (Exception e) {
				LogUtils.i("haha", "解析错误");
				rl_prograss.setVisibility(View.GONE);
			}
		} else if (data.contains("\"code\":\"-3\"")) {
			new CustomDialog(WXPayEntryActivity.this, "账号在别的地方登录，请重登录！",
					null, null, "我知道了", null, 0).showDialog();
			rl_prograss.setVisibility(View.GONE);
		} else {
			Tools.showNewToast(getApplication(), "订单查询失败！");
			rl_prograss.setVisibility(View.GONE);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplication(), "链接服务器失败！");
		rl_prograss.setVisibility(View.GONE);
	}
	
	private long count;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		if (keyCode == KeyEvent.KEYCODE_BACK&&event.getAction() == KeyEvent.ACTION_DOWN) {
			// count starts at 0, so the first Back press always shows the toast and records its
			// time. A second press within 3000 ms, such as 1.2 s later, opens MainActivity; a
			// press after 3 s shows the prompt again.
			if (System.currentTimeMillis() - count > 3000) {
				Tools.showNewToast(getApplication(), "再按一次回到首页");
				count = System.currentTimeMillis();
			}
			else {
				Intent intent = new Intent(WXPayEntryActivity.this,
						MainActivity.class);
				startActivity(intent);
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Hides the overlay once the activity leaves the screen, for example after startActivity,
		// so it is not still showing on return.
		rl_prograss.setVisibility(View.GONE);
	}

	public interface OnWXpaySucceedListener {
		public void OnSucceed();
	}

}
