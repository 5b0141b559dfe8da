package com.bradavia.jjh.entity;

/**
 * One payment of a customer order (searchCustomerPayFlow reply).
 */
public class PayBean {
	private String payWay;      //RMB 货到付款 WX 微信 SAV 储值 YHQ 优惠券 VIP 积分 其他 支付宝
	private String sellWay;     //A 销售 B 退货 C 赠送 D 充值 其他 充值返点
	private double payAmount;

	public String getPayWay() {
		return payWay;
	}

	public String getSellWay() {
		return sellWay;
	}

	public double getPayAmount() {
		return payAmount;
	}
}
