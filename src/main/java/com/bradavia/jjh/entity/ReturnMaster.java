/*
 * Carries one return sheet's header: sheet number, amount and quantity, a status code, dates, the
 * salesperson's id and phone, and returnDetails as a single string. Unlike Master it does not
 * extend DataSupport, so LitePal does not store it through this class; it only implements
 * Serializable. The accessors read and write fields with no checks.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

public class ReturnMaster implements Serializable{
	/**
	 * A fixed UID keeps serialized copies compatible after the class is recompiled.
	 */
	private static final long serialVersionUID = -8811583080798072481L;
	private String modifyDate;//更新时间   
	private String createDate;//创建时间 
	private String sheetNo;//退单号
	private double sheetAmt;//退单金额
	private int sheetQty;//退单数量  
	private String saleManTel;//业务员电话  
	/**
	 * The status is a String code, so compare it with equals; a null value matches none of the
	 * listed states.
	 */
	private String operType;//退单状态   1已申请 2已经处理  3已经退货  4已经作废
	private String operId;//业务员编号
	/**
	 * The line items are held as one String, not a list; this class never turns that text into
	 * ReturnMasterDetail objects.
	 */
	private String returnDetails;
	
	public String getOperId() {
		return operId;
	}
	public void setOperId(String operId) {
		this.operId = operId;
	}
	public double getSheetAmt() {
		return sheetAmt;
	}
	public void setSheetAmt(double sheetAmt) {
		this.sheetAmt = sheetAmt;
	}
	public String getSaleManTel() {
		return saleManTel;
	}
	public void setSaleManTel(String saleManTel) {
		this.saleManTel = saleManTel;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public int getSheetQty() {
		return sheetQty;
	}
	public void setSheetQty(int sheetQty) {
		this.sheetQty = sheetQty;
	}
	public String getOperType() {
		return operType;
	}
	public void setOperType(String operType) {
		this.operType = operType;
	}
	public String getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}
	public String getReturnDetails() {
		return returnDetails;
	}
	public void setReturnDetails(String returnDetails) {
		this.returnDetails = returnDetails;
	}
}
