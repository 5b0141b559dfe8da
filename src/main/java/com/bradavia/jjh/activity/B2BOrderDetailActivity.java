/*
 * Shows one order passed in as a serialized Master: header, payment and fee breakdown, goods lines
 * and a status timeline, with cancel, pay, urge, receive and reorder actions. setView must load
 * master from the intent before formatContent and initData read it. formatContent fetches the
 * goods lines, the status tab fetches the timeline, and the buttons send cancel, receipt or
 * re-cancel requests. Every request goes through Asynce_NetWork with this activity as callback,
 * and getNetData or requestDefeated routes the reply by request code (100 cancel, 200 receive, 300
 * goods, 400 status, 500 re-cancel then cart). Button labels double as state: onClick picks an
 * action by a button's current text, so initData and the reply handlers must set those texts.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2BOrderGoodsAdapter;
import com.bradavia.jjh.adapter.B2BOrderStateAdapter;
import com.bradavia.jjh.adapter.Lv_Cause;
import com.bradavia.jjh.entity.Detail;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.Orderflow;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CallDialog;
import com.bradavia.jjh.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class B2BOrderDetailActivity extends BaseActivity implements View.OnClickListener,Asynce_NetWork.AsynceHttpInterface{
	//公共部分
	private TextView tv_left,tv_Right;
	
	//公共部分
	private View indent_state,indent_details;
	//订单状态
	private ListView lv_orderState;
	//订单详情
	private TextView tv_orderNo,tv_date,tv_time,tv_orderState,tv_payWay,tv_facilitatorName;
	private TextView tv_facilitatorAddress,tv_tel,tv_czPrice,tv_otherPay,tv_otherPrice,tv_noPayMessage;
	private TextView tv_allPrice,tv_couponPrice,tv_sheetPrice,tv_alreadyPrice,tv_waitPrice,tv_remarks,tv_allGoodsPrice;
	private LinearLayout ll_tel;
	private RelativeLayout rl_czPay,rl_otherPay,rl_waitPrice;
	private ListView lv_goods;
	private Button btn_urgeOrder,btn_cancelOrder,btn_againOrder;
	//订单商品
	private Master master;
	private Gson gson = new Gson();
	/**
	 * Raw goods lines parsed from reply 300. getDetails rewrites these same entries, and the pay
	 * and cart paths read them after that.
	 */
	private List<Detail> details = new ArrayList<Detail>();
	/**
	 * Payment state set by initData: 0 unpaid, 1 payment in progress, and the initial 2 for every
	 * other case. The fee section, cancelOrder and onStart all branch on the value 2.
	 */
	private int payState = 2;
	//取消订单
	private PopupWindow popu;
	private TextView tv_sure,tv_cancel,reason;
	private ListView lv_cause;
	private View popuView;
	/**
	 * Refilled each time the cancel popup opens, so its order always matches the adapter positions
	 * used for the pick.
	 */
	private List<String> causes = new ArrayList<String>();
	/**
	 * Reason picked in the cancel popup (the highlighted first one until another is tapped). The
	 * cancel request sends it, and it goes into the analytics properties.
	 */
	private String cause = "";
	//订单流程评论
	private List<Orderflow> orderStates = new ArrayList<Orderflow>();

	//分辨提交中和隐藏按钮
	@SuppressLint("HandlerLeak") private Handler handler = new Handler(){

		// The handler is created while the activity is constructed, so these messages run on the
		// UI thread. 1 and 2 show and hide the progress overlay, 3 rebuilds the goods list from
		// getDetails, and 100 and 200 start the cart and re-cancel actions.
		public void dispatchMessage(android.os.Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1://显示提交进度
				jindu.setVisibility(View.VISIBLE);
				break;
			case 2://隐藏提交进度
				jindu.setVisibility(View.GONE);
				break;
			case 3://刷新商品列表
				B2BOrderGoodsAdapter adapter = new B2BOrderGoodsAdapter(B2BOrderDetailActivity.this,getDetails());
				lv_goods.setAdapter(adapter);
				Tools.setListViewHeight(lv_goods);
				break;
			// Adds the order's bought lines to the shared cart list and opens the cart without
			// contacting the server.
			case 100://商品加入购物车并进入购物车
				getGoodses();
				Intent ient = new Intent(B2BOrderDetailActivity.this, ShoppingCarActivity.class);
				startActivity(ient);
				break;
			// Sends the cancel again under request code 500 and with no cancel reason. The 500
			// reply fills the cart and opens it whatever the outcome.
			case 200:
				//再次提交取消订单请求
				handler.sendEmptyMessage(1);
				RequestParams params = new RequestParams();
				params.add("token", Constant.getAdmin().getToken());
				params.add("username", Constant.getAdmin().getUsername());
				params.add("platform", "1");
				params.add("sheetNo",master.getOrderNo());
				Asynce_NetWork.asyncHttpPost(Constant.cancelOrder, params, B2BOrderDetailActivity.this, 500, B2BOrderDetailActivity.this);
				break;
			}
		};
	};
	/**
	 * Progress overlay, changed only through handler messages 1 and 2.
	 */
	private RelativeLayout jindu;
	private LinearLayout ll_button;

	//初始化界面
	protected void setView() {
		setContentView(R.layout.activity_b2borderdetail);
		setOnback(this);
		// Later steps read this order. When the extra is missing, the notification step here and
		// the work in formatContent and initData are skipped.
		master = (Master) getIntent().getSerializableExtra("master");
		if(master != null){
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			// The notification id is built from the order number, so this only clears this order's
			// notification. An order number whose digits are no valid int has none to clear.
			try {
				manager.cancel(Integer.valueOf(Tools.getStringNum(master.getOrderNo())));
			} catch (NumberFormatException e) {
			}
		}
	}

	protected void initView() {
		tv_left = (TextView) findViewById(R.id.tv_left);
		tv_Right = (TextView) findViewById(R.id.tv_right);
		
		jindu = (RelativeLayout) findViewById(R.id.newProg);
		ll_button = (LinearLayout) findViewById(R.id.ll_button);
		
		btn_urgeOrder = (Button) findViewById(R.id.btn_urgeOrder);
		btn_cancelOrder = (Button) findViewById(R.id.btn_cancelOrder);
		btn_againOrder = (Button) findViewById(R.id.btn_againOrder);
		//取消订单
		popuView = LayoutInflater.from(this).inflate(R.layout.popu_cancelorder, null);
		lv_cause = (ListView) popuView.findViewById(R.id.lv_cause);
		tv_cancel = (TextView) popuView.findViewById(R.id.tv_cancel);
		tv_sure = (TextView) popuView.findViewById(R.id.tv_sure);
		reason = (TextView) popuView.findViewById(R.id.why);
		//订单状态
		indent_state = (View) findViewById(R.id.layout_b2border_state);
		lv_orderState = (ListView) findViewById(R.id.lv_orderState);
		//订单详情
		indent_details =  (View) findViewById(R.id.layout_b2border_details);
		tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderNo.setFocusable(true);
		tv_orderNo.setFocusableInTouchMode(true);
		tv_orderNo.requestFocus();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_orderState = (TextView) findViewById(R.id.tv_orderState);
		//支付方式
		tv_payWay = (TextView) findViewById(R.id.tv_payWay);
		tv_facilitatorName = (TextView) findViewById(R.id.tv_facilitatorName);
		tv_facilitatorAddress = (TextView) findViewById(R.id.tv_facilitatorAddress);
		//联系地址
		ll_tel = (LinearLayout) findViewById(R.id.ll_tel);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		//其他支付--充值--售卖
		rl_czPay = (RelativeLayout) findViewById(R.id.rl_czPay);
		rl_otherPay = (RelativeLayout) findViewById(R.id.rl_otherPay);
		tv_czPrice = (TextView) findViewById(R.id.tv_czPrice);
		tv_otherPay = (TextView) findViewById(R.id.tv_otherPay);
		tv_otherPrice = (TextView) findViewById(R.id.tv_otherPrice);
		//没有支付
		tv_noPayMessage = (TextView) findViewById(R.id.tv_noPayMessage);
		//费用详情
		tv_allPrice = (TextView) findViewById(R.id.tv_allPrice);
		tv_couponPrice = (TextView) findViewById(R.id.tv_couponPrice);
		tv_sheetPrice = (TextView) findViewById(R.id.tv_sheetPrice);
		tv_alreadyPrice = (TextView) findViewById(R.id.tv_alreadyPrice);
		tv_waitPrice = (TextView) findViewById(R.id.tv_waitPrice);
		rl_waitPrice = (RelativeLayout) findViewById(R.id.rl_waitPrice);
		//商品清单
		lv_goods = (ListView) findViewById(R.id.lv_goods);
		tv_allGoodsPrice = (TextView) findViewById(R.id.tv_allGoodsPrice);
		//备注信息
		tv_remarks = (TextView) findViewById(R.id.tv_remarks);
		
		ll_tel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		tv_left.setOnClickListener(this);
		tv_Right.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		btn_urgeOrder.setOnClickListener(this);
		btn_cancelOrder.setOnClickListener(this);
		btn_againOrder.setOnClickListener(this);
	}

	protected void formatContent() {
		//取消订单
		popu = new PopupWindow(popuView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		popu.setFocusable(true);
		popu.setAnimationStyle(R.style.mypopwindow_anim_style);
		popu.setOnDismissListener(new PopupWindow.OnDismissListener() {
			public void onDismiss() {
				backgroundAlpha(1f);
			}
		});
		//请求网络获取订单商品
		if(master != null && Constant.getAdmin() != null){
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("sheetNo",master.getOrderNo());
			params.add("orderState",master.getOrderState());
			Asynce_NetWork.asyncHttpPost(Constant.searchDetailOrder, params, this, 300, this);
		}
	}

	//取消订单时背景渐变
	private void backgroundAlpha(float bgAlpha) {
		// Sets the alpha of this activity's whole window, so 0.4 dims everything behind the popup
		// and 1 restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	///获取商品信息
	private List<Goods> getGoodses() {
		// Takes only lines that getDetails marked isGift "1" and whose item number exists in the
		// local Goods table. Each one's buyCount is set from yhQty cut to an int, so getDetails
		// must already have run. An empty details list adds nothing.
		List<Goods> buyGoodses = new ArrayList<Goods>();
		if(!details.isEmpty()){
			int count = 0;
			for(Detail detail : details){
				Goods goods = DataSupport.where("itemno = ?",detail.getItemNo()).findFirst(Goods.class);
				if(goods != null && "1".equals(detail.getIsGift())){
					count++;
					goods.setBuyCount((int)detail.getYhQty());
					buyGoodses.add(goods);
				} 
			}
			// filteGoods may drop entries. count is how many matched before it, so a shorter
			// result triggers the partly-unpublished toast.
			buyGoodses = Tools.filteGoods(buyGoodses);
			if(buyGoodses.size() < count){
				Tools.showNewToast(this,"部分商品已取消发布");
			}
			// The picks are appended to the shared cart list, then entries with the same item
			// number are merged, keeping the larger count. Example: the cart holds item A with 3
			// and the order adds A with 5, which leaves one A with 5. Entries with an empty item
			// number are never merged.
			Constant.buyGoodss.addAll(buyGoodses);
			for(int i  = 0; i < Constant.buyGoodss.size(); i++){
				// j walks down from the end, so removing index j never shifts the positions still
				// to be compared with i.
				for(int j = Constant.buyGoodss.size() - 1; j > i; j--){
					Goods goods1 = Constant.buyGoodss.get(i);
					Goods goods2 = Constant.buyGoodss.get(j);
					if(!TextUtils.isEmpty(goods1.getItemNo()) && Constant.buyGoodss.get(i).getItemNo().equals(goods2.getItemNo())){
						if(goods1.getBuyCount() < goods2.getBuyCount()){
							goods1.setBuyCount(goods2.getBuyCount());
						}
						Constant.buyGoodss.remove(j);
					}
				}
			}
		}
		return buyGoodses;
	}

	//将商品分割开
	private List<Detail> getDetails() {
		// Marks bought goods with isGift "1" and free gifts with isGift "2" at price 0. It changes
		// the Detail objects in details themselves, and the ERP-7 branch also removes merged
		// entries from details. An empty list comes back as the same details instance.
		List<Detail> endDetails = new ArrayList<Detail>();
		if(details.isEmpty()){
			return details;
		}else{
			// For an ERP version starting with "7", gifts arrive as their own lines with itemType
			// "2". Other versions carry the gift quantity zsQty inside a goods line.
			if(Constant.getSystemSeting().getErpVersion() != null && Constant.getSystemSeting().getErpVersion().startsWith("7")){
				for(int i =0 ; i < details.size(); i++){
					// Merges gift lines that share an item number into the earlier one, summing
					// yhQty through Tools.getDouble2. Example: gift lines of A with 1 and 2 become
					// one line with 3. j walks downward, so a removal never skips an entry.
					for(int j = details.size() - 1; j > i; j--){
						Detail detail_i = details.get(i);
						Detail detail_j = details.get(j);
						if("2".equals(detail_i.getItemType()) && "2".equals(detail_j.getItemType())){//判断赠品是否一样
							if(detail_i.getItemNo().equals(detail_j.getItemNo())){//赠品一样删掉
								detail_i.setYhQty(Tools.getDouble2(detail_i.getYhQty()+detail_j.getYhQty()));
								details.remove(j);
							}
						}
					}
				}
				for(int i = 0; i < details.size(); i++){
					Detail detail_i = details.get(i);
					if("2".equals(detail_i.getItemType())){//赠品
						detail_i.setIsGift("2");
						detail_i.setPrice(0.0);
						// For a gift, zsQty mirrors its quantity, while goods lines get zsQty 0.
						detail_i.setZsQty(detail_i.getYhQty());
					}else{//商品
						detail_i.setZsQty(0);
						detail_i.setIsGift("1");
					}
					endDetails.add(detail_i);
				}
				return endDetails;
			}else{

				// Splits each line by yhQty minus zsQty. Example: yhQty 5 and zsQty 2 give a goods
				// line of 3 plus a new gift line of 2 at price 0. With yhQty 2 and zsQty 2 the
				// difference is 0, so the line itself becomes a gift of 2.
				for(Detail detail : details){
					if(detail.getYhQty()-detail.getZsQty() > 0){
						detail.setYhQty(detail.getYhQty()-detail.getZsQty());
						detail.setIsGift("1");
						endDetails.add(detail);
						if(detail.getZsQty() > 0){
							// The gift copy gets only the fields set below; all other Detail
							// fields keep their defaults.
							Detail zsDetail = new Detail();
							zsDetail.setItemName(detail.getItemName());
							zsDetail.setItemNo(detail.getItemNo());
							zsDetail.setPrice(0.0);
							zsDetail.setItemSize(detail.getItemSize());
							zsDetail.setPromotionNo(detail.getPromotionNo());
							zsDetail.setZsQty(detail.getZsQty());
							zsDetail.setPreNo(detail.getPreNo());
							zsDetail.setIsGift("2");
							endDetails.add(zsDetail);
						}
					}else{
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

	//显示取消订单原因
	private void showPopoWindon(View view) {
		// The reasons are rebuilt and cause is reset to the first one on each opening, so a pick
		// from an earlier opening doesn't carry over.
		causes.clear();
		causes.add("选错商品");
		causes.add("重复下单");
		causes.add("价格因素");
		causes.add("其他原因");
		cause = causes.get(0);
		final Lv_Cause causeAdapter = new Lv_Cause(this,causes);
		lv_cause.setAdapter(causeAdapter);
		reason.setText("选择取消订单原因");
		lv_cause.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// setIdext moves the adapter's highlight. cause has to change with it, because
				// cancelOrder sends cause and not the adapter's index.
				causeAdapter.setIdext(position);
				causeAdapter.notifyDataSetChanged();
				cause = causes.get(position);
			}
		});
		popu.showAtLocation(view,Gravity.BOTTOM,-1, -2);
		// Dims after showing. Every dismissal path restores the alpha.
		backgroundAlpha(0.4f);
	}

	//点击事件
	public void onClick(View v) {
		switch(v.getId()){
		// Details tab: shows the detail section together with the action button bar.
		case R.id.tv_left:
			tv_left.setTextColor(getResources().getColor(R.color.blue));
			tv_left.setBackgroundResource(R.drawable.store_list_table_left_click);
			tv_Right.setTextColor(getResources().getColor(R.color.bai));
			tv_Right.setBackgroundResource(R.drawable.store_list_table_right);
			indent_details.setVisibility(View.VISIBLE);
			indent_state.setVisibility(View.GONE);
			ll_button.setVisibility(View.VISIBLE);
			break;
		// Status tab: hides the action buttons and requests the timeline again on every tap. The
		// list fills in when reply 400 arrives.
		case R.id.tv_right:
			tv_left.setTextColor(getResources().getColor(R.color.bai));
			tv_left.setBackgroundResource(R.drawable.store_list_table_left);
			tv_Right.setTextColor(getResources().getColor(R.color.blue));
			tv_Right.setBackgroundResource(R.drawable.store_list_table_right_click);
			indent_details.setVisibility(View.GONE);
			indent_state.setVisibility(View.VISIBLE);
			ll_button.setVisibility(View.GONE);
			//请求网络
			getorderStatus();
			break;
		case R.id.btn_cancelOrder:
			//出现取消订单界面
			showPopoWindon(v);
			break;
		case R.id.btn_urgeOrder:
			// The action depends on the label initData set. "催单" opens a call dialog with the
			// service phone, "去支付" opens AgainPayActivity with the order and its lines, and any
			// other text does nothing.
			if("催单".equals(btn_urgeOrder.getText().toString())){
				if(TextUtils.isEmpty(tv_tel.getText().toString())){
					Tools.showNewToast(this, "没找到电话号码");
					return;
				}
	            //打电话
				new CallDialog(this,"","",tv_tel.getText().toString()).showDialog();
			}else if("去支付".equals(btn_urgeOrder.getText().toString())){
				Intent intent = new Intent(this, AgainPayActivity.class);
				intent.putExtra("master", master);
				// details is declared as a List but holds an ArrayList, which is Serializable, so
				// the cast succeeds.
				intent.putExtra("details", (Serializable)details);
				startActivity(intent);
			}
			break;
		case R.id.btn_againOrder:
			// Progress is shown before sending, and reply 200 or requestDefeated hides it again.
			if("完成收货".equals(btn_againOrder.getText().toString())){			    
				handler.sendEmptyMessage(1);
				submitReceiveOrder();
			}else if("重下此单".equals(btn_againOrder.getText().toString())){
				// Order numbers starting with "ZC" are refused. Others get a confirmation dialog
				// that is given this activity's handler.
				if(master.getOrderNo() != null && master.getOrderNo().startsWith("ZC")){
					Tools.showNewToast(this, "直采订单不支持此功能");
				}else{
					new CustomDialog(this,"重下此单将会合并购物车其它商品", null, "取消", "继续", handler, 7000).showDialog();
				}
			}else if("去下单".equals(btn_againOrder.getText().toString())){
				new CustomDialog(this,"此单商品将会合并购物车其它商品", null, "取消", "继续", handler, 10000).showDialog();
			}


			break;
		case R.id.ll_tel:
			if(TextUtils.isEmpty(tv_tel.getText().toString())){
				Tools.showNewToast(getApplication(), "电话号码为空");
				return;
			}
			new CallDialog(this,tv_facilitatorName.getText().toString(),"",tv_tel.getText().toString()).showDialog();
			break;
		case R.id.tv_cancel:
			backgroundAlpha(1f);//关闭popu后，恢复背景
			popu.dismiss();
			break;
		case R.id.tv_sure:
			backgroundAlpha(1f);//关闭popu后，恢复背景
			popu.dismiss();
			// Progress is shown before cancelOrder runs, because that method either sends the
			// request or, when it blocks the cancel, hides the progress itself.
			handler.sendEmptyMessage(1);//显示正在提交
			cancelOrder();  //取消订单

			lv_orderState.setAdapter(null);//订单状态返回后重新请求
			break;
		}
	}
	//获取订单状态流程
	public void getorderStatus() {
		// Sends only the order number. The reply is handled as code 400, which rebuilds the
		// timeline.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo",master.getOrderNo());
		Asynce_NetWork.asyncHttpPost(Constant.orderStatus, params, this, 400, this);
	}

	//完成收货
	private void submitReceiveOrder() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo",master.getOrderNo());
		// Handled as code 200. Only a successful reply changes the stored and shown state.
		Asynce_NetWork.asyncHttpPost(Constant.submitReceiveOrder, params, this, 200, this);
	}

	//取消订单
	public void cancelOrder() {

		// Blocks the cancel when Constant.client is "2", the order was created more than 15
		// minutes ago (1000*60*15 = 900000 ms, from Tools.getTimestamp of createDate) and payState
		// is still 2. In that case only an info dialog shows, and the progress shown by onClick is
		// hidden.
		if("2".equals(Constant.client) && System.currentTimeMillis()-Tools.getTimestamp(master.getCreateDate()) > 1000 * 60 * 15 && payState==2){
			new CustomDialog(this, "已支付订单提交超过15分钟，不能取消", null, null, "我知道了", null, 5000).showDialog();
			handler.sendEmptyMessage(2);
		}else{

			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("sheetNo",master.getOrderNo());
			params.add("cancelReason", cause);
			Asynce_NetWork.asyncHttpPost(Constant.cancelOrder, params, this, 100, this);
		}
	}

	//网络请求
	public void getNetData(int requestCode, String data) {
		// A reply counts as a success only if its raw text contains exactly "code":"0", tested
		// before any parsing. A code written another way, for example as a number, takes the
		// failure branch.
		switch(requestCode){
		case 100://取消订单
			// Progress hides first, whatever the outcome.
			handler.sendEmptyMessage(2);
			if(data.contains("\"code\":\"0\"")){
				ContentValues content = new ContentValues();
				content.put("orderstate", "4");
				// Marks the stored Master row, found by its id, as state "4", so the stored copy
				// matches the cancelled label set below.
				DataSupport.update(Master.class,content, master.getId());
				Tools.showNewToast(getApplication(), "订单已取消");
				tv_orderState.setText("已取消");
				// Switches the buttons to the same layout initData gives state 4.
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("重下此单");
				//神策统计
				try {
					// The same properties are tracked under two event names. favorableAmt and
					// payState are copied from the on-screen texts set by initData. A failure here
					// is only printed, and the stored state and screen have already changed by
					// then.
					JSONObject properties = new JSONObject();
					properties.put("username", Constant.getAdmin().getUsername());
					properties.put("cancelTime", Tools.getDate(System.currentTimeMillis()));
					properties.put("sheetNo", tv_orderNo.getText().toString()+"");
					properties.put("cancelReason", cause);
					properties.put("orderPrice", master.getRealPayAmt());
					properties.put("favorableAmt", tv_couponPrice.getText().toString());
					properties.put("transNo", "YH".equals(master.getTransNo())?"统配":"直配");
					properties.put("payState", tv_payWay.getText().toString());
					SensorsDataAPI.sharedInstance(this).track("cancelOrder", properties);
					SensorsDataAPI.sharedInstance(this).track("cancelOrder13", properties);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}else{
				try {
					// The error reply should carry a message field. If it fails to parse, a
					// generic cancel-error toast shows instead.
					JSONObject json = new JSONObject(data);
					String msg = json.getString("message");
					Tools.showNewToast(getApplicationContext(), "取消订单出错，"+Tools.getString(msg).trim());
				} catch (JSONException e) {
					e.printStackTrace();
					Tools.showNewToast(getApplicationContext(), "取消订单出错");
				}
			}
			break;
		case 200://完成收货
			handler.sendEmptyMessage(2);
			// On failure nothing is shown beyond hiding the progress.
			if(data.contains("\"code\":\"0\"")){

				ContentValues content = new ContentValues();
				content.put("orderstate", "5");
				DataSupport.update(Master.class,content, master.getId());
				// The stored state changes at once, but the label and buttons change only when the
				// user confirms the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);  
				builder.setMessage("已提交收货");  
				builder.setNegativeButton("", null);  
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {  

					//确认后更新订单状态
					public void onClick(DialogInterface dialog, int which) { 
						btn_urgeOrder.setVisibility(View.GONE);
						btn_againOrder.setText("重下此单");
						tv_orderState.setText("已完成");
						Tools.showNewToast(getApplicationContext(), "已完成收货");
					}  
				});  
				builder.show(); 
			}
			break;
		case 300://获取订单商品
			if(data.contains("\"code\":\"0\"")){
				try {
					JSONObject json = new JSONObject(data);
					JSONArray arrays = json.getJSONArray("data");
					// Each array element is mapped to a Detail through Gson and appended to
					// details, and the goods list is then built from getDetails.
					for(int i = 0; i < arrays.length(); i++){
						JSONObject object = arrays.getJSONObject(i);
						Detail detail = gson.fromJson(object.toString(), Detail.class);
						details.add(detail);
					}
					//设置Adapter
					B2BOrderGoodsAdapter adapter = new B2BOrderGoodsAdapter(B2BOrderDetailActivity.this,getDetails());
					lv_goods.setAdapter(adapter);
					Tools.setListViewHeight(lv_goods);
				} catch (Exception e) {
					// Any parse or mapping error, including one raised inside getDetails, ends in
					// the generic goods-error toast.
					e.printStackTrace();
					Tools.showNewToast(this, "获取订单商品出错");
				}
			}else{
				try {
					JSONObject json = new JSONObject(data);
					String message = json.getString("message");
					Tools.showNewToast(this, message);
				} catch (Exception e) {
					Tools.showNewToast(this, "获取订单商品出错");
				}
			}
			break;
		case 400://获取订单状态
			if(data.contains("\"code\":\"0\"")){
				try {
					JSONObject json = new JSONObject(data);
					JSONArray arrays = json.getJSONArray("data");
					// The timeline is cleared and refilled. Inside the loop it is sorted by
					// createDate as text and the adapter is reset after each entry, so the last
					// pass shows every entry in order. Text order is time order for fixed-width
					// year-first dates, and a null date compares as "null". A failure reply
					// changes nothing on screen.
					orderStates.clear();
					for(int i = 0; i < arrays.length(); i++){
						JSONObject object = arrays.getJSONObject(i);
						Orderflow odf = gson.fromJson(object.toString(), Orderflow.class);
						orderStates.add(odf);
						lv_orderState.setDividerHeight(0);
						Collections.sort(orderStates, new Comparator<Orderflow>() {
							public int compare(Orderflow arg0, Orderflow arg1) {
								return String.valueOf(arg0.getCreateDate()).compareTo(String.valueOf(arg1.getCreateDate()));
							}
						});
						//设置Adapter
						B2BOrderStateAdapter orderflow = new B2BOrderStateAdapter(B2BOrderDetailActivity.this,orderStates);
						lv_orderState.setAdapter(orderflow);
						Tools.setListViewHeight(lv_orderState);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			break;
		case 500://再次取消订单后，商品加入购物车
			// Whatever the reply, the order's goods are then added to the cart and the cart opens.
			// Only a success also marks the order cancelled locally and logs analytics, and a
			// failure shows the same added-to-cart toast.
			if(data.contains("\"code\":\"0\"")){
				//将订单改成已取消，去掉取消按钮显示重下此单
				ContentValues content = new ContentValues();
				content.put("orderstate", "4");
				DataSupport.update(Master.class,content, master.getId());
				Tools.showNewToast(getApplication(), "订单商品已加入购物车");
				tv_orderState.setText("已取消");
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("重下此单");
				//神策统计
				try {
					JSONObject properties = new JSONObject();
					properties.put("username", Constant.getAdmin().getUsername());
					properties.put("cancelTime", Tools.getDate(System.currentTimeMillis()));
					properties.put("sheetNo", tv_orderNo.getText().toString()+"");
					properties.put("cancelReason", cause);
					properties.put("orderPrice", master.getRealPayAmt());
					properties.put("favorableAmt", tv_couponPrice.getText().toString());
					properties.put("transNo", "YH".equals(master.getTransNo())?"统配":"直配");
					properties.put("payState", tv_payWay.getText().toString());
					SensorsDataAPI.sharedInstance(this).track("cancelOrder", properties);
					SensorsDataAPI.sharedInstance(this).track("cancelOrder13", properties);
				} catch (InvalidDataException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();					
				}
			}else{
				Tools.showNewToast(getApplication(), "订单商品已加入购物车");
			}
			// getGoodses reads details, so it relies on reply 300 having been processed. With an
			// empty list nothing is added to the cart.
			getGoodses();
			handler.sendEmptyMessage(2);
			Intent ient = new Intent(B2BOrderDetailActivity.this, ShoppingCarActivity.class);
			startActivity(ient);
			break;
		}
	}

	//网络请求失败
	public void requestDefeated(int requestCode, String data) {
		// Always hides the progress overlay, so a failed request doesn't leave it showing. Only
		// the cancel request gets its own retry message.
		handler.sendEmptyMessage(2);
		if(requestCode==100){
			Tools.showNewToast(getApplication(), "取消订单失败，请重试！");
		}else{
			Tools.showNewToast(getApplication(), "连接服务器失败");
		}
	}


	//初始化内容
	protected void initData() {
		//订单基础内容
		if(master != null){
			tv_orderNo.setText(master.getOrderNo());
			// createDate must have at least 19 characters, with the date in the first 10 and the
			// time in characters 11 to 18, or substring throws.
			tv_time.setText(master.getCreateDate().substring(11,19));
			tv_date.setText(master.getCreateDate().substring(0,10));
			String ywy = "";
			// Orders placed by a salesman (sheetSource "yewuyuan") get a marker appended to the
			// state label.
			if("yewuyuan".equals(master.getSheetSource())){
				ywy = "(业务员推荐)";
			}
			//订单状态
			switch(Integer.valueOf(master.getOrderState())){
			case 1://已提交
				tv_orderState.setText("已提交"+ywy);
				btn_againOrder.setVisibility(View.GONE);
				break;
			case 2://已拣货
				tv_orderState.setText("已拣货"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setVisibility(View.GONE);
				break;
			case 3://已发货
				tv_orderState.setText("已发货"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("完成收货");
				break;
			case 4://已取消
				tv_orderState.setText("已取消"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("重下此单");
				break;
			case 5://已完成
				tv_orderState.setText("已完成"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("重下此单");
				break;
			case 6://拣货中
				tv_orderState.setText("拣货中"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setVisibility(View.GONE);
				break;
			case 7://退货中
				tv_orderState.setText("退货中"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.GONE);
				break;
			case 8://退货完成
				tv_orderState.setText("退货完成"+ywy);
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.GONE);
				break;
			}
			//支付方式
			switch(Integer.valueOf(master.getPayWay())){//支付方式
			case 0://货到付款
				if("yewuyuan".equals(master.getSheetSource())){//业务员下的单
					if("0".equals(master.getAcctFlag()) && "0".equals(master.getApproveFlag())){//当第三方平台并未审核，客户经理没审
						tv_payWay.setText("未支付");
						payState = 0;
					}else{//第三方平台审核了，客户经理可能审核可能没审
						tv_payWay.setText("货到付款");
					}
				}else{
					tv_payWay.setText("货到付款");
				}
				break;
			case 1://在线支付
				if("0".equals(master.getAcctFlag())){//未付款
					tv_payWay.setText("在线支付(未付款)");
					payState = 0;
				}else if("3".equals(master.getAcctFlag())){//付款中
					tv_payWay.setText("在线支付(付款中)");
					payState = 1;
				}else{//已付款
					tv_payWay.setText("在线支付(已付款)");
				}
				break;
			case 2://储值支付
				tv_payWay.setText("储值支付");
				break;
			case 3://积分支付
				tv_payWay.setText("积分支付");
				break;
			case 4://混合支付
				String state;
				// Mixed payment counts as unpaid when acctFlag is "0" and approveFlag is "0" or
				// "1", in progress when acctFlag is "3", and paid otherwise. The label names the
				// cash-on-delivery mix when codPayAmt is positive, or else the online mix when
				// onlinePayAmt is. With neither, the label is left unset.
				if("0".equals(master.getAcctFlag()) && "0".equals(master.getApproveFlag())){//未付款
					state = "(未付款)";
					payState = 0;
				}else if("3".equals(master.getAcctFlag())){//付款中
					state = "(付款中)";
					payState = 1;
				}else if("0".equals(master.getAcctFlag()) && "1".equals(master.getApproveFlag())){
					state = "(未付款)";
					payState = 0;
				}else{//已付款
					state = "(已付款)";
				}
				if(master.getCodPayAmt() > 0.0){//货到付款 + 其他 
					tv_payWay.setText("混合货到付款"+state);
				}else if(master.getOnlinePayAmt() > 0.0){
					tv_payWay.setText("混合在线支付"+state);
				}
				break;
			case 5://积分兑换券
				tv_payWay.setText("兑换券");
				break;
			}
			//服务商名称
			if("ZC".equals(master.getTransNo())){//直采
				tv_facilitatorName.setText("服务商: "+master.getSupcustName());
				tv_facilitatorAddress.setText(master.getSupcustAddress());
				if(TextUtils.isEmpty(master.getSupTel())){
					ll_tel.setVisibility(View.GONE);
				}
				tv_tel.setText(master.getSupTel());
			}else{//统配
				tv_facilitatorName.setText("服务商: "+master.getYhBranchName());
				tv_facilitatorAddress.setText(master.getYhBranchAddress());
				if(TextUtils.isEmpty(master.getBranchTel())){
					ll_tel.setVisibility(View.GONE);
				}
				tv_tel.setText(master.getBranchTel());
			}
			//其他支付 充值value
			if("0".equals(master.getPayWay()) || "3".equals(master.getPayWay()) || "5".equals(master.getPayWay())){//货到付款、积分支付、兑换券
				rl_otherPay.setVisibility(View.GONE);
				tv_noPayMessage.setVisibility(View.VISIBLE);
				rl_waitPrice.setVisibility(View.VISIBLE);
				tv_waitPrice.setText("¥"+master.getCodPayAmt());
			}else if("1".equals(master.getPayWay())){//线上
				// Maps the online channel code to a display name. An unknown code leaves
				// tv_otherPay as the layout sets it.
				if("ZFB".equals(master.getOnlinePayway())){
					tv_otherPay.setText("支付宝");
				}else if("WX".equals(master.getOnlinePayway())){
					tv_otherPay.setText("微信支付");
				}else if("YEE".equals(master.getOnlinePayway())){
					tv_otherPay.setText("易宝支付");
				}else if("TL".equals(master.getOnlinePayway())){
					tv_otherPay.setText("通联支付");
				}else if("UN".equals(master.getOnlinePayway())){
					tv_otherPay.setText("银联支付");
				}
				tv_otherPrice.setText("¥"+master.getOnlinePayAmt());
			}else if("2".equals(master.getPayWay())){//充值
				tv_otherPay.setText("余额支付");
				tv_otherPrice.setText("¥"+master.getCzPayAmt());
			}else if("4".equals(master.getPayWay())){//混合支付
				// Mixed payment always shows the stored-value part, then either the
				// cash-on-delivery part or the online channel and its amount.
				rl_czPay.setVisibility(View.VISIBLE);
				tv_czPrice.setText("¥"+master.getCzPayAmt());

				if(master.getCodPayAmt() > 0){//货到付款 + 在线
					rl_waitPrice.setVisibility(View.VISIBLE);
					tv_waitPrice.setText("¥"+master.getCodPayAmt());
					tv_otherPay.setText("货到付款");
					tv_otherPrice.setText("¥"+master.getCodPayAmt());
				}else if(master.getOnlinePayAmt() > 0){
					if("ZFB".equals(master.getOnlinePayway())){
						tv_otherPay.setText("支付宝");
					}else if("WX".equals(master.getOnlinePayway())){
						tv_otherPay.setText("微信支付");
					}else if("YEE".equals(master.getOnlinePayway())){
						tv_otherPay.setText("易宝支付");
					}else if("TL".equals(master.getOnlinePayway())){
						tv_otherPay.setText("通联支付");
					}else if("UN".equals(master.getOnlinePayway())){
						tv_otherPay.setText("银联支付");
					}
					tv_otherPrice.setText("¥"+master.getOnlinePayAmt());
				}
			}
			//费用详情
			tv_allPrice.setText("¥"+master.getSheetAmt());
			tv_couponPrice.setText("¥"+Tools.getDouble2(master.getDiscountAmt() + master.getCouponsAmt()));
			tv_sheetPrice.setText("¥"+master.getRealPayAmt());
			tv_alreadyPrice.setText("¥0.0");
			// Example: with payState 2, realPayAmt 100 and codPayAmt 30 show 70 as already paid.
			// An unpaid or in-progress mixed order shows its stored-value part as paid and the
			// rest as due, so 100 with czPayAmt 40 gives 40 and 60. Any other unpaid order shows
			// all of realPayAmt as due.
			if(payState == 2){
				tv_alreadyPrice.setText("¥"+Tools.getDouble2(master.getRealPayAmt() - master.getCodPayAmt()));
			}else if("4".equals(master.getPayWay())){//货到 充值
				rl_otherPay.setVisibility(View.GONE);
				rl_waitPrice.setVisibility(View.VISIBLE);
				tv_alreadyPrice.setText("¥"+Tools.getDouble2(master.getCzPayAmt()));
				tv_waitPrice.setText("¥"+Tools.getDouble2(master.getRealPayAmt() - master.getCzPayAmt()));
			}else{
				rl_otherPay.setVisibility(View.GONE);
				rl_czPay.setVisibility(View.GONE);
				tv_noPayMessage.setVisibility(View.VISIBLE);
				rl_waitPrice.setVisibility(View.VISIBLE);
				tv_waitPrice.setText("¥"+(master.getRealPayAmt()));
			}

			tv_allGoodsPrice.setText("¥"+master.getSheetAmt());
			// Direct orders never offer cancel or reorder, whatever the state switch above chose.
			if("ZC".equals(master.getTransNo())){
				btn_cancelOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.GONE);
			}
			//未付款订单显示去支付
			if("1".equals(master.getOrderState())){
				if(("1".equals(master.getPayWay())  ||("4".equals(master.getPayWay()) && master.getCodPayAmt() <= 0)) 
						&& ("0".equals(master.getAcctFlag())||"3".equals(master.getAcctFlag()))){//在线 + 第三方平台未付款
					btn_urgeOrder.setText("去支付");
				}
				if(("0".equals(master.getPayWay())  ||("4".equals(master.getPayWay()) && master.getCodPayAmt() >= 0)) 
						&& "0".equals(master.getApproveFlag())){//货到 + 第三方平台未付款
					btn_urgeOrder.setText("去支付");
				}
			}
			//备注信息
			tv_remarks.setText(master.getMemo());

			// A salesman order labelled "未支付" above that isn't cancelled keeps only the "去下单"
			// button, overriding the earlier choices.
			if("yewuyuan".equals(master.getSheetSource()) && "未支付".equals(tv_payWay.getText().toString()) && !"4".equals(master.getOrderState())){
				btn_cancelOrder.setVisibility(View.GONE);
				btn_urgeOrder.setVisibility(View.GONE);
				btn_againOrder.setVisibility(View.VISIBLE);
				btn_againOrder.setText("去下单");
			}

		}
	}

	protected void onStart() {
		super.onStart();

		// Repeats cancelOrder's 15-minute rule and hides the cancel button each time the screen
		// becomes visible, using payState as initData left it.
		if(master != null && "2".equals(Constant.client) && System.currentTimeMillis()-Tools.getTimestamp(master.getCreateDate()) > 1000 * 60 * 15 && payState==2){
			btn_cancelOrder.setVisibility(View.GONE);
		}

	}
}
