/*
 * Lets a user pay again for an existing order that arrives as a Master and its Detail lines. It
 * shows the totals, queries the stored-value balance and, for orders whose source is "yewuyuan", a
 * full-reduction offer and the best usable coupon. Picking a payment row sets payType, and
 * setPayway then redraws the amounts. Submitting runs goPay, then checkPoundage, then againPay or
 * yewuyuanPay, each posting to the order-pay endpoint as request 400. getNetData routes that
 * answer by payType to a second request, whose callback starts the wallet or bank SDK.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.unionpay.UPPayAssistEx;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2BOrderGoodsAdapter;
import com.bradavia.jjh.alipay.AliPayUtils;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.Coupons;
import com.bradavia.jjh.entity.Detail;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/** 
 * 重新支付
 *
 */
public class AgainPayActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {
	private TextView tv_payType,ban,youhui,coupons_no;
	private TextView tv_couponsAmt;
	private Master master;
	private List<Detail> details;
	private TextView counN;//订单总件数
	private TextView counM;//订单总金额
	private TextView total_num;//预付款件数
	private TextView tv_realPayAmt;//预付款金额
	/**
	 * Indexed by payType. setPayway clears every slot and sets only the chosen one, and the coupon
	 * checkbox listener reads slot 3 to ignore changes while cash on delivery is chosen.
	 */
	private boolean [] payway = new boolean[7];//所有支付方式
	private int payType = -1;//具体支付方式：0储值支付 1微信支付 2支付宝 3货到付款 4易宝支付 5通联 6银联
	/**
	 * Selection icons in payType order, from 0 stored value through 6 UnionPay. setPayway uses
	 * payType directly as the index, so the add order in initView must match the payType codes.
	 */
	private List<ImageView> ivs;
	private int toN ; //全部件数
	private String toM; //全部金额
	private EditText et_memo;
	private AlertDialog.Builder builder;
	/**
	 * Progress dialog returned by builder.show() in againPay and yewuyuanPay. The callbacks and
	 * requestDefeated dismiss it, and it stays null until the first submit, hence the null checks
	 * elsewhere.
	 */
	private AlertDialog dialog;
	/**
	 * Coupon newly picked for this payment: either the largest usable one found by
	 * searchCoupons_callback or the one returned by ChoiceCouponsActivity. It only counts while
	 * isCheck is true.
	 */
	private Coupons coupons;
	/**
	 * Available stored-value balance from request 600. It stays 0 until that answer arrives, which
	 * hides the mixed-payment option and makes the stored-value row refuse any positive amount.
	 */
	private double acc_banlance = 0;
	private RelativeLayout rl_payMoney,rl_czMoney;
	private TextView tv_payMoney;
	private TextView tv_czMoney;
	private ImageView iv_useStored;
	/**
	 * Whether the balance is put against this payment alongside an online method. It is reset to
	 * false whenever a payment method or a coupon is chosen.
	 */
	private Boolean isUseStored = false;
	private LinearLayout ll_useStored_external;
	/**
	 * Full-reduction amount from request 700. getPayAmt subtracts it for every method except cash
	 * on delivery.
	 */
	private double subMoney = 0;
	private CheckBox coups_check;
	private RelativeLayout coups_show;
	/**
	 * Mirrors the coupon checkbox. getPayAmt clears it when the coupon would take the amount to
	 * zero or below.
	 */
	private boolean isCheck = false;
	private RelativeLayout rl_mj;
	private TextView tv_mjAmt;
	private TextView tv_mjTiaojian;
	private LinearLayout ll_noUseCoupons,ll_checkCoupon,ll_supportCoupon,ll_noSupportCoupon;
	private LinearLayout ll_noSupportMj;
	private List<ChildGoodsCls> clses; //本地保存的分类
	private Handler handler;
	private List<Goods> goodses = new ArrayList<Goods>();
	private TextView tv_cancelMJ;
	/**
	 * Promotion number from the full-reduction answer. yewuyuanPay sends it back so the same
	 * reduction is applied to the order.
	 */
	private String mjSheetNo;
	private double poundage = 0;//本次订单总的手续费
	@Override
	protected void setView() {
		setContentView(R.layout.activity_againpay);
		setTitleText("付款结算");
		setOnback(this);
		// Both extras must be present, because initView and initData dereference master and
		// details without checks.
		master = (Master) getIntent().getSerializableExtra("master");
		details = (List<Detail>) getIntent().getSerializableExtra("details");
	}

