/*
 * Holds one goods category's number and name, with counts of items waiting to go on sale and items
 * already on sale.
 */
package com.bradavia.jjh.entity;

public class WxGoodsCategory {
	private String clsName;
	private String clsNo;

	/**
	 * The counts are ints that default to 0; nothing here adds them or checks them against each
	 * other.
	 */
	private int unsale;                 //待上架商品总数量
	private int onsale;                 //已上架商品总数量

	public int getUnsale() {
		return unsale;
	}

	public void setUnsale(int unsale) {
		this.unsale = unsale;
	}

	public int getOnsale() {
		return onsale;
	}

	public void setOnsale(int onsale) {
		this.onsale = onsale;
	}

	public String getClsName() {
		return clsName;
	}
	public void setClsName(String clsName) {
		this.clsName = clsName;
	}
	public String getClsNo() {
		return clsNo;
	}
	public void setClsNo(String clsNo) {
		this.clsNo = clsNo;
	}
}
