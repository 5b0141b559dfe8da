/*
 * Carries one full-gift promotion line as a serializable bean, holding a sheet and group number,
 * the item it applies to, the double fullMoney and gift quantity and price strings. Every field
 * has a plain accessor pair with no checks, and nothing links one field to another.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

public class FullGift implements Serializable{
	private static final long serialVersionUID = 620721522552237615L;
	public String getStockType() {
		return stockType;
	}
	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
	public String getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public double getFullMoney() {
		return fullMoney;
	}
	public void setFullMoney(double fullMoney) {
		this.fullMoney = fullMoney;
	}
	/**
	 * giftQtyList and giftPriceList are single strings despite their names. This class neither
	 * splits them nor checks that both hold the same number of entries.
	 */
	public String getGiftQtyList() {
		return giftQtyList;
	}
	public void setGiftQtyList(String giftQtyList) {
		this.giftQtyList = giftQtyList;
	}
	public String getGiftPriceList() {
		return giftPriceList;
	}
	public void setGiftPriceList(String giftPriceList) {
		this.giftPriceList = giftPriceList;
	}
	private String stockType;
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	private String sheetNo;
	private String itemNo;
	private String itemName;
	private String title;
	private String groupNo;
	private String memo;
	private double fullMoney;
	private String giftQtyList;
	private String giftPriceList;
	
}