	@Override
	protected void initView() {
		builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage("正在提交订单...");
		builder.setCancelable(false);//不可取消，只能强制终止
		TextView tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
		tv_orderNo.setText(master.getOrderNo());
		tv_orderNo.setFocusable(true);
		tv_orderNo.setFocusableInTouchMode(true);
		tv_orderNo.requestFocus();
		TextView tv_date = (TextView) findViewById(R.id.tv_date);
		// Expects createDate as at least 19 characters, with the date in the first ten and the
		// time in characters 11 to 18, as in a yyyy-MM-dd HH:mm:ss string. A shorter value throws
		// StringIndexOutOfBoundsException.
		tv_date.setText(master.getCreateDate().substring(0,10));
		TextView tv_time = (TextView) findViewById(R.id.tv_time);
		tv_time.setText(master.getCreateDate().substring(11,19));
		youhui = (TextView) findViewById(R.id.youhui_price);
		ban = (TextView) findViewById(R.id.tv_stored);
		LinearLayout ll_goPay = (LinearLayout) findViewById(R.id.click_agent_order);
		ll_goPay.setOnClickListener(this);
		//总件数
		toN = master.getItemQty();
		//总金额
		toM = master.getSheetAmt()+"";
		//明细
		ListView buy_details = (ListView) findViewById(R.id.comfirm_goods);
		B2BOrderGoodsAdapter adapter = new B2BOrderGoodsAdapter(this, details);
		buy_details.setAdapter(adapter);
		Tools.setListViewHeight(buy_details);
		counN = (TextView) findViewById(R.id.s_countNum);
		counM = (TextView) findViewById(R.id.s_countMoney);
		et_memo = (EditText) findViewById(R.id.et_memo);
		et_memo.setText(master.getMemo());
		counN.setText(toN+"");
		counM.setText("¥"+toM);
		tv_realPayAmt = (TextView) findViewById(R.id.total_moneny);
		total_num = (TextView) findViewById(R.id.total_num);
		total_num.setText(toN+"");
		tv_realPayAmt.setText("¥"+master.getRealPayAmt()+"元");
		// The first discount shown is the order's own full reduction plus its coupon amount, e.g.
		// 5 and 10 give 15. Later coupon and reduction answers overwrite it.
		youhui.setText("¥"+Tools.getDouble2(Double.valueOf(master.getDiscountAmt()+master.getCouponsAmt())));
		rl_payMoney = (RelativeLayout) findViewById(R.id.rl_payMoney);
		rl_czMoney = (RelativeLayout) findViewById(R.id.rl_czMoney);
		tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
		tv_czMoney = (TextView) findViewById(R.id.tv_czMoney);
		tv_payType = (TextView) findViewById(R.id.tv_payType);
		coupons_no = (TextView) findViewById(R.id.coupons_no);
		coups_check = (CheckBox) findViewById(R.id.coups_check);
		coups_show = (RelativeLayout) findViewById(R.id.coupons_show);
		tv_couponsAmt = (TextView) findViewById(R.id.coup_tiaojian);
		ll_noUseCoupons = (LinearLayout) findViewById(R.id.ll_noUseCoupons);
		ll_checkCoupon = (LinearLayout) findViewById(R.id.ll_checkCoupon);
		ll_supportCoupon = (LinearLayout) findViewById(R.id.ll_supportCoupon);
		ll_noSupportCoupon = (LinearLayout) findViewById(R.id.ll_noSupportCoupon);
		LinearLayout ll_seeCoupon = (LinearLayout) findViewById(R.id.ll_seeCoupon);
		ll_seeCoupon.setOnClickListener(this);
		rl_mj = (RelativeLayout) findViewById(R.id.rl_mj);
		tv_mjAmt = (TextView) findViewById(R.id.tv_mjAmt);
		tv_mjTiaojian = (TextView) findViewById(R.id.tv_mjTiaojian);
		tv_cancelMJ = (TextView) findViewById(R.id.tv_cancelMJ);
		ll_noSupportMj = (LinearLayout) findViewById(R.id.ll_noSupportMj);
		ll_useStored_external = (LinearLayout) findViewById(R.id.ll_useStored_external);
		iv_useStored = (ImageView) findViewById(R.id.iv_useStored);
		LinearLayout ll_useStored = (LinearLayout) findViewById(R.id.ll_useStored);
		ll_useStored.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Toggles mixed payment. When on, the whole balance is taken off the figure the
				// selected method would charge; when off, the same figure is shown without it.
				isUseStored = !isUseStored;
				if(isUseStored){
					iv_useStored.setBackgroundResource(R.drawable.checked);
					rl_czMoney.setVisibility(View.VISIBLE);
					tv_czMoney.setText("¥"+acc_banlance);
					// For stored value the order discount is added back onto getPayAmt, e.g.
					// getPayAmt 90, discount 5 and balance 30 give 65. Cash on delivery starts
					// from the full sheet amount instead.
					if(payType==0){//储值支付
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()+master.getDiscountAmt()-acc_banlance)));
						tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()+master.getDiscountAmt()-acc_banlance)));
					}else if (payType==3) {//货到付款
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt()-acc_banlance)));
						tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt()-acc_banlance)));
					}else {
						// For other methods, e.g. getPayAmt 100 and a balance of 30 show 70.
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()-acc_banlance)));
						tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()-acc_banlance)));
					}
				}else {
					iv_useStored.setBackgroundResource(R.drawable.unchecked);
					rl_czMoney.setVisibility(View.GONE);
					if(payType==0){//储值支付
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()+master.getDiscountAmt())));
						tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()+master.getDiscountAmt())));
					}else if (payType==3) {//货到付款
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt())));
						tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt())));
					}else {
						tv_payMoney.setText("¥"+getPayAmt());
						tv_realPayAmt.setText("¥"+getPayAmt());
					}
				}
			}
		});
		LinearLayout ll_stored = (LinearLayout) findViewById(R.id.ll_stored);
		// Each payment row is hidden when its system-setting switch is "0". With no settings
		// loaded, every row keeps its layout visibility.
		if(Constant.getSystemSeting()!=null){//系统设置，储值支付开关
			if("0".equals(Constant.getSystemSeting().getCzPay())){
				ll_stored.setVisibility(View.GONE);
			}
		}
		ll_stored.setOnClickListener(this);
		LinearLayout ll_useHunhe = (LinearLayout)findViewById(R.id.ll_useHunhe);
		TextView tv_useHunhe = (TextView)findViewById(R.id.tv_useHunhe);
		// An order already paid partly from stored value (payWay "4") shows that part and hides
		// the stored-value row; onClick also refuses stored value for such an order.
		if("4".equals(master.getPayWay())){//使用混合支付
			ll_useHunhe.setVisibility(View.VISIBLE);
			tv_useHunhe.setText(master.getCzPayAmt()+"");

			ll_stored.setVisibility(View.GONE);
		}
		RelativeLayout rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		if(Constant.getSystemSeting()!=null){//系统设置，微信支付开关
			if("0".equals(Constant.getSystemSeting().getWxPay())){
				rl_weixin.setVisibility(View.GONE);
			}
		}
		rl_weixin.setOnClickListener(this);
		RelativeLayout rl_alipay = (RelativeLayout)findViewById(R.id.rl_alipay);
		if(Constant.getSystemSeting()!=null){//系统设置，支付宝开关
			if("0".equals(Constant.getSystemSeting().getZfbPay())){
				rl_alipay.setVisibility(View.GONE);
			}
		}
		rl_alipay.setOnClickListener(this);
		LinearLayout ll_arrival = (LinearLayout) findViewById(R.id.ll_arrival);
		if(Constant.getSystemSeting()!=null){//系统设置，货到付款开关
			if("0".equals(Constant.getSystemSeting().getCodPay())){
				ll_arrival.setVisibility(View.GONE);
			}
		}
		ll_arrival.setOnClickListener(this);
		LinearLayout ll_yeepay = (LinearLayout) findViewById(R.id.ll_yeepay);
		if(Constant.getSystemSeting()!=null){//系统设置，易宝开关
			if("0".equals(Constant.getSystemSeting().getFastPay())){
				ll_yeepay.setVisibility(View.GONE);
			}
		}
		// Client "5" relabels the Yeepay row as online payment, and onClick repeats the same label
		// choice.
		if("5".equals(Constant.client)){
			 TextView tv_yeepay = (TextView) findViewById(R.id.tv_yeepay);
			 tv_yeepay.setText("在线支付");
		}
		ll_yeepay.setOnClickListener(this);
		LinearLayout ll_tonglianPay = (LinearLayout) findViewById(R.id.ll_tonglianPay);
		// The Tonglian and UnionPay rows are only made visible here, for client "2" with the
		// matching setting "1".
		if("2".equals(Constant.client)){
			if ("1".equals(Constant.getSystemSeting().getTlPay())) {
				ll_tonglianPay.setVisibility(View.VISIBLE);
			}
		}
		ll_tonglianPay.setOnClickListener(this);
		LinearLayout ll_yinlianPay = (LinearLayout) findViewById(R.id.ll_yinlianPay);
		if("2".equals(Constant.client)){
			if ("1".equals(Constant.getSystemSeting().getUnPay())) {
				ll_yinlianPay.setVisibility(View.VISIBLE);
			}
		}
		ll_yinlianPay.setOnClickListener(this);
		//将支付按钮图标加入集合
		ivs = new ArrayList<ImageView>();
		ivs.add((ImageView) findViewById(R.id.iv_stored));
		ivs.add((ImageView) findViewById(R.id.iv_weixin));
		ivs.add((ImageView) findViewById(R.id.iv_alipay));
		ivs.add((ImageView) findViewById(R.id.iv_arrival));
		ivs.add((ImageView) findViewById(R.id.iv_yeepay));
		ivs.add((ImageView) findViewById(R.id.iv_tonglianPay));
		ivs.add((ImageView) findViewById(R.id.iv_yinlianPay));
		// For a mixed order the amount due is shown net of the stored-value part already on the
		// order, e.g. getPayAmt 100 less czPayAmt 30 shows 70.
		if("4".equals(master.getPayWay())){//混合支付
			rl_czMoney.setVisibility(View.VISIBLE);
			tv_czMoney.setText("¥"+master.getCzPayAmt());
			tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()-master.getCzPayAmt())));
		}

		//微信支付手续费
		if(Constant.getSystemSeting()!=null&&"1".equals(Constant.getSystemSeting().getWxPayRateOpen())){
			// These fee notes are only shown; the fee itself is computed in checkPoundage when
			// paying.
			TextView tv_wxpayPoundage = (TextView) findViewById(R.id.tv_wxpayPoundage);
			tv_wxpayPoundage.setVisibility(View.VISIBLE);
			tv_wxpayPoundage.setText("收取"+ Constant.getSystemSeting().getWxPayRate()+"%的手续费");
		}
		//支付宝支付手续费
		if(Constant.getSystemSeting()!=null&&"1".equals(Constant.getSystemSeting().getZfbPayRateOpen())){
			TextView tv_alipayPoundage = (TextView) findViewById(R.id.tv_alipayPoundage);
			tv_alipayPoundage.setVisibility(View.VISIBLE);
			tv_alipayPoundage.setText("收取"+Constant.getSystemSeting().getZfbPayRate()+"%的手续费");
		}
	}
	

	@SuppressWarnings("unchecked")
	@Override
	protected void initData() {
		//数据库保存分类信息
		clses = (List<ChildGoodsCls>) DataSupport.findAll(ChildGoodsCls.class);
		// Looks up each ordered item in the local Goods table. Items that are not found are left
		// out, so isOut never checks them.
		for (int i = 0; i < details.size(); i++) {
			Detail detail = details.get(i);
			//数据库查找
			Goods goods = DataSupport.where("itemno = ?",detail.getItemNo()).findFirst(Goods.class);
			if (goods != null) {
				goodses.add(goods);
			}
		}
		RequestParams params2 = new RequestParams();
		// Request 600 loads the balance. Each answer arrives in getNetData, keyed by the request
		// code passed here.
		params2.add("token",Constant.getAdmin().getToken());
		params2.add("username",Constant.getAdmin().getUsername());
		params2.add("platform","1");
		params2.add("branchNo",Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchAccount,params2,this,600,this);
		//业务员订单查询满减和优惠券
		if("yewuyuan".equals(master.getSheetSource())){
			//满减查询
			if(master.getDiscountAmt()<=0){
				// Request 700 asks for a full-reduction offer on the sheet amount, and only when
				// the order has no discount yet.
				RequestParams params3 = new RequestParams();
				params3.add("token", Constant.getAdmin().getToken());
				params3.add("username", Constant.getAdmin().getUsername());
				params3.add("platform", "1");
				params3.add("branchNo", Constant.getAdmin().getBranchNo());
				params3.add("itemAmt",toM.replace("¥", ""));
				Asynce_NetWork.asyncHttpPost(Constant.goSettlement, params3, this, 700, this);
			}
			if (master.getCouponsAmt() <= 0) {
				// Request 500 fetches coupons only when the order carries none, and the coupon
				// picker row is shown at the same time.
				ll_checkCoupon.setVisibility(View.VISIBLE);
				RequestParams params = new RequestParams();
				params.add("token", Constant.getAdmin().getToken());
				params.add("username", Constant.getAdmin().getUsername());
				params.add("platform", "1");
				params.add("branchNo", Constant.getAdmin().getBranchNo());
				Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 500,
						this);
			}

		}
	}

	@SuppressLint("HandlerLeak")
	@Override
	protected void formatContent() {
		// Messages drive both screen updates and payment steps. 1 shows a chosen coupon, 6 redraws
		// the amounts, 8 toasts the text in msg.obj, 0 starts payment through the fee check, 300
		// pays without that check, and 100 leaves for the order list.
		handler = new Handler(){
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				if(msg.what==1){//查看优惠券具体信息
					coups_show.setVisibility(View.VISIBLE);
					// The coupon is shown alone at first. setChecked(true) below fires the
					// checkbox listener when the box was unchecked and cash on delivery is not
					// chosen; that listener sends 6, which adds the full reduction to this line.
					youhui.setText("¥"+Tools.getDouble2(Double.valueOf(coupons.getSubAmt())));
					tv_couponsAmt.setText("满"+coupons.getLimitAmt()+"减"+coupons.getSubAmt());
					coupons_no.setText(coupons.getCouponsNo()+"");
					tv_realPayAmt.setText("¥"+getPayAmt());
					coups_check.setChecked(true);
				}else if(msg.what==6){//总金额或优惠券或储值金额
					tv_realPayAmt.setText("¥"+getPayAmt());
					if(isCheck&&coupons!=null){
						youhui.setText("¥"+Tools.getDouble2(Double.valueOf(coupons.getSubAmt()+subMoney)));
					}else {
						youhui.setText("¥"+subMoney);
					}
				}else if(msg.what==8){
					String error = (String)msg.obj;
					Tools.showNewToast(getApplication(), error);
				}else if(msg.what==0){//付款
					// Message 0 re-runs the fee check for the order's source: "shanghu" orders go
					// on to againPay, and all others to yewuyuanPay.
					if("shanghu".equals(master.getSheetSource())){
						checkPoundage(1);
					}else{
						checkPoundage(2);
					}
				}else if (msg.what==100) {
					finish();
					Intent intent = new Intent(AgainPayActivity.this, B2BIndentActivity.class);
					intent.putExtra("title", "待收货");
					startActivity(intent);
				}else if (msg.what == 300) {
					// Message 300 goes straight to the pay routine, skipping checkPoundage and
					// keeping poundage as it was last computed.
					if("yewuyuan".equals(master.getSheetSource())){
						yewuyuanPay();
					}else{
						againPay();
					}
				}
				
			};
		};
		coups_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ignored while cash on delivery is chosen. setPayway sets payway[3] before it
				// unchecks the box, and it clears isCheck itself.
				if(payway[3]){//当前是货到付款不操作

				}else {
					isCheck = isChecked;
					// Same mixed-payment rule as in setPayway, but compared with getPayAmt, which
					// already reflects the coupon change.
					if(payType!=0&&acc_banlance>0&&acc_banlance<getPayAmt()&&!"4".equals(master.getPayWay())&&"1".equals(Constant.getSystemSeting().getCzPay())){//非储值支付且余额不足全额支付时，可选混合支付
						ll_useStored_external.setVisibility(View.VISIBLE);
					}else{
						isUseStored = false;
						iv_useStored.setBackgroundResource(R.drawable.unchecked);
						ll_useStored_external.setVisibility(View.GONE);
					}
					// Message 6 is queued, so tv_realPayAmt and the discount line redraw after
					// this listener returns, while tv_payMoney is set right away.
					handler.sendEmptyMessage(6);
					if(isUseStored){
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()-acc_banlance)));
					}else{
						tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt())));
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Payment rows set payType and break to the shared tail below. The submit and coupon rows
		// return early so that tail does not run, and so do the stored-value refusals.
		switch (v.getId()) {
		case R.id.click_agent_order:
			// Submission is blocked when any ordered item's class is no longer in the local class
			// list.
			if(!isOut()){
				if(payType==-1){
					Tools.showNewToast(getApplication(), "请选择支付方式");
				}else{
					goPay();
				}
			}
			return;
			case R.id.ll_stored://储值支付
				if("4".equals(master.getPayWay())){//提示不能使用储值支付
					Tools.showNewToast(getApplication(), "订单已使用混合支付，不能再使用储值支付");
					return;
				}
				// Stored value is refused when the order's real amount exceeds the balance, e.g.
				// 100 against 80. payType then keeps its previous value.
				if(master.getRealPayAmt()>acc_banlance){//储值不足
					Tools.showNewToast(getApplication(), "账户余额不足");
					return;
				}
			payType = 0;
			tv_payType.setText("储值支付 :");
			break;
			case R.id.ll_tonglianPay://通联支付
				payType = 5;
				tv_payType.setText("通联支付 :");
				break;
			case R.id.rl_weixin://微信支付

			payType = 1;
			tv_payType.setText("微信支付 :");
			break;
			case R.id.rl_alipay://支付宝支付
			payType = 2;
			tv_payType.setText("支付宝 :");
			break;
			case R.id.ll_yeepay://易宝支付
			payType = 4;
			if("5".equals(Constant.client)){
				tv_payType.setText("在线支付 :");
			}else{
				tv_payType.setText("易宝支付 :");
			}
			break;
			case R.id.ll_yinlianPay://银联支付
				payType = 6;
				tv_payType.setText("银联支付 :");
				break;
			case R.id.ll_arrival://货到付款
			payType = 3;
			tv_payType.setText("货到付款 :");
			break;
			case R.id.ll_seeCoupon://查看优惠券
			// The result comes back in onActivityResult with result code 101, carrying the chosen
			// coupon.
			Intent intent = new Intent(this, ChoiceCouponsActivity.class);
			intent.putExtra("sheetAmt", master.getSheetAmt());
			startActivityForResult(intent, 101);
			return;
		default:
			break;
		}
		// Any method change hides the stored-value line used by mixed payment, and setPayway then
		// redraws everything.
		rl_czMoney.setVisibility(View.GONE);
		rl_payMoney.setVisibility(View.VISIBLE);
		setPayway();
	}
	/** 选择支付方式 */
	private void setPayway() {
		// Clears every icon and flag first, so at most one method is ever marked.
		for (ImageView iv : ivs) {
			iv.setBackgroundResource(R.drawable.unchecked);
		}
		for (int i = 0; i < payway.length; i++) {
			payway[i] = false;
		}
		if(master.getRealPayAmt()>acc_banlance&&payType==0){
			ban.setTextColor(getResources().getColor(R.color.line_gray));
		}
		// payType -1 (nothing chosen) marks nothing; any value from 0 to 6 indexes both payway and
		// ivs.
		if(payType>=0){
			payway[payType] = true;
			ivs.get(payType).setBackgroundResource(R.drawable.checked);
		}
		if(payType==0){
			ban.setTextColor(getResources().getColor(R.color.banlance));
		}else {
			ban.setTextColor(getResources().getColor(R.color.dcdcdc));
		}
		isUseStored = false;
		iv_useStored.setBackgroundResource(R.drawable.unchecked);
		// Mixed payment is offered when a non-stored method is chosen, the balance is positive but
		// below the real amount, the order is not already mixed and stored value is switched on.
		// For example, a real amount of 100 shows it with a balance of 30 and hides it with a
		// balance of 120.
		if(payType!=0&&acc_banlance>0&&acc_banlance<master.getRealPayAmt()&&!"4".equals(master.getPayWay())&&"1".equals(Constant.getSystemSeting().getCzPay())){//非储值支付且余额不足全额支付时，可选混合支付
			ll_useStored_external.setVisibility(View.VISIBLE);
		}else{
			ll_useStored_external.setVisibility(View.GONE);
		}

		// Coupon amount for the discount line. A newly picked and checked coupon wins; otherwise
		// the order's existing coupon amount is used, else 0.
		double couponMoney = 0;
		if(isCheck && coupons!=null){
			couponMoney = coupons.getSubAmt();
		}else{
			if(master.getCouponsAmt()>0){
				couponMoney = master.getCouponsAmt();
			}
		}
		// Cash on delivery drops all discounts. The amount due is the full sheet amount, less any
		// stored-value part already on the order.
		if(payType==3){//货到付款，没有优惠
			isCheck = false;
			coups_check.setChecked(false); 
			youhui.setText("¥0.0");
			if("4".equals(master.getPayWay())){//混合支付
				tv_realPayAmt.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt()-master.getCzPayAmt())));
				tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(master.getSheetAmt()-master.getCzPayAmt())));
			}else{
				tv_realPayAmt.setText("¥"+master.getSheetAmt());
				tv_payMoney.setText("¥"+master.getSheetAmt());
			}
			ll_noSupportCoupon.setVisibility(View.VISIBLE);
			ll_supportCoupon.setVisibility(View.GONE);
			ll_noSupportMj.setVisibility(View.VISIBLE);
			tv_cancelMJ.setText("货到付款");
			tv_mjAmt.setVisibility(View.GONE);
		}else{
			// A "yewuyuan" order with no discount yet shows the new full reduction plus the coupon
			// amount. Other orders show what is already recorded on the order.
			if("yewuyuan".equals(master.getSheetSource())&&master.getCouponsAmt()<=0&&master.getDiscountAmt()<=0){
				youhui.setText("¥"+Tools.getDouble2(Double.valueOf(subMoney + couponMoney)));
			}else{
				youhui.setText("¥"+Tools.getDouble2(Double.valueOf(master.getCouponsAmt()+master.getDiscountAmt())));//显示订单已选取的优惠券金额以及满减金额
			}
			if("4".equals(master.getPayWay())){//混合支付
				//在线支付已包含折扣金额和优惠券金额，再减去储值金额
				tv_realPayAmt.setText("¥"+ Tools.getDouble2(Double.valueOf(getPayAmt()-master.getCzPayAmt())));
				tv_payMoney.setText("¥"+Tools.getDouble2(Double.valueOf(getPayAmt()-master.getCzPayAmt())));
			}else{
				tv_realPayAmt.setText("¥"+getPayAmt());
				tv_payMoney.setText("¥"+getPayAmt());
			}
			ll_noSupportCoupon.setVisibility(View.GONE);
			ll_supportCoupon.setVisibility(View.VISIBLE);
			ll_noSupportMj.setVisibility(View.GONE);
			tv_mjAmt.setVisibility(View.VISIBLE);
		}
	}
	

						
	/**
	 * Amount due online or from stored value. It is the sheet amount less the order's coupon,
	 * then, for every method except cash on delivery, less the picked coupon, the full reduction
	 * and the order discount. E.g. sheet 100, order coupon 0, picked coupon 10, reduction 5 and
	 * discount 0 give 85; cash on delivery gives 100. A picked coupon that would reach zero or
	 * below is not taken off and clears isCheck, so calling this can change state.
	 */
	private double getPayAmt(){
		double payAmt = master.getSheetAmt();
		payAmt -= master.getCouponsAmt();
		if(isCheck&&coupons!=null&&payType!=3){
			if(payAmt-coupons.getSubAmt() > 0){
				payAmt-=coupons.getSubAmt();
			}else {
				isCheck = false;
			}
		}
		if(payType!=3){
			payAmt-=subMoney;
			payAmt-=master.getDiscountAmt();
		}
		return Tools.getDouble2(payAmt);
	}
	@Override
	public void getNetData(int requestCode, String data) {	
		//登录过期
		if(data.contains("\"code\":\"1\"")||data.contains("\"code\":\"-1\"")){
			// Codes "1" and "-1" are matched as raw text for any request code, so spacing in the
			// answer matters. The server message is shown and the progress dialog is closed.
			try {
				JSONObject jsonObject = new JSONObject(data);
				String massage = jsonObject.getString("message");
				new CustomDialog(this, Tools.getString(massage), null, null, "我知道了", null, 0).showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dialog!=null){
				dialog.dismiss();
			}
		}
		//返回错误
		if(requestCode==400&&!data.contains("\"code\":\"0\"")){
			// For the pay request, any body without "code":"0" counts as an error; this block and
			// the one above can both run for the same answer.
			try {
				JSONObject jsonObject = new JSONObject(data);
				String massage = jsonObject.getString("message");
				new CustomDialog(this, Tools.getString(massage), null, null, "我知道了", null, 0).showDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(dialog!=null){
				dialog.dismiss();
			}
		} 
		//查询账户余额
		if(requestCode==600){
			try {
				JSONObject jsonObject = new JSONObject(data);
				// availableCzAmt is read as a string and then converted. A missing field leaves
				// the balance at 0 and is only logged.
				String accout_blance = jsonObject.getJSONObject("data").getString("availableCzAmt");
				acc_banlance = Tools.getDouble(Double.valueOf(accout_blance));
				if(acc_banlance>0){
					ban.setText("我的余额 ¥"+acc_banlance);
				}
				// The balance label is greyed when the balance cannot cover the real amount.
				if(master.getRealPayAmt()>acc_banlance){
					ban.setTextColor(getResources().getColor(R.color.line_gray));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtils.i("haha", "查询余额出错");
			}
		}
		//订单支付
		if(requestCode==400&&data.contains("\"code\":\"0\"")){
			if(payType==0||payType==3){//储值支付或货到付款
				Tools.showNewToast(getApplication(), "订单支付成功");
				dialog.dismiss();
				new CustomDialog(this, "订单支付成功", null, null, "返回订单列表", handler, 7000).showDialog();
			}else if(payType==1){//微信支付
				try {
					JSONObject jsonObject = new JSONObject(data);
					Constant.orderMes = data;
					JSONObject xs = jsonObject.getJSONObject("data");
					String sheetNo = xs.getString("sheetNo");//支付单号
					String total = xs.getString("onlinePayAmt");//在线支付金额
					try {
						// For an ERP version starting with "7", the returned fee is added to the
						// online amount, e.g. 70 and 0.42 give 70.42. Any error here keeps the
						// plain online amount.
						if(Constant.getSystemSeting().getErpVersion()!=null &&
								Constant.getSystemSeting().getErpVersion().startsWith("7")){
							String poundage = xs.getString("poundage");
							if (!TextUtils.isEmpty(poundage)) {
								total = ""+Tools.getDouble2(Double.valueOf(total)+Double.valueOf(poundage));
							}
						}
					} catch (Exception e) {
					}
					RequestParams params = new RequestParams();
					params.add("token", Constant.getAdmin().getToken());
					params.add("username",Constant.getAdmin().getUsername());
					params.add("out_trade_no",sheetNo);//支付单号
					params.add("total",total);//在线支付金额
					// The order description is the first item's name plus "...". An empty details
					// list lands in the catch below and shows a payment error.
					params.add("body",details.get(0).getItemName()+"...");
					Asynce_NetWork.asyncHttpPost(Constant.getWxPayShopParameters,params, this, 100,this);
				} catch (Exception e) {
					Tools.showNewToast(getApplication(), "支付出错");
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			}else if(payType==2){//支付宝支付
				try {
					JSONObject jsonObject = new JSONObject(data);
					Constant.orderMes = data;
					JSONObject xs = jsonObject.getJSONObject("data");
					String sheetNo = xs.getString("sheetNo");//支付单号
					String total = xs.getString("onlinePayAmt");//在线支付金额
					try {
						if(Constant.getSystemSeting().getErpVersion()!=null &&
								Constant.getSystemSeting().getErpVersion().startsWith("7")){
							String poundage = xs.getString("poundage");
							if (!TextUtils.isEmpty(poundage)) {
								total = ""+Tools.getDouble2(Double.valueOf(total)+Double.valueOf(poundage));
							}
						}
					} catch (Exception e) {
					}
					RequestParams params = new RequestParams();
					params.add("token", Constant.getAdmin().getToken());
					params.add("username",Constant.getAdmin().getUsername());
					params.add("out_trade_no",sheetNo);//支付单号
					params.add("body",details.get(0).getItemName()+"...");
					params.add("total",total);//在线支付金额

					Asynce_NetWork.asyncHttpPost(Constant.getZfbPayParameters,params, this, 200,this);
				} catch (Exception e) {
					Tools.showNewToast(getApplication(), "支付出错");
					if(dialog!=null){
						dialog.dismiss();
					}
				}
			}else if(payType==4){//易宝支付
				try {
					JSONObject jsonObject = new JSONObject(data);
					Constant.orderMes = data;
					JSONObject xs = jsonObject.getJSONObject("data");
					String sheetNo = xs.getString("sheetNo");
					Bundle bundle = new Bundle();
					// YeePayActivity receives the source tag, the pay sheet number and, when there
					// is one, the first item's name.
					bundle.putString("Activity", "againPay");
					bundle.putString("sheetNo", sheetNo);//支付单号
					if (!details.isEmpty()) {
						bundle.putString("goodsName", details.get(0).getItemName());//订单明细中第一个商品名称
					}
					openActivity(YeePayActivity.class, bundle);
				} catch (Exception e) {
					Tools.showNewToast(getApplication(), "支付出错");
					dialog.dismiss();
				}
			}else if (payType == 5) {//通联支付
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONObject xs = jsonObject.getJSONObject("data");
					String sheetNo = xs.getString("sheetNo");//支付单号
					String onlinePayAmt = xs.getString("onlinePayAmt");//在线支付金额
					RequestParams params = new RequestParams();
					params.add("token", Constant.getAdmin().getToken());
					params.add("username",Constant.getAdmin().getUsername());
					params.add("out_trade_no",sheetNo);
					params.add("total",onlinePayAmt);
					params.add("body",details.get(0).getItemName()+"...");
					// Constant.TLPay selects the Tonglian flavour: "SDK" requests app-SDK
					// parameters under code 300, and any other value requests an H5 page under
					// code 350.
					if("SDK".equals(Constant.TLPay)){
						Asynce_NetWork.asyncHttpPost(Constant.getTlSdkPayParameters,params, this, 300,this);
					}else {
						Asynce_NetWork.asyncHttpPost(Constant.getTlH5PayParameters,params, this, 350,this);
					}
				} catch (Exception e) {
					dialog.dismiss();
					Tools.showNewToast(getApplication(), "支付出错");
				}
			}
			else if (payType == 6) {//银联支付
				try {
					JSONObject jsonObject = new JSONObject(data);
					JSONObject xs = jsonObject.getJSONObject("data");
					String sheetNo = xs.getString("sheetNo");//支付单号
					String onlinePayAmt = xs.getString("onlinePayAmt");//在线支付金额
					RequestParams params = new RequestParams();
					params.add("token", Constant.getAdmin().getToken());
					params.add("username",Constant.getAdmin().getUsername());
					params.add("out_trade_no",sheetNo);
					params.add("total",onlinePayAmt);
					params.add("body",details.get(0).getItemName()+"...");
					Asynce_NetWork.asyncHttpPost(Constant.getUnPayShopParameters,params, this, 450,this);
				} catch (Exception e) {
					dialog.dismiss();
					Tools.showNewToast(getApplication(), "支付出错");
				}
			}
			// Analytics are recorded for every successful pay answer, whatever the method.
			shenCeInfo(requestCode,data);
		}
		//查询优惠券
		if(requestCode==500){
			searchCoupons_callback(requestCode, data);
		}
		//微信支付
		if(requestCode==100){
			wxpay_callback(requestCode, data);
		}
		//支付宝支付
		if(requestCode==200){
			alipay_callback(requestCode, data);
		}
		//满减满赠
		if(requestCode==700){
			mjmz_callback(requestCode, data);
		}
		//通联支付
		if (requestCode == 300) {
			TLSDK_callback(data);
		}
		//通联H5支付
		if (requestCode == 350) {
			TLH5_callback(data);
		}
		//银联支付
		if (requestCode == 450) {
			YLPay_callback(data);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// Each failed request code maps to its own toast, and the progress dialog is dismissed
		// whatever the code.
		if(requestCode == 500){
			Tools.showNewToast(getApplication(), "查询优惠券失败");
		}
		else if(requestCode==100){
			Tools.showNewToast(getApplication(), "请求微信支付失败");
		}else if(requestCode==200){
			Tools.showNewToast(getApplication(), "请求支付宝失败");
		}
		else if(requestCode==600){
			Tools.showNewToast(getApplication(), "余额查询失败");
		}
		else if(requestCode==700){
			Tools.showNewToast(getApplication(), "满减查询失败");
		}
		else if(requestCode==400){
			Tools.showNewToast(getApplication(), "链接服务器失败，请检查网络");
		}else if (requestCode == 300 || requestCode == 350) {
			Tools.showNewToast(getApplication(), "请求通联支付失败！");
		}else if (requestCode == 450) {
			Tools.showNewToast(getApplication(), "请求银联支付失败！");
		}

		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/**
	 * 检测是否需要收取支付手续费
	 * @param SheetSource 1为商户订单支付 2为业务员订单支付
	 */
	private void checkPoundage(int SheetSource) {
		// Reset first, so a fee from an earlier attempt is not sent with a method that carries
		// none.
		poundage = 0;
		// The fee is charged on what the chosen routine pays: yewuyuanPay sends getPayAmt(), which
		// takes off a newly picked coupon and full reduction; againPay sends realPayAmt.
		double payAmt = SheetSource == 1 ? master.getRealPayAmt() : getPayAmt();
		if(payType == 1 && "1".equals(Constant.getSystemSeting().getWxPayRateOpen())){//微信支付 并开启手续费
			//计算总手续费=总金额/（1-费率）-总金额
			double onlinePayAmt = 0;
			if("4".equals(master.getPayWay()) || isUseStored){//混合支付，在线支付金额需减去储值金额
				// In a mixed payment, a stored-value part already on the order wins; otherwise the
				// whole current balance counts. Example: payAmt 100, czPayAmt 0, balance 30
				// gives an online part of 70.
				onlinePayAmt = Tools.getDouble2(payAmt-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance));
			}else{
				onlinePayAmt = payAmt;
			}
			// For example, an online amount of 70 at rate 0.6 gives 70 / 0.994 − 70 ≈ 0.4225
			// before Tools.getDouble2. A rate of 0 gives 0, and payment goes ahead at once.
			poundage = Tools.getDouble2(onlinePayAmt/(1-Constant.getSystemSeting().getWxPayRate()/100.00)-onlinePayAmt);
			// With a positive fee this method returns without paying. Whether to continue is left
			// to the dialog, which is given the handler.
			if(poundage>0){
				new CustomDialog(
						this,
						"使用微信支付将收取您"+Constant.getSystemSeting().getWxPayRate()+"%的手续费",
						"手续费:"+poundage,
						"取消",
						"确定",
						handler, 11000).showDialog();
				return;
			}
		}else if(payType == 2 && "1".equals(Constant.getSystemSeting().getZfbPayRateOpen())){//支付宝支付 并开启手续费
			//计算总手续费=总金额/（1-费率）-总金额
			double onlinePayAmt = 0;
			if("4".equals(master.getPayWay()) || isUseStored){//混合支付，在线支付金额需减去储值金额
				onlinePayAmt = Tools.getDouble2(payAmt-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance));
			}else{
				onlinePayAmt = payAmt;
			}
			// Same calculation as the WeChat branch, using the Alipay rate.
			poundage = Tools.getDouble2(onlinePayAmt/(1-Constant.getSystemSeting().getZfbPayRate()/100.00)-onlinePayAmt);
			if(poundage>0){
				new CustomDialog(
						this,
						"使用支付宝将收取您"+Constant.getSystemSeting().getZfbPayRate()+"%的手续费",
						"手续费:"+poundage,
						"取消",
						"确定",
						handler, 11000).showDialog();
				return;
			}
		}
		// Reached when no fee applies. Source 1 (merchant) pays through againPay, and source 2
		// through yewuyuanPay.
		if(SheetSource == 1){
			againPay();
		}else{
			yewuyuanPay();
		}
	}
	/**
	 * 重新支付(商户)
	 */
	private void againPay(){
		dialog = builder.show();
		// A merchant re-payment sends the order's stored amounts (realPayAmt and couponsAmt)
		// unchanged, plus the fee and transNo, which defaults to "YH" when absent.
		RequestParams params = new RequestParams();
		params.add("token",Constant.getAdmin().getToken());
		params.add("username",Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());//订单号
		params.add("couponsAmt",master.getCouponsAmt()+"");
		params.add("poundage",poundage+"");//订单总的手续费
		params.add("transNo", master.getTransNo()==null?"YH":master.getTransNo());
		// For mixed payment, the stored part is the order's czPayAmt when positive, otherwise the
		// whole balance, and the online part is the rest. E.g. real 100, czPayAmt 0 and balance 30
		// send czPayAmt 30 and onlinePayAmt 70. Cash on delivery subtracts from the sheet amount
		// instead.
		if("4".equals(master.getPayWay()) || isUseStored){//混合支付
			params.add("payWay", "4");
			params.add("czPayAmt", Tools.getDouble2(Double.valueOf(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance))+"");
			switch (payType) {
				case 1://微信支付
					params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					params.add("onlinePayway", "WX");
					break;
				case 2://支付宝
					params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					params.add("onlinePayway", "ZFB");
					break;
				case 3://货到付款
					params.add("codPayAmt",Tools.getDouble2(Double.valueOf(master.getSheetAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					break;
				case 4://易宝支付
					params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					params.add("onlinePayway", "YEE");
					break;
				case 5://通联支付
					params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					params.add("onlinePayway", "TL");
					break;
				case 6://银联支付
					params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(master.getRealPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
					params.add("onlinePayway", "UN");
					break;
				default:
					break;
					}
		}else{
			// payWay codes used below: "2" is stored value, "1" is online with onlinePayway naming
			// the channel, and "0" is cash on delivery.
			switch (payType) {
			case 0://储值支付
				params.add("payWay", "2");
				params.add("czPayAmt", master.getRealPayAmt()+"");
				break;
			case 1://微信支付
				params.add("payWay", "1");
				params.add("onlinePayAmt", master.getRealPayAmt()+"");
				params.add("onlinePayway", "WX");
				break;
			case 2://支付宝
				params.add("payWay", "1");
				params.add("onlinePayway", "ZFB");
				params.add("onlinePayAmt",master.getRealPayAmt()+"");
				break;
			case 3://货到付款
				params.add("payWay", "0");
				params.add("codPayAmt",master.getSheetAmt()+"");
				break;
			case 4://易宝支付
				params.add("payWay", "1");
				params.add("onlinePayAmt",master.getRealPayAmt()+"");
				params.add("onlinePayway", "YEE");
				break;
			case 5://通联支付
				params.add("payWay", "1");
				params.add("onlinePayAmt",master.getRealPayAmt()+"");
				params.add("onlinePayway", "TL");
				break;
			case 6://银联支付
				params.add("payWay", "1");
				params.add("onlinePayAmt",master.getRealPayAmt()+"");
				params.add("onlinePayway", "UN");
				break;
		}
		}
		Asynce_NetWork.asyncHttpPost(Constant.orderPay,params, this, 400,this);
	}
	/**
	 * 重新支付(业务员)
	 */
	private void yewuyuanPay(){
		dialog = builder.show();
		// Salesman orders send what this screen computed: getPayAmt, the full-reduction number and
		// any newly picked coupon. Coupon and reduction are left out for cash on delivery.
		RequestParams params = new RequestParams();
		params.add("token",Constant.getAdmin().getToken());
		params.add("username",Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("sheetNo", master.getOrderNo());//订单号
		params.add("poundage",poundage+"");//订单总的手续费
		params.add("transNo", master.getTransNo()==null?"YH":master.getTransNo());
		if(payType != 3 && !TextUtils.isEmpty(mjSheetNo)){//满减
			params.add("mjSheetNo", mjSheetNo);
		}
		if(payType!=3&&isCheck&&coupons!=null){//优惠券（货到付款不传优惠券）
			params.add("couponsNo", coupons.getCouponsNo());
			params.add("couponsAmt", coupons.getSubAmt()+"");
		}else{
			params.add("couponsAmt",master.getCouponsAmt()+"");
		}
		// Same mixed split as in againPay but based on getPayAmt, e.g. getPayAmt 85 and a balance
		// of 30 send 30 from stored value and 55 online.
		if(isUseStored || "4".equals(master.getPayWay())){//混合支付
			params.add("payWay", "4");
			params.add("czPayAmt", Tools.getDouble2(Double.valueOf(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance))+"");
			switch (payType) {
			case 1://微信支付
				params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(getPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				params.add("onlinePayway", "WX");
				break;
			case 2://支付宝
				params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(getPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				params.add("onlinePayway", "ZFB");
				break;
			case 3://货到付款
				params.add("codPayAmt",Tools.getDouble2(Double.valueOf(master.getSheetAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				break;
			case 4://易宝支付
				params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(getPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				params.add("onlinePayway", "YEE");
				break;
			case 5://通联支付
				params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(getPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				params.add("onlinePayway", "TL");
				break;
			case 6://银联支付
				params.add("onlinePayAmt",Tools.getDouble2(Double.valueOf(getPayAmt()-(master.getCzPayAmt()>0?master.getCzPayAmt():acc_banlance)))+"");
				params.add("onlinePayway", "UN");
				break;
			default:
				break;
			}
		}else{
			switch (payType) {
				case 0://储值支付
					params.add("payWay", "2");
					params.add("czPayAmt", getPayAmt()+"");
					break;
				case 1://微信支付
					params.add("payWay", "1");
					params.add("onlinePayAmt", getPayAmt()+"");
					params.add("onlinePayway", "WX");
					break;
				case 2://支付宝
					params.add("payWay", "1");
					params.add("onlinePayAmt",getPayAmt()+"");
					params.add("onlinePayway", "ZFB");
					break;
				case 3://货到付款
					params.add("payWay", "0");
					params.add("codPayAmt", Tools.getDouble2(master.getSheetAmt())+"");
					break;
				case 4://易宝支付
					params.add("payWay", "1");
					params.add("onlinePayAmt",getPayAmt()+"");
					params.add("onlinePayway", "YEE");
					break;
				case 5://通联支付
					params.add("payWay", "1");
					params.add("onlinePayAmt",getPayAmt()+"");
					params.add("onlinePayway", "TL");
					break;
				case 6://银联支付
					params.add("payWay", "1");
					params.add("onlinePayAmt",getPayAmt()+"");
					params.add("onlinePayway", "UN");
					break;
				default:
					break;
			}
		}
		Asynce_NetWork.asyncHttpPost(Constant.orderPay,params, this, 400,this);
	}

	/**
	 * 按订单来源（业务员/商户）和支付方式校验后发起支付
	 */
	private void goPay() {
		// Both order sources run the same checks and differ only in the argument passed to
		// checkPoundage.
		if("yewuyuan".equals(master.getSheetSource())){//业务员订单
			if(payType==0){//储值支付
				if("4".equals(master.getPayWay())){//提示不能使用储值支付
					new CustomDialog(this,"请使用其它支付方式", null,null,"我知道了",null,0).showDialog();
				}else {
					// Stored value must cover the real amount less any stored part already on the
					// order, e.g. real 100, czPayAmt 0 and balance 80 is refused.
					if(master.getRealPayAmt() - master.getCzPayAmt()>acc_banlance){//储值不足
						Tools.showNewToast(getApplication(), "账户余额不足");
						return;
					}
					checkPoundage(2);
				}
			}
			else if(payType == 3){//货到付款
				// Cash on delivery is refused for an order with a full reduction. An order with a
				// coupon asks for confirmation first, handing the dialog the handler with code
				// 3000.
				if(master.getDiscountAmt()>0){
					new CustomDialog(this,
							"订单参与了满减活动，不能使用货到付款！",
							null,null,"我知道了",null,0).showDialog();
					return;
				}
				if(master.getCouponsAmt()<=0){//无优惠券
					checkPoundage(2);
				}
				else{//有优惠券
					new CustomDialog(
							this,
							"选择货到付款将取消优惠价",
							null,
							"取消",
							"确定",
							handler, 3000).showDialog();
				}
			}
			else{
				checkPoundage(2);
			}
		}else{//商户订单
			if(payType==0){//储值支付
				if("4".equals(master.getPayWay())){//提示不能使用储值支付
					new CustomDialog(this,"请使用其它支付方式", null,null,"我知道了",null,0).showDialog();
				}else {
					if(master.getRealPayAmt() - master.getCzPayAmt()>acc_banlance){//储值不足
						Tools.showNewToast(getApplication(), "账户余额不足");
						return;
					}
					checkPoundage(1);
				}
			}
			else if(payType == 3){//货到付款
				if(master.getDiscountAmt()>0){
					new CustomDialog(this,
							"订单参与了满减活动，不能使用货到付款！",
							null,null,"我知道了",null,0).showDialog();
					return;
				}
				if(master.getCouponsAmt()<=0){//无优惠券
					checkPoundage(1);
				}
				else{//有优惠券
					new CustomDialog(
							this,
							"选择货到付款将取消优惠价",
							null,
							"取消",
							"确定",
							handler, 3000).showDialog();
				}
			}
			else {
				checkPoundage(1);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int ResultCode, Intent intent) {
		super.onActivityResult(requestCode, ResultCode, intent);
		// Result code 101 comes from the coupon chooser, and a null coupon leaves everything as it
		// was.
		if(ResultCode==101){//查看优惠券
			coupons = (Coupons) intent.getSerializableExtra("coupons");
			if(coupons==null){
				return;
			}
			// Compared with realPayAmt here, whereas searchCoupons_callback compares coupons with
			// sheetAmt.
			if (master.getRealPayAmt() >= coupons.getLimitAmt()) {//满足优惠条件
				Message mess = new Message();
				mess.what = 1;
				handler.sendMessage(mess);
			}else{
				isCheck = false;
				coups_check.setChecked(false);
				coups_show.setVisibility(View.GONE);
			}
			// After a coupon change the payment choice is cleared, so the user must pick a method
			// again and setPayway recomputes the amounts.
			payType = -1;
			//重置支付方式
			for (ImageView view : ivs) {
				view.setBackgroundResource(R.drawable.unchecked);
			}
			for (int i = 0; i < payway.length; i++) {
				payway[i] = false;
			}
			isUseStored = false;
			iv_useStored.setBackgroundResource(R.drawable.unchecked);
		}else if (1356==requestCode){//通联支付结果
				// Request 1356 carries a JSON string in the "result" extra. Only an
				// allinpay_pay_res of allinpay_pay_success counts as paid, and a parse failure
				// leaves payRes null, which shows the failure dialog.
				if (intent != null) {
					String payRes = null;
					String payAmount = null;
					String payTime = null;
					String payOrderId = null;
					try {
						//将数据解析出来
						JSONObject resultJson = new JSONObject(intent.getExtras().getString("result"));
						payRes = resultJson.getString("allinpay_pay_res");
						payAmount = resultJson.getString("payAmount");
						payTime = resultJson.getString("payTime");
						payOrderId = resultJson.getString("payOrderId");
					}catch (Exception e){
						e.printStackTrace();
					}
					if (payRes!=null&&payRes.equals("allinpay_pay_success")){
						new CustomDialog(this, "支付成功", null, null, "返回订单列表", handler, 7000).showDialog();

					}else {
						new CustomDialog(this, "支付失败", null, null, "我知道了", null, 0).showDialog();
					}
					if(dialog!=null){
						dialog.dismiss();
					}
					LogUtils.d("payResult","payRes: "+payRes+"  payAmount: "+payAmount+"  payTime: "+payTime+"  payOrderId: "+payOrderId);
				}
		} else if (ResultCode == 102) {//通联H5支付返回
			// Result code 102 from the Tonglian H5 page opens the unpaid-orders list, and this
			// screen is not finished.
			Intent intent2 = new Intent(this, B2BIndentActivity.class);
			intent2.putExtra("title", "待付款");
			startActivity(intent2);
		}

		// Runs after every branch above. A "pay_result" extra of success, fail or cancel, in any
		// letter case, shows the matching dialog.
		if (intent != null) {
			String str = intent.getStringExtra("pay_result");
			if ("success".equalsIgnoreCase(str)) {
				new CustomDialog(this, "支付成功", null, null, "返回订单列表", handler, 7000).showDialog();
			} else if ("fail".equalsIgnoreCase(str)) {
				new CustomDialog(this, "支付失败！", null, null, "我知道了", null, 0).showDialog();
			} else if ("cancel".equalsIgnoreCase(str)) {
				new CustomDialog(this, "取消支付！", null, null, "我知道了", null, 0).showDialog();
			}
		}
	}
	//回调
	/**
	 * 请求微信支付的回调
	 */
	private void wxpay_callback(int requestCode, String data){
		// The progress dialog is closed before parsing, so it is gone whatever the answer.
		if(dialog!=null){
			dialog.dismiss();
			}
		if(data.contains("\"code\":\"0\"")){//成功
			String appid;
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONObject xs = jsonObject.getJSONObject("data");
				appid = xs.getString("appid");
				String noncestr = xs.getString("noncestr");
				String packageVale = xs.getString("package");
				String partnerid = xs.getString("partnerid");
				String prepayid = xs.getString("prepayid");
				String sign = xs.getString("sign");
				String timestamp = xs.getString("timestamp");
				// The appid from the server is stored in Constant.APP_ID and registered before the
				// request is sent.
				Constant.APP_ID = appid;
				final IWXAPI api = WXAPIFactory.createWXAPI(this, appid);
				api.registerApp(appid);

				// These checks only show toasts; the pay request below is sent in every case.
				if (!api.isWXAppInstalled()) {
					Tools.showNewToast(getApplication(), "没有安装微信");
				} else if (!api.isWXAppSupportAPI()) {
					Tools.showNewToast(getApplication(), "当前微信版本不支持支付功能");
				}
				PayReq req = new PayReq();
				req.appId = appid;
				req.partnerId = partnerid;
				req.prepayId = prepayid;
				req.packageValue = packageVale;
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				req.sign = sign;
				// 在支付之前，如果应用没有注册到微信，应该先调用IWXMsg.registerApp将应用注册到微信
				api.sendReq(req);
			} catch (JSONException e) {
				e.printStackTrace();
				Tools.showNewToast(getApplication(), "请求微信支付出错");
			}
		}else{
			String massage = "请求微信支付出错";
			try {
				JSONObject jsonObject = new JSONObject(data);
				massage = jsonObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tools.showNewToast(getApplication(), massage);
		}
	}
	/**
	 * 支付宝回调
	 */
	private void alipay_callback(int requestCode, String data){
		if(dialog!=null){
			dialog.dismiss();
		}
		if (data.contains("\"code\":\"0\"")) {//成功
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONObject json = jsonObject.getJSONObject("data");
				String sign = json.getString("sign");
				String body = json.getString("body");
				String subject = json.getString("subject");
				String notify_url = json.getString("notify_url");
				String total_fee = json.getString("total_fee");
				String partner = json.getString("partner");
				String out_trade_no = json.getString("out_trade_no");
				String sign_type = json.getString("sign_type");
				String _input_charset = json.getString("_input_charset");
				String payment_type = json.getString("payment_type");
				String service = json.getString("service");
				String seller_id = json.getString("seller_id");
				String it_b_pay = json.getString("it_b_pay");
				String orderInfo = json.getString("orderInfo");
				// Every field comes from the server answer. A missing one throws, which shows the
				// Alipay error toast.
				AliPayUtils utils = new AliPayUtils(this, 
						-1, 
						sign, 
						body, 
						subject,
						notify_url, 
						total_fee, 
						partner, 
						out_trade_no, 
						sign_type, 
						_input_charset, 
						payment_type, 
						service,
						seller_id, 
						it_b_pay,
						orderInfo);
				utils.pay();
			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "请求支付宝出错");
			}
		}else{
			String massage = "请求支付宝出错";
			try {
				JSONObject jsonObject = new JSONObject(data);
				massage = jsonObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tools.showNewToast(getApplication(), massage);
		}
	}
	/**
	 * 通联回调
	 * @param data
	 */
	private void TLSDK_callback(String data) {
		if(data.contains("\"code\":\"0\"")){//成功
			try {
				JSONObject jsonObject = new JSONObject(data).getJSONObject("data");
				// The whole data object is passed to the Tonglian SDK as a JSON string.
				APPayAssistEx.startPay(this, jsonObject.toString(), "00");
			}catch (Exception e) {
				Tools.showNewToast(getApplication(), "请求通联支付出错！");
			}
		}else{
			Tools.showNewToast(getApplication(), "请求通联支付出错！");
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}
	/**
	 * 银联回调
	 * @param data
	 */
	private void YLPay_callback(String data) {
		if(data.contains("\"code\":\"0\"")){//成功
			try {
				JSONObject jsonObject = new JSONObject(data);
				String json = jsonObject.getString("data");
				LogUtils.i("haha",json);
				// The data field is passed to the UnionPay plug-in as a raw string.
				int result = UPPayAssistEx.startPay(this, null, null, json, "00");
				if(result == -1){//未找到支付控件
					Tools.showNewToast(getApplication(), "未安装支付控件！");
				}
			}catch (Exception e) {
				Tools.showNewToast(getApplication(), "请求银联支付出错！");
			}
		}else{
			Tools.showNewToast(getApplication(), "请求银联支付出错！");
		}
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/** 通联H5支付
	 * @param data
	 */
	private void TLH5_callback(String data) {
		Intent intent = new Intent(this, TonglianH5Activity.class);
		// The whole response text goes to the H5 screen as "html", with no code check here. That
		// screen's result code 102 is handled in onActivityResult.
		intent.putExtra("html", data.toString());
		startActivityForResult(intent, 102);
		if(dialog!=null){
			dialog.dismiss();
		}
	}

	/**
	 * 查询优惠券
	 */
	private void searchCoupons_callback(int requestCode, String data){
		Gson gson = new Gson();
			if (data.contains("\"code\":\"0\"")) {
				try {
					List<Coupons> cos = new ArrayList<>();
					JSONObject jsonObject = new JSONObject(data);
					JSONArray array = jsonObject.getJSONArray("data");
					for (int i = 0; i < array.length(); i++) {
						String str = array.get(i).toString();
						Coupons co = gson.fromJson(str, Coupons.class);
						//选择可用且满足使用条件的优惠券
						if ("2".equals(co.getStatus())&&master.getSheetAmt()-co.getLimitAmt()>=0) {
							cos.add(co);
						}
					}
					if(!cos.isEmpty()){
						Collections.sort(cos, new Comparator<Coupons>() {
							@Override
							public int compare(Coupons arg0, Coupons arg1) {
								// Comparing arg1 with arg0 sorts the largest subAmt first.
								return ((Double)arg1.getSubAmt()).compareTo(arg0.getSubAmt());
							}
						});
						coupons = cos.get(0);
						handler.sendEmptyMessage(1);
					}
					else{
						// With no usable coupon, the coupon line is hidden and the none-available
						// row is shown.
						coups_show.setVisibility(View.GONE);
						ll_noUseCoupons.setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
					LogUtils.i("haha", "查询优惠劵出错");
				}
			}else{
				String massage = "查询优惠劵出错";
				try {
					JSONObject jsonObject = new JSONObject(data);
					massage = jsonObject.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
				Tools.showNewToast(getApplication(), massage);
			}
	}
	/**
	 * 满减活动回调
	 * @param data
	 */
	private void mjmz_callback(int requestCode, String data){
		if(data.contains("\"code\":\"0\"")){
			try {
				JSONObject jsonObject = new JSONObject(data);
				// The "mj" object supplies the reduction amount, its threshold and the promotion
				// number that yewuyuanPay sends back.
				JSONObject json = jsonObject.getJSONObject("mj");
				if(json!=null){
					subMoney = json.getDouble("subMoney");//满减金额
					mjSheetNo = json.getString("promotionSheetNo");//促销单号
					double realAmt = json.getDouble("realAmt");//满金额
					rl_mj.setVisibility(View.VISIBLE);
					tv_mjTiaojian.setText("满"+Tools.getDouble2(Double.valueOf(realAmt))+"减"+Tools.getDouble2(Double.valueOf(subMoney))+"元");

					tv_mjAmt.setText("优惠"+Tools.getDouble2(Double.valueOf(subMoney))+"元");
					// The discount line adds the reduction to the picked coupon, else to the
					// order's coupon, else shows it alone, e.g. a coupon of 10 and a reduction of
					// 5 show 15.
					if(isCheck&&coupons!=null){
						youhui.setText("¥"+Tools.getDouble2(Double.valueOf(coupons.getSubAmt()+subMoney)));
					}else{
						if(master.getCouponsAmt()>0){
							youhui.setText("¥"+Tools.getDouble2(Double.valueOf(master.getCouponsAmt()+subMoney)));
						}else{
							youhui.setText("¥"+Tools.getDouble2(Double.valueOf(subMoney)));
						}
					}
				}
				JSONArray array = jsonObject.getJSONArray("data");
				if(array==null||array.length()<=0){
					return;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.i("haha", "查询满减满赠出错");
			}
		}else{
			String massage = "查询满减满赠出错";
			try {
				JSONObject jsonObject = new JSONObject(data);
				massage = jsonObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Tools.showNewToast(getApplication(), massage);
		}
	}
	/**
	 * 神策统计
	 * @param requestCode
	 * @param data
	 */
	private void shenCeInfo(int requestCode, String data){
		// Records the payment from the texts on screen under two event names with the same
		// properties. Any error is only printed.
		if(requestCode==400&&data.contains("\"code\":\"0\"")){
			try {
				JSONObject properties = new JSONObject();
				properties.put("username", Constant.getAdmin().getUsername());
				properties.put("payTime", Tools.getDate(System.currentTimeMillis()));
				properties.put("realPayAmt", tv_realPayAmt.getText().toString());
				properties.put("shouldPayAmt", master.getSheetAmt());
				properties.put("favorableAmt", youhui.getText().toString());
				String mix = "";
				if(isUseStored) mix = "(混合支付)";
				if("4".equals(master.getPayWay())) mix = "(混合支付)";
				properties.put("payWay", tv_payType.getText().toString()+mix);
				properties.put("sheetSource", master.getSheetSource());
				// transNo "YH" is labelled 统配; anything else, including null, is labelled 直配.
				properties.put("transNo", "YH".equals(master.getTransNo())?"统配":"直配");
				properties.put("sheetNo", master.getOrderNo());
				SensorsDataAPI.sharedInstance(this).track("againPay", properties);
				SensorsDataAPI.sharedInstance(this).track("againPay13", properties);
			} catch (InvalidDataException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Returns true when an ordered item's class number matches none of the local classes, and
	 * shows a dialog for the first such item only. E.g. class "A1" with local classes "B2" and
	 * "C3" blocks payment. With no looked-up items it returns false.
	 */
	private boolean isOut(){
		boolean isb = false;
		for (int i = 0; i < goodses.size(); i++) {
			Goods goods = goodses.get(i);
			// Each item is assumed missing until a matching class is found, and break stops the
			// inner loop at the first match.
			isb = true;
			for (int j = 0; j < clses.size(); j++) {
				ChildGoodsCls cls = clses.get(j);
				if(goods.getItemClsno().equals(cls.getClsNo())){
					isb = false;
					break;
				}
			}
			if(isb){
				new CustomDialog(this, "下单失败", goods.getItemName()+" 已下架", null, "我知道了", null, 0).showDialog();
				break;
			}
		}
		return isb;
	}
	
}
