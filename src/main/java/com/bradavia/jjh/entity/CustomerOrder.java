package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * 微商城顾客订单, read by Gson from the customerOrder reply and kept in its own table. The reply's
 * items array is not a field here (Gson would meet an array); callers store it as JSON text with
 * setItem. operatorJson arrives as a JSON-encoded string holding the operation history.
 */
public class CustomerOrder extends DataSupport {
	private String sheetNo;
	private String date;              //下单时间 "yyyy-MM-dd HH:mm:ss"
	private String type;              //0 新订单 1 配送中 2 已完成
	private String transferType;      //1 自提 3 店送
	private String orderState;        //0 正常 2 退货中 3 已退货 4 已取消 5 退款中 6 已退款 7 拼团
	private String payState;          //0 未付款
	private String customer;
	private String customerPhone;
	private String address;
	private String arrivalDate;       //送达/取货时间, may be empty
	private double sheetQty;
	private double sheetAmt;
	private double discountAmt;
	private double dispatchAmt;       //运费
	private String memo;
	/**
	 * Compared as text for the incremental sync, so every value must use the same format.
	 */
	private String modifyDate;
	private String operatorJson;
	private String item;              //JSON text of the items array

	public String getSheetNo() {
		return sheetNo;
	}

	public String getDate() {
		return date;
	}

	public String getType() {
		return type;
	}

	public String getTransferType() {
		return transferType;
	}

	public String getOrderState() {
		return orderState;
	}

	public String getPayState() {
		return payState;
	}

	public String getCustomer() {
		return customer;
	}

	public String getCustomerPhone() {
		return customerPhone;
	}

	public String getAddress() {
		return address;
	}

	public String getArrivalDate() {
		return arrivalDate;
	}

	public double getSheetQty() {
		return sheetQty;
	}

	public double getSheetAmt() {
		return sheetAmt;
	}

	public double getDiscountAmt() {
		return discountAmt;
	}

	public double getDispatchAmt() {
		return dispatchAmt;
	}

	public String getMemo() {
		return memo;
	}

	public String getModifyDate() {
		return modifyDate;
	}

	public String getOperatorJson() {
		return operatorJson;
	}

	public String getItem() {
		return item;
	}

	public void setItem(String item) {
		this.item = item;
	}
}
