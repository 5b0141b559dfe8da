/*
 * Holds an item code and a quantity, set together by the two-argument constructor and stored
 * through LitePal. It is Serializable with a fixed serialVersionUID, and nothing rejects a zero or
 * negative count.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class BuyGoods extends DataSupport implements Serializable {

	private static final long serialVersionUID = 2438638081296693181L;

	private String itemNo;
	
	private int buyCount;
	
	public BuyGoods(String itemNo, int buyCount) {
		this.itemNo = itemNo;
		this.buyCount = buyCount;
	}
	
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public int getBuyCount() {
		return buyCount;
	}
	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}
	
	
}
