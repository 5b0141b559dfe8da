/*
 * Shows one customer order with its goods, status history and payment records, and lets staff move
 * the order on and print a receipt. The order number comes from the intent. initData starts the
 * order and pay-flow requests, and getNetData routes each reply by its request code (100 pay flow,
 * 200 delivery, 300 order, 400 cancel, 500 finish), fills cust, items, op and payFlow, then fills
 * the views. The action button's label, set from the order's status codes, decides what onClick
 * does. Progress and confirmations go through the shared handler by message code. Receipts go to a
 * Bluetooth printer via BluetoothService or to the bound woyou print service.
 */
package com.bradavia.jjh.activity;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2COrderDetailAdapter;
import com.bradavia.jjh.adapter.B2COrderDetailPayBeanAdapter;
import com.bradavia.jjh.adapter.B2COrderStateAdapter;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Item;
import com.bradavia.jjh.entity.Operator;
import com.bradavia.jjh.entity.PayBean;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.BluetoothService;
import com.bradavia.jjh.utils.BytesUtil;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * Implements the network callback itself, so every request passes this as listener and only the
 * integer request code tells the replies apart.
 */
public class B2COrderDetailActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

	/**
	 * Order being shown. Each order reply (code 300) replaces it, and setsometh and both print
	 * paths read it, so it is null until the first reply has parsed.
	 */
	private CustomerOrder cust;
	private TextView bt_repeat;
	private TextView tv_left;
	private TextView tv_Right;
	private TextView orderNo;
	private TextView date;
	private TextView time;
	private TextView orderStart;
	private ListView lv_orderState;
	private ListView lv_inGoods;
	private ListView lv_inCostWater;
	private TextView tv_customerName;
	private TextView tv_customerTel;
	private TextView tv_customerAddress;
	private TextView tv_getGoodsDate;
	private TextView tv_getGoodsTime;
	private TextView tv_payState;
	private TextView tv_orderDrice;
	private TextView tv_dispatchPrice;
	private ImageView iv_orderType;
	private TextView tv_youhuiPrice;
	private TextView liuyan;
	private RelativeLayout rl_progressBar;
	private B2COrderDetailAdapter detailsAdapter;
	private B2COrderDetailPayBeanAdapter payAdapter;
	/**
	 * Goods lines of cust. Each order reply clears and rebuilds it from the items JSON, and the
	 * goods list and both receipts read it.
	 */
	private List<Item> items = new ArrayList<Item>();
	/**
	 * Rebuilt as a new list on every pay-flow reply.
	 */
	private List<PayBean> payFlow;
	/**
	 * Operator records shown in the status tab. Each order reply clears and refills it.
	 */
	private List<Operator> op = new ArrayList<Operator>();
	
	/**
	 * Order number from the intent extra. The requests send it as sheetNo or as outTradeNo,
	 * depending on the endpoint.
	 */
	private String sheetNo;
	private View indent_details;
	private View indent_state;
	/**
	 * Request code for BluetoothActivity. Handler message 300 starts that activity with the
	 * literal 1, which must stay equal to this value for onActivityResult to receive the chosen
	 * device.
	 */
	private static final int REQUEST_CONNECT_DEVICE = 1;
	private static final int REQUEST_ENABLE_BT = 2;
	private BluetoothService bluetoothPrinter;
	public static final String TOAST = "toast";
	/**
	 * Of these codes, the handler only acts on MESSAGE_STATE_CHANGE, with the connection state in
	 * arg1.
	 */
	public static final int MESSAGE_STATE_CHANGE = 10;
	public static final int MESSAGE_READ = 20;
	public static final int MESSAGE_WRITE = 30;
	public static final int MESSAGE_DEVICE_NAME = 40;
	public static final int MESSAGE_TOAST = 50;
	/**
	 * Set in initData. Null means the device has no Bluetooth, which printMessage() reports.
	 */
	private BluetoothAdapter mBluetoothAdapter = null;
	public static final String DEVICE_NAME = "device_name";
	private Gson gson = new Gson();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2corderdetail);
		setOnback(this);
		// Null if the extra is missing. The notification lookup below then fails silently, and the
		// requests send a null order number.
		sheetNo = getIntent().getStringExtra("sheetNo");
		
		try {
			NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// Clears the notification whose id is the int that Tools.getStringNum gives for this
			// order number. Any failure, such as a null or non-numeric result or one outside int
			// range, is swallowed, so opening the screen never fails here.
			nm.cancel(Integer.valueOf(Tools.getStringNum(sheetNo)));	
		} catch (Exception e) {
		}
	}

	@Override
	protected void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_left.setOnClickListener(this);
		tv_Right = (TextView) findViewById(R.id.tv_right);
		tv_Right.setOnClickListener(this);
		indent_details = findViewById(R.id.layout_indent_details);
		indent_state = findViewById(R.id.layout_indent_state);

		rl_progressBar = (RelativeLayout) findViewById(R.id.rl_progressBar);

		bt_repeat = (TextView) findViewById(R.id.bt_repeat);
		bt_repeat.setOnClickListener(this);

		lv_orderState = (ListView) findViewById(R.id.lv_orderState);
		lv_inGoods = (ListView) findViewById(R.id.cost_details);
		lv_inCostWater = (ListView) findViewById(R.id.payfor_water);

		orderNo = (TextView) findViewById(R.id.tv_orderNo);
		date = (TextView) findViewById(R.id.tv_sendDate);
		time = (TextView) findViewById(R.id.tv_sendDime);
		orderStart = (TextView) findViewById(R.id.tv_indentState);

		TextView shopName = (TextView) findViewById(R.id.tv_branchName);
		shopName.setText(Constant.getBranch().getBranchName() + "");
		tv_customerName = (TextView) findViewById(R.id.tv_customerName);
		tv_customerTel = (TextView) findViewById(R.id.tv_customerTel);
		tv_customerAddress = (TextView) findViewById(R.id.tv_customerAddress);
		iv_orderType = (ImageView) findViewById(R.id.iv_orderType);
		tv_getGoodsDate = (TextView) findViewById(R.id.tv_getGoodsDate);
		tv_getGoodsTime = (TextView) findViewById(R.id.tv_getGoodsTime);
		tv_payState = (TextView) findViewById(R.id.tv_payState);
		tv_orderDrice = (TextView) findViewById(R.id.tv_orderDrice);
		tv_youhuiPrice = (TextView) findViewById(R.id.tv_youhuiPrice);
		tv_dispatchPrice = (TextView) findViewById(R.id.tv_dispatchPrice);
		liuyan = (TextView) findViewById(R.id.tv_liuyan);
	}

	/**
	 *	初始化和封装一些运用数据 
	 */
	private void setsometh() {
		orderNo.setText(cust.getSheetNo());
		// Expects "date time" separated by one space. A value without a space makes index 1 throw,
		// and getNetData's catch absorbs that.
		date.setText(cust.getDate().split(" ")[0]);
		time.setText(cust.getDate().split(" ")[1]);
		// The branches are checked in order and the first match wins. For example, type "0" with
		// orderState "4" shows 已取消, because the state checks come before the final type "0" check.
		// If nothing matches, the button keeps its earlier text and visibility.
		if (cust.getType() != null) {
			if ("1".equals(cust.getType()) && "3".equals(cust.getTransferType())) {
				orderStart.setText("配送中");
				bt_repeat.setVisibility(View.VISIBLE);
				bt_repeat.setText("配送完成");
			} else if ("2".equals(cust.getType())) {
				orderStart.setText("已完成");
				bt_repeat.setVisibility(View.VISIBLE);
				bt_repeat.setText("打印小票");
			} else if ("0".equals(cust.getOrderState()) && "1".equals(cust.getTransferType())) {
				orderStart.setText("待取货");
				bt_repeat.setVisibility(View.VISIBLE);
				bt_repeat.setText("顾客已取走");
			} else if ("4".equals(cust.getOrderState())) {
				orderStart.setText("已取消");
				bt_repeat.setVisibility(View.GONE);
			} else if ("2".equals(cust.getOrderState())) {
				orderStart.setText("退货中");
				bt_repeat.setVisibility(View.GONE);
			} else if ("3".equals(cust.getOrderState())) {
				orderStart.setText("退货完成");
				bt_repeat.setVisibility(View.GONE);
			} else if ("5".equals(cust.getOrderState())) {
				orderStart.setText("退款中");
				bt_repeat.setVisibility(View.GONE);
			} else if ("6".equals(cust.getOrderState())) {
				orderStart.setText("退款完成");
				bt_repeat.setVisibility(View.GONE);
			} else if ("7".equals(cust.getOrderState())) {
				orderStart.setText("团购订单");
				bt_repeat.setText("去送货");
				bt_repeat.setVisibility(View.VISIBLE);
			} else if ("0".equals(cust.getType())) {
				orderStart.setText("新订单");
				bt_repeat.setVisibility(View.VISIBLE);
				bt_repeat.setText("去送货");
			}
		}

		tv_customerName.setText(cust.getCustomer());
		tv_customerTel.setText(cust.getCustomerPhone());
		tv_customerAddress.setText(cust.getAddress());
		// Transfer type "3" shows the delivery icon. Every other value, null included, shows the
		// pickup icon.
		iv_orderType.setImageResource("3".equals(cust.getTransferType()) ? R.drawable.diansong : R.drawable.ziti);
		// Arrival date is optional. When it is empty, both fields keep their previous text, and
		// print() reads them back.
		if (!TextUtils.isEmpty(cust.getArrivalDate())) {
			tv_getGoodsDate.setText(cust.getArrivalDate().split(" ")[0]);
			tv_getGoodsTime.setText(cust.getArrivalDate().split(" ")[1]);
		}
		
		// Only the exact string "0" counts as unpaid. Null or any other value shows paid.
		tv_payState.setText("0".equals(cust.getPayState()) ? "未付款" : "已付款");
		
		// Builds the adapter only for a non-empty list. setListViewHeight sizes the ListView to
		// its rows so it can sit inside the scrolling page.
		if (!items.isEmpty()) {
			detailsAdapter = new B2COrderDetailAdapter(this, items);
			lv_inGoods.setAdapter(detailsAdapter);
			Tools.setListViewHeight(lv_inGoods);
		}

		// print() later reads these texts back, so they already carry the ¥ prefix.
		tv_orderDrice.setText("¥" + cust.getSheetAmt());
		tv_youhuiPrice.setText("¥" + cust.getDiscountAmt());
		tv_dispatchPrice.setText("¥" + cust.getDispatchAmt());
		liuyan.setText(cust.getMemo());
	}

	@Override
	protected void initData() {
		// The two requests run independently, and their replies can come back in either order.
		getCustomerOrder();
		getSearchCustomerPayFlow();
		// BluetoothService reports its state changes through this handler as MESSAGE_STATE_CHANGE.
		bluetoothPrinter = new BluetoothService(this, handler);	
		// Reconnects to the printer chosen earlier, which onActivityResult stores in
		// Constant.device.
		if(Constant.device != null) {
			bluetoothPrinter.connect(Constant.device);
		}
		
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	}

	@Override
	protected void formatContent() {
		// The connection callbacks set or clear woyouService. print() does nothing while it is
		// null.
		connService = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				woyouService = null;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				woyouService = IWoyouService.Stub.asInterface(service);
			}
		};
		Intent intent = new Intent();
		// Both the package and the action are set, so the intent targets that print service
		// explicitly.
		intent.setPackage("woyou.aidlservice.jiuiv5");
		intent.setAction("woyou.aidlservice.jiuiv5.IWoyouService");
		startService(intent);
		// Started as well as bound. onDestroy unbinds through the same connService.
		bindService(intent, connService, BIND_AUTO_CREATE);
	}

	/**
	 * 加载数据
	 */
	private void getCustomerOrder() {
		// Message 2 shows the spinner, which stays up until a reply sends message 3.
		handler.sendEmptyMessage(2);
		RequestParams params3 = new RequestParams();
		params3.add("token", Constant.getAdmin().getToken());
		params3.add("username", Constant.getAdmin().getUsername());
		params3.add("branchNo", Constant.getAdmin().getBranchNo());
		params3.add("sheetNo", sheetNo);
		// The reply comes back to getNetData with code 300.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrder, params3, this, 300, this);
	}

	/**
	 * 支付流水
	 */
	private void getSearchCustomerPayFlow() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("outTradeNo", sheetNo);
		// Code 100. This request shows no spinner, and its reply does not hide one.
		Asynce_NetWork.asyncHttpPost(Constant.searchCustomerPayFlow, params, this, 100, this);
	}

	/**
	 * 去送货
	 */
	private void getOrderDelivery() {
		handler.sendEmptyMessage(2);
		RequestParams params1 = new RequestParams();
		params1.add("token", Constant.getAdmin().getToken());
		params1.add("username", Constant.getAdmin().getUsername());
		params1.add("platform", "1");
		params1.add("sheetNo", sheetNo);
		// Code 200. On success, the reply triggers a full order reload.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrderDelivery, params1, this, 200, this);
	}

  	/**
	 * 订单取消
	 */
	private void customerOrderCancel() {
		handler.sendEmptyMessage(2);
		RequestParams params1 = new RequestParams();
		params1.add("token", Constant.getAdmin().getToken());
		params1.add("username", Constant.getAdmin().getUsername());
		params1.add("platform", "1");
		params1.add("outTradeNo", sheetNo);
		// Code 400 sends the order number as outTradeNo. Its reply only hides the spinner,
		// whatever the result.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrderCancel, params1, this, 400, this);
	}
  	
	/**
	 * 订单完成
	 */
	private void customerOrderFinish() {
		handler.sendEmptyMessage(2);
		RequestParams params1 = new RequestParams();
		params1.add("token", Constant.getAdmin().getToken());
		params1.add("username", Constant.getAdmin().getUsername());
		params1.add("platform", "1");
		params1.add("sheetNo", sheetNo);
		// Code 500. Handler message 0 starts this.
		Asynce_NetWork.asyncHttpPost(Constant.customerOrderFinish, params1, this, 500, this);
	}
	
	@Override
	public void getNetData(int requestCode, String data) {
		// Substring test on the raw reply. A "-3" code means the session was taken over, and no
		// request-code branch runs.
		if (data.contains("\"code\":\"-3\"")) {
			CustomDialog cd = new CustomDialog(this, "账号已在别的地方登录", null, null, "重新登录", null, 2000);
			cd.showDialog();
			handler.sendEmptyMessage(3);
		} else {
			if (requestCode == 100) {
				try {
					JSONObject json = new JSONObject(data);
					JSONArray arrays = json.getJSONArray("data");
					// A reply with an empty data array leaves an empty list and an empty pay list.
					payFlow = new ArrayList<PayBean>();
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject object = arrays.getJSONObject(i);
						PayBean detail = gson.fromJson(object.toString(), PayBean.class);
						payFlow.add(detail);
						
					}
					payAdapter = new B2COrderDetailPayBeanAdapter(this, payFlow);
					lv_inCostWater.setAdapter(payAdapter);
					Tools.setListViewHeight(lv_inCostWater);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			if (requestCode == 200) {
				// Success does not hide the spinner. The reload shows it again, and the code 300
				// reply hides it.
				if (data.contains("\"code\":\"0\"")) {
					getCustomerOrder();
				} else {
					handler.sendEmptyMessage(3);
					Tools.showNewToast(getApplicationContext(), "订单发货失败");
				}
			}
			if (requestCode == 300) {
				 
				try {
					JSONObject jsons = new JSONObject(data);
					JSONArray arrays = jsons.getJSONArray("data");
					// Each element replaces cust, so after the loop cust holds the last order.
					// With an empty array cust keeps its old value. On the first load that is
					// null, and the exception that follows lands in the catch, which hides the
					// spinner.
					for(int i = 0 ; i < arrays.length() ; i ++) {
						cust = gson.fromJson(arrays.get(i).toString(), CustomerOrder.class);
						// Deletes any stored rows with this order number before saving, so the
						// local store keeps one row per order.
						DataSupport.deleteAll(CustomerOrder.class, "sheetno = ?", cust.getSheetNo());
						JSONArray itemArray = arrays.getJSONObject(i).getJSONArray("items");
						// Keeps the items array as a JSON string on the entity. The goods list
						// below is parsed back from that string.
						cust.setItem(itemArray.toString());
						cust.save();
					}

					// Strips every backslash before parsing, so an escaped array such as
					// [{\"a\":1}] becomes [{"a":1}]. A backslash inside a field value is removed
					// too.
					String oj = cust.getOperatorJson().replace("\\", "");
					JSONArray ojs = new JSONArray(oj);
					op.clear();
					for (int j = 0; j < ojs.length(); j++) {
						Operator opp = gson.fromJson(ojs.get(j).toString(), Operator.class);
						op.add(opp);
					}
					
					JSONArray itemArray = new JSONArray(cust.getItem());
					items.clear();
					for (int k = 0; k < itemArray.length(); k++) {
						items.add(gson.fromJson(itemArray.get(k).toString(), Item.class));
					}
					// Runs after items is refilled, because setsometh builds the goods adapter
					// from it.
					setsometh();
					
					B2COrderStateAdapter lv_indent = new B2COrderStateAdapter(
							B2COrderDetailActivity.this, op);
					lv_orderState.setAdapter(lv_indent);
					Tools.setListViewHeight(lv_orderState);
					
					handler.sendEmptyMessage(3);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("haha","顾客订单解析错误");
					handler.sendEmptyMessage(3);
				}
			}
			if (requestCode == 400) {
				handler.sendEmptyMessage(3);
				
			}
			if (requestCode == 500) {
				// Same pattern as delivery. Success reloads the order, and failure shows a toast
				// and hides the spinner.
				if (data.contains("\"code\":\"0\"")) {
					getCustomerOrder();
				} else {
					Tools.showNewToast(getApplicationContext(), "订单完成失败");
					handler.sendEmptyMessage(3);
				}
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// A failed request of any code only hides the spinner. No message is shown.
		handler.sendEmptyMessage(3);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Pairs with the bindService call in formatContent.
		unbindService(connService);
		// Flag set once the printer has reported connected. Without it, stop() is not called.
		if (blueToothsState == 1) {
			bluetoothPrinter.stop();
		}
	}

	@Override
	public void onClick(View v) {
		// The two header tabs switch between the details layout and the status layout and swap
		// their colours.
		switch (v.getId()) {
		case R.id.tv_left:
			tv_left.setTextColor(getResources().getColor(R.color.blue));
			tv_left.setBackgroundResource(R.drawable.white_left_fillet);
			tv_Right.setTextColor(getResources().getColor(R.color.bai));
			tv_Right.setBackgroundResource(R.drawable.blue_right_fillet);
			indent_details.setVisibility(View.VISIBLE);
			indent_state.setVisibility(View.GONE);
			break;

		case R.id.tv_right:
			tv_left.setTextColor(getResources().getColor(R.color.bai));
			tv_left.setBackgroundResource(R.drawable.blue_left_fillet);
			tv_Right.setTextColor(getResources().getColor(R.color.blue));
			tv_Right.setBackgroundResource(R.drawable.white_right_fillet);
			indent_details.setVisibility(View.GONE);
			indent_state.setVisibility(View.VISIBLE);
			break;
			
		case R.id.bt_repeat:
			// The action depends only on the button's current label, so each label set in
			// setsometh must match one of these strings exactly. Each confirmation dialog gets the
			// handler and its own code.
			if ("配送完成".equals(bt_repeat.getText().toString().trim()) || "顾客已取走".equals(bt_repeat.getText().toString().trim())) {
				if ("配送完成".equals(bt_repeat.getText().toString().trim())) {
					CustomDialog cd = new CustomDialog(this, "确定配货完成？", null, "取消", "确定", handler, 3000);
					cd.showDialog();
				} else if ("顾客已取走".equals(bt_repeat.getText().toString().trim())){
					CustomDialog cd = new CustomDialog(this, "确定顾客已取走？", null, "取消", "确定", handler, 3000);
					cd.showDialog();
				}
			} else if("取消".equals(bt_repeat.getText().toString().trim())) {
				customerOrderCancel();
			} else if("去送货".equals(bt_repeat.getText().toString().trim())) {
				CustomDialog cd = new CustomDialog(this, "确定去送货？", null, "取消", "确定", handler, 7000);
				cd.showDialog();
			} else if("打印小票".equals(bt_repeat.getText().toString().trim())) {
				CustomDialog cd = new CustomDialog(this, "确定打印小票？", null, "取消", "确定", handler, 10000);
				cd.showDialog();
			}
			break;
		}
	}

	/**
	 * Message codes: 0 finishes the order, 1 reports no print device, 100 marks delivery and
	 * offers a woyou print, 200 prints over Bluetooth, 300 opens device selection, 2 shows and 3
	 * hides the spinner.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				customerOrderFinish();
			} else if (msg.what == 1) {
				Tools.showNewToast(B2COrderDetailActivity.this, "请检测是否有打印设备接入");
			} else if (msg.what == 100) {
				// The delivery request and the print dialog both start here. The print dialog
				// appears only when the woyou service is bound.
				getOrderDelivery();
				// 打印
				print();
			} else if(msg.what == 2) {
				rl_progressBar.setVisibility(View.VISIBLE);
			} else if(msg.what == 3) {
				rl_progressBar.setVisibility(View.GONE);
			} else if(msg.what == 200) {
				printMessage();
			} else if(msg.what == 300) {
				// 选择蓝牙打印机
				Intent serverIntent = new Intent(B2COrderDetailActivity.this, BluetoothActivity.class);
				// The literal 1 equals REQUEST_CONNECT_DEVICE, which onActivityResult uses to
				// connect the returned device.
				startActivityForResult(serverIntent, 1);
			} else if(msg.what == MESSAGE_STATE_CHANGE) {
				// arg1 values 0 and 1 mean not connected, 2 means connecting and 3 means
				// connected. Only 3 sets the flag that onDestroy checks.
				switch (msg.arg1) {
				case 0:
				case 1:
					Tools.showNewToast(B2COrderDetailActivity.this, "蓝牙打印机未连接");
				break;
				case 2:
					Tools.showNewToast(B2COrderDetailActivity.this, "正在连接蓝牙打印机...");
				break;
				case 3: 
					Tools.showNewToast(B2COrderDetailActivity.this, "蓝牙打印机连接成功");
					blueToothsState = 1;
					break;
				default:
					break;
				}
				
			}
		}
	};
	
	/**
	 * 0 until the printer first reports connected, then 1. Nothing sets it back.
	 */
	private int blueToothsState = 0;
	/**
	 * 打印内容自定义
	 */
	private void printMessage() {
		if (mBluetoothAdapter == null) {
			Tools.showNewToast(this, "您的设备不支持蓝牙");
		} else {
			// The enable request does not stop the method. It goes on to the connection check,
			// which on a printer not yet connected leads to the connect dialog.
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
			}

			// 3: 打印机已连接
			if (bluetoothPrinter.getState() == 3) {
				
				// Arguments are text, size and alignment (1 left, 2 centre, 3 right).
				printMessage("\n", 0, 2);
				printMessage(Constant.getBranch().getBranchName() + "\n", 1, 2);
				// Transfer type "1" (自提) prints the pickup title; every other one the delivery title.
				if("1".equals(cust.getTransferType())) {
					printMessage("店取订单" + "\n", 1, 2);
				} else {
					printMessage("店送订单" + "\n", 1, 2);
				}
				printMessage("门店编号: " + Constant.getAdmin().getBranchNo() + "  "
						+ Tools.getDateTime(System.currentTimeMillis()) + "\n", 0, 1);
				printMessage("序    条码/数量     名称/价格" + "\n", 0, 1);
				printMessage("==============================" + "\n", 0, 2);
				// Each goods line prints as two rows: number, code and name on the first, then
				// quantity, price and amount indented below.
				for (int i = 0; i < items.size(); i++) {
					printMessage((i + 1) + " " + items.get(i).getItemNo() + " ", 0, 1);
					printMessage(items.get(i).getItemName() + "\n", 0, 3);
					printMessage("          " + items.get(i).getItemQty() + 
							 "       " + items.get(i).getPrice() + "  " + items.get(i).getItemAmt() + "\n", 0, 1);
				}
				printMessage("==============================" + "\n", 0, 2);
				printMessage("件数: " + cust.getSheetQty() + "   运费: " + cust.getDispatchAmt() + "\n", 0, 2);
				printMessage("折扣: " + cust.getDiscountAmt() + "   总价: " + cust.getSheetAmt() + "\n",0 ,2);
				printMessage("订单号: " + cust.getSheetNo() + "\n", 0, 1);
				printMessage("下单时间: " + cust.getDate() + "\n", 0, 1);
				printMessage("顾客: " + cust.getCustomer() + "  " + 
							cust.getCustomerPhone() + "\n", 0, 1);
				printMessage("地址: " + cust.getAddress() + "\n", 0, 1);
				
				printMessage("==============================" + "\n", 0, 2);
				
				printMessage("门店电话: " + Constant.getBranch().getBranchTel() + "\n", 0, 1);
				printMessage("谢谢惠顾  欢迎下次光临" + "\n", 0, 2);
				printMessage("\n\n\n", 0, 2);
			} else {
				// Printer not connected. The dialog is given the handler with code 11000.
				CustomDialog cd = new CustomDialog(B2COrderDetailActivity.this, "未连接到蓝牙打印机", null, "取消", "连接", handler, 11000);
				cd.showDialog();
			}
		}
	}

	/**
	 * @param message 打印内容
	 * @param size 字体大小
	 * @param location 打印内容的位置
	 */
	private void printMessage(String message, int size, int location) {
		// Sets size and alignment before writing. A location other than 1 to 3 keeps the printer's
		// previous alignment.
		bluetoothPrinter.printSize(size);
		if (location == 1)
			bluetoothPrinter.printLeft();
		else if (location == 2)
			bluetoothPrinter.printCenter();
		else if (location == 3)
			bluetoothPrinter.printRight();

		// An empty message only applies the size and alignment.
		if (message.length() > 0) {
			byte[] send;
			try {
				// Encodes as GB2312 for the printer. If that charset is unavailable, it falls back
				// to the platform default bytes.
				send = message.getBytes("GB2312");
			} catch (UnsupportedEncodingException e) {
				send = message.getBytes();
			}
			bluetoothPrinter.write(send);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_CONNECT_DEVICE:
			if (resultCode == RESULT_OK) {
				// BluetoothActivity returns the chosen device's address in this extra.
				String address = data.getExtras().getString(BluetoothActivity.EXTRA_DEVICE_ADDRESS);
				BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
				// Stored globally so that the next initData reconnects to this printer without
				// asking.
				Constant.device = device;
				bluetoothPrinter.connect(device);
			}
			break;
		case REQUEST_ENABLE_BT:
			if (resultCode == RESULT_OK) {
				Tools.showNewToast(this, "蓝牙已打开");
			} else {
				Tools.showNewToast(B2COrderDetailActivity.this, "蓝牙未打开");
			}
			break;
		default:
			break;
		}
	}
	
	private IWoyouService woyouService;

	private ServiceConnection connService;

	/**
	 * Works only while the woyou service is bound. Otherwise it does nothing. The receipt is
	 * printed after the staff member confirms in a dialog.
	 */
	private void print() {
		if(woyouService != null) {
			AlertDialog.Builder builders =new AlertDialog.Builder(this);
			builders.setPositiveButton("打印小票", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Result callback passed to every service call. It only prints returned
					// strings and error messages to stdout.
					final ICallback callback = new ICallback.Stub() {

						@Override
						public void onRunResult(final boolean isSuccess) throws RemoteException {

						}

						@Override
						public void onReturnString(final String result) throws RemoteException {
							System.out.println("printlength:" + result);
						}

						@Override
						public void onRaiseException(int code, final String msg) throws RemoteException {
							System.out.println("onRaiseException: " + msg);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {

								}
							});
						}
					};
					
					// Runs the remote print calls on a pool thread, away from the UI thread.
					ThreadPoolManager.getInstance().executeTask(new Runnable() {
						// Totals live on the Runnable, so each print starts from zero.
						private int size = 0;
						private double amt = 0;
						// Copied when the Runnable is created on the UI thread, so a reload cannot change it mid-print.
						private final List<Item> printItems = new ArrayList<Item>(items);
						@Override
						public void run() {
							try {
								// Three columns (name, quantity, amount) with widths 10, 6 and 6
								// and alignment codes 0, 1 and 2 in that order.
								int[] align = {0, 1, 2};
								int[] width = {10, 6, 6};
								if (woyouService != null) {
									String[] text = new String[3];
									/**
									 * 标题
									 */
									if("1".equals(cust.getTransferType())) {
										woyouService.printTextWithFont("    店取订单","",45, callback);
									} else {
										woyouService.printTextWithFont("    店送订单","",45, callback);
									}
									
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("    " + Constant.getBranch().getBranchName(), "", 30, callback);
									woyouService.lineWrap(1, callback);
									// Prints the order number as a barcode with the service's own
									// parameters.
									woyouService.printBarCode(cust.getSheetNo(), 8, 120, 2, 0, callback);
									
									/**
									 * 付款状态
									 */
									if("0".equals(cust.getPayState())) {
										woyouService.lineWrap(1, callback);
										woyouService.sendRAWData(BytesUtil.initBlackBlock(2,384), callback);
										woyouService.printTextWithFont("         未付款", "", 30, callback);
									} else {
										woyouService.lineWrap(1, callback);
										woyouService.sendRAWData(BytesUtil.initBlackBlock(2,384), callback);
										woyouService.printTextWithFont("         已付款", "", 30, callback);
									}
									
									/**
									 * 商品
									 */
									woyouService.lineWrap(1, callback);
									woyouService.sendRAWData(BytesUtil.initBlackBlock(2,384), callback);
									woyouService.lineWrap(1, callback);
									// Sums quantity and amount while printing. For example, lines
									// of qty 2 with amount 5.0 and qty 1 with amount 3.5 give size
									// 3 and amt 8.5 for the subtotal line.
									for(int i=0;i< printItems.size();i++){
										size += printItems.get(i).getItemQty();
										amt += printItems.get(i).getItemAmt();
										text[0] = printItems.get(i).getItemName();
										text[1] = printItems.get(i).getItemQty()+"";
										text[2] = printItems.get(i).getItemAmt()+"";
										woyouService.printColumnsText(text, width, align, callback);
									}
									woyouService.setFontSize(30, callback);
									/**
									 *	总计项 
									 */
									woyouService.setAlignment(0, callback);
									woyouService.sendRAWData(BytesUtil.initBlackBlock(2,384), callback);
									// The subtotal is the goods lines' sum. The other amounts are read back from
									// the TextViews filled by setsometh, so they already carry the "¥" prefix.
									woyouService.printTextWithFont(size+"个"+"        "+"小计:¥"+Tools.getDouble2(amt), "", 30, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("优惠金额:" + tv_youhuiPrice.getText().toString(), "", 30, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("配送费用:" + tv_dispatchPrice.getText().toString(), "", 30, callback);
									woyouService.lineWrap(1, callback);
									
									// An unpaid order labels the total as amount due. Any other
									// pay state labels it as amount paid.
									if("0".equals(cust.getPayState())) {
										woyouService.printTextWithFont("应付金额:" + tv_orderDrice.getText().toString(), "", 40, callback);
										woyouService.lineWrap(1, callback);
									} else {
										woyouService.printTextWithFont("付款金额:" + tv_orderDrice.getText().toString(), "", 40, callback);
										woyouService.lineWrap(1, callback);
									}
								
									woyouService.printTextWithFont("顾    客:" + tv_customerName.getText().toString(), "", 27, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("联系方式:" + tv_customerTel.getText().toString(), "", 27, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("要求时间:" + tv_getGoodsDate.getText().toString()+" "+tv_getGoodsTime.getText().toString(), "", 27, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("送货地址:" + tv_customerAddress.getText().toString(), "", 27, callback);
									woyouService.lineWrap(1, callback);
									woyouService.printTextWithFont("顾客备注:", "", 27, callback);
									woyouService.lineWrap(1, callback);
									// Prints the memo only when there is one. The label above
									// prints either way.
									if(!TextUtils.isEmpty(liuyan.getText().toString())) {
										woyouService.printTextWithFont(liuyan.getText().toString(), "", 25, callback);
									}
									woyouService.lineWrap(2, callback);
									woyouService.printTextWithFont("顾客签字处:", "", 35, callback);
									woyouService.lineWrap(2, callback);
									// Feeds five more lines with no callback.
									woyouService.lineWrap(5, null);
								} else {
									// Service went away after the dialog was shown. Message 1
									// shows the "no print device" toast.
									handler.sendEmptyMessage(1);
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
						}
					});
				}
			}).show();
		}
	}
}
