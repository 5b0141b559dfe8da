/*
 * Stores one supplier product category as a LitePal row holding the supplier name, the category
 * and a sort key.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

/**
 * 当前连接供应商的商品的分类
 */
public class SupcustCls extends DataSupport implements Serializable{
	private static final long serialVersionUID = 1L;
	
	private String supcustName;
	private String supcustCls;
	/**
	 * sortNo is a String, so any ordering by this field is textual: "10" comes before "9".
	 */
	private String sortNo;
	
	/**
	 * The only constructor sets all three fields at once; the setters can still change them
	 * afterwards.
	 */
	public SupcustCls(String supcustName, String supcustCls, String sortNo) {
		super();
		this.supcustName = supcustName;
		this.supcustCls = supcustCls;
		this.sortNo = sortNo;
	}
	public String getSupcustName() {
		return supcustName;
	}
	public void setSupcustName(String supcustName) {
		this.supcustName = supcustName;
	}
	public String getSupcustCls() {
		return supcustCls;
	}
	public void setSupcustCls(String supcustCls) {
		this.supcustCls = supcustCls;
	}
	public String getSortNo() {
		return sortNo;
	}
	public void setSortNo(String sortNo) {
		this.sortNo = sortNo;
	}
}
