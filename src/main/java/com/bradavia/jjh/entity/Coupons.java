/*
 * Holds one coupon record as a plain serializable bean. Every field is set and read through its
 * own accessor pair, with no validation, conversion or derived values between fields. Dates such
 * as startDate, giveOutDate and useDate are kept as raw strings. Amounts are a float (realAmt) and
 * doubles (subAmt, limitAmt), so any parsing or arithmetic happens in the caller. Fields are
 * declared in scattered groups between the accessors, and a new object starts with every String
 * null and every number zero.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

public class Coupons implements Serializable{
	/**
	 * Fixed so that serialized coupons written before a compatible field change still deserialize;
	 * changing it makes previously serialized objects fail with an InvalidClassException.
	 */
	private static final long serialVersionUID = -3702200312652579196L;
	/**
	 * The underscore-prefixed fields _index, _state and _uid have accessors named get_index,
	 * get_state and get_uid. Bean introspection therefore derives the property names _index,
	 * _state and _uid rather than index, state and uid.
	 */
	private String _index;
	private String _state;
	public String getBundling() {
		return bundling;
	}
	public void setBundling(String bundling) {
		this.bundling = bundling;
	}
	private String bundling;
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public String getItemType() {
		return itemType;
	}
	public void setItemType(String itemType) {
		this.itemType = itemType;
	}
	public String getStartDate() {
		return startDate;
	}
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}
	public String getEndDate() {
		return endDate;
	}
	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}
	public String getBranchNo() {
		return branchNo;
	}
	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}
	public String getItemBranhNo() {
		return itemBranhNo;
	}
	public void setItemBranhNo(String itemBranhNo) {
		this.itemBranhNo = itemBranhNo;
	}
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getMemoTwo() {
		return memoTwo;
	}
	public void setMemoTwo(String memoTwo) {
		this.memoTwo = memoTwo;
	}
	/**
	 * realAmt is a float while subAmt and limitAmt are doubles. Assigning a double amount here
	 * needs an explicit cast and keeps only about seven significant digits.
	 */
	public float getRealAmt() {
		return realAmt;
	}
	public void setRealAmt(float realAmt) {
		this.realAmt = realAmt;
	}
	/**
	 * One declaration for nine String fields; each starts as null, so getters return null until a
	 * setter or deserializer fills them.
	 */
	private String status,itemType,startDate,endDate,branchNo,itemBranhNo,itemNo,memo,memoTwo;
	private float realAmt;
	private String sheetNo;
	private String itemName;
	private String picUri;
	private String itemBrandName;
	private String itemTypeName;
	private String giveOutOperId;
	private String giveOutDate;
	private String useDate;
	private String vipMobile;
	private String giveOutMethod;
	public String getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getPicUri() {
		return picUri;
	}
	public void setPicUri(String picUri) {
		this.picUri = picUri;
	}
	public String getItemBrandName() {
		return itemBrandName;
	}
	public void setItemBrandName(String itemBrandName) {
		this.itemBrandName = itemBrandName;
	}
	public String getItemTypeName() {
		return itemTypeName;
	}
	public void setItemTypeName(String itemTypeName) {
		this.itemTypeName = itemTypeName;
	}
	public String getGiveOutOperId() {
		return giveOutOperId;
	}
	public void setGiveOutOperId(String giveOutOperId) {
		this.giveOutOperId = giveOutOperId;
	}
	public String getGiveOutDate() {
		return giveOutDate;
	}
	public void setGiveOutDate(String giveOutDate) {
		this.giveOutDate = giveOutDate;
	}
	public String getUseDate() {
		return useDate;
	}
	public void setUseDate(String useDate) {
		this.useDate = useDate;
	}
	public String getVipMobile() {
		return vipMobile;
	}
	public void setVipMobile(String vipMobile) {
		this.vipMobile = vipMobile;
	}
	public String getGiveOutMethod() {
		return giveOutMethod;
	}
	public void setGiveOutMethod(String giveOutMethod) {
		this.giveOutMethod = giveOutMethod;
	}
	public String get_state() {
		return _state;
	}
	public void set_state(String _state) {
		this._state = _state;
	}
	public String get_index() {
		return _index;
	}
	public void set_index(String _index) {
		this._index = _index;
	}
	public String get_uid() {
		return _uid;
	}
	public void set_uid(String _uid) {
		this._uid = _uid;
	}
	private String _uid;
	private String flowNo;
	public String getFlowNo() {
		return flowNo;
	}
	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}
	public double getSubAmt() {
		return subAmt;
	}
	public void setSubAmt(double subAmt) {
		this.subAmt = subAmt;
	}
	public String getCouponsNo() {
		return couponsNo;
	}
	public void setCouponsNo(String couponsNo) {
		this.couponsNo = couponsNo;
	}
	public String getCouponsType() {
		return couponsType;
	}
	public void setCouponsType(String couponsType) {
		this.couponsType = couponsType;
	}
	public double getLimitAmt() {
		return limitAmt;
	}
	public void setLimitAmt(double limitAmt) {
		this.limitAmt = limitAmt;
	}
	public String getGiveOutBatch() {
		return giveOutBatch;
	}
	public void setGiveOutBatch(String giveOutBatch) {
		this.giveOutBatch = giveOutBatch;
	}
	public String getGiveOutNo() {
		return giveOutNo;
	}
	public void setGiveOutNo(String giveOutNo) {
		this.giveOutNo = giveOutNo;
	}
	public String getCreateOperId() {
		return createOperId;
	}
	public void setCreateOperId(String createOperId) {
		this.createOperId = createOperId;
	}
	/**
	 * batchSum is an int, so it defaults to 0 and cannot mark an absent value the way the String
	 * fields can with null.
	 */
	public int getBatchSum() {
		return batchSum;
	}
	public void setBatchSum(int batchSum) {
		this.batchSum = batchSum;
	}
	private double subAmt;
	private String couponsNo;
	private String couponsType;
	private double limitAmt;
	private String giveOutBatch;
	private String giveOutNo;
	private String createOperId;
	private int batchSum;
	/**
	 * id is public as well as having getId and setId, so code can change it directly without the
	 * setter; both routes write the same field.
	 */
	public String id;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	/**
	 * 创建时间
	 */
	private String createDate;
	/**
	 * 修改时间
	 */
	private String modifyDate;
	/**
	 * createDate and modifyDate are plain strings; nothing here sets them automatically or keeps
	 * modifyDate at or after createDate.
	 */
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	
	
}
