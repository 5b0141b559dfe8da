/*
 * Holds references to the widgets of one basket or order screen, so code that fills the screen can
 * reach each view through a getter instead of looking it up again. It is a plain holder: setters
 * store a reference and getters return it, with no inflation, listeners or updates here. Each
 * field stays null until its setter runs, so the setters must be called before any getter is used
 * to change the screen. Because it keeps View objects, it also keeps their Context reachable for
 * as long as the holder is alive.
 */
package com.bradavia.jjh.entity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class OrderView {
	//菜篮子的总控件
	private View v_line;
	/**
	 * Ten TextViews are declared in one statement; each has its own getter and setter pair below.
	 */
	private TextView tv_goodsCount,tv_goodsTypeCount,tv_orderPrice,tv_toPay,tv_searchFullGift,
					tv_fullGiftHint,tv_toShopping,tv_minMoney,tv_phone,tv_platform;
	private ImageView iv_orderType;
	private RelativeLayout rl_fullGift;
	/**
	 * Only the CheckBox reference is held; its checked state stays on the widget and is not copied
	 * here.
	 */
	private CheckBox cb_selectAll;
	/**
	 * Holds the ListView itself, not its adapter or its data.
	 */
	private ListView lv_carGoods;
	
	/**
	 * Returns null if setV_line was never called.
	 */
	public View getV_line() {
		return v_line;
	}
	public void setV_line(View v_line) {
		this.v_line = v_line;
	}
	public ImageView getIv_orderType() {
		return iv_orderType;
	}
	public void setIv_orderType(ImageView iv_orderType) {
		this.iv_orderType = iv_orderType;
	}
	public TextView getTv_platform() {
		return tv_platform;
	}
	public void setTv_platform(TextView tv_platform) {
		this.tv_platform = tv_platform;
	}
	public TextView getTv_phone() {
		return tv_phone;
	}
	public void setTv_phone(TextView tv_phone) {
		this.tv_phone = tv_phone;
	}
	public TextView getTv_minMoney() {
		return tv_minMoney;
	}
	public void setTv_minMoney(TextView tv_minMoney) {
		this.tv_minMoney = tv_minMoney;
	}
	public TextView getTv_toShopping() {
		return tv_toShopping;
	}
	public void setTv_toShopping(TextView tv_toShopping) {
		this.tv_toShopping = tv_toShopping;
	}
	public RelativeLayout getRl_fullGift() {
		return rl_fullGift;
	}
	public void setRl_fullGift(RelativeLayout rl_fullGift) {
		this.rl_fullGift = rl_fullGift;
	}
	public TextView getTv_fullGiftHint() {
		return tv_fullGiftHint;
	}
	public void setTv_fullGiftHint(TextView tv_fullGiftHint) {
		this.tv_fullGiftHint = tv_fullGiftHint;
	}
	public TextView getTv_searchFullGift() {
		return tv_searchFullGift;
	}
	public void setTv_searchFullGift(TextView tv_searchFullGift) {
		this.tv_searchFullGift = tv_searchFullGift;
	}
	public ListView getLv_carGoods() {
		return lv_carGoods;
	}
	public void setLv_carGoods(ListView lv_carGoods) {
		this.lv_carGoods = lv_carGoods;
	}
	public CheckBox getCb_selectAll() {
		return cb_selectAll;
	}
	public void setCb_selectAll(CheckBox cb_selectAll) {
		this.cb_selectAll = cb_selectAll;
	}
	public TextView getTv_goodsTypeCount() {
		return tv_goodsTypeCount;
	}
	public void setTv_goodsTypeCount(TextView tv_goodsTypeCount) {
		this.tv_goodsTypeCount = tv_goodsTypeCount;
	}
	public TextView getTv_goodsCount() {
		return tv_goodsCount;
	}
	public void setTv_goodsCount(TextView tv_goodsCount) {
		this.tv_goodsCount = tv_goodsCount;
	}
	public TextView getTv_orderPrice() {
		return tv_orderPrice;
	}
	public void setTv_orderPrice(TextView tv_orderPrice) {
		this.tv_orderPrice = tv_orderPrice;
	}
	public TextView getTv_toPay() {
		return tv_toPay;
	}
	public void setTv_toPay(TextView tv_toPay) {
		this.tv_toPay = tv_toPay;
	}
}
