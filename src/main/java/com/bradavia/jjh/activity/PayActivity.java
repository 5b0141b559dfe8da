/*
 * Runs the checkout screen. It takes the cart passed in the Intent and asks the server for the
 * account balance, the full-reduction rule, redeem vouchers, coupons and promotions, re-rendering
 * totals as each reply lands. It then submits the order and hands off to the chosen payment
 * channel. Every reply comes back through getNetData or requestDefeated keyed by the numeric
 * request code given to Asynce_NetWork.asyncHttpPost, so those codes and the dispatch cases must
 * stay in step. Shared fields (count, payway, coupons, realAmt/subMoney, acc_banlance,
 * alreadyExchangeGoodses) feed getShoudPayAmt and getRealPayAmt, from which both the screen and
 * the submitted amounts are derived.
 */
package com.bradavia.jjh.activity;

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

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.LV_Pay_ExchangeGoods;
import com.bradavia.jjh.adapter.PayGoodsAdapter;
import com.bradavia.jjh.alipay.AliPayUtils;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Coupons;
import com.bradavia.jjh.entity.FullGift;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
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

/**
 * 支付Activity
 */
public class PayActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {
	/**
	 * Labels of the payment summary row; tv_payMoney shows the amount left for the chosen channel
	 * and tv_czMoney the stored-value part when mixed payment is on.
	 */
	private TextView tv_payType, tv_payMoney, tv_czMoney;

	private RelativeLayout rl_payMoney, rl_czMoney;

	// 抉择支付的方式 0:储值支付，1:微信支付，2:支付宝支付，3:货到付款，4：易宝支付,5.通联支付,6.银联支付
	private boolean payway[] = new boolean[7];

	/**
	 * Coupon and discount widgets; youhui shows the combined coupon plus full-reduction discount
	 * computed in setPriceForTextView.
	 */
	private TextView ban, tiaojian, coupons_no, youhui;
	private TextView tv_mjAmt, tv_mjTiaojian, tv_cancelMJ;

	private RelativeLayout coups_show, rl_mj;
	/**
	 * ll_goPay is the submit button; the ll_noSupport* panels are shown instead of the coupon and
	 * full-reduction rows when cash on delivery (index 3) is chosen.
	 */
	private LinearLayout ll_goPay, ll_noSupportCoupon, ll_supportCoupon, ll_noSupportMj, ll_noUseCoupons;

	private CheckBox coups_check;

	private ListView lv_goods;

	private PayGoodsAdapter payGoodsAdapter;
	private ListView lv_exchangeGoods;// 兑换商品

	/**
	 * goodses is the list every amount is computed from and is pruned in initView and queryStock;
	 * deleteGoodses keeps the untouched incoming list, including zero-quantity rows, so
	 * deleteOrderGoods also clears those from the cart after a successful order.
	 */
	private List<Goods> goodses, deleteGoodses;
	private RelativeLayout rl_choseExchange;// 选择兑换 关联点击事件

	private LinearLayout ll_exchangeCountMoney;// 兑换件数和兑换金额 整体布局

	private LinearLayout ll_exchangeHint;// 兑换提示 整体布局

	private LinearLayout ll_exchangeGoods;// 兑换商品 整体布局

	private TextView tv_buyGoodsCount, tv_buyGoodsMoney, tv_realPayAmt;

	private TextView total_num;

	private EditText et_memo; // 备注

	/**
	 * -1 means no method chosen yet; values 0 to 6 index payway and ivs in the same order, and 3
	 * (cash on delivery) makes getRealPayAmt and setPriceForTextView skip coupons and full
	 * reduction.
	 */
	private int count = -1; // 支付方式在数组的位置

	private AlertDialog.Builder builder;
	private AlertDialog dialog;

	/**
	 * Filled in initView in exactly the payway order, so ivs.get(count) is the icon for
	 * payway[count]; reordering either breaks the match.
	 */
	private List<ImageView> ivs; // 支付方式选项的图标

	private Coupons coupons; // 优惠券
	/**
	 * Follows the coupon checkbox, but getRealPayAmt also clears it when the coupon's subAmt would
	 * bring the amount to zero or below.
	 */
	private Boolean isCheck = false; // 是否使用优惠券

	/**
	 * Stays 0 until the balance reply (request 600) arrives and is set back to 0 when that reply
	 * fails, which hides the mixed-payment option.
	 */
	private double acc_banlance = 0.00; // 账号余额

	private ImageView iv_useStored;// 混合支付icon
	private LinearLayout ll_useStored_external;// 混合支付的整体;

	/**
	 * buyGifts are rebuilt from the BG part of each promotion reply; fullGifts come from the
	 * selectfullGifts Intent extra. Both only enter the order as zero-price gift lines in
	 * getData(2), and rePay may prune them.
	 */
	private List<Goods> buyGifts = new ArrayList<>(), fullGifts = new ArrayList<>();

	private Boolean isUseStored = false; // 第三方支付使用储值支付
	/**
	 * Both stay 0 until the settlement reply (request 1000); with realAmt 0 the test shouldPay >=
	 * realAmt always passes but subtracts 0, so no full-reduction data means no discount.
	 */
	private double realAmt, subMoney; // 满减总金额,优惠金额
	private String supcustNo; // 配送中心

	/**
	 * Sent with the order only when the method is not cash on delivery and the goods amount
	 * reaches realAmt.
	 */
	private String mjSheetNo = ""; // 满减货券号

	private LinearLayout ll_toExchange;
	private TextView tv_isExchange; // 是否存在可用兑换券
	private TextView tv_noExchangeGoods, tv_exchangeCount, tv_exchangeMoney;
	/**
	 * One entry per item number after getExchange_Callback merges duplicates, each carrying the
	 * summed canExchange count.
	 */
	private List<Goods> canExchangeGoodses = new ArrayList<>(); // 可兑换商品
	/**
	 * Purchased goods that currently use vouchers; their alreadyExchange counts are taken out of
	 * the paid quantity in getShoudPayAmt, countNum and getData.
	 */
	private List<Goods> alreadyExchangeGoodses = new ArrayList<>();// 已兑换商品

	private int stockType;// 库存标签--常温0，低温1，其它直配
	private String transNo;// 业务类型--YH统配,ZC自采
	/**
	 * Computed once in initView from BD-prefixed items at list price; searchSupplyCoupons_Callback
	 * subtracts it so bundle coupons are matched only against the rest of the order.
	 */
	private double bundleGoodsAmt = 0.00;// 捆绑商品的总金额(用于满足捆绑商品优惠券使用条件)
	private Gson gson = new Gson();

	/**
	 * Reset on every submit click and recomputed only for WeChat or Alipay when their fee switch
	 * is "1"; pay() sends whatever value it holds.
	 */
	private double poundage = 0.00;// 手续费

	/**
	 * Server message that contains a "{" listing out-of-stock gifts; rePay pulls item numbers from
	 * it with Tools.getPatternList.
	 */
	private String giftStockMessage;
	private TextView tv_fullGiftMessage;
	private LinearLayout ll_fullGiftMessage;

	// 传入的商品件数和金额
	private int toN;
	/**
	 * toN and toM come from the Intent. For ZC they are shown as the totals directly; for YH toM
	 * is sent trimmed as itemAmt in the settlement request, so the countM extra must be present
	 * there.
	 */
	private String toM;

	/**
	 * Reads the order type, stock label and supplier from the Intent and copies the cart; the
	 * goodses extra is required, since its list is added with addAll before any check.
	 */
	@Override
	protected void setView() {
		setContentView(R.layout.activity_pay);
		setTitleText("付款结算");
		setOnback(this);
		stockType = getIntent().getIntExtra("stockType", -1);
		transNo = getIntent().getStringExtra("transNo");
		supcustNo = getIntent().getStringExtra("supcustNo");

		deleteGoodses = new ArrayList<>();
		goodses = new ArrayList<>();
		goodses.addAll((List<Goods>) getIntent().getSerializableExtra("goodses"));
		// Snapshot taken before initView drops zero-quantity rows, so deleteOrderGoods still sees
		// every item that came from the cart.
		deleteGoodses.addAll(goodses);
	}

