/*
 * Shows one business order received as a serialized Master in the launching intent, and lets the
 * user confirm receipt of it. setView reads the order and clears its notification. initView binds
 * the views, and initData fills them from the order, working out payState and alreadyPrice along
 * the way. formatContent then starts the receipt-info request (code 400) and the goods request
 * (code 300). Tapping the status tab starts request 100, and the confirm button starts request
 * 200. Every response comes back through getNetData and is routed by its request code. Later steps
 * depend on fields that earlier steps set.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2BOrderGoodsAdapter;
import com.bradavia.jjh.adapter.B2BOrderStateAdapter;
import com.bradavia.jjh.entity.Detail;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.Orderflow;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CallDialog;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener and network callback, so every request this screen sends is
 * answered in getNetData or requestDefeated.
 */
public class B2BReceiveActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {
	private RelativeLayout jindu;
	private TextView tv_left;
	private TextView tv_right;
	private View indent_details;// 订单详情页面
	private View indent_state;// 订单状态页面
	private TextView tv_orderNo;// 订单编号
	private TextView tv_time;// 时间
	private TextView tv_date;// 日期
	private TextView tv_send_receive;// 发货/收货
	private TextView tv_sendPrice;// 发货订单金额
	private TextView tv_waitPrice;// 待付款金额
	private TextView tv_orderState;// 订单状态
	private Button btn_receive;// 确认收货按钮
	private ListView lv_orderState;// 订单状态列表流水
	private TextView tv_sendTime;// 发货时间
	private TextView tv_sendDate;// 发货日期
	private TextView tv_sendNo;// 发货单号
	private TextView tv_payWay;// 支付方式
	private TextView tv_facilitatorName;// 服务商
	private TextView tv_facilitatorAddress;// 服务商地址
	private LinearLayout ll_tel;// 电话
	private LinearLayout ll_return;// 退款金额功能条目
	
	private RelativeLayout rl_czPay;// 充值支付
	private RelativeLayout rl_otherPay;// 其他支付
	private RelativeLayout rl_waitPrice;// 待付款
	
	private TextView tv_czPrice;// 充值金额
	private TextView tv_otherPay;// 其他方式支付
	private TextView tv_otherPrice;// 其他支付金额
	private TextView tv_noPayMessage;// 未支付提示
	private TextView tv_allPrice;// 全部订单金额
	private TextView tv_couponPrice;// 优惠券
	private TextView tv_alreadyPrice;// 实际支付
	private RelativeLayout rl_returnMoney; //退款金额
	private TextView tv_returnMoney;//退款金额
	private RelativeLayout rl_sendDifference;//发货少货金额
	private RelativeLayout rl_receiveDifference;//收货少货金额
	private TextView tv_sendDifferenceMoney;//发货少货金额
	private TextView tv_receiveDifferenceMoney;//收货少货金额
	private TextView tv_allDifferenceMoney;//少货金额合计
	private ListView lv_goods;//商品列表
	private TextView tv_allGoodsPrice;// 商品总金额
	private TextView tv_tel;//服务商电话
	private TextView tv_remarks;//备注
	private Gson gson = new Gson();
	/**
	 * Each successful goods response appends to this list, and getDetails reshapes its entries for
	 * display.
	 */
	private List<Detail> details = new ArrayList<Detail>();
	private Master master;
	/**
	 * Set in initData. 2 means no unpaid state was found, 0 means unpaid and 1 means payment in
	 * progress. Only 2 lets alreadyPrice be non-zero.
	 */
	private int payState = 2;//判断支付状态
	/**
	 * Worked out in initData and read again when the receipt-info response (code 400) decides
	 * whether to hide the pending-payment row.
	 */
	private double alreadyPrice = 0;//已付款
	/**
	 * Cleared and refilled each time an order-status response (code 100) arrives.
	 */
	private List<Orderflow> orderFlow = new ArrayList<Orderflow>();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// what 1 and 2 show and hide the progress overlay around the receipt submission; what 0
		// closes the screen. This handler is passed to the success dialog shown after a receipt is
		// confirmed.
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 0:
				finish();
				break;
				
