/*
 * Holds the promotion details for one item: dates, gift fields, a promotion type, three integer
 * quantities and a price, each through a plain getter and setter. It is neither Serializable nor a
 * LitePal table model, so it cannot go through Java serialization and is not a table by itself.
 */
package com.bradavia.jjh.entity;

public class GoodsDetailPromotion {

	private String giftNo;
	public String getGiftNo() {
		return giftNo;
	}
	public void setGiftNo(String giftNo) {
		this.giftNo = giftNo;
	}
	/**
	 * reachVal is stored as a String, not a number, so comparing it with quantities or amounts
	 * needs parsing by the caller.
	 */
	public String getReachVal() {
		return reachVal;
	}
	public void setReachVal(String reachVal) {
		this.reachVal = reachVal;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getPromotionType() {
		return promotionType;
	}
	public void setPromotionType(String promotionType) {
		this.promotionType = promotionType;
	}
	public String getGiftUnit() {
		return giftUnit;
	}
	public void setGiftUnit(String giftUnit) {
		this.giftUnit = giftUnit;
	}
	public String getGiftName() {
		return giftName;
	}
	public void setGiftName(String giftName) {
		this.giftName = giftName;
	}
	public String getComFlag() {
		return comFlag;
	}
	public void setComFlag(String comFlag) {
		this.comFlag = comFlag;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	/**
	 * limitedQty, buyQty and giftQty are ints declared together below, so each reads 0 until set,
	 * and no relation among them is enforced.
	 */
	public int getLimitedQty() {
		return limitedQty;
	}
	public void setLimitedQty(int limitedQty) {
		this.limitedQty = limitedQty;
	}
	public int getBuyQty() {
		return buyQty;
	}
	public void setBuyQty(int buyQty) {
		this.buyQty = buyQty;
	}
	public int getGiftQty() {
		return giftQty;
	}
	public void setGiftQty(int giftQty) {
		this.giftQty = giftQty;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	private String reachVal,startDate,itemNo,promotionType,giftUnit,giftName,comFlag,endDate;
	private int limitedQty,buyQty,giftQty;
	private double price;
	
}
