/*
 * Holds one category entry for a supplier: supplier number, category number and name, an int sort
 * order and a display flag. It is a plain holder with no persistence.
 */
package com.bradavia.jjh.entity;

public class SupplyGoodsCls{
	private String supcustNo;		//供应商编号
	private String  itemClsno;		//物流区域编号	
	private String itemClsname;		//物流区域名称
	/**
	 * Unlike SupcustCls.sortNo this is an int, so it orders numerically, with 9 before 10.
	 */
	private int sortNo;				//排序
	/**
	 * The display flag is a String, not a boolean, so compare it with equals; null matches no
	 * value.
	 */
	private String isDisPlay;		//是否显示
	/**
	 * There is no no-argument constructor, so every instance is created with all five values.
	 */
	public SupplyGoodsCls(String supcustNo, String itemClsno,
						  String itemClsname, int sortNo, String isDisPlay) {
		super();
		this.supcustNo = supcustNo;
		this.itemClsno = itemClsno;
		this.itemClsname = itemClsname;
		this.sortNo = sortNo;
		this.isDisPlay = isDisPlay;
	}
	public String getSupcustNo() {
		return supcustNo;
	}
	public void setSupcustNo(String supcustNo) {
		this.supcustNo = supcustNo;
	}
	public String getItemClsno() {
		return itemClsno;
	}
	public void setItemClsno(String itemClsno) {
		this.itemClsno = itemClsno;
	}
	public String getItemClsname() {
		return itemClsname;
	}
	public void setItemClsname(String itemClsname) {
		this.itemClsname = itemClsname;
	}
	public int getSortNo() {
		return sortNo;
	}
	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}
	public String getIsDisPlay() {
		return isDisPlay;
	}
	public void setIsDisPlay(String isDisPlay) {
		this.isDisPlay = isDisPlay;
	}
}
