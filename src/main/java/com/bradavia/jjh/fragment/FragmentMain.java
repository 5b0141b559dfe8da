/*
 * Runs the store account page: branch details, salesman contact, balance, coupons, an
 * online-business toggle, and settings actions such as clearing the cache and logging out.
 * onCreateView binds the views, fills the branch text, and shows or hides sections by
 * Constant.client. onStart, which pull-to-refresh also calls, clears completion flags and sends
 * async POSTs, each tagged with a request code. getNetData or requestDefeated sends each reply to
 * its handler by that code and marks it done. Once the message, salesman, balance and coupon flags
 * are all true, the refresh spinner stops. The confirm dialogs receive the handler field, which
 * handles message codes 100 and 0.
 */
package com.bradavia.jjh.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.meiqia.meiqiasdk.util.MQIntentBuilder;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.B2BIndentActivity;
import com.bradavia.jjh.activity.ChangePassWordActivity;
import com.bradavia.jjh.activity.CollectGoodsActivity;
import com.bradavia.jjh.activity.CouponActivity;
import com.bradavia.jjh.activity.IntegralActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.MessageActivity;
import com.bradavia.jjh.activity.SearchExchangeActivity;
import com.bradavia.jjh.activity.StoreActivity;
import com.bradavia.jjh.activity.VipNoActivity;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.utils.ActivityCollector;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CallDialog;
import com.bradavia.jjh.view.CustomDialog;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * One instance is both the click listener for every tappable row and the callback target for every
 * request, so each reply is told apart only by its integer request code.
 */
