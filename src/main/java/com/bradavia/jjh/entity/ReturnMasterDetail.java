/*
 * Describes one line of a return sheet: item number and sub-number, size, name, average price and
 * two quantities, plus a sheetNo and a creation date. It is a plain holder that is neither
 * Serializable nor a DataSupport subclass.
 */
package com.bradavia.jjh.entity;

public class ReturnMasterDetail {
	/**
	 * Id is a String set through setId(String), unlike Master's int id.
	 */
	private String Id;
	private String itemSubno;
	private String createDate;
	/**
	 * Has the same name and type as ReturnMaster.sheetNo, but nothing here enforces any link
	 * between them.
	 */
	private String sheetNo;
	private String itemNo;
	private double realQty; 
	private String itemSize;
	private  String itemName;
	private  double avgPrice;
	/**
	 * Worked example of the existing rule: zsQty 12 and realQty 3 give 36 returned; both are
	 * doubles, and no method here computes the product.
	 */
	private double zsQty;   //退货总数=zsQty*realQty
	
	public double getRealQty() {
		return realQty;
	}
	public void setRealQty(double realQty) {
		this.realQty = realQty;
	}
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getItemSize() {
		return itemSize;
	}
	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public double getAvgPrice() {
		return avgPrice;
	}
	public void setAvgPrice(double avgPrice) {
		this.avgPrice = avgPrice;
	}
	public double getZsQty() {
		return zsQty;
	}
	public void setZsQty(double zsQty) {
		this.zsQty = zsQty;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getItemSubno() {
		return itemSubno;
	}
	public void setItemSubno(String itemSubno) {
		this.itemSubno = itemSubno;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}
}
