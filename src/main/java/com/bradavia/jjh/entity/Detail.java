/*
 * Holds one B2B order line. Most fields have setters, but itemType and subAmt have only getters,
 * so they keep what the reply gave.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

/**
 * One line of a B2B order, read by Gson from the searchDetailOrder reply. Serializable because the
 * lines travel to AgainPayActivity in an Intent.
 */
public class Detail implements Serializable {
	/**
	 * A fixed UID lets a line serialized into an Intent be read back by the same class after
	 * compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	private String itemNo;
	private String itemName;
	private String itemSize;
	private String itemType;    //"2" 赠品行
	private String isGift;      //"1" 商品 "2" 赠品
	private String preNo;
	private String promotionNo;
	/**
	 * yhQty and zsQty are separate quantities; a gift line carries its count in zsQty.
	 */
	private double yhQty;       //订单行商品购买数量
	private double zsQty;       //赠送数量
	private double price;
	private double subAmt;

	public String getItemNo() {
		return itemNo;
	}

	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}

	public String getItemSize() {
		return itemSize;
	}

	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}

	/**
	 * itemType has no setter, so only Gson fills it from the reply.
	 */
	public String getItemType() {
		return itemType;
	}

	public String getIsGift() {
		return isGift;
	}

	public void setIsGift(String isGift) {
		this.isGift = isGift;
	}

	public String getPreNo() {
		return preNo;
	}

	public void setPreNo(String preNo) {
		this.preNo = preNo;
	}

	public String getPromotionNo() {
		return promotionNo;
	}

	public void setPromotionNo(String promotionNo) {
		this.promotionNo = promotionNo;
	}

	public double getYhQty() {
		return yhQty;
	}

	public void setYhQty(double yhQty) {
		this.yhQty = yhQty;
	}

	public double getZsQty() {
		return zsQty;
	}

	public void setZsQty(double zsQty) {
		this.zsQty = zsQty;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	/**
	 * subAmt has no setter either; it is the amount the server computed for the line, not price
	 * times quantity here.
	 */
	public double getSubAmt() {
		return subAmt;
	}
}