public class FragmentMain extends Fragment implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface{
	private TextView tv_branchNo, tv_salesmanName, tv_salesmanTel, tv_balance, tv_coupon , 
	tv_exchange , tv_branchName, tv_branchAddress, tv_branchTel, tv_integralType , tv_integral ,
	tv_member , tv_collect , tv_version , tv_serviceTel;
	private SwipeRefreshLayout srl_refresh;
	private LinearLayout ll_salesman, ll_salesmanTel, ll_exchange, ll_integralMemberCollect, ll_serviceTel;
	private View v_horizontalLine, v_exchangeLine, v_business;
	private ToggleButton tbtn_business;
	private ImageView iv_message;
	private RelativeLayout rl_business;
	private SharedPreferences.Editor ed_download;
	/**
	 * Each flag goes false before its request and true when its reply or failure is handled. Only
	 * the first four are read by the spinner check; isExchangeInfo and isMemberInfo are only
	 * written.
	 */
	private boolean isMessageInfo, isSalesManInfo, isBalanceInfo, isCouponsInfo, isExchangeInfo, isMemberInfo;
	/**
	 * Built only when Constant.MEIQIASTATE is 1, otherwise null. It is read only in the feedback
	 * branch, which checks the same condition.
	 */
	private HashMap<String, String> clientInfo;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The parent is null, so the root layout's layout_ attributes are not resolved against the
		// container.
		View v = inflater.inflate(R.layout.fragment_main, null);
		// The order matters: setView writes to fields that initView assigns, and initData creates
		// ed_download, which the handler needs later.
		initView(v);
		setView();
		initData();
		return v;
	}

	private void initView(View v){
		iv_message = (ImageView) v.findViewById(R.id.iv_message);
		tv_branchName = (TextView) v.findViewById(R.id.tv_branchName);
		tv_branchNo = (TextView) v.findViewById(R.id.tv_branchNo);
		tv_branchTel = (TextView) v.findViewById(R.id.tv_branchTel);
		tv_branchAddress = (TextView) v.findViewById(R.id.tv_branchAddress);
		ll_salesman = (LinearLayout) v.findViewById(R.id.ll_salesman);
		ll_salesmanTel = (LinearLayout) v.findViewById(R.id.ll_salesmanTel);
		tv_salesmanName = (TextView) v.findViewById(R.id.tv_salesmanName);
		tv_salesmanTel = (TextView) v.findViewById(R.id.tv_salesmanTel);
		srl_refresh = (SwipeRefreshLayout) v.findViewById(R.id.srl_refresh);
		rl_business = (RelativeLayout) v.findViewById(R.id.rl_business);
		tbtn_business = (ToggleButton) v.findViewById(R.id.tbtn_business);
		v_business = v.findViewById(R.id.v_business);
		LinearLayout ll_waitPay = (LinearLayout) v.findViewById(R.id.ll_waitPay);
		LinearLayout ll_waitReceive = (LinearLayout) v.findViewById(R.id.ll_waitReceive);
		LinearLayout ll_complete = (LinearLayout) v.findViewById(R.id.ll_complete);
		LinearLayout ll_cancel = (LinearLayout) v.findViewById(R.id.ll_cancel);
		LinearLayout ll_balance = (LinearLayout) v.findViewById(R.id.ll_balance);
		tv_balance = (TextView) v.findViewById(R.id.tv_balance);
		LinearLayout ll_coupon = (LinearLayout) v.findViewById(R.id.ll_coupon);
		tv_coupon = (TextView) v.findViewById(R.id.tv_coupon);
		v_exchangeLine = v.findViewById(R.id.v_exchangeLine);
		ll_exchange = (LinearLayout) v.findViewById(R.id.ll_exchange);
		tv_exchange = (TextView) v.findViewById(R.id.tv_exchange);
		v_horizontalLine = v.findViewById(R.id.v_horizontalLine);
		ll_integralMemberCollect = (LinearLayout) v.findViewById(R.id.ll_integralMemberCollect);
		LinearLayout ll_integral = (LinearLayout) v.findViewById(R.id.ll_integral);
		tv_integralType = (TextView) v.findViewById(R.id.tv_integralType);
		tv_integral = (TextView) v.findViewById(R.id.tv_integral);
 		LinearLayout ll_member = (LinearLayout) v.findViewById(R.id.ll_member);
		tv_member = (TextView) v.findViewById(R.id.tv_member);
		LinearLayout ll_collect = (LinearLayout) v.findViewById(R.id.ll_collect);
		tv_collect = (TextView) v.findViewById(R.id.tv_collect);
		tv_version = (TextView) v.findViewById(R.id.tv_version);
		LinearLayout ll_deleteCache = (LinearLayout) v.findViewById(R.id.ll_deleteCache);
		LinearLayout ll_changePassword = (LinearLayout) v.findViewById(R.id.ll_changePassword);
		LinearLayout ll_adviceFeedback = (LinearLayout) v.findViewById(R.id.ll_adviceFeedback);
		LinearLayout ll_exitLogin = (LinearLayout) v.findViewById(R.id.ll_exitLogin);
		ll_serviceTel = (LinearLayout) v.findViewById(R.id.ll_serviceTel);
		tv_serviceTel = (TextView) v.findViewById(R.id.tv_serviceTel);
		
		// All of these route to onClick, which switches on the view id; the salesman block itself
		// has no listener, only its phone row.
		iv_message.setOnClickListener(this);
		ll_salesmanTel.setOnClickListener(this);
		tbtn_business.setOnClickListener(this);
		ll_waitPay.setOnClickListener(this);
		ll_waitReceive.setOnClickListener(this);
		ll_complete.setOnClickListener(this);
		ll_cancel.setOnClickListener(this);
		ll_balance.setOnClickListener(this);
		ll_coupon.setOnClickListener(this);
		ll_exchange.setOnClickListener(this);
		ll_integral.setOnClickListener(this);
		ll_member.setOnClickListener(this);
		ll_collect.setOnClickListener(this);
		ll_deleteCache.setOnClickListener(this);
		ll_changePassword.setOnClickListener(this);
		ll_adviceFeedback.setOnClickListener(this);
		ll_exitLogin.setOnClickListener(this);
		ll_serviceTel.setOnClickListener(this);
	}
	
	private void setView(){
		// Branch text is read from Constant once, when the view is created; a pull-to-refresh
		// reruns only the network requests in onStart, not this.
		tv_branchName.setText(Constant.getBranch().getBranchName());
		tv_branchNo.setText("(" + Constant.getBranch().getBranchNo() + ")");
		tv_branchTel.setText(Constant.getBranch().getBranchTel());
		tv_branchAddress.setText(Constant.getBranch().getAddress());

		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A swipe reuses onStart, so it resends the same requests and flag resets as
				// showing the fragment.
				onStart();
			}
		});
		srl_refresh.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE, Color.BLUE);
		srl_refresh.setRefreshing(false);

		// The toggle is on only when the stored wxState is "1", the value wxStateOn_callback saves
		// after a successful switch-on.
		tbtn_business.setChecked("1".equals(Constant.getBranch().getWxState()));
		
		// All value labels start hidden. Only client "2" shows balance and coupons again; in this
		// class the exchange, integral, member and collect labels stay hidden for every client.
		tv_balance.setVisibility(View.GONE);
		tv_coupon.setVisibility(View.GONE);
		tv_exchange.setVisibility(View.GONE);
		tv_integral.setVisibility(View.GONE);
		tv_member.setVisibility(View.GONE);
		tv_collect.setVisibility(View.GONE);
		
		// For client "1" only the label text of the integral row changes; the rows themselves stay
		// as laid out.
		if("1".equals(Constant.client)){
			tv_integralType.setText("云币");
		}
		
		// Client "2" hides the business toggle with its divider, the exchange row and the
		// integral/member/collect block, and so shows the balance and coupon amounts in their
		// place.
		if("2".equals(Constant.client)){
			tv_balance.setVisibility(View.VISIBLE);
			tv_coupon.setVisibility(View.VISIBLE);
			
			rl_business.setVisibility(View.GONE);
			v_business.setVisibility(View.GONE);
			v_horizontalLine.setVisibility(View.GONE);
			v_exchangeLine.setVisibility(View.GONE);
			ll_integralMemberCollect.setVisibility(View.GONE);
			ll_exchange.setVisibility(View.GONE);
		}
		
		//客服电话
		if(TextUtils.isEmpty(Constant.getYhBranch().getBranchTel())){
			ll_serviceTel.setVisibility(View.GONE);
		}
		// The text is set even when the row is hidden; concatenating with "" turns a null number
		// into the text "null" instead of throwing.
		tv_serviceTel.setText(Constant.getYhBranch().getBranchTel() + "");
		
		//美洽客服
		if(Constant.MEIQIASTATE == 1){
			// These store details go to MQIntentBuilder.setClientInfo when the feedback row opens
			// the chat.
			clientInfo = new HashMap<String, String>();
			clientInfo.put("门店名称", Constant.getBranch().getBranchName()); 
			clientInfo.put("门店编号", Constant.getBranch().getBranchNo()); 
			clientInfo.put("门店电话", Constant.getBranch().getBranchTel()); 
			clientInfo.put("门店老板", Constant.getBranch().getBranchMan()); 
			clientInfo.put("门店地址", Constant.getBranch().getAddress()); 
		}
		
		tv_version.setText("版本: " + Tools.getAppVerson(getActivity()));
	}
	
	private void initData(){
		// The editor is kept in a field so that handler case 0 can reset the "isDownlaod" key,
		// spelled as stored, in this preferences file.
		SharedPreferences sp_download = getActivity().getSharedPreferences("downloadGoodsCls", Activity.MODE_PRIVATE);
		ed_download = sp_download.edit();
		
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		// Message and salesman requests are always sent, so their flags start false. Balance and
		// coupons start true so they cannot hold the spinner open unless client "2" actually sends
		// them. Example: for client "1" the flags are false, false, true, true, and the spinner
		// stops after the message and salesman replies.
		isMessageInfo = false;
		isSalesManInfo = false;
		isBalanceInfo = true;
		isCouponsInfo = true;
		
		// The icon is reset first; only a reply that contains a matching notice switches it back
		// to the new-message image.
		iv_message.setImageResource(R.drawable.message_no);
		messageInfo();
		salesManInfo();
		if("2".equals(Constant.client)){
			isBalanceInfo = false;
			isCouponsInfo = false;
			balanceInfo();
			couponsInfo();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_message:
			Tools.setOpenActivity(getActivity(), MessageActivity.class);
			break;
		case R.id.ll_waitPay:
			// The four order rows open the same activity and differ only in the "title" extra.
			Intent intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "待付款");
			getActivity().startActivity(intent);
			break;
		case R.id.ll_waitReceive:
			Intent intent1 = new Intent(getActivity(), B2BIndentActivity.class);
			intent1.putExtra("title", "待收货");
			getActivity().startActivity(intent1);
			break;
		case R.id.ll_complete:
			Intent intent2 = new Intent(getActivity(), B2BIndentActivity.class);
			intent2.putExtra("title", "已完成");
			getActivity().startActivity(intent2);
			break;
		case R.id.ll_cancel:
			Intent intent3 = new Intent(getActivity(), B2BIndentActivity.class);
			intent3.putExtra("title", "已取消");
			getActivity().startActivity(intent3);
			break;
		case R.id.ll_salesmanTel:
			// A call is offered only after the salesman reply has filled the number; an empty
			// label does nothing.
			if(!TextUtils.isEmpty(tv_salesmanTel.getText().toString().trim())){
				new CallDialog(getActivity(), "业务员电话", "", tv_salesmanTel.getText().toString()).showDialog();
			}
			break;
		case R.id.tbtn_business:
			// A ToggleButton flips its checked state before onClick runs, so setBusiness reads the
			// state the user asked for.
			setBusiness();
			break;
		case R.id.ll_balance:
			Tools.setOpenActivity(getActivity(), StoreActivity.class);
			break;
		case R.id.ll_coupon:
			Tools.setOpenActivity(getActivity(), CouponActivity.class);
			break;
		case R.id.ll_exchange:
			Tools.setOpenActivity(getActivity(), SearchExchangeActivity.class);
			break;
		case R.id.ll_integral:
			Tools.setOpenActivity(getActivity(), IntegralActivity.class);
			break;
		case R.id.ll_member:
			Tools.setOpenActivity(getActivity(), VipNoActivity.class);
			break;
		case R.id.ll_collect:
			Tools.setOpenActivity(getActivity(), CollectGoodsActivity.class);
			break;
		case R.id.ll_deleteCache:
			// The dialog gets the handler and the value 3000; which message it posts back is
			// decided inside CustomDialog.
			new CustomDialog(getActivity(), "确认要清除缓存吗", "清除缓存数据，并回到登录页面。", "取消", "确定",
					handler, 3000).showDialog();
			break;
		case R.id.ll_changePassword:
			Tools.setOpenActivity(getActivity(), ChangePassWordActivity.class);
			break;
		case R.id.ll_adviceFeedback:
			// With the chat enabled, the chat opens with the store details. Otherwise it falls
			// back to a call dialog, but only if the service number label is non-empty.
			if(Constant.MEIQIASTATE == 1){
				Intent intent5 = new MQIntentBuilder(getActivity())
				.setClientInfo(clientInfo)
				.build();
				startActivity(intent5);

			}else{
				if(!TextUtils.isEmpty(tv_serviceTel.getText().toString().trim())){
					new CallDialog(getActivity(), "客服电话", "", tv_serviceTel.getText().toString()).showDialog();
				}
			}
			break;
		case R.id.ll_exitLogin:
			new CustomDialog(getActivity(), "确定要退出登录吗？", null, "取消", "确定", handler, 7000).showDialog();
			break;
		case R.id.ll_serviceTel:
			// This checks the stored number rather than the label, so the "null" text that setView
			// can produce never opens a dialog here.
			if(!TextUtils.isEmpty(Constant.getYhBranch().getBranchTel())){
				new CallDialog(getActivity(), "客服电话", "", tv_serviceTel.getText().toString()).showDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Case 100 returns to login and drops only the in-memory cart. Case 0 also resets the download
	 * flag, clears both in-memory lists, and empties every listed local table before returning to
	 * login.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				MainActivity.refreshTime = 0;
				ActivityCollector.exit();
				Tools.setOpenActivity(getActivity(), LoginActivity.class);
				Constant.buyGoodss.clear();
				break;
			case 0:
				MainActivity.refreshTime = 0;
				// commit writes synchronously, so the flag is stored before the tables are cleared
				// and the activities close.
				ed_download.putBoolean("isDownlaod", false); 
				ed_download.commit();
				Constant.buyGoodss.clear();
				Constant.gss.clear();
				// LitePal's deleteAll(Class) with no conditions removes every row of that model's
				// table.
				DataSupport.deleteAll(BuyGoods.class);
				DataSupport.deleteAll(Goods.class);
				DataSupport.deleteAll(ParentGoodsCls.class);
				DataSupport.deleteAll(ChildGoodsCls.class);
				DataSupport.deleteAll(Master.class);
				DataSupport.deleteAll(Record.class);
				DataSupport.deleteAll(SupcustCls.class);
				DataSupport.deleteAll(CustomerOrder.class);
				DataSupport.deleteAll(CollectGoods.class);
				ActivityCollector.exit();
				Tools.setOpenActivity(getActivity(), LoginActivity.class);
				break;
			default:
				break;
			} 
		}
	};
	
	/**
	 * 查询是否有新消息
	 */
	private void messageInfo(){
		// Every request in this class sends these four parameters. This one takes branchNo from
		// getBranch, while the others take it from getAdmin.
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		// Request code 100 routes the reply through getNetData to findNotice_callback, or through
		// requestDefeated on failure.
		Asynce_NetWork.asyncHttpPost(Constant.findNotice, params, this, 100, getActivity());
	}
	/**
	 * The icon turns on at the first notice whose state is "1" or "0", then the loop stops.
	 * Example: states ["2","0"] match at index 1. Bad JSON, or a notice without "state", throws
	 * and leaves the icon off.
	 */
	private void findNotice_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray arrays = json.getJSONArray("data");
			for (int i = 0; i < arrays.length(); i++) {
				String state = arrays.getJSONObject(i).getString("state");
				if("1".equals(state) || "0".equals(state)){
					iv_message.setImageResource(R.drawable.message_yes);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			iv_message.setImageResource(R.drawable.message_no);
		}
		// Set whether or not parsing succeeded, so a malformed reply still lets the spinner stop.
		isMessageInfo = true;
	}
	
	/**
	 * 设置门店的营业状态
	 */
	private void setBusiness(){
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		// The toggle already shows the new state: checked posts to the switch-on endpoint with
		// code 200, unchecked posts to the switch-off endpoint with code 300.
		if(tbtn_business.isChecked()){
			Asynce_NetWork.asyncHttpPost(Constant.wxStateOn, params, this, 200, getActivity());
		}else{
			Asynce_NetWork.asyncHttpPost(Constant.wxStateOff, params, this, 300, getActivity());
		}
	}
	private void wxStateOn_callback(String data) {
		// Success means the raw reply contains exactly "code":"0" with no spaces. Any other reply
		// shows a toast and puts the toggle back to unchecked.
		if(data.contains("\"code\":\"0\"")){
			tbtn_business.setChecked(true);
			Constant.getBranch().setWxState("1");
			// Saving the branch keeps the new wxState, so setView shows the same toggle state the
			// next time the view is built.
			Constant.getBranch().save();
		}else{
			Tools.showNewToast(getActivity(), "开启在线营业出错");
			tbtn_business.setChecked(false);
		}
	}
	private void wxStateOff_callback(String data) {
		// Mirrors the switch-on check: on success the off state is stored as "0", otherwise the
		// toggle returns to checked.
		if(data.contains("\"code\":\"0\"")){
			tbtn_business.setChecked(false);
			Constant.getBranch().setWxState("0");
			Constant.getBranch().save();
		}else{
			Tools.showNewToast(getActivity(), "关闭在线营业出错");
			tbtn_business.setChecked(true);
		}
	}
	
	/**
	 * 查询业务员信息
	 */
	private void salesManInfo(){
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findSalesManInfo, params, this, 400, getActivity());
	}
	/**
	 * Any exception, including a missing "data", "name" or "phone", hides the whole salesman block
	 * rather than showing partial text.
	 */
	private void findSalesManInfo_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject object = json.getJSONObject("data");
			ll_salesman.setVisibility(View.VISIBLE);
			tv_salesmanName.setText(object.getString("name"));
			tv_salesmanTel.setText(object.getString("phone"));
		} catch (Exception e) {
			ll_salesman.setVisibility(View.GONE);
		}
		isSalesManInfo = true;
	}
	
	/**
	 * 查询账户信息
	 */
	private void balanceInfo(){
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchAccount, params, this, 500, getActivity());
	}
	private void searchAccount_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject object = json.getJSONObject("data");
			// Example: 12.5 shows "¥12.5" and 100 shows "¥100.0" because of double concatenation;
			// zero or a negative amount shows "¥0".
			double blance = object.getDouble("availableCzAmt");
			if(blance > 0){
				tv_balance.setText("¥" + blance);
			}else{
				tv_balance.setText("¥0");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			tv_balance.setText("¥0");
		}
		isBalanceInfo = true;
	}
	
	/**
     * 优惠券查询
     */
    private void couponsInfo() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 600, getActivity());
	}
	/**
	 * Counts coupons whose status is "2". Example: statuses 2, 1, 2 give "2张". Any parse failure
	 * shows "0张".
	 */
	private void searchSupplyCoupons_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("data");
			int canUseCount = 0;
			for (int i = 0; i < array.length(); i++) {
				String status = array.getJSONObject(i).getString("status");
				if("2".equals(status)){
					canUseCount++;
				}
			}
			tv_coupon.setText(canUseCount + "张");
		} catch (Exception e) {
			tv_coupon.setText("0张");
		}
		isCouponsInfo = true;
	}
    
    /**
     * 销售会兑券查询
     */
    private void exchangeInfo() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.getOrderMeetingCoupons, params, this, 700, getActivity());
	}
	/**
	 * A meeting coupon counts when the current time lies within its start and end dates, both ends
	 * included, and couponsQnty exceeds alreadyQnty. Example: 5 and 3 counts; 5 and 5 does not.
	 */
	private void getOrderMeetingCoupons_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject object = json.getJSONObject("data");
			JSONArray array = object.getJSONArray("coupons");
			int exchangeCount = 0;
			for (int i = 0; i < array.length(); i++) {
				JSONObject omc = array.getJSONObject(i);

				int canExchange = omc.getInt("couponsQnty");
				int alreadyExchange = omc.getInt("alreadyQnty");
				String validStartDate = omc.getString("validStartDate");
				String validEndDate = omc.getString("validEndDate");
				
				// The current time is read again for each coupon and compared with the values
				// Tools.getTimestamp returns for the two date strings.
				long timestamp = System.currentTimeMillis();
				long startDate = Tools.getTimestamp(validStartDate);
				long endDate = Tools.getTimestamp(validEndDate);
				
				if(timestamp <= endDate && timestamp >= startDate && canExchange > alreadyExchange){
					exchangeCount++;
				}
			}
			tv_exchange.setText(exchangeCount + "张");
		} catch (Exception e) {
			tv_exchange.setText("0张");
		}
		isExchangeInfo = true;
	}
	
	/**
	 * 会员查询
	 */
	private void memberInfo(){
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.getVipSize, params, this, 800, getActivity());
	}
	/**
	 * Shows the integer "size" from the reply; any parse failure shows "0".
	 */
	private void getVipSize_callback(String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject object = json.getJSONObject("data");
			tv_member.setText(object.getInt("size") + "");
		} catch (Exception e) {
			tv_member.setText("0");
		}
		isMemberInfo = true;
	}
	
	/**
	 * Request codes go to handlers: 100 message, 200 and 300 toggle, 400 salesman, 500 balance,
	 * 600 coupons, 700 exchange, 800 members.
	 */
	@Override
	public void getNetData(int requestCode, String data) {
		if(requestCode == 100){
			findNotice_callback(data);
		}else if(requestCode == 200){
			wxStateOn_callback(data);
		}else if(requestCode == 300){
			wxStateOff_callback(data);
		}else if(requestCode == 400){
			findSalesManInfo_callback(data);
		}else if(requestCode == 500){
			searchAccount_callback(data);
		}else if(requestCode == 600){
			searchSupplyCoupons_callback(data);
		}else if(requestCode == 700){
			getOrderMeetingCoupons_callback(data);
		}else if(requestCode == 800){
			getVipSize_callback(data);
		}
		
		// The check runs after every reply. The toggle, exchange and member codes never change
		// these four flags, so they cannot stop the spinner by themselves.
		if(isMessageInfo && isSalesManInfo && isBalanceInfo && isCouponsInfo){
			srl_refresh.setRefreshing(false);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		if(requestCode == 100){//message
			isMessageInfo = true;
			iv_message.setImageResource(R.drawable.message_no);
		}else if(requestCode == 200){//wxStateOn
			tbtn_business.setChecked(false);
		}else if(requestCode == 300){//wxStateOff
			tbtn_business.setChecked(true);
		}else if(requestCode == 400){//findSalesManInfo
			isSalesManInfo = true;
			ll_salesman.setVisibility(View.GONE);
		}else if(requestCode == 500){//balance
			isBalanceInfo = true;
			tv_balance.setText("¥0");
		}else if(requestCode == 600){//couponsInfo
			isCouponsInfo = true;
			tv_coupon.setText("0张");
		}else if(requestCode == 700){//exchangeInfo
			isExchangeInfo = true;
			tv_exchange.setText("0张");
		}else if(requestCode == 800){//memberInfo
			isMemberInfo = true;
			tv_member.setText("0");
		}
		
		// Same completion check as in getNetData, so the spinner stops whether the last of the
		// four requests succeeds or fails.
		if(isMessageInfo && isSalesManInfo && isBalanceInfo && isCouponsInfo){
			srl_refresh.setRefreshing(false);
		}
	}
	
}