			case 1:// 加载请求进度条
				jindu.setVisibility(View.VISIBLE);
				break;
				
			case 2:// 取消加载请求进度条
				jindu.setVisibility(View.GONE);
				break;

				
			}
		}
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_b2breceive);
		setOnback(this);
		// initData checks master for null, but the request methods read its order number without
		// any check.
		master = (Master) getIntent().getSerializableExtra("master");
		
		// The notification id is the order number passed through Tools.getStringNum and parsed as
		// an int. Any exception here, such as a null master or a value that does not parse, is
		// swallowed, so the screen still opens.
		try {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);  
			manager.cancel(Integer.valueOf(Tools.getStringNum(master.getOrderNo())));  
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void initView() {

		indent_details = findViewById(R.id.layout_b2breceive_details);
		indent_state = findViewById(R.id.layout_b2border_state);

		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_right = (TextView) findViewById(R.id.tv_right);

		jindu = (RelativeLayout) findViewById(R.id.newProg);

		btn_receive = (Button) findViewById(R.id.btn_receive);
		lv_orderState = (ListView) findViewById(R.id.lv_orderState);

		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderNo.setFocusable(true);
		tv_orderNo.setFocusableInTouchMode(true);
		tv_orderNo.requestFocus();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_sendTime = (TextView) findViewById(R.id.tv_sendTime);
		tv_sendDate = (TextView) findViewById(R.id.tv_sendDate);
		tv_sendNo = (TextView) findViewById(R.id.tv_sendNo);
		tv_orderState = (TextView) findViewById(R.id.tv_orderState);
		tv_payWay = (TextView) findViewById(R.id.tv_payWay);
		tv_facilitatorName = (TextView) findViewById(R.id.tv_facilitatorName);
		tv_facilitatorAddress = (TextView) findViewById(R.id.tv_facilitatorAddress);
		
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		
		rl_czPay = (RelativeLayout) findViewById(R.id.rl_czPay);
		rl_otherPay = (RelativeLayout) findViewById(R.id.rl_otherPay);
		tv_czPrice = (TextView) findViewById(R.id.tv_czPrice);
		tv_otherPay = (TextView) findViewById(R.id.tv_otherPay);
		tv_otherPrice = (TextView) findViewById(R.id.tv_otherPrice);
		tv_noPayMessage = (TextView) findViewById(R.id.tv_noPayMessage);
		tv_allPrice = (TextView) findViewById(R.id.tv_allPrice);
		tv_couponPrice = (TextView) findViewById(R.id.tv_couponPrice);
		tv_alreadyPrice = (TextView) findViewById(R.id.tv_alreadyPrice);
		tv_returnMoney = (TextView) findViewById(R.id.tv_returnMoney);
		tv_send_receive = (TextView) findViewById(R.id.tv_send_receive);
		tv_sendPrice = (TextView) findViewById(R.id.tv_sendPrice);
		tv_waitPrice = (TextView) findViewById(R.id.tv_waitPrice);
		
		rl_returnMoney = (RelativeLayout) findViewById(R.id.rl_returnMoney);
		rl_waitPrice = (RelativeLayout) findViewById(R.id.rl_waitPrice);
		ll_return = (LinearLayout) findViewById(R.id.ll_return);
		rl_sendDifference = (RelativeLayout) findViewById(R.id.rl_sendDifference);
		rl_receiveDifference = (RelativeLayout) findViewById(R.id.rl_receiveDifference);
		tv_sendDifferenceMoney = (TextView) findViewById(R.id.tv_sendDifferenceMoney);
		tv_receiveDifferenceMoney = (TextView) findViewById(R.id.tv_receiveDifferenceMoney);
		tv_allDifferenceMoney = (TextView) findViewById(R.id.tv_allDifferenceMoney);
		
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		tv_allGoodsPrice = (TextView) findViewById(R.id.tv_allGoodsPrice);
		
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		
		// All four click targets go to onClick, which tells them apart by view id.
		tv_left.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_receive.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		if (master != null) {
			tv_orderNo.setText(master.getOrderNo());// 单号
			// createDate must be at least 19 characters long. Characters 0–9 are shown as the date
			// and 11–18 as the time, and a shorter string throws here with nothing to catch it.
			tv_time.setText(master.getCreateDate().substring(11, 19));// 时间
			tv_date.setText(master.getCreateDate().substring(0, 10));// 日期
			
			//订单状态
			String ywy = "";
			// The salesperson suffix is added to the state label, and it also changes how
			// cash-on-delivery payment is judged below.
			if ("yewuyuan".equals(master.getSheetSource())) {
				ywy = "(业务员推荐)";
			}
			
			// orderState must parse as an integer. Any state other than 3 or 5 leaves the label
			// and the confirm button as the layout defines them.
			switch (Integer.valueOf(master.getOrderState())) {
			case 3:
				tv_orderState.setText("已发货"+ ywy);
				btn_receive.setVisibility(View.VISIBLE);
				break;
			case 5:
				tv_orderState.setText("已完成"+ ywy);
				btn_receive.setVisibility(View.GONE);
				break;
			default:
				break;
			}
			
			//支付方式
			switch (Integer.valueOf(master.getPayWay())) {
			case 0:// 货到付款
				// A salesperson-sourced cash-on-delivery order counts as unpaid only when acctFlag
				// and approveFlag are both "0".
				if ("yewuyuan".equals(master.getSheetSource())) {
					if ("0".equals(master.getAcctFlag()) && "0".equals(master.getApproveFlag())) {
						tv_payWay.setText("未支付");
						payState = 0;
					} else {
						tv_payWay.setText("货到付款");
					}
				} else {
					tv_payWay.setText("货到付款");// 货到付款
				}

				break;
			case 1:// 在线支付
				// For online payment, acctFlag "0" means unpaid, "3" means in progress, and any
				// other value means paid.
				if ("0".equals(master.getAcctFlag())) {
					tv_payWay.setText("在线支付(未付款)");
					payState = 0;
				} else if ("3".equals(master.getAcctFlag())) {
					tv_payWay.setText("在线支付(付款中)");
					payState = 1;
				} else {
					tv_payWay.setText("在线支付(已付款)");
				}

				break;
			case 2:// 充值支付
				tv_payWay.setText("储值支付");
				break;
			case 3:// 积分支付
				tv_payWay.setText("积分支付");
				break;
			case 4:// 混合支付
				String payStateM = "(已付款)";
				// The checks run in this order. With acctFlag "0" and approveFlag "1" the third
				// branch applies, giving unpaid and payState 0. With acctFlag "0" and any other
				// approveFlag, the order stays marked paid with payState 2.
				if ("0".equals(master.getAcctFlag()) && "0".equals(master.getApproveFlag())) {
					payStateM = "(未付款)";
					payState = 0;
				} else if ("3".equals(master.getAcctFlag())) {
					payStateM = "(付款中)";
					payState = 1;
				} else if ("0".equals(master.getAcctFlag()) && "1".equals(master.getApproveFlag())) {
					payStateM = "(未付款)";
					payState = 0;
				}

				// The label names whichever part of the mixed payment is positive. If neither the
				// cash-on-delivery amount nor the online amount is above zero, the pay-way label
				// is left unset.
				if (master.getCodPayAmt() > 0) {
					tv_payWay.setText("混合货到付款" + payStateM);
				} else if (master.getOnlinePayAmt() > 0) {
					tv_payWay.setText("混合在线支付" + payStateM);
				}

				break;
			case 5:// 兑换券
				tv_payWay.setText("兑换券");
				break;
			default:
				break;
			}

			// A transNo of "ZC" takes the supplier's name, address and phone; any other value
			// takes the branch's. An empty phone hides the row, but its text is still set.
			if ("ZC".equals(master.getTransNo())) {
				tv_facilitatorName.setText("服务商: " + master.getSupcustName());// 服务商名称
				tv_facilitatorAddress.setText(master.getSupcustAddress());
				if (TextUtils.isEmpty(master.getSupTel())) {
					ll_tel.setVisibility(View.GONE);
				}
				tv_tel.setText(master.getSupTel());
			} else {
				tv_facilitatorName.setText("服务商: " + master.getYhBranchName());// 服务商名称
				tv_facilitatorAddress.setText(master.getYhBranchAddress());
				if (TextUtils.isEmpty(master.getBranchTel())) {
					ll_tel.setVisibility(View.GONE);
				}
				tv_tel.setText(master.getBranchTel());
			}

			//第三方支付
			if ("0".equals(master.getPayWay()) || "3".equals(master.getPayWay()) || "5".equals(master.getPayWay())) {
				rl_otherPay.setVisibility(View.GONE);
				tv_noPayMessage.setVisibility(View.VISIBLE);
				rl_waitPrice.setVisibility(View.VISIBLE);
				tv_waitPrice.setText("¥"+master.getCodPayAmt());
			} else if ("1".equals(master.getPayWay())) {
				// An online pay-way code not listed here leaves the method label as the layout
				// defines it, while the amount is still filled in.
				if ("ZFB".equals(master.getOnlinePayway())) {
					tv_otherPay.setText("支付宝");
				} else if ("WX".equals(master.getOnlinePayway())) {
					tv_otherPay.setText("微信支付");
				} else if ("YEE".equals(master.getOnlinePayway())) {
					tv_otherPay.setText("易宝支付");
				} else if ("TL".equals(master.getOnlinePayway())) {
					tv_otherPay.setText("通联支付");
				} else if ("UN".equals(master.getOnlinePayway())) {
					tv_otherPay.setText("银联支付");
				}
				tv_otherPrice.setText("¥"+master.getOnlinePayAmt());
			} else if ("2".equals(master.getPayWay())) {
				tv_otherPay.setText("余额支付");
				tv_otherPrice.setText("¥"+master.getCzPayAmt());
			}else if ("4".equals(master.getPayWay())) {
				// For a mixed payment the stored-value part is always shown. The second row shows
				// either the cash-on-delivery part, which also fills the pending-payment row, or
				// the online part, in that order of preference.
				rl_czPay.setVisibility(View.VISIBLE);
				tv_czPrice.setText("¥"+master.getCzPayAmt());
				if (master.getCodPayAmt() > 0) {
					rl_waitPrice.setVisibility(View.VISIBLE);
					tv_waitPrice.setText("¥"+master.getCodPayAmt());
					tv_otherPay.setText("货到付款");
					tv_otherPrice.setText("¥"+master.getCodPayAmt());
				} else if (master.getOnlinePayAmt() > 0) {
					if ("ZFB".equals(master.getOnlinePayway())) {
						tv_otherPay.setText("支付宝");
					} else if ("WX".equals(master.getOnlinePayway())) {
						tv_otherPay.setText("微信支付");
					} else if ("YEE".equals(master.getOnlinePayway())) {
						tv_otherPay.setText("易宝支付");
					} else if ("TL".equals(master.getOnlinePayway())) {
						tv_otherPay.setText("通联支付");
					} else if ("UN".equals(master.getOnlinePayway())) {
						tv_otherPay.setText("银联支付");
					}
					tv_otherPrice.setText("¥"+master.getOnlinePayAmt());
				}
			} 

			//收货时，不显示待付款
			if ("5".equals(master.getOrderState())) {
				rl_waitPrice.setVisibility(View.GONE);
				tv_send_receive.setText("收货金额");
			} else {
				tv_send_receive.setText("发货金额");
			}

			tv_allPrice.setText("¥"+master.getSheetAmt());// 全部订单金额

			// The order discount and the coupon amount are added together and shown as one figure.
			tv_couponPrice.setText("¥"+Tools.getDouble2(Double.valueOf(master.getDiscountAmt()+master.getCouponsAmt())));// 优惠券

			// When payState is 2, the amount already paid is realPayAmt minus codPayAmt, passed
			// through Tools.getDouble2. For example, 100 − 30 gives 70. An unpaid or in-progress
			// order shows 0.
			alreadyPrice = payState == 2 ? Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-master.getCodPayAmt())).doubleValue():0;
			tv_alreadyPrice.setText("¥"+alreadyPrice);// 实际支付
			
			// When payment is unpaid or in progress, this overrides the rows set above. A mixed
			// payment shows its stored-value part as paid and the rest as owed; for example,
			// realPayAmt 100 and czPayAmt 40 leave 60 owed. Any other pay way shows the whole
			// realPayAmt as owed.
			if(payState != 2){//支付状态
				//如果是混合支付且为在线余额支付，显示待付金额
				if ("4".equals(master.getPayWay())){
					rl_otherPay.setVisibility(View.GONE);
					rl_waitPrice.setVisibility(View.VISIBLE);
					tv_alreadyPrice.setText("¥"+Tools.getDouble2(Double.valueOf(master.getCzPayAmt())));
					tv_waitPrice.setText("¥"+Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-master.getCzPayAmt())));
				}else{
					rl_otherPay.setVisibility(View.GONE);
					rl_czPay.setVisibility(View.GONE);
					tv_noPayMessage.setVisibility(View.VISIBLE);
					rl_waitPrice.setVisibility(View.VISIBLE);
					tv_waitPrice.setText("¥"+master.getRealPayAmt());
				}
			}
			tv_allGoodsPrice.setText("¥"+master.getSheetAmt());
			tv_remarks.setText(master.getMemo());
		}
	}
	@Override
	protected void formatContent() {
		// The receipt query runs before the null check below, so it needs master and the logged-in
		// admin to be present already. The goods request (code 300) is sent only when both are
		// present.
		searchReceiveOrder();
		if (master != null && Constant.getAdmin() != null) {
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("sheetNo", master.getOrderNo());
			params.add("orderState", master.getOrderState());
			Asynce_NetWork.asyncHttpPost(Constant.searchDetailOrder, params, this, 300, this);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches the tab styling and which of the two pages is visible. Showing the status page
		// fetches the status flow again on every tap.
		case R.id.tv_left:// 订单详情
			tv_left.setTextColor(getResources().getColor(R.color.blue));
			tv_left.setBackgroundResource(R.drawable.store_list_table_left_click);
			tv_right.setTextColor(getResources().getColor(R.color.bai));
			tv_right.setBackgroundResource(R.drawable.store_list_table_right);
			indent_details.setVisibility(View.VISIBLE);
			indent_state.setVisibility(View.GONE);
			break;

		case R.id.tv_right:// 订单状态
			tv_left.setTextColor(getResources().getColor(R.color.bai));
			tv_left.setBackgroundResource(R.drawable.store_list_table_left);
			tv_right.setTextColor(getResources().getColor(R.color.blue));
			tv_right.setBackgroundResource(R.drawable.store_list_table_right_click);
			indent_details.setVisibility(View.GONE);
			indent_state.setVisibility(View.VISIBLE);
			getorderStatus();
			break;

		case R.id.btn_receive:
			// The progress overlay is shown first, and the button is then disabled so it cannot be
			// pressed again while the request is out. Both a failure reply and requestDefeated
			// enable it again.
			handler.sendEmptyMessage(1);
			submitReceiveOrder();
			btn_receive.setEnabled(false);
			break;

		case R.id.ll_tel:
			// An empty phone number shows a toast instead of opening the call dialog.
			if(TextUtils.isEmpty(tv_tel.getText().toString())){
				Tools.showNewToast(getApplication(), "电话号码为空");
			}else{
				new CallDialog(B2BReceiveActivity.this,tv_facilitatorName.getText().toString(),"",tv_tel.getText().toString()).showDialog();
			}
			break;
			
		default:
			break;
		}
	}

	/**
	 * 获取订单状态流水
	 */
	public void getorderStatus() {
		// Request code 100. The response rebuilds the order-status list.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());
		Asynce_NetWork.asyncHttpPost(Constant.orderStatus, params, this, 100, this);
	}

	/**
	 * 提交收货
	 */
	private void submitReceiveOrder() {
		// Request code 200. The response either shows the success dialog or enables the button
		// again with the server's message.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());
		Asynce_NetWork.asyncHttpPost(Constant.submitReceiveOrder, params, this, 200, this);
	}

	/**
	 * 查询订单接收情况
	 */
	private void searchReceiveOrder() {
		// Request code 400. The response fills in the shipping fields and the shortage amounts.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchReceiveOrder, params, this, 400, this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode == 100) {
			try {
				JSONObject object = new JSONObject(data);
				// Entries with no createDate become the text "null" when compared. Sorting strings
				// matches time order only when every timestamp has the same fixed layout.
				JSONArray arrays = object.getJSONArray("data");
				orderFlow.clear();
				for (int i = 0; i < arrays.length(); i++) {
					object = arrays.getJSONObject(i);
					Orderflow odf = gson.fromJson(object.toString(), Orderflow.class);
					orderFlow.add(odf);
					// The sort, the adapter and the list height are redone after each entry is
					// added, so the list left after the loop is the fully sorted one. An empty
					// array leaves the old adapter in place. Any parse error shows a toast.
					lv_orderState.setDividerHeight(0);
					Collections.sort(orderFlow, new Comparator<Orderflow>() {

						@Override
						public int compare(Orderflow left, Orderflow right) {
							return String.valueOf(left.getCreateDate()).compareTo(String.valueOf(right.getCreateDate()));
						}

					});
					B2BOrderStateAdapter orderSAdapter = new B2BOrderStateAdapter(B2BReceiveActivity.this, orderFlow);
					lv_orderState.setAdapter(orderSAdapter);
					Tools.setListViewHeight(lv_orderState);
				}

			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "获取订单状态流水出错");
			}
		}else if (requestCode == 200) {
			handler.sendEmptyMessage(2);
			// Success is found by looking for the exact text "code":"0" in the raw reply. The same
			// JSON written with different spacing would be treated as a failure.
			if (data.contains("\"code\":\"0\"")) {// 成功
				try {
					JSONObject json = new JSONObject(data);
					// The dialog receives the handler and 3000, and its button returns to the
					// previous page. A parse error here is ignored.
					new CustomDialog(B2BReceiveActivity.this, json.getString("message"), null, null, "返回上一页", handler, 3000)
							.showDialog();
				} catch (Exception e) {
				}
				
				try {
					// 收货埋点
					JSONObject properties = new JSONObject();
					properties.put("username", Constant.getAdmin().getUsername());//用户名
					properties.put("receiveTime", Tools.getDate(System.currentTimeMillis()));//收货时间
					properties.put("sheetNo", master.getOrderNo());//单号
					properties.put("orderPrice", master.getRealPayAmt());//订单金额
					properties.put("transNo", "YH".equals(master.getTransNo())?"统配":"直配");//配送
					SensorsDataAPI.sharedInstance(B2BReceiveActivity.this).track("receiveOrder", properties);
					SensorsDataAPI.sharedInstance(B2BReceiveActivity.this).track("receiveOrder13", properties);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					JSONObject object = new JSONObject(data);
					String message = object.getString("message");
					// On failure the button is enabled again so the user can retry, and the
					// server's message is shown through Tools.getString.
					btn_receive.setEnabled(true);
					new CustomDialog(this, Tools.getString(message), null, null, "我知道了", null, 0).showDialog();
				} catch (JSONException e) {
				}

			}

		} else if (requestCode == 400) {
			try {
				JSONObject object = new JSONObject(data);
				JSONObject json = object.getJSONObject("data");
				tv_sendNo.setText(json.getString("orderNo"));
				String sendDate = json.getString("fhDate");
				tv_sendTime.setText(sendDate.substring(11, 19));
				tv_sendDate.setText(sendDate.substring(0, 10));
				
				// shAmt, the received amount, is read only for a completed order (state "5"). For
				// other states it stays 0 and no receiving shortage is worked out.
				double shAmt = 0;
				if ("5".equals(master.getOrderState())) {
					shAmt = json.getDouble("shAmt");
				}
				
				double orderAmt = json.getDouble("orderAmt");
				// The sending shortage is realPayAmt minus orderAmt, and the receiving shortage is
				// orderAmt minus shAmt. For example, with 100, 90 and 85 the shortages are 10 and
				// 5, and 15 is shown as both the total and the refund.
				double sendDifferenceMoney = Tools.getDouble2(master.getRealPayAmt()-orderAmt);
				double receiveDifferenceMoney = 0;
				if ("5".equals(master.getOrderState())) {
					receiveDifferenceMoney = Tools.getDouble2(orderAmt-shAmt);
				}
				
				tv_sendPrice.setText("¥"+("5".equals(master.getOrderState())?shAmt:orderAmt));
				// Only positive shortages show their rows. A negative difference leaves the refund
				// section hidden.
				if (sendDifferenceMoney > 0 || receiveDifferenceMoney > 0) {
					ll_return.setVisibility(View.VISIBLE);
					tv_allDifferenceMoney.setText("¥"+Tools.getDouble2(Double.valueOf(sendDifferenceMoney + receiveDifferenceMoney)));
					
					rl_returnMoney.setVisibility(View.VISIBLE);
					tv_returnMoney.setText("¥"+Tools.getDouble2(Double.valueOf(sendDifferenceMoney + receiveDifferenceMoney)));
				}
				
				if (sendDifferenceMoney > 0) {
					rl_sendDifference.setVisibility(View.VISIBLE);
					tv_sendDifferenceMoney.setText("¥"+sendDifferenceMoney);
				}
				
				if (receiveDifferenceMoney>0) {
					rl_receiveDifference.setVisibility(View.VISIBLE);
					tv_receiveDifferenceMoney.setText("¥"+receiveDifferenceMoney);
				}

				// The pending-payment row is hidden only when the paid amount minus both shortages
				// exactly equals orderAmt as doubles. For example, with 100 paid, shortages of 10
				// and 0 and an orderAmt of 90, the row is hidden.
				if ((alreadyPrice-sendDifferenceMoney-receiveDifferenceMoney) == orderAmt) {
					rl_waitPrice.setVisibility(View.GONE);
				}
				
			} catch (Exception e) {
				// Any parse error is only logged, and the fields not yet filled keep their layout
				// values.
				e.printStackTrace();
				LogUtils.i("haha","发货单信息解析错误");
			}
		} else if (requestCode == 300) {
			if (data.contains("\"code\":\"0\"")) {
				try {
					JSONObject object = new JSONObject(data);
					JSONArray arrays = object.getJSONArray("data");
					// New goods are appended to details before getDetails reshapes them for the
					// goods list.
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject o = arrays.getJSONObject(i);
						Detail detail = gson.fromJson(o.toString(), Detail.class);
						details.add(detail);
					}
					B2BOrderGoodsAdapter goodsAdapter = new B2BOrderGoodsAdapter(this, getDetails());
					lv_goods.setAdapter(goodsAdapter);
					Tools.setListViewHeight(lv_goods);
				} catch (Exception e) {
					Tools.showNewToast(B2BReceiveActivity.this, "获取订单商品出错");
				}
			} else {
				try {
					JSONObject object = new JSONObject(data);
					String message = object.getString("message");
					Tools.showNewToast(B2BReceiveActivity.this, message);
				} catch (Exception e) {
					Tools.showNewToast(B2BReceiveActivity.this, "获取订单商品出错");
				}

			}
		}

	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// Any failed request, of whatever code, shows the same toast, enables the confirm button
		// again and hides the progress overlay.
		Tools.showNewToast(getApplicationContext(), "链接服务器失败");
		btn_receive.setEnabled(true);
		handler.sendEmptyMessage(2);
	}
	
	/**
	 * Builds the goods list to display. It changes the Detail objects in details in place, so
	 * running it again on the same objects would apply the quantity changes a second time. An
	 * empty list is returned as it is.
	 */
	private List<Detail> getDetails(){
		List<Detail> endDetails=new ArrayList<Detail>();
		if (details.isEmpty()) {
			return details;
		}
		// When the ERP version begins with "7", lines with itemType "2" that share an itemNo are
		// merged first. Their yhQty values are added into the earlier line and the later line is
		// removed. Because j counts down, removing an entry does not skip the next one to be
		// compared.
		if (Constant.getSystemSeting().getErpVersion() != null
				&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
			// 合并相同商品的赠品数量
			for (int i=0;i<details.size();i++) {
				for (int j=details.size()-1;j>i;j--) {
					Detail iDetail=details.get(i);
					Detail jDetail=details.get(j);
					if ("2".equals(iDetail.getItemType()) && "2".equals(jDetail.getItemType())) {
						if (iDetail.getItemNo().equals(jDetail.getItemNo())) {
							iDetail.setYhQty(Tools.getDouble2(iDetail.getYhQty()+jDetail.getYhQty()));
							details.remove(j);
						}
					}
				}
			}
			
			// After merging, each itemType "2" line becomes a gift with price 0 and zsQty equal to
			// yhQty. Every other line gets zsQty 0 and is marked as not a gift.
			for (int i=0;i<details.size();i++) {
				Detail gift=details.get(i);
				if ("2".equals(gift.getItemType())) {
					gift.setIsGift("2");
					gift.setPrice(0.0);
					gift.setZsQty(gift.getYhQty());
				} else {
					gift.setZsQty(0.0);
					gift.setIsGift("1");
				}
				endDetails.add(gift);
			}
		} else {
			// Other versions split each line by quantity. If yhQty is 12 and zsQty is 2, the line
			// becomes a paid line of 10 plus a new free line of 2 that copies its item fields.
			// When yhQty is not greater than zsQty, the whole line becomes a free gift with yhQty
			// set to zsQty.
			for (Detail detail : details) {
				if (detail.getYhQty()-detail.getZsQty() > 0) {
					detail.setYhQty(detail.getYhQty()-detail.getZsQty());
					detail.setIsGift("1");
					endDetails.add(detail);
					if (detail.getZsQty() > 0) {
						Detail zsDetail=new Detail();
						zsDetail.setItemName(detail.getItemName());
						zsDetail.setItemNo(detail.getItemNo());
						zsDetail.setPrice(0.0);
						zsDetail.setItemSize(detail.getItemSize());
						zsDetail.setPromotionNo(detail.getPromotionNo());
						zsDetail.setZsQty(detail.getZsQty());
						zsDetail.setPreNo(detail.getPreNo());
						zsDetail.setIsGift("2");//表示是赠送的
						endDetails.add(zsDetail);
					}
				} else {
					detail.setYhQty(detail.getZsQty());
					detail.setIsGift("2");
					detail.setPrice(0.0);
					endDetails.add(detail);
				}
			}
		}
		return endDetails;
	}

}