	@Override
	protected void initView() {

		// 加载中弹出框
		builder = new AlertDialog.Builder(this);
		// Non-cancelable progress dialog; each submit path shows it and every error path is
		// expected to dismiss it.
		builder.setTitle("提示");
		builder.setMessage("正在提交订单...");
		builder.setCancelable(false);

		// hint
		TextView tv_hint = (TextView) findViewById(R.id.tv_hint);
		if ("2".equals(Constant.client)) {
			tv_hint.setVisibility(View.VISIBLE);
		}

		TextView tv_choosePayWay = (TextView) findViewById(R.id.tv_choosePayWay);
		tv_choosePayWay.setFocusable(true);
		tv_choosePayWay.setFocusableInTouchMode(true);
		tv_choosePayWay.requestFocus();

		ban = (TextView) findViewById(R.id.tv_stored);
		ll_goPay = (LinearLayout) findViewById(R.id.click_agent_order);

		// 传入的商品件数和金额
		toN = getIntent().getIntExtra("countN", 0);
		toM = getIntent().getStringExtra("countM");

		// Stepping i back after a removal keeps the next row from being skipped; buy counts [0, 0,
		// 2] leave only the row with 2.
		for (int i = 0; i < goodses.size(); i++) {
			if (goodses.get(i).buyCount == 0) { // 当页面由购物车跳转过来且在购物车内某商品数量为0，付款页面该商品执行删除
				goodses.remove(i);
				i--;
			}
		}

		// Bundle amount at list price, e.g. a BD item at 12.5 bought 4 times adds 50; any non-BD
		// promotion or null sheet number adds nothing.
		for (int i = 0; i < goodses.size(); i++) { // 初次计算捆绑商品的金额，用于捆绑优惠券匹配
			if (goodses.get(i).getPromotionSheetNo() != null && goodses.get(i).getPromotionSheetNo().startsWith("BD")) {
				bundleGoodsAmt += Tools.getDouble2(goodses.get(i).getPrice() * goodses.get(i).getBuyCount());
			}
		}

		lv_goods = (ListView) findViewById(R.id.lv_goods);
		lv_goods.setFocusable(false);
		tv_buyGoodsCount = (TextView) findViewById(R.id.tv_buyGoodsCount);
		tv_buyGoodsMoney = (TextView) findViewById(R.id.tv_buyGoodsMoney);
		et_memo = (EditText) findViewById(R.id.et_memo);
		youhui = (TextView) findViewById(R.id.youhui_price);
		tv_realPayAmt = (TextView) findViewById(R.id.total_moneny);
		total_num = (TextView) findViewById(R.id.total_num);

		// 自采直接显示传入的件数和金额
		if ("ZC".equals(transNo)) {
			tv_buyGoodsCount.setText(toN + "");
			tv_buyGoodsMoney.setText(toM + "元");
			total_num.setText(toN + "");
			tv_realPayAmt.setText(toM + "元");
		}

		rl_payMoney = (RelativeLayout) findViewById(R.id.rl_payMoney);
		rl_czMoney = (RelativeLayout) findViewById(R.id.rl_czMoney);
		tv_payMoney = (TextView) findViewById(R.id.tv_payMoney);
		tv_czMoney = (TextView) findViewById(R.id.tv_czMoney);
		tv_payType = (TextView) findViewById(R.id.tv_payType);

		ll_toExchange = (LinearLayout) findViewById(R.id.ll_toExchange);
		// Copies the current exchanged counts onto the matching canExchange entries by item
		// number, so ExchangeGoodsActivity opens with the present choices; its answer is handled
		// in onActivityResult under result code 102.
		ll_toExchange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				for (Goods goods : canExchangeGoodses) {
					for (int i = 0; i < alreadyExchangeGoodses.size(); i++) {
						if (goods.getItemNo().equals(alreadyExchangeGoodses.get(i).getItemNo())) {
							goods.setAlreadyExchange(alreadyExchangeGoodses.get(i).getAlreadyExchange());
							break;
						}
					}
				}
				Intent intent = new Intent(PayActivity.this, ExchangeGoodsActivity.class);
				intent.putExtra("canExchangeGoodses", (Serializable) canExchangeGoodses);
				startActivityForResult(intent, 100);
			}
		});
		tv_isExchange = (TextView) findViewById(R.id.tv_isExchange);
		tv_noExchangeGoods = (TextView) findViewById(R.id.tv_noExchangeGoods);
		tv_exchangeCount = (TextView) findViewById(R.id.tv_exchangeCount);
		tv_exchangeMoney = (TextView) findViewById(R.id.tv_exchangeMoney);
		lv_exchangeGoods = (ListView) findViewById(R.id.lv_exchangeGoods);
		lv_exchangeGoods.setFocusable(false);

		LinearLayout ll_mjCoupon = (LinearLayout) findViewById(R.id.ll_mjCoupon);

		if ("ZC".equals(transNo)) {
			ll_mjCoupon.setVisibility(View.GONE);

		}

		// 优惠券
		coupons_no = (TextView) findViewById(R.id.coupons_no);
		coups_check = (CheckBox) findViewById(R.id.coups_check);
		coups_show = (RelativeLayout) findViewById(R.id.coupons_show);
		tiaojian = (TextView) findViewById(R.id.coup_tiaojian);
		ll_noUseCoupons = (LinearLayout) findViewById(R.id.ll_noUseCoupons);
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
		// Toggles mixed payment. With a real amount of 150 and a balance of 50, the screen shows
		// 50 from the balance and 100 left for the online channel; toggling off shows the full 150
		// again.
		ll_useStored.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				isUseStored = !isUseStored;
				if (isUseStored) {
					iv_useStored.setBackgroundResource(R.drawable.checked);
					rl_czMoney.setVisibility(View.VISIBLE);
					tv_czMoney.setText("¥" + acc_banlance);
					tv_payMoney.setText("¥"
							+ Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses) - acc_banlance)));
					tv_realPayAmt.setText("¥"
							+ Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses) - acc_banlance)));
				} else {
					iv_useStored.setBackgroundResource(R.drawable.unchecked);
					rl_czMoney.setVisibility(View.GONE);
					tv_payMoney.setText("¥" + Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses))));
					tv_realPayAmt.setText("¥" + Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses))));
				}
			}
		});

		// 储值支付
		LinearLayout ll_stored = (LinearLayout) findViewById(R.id.ll_stored);
		// Each channel row is hidden only when system settings exist and report "0" for it; with
		// no settings loaded every one of these rows stays visible.
		if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getCzPay())) {
			ll_stored.setVisibility(View.GONE);
		}
		ll_stored.setOnClickListener(this);
		// 微信支付
		RelativeLayout rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getWxPay())) {
			rl_weixin.setVisibility(View.GONE);
		}
		rl_weixin.setOnClickListener(this);
		// 支付宝
		RelativeLayout rl_alipay = (RelativeLayout) findViewById(R.id.rl_alipay);
		if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getZfbPay())) {
			rl_alipay.setVisibility(View.GONE);
		}
		rl_alipay.setOnClickListener(this);
		// 货到付款
		LinearLayout ll_arrival = (LinearLayout) findViewById(R.id.ll_arrival);
		if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getCodPay())) {
			ll_arrival.setVisibility(View.GONE);
		}
		ll_arrival.setOnClickListener(this);

		// 易宝支付
		final LinearLayout ll_yeepay = (LinearLayout) findViewById(R.id.ll_yeepay);
		if (Constant.getSystemSeting() != null && "0".equals(Constant.getSystemSeting().getFastPay())) {
			ll_yeepay.setVisibility(View.GONE);
		}
		if ("5".equals(Constant.client)) {
			((TextView) findViewById(R.id.tv_yeepay)).setText("在线支付");
		}

		ll_yeepay.setOnClickListener(this);
		// 通联支付
		LinearLayout ll_tonglianPay = (LinearLayout) findViewById(R.id.ll_tonglianPay);
		ll_tonglianPay.setOnClickListener(this);
		// Tonglian and UnionPay rows are made visible only for client "2" with their setting at
		// "1"; this path reads settings without a null check.
		if ("2".equals(Constant.client)) {
			if ("1".equals(Constant.getSystemSeting().getTlPay())) {// 系统设置 通联支付 1显示 0隐藏
				ll_tonglianPay.setVisibility(View.VISIBLE);
			}
		}

		// 银联支付
		LinearLayout ll_yinlianPay = (LinearLayout) findViewById(R.id.ll_yinlianPay);
		ll_yinlianPay.setOnClickListener(this);
		if ("2".equals(Constant.client)) {
			if ("1".equals(Constant.getSystemSeting().getUnPay())) {
				ll_yinlianPay.setVisibility(View.VISIBLE);
			}
		}

		// 支付方式的ImageView
		ivs = new ArrayList<ImageView>();
		ivs.add((ImageView) findViewById(R.id.iv_stored));
		ivs.add((ImageView) findViewById(R.id.iv_weixin));
		ivs.add((ImageView) findViewById(R.id.iv_alipay));
		ivs.add((ImageView) findViewById(R.id.iv_arrival));
		ivs.add((ImageView) findViewById(R.id.iv_yeepay));
		ivs.add((ImageView) findViewById(R.id.iv_tonglianPay));
		ivs.add((ImageView) findViewById(R.id.iv_yinlianPay));

		// Only ZC orders get their list adapter here; YH lists are built after the promotion reply
		// so gift lines can be included.
		if ("ZC".equals(transNo)) {
			payGoodsAdapter = new PayGoodsAdapter(this, goodses, null, null);
			lv_goods.setAdapter(payGoodsAdapter);
			Tools.setListViewHeight(lv_goods);
		}

		rl_choseExchange = (RelativeLayout) findViewById(R.id.rl_choseExchange);
		ll_exchangeCountMoney = (LinearLayout) findViewById(R.id.ll_exchangeCountMoney);
		ll_exchangeHint = (LinearLayout) findViewById(R.id.ll_exchangeHint);
		ll_exchangeGoods = (LinearLayout) findViewById(R.id.ll_exchangeGoods);
		// Client "2" hides the whole redeem-voucher section, though the voucher query in initData
		// still runs for YH orders.
		if ("2".equals(Constant.client)) {
			rl_choseExchange.setVisibility(View.GONE);
			ll_exchangeCountMoney.setVisibility(View.GONE);
			ll_exchangeHint.setVisibility(View.GONE);
			ll_exchangeGoods.setVisibility(View.GONE);
		}
		ll_fullGiftMessage = (LinearLayout) findViewById(R.id.ll_fullGiftMessage);
		tv_fullGiftMessage = (TextView) findViewById(R.id.tv_fullGiftMessage);

		// Fee hints show the configured rate; the fee itself is computed at submit time in
		// formatContent.
		if ("1".equals(Constant.getSystemSeting().getWxPayRateOpen())) {
			TextView tv_wxpayPoundage = (TextView) findViewById(R.id.tv_wxpayPoundage);
			tv_wxpayPoundage.setVisibility(View.VISIBLE);
			tv_wxpayPoundage.setText("收取" + Constant.getSystemSeting().getWxPayRate() + "%的手续费");
		}
		if ("1".equals(Constant.getSystemSeting().getZfbPayRateOpen())) {
			TextView tv_alipayPoundage = (TextView) findViewById(R.id.tv_alipayPoundage);
			tv_alipayPoundage.setVisibility(View.VISIBLE);
			tv_alipayPoundage.setText("收取" + Constant.getSystemSeting().getZfbPayRate() + "%的手续费");
		}

	}

	// 设置选中图标
	private void setPayway() {
		// 选中前清空状态
		for (ImageView iv : ivs) {
			// Clears every icon and flag, then marks index count; callers set count before
			// calling, and with count -1 nothing is marked.
			iv.setBackgroundResource(R.drawable.unchecked);
		}
		for (int i = 0; i < payway.length; i++) {
			payway[i] = false;
		}
		if (getRealPayAmt(goodses) > acc_banlance && count == 0) {
			ban.setTextColor(getResources().getColor(R.color.line_gray));
		}
		// A method whose row is visible sets count within 0..6, so payway[count] and
		// ivs.get(count) stay in range.
		if (count >= 0) { // 对应 payway[count]=true;
			payway[count] = true;
			ivs.get(count).setBackgroundResource(R.drawable.checked);
		}
		if (count == 0) {
			ban.setTextColor(getResources().getColor(R.color.banlance));
		} else {
			ban.setTextColor(getResources().getColor(R.color.dcdcdc));
		}
		// 货到付款的情况下,禁用优惠券和满减
		if (count == 3) {
			youhui.setText("¥" + "0.0");
			tv_realPayAmt.setText("¥" + Tools.getDouble2(getShoudPayAmt(goodses)));
			ll_noSupportCoupon.setVisibility(View.VISIBLE);
			ll_supportCoupon.setVisibility(View.GONE);
			ll_noSupportMj.setVisibility(View.VISIBLE);
			tv_cancelMJ.setText("货到付款");
			tv_mjAmt.setVisibility(View.GONE);
		} else {
			tv_realPayAmt.setText("¥" + getRealPayAmt(goodses));
			ll_noSupportCoupon.setVisibility(View.GONE);
			ll_supportCoupon.setVisibility(View.VISIBLE);
			ll_noSupportMj.setVisibility(View.GONE);
			tv_mjAmt.setVisibility(View.VISIBLE);
			setPriceForTextView();
		}

		// 切换支付方式时重置混合支付，余额不足以全额支付时才显示混合支付的选择
		isUseStored = false;
		iv_useStored.setBackgroundResource(R.drawable.unchecked);
		if (count != 0 && acc_banlance > 0 && acc_banlance < getRealPayAmt(goodses)
				&& "1".equals(Constant.getSystemSeting().getCzPay())) {
			ll_useStored_external.setVisibility(View.VISIBLE);
		} else {
			ll_useStored_external.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds full-gift lines from the Intent. YH orders then fire the settlement (1000) and
	 * voucher (800) queries; every order fires the balance query (600). The 1000 and 800 replies
	 * go on to trigger the coupon (500) and promotion (700) queries, so several refreshes can land
	 * in any order.
	 */
	@Override
	protected void initData() {

		List<FullGift> selectfullGifts = (List<FullGift>) getIntent().getSerializableExtra("selectfullGifts");
		if (selectfullGifts != null && !selectfullGifts.isEmpty()) {// 验证是否存在满赠商品
			for (int i = 0; i < selectfullGifts.size(); i++) {
				FullGift pgoods = selectfullGifts.get(i);
				// Looks the gift up in the local LitePal table for its full details; if it is
				// missing, a bare Goods with only item number, count, group and sheet is used.
				Goods goods = DataSupport.where("itemno = ?", pgoods.getItemNo()).findFirst(Goods.class);
				if (goods != null) {
					goods.setGiftFlag("2");
					// giftQtyList is parsed with Integer.valueOf, so it must be a whole-number
					// string such as "2"; "2.0" would throw here.
					int buyCount = Integer.valueOf(pgoods.getGiftQtyList());
					goods.setBuyCount(buyCount);
					goods.setGroupNo(pgoods.getGroupNo());
					goods.setPromotionSheetNo(pgoods.getSheetNo());
					fullGifts.add(goods);
				} else {
					Goods goods1 = new Goods();
					goods1.setGiftFlag("2");
					int buyCount = Integer.valueOf(pgoods.getGiftQtyList());
					goods1.setBuyCount(buyCount);
					goods1.setItemNo(pgoods.getItemNo());
					goods1.setGroupNo(pgoods.getGroupNo());
					goods1.setPromotionSheetNo(pgoods.getSheetNo());
					fullGifts.add(goods1);
				}

			}

			if (!fullGifts.isEmpty()) {
				ll_fullGiftMessage.setVisibility(View.VISIBLE);
				// Only the first selected gift's memo is shown, even when several gifts were
				// chosen.
				tv_fullGiftMessage.setText(selectfullGifts.get(0).getMemo());
			}
		}

		if ("YH".equals(transNo)) {

			RequestParams params3 = new RequestParams(); // 获得满减信息
			params3.add("token", Constant.getAdmin().getToken());
			params3.add("username", Constant.getAdmin().getUsername());
			params3.add("platform", "1");
			params3.add("branchNo", Constant.getAdmin().getBranchNo());
			params3.add("itemAmt", toM.trim()); // 商品金额
			Asynce_NetWork.asyncHttpPost(Constant.goSettlement, params3, this, 1000, this);

			RequestParams params = new RequestParams(); // 获取兑换券信息
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.getOrderMeetingCoupons, params, this, 800, this);

		}

		RequestParams params2 = new RequestParams(); // 查询余额
		params2.add("token", Constant.getAdmin().getToken());
		params2.add("username", Constant.getAdmin().getUsername());
		params2.add("platform", "1");

		params2.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchAccount, params2, this, 600, this);
	}

	/**
	 * Wires the coupon checkbox and the submit button; both read count and payway, so they depend
	 * on setPayway having run for the current choice.
	 */
	@Override
	protected void formatContent() {

		coups_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// While cash on delivery is selected the checkbox change is ignored, leaving
				// isCheck as it was.
				if (!payway[3]) {
					isCheck = isChecked;

					// Same mixed-payment visibility rule as setPayway, but re-tested because
					// toggling the coupon changes the real amount.
					if (count != 0 && acc_banlance > 0 && acc_banlance < getRealPayAmt(goodses)
							&& "1".equals(Constant.getSystemSeting().getCzPay())) { // 是否开启储值支付--0禁用 1启用
						ll_useStored_external.setVisibility(View.VISIBLE);
					} else {
						isUseStored = false;
						iv_useStored.setBackgroundResource(R.drawable.unchecked);
						ll_useStored_external.setVisibility(View.GONE);
					}

					// Message 6 makes the handler run setPriceForTextView, so the totals reflect
					// the new coupon state.
					handler.sendEmptyMessage(6);
				}
			}
		});

		ll_goPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the fee first means switching from WeChat to a method without a fee
				// sends 0 rather than the earlier fee.
				poundage = 0.00; // 手续费只按本次提交的支付方式计算
				// 是否选中了一种支付方式
				if (count == -1) { // 目前count默认为-1没选支付方式
					new CustomDialog(PayActivity.this, "请选择支付方式", null, null, "我知道了", null, 0).showDialog();
					return; // 未选中支付方式，直接返回
				} else {
					// The balance is re-checked here because it or the coupon may have changed
					// since the stored method was picked.
					if (count == 0 && getRealPayAmt(goodses) > acc_banlance) { // 储值支付金额不够弹出
						Tools.showNewToast(getApplication(), "账户余额不足");
						if (dialog != null) {
							dialog.dismiss();
						}
						return; // 中断
					} else {
						double realPayAmt = getRealPayAmt(goodses);
						// The fee grosses the online part up by the rate: 100 at 0.6% gives 100 /
						// 0.994 - 100, about 0.6036 before Tools.getDouble2. With mixed payment
						// only the part beyond the balance is grossed up.
						if (count == 1 && "1".equals(Constant.getSystemSeting().getWxPayRateOpen())) { // 微信支付手续费
							double onLinePayAmt = 0;
							if (isUseStored) {
								onLinePayAmt = Tools.getDouble2(realPayAmt - acc_banlance);
								poundage = Tools.getDouble2(
										onLinePayAmt / (1 - Constant.getSystemSeting().getWxPayRate() / 100.00)
												- onLinePayAmt);
							} else {
								poundage = Tools.getDouble2(
										realPayAmt / (1 - Constant.getSystemSeting().getWxPayRate() / 100.00)
												- realPayAmt);
							}
							// A positive fee stops the submit and asks for confirmation; handler
							// case 300 repeats the submit steps below without recomputing
							// poundage, so the fee computed here is the one pay() sends.
							if (poundage > 0) {
								new CustomDialog(PayActivity.this,
										"使用微信支付将收取您" + Constant.getSystemSeting().getWxPayRate() + "%的手续费",
										"手续费:" + poundage, "取消", "确定", handler, 11000).showDialog();
								return;
							}
						}
						if (count == 2 && "1".equals(Constant.getSystemSeting().getZfbPayRateOpen())) { // 支付宝手续费
							double onLinePayAmt = 0;
							if (isUseStored) {
								onLinePayAmt = Tools.getDouble2(realPayAmt - acc_banlance);
								poundage = Tools.getDouble2(
										onLinePayAmt / (1 - Constant.getSystemSeting().getZfbPayRate() / 100.00)
												- onLinePayAmt);
							} else {
								poundage = Tools.getDouble2(
										realPayAmt / (1 - Constant.getSystemSeting().getZfbPayRate() / 100.00)
												- realPayAmt);
							}
							if (poundage > 0) {
								new CustomDialog(PayActivity.this,
										"使用支付宝支付将收取您" + Constant.getSystemSeting().getZfbPayRate() + "%的手续费",
										"手续费:" + poundage, "取消", "确定", handler, 11000).showDialog();
								return;
							}
						}
					}
				}
				// The progress dialog stays up through branch check, stock check and save, and is
				// dismissed on the error paths.
				dialog = builder.show();
				// With a logged-in admin the branch is verified first (request 1100). Its
				// callback, or its failure handler, then continues with queryStock for YH or pay
				// for ZC.
				if (Constant.getAdmin() != null) {
					RequestParams params = new RequestParams(); // 查询配送中心信息
					params.add("username", Constant.getAdmin().getUsername());
					params.add("token", Constant.getAdmin().getToken());
					params.add("branchNo", Constant.getAdmin().getBranchNo());
					params.add("platform", "1");
					Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params, PayActivity.this, 1100,
							PayActivity.this);
				} else {
					if ("YH".equals(transNo)) {
						queryStock(goodses);
					} else if ("ZC".equals(transNo)) {
						pay();
					}
				}
			}
		});
	}

	/**
	 * Handles the payment-method rows and the coupon link, setting count before setPayway redraws
	 * the selection.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_stored:
			// count is set to 0 before the check so getRealPayAmt applies the coupon as it would
			// for stored payment, and the previous choice is restored if the balance falls short.
			int nowCount = count;
			count = 0;
			if (getRealPayAmt(goodses) > acc_banlance) { // 储值支付金额不够弹出
				Tools.showNewToast(getApplication(), "账户余额不足");
				count = nowCount;
				return;
			}
			tv_payType.setText("储值支付 :");
			break;
		case R.id.ll_tonglianPay:
			count = 5;
			tv_payType.setText("通联支付 :");
			break;
		case R.id.rl_weixin:
			count = 1;
			tv_payType.setText("微信支付 :");
			break;
		case R.id.rl_alipay:
			count = 2;
			tv_payType.setText("支付宝 :");
			break;
		case R.id.ll_yeepay:
			count = 4;
			if ("5".equals(Constant.client)) {
				tv_payType.setText("在线支付 :");
			} else {
				tv_payType.setText("易宝支付 :");
			}
			break;
		case R.id.ll_yinlianPay:
			count = 6;
			tv_payType.setText("银联支付 :");
			break;
		case R.id.ll_arrival:
			count = 3;
			tv_payType.setText("货到付款 :");
			break;
		// Opens coupon selection with the goods amount and bundle amount; it returns early so the
		// current payment selection is not redrawn. The chosen coupon comes back under result code
		// 101.
		case R.id.ll_seeCoupon:
			Intent intent_ = new Intent(PayActivity.this, ChoiceCouponsActivity.class);
			intent_.putExtra("sheetAmt", getShoudPayAmt(goodses));
			intent_.putExtra("bundleGoodsAmt", bundleGoodsAmt);
			startActivityForResult(intent_, 101);
			return;
		default:
			break;
		}
		// Any method switch resets the summary to the full real amount and hides the stored-value
		// row; setPayway then re-decides whether mixed payment is offered.
		double money = getRealPayAmt(goodses);
		tv_payMoney.setText("¥" + money);
		tv_realPayAmt.setText("¥" + money);

		rl_czMoney.setVisibility(View.GONE);
		rl_payMoney.setVisibility(View.VISIBLE);
		setPayway();
	}

	/**
	 * Runs UI updates posted from callbacks by message code: 1 coupon shown, 2/3/5 errors that
	 * close the progress dialog, 4/7 counts, 6 refresh, 8 toast of msg.obj, 200 gift removal and
	 * resubmit, 300 submit after fee confirmation.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// setChecked(true) fires the checkbox listener, which sets isCheck (unless cash on
			// delivery is selected) and posts message 6.
			if (msg.what == 1) { // 设置优惠券及相关信息（只在用优惠券的情况下显示）
				if (coupons != null) {
					ll_noUseCoupons.setVisibility(View.GONE);
					coups_show.setVisibility(View.VISIBLE);
					tiaojian.setText("满" + coupons.getLimitAmt() + "元优惠" + coupons.getSubAmt() + "元");
					coupons_no.setText(coupons.getCouponsNo() + "");
					tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
					coups_check.setChecked(true);
				}
				setPriceForTextView();
			} else if (msg.what == 2) { // 没有选择支付方式时提示弹出
				Tools.showNewToast(getApplication(), "请选择一种支付方式");
				dialog.dismiss();

			} else if (msg.what == 3) { // 储值支付金额不够弹出
				Tools.showNewToast(getApplication(), "账户余额不足");
				dialog.dismiss();
			} else if (msg.what == 4) { // 更新相关的价额数
				tv_buyGoodsCount.setText(countNum(2) + "");
				tv_buyGoodsMoney.setText("¥" + getShoudPayAmt(goodses) + "");
				total_num.setText(countNum(1) + "");
				tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");

			} else if (msg.what == 5) { // 进入提交后为空则中断
				Tools.showNewToast(getApplication(), "没有可用支付的商品");
				dialog.dismiss();
			} else if (msg.what == 6) { // 刷新金额
				setPriceForTextView();
			} else if (msg.what == 7) { // 更新相关的价格数量
				// Code 7 refreshes only the counts, e.g. after the goods adapter is rebuilt.
				tv_buyGoodsCount.setText(countNum(2) + "");
				total_num.setText(countNum(1) + "");
			} else if (msg.what == 8) { // 提交后toast信息
				String str = (String) msg.obj;
				Tools.showNewToast(getApplication(), str);
			}

			else if (msg.what == 200) { // 去除库存不足的赠品后继续下单
				rePay();
			} else if (msg.what == 300) {
				dialog = builder.show();

				if (Constant.getAdmin() != null) {
					RequestParams params = new RequestParams(); // 查询配送中心信息
					params.add("username", Constant.getAdmin().getUsername());
					params.add("token", Constant.getAdmin().getToken());
					params.add("branchNo", Constant.getAdmin().getBranchNo());
					params.add("platform", "1");
					Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params, PayActivity.this, 1100,
							PayActivity.this);
				} else {
					if ("YH".equals(transNo)) {
						queryStock(goodses);
					} else if ("ZC".equals(transNo)) {
						pay();
					}
				}
			}
		};
	};

	/**
	 * Matches raw response text before dispatching. A "code" of "1" or "-1" shows the server
	 * message first; a message containing "{" is taken as the out-of-stock gift list and offered
	 * as a continue-or-cancel dialog.
	 */
	@Override
	public void getNetData(int requestCode, String data) {
		// The checks look for the exact text "code":"1" with no spaces, so the server must write
		// its JSON in that compact form.
		if (data.contains("\"code\":\"1\"") || data.contains("\"code\":\"-1\"")) {
			JSONObject obj;
			try {
				obj = new JSONObject(data);
				String msg = obj.getString("message");
				if (msg.contains("{")) {
					giftStockMessage = msg;
					new CustomDialog(PayActivity.this, "继续下单库存不足的赠品将不会赠送", giftStockMessage, "取消下单", "继续下单",
							handler, 10000).showDialog();
				} else {
					new CustomDialog(PayActivity.this, Tools.getString(msg), null, null, "我知道了", null, 0)
							.showDialog();
				}
			} catch (JSONException e) {
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

		// 提交订单的返回
		if (requestCode == 100 || requestCode == 200 || requestCode == 300 || requestCode == 400
				|| requestCode == 450 || requestCode == 460) {
			// Each order-save reply, success or not, refreshes the first-order special list
			// (request 1200), so a retry prices with the server's current buyflag values.
			searchFirstSpecialGoods();
			// Save failures are told apart by code: 5 coupon already used, 2 price check, 4 stock
			// check; any other non-0 code gets a generic message. The server message is preferred
			// and the fixed text is used only when parsing fails.
			if (data.contains("\"code\":\"5\"")) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				try {
					JSONObject obj = new JSONObject(data);
					String str = obj.getString("message");
					msg.obj = str;
				} catch (Exception e) {
					msg.obj = "订单提交失败,此优惠券已经使用";
				}
				handler.sendMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
				}
			} else if (data.contains("\"code\":\"2\"")) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				try {
					JSONObject obj = new JSONObject(data);
					String str = obj.getString("message");
					msg.obj = str;
				} catch (Exception e) {
					msg.obj = "订单提交失败,价格验证出错";
				}
				handler.sendMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
				}
			} else if (data.contains("\"code\":\"4\"")) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				try {
					JSONObject obj = new JSONObject(data);
					msg.obj = obj.getString("message");
					giftStockMessage = obj.getString("message");
				} catch (Exception e) {
					msg.obj = "订单提交失败,库存验证出错";
				}
				// Code 4 with a "{" gift list offers to continue without those gifts instead of
				// only showing a toast.
				if (giftStockMessage != null && giftStockMessage.contains("{")) {
					new CustomDialog(PayActivity.this, "“继续下单”库存不足的赠品将不会赠送", giftStockMessage, "取消下单", "继续下单",
							handler, 10000).showDialog();
				} else {
					handler.sendMessage(msg);
				}
				if (dialog != null) {
					dialog.dismiss();
				}
			} else if (!data.contains("\"code\":\"0\"")) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				try {
					JSONObject obj = new JSONObject(data);
					msg.obj = obj.getString("message");
				} catch (Exception e) {
					msg.obj = "订单提交失败,数据出错";
				}
				handler.sendMessage(msg);
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}

		// Success handling is left to each callback; most of them act only on a "code":"0" reply.
		switch (requestCode) {
		case 100:
			orderForCz_Hdfk_Callback(requestCode, data);
			break;
		case 200:
			orderForWeixin_Callback(requestCode, data);
			break;
		case 201:
			weixinPay_Callback(requestCode, data);
			break;
		case 300:
			orderForAlipay_Callback(requestCode, data);
			break;
		case 301:
			alipay_Callback(requestCode, data);
			break;
		case 400:
			orderForYeepay_Callback(requestCode, data);
			break;
		case 450:
			orderForTonglian_Callback(requestCode, data);
			break;
		case 460:
			orderForYinlian_Callback(requestCode, data);
			break;
		case 500:
			searchSupplyCoupons_Callback(requestCode, data);
			break;
		case 600:
			searchAccount_Callback(requestCode, data);
			break;
		case 700:
			searchPromotion_Callback(requestCode, data);
			break;
		case 800:
			getExchange_Callback(requestCode, data);
			break;
		case 900:
			validateStock_Callback(requestCode, data);
			break;
		case 1000:
			goSettlement_Callback(requestCode, data);
			break;
		case 1100:
			seachDefaultYHBranchInfo_Callback(requestCode, data);
			break;
		case 1200:
			getFirstSpecialGoods(requestCode, data);
			break;
		default:
			break;

		}
		// Analytics run after dispatch for every reply; shenCeInfo itself filters to successful
		// saves.
		shenCeInfo(requestCode, data);

	}

	/**
	 * Failure paths per request code: save failures only toast, payment-parameter failures move on
	 * to the order result, and lookups either toast or carry on with the data already present.
	 */
	@Override
	public void requestDefeated(int requestCode, String data) {

		if (requestCode == 100 || requestCode == 200 || requestCode == 300 || requestCode == 400
				|| requestCode == 450 || requestCode == 460) {
			// The order may not have been saved, so the screen stays as is for a retry.
			Tools.showNewToast(getApplication(), "链接超时，请检查网络");
			if (dialog != null) {
				dialog.dismiss();
			}
			return;
		}

		// The order was saved under request 200, so the user is moved to OrderOkActivity with the
		// saved response in Constant.orderMes.
		if (requestCode == 201) {
			Tools.showNewToast(getApplication(), "订单已保存，请求微信支付失败");
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("data", Constant.orderMes);
			startActivity(intent);
		} else if (requestCode == 301) {
			Tools.showNewToast(getApplication(), "订单已保存，请求支付宝失败");
			if (dialog != null) {
				dialog.dismiss();
			}
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("data", Constant.orderMes);
			startActivity(intent);
		} else if (requestCode == 500) {
			Tools.showNewToast(getApplication(), "查询优惠券失败,请检查网络");
		} else if (requestCode == 600) {
			Tools.showNewToast(getApplication(), "查询余额失败,请检查网络");
		} else if (requestCode == 900) {
			Tools.showNewToast(getApplication(), "库存验证失败,请检查网络");
			if (dialog != null) {
				dialog.dismiss();
			}
		} else if (requestCode == 1100) {// 查询配送中心信息
			if ("YH".equals(transNo)) {
				queryStock(goodses);
			} else if ("ZC".equals(transNo)) {
				pay();
			}
		} else if (requestCode == 700 || requestCode == 1000) { // 促销或满减查询失败时按现有数据刷新
			setPriceForTextView();
			payGoodsAdapter = new PayGoodsAdapter(this, goodses, buyGifts, fullGifts);
			lv_goods.setAdapter(payGoodsAdapter);
			Tools.setListViewHeight(lv_goods);
			handler.sendEmptyMessage(7);
		} else if (requestCode == 800) {
			RequestParams params = new RequestParams(); // 获取优惠券信息
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 500, this);
			RequestParams params1 = new RequestParams(); // 获取商品信息
			params1.add("token", Constant.getAdmin().getToken());
			params1.add("username", Constant.getAdmin().getUsername());
			params1.add("platform", "1");
			params1.add("data", getData(1)); // 查询捆绑商品和特价促销
			params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params1.add("dbranchNo", Constant.getBranch().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 700, this);
		}

	}

	/**
	 * Type 2 counts paid units only; type 1 adds the exchanged units back. Buying 5 with 2
	 * exchanged plus 1 buy-gift gives 4 for type 2 and 6 for type 1; full gifts are never counted.
	 */
	private int countNum(int type) {
		int num = 0;

		if (type == 1) { // 兑换商品数量
			for (Goods d : alreadyExchangeGoodses) {
				num += d.getAlreadyExchange();
			}
		}

		for (Goods d : goodses) {

			// Exchanged units beyond the bought quantity clamp to 0, so a row never lowers the
			// total.
			int count = d.getBuyCount() - d.getAlreadyExchange();
			num += (count > 0 ? count : 0);
		}
		for (Goods d : buyGifts) {
			num += d.getBuyCount();
		}

		return num;
	}

	// 计算应付款
	private Double getShoudPayAmt(List<Goods> buyGoodss) {
		// Sums paid units times unit price. A first-order special with buyflag "0" wins, then an
		// SD promotion inside its dates, otherwise the list price; e.g. 5 bought, 2 exchanged at
		// 10 each gives 30. An empty list gives 0.0.
		if (!buyGoodss.isEmpty()) {

			double shouldPrice = 0.00;// 商品总金额
			// One timestamp per call, so every SD item in the same pass is judged against the same
			// moment.
			long timestamp = System.currentTimeMillis();
			for (Goods goods : buyGoodss) {
				int count = goods.getBuyCount() - goods.getAlreadyExchange(); // 购买数量 - 兑换数量
				long startDate = Tools.getTimestamp(goods.getStartDate());
				long endDate = Tools.getTimestamp(goods.getEndDate());
				if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {// 首单特价
					double promotionPrice = goods.getPromotionPrice();
					count = (count > 0 ? count : 0);
					shouldPrice = shouldPrice + (promotionPrice * count);
				} else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")) {// 特价促销,在当天有效期内才计算优惠
					if (timestamp >= startDate && timestamp <= endDate) {
						double promotionPrice = goods.getPromotionPrice();
						count = (count > 0 ? count : 0);
						shouldPrice = shouldPrice + (promotionPrice * count);
					} else {
						double price = goods.getPrice();
						count = (count > 0 ? count : 0);
						shouldPrice = shouldPrice + (price * count);
					}
				} else {
					double price = goods.getPrice();
					count = (count > 0 ? count : 0);
					shouldPrice = shouldPrice + (price * count);
				}
			}

			shouldPrice = Tools.getDouble2(shouldPrice);
			return shouldPrice;
		}
		return 0.0;
	}

	// 计算实付款金额
	private double getRealPayAmt(List<Goods> buyGoodss) {
		// Starts from the goods amount, takes off the coupon when checked, then the full reduction
		// once the threshold is met. Goods 200, coupon 20, rule 150 off 10 gives 170; cash on
		// delivery keeps 200.
		double realPayAmt = 0.00;
		if (!buyGoodss.isEmpty()) {
			realPayAmt = getShoudPayAmt(buyGoodss);
			// 优惠券优惠
			if (isCheck && coupons != null && count != 3) {

				// A coupon that would take the amount to 0 or below is not applied and also
				// unchecks isCheck for later calls.
				if (realPayAmt - coupons.getSubAmt() > 0) {
					realPayAmt = realPayAmt - coupons.getSubAmt();
				} else {
					isCheck = false;
				}
			}
			// 满减优惠
			if (count != 3) {
				// The threshold test uses the goods amount before the coupon, so a coupon cannot
				// push an order below the full-reduction limit.
				if (getShoudPayAmt(buyGoodss) >= realAmt) {
					realPayAmt = realPayAmt - subMoney;
				}
			} // 货到付款不参与优惠券和满减
			realPayAmt = Tools.getDouble2(realPayAmt);
		}

		return realPayAmt;
	}

	// 价格提交规则
	// 获取订单提交的数据 type1 促销参与及验证 type2:提交订单
	private String getData(int type) {
		// Serializes goodses into a JSON array string; type 1 feeds the promotion query, type 2 is
		// the order body and also appends buy-gift and full-gift lines at price 0.0.
		long timestamp = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		for (Goods goods : goodses) {
			JSONObject json = new JSONObject();
			try {
				json.put("itemNo", goods.getItemNo());
				// The quantity sent already excludes exchanged units, which travel separately
				// through getOrderMeetingData.
				json.put("qty", (goods.getBuyCount() - goods.getAlreadyExchange()) + "");
				if ("YH".equals(transNo)) {
					long startDate = Tools.getTimestamp(goods.getStartDate());
					long endDate = Tools.getTimestamp(goods.getEndDate());
					// Same price precedence as getShoudPayAmt, except that any promotion sheet
					// inside its dates is sent: SD with oldPrice and price, BD as itemType "0" at
					// list price, others as discounts at list price.
					if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {// 首单特价
						json.put("oldPrice", goods.getPrice());
						json.put("price", goods.getPromotionPrice());
						json.put("itemType", "1");
						json.put("fsPromotionSheetNo", goods.getFsPromotionSheetNo());
					} else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
						json.put("promotionSheetNo", goods.getPromotionSheetNo());
						if (goods.getPromotionSheetNo().startsWith("SD")) { // 特价促销
							json.put("oldPrice", goods.getPrice());
							json.put("price", goods.getPromotionPrice());
							json.put("itemType", "1");
						} else if (goods.getPromotionSheetNo().startsWith("BD")) { // 捆绑
							json.put("itemType", "0");
							json.put("price", goods.getPrice());
						} else { // 折扣
							json.put("price", goods.getPrice());
							json.put("itemType", "1");
						}
					} else if ("2".equals(goods.getGiftFlag())
							&& !TextUtils.isEmpty(goods.getPromotionSheetNo())) { // 判断满赠标记
						json.put("promotionSheetNo", goods.getPromotionSheetNo());
						json.put("price", 0.0);
						json.put("isGift", "1");
						json.put("itemType", "2"); // 满赠商品
					} else {
						json.put("price", goods.getPrice());
						json.put("itemType", "1");
					}
					json.put("limitedQty", goods.getLimitedQty() + "");
				} else if ("ZC".equals(transNo)) {
					json.put("price", goods.getPrice());
				}
				// Rows not marked as gifts default to isGift "0", so every line carries the field.
				if (!json.has("isGift")) {
					json.put("isGift", "0");
				}
				sb.append(json + ",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (type == 2) {
			for (int i = 0; i < buyGifts.size(); i++) {
				try {
					Goods bg = buyGifts.get(i);
					JSONObject json = new JSONObject();
					json.put("isGift", "1");
					json.put("itemNo", bg.getItemNo());
					json.put("preNo", bg.getPromotionNo());
					json.put("promotionSheetNo", bg.getPromotionSheetNo());
					// parentItemQty carries the buy-to-gift ratio built in
					// searchPromotion_Callback, such as "2:1".
					json.put("parentItemQty", bg.getRatio());
					json.put("qty", bg.getBuyCount() + "");
					json.put("itemType", "2");
					json.put("price", 0.0);
					sb.append(json + ",");
				} catch (Exception e) {

				}
			}
			for (int i = 0; i < fullGifts.size(); i++) {
				try {
					Goods gift = fullGifts.get(i);
					JSONObject json = new JSONObject();
					json.put("isGift", "1");
					json.put("itemNo", gift.getItemNo());
					json.put("promotionSheetNo", gift.getPromotionSheetNo());
					json.put("itemType", "2");
					json.put("qty", gift.getBuyCount() + "");
					json.put("groupNo", gift.getGroupNo());
					json.put("price", 0.0);
					sb.append(json + ",");
				} catch (Exception e) {

				}
			}
		}
		// Drops the trailing comma left by the loops, e.g. "{a},{b}," becomes "[{a},{b}]".
		String data = "[" + sb.toString().substring(0, sb.toString().length() - 1) + "]";
		LogUtils.i("haha", data);
		return data;
	}

	// 查询库存
	private void queryStock(List<Goods> goodses) {
		// Removes later rows with the same item number, keeping the first, and changes the goodses
		// field itself since that is what callers pass in.
		for (int i = 0; i < goodses.size(); i++) {
			for (int j = goodses.size() - 1; j > i; j--) {
				if (goodses.get(i).getItemNo().equals(goodses.get(j).getItemNo())) {
					goodses.remove(j);
				}
			}
		}
		StringBuffer iteNo = new StringBuffer();
		for (int i = 0; i < goodses.size(); i++) {
			if (goodses.get(i).getBuyCount() > 0) {

				// Only rows with delivery type "2" and a positive count are sent for stock
				// checking; other rows skip it.
				if ("2".equals(goodses.get(i).getDeliveryType())) { // 统配商品加入到需要进行库存验证的商品
					iteNo.append("{\"itemNo\":\"" + goodses.get(i).getItemNo() + "\",\"yhQty\":\""
							+ goodses.get(i).getBuyCount() + "\"},");
				}
			}
		}
		String itemNos = iteNo.toString();

		// With nothing to check the order is saved at once; otherwise pay runs from
		// validateStock_Callback after request 900.
		if (TextUtils.isEmpty(itemNos)) {
			pay();
		} else {
			// Produces a body such as [{"itemNo":"A1","yhQty":"3"}] after removing the final
			// comma.
			itemNos = itemNos.substring(0, iteNo.toString().length() - 1);
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params.add("data", "[" + itemNos + "]");
			Asynce_NetWork.asyncHttpPost(Constant.validateStock, params, this, 900, this);
		}
	}

	// 确认付款
	private void pay() {

		// Builds the order request from the current state and posts it to saveOrder with a request
		// code per channel: 100 stored or cash on delivery, 200 WeChat, 300 Alipay, 400 yeepay,
		// 450 Tonglian, 460 UnionPay.
		double realPayAmt = getRealPayAmt(goodses);
		// Amount left for the online channel in mixed payment, e.g. 150 - 50 gives "50.0"'s
		// counterpart "100.0".
		String mixture = "" + Tools.getDouble2(realPayAmt - acc_banlance);// 混合支付第三方支付需要支付金额

		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("memo", et_memo.getText().toString());
		params.add("shouldPayAmt", getShoudPayAmt(goodses) + ""); // 应付款金额总值
		// Exchanged goods travel in their own field; an empty list sends an empty string.
		params.add("orderMeetingData", getOrderMeetingData(alreadyExchangeGoodses)); // 兑换商品

		params.add("realPayAmt", realPayAmt + "");
		// The full-reduction sheet is attached only when the method is not cash on delivery and
		// the goods amount reaches realAmt.
		if (!payway[3]) {
			if (getShoudPayAmt(goodses) >= realAmt) {
				params.add("mjSheetNo", mjSheetNo);
			}
		}

		params.add("transNo", transNo);
		params.add("supcustNo", supcustNo);
		params.add("data", getData(2));
		params.add("stockType", stockType + "");

		params.add("poundage", poundage + "");
		params.add("type", "newAPP");

		// The coupon is sent only when checked, not cash on delivery, and the goods amount still
		// meets its limit.
		if (!payway[3]) {
			if ((isCheck) && (coupons != null)) {
				if (getShoudPayAmt(goodses) >= coupons.getLimitAmt()) {
					params.add("couponsNo", coupons.getCouponsNo());
					params.add("couponsAmt", coupons.getSubAmt() + "");
				}
			}
		}

		// The balance is checked once more because the amount may have changed after selection.
		if (payway[0]) { // 储值支付
			if (getRealPayAmt(goodses) > acc_banlance) { // 储值支付金额不够弹出
				Tools.showNewToast(getApplication(), "账户余额不足");
				dialog.dismiss();
				return; // 中断
			} else {
				// payWay codes used here: 0 cash on delivery, 1 online, 2 stored value, 4 mixed
				// with the balance.
				params.add("payWay", "2");// payWay支付类别字段，1:在线支付，2：储值支付，4：混合支付
				params.add("czPayAmt", "" + Tools.getDouble2(realPayAmt));// 储值支付金额
				Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 100, this);
			}
		} else if (payway[1]) { // 微信支付
			if (isUseStored) { // 混合支付用微信支付
				params.add("payWay", "4");
				params.add("onlinePayAmt", mixture);
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "1");
				params.add("onlinePayAmt", realPayAmt + "");
			}
			params.add("onlinePayway", "WX");
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 200, this);
		} else if (payway[2]) { // 支付宝支付
			params.add("onlinePayway", "ZFB");
			if (isUseStored) { // 混合支付用支付宝支付
				params.add("payWay", "4");
				params.add("onlinePayAmt", mixture);
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "1");
				params.add("onlinePayAmt", realPayAmt + "");
			}
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 300, this);
		} else if (payway[3]) { // 货到付款
			if (isUseStored) { // 混合支付用货到付款
				params.add("payWay", "4");
				params.add("codPayAmt", Tools.getDouble2(getShoudPayAmt(goodses) - acc_banlance) + "");
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "0");
				params.add("codPayAmt", getShoudPayAmt(goodses) + "");

			}
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 100, this);
		} else if (payway[4]) { // 易宝支付
			params.add("onlinePayway", "YEE");
			if (isUseStored) { // 混合支付用易宝支付
				params.add("payWay", "4");
				params.add("onlinePayAmt", mixture);
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "1");
				params.add("onlinePayAmt", realPayAmt + "");
			}
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 400, this);
		} else if (payway[5]) { // 通联支付
			params.add("onlinePayway", "TL");
			if (isUseStored) { // 混合支付用通联支付
				params.add("payWay", "4");
				params.add("onlinePayAmt", mixture);
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "1");
				params.add("onlinePayAmt", realPayAmt + "");
			}
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 450, this);
		} else if (payway[6]) { // 银联支付
			params.add("onlinePayway", "UN");
			if (isUseStored) { // 混合支付用银联支付
				params.add("payWay", "4");
				params.add("onlinePayAmt", mixture);
				params.add("czPayAmt", "" + acc_banlance);
			} else {
				params.add("payWay", "1");
				params.add("onlinePayAmt", realPayAmt + "");
			}
			Asynce_NetWork.asyncHttpPost(Constant.saveOrder, params, this, 460, this);
		} else { // 没有选择支付方式时弹出提示
			new CustomDialog(PayActivity.this, "您还没有选择支付方式", null, null, "我知道了", null, 0).showDialog();
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 储值支付、货到付款提交订单
	 */
	private void orderForCz_Hdfk_Callback(int requestCode, String data) {
		// On success, clears the ordered items from the cart, shows the server message via message
		// 8, and opens the order result with the raw reply.
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("data", data);
			android.os.Message msg = new android.os.Message(); // 提交成功后toast
			msg.what = 8;
			try {
				JSONObject obj = new JSONObject(data);
				msg.obj = obj.getString("message");
				handler.sendMessage(msg);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			startActivity(intent);

		}
	}

	/**
	 * Uses deleteGoodses so every item that came in is cleared. LitePal BuyGoods rows are removed
	 * only for stock types 0 and 1, while the in-memory Constant.buyGoodss is pruned for all
	 * types.
	 */
	private void deleteOrderGoods() {
		for (int i = 0; i < deleteGoodses.size(); i++) {
			if (stockType == 0 || stockType == 1) {
				DataSupport.deleteAll(BuyGoods.class, "itemno = ?", deleteGoodses.get(i).getItemNo());
			}
			for (int j = 0; j < Constant.buyGoodss.size(); j++) { // 这段是用来删除提交订单后购物车里面的商品
				if (Constant.buyGoodss.get(j).getItemNo().equals(deleteGoodses.get(i).getItemNo())) {
					Constant.buyGoodss.remove(j);
				}
			}
		}
	}

	/**
	 * 微信支付订单
	 */
	private void orderForWeixin_Callback(int requestCode, String data) {
		// On a saved order, stores the reply in Constant.orderMes for the fallback screens and
		// asks for WeChat payment parameters (request 201) using the server's sheet number and
		// online amount.
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			try {
				JSONObject jsonObject = new JSONObject(data);
				Constant.orderMes = data;
				JSONObject xs = jsonObject.getJSONObject("data");

				String sheetNo = xs.getString("sheetNo"); // 订单号
				String total = xs.getString("onlinePayAmt"); // 总金额
				try {
					// When the ERP version starts with "7" the server fee is added to the amount,
					// e.g. "100.00" plus "0.60" gives 100.6; a missing or bad fee keeps the plain
					// amount.
					if (Constant.getSystemSeting().getErpVersion() != null
							&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
						String poundage = xs.getString("poundage");// 手续费
						if (!TextUtils.isEmpty(poundage)) {
							total = Tools.getDouble2(Double.valueOf(total) + Double.valueOf(poundage)) + "";
						}
					}
				} catch (Exception e) {

				}

				RequestParams params9 = new RequestParams();

				params9.add("token", Constant.getAdmin().getToken());
				params9.add("username", Constant.getAdmin().getUsername());
				params9.add("out_trade_no", sheetNo);
				params9.add("total", total);
				// The payment description is the first item's name plus "...", so goodses must not
				// be empty here.
				params9.add("body", goodses.get(0).getItemName() + "...");

				Asynce_NetWork.asyncHttpPost(Constant.getWxPayShopParameters, params9, this, 201, this);
			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "订单已保存，请求微信支付出错");
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent(this, OrderOkActivity.class);
				intent.putExtra("data", Constant.orderMes);
				startActivity(intent);
			}

		}
	}

	/**
	 * 支付宝
	 */
	private void orderForAlipay_Callback(int requestCode, String data) {
		// Same flow as the WeChat callback, but asks for Alipay parameters under request 301.
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			try {
				JSONObject jsonObject = new JSONObject(data);
				Constant.orderMes = data;
				JSONObject xs = jsonObject.getJSONObject("data");

				String sheetNo = xs.getString("sheetNo"); // 订单号
				String total = xs.getString("onlinePayAmt"); // 总金额
				try {
					if (Constant.getSystemSeting().getErpVersion() != null
							&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
						String poundage = xs.getString("poundage");// 手续费
						if (!TextUtils.isEmpty(poundage)) {
							total = Tools.getDouble2(Double.valueOf(total) + Double.valueOf(poundage)) + "";
						}
					}
				} catch (Exception e) {

				}
				RequestParams params9 = new RequestParams();

				params9.add("token", Constant.getAdmin().getToken());
				params9.add("username", Constant.getAdmin().getUsername());
				params9.add("out_trade_no", sheetNo);
				params9.add("total", total);
				params9.add("body", goodses.get(0).getItemName() + "...");
				Asynce_NetWork.asyncHttpPost(Constant.getZfbPayParameters, params9, this, 301, this);
			} catch (Exception e) {
				Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
				if (dialog != null) {
					dialog.dismiss();
				}
				Intent intent = new Intent(this, OrderOkActivity.class);
				intent.putExtra("data", Constant.orderMes);
				startActivity(intent);
			}

		}
	}

	/**
	 * 支付宝支付
	 */
	private void alipay_Callback(int requestCode, String data) {
		// Turns the parameters from the server into an AliPayUtils call; every listed field must
		// be present, or the catch moves the user to the order result with the saved order.
		if (requestCode == 301) {
			if (data.contains("\"code\":\"0\"")) {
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

					// The argument order here must match the AliPayUtils constructor; stockType
					// goes first after the context.
					AliPayUtils alipay = new AliPayUtils(this, stockType, sign, body, subject, notify_url, total_fee,
							partner, out_trade_no, sign_type, _input_charset, payment_type, service, seller_id,
							it_b_pay, orderInfo);
					alipay.pay();
				} catch (Exception e) {
					dialog.dismiss();
					Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
					Intent intent = new Intent(this, OrderOkActivity.class);
					intent.putExtra("data", Constant.orderMes);
					startActivity(intent);

				}

			} else {
				dialog.dismiss();
				Tools.showNewToast(getApplication(), "订单已保存，请求支付宝出错");
				Intent intent = new Intent(this, OrderOkActivity.class);
				intent.putExtra("data", Constant.orderMes);
				startActivity(intent);
			}

		}
	}

	/**
	 * 易宝支付
	 */
	private void orderForYeepay_Callback(int requestCode, String data) {
		// On success opens YeePayActivity with the sheet number and the first item's name; the
		// payment itself continues there.
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			Tools.showNewToast(getApplication(), "订单提交成功");
			try {
				JSONObject json = new JSONObject(data);
				Constant.orderMes = data;
				String sheetNo = json.getJSONObject("data").getString("sheetNo"); // 单据号
				Bundle bundle = new Bundle();
				bundle.putString("Activity", "pay");
				bundle.putString("sheetNo", sheetNo);
				bundle.putString("goodsName", goodses.get(0).getItemName());
				openActivity(YeePayActivity.class, bundle);

			} catch (Exception e1) {
				Tools.showNewToast(getApplication(), "订单提交成功，快捷支付出错");
				if (dialog != null) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * 通联支付
	 */
	private void orderForTonglian_Callback(int requestCode, String data) {
		// Tonglian payment continues in OrderOkActivity, told by type "TL" and given the raw
		// reply.
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			Tools.showNewToast(getApplication(), "订单已保存");
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("type", "TL");
			intent.putExtra("data", data);
			intent.putExtra("goodsName", goodses.get(0).getItemName() + "...");

			startActivity(intent);
		}
	}

	/**
	 * 银联支付
	 */
	private void orderForYinlian_Callback(int requestCode, String data) {
		// UnionPay follows the same hand-off as Tonglian with type "YL".
		if (data.contains("\"code\":\"0\"")) {
			deleteOrderGoods();
			Tools.showNewToast(getApplication(), "订单已保存");
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("type", "YL");
			intent.putExtra("data", data);
			intent.putExtra("goodsName", goodses.get(0).getItemName() + "...");
			startActivity(intent);
		}
	}

	/**
	 * 验证库存
	 */
	private void validateStock_Callback(int requestCode, String data) {
		// Compares each returned stock quantity with the bought count by item number. Any
		// shortfall lists the items and stops the submit; otherwise the order is saved.
		StringBuffer sb = new StringBuffer();

		try {
			JSONObject obj = new JSONObject(data);
			JSONArray array = obj.getJSONArray("data");

			for (int i = 0; i < array.length(); i++) {
				for (int j = 0; j < goodses.size(); j++) {

					if (goodses.get(j).getItemNo().equals(array.getJSONObject(i).getString("itemNo"))) {

						// Buying 10 against a stock of 6.0 adds a line naming the item with "6.0";
						// equal amounts pass.
						if (goodses.get(j).getBuyCount() > array.getJSONObject(i).getDouble("qty")) {
							sb.append(
									goodses.get(j).getItemName() + " 库存不足，当前库存 " + array.getJSONObject(i).getDouble("qty")

											+ "\n");
						}
						break;
					}
				}
			}

			// Removes the final newline before the lines are shown in the dialog.
			if (sb.length() > 0) {
				String str = sb.toString().substring(0, sb.toString().length() - 1);
				new CustomDialog(this, str, "点击 确定 返回购物车", null, "确定", null, 4000).showDialog();
			} else {
				pay();
			}

		} catch (Exception e) {
			Tools.showNewToast(getApplication(), "库存验证出错，请重试");
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

	/**
	 * 获取供应商优惠券
	 */
	private void searchSupplyCoupons_Callback(int requestCode, String data) {
		// Keeps coupons with status "2" whose limit the order meets and selects the largest
		// subAmt. Message 1 is posted even when parsing fails, so the totals always refresh.
		if (data.contains("\"code\":\"0\"")) {
			try {
				List<Coupons> cos = new ArrayList<>();// 可用的优惠券
				JSONObject obj = new JSONObject(data);
				JSONArray array = obj.getJSONArray("data");

				double shoudPayAmt = getShoudPayAmt(goodses); // 计算应付款金额
				// For bundle coupons the limit is checked against the non-bundle part: goods 300
				// with 100 of bundled items gives 200.
				double bundleConpouAmt = Tools.getDouble2(shoudPayAmt - bundleGoodsAmt);// 除捆绑商品金额之外的总金额（用于捆绑商品使用优惠券）
				for (int i = 0; i < array.length(); i++) {
					String str = array.get(i).toString(); // 遍历供应商的优惠券
					Coupons co = gson.fromJson(str, Coupons.class);
					// Only when the ERP version starts with "7" are coupons told apart by their
					// bundling flag; otherwise every status-"2" coupon is matched against the full
					// goods amount.
					if (Constant.getSystemSeting().getErpVersion() != null
							&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
						// 捆绑7.0：1：是 0：否
						if (("1").equals(co.getBundling()) && ("2").equals(co.getStatus())) {
							if (bundleConpouAmt >= co.getLimitAmt()) {
								cos.add(co);
							}
						} else if (co.getBundling() == null || ("0").equals(co.getBundling())) {
							if (("2").equals(co.getStatus())) {
								if (shoudPayAmt >= co.getLimitAmt()) {
									cos.add(co);
								}
							}
						}
					} else {
						if (("2").equals(co.getStatus())) {
							if (shoudPayAmt >= co.getLimitAmt()) {
								cos.add(co);
							}
						}
					}
				}
				if (!cos.isEmpty()) {
					// 多张优惠券情况下默认选择最大优惠金额的优惠券
					Collections.sort(cos, new Comparator<Coupons>() {
						@Override
						public int compare(Coupons arg0, Coupons arg1) {
							return Double.valueOf(arg1.getSubAmt()).compareTo(Double.valueOf(arg0.getSubAmt()));
						}
					});
					coupons = cos.get(0);
				} else {
					coupons = null;
					coups_show.setVisibility(View.GONE);
					ll_noUseCoupons.setVisibility(View.VISIBLE);

				}
			} catch (Exception e) {
				coupons = null;
				LogUtils.i("haha", "优惠劵解析失败");
				e.printStackTrace();
			} finally {
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * 查询促销
	 */
	private void searchPromotion_Callback(int requestCode, String data) {

		// Buy-gifts are rebuilt from scratch on each reply so a repeated query does not duplicate
		// them.
		buyGifts.clear();// 清空买赠商品

		try {
			JSONObject json = new JSONObject(data);
			JSONObject jsobject = json.getJSONObject("data");
			// The presence test is on the raw text, and the matching array is then read with
			// getJSONArray, which throws if the text holds "SD" without that key; the finally
			// block still renders.
			if (data.contains("SD")) { // 特价促销
				JSONArray arraysSD = jsobject.getJSONArray("SD");
				for (int m = 0; m < arraysSD.length(); m++) {
					JSONObject ds = arraysSD.getJSONObject(m);
					for (int n = 0; n < goodses.size(); n++) {
						Goods ge = goodses.get(n);
						if (ge.getItemNo().equals(ds.getString("itemNo"))) {
							ge.setPromotionSheetNo(ds.getString("promotionSheetNo"));
							String limitedQty = ds.getString("limitedQty");// 限购数
							// A limit such as "3.0" is cut at the last dot to 3 before parsing.
							if (limitedQty.contains(".")) {// 判断是否包含小数
								ge.setLimitedQty(Integer.valueOf(limitedQty.substring(0, limitedQty.lastIndexOf("."))));
							} else {
								ge.setLimitedQty(Integer.valueOf(limitedQty));
							}
						}
					}
				}
			}

			// Each BG entry becomes one gift row, loaded from LitePal when the gift exists locally
			// or otherwise built from the reply's number and name.
			if (data.contains("BG")) { // 买赠
				JSONArray arraysBG = jsobject.getJSONArray("BG");
				for (int k = 0; k < arraysBG.length(); k++) {

					JSONObject bg = arraysBG.getJSONObject(k);
					JSONObject gift = bg.getJSONObject("gift");

					Goods goods = DataSupport.where("itemno = ?", gift.getString("giftNo")).findFirst(Goods.class);
					if (goods == null) {
						goods = new Goods();
						goods.setItemNo(gift.getString("giftNo"));
						goods.setItemName(gift.getString("itemName"));
					}
					goods.setPromotionSheetNo(bg.getString("promotionSheetNo"));
					goods.setPromotionNo(bg.getString("itemNo"));
					int b1 = Integer.parseInt(bg.getString("qty"));
					double b2 = Double.valueOf(gift.getString("giftQty"));
					// Ratio is "bought:gift", e.g. qty "2" and giftQty "1.0" give "2:1" and a gift
					// count of 1.
					goods.setRatio(b1 + ":" + (int) b2);
					goods.setBuyCount((int) b2);
					goods.setGiftFlag("1");
					buyGifts.add(goods);
				}
			}

		} catch (Exception e) {
			LogUtils.i("haha", "促销解析错误");
			e.printStackTrace();
		} finally {
			// Always re-renders totals and rebuilds the goods adapter with both gift lists,
			// whether or not parsing succeeded.
			setPriceForTextView(); // 重新计算总金额
			payGoodsAdapter = new PayGoodsAdapter(this, goodses, buyGifts, fullGifts);
			lv_goods.setAdapter(payGoodsAdapter);
			Tools.setListViewHeight(lv_goods);
			handler.sendEmptyMessage(7); // 重新刷新件数
		}
	}

	/**
	 * 查询可用兑换券
	 */
	private void getExchange_Callback(int requestCode, String data) {
		// Collects vouchers valid at this moment for items found in LitePal, merges them per item,
		// then applies them to matching purchased goods. Its finally block always fires the coupon
		// (500) and promotion (700) queries.
		long timestamp = System.currentTimeMillis();
		try {
			JSONObject json = new JSONObject(data);
			JSONObject object = json.getJSONObject("data");
			JSONArray array = object.getJSONArray("coupons");
			for (int i = 0; i < array.length(); i++) {
				JSONObject omc = array.getJSONObject(i);
				String itemNo = omc.getString("itemNo");
				int canExchange = omc.getInt("couponsQnty");
				String flowNo = omc.getString("flowNo");
				String batchNo = omc.getString("batchNo");
				String validStartDate = omc.getString("validStartDate");
				String validEndDate = omc.getString("validEndDate");
				long startDate = Tools.getTimestamp(validStartDate);
				long endDate = Tools.getTimestamp(validEndDate);
				if (timestamp >= startDate && timestamp <= endDate) { // 只取有效期内的兑换券
					Goods goods = DataSupport.where("itemno=?", itemNo).findFirst(Goods.class);
					if (goods != null) {
						goods.setCanExchange(canExchange);
						goods.setFlowNo(flowNo);
						goods.setBatchNo(batchNo);
						// Fills stock and supply limits before the item is offered for exchange.
						setGoods(goods);
						canExchangeGoodses.add(goods);
					}
				}
			}

			// 合并同一商品的可兑换数量
			for (int i = 0; i < canExchangeGoodses.size(); i++) {
				// Scans from the end so removing index j does not shift entries still to be
				// compared; two vouchers of 3 and 2 for one item merge into 5.
				for (int j = canExchangeGoodses.size() - 1; j > i; j--) {
					Goods goods_i = canExchangeGoodses.get(i);
					Goods goods_j = canExchangeGoodses.get(j);
					if (goods_i.getItemNo() != null && goods_j.getItemNo() != null
							&& goods_i.getItemNo().equals(goods_j.getItemNo())) {
						goods_i.setCanExchange(goods_i.getCanExchange() + goods_j.getCanExchange());
						canExchangeGoodses.remove(j);
					}
				}
			}

			if (!canExchangeGoodses.isEmpty()) {
				ll_toExchange.setVisibility(View.VISIBLE);
				tv_isExchange.setText("有可用兑换券");
				tv_isExchange.setTextColor(getResources().getColor(R.color.red));
			} else {
				ll_exchangeCountMoney.setVisibility(View.GONE);
				ll_exchangeHint.setVisibility(View.GONE);
				ll_exchangeGoods.setVisibility(View.GONE);
			}

			// 默认兑换购买商品，兑换数量不超过购买数量
			for (int i = 0; i < canExchangeGoodses.size(); i++) {
				// Defaults exchange to the smaller of the voucher count and the bought count, e.g.
				// 5 vouchers against 3 bought exchanges 3.
				Goods exGoods = canExchangeGoodses.get(i);
				int canExchange = exGoods.getCanExchange();
				for (int j = 0; j < goodses.size(); j++) {
					Goods goods = goodses.get(j);
					if (goods.getItemNo().equals(exGoods.getItemNo())) {
						goods.setCanExchange(exGoods.getCanExchange());
						if (canExchange > goods.getBuyCount()) {
							canExchange = goods.getBuyCount();
						}
						goods.setAlreadyExchange(canExchange);
						goods.setFlowNo(exGoods.getFlowNo());
						goods.setBatchNo(exGoods.getBatchNo());
						exGoods.setBuyCount(goods.getBuyCount());
						alreadyExchangeGoodses.add(goods);
						break;
					}
				}
			}
		} catch (Exception e) {
			LogUtils.i("haha", "兑换券查询解析错误");
		} finally {
			if (!alreadyExchangeGoodses.isEmpty()) {
				tv_noExchangeGoods.setVisibility(View.GONE);
				lv_exchangeGoods.setVisibility(View.VISIBLE);
				LV_Pay_ExchangeGoods adapter = new LV_Pay_ExchangeGoods(alreadyExchangeGoodses, this);
				lv_exchangeGoods.setAdapter(adapter);
				Tools.setListViewHeight(lv_exchangeGoods);
				int exchangeCount = 0;
				for (Goods goods : alreadyExchangeGoodses) {
					exchangeCount += goods.getAlreadyExchange();
				}
				tv_exchangeCount.setText(exchangeCount + "");
				tv_exchangeMoney.setText("¥" + getExchangePrice());
			} else {
				tv_noExchangeGoods.setVisibility(View.VISIBLE);
				lv_exchangeGoods.setVisibility(View.GONE);
				tv_exchangeCount.setText("0");
				tv_exchangeMoney.setText("¥0.00");
			}

			// 获取优惠券和商品信息
			RequestParams params = new RequestParams();
			// Coupon eligibility and promotion quantities depend on the exchanged counts, so both
			// are queried only after vouchers are applied.
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 500, this);

			RequestParams params1 = new RequestParams(); // 获取商品信息
			params1.add("token", Constant.getAdmin().getToken());
			params1.add("username", Constant.getAdmin().getUsername());
			params1.add("platform", "1");
			params1.add("data", getData(1));
			params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params1.add("dbranchNo", Constant.getBranch().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 700, this);
		}
	}

	/**
	 * 设置兑换商品的库存和最大供应量
	 */
	private void setGoods(Goods goods) {
		// Takes stock from Constant.gss by item number, flooring negative or missing values at 0.
		String qty = Constant.gss.get(goods.getItemNo());
		if (!TextUtils.isEmpty(qty)) {
			if (Double.parseDouble(qty) >= 0.0) {
				goods.setStockQty(Double.parseDouble(qty));
			} else {
				goods.setStockQty(0.0);
			}
		} else {
			goods.setStockQty(0.0);
		}
		// Delivery type "3" without a supply limit is treated as unlimited, with stock set to the
		// double value of Integer.MAX_VALUE.
		if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) { // 无库存限制
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
			goods.setStockQty(2.147483647E09);
		}
		// Delivery type "2" without a supply limit is capped at the stock, truncated to int, so
		// 7.8 becomes 7.
		if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())) { // 统配商品按库存供应
			goods.setMaxSupplyQty((int) goods.getStockQty());
		}
	}

	private void goSettlement_Callback(int requestCode, String data) {
		if (requestCode == 1000) {
			try {
				// Reads the "mj" object for the full-reduction amount, threshold and sheet number,
				// then shows the rule and the discount. Its finally block always queries
				// promotions (700).
				JSONObject obj = new JSONObject(data).getJSONObject("mj");
				if (!TextUtils.isEmpty(obj.toString())) {
					subMoney = Tools.getDouble2(obj.getDouble("subMoney"));
					mjSheetNo = obj.getString("promotionSheetNo");
					realAmt = Tools.getDouble2(obj.getDouble("realAmt"));

					rl_mj.setVisibility(View.VISIBLE);
					tv_mjTiaojian.setText("满" + realAmt + "减" + subMoney + "元");
					tv_mjAmt.setText("优惠" + subMoney + "元");

					if (isCheck && coupons != null) {
						// The discount label adds the coupon to the full reduction, e.g. 20 + 10
						// shows 30.
						youhui.setText("¥" + Tools.getDouble2(Double.valueOf(coupons.getSubAmt() + subMoney)));
						tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
					} else {
						youhui.setText("¥" + subMoney);
						tv_realPayAmt.setText("¥" + getRealPayAmt(goodses) + "元");
					}
				}
			} catch (Exception e) {
				LogUtils.i("haha", "满减信息解析错误");
			} finally {
				RequestParams params1 = new RequestParams(); // 获取商品信息
				params1.add("token", Constant.getAdmin().getToken());
				params1.add("username", Constant.getAdmin().getUsername());
				params1.add("platform", "1");
				params1.add("data", getData(1));
				params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
				params1.add("dbranchNo", Constant.getBranch().getBranchNo());
				Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 700, this);

			}
		}

	}

	/**
	 * 查询默认配送中心
	 */
	private void seachDefaultYHBranchInfo_Callback(int requestCode, String data) {
		// If the server's default branch differs from the one stored at login, the user is told to
		// log in again and the submit stops; otherwise, or if parsing fails, the flow continues.
		if (requestCode == 1100) {
			try {
				JSONObject obj = new JSONObject(data);
				String defaultYHBranchInfo = obj.getJSONObject("data").getString("defaultYHBranchInfo");
				if (!defaultYHBranchInfo.equals(Constant.getBranch().getDefaultYHBranchInfo())) {
					new CustomDialog(PayActivity.this, "配送中心已改变，请重新登录", null, null, "确定", null, 8000).showDialog();
				} else {
					if ("YH".equals(transNo)) {
						queryStock(goodses);
					} else if ("ZC".equals(transNo)) {
						pay();
					}
				}
			} catch (Exception e) {
				if ("YH".equals(transNo)) {
					queryStock(goodses);
				} else if ("ZC".equals(transNo)) {
					pay();
				}
			}
		}
	}

	/**
	 * 查询余额
	 */
	private void searchAccount_Callback(int requestCode, String data) {
		// Stores the available balance and greys the balance label when it cannot cover the order;
		// a non-0 code or bad JSON sets the balance to 0 and shows a toast.
		if (data.contains("\"code\":\"0\"")) {

			try {
				JSONObject obj = new JSONObject(data);
				String accout_blance = obj.getJSONObject("data").getString("availableCzAmt");

				acc_banlance = Tools.getDouble(Double.valueOf(accout_blance));
				if (acc_banlance > 0) {
					ban.setText("我的余额 ¥" + acc_banlance);
				}
				if (getRealPayAmt(goodses) > acc_banlance) {
					ban.setTextColor(getResources().getColor(R.color.line_gray));
				}
			} catch (JSONException e) {
				android.os.Message msg = new android.os.Message();
				msg.what = 8;
				msg.obj = "账户余额查询出错";
				handler.sendMessage(msg);
				acc_banlance = 0.00;
				e.printStackTrace();
			}
		} else {
			android.os.Message msg = new android.os.Message();
			msg.what = 8;
			msg.obj = "账户余额查询出错";
			handler.sendMessage(msg);
			acc_banlance = 0.00;
		}
	}

	/**
	 * Builds a WeChat PayReq from the server parameters and sends it through the SDK after
	 * registering the app id.
	 */
	private void weixinPay_Callback(int requestCode, String data) {
		if (data.contains("\"code\":\"0\"")) {
			try {
				JSONObject jsonObject = new JSONObject(data);
				JSONObject json = jsonObject.getJSONObject("data");
				String appid = json.getString("appid");
				String noncestr = json.getString("noncestr");
				String packageValue = json.getString("package");
				String partnerid = json.getString("partnerid");
				String prepayid = json.getString("prepayid");
				String sign = json.getString("sign");
				String timestamp = json.getString("timestamp");
				// The app id from the reply is kept in Constant.APP_ID for use outside this
				// screen.
				Constant.APP_ID = appid;
				IWXAPI msgApi = WXAPIFactory.createWXAPI(this, appid, false);

				msgApi.registerApp(appid);
				// A missing or unsupported WeChat app sends the user on to the order result with
				// the saved order.
				boolean isPaySupported = msgApi.isWXAppInstalled();
				if (!isPaySupported) {
					Tools.showNewToast(getApplication(), "订单已提交，没有安装微信");
					Intent intent = new Intent(this, OrderOkActivity.class);
					intent.putExtra("data", Constant.orderMes);
					startActivity(intent);
				} else {
					boolean isSupportWX = msgApi.isWXAppSupportAPI();
					if (!isSupportWX) {
						Tools.showNewToast(getApplication(), "订单已提交，当前微信版本不支持支付功能");
						Intent intent = new Intent(this, OrderOkActivity.class);
						intent.putExtra("data", Constant.orderMes);
						startActivity(intent);
					}
				}

				if (dialog != null) {
					dialog.setMessage("正在调起微信支付...");
				}
				// Every field comes directly from the server reply.
				PayReq req = new PayReq();
				req.appId = appid;
				req.partnerId = partnerid;
				req.prepayId = prepayid;
				req.packageValue = packageValue;
				req.nonceStr = noncestr;
				req.timeStamp = timestamp;
				req.sign = sign;

				msgApi.sendReq(req);
			} catch (Exception e) {
				e.printStackTrace();
				if (dialog != null) {
					dialog.dismiss();
				}
				Tools.showNewToast(getApplication(), "订单已提交，微信支付出错");
				Intent intent = new Intent(this, OrderOkActivity.class);
				intent.putExtra("data", Constant.orderMes);
				startActivity(intent);

			}

		} else {
			if (dialog != null) {
				dialog.dismiss();
			}
			Tools.showNewToast(getApplication(), "订单已提交，微信支付出错");
			Intent intent = new Intent(this, OrderOkActivity.class);
			intent.putExtra("data", Constant.orderMes);
			startActivity(intent);
		}
	}

	/**
	 * Dispatches on resultCode, not requestCode: 101 is a chosen coupon, 102 a changed exchange
	 * selection.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 101) { // 选择优惠券返回

			coupons = (Coupons) data.getSerializableExtra("coupons");
			if (coupons != null) {

				// The coupon is shown only when the goods amount meets its limit, but it stays
				// stored in coupons either way.
				if (getShoudPayAmt(goodses) >= coupons.getLimitAmt()) {
					android.os.Message mess = new android.os.Message();
					mess.what = 1; // 1:设置优惠券相关信息
					handler.sendMessage(mess);
				}

				for (ImageView view : ivs) {
					view.setBackgroundResource(R.drawable.unchecked);
				}
				for (int i = 0; i < payway.length; i++) {
					payway[i] = false;
				}

				isUseStored = false;
				ll_useStored_external.setVisibility(View.GONE);

				// The payment choice is cleared after a coupon change so the user picks again and
				// setPayway redoes the mixed-payment and balance checks.
				count = -1;
			}
		} else if (resultCode == 102) { // 选择兑换商品返回
			// The returned list replaces the current one, and each purchased item's
			// alreadyExchange is set to its returned count or 0.
			alreadyExchangeGoodses.clear();
			alreadyExchangeGoodses.addAll((List<Goods>) data.getExtras().get("alreadyExchangeGoodses"));
			if (!alreadyExchangeGoodses.isEmpty()) {
				tv_noExchangeGoods.setVisibility(View.GONE);
				lv_exchangeGoods.setVisibility(View.VISIBLE);
				LV_Pay_ExchangeGoods adapter = new LV_Pay_ExchangeGoods(alreadyExchangeGoodses, this);
				lv_exchangeGoods.setAdapter(adapter);
				Tools.setListViewHeight(lv_exchangeGoods);
				// 更新购买商品已兑换数量
				for (Goods goods : goodses) {
					// Resetting to 0 before each comparison means an item with no match ends at 0
					// and a matched item keeps its returned count.
					for (int i = 0; i < alreadyExchangeGoodses.size(); i++) {
						goods.setAlreadyExchange(0);
						if (goods.getItemNo().equals(alreadyExchangeGoodses.get(i).getItemNo())) {
							goods.setAlreadyExchange(alreadyExchangeGoodses.get(i).getAlreadyExchange());
							break;
						}
					}
				}
				// 更新兑换信息
				int exchangeCount = 0;
				for (Goods goods : alreadyExchangeGoodses) {
					exchangeCount += goods.getAlreadyExchange();
				}
				tv_exchangeCount.setText(exchangeCount + "");
				tv_exchangeMoney.setText("¥" + getExchangePrice());
			} else {
				tv_noExchangeGoods.setVisibility(View.VISIBLE);
				lv_exchangeGoods.setVisibility(View.GONE);
				tv_exchangeCount.setText("0");
				tv_exchangeMoney.setText("¥0.00");
				for (Goods goods : goodses) {
					goods.setAlreadyExchange(0);
				}
			}

			// 重新查询优惠券与促销信息

			RequestParams params = new RequestParams();
			// Exchange changes the paid quantities, so coupon eligibility and promotions are
			// queried again.
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getAdmin().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 500, this);

			RequestParams params1 = new RequestParams(); // 获取商品信息
			params1.add("token", Constant.getAdmin().getToken());
			params1.add("username", Constant.getAdmin().getUsername());
			params1.add("platform", "1");
			params1.add("data", getData(1));
			params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params1.add("dbranchNo", Constant.getBranch().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 700, this);
		}
	}

	/**
	 * Closes the progress dialog and reports a Settlement event to Sensors Data, timed by the
	 * trackTimer call in onStart.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (dialog != null) {
			dialog.dismiss();
		}
		try {
			JSONObject properties = new JSONObject();
			properties.put("username", Constant.getAdmin().getUsername());
			properties.put("exitTime", Tools.getDate(System.currentTimeMillis()));
			String str = "";
			if (stockType == 0)
				str = "常温";
			else if (stockType == 1)
				str = "低温";
			else
				str = "直配";
			properties.put("stockType", str);
			properties.put("transNo", ("YH".equals(transNo) ? "统配" : "直配"));
			properties.put("shoudPayPrice", getShoudPayAmt(goodses));
			SensorsDataAPI.sharedInstance(this).track("Settlement", properties);
			SensorsDataAPI.sharedInstance(this).track("Settlement13", properties);

		} catch (InvalidDataException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取兑换商品优惠金额
	 *
	 * @return
	 */
	private Double getExchangePrice() {
		// Values exchanged units with the same precedence as getShoudPayAmt but without clamping,
		// e.g. 3 exchanged at a promotion price of 8 gives 24.
		double price = 0.0;
		for (Goods goods : alreadyExchangeGoodses) {
			// The timestamp is taken inside the loop, so each item is judged at its own moment.
			long timestamp = System.currentTimeMillis();
			long startDate = Tools.getTimestamp(goods.getStartDate());
			long endDate = Tools.getTimestamp(goods.getEndDate());
			if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {// 首单特价
				double promotionPrice = goods.getPromotionPrice();
				price += promotionPrice * goods.getAlreadyExchange();
			} else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")) {// 特价促销,在当天有效期内才计算优惠
				if (timestamp >= startDate && timestamp <= endDate) {
					double promotionPrice = goods.getPromotionPrice();
					price += promotionPrice * goods.getAlreadyExchange();
				} else {
					double exprice = goods.getPrice();
					price += exprice * goods.getAlreadyExchange();
				}
			} else {
				double exprice = goods.getPrice();
				price += exprice * goods.getAlreadyExchange();
			}
		}
		return Tools.getDouble2(price);
	}

	/**
	 * 设置界面上的价格
	 */

	private void setPriceForTextView() {

		// Draws every total from the current state; the mixed-payment branch splits the real
		// amount between balance and online payment, as in the ll_useStored toggle.
		if (isUseStored) {
			iv_useStored.setBackgroundResource(R.drawable.checked);
			rl_czMoney.setVisibility(View.VISIBLE);
			tv_czMoney.setText("¥" + acc_banlance);
			tv_payMoney.setText("¥" + Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses) - acc_banlance)));
			tv_realPayAmt.setText("¥" + Tools.getDouble2(Double.valueOf(getRealPayAmt(goodses) - acc_banlance)));
		} else {
			iv_useStored.setBackgroundResource(R.drawable.unchecked);
			rl_czMoney.setVisibility(View.GONE);
			tv_payMoney.setText("¥" + getRealPayAmt(goodses));
			tv_realPayAmt.setText("¥" + getRealPayAmt(goodses));
		}

		tv_buyGoodsCount.setText(countNum(2) + "");
		tv_buyGoodsMoney.setText("¥" + getShoudPayAmt(goodses) + "");
		total_num.setText(countNum(1) + "");

		double mjAmt = 0.00;
		// 满减金额
		if (getShoudPayAmt(goodses) >= realAmt) {

			// The full-reduction label tests the goods amount against realAmt; with no settlement
			// data realAmt is 0 and the label shows a discount of 0.
			tv_mjAmt.setText("优惠" + subMoney + "元");
			mjAmt = subMoney;
			tv_mjAmt.setTextColor(getResources().getColor(R.color.red));
		} else {
			tv_mjAmt.setText("不满足满减条件");
			tv_mjAmt.setTextColor(getResources().getColor(R.color.gray));
		}

		// Cash on delivery leaves the coupon out of the discount label, matching getRealPayAmt.
		double couponAmt = 0.00;
		if ((isCheck) && (coupons != null) && count != 3) {
			couponAmt = coupons.getSubAmt();
		}
		// The label shows the sum of both discounts, e.g. 10 + 20 shows 30.
		youhui.setText("¥" + Tools.getDouble2(Double.valueOf(mjAmt + couponAmt)));
	}

	/**
	 * 获取兑换商品数据(用户上传兑换商品信息)
	 *
	 * @return
	 */
	private String getOrderMeetingData(List<Goods> goodses) {
		// Describes each exchanged item with voucher serial, batch and exchanged count, priced by
		// the same precedence rules as getData.
		long timestamp = System.currentTimeMillis();
		StringBuffer sb = new StringBuffer();
		for (Goods goods : goodses) {
			JSONObject json = new JSONObject();
			try {
				json.put("itemNo", goods.getItemNo());
				json.put("flowNo", goods.getFlowNo());// 兑换券流水号
				json.put("batchNo", goods.getBatchNo());
				json.put("qty", goods.getAlreadyExchange() + "");
				if ("YH".equals(transNo)) {
					long startDate = Tools.getTimestamp(goods.getStartDate());
					long endDate = Tools.getTimestamp(goods.getEndDate());
					if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {// 首单特价
						json.put("oldPrice", goods.getPrice());
						json.put("price", goods.getPromotionPrice());
						json.put("fsPromotionSheetNo", goods.getFsPromotionSheetNo());
					} else if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("SD")
							&& timestamp >= startDate && timestamp <= endDate) { // 特价促销
						json.put("promotionSheetNo", goods.getPromotionSheetNo());
						json.put("oldPrice", goods.getPrice());
						json.put("price", goods.getPromotionPrice());
					} else if ("2".equals(goods.getGiftFlag()) && !TextUtils.isEmpty(goods.getPromotionSheetNo())) { // 判断满赠标记
						json.put("promotionSheetNo", goods.getPromotionSheetNo());
						json.put("price", 0.0);
						json.put("isGift", "1");
					} else {
						json.put("price", goods.getPrice());
					}
				} else if ("ZC".equals(transNo)) {
					json.put("price", goods.getPrice());
				}
				sb.append(json + ",");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// An empty list yields an empty string, not "[]".
		String data = "";
		if (sb.length() > 0)
			data = "[" + sb.toString().substring(0, sb.toString().length() - 1) + "]";
		LogUtils.i("haha", "兑换商品---" + data);
		return data;
	}

	/**
	 * 查询所有的首单优惠商品
	 */
	private void searchFirstSpecialGoods() {
		// Requests first-order specials (type "5") for the default branch; the reply is handled by
		// getFirstSpecialGoods under request 1200.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("type", "5");
		params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		params.add("dbranchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, 1200, this);
	}

	/**
	 * Loads each FS entry from LitePal with its sheet, buyflag and price. Only when the filtered
	 * list is non-empty is Constant.firstSpecialGoodses replaced, keeping entries with buyflag
	 * "0".
	 */
	private void getFirstSpecialGoods(int requestCode, String data) {

		List<Goods> allFirstSpecialGoodses = new ArrayList<>();// 所有首单商品
		List<Goods> canFirstSpecialGoodses = new ArrayList<>();// 可购买的商品
		try {

			JSONObject obj = new JSONObject(data);
			JSONObject jsonObject = obj.getJSONObject("data");
			JSONArray array = jsonObject.getJSONArray("FS");

			for (int i = 0; i < array.length(); i++) {
				String itemNo = array.getJSONObject(i).getString("itemNo");
				String buyflag = array.getJSONObject(i).getString("buyflag");
				String fsPromotionSheetNo = array.getJSONObject(i).getString("promotionSheetNo");
				double promotionPrice = array.getJSONObject(i).getDouble("promotionPrice");
				Goods goods = DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
				if (goods != null) {
					goods.setFsPromotionSheetNo(fsPromotionSheetNo);// 活动单号
					goods.setBuyflag(buyflag);// 是否超过最大购买次数只用于支付使用
					goods.setPromotionPrice(Tools.getDouble2(promotionPrice));// 参与活动价格
					allFirstSpecialGoodses.add(goods);
				}
			}
			// Client "2" keeps all specials; other clients filter them through Tools.filteGoods
			// first.
			if ("2".equals(Constant.client)) {
				canFirstSpecialGoodses = allFirstSpecialGoodses;
			} else {
				canFirstSpecialGoodses = Tools.filteGoods(allFirstSpecialGoodses);
			}
			if (!canFirstSpecialGoodses.isEmpty()) {
				Constant.firstSpecialGoodses.clear();
				for (int i = 0; i < canFirstSpecialGoodses.size(); i++) {
					if ("0".equals(canFirstSpecialGoodses.get(i).getBuyflag())) {// buyflag "0" 参与活动
						Constant.firstSpecialGoodses.add(canFirstSpecialGoodses.get(i));
					}

				}
			}
		} catch (Exception e) {
			LogUtils.i("haha", "PayActivity   首单特价商品解析失败");
		}
	}

	/**
	 * 去除库存不足的赠品后重新下单
	 */
	private void rePay() {
		// Removes, for each item number in giftStockMessage, the first matching full gift and buy
		// gift, then submits again; an empty or missing list ends with an error toast.
		dialog = builder.show();
		List<String> items = Tools.getPatternList(giftStockMessage);
		if (items != null && !items.isEmpty()) {
			for (int i = 0; i < items.size(); i++) {
				String item = items.get(i);
				// 查询满赠是否有该货号
				for (int j = 0; j < fullGifts.size(); j++) {
					if (item.equals(fullGifts.get(j).getItemNo())) {
						fullGifts.remove(j);
						break;
					}
				}
				// 查询买赠是否有该货号
				for (int j = 0; j < buyGifts.size(); j++) {
					if (item.equals(buyGifts.get(j).getItemNo())) {
						buyGifts.remove(j);
						break;
					}
				}
			}
			// pay runs directly, skipping the branch and stock checks already done for this
			// submit.
			pay();
		} else {
			Tools.showNewToast(getApplication(), "数据错误");
			dialog.dismiss();
		}
	}

	/**
	 * Reports successful saves for request codes 100 to 400 to Sensors Data; Tonglian (450) and
	 * UnionPay (460) saves are not included.
	 */
	private void shenCeInfo(int requestCode, String data) {

		if(requestCode == 100||requestCode == 200
			||requestCode == 300||requestCode == 400){
			if(data.contains("\"code\":\"0\"")){
			
				try {
					String sheetNo = new JSONObject(data).getJSONObject("data").getString("sheetNo");
					double shoudPayAmt = getShoudPayAmt(goodses);
				double realPayAmt = getRealPayAmt(goodses);
				
					
					JSONObject properties = new JSONObject();
					properties.put("username", Constant.getAdmin().getUsername());
					properties.put("payTime", Tools.getDate(System.currentTimeMillis()));
					properties.put("realPayAmt",realPayAmt) ;
					properties.put("shouldPayAmt",shoudPayAmt ) ;
					// The discount is the goods amount minus the real amount, e.g. 200 - 170 gives
					// 30.
					properties.put("favorableAmt",Tools.getDouble2(Double.valueOf(shoudPayAmt-realPayAmt)) ) ;
					String mix = "";
					if(isUseStored){
						mix = "(混合支付)";
					}
					properties.put("payWay", tv_payType.getText().toString()+mix);
					String str = "";
					if(stockType==0)
						str = "常温";
					else if(stockType==1)
						str = "低温";
					else
						str = "直配";
					properties.put("stockType", str);
					properties.put("transNo",("YH".equals(transNo)?"统配":"直配"));
					properties.put("sheetNo", sheetNo);
					SensorsDataAPI.sharedInstance(this).track("saveOrder", properties);
					SensorsDataAPI.sharedInstance(this).track("saveOrder13", properties);

				} catch (InvalidDataException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
	}
	/**
	 * Starts the timers for the Settlement events that onStop records.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			SensorsDataAPI.sharedInstance(this).trackTimer("Settlement");
			SensorsDataAPI.sharedInstance(this).trackTimer("Settlement13");
		} catch (InvalidDataException e) {
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
