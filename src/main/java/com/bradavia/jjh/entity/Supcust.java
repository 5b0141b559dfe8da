/*
 * Holds a supplier's summary: number, name, phone, area name, two image URLs and the minimum
 * delivery amount. It implements Serializable with a fixed serialVersionUID of 1 and has no
 * persistence or logic of its own.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

public class Supcust implements Serializable{
	private static final long serialVersionUID = 1L;

	private String supcustNo;        //供应商编号
	private String supcustName;      //供应商名称
	/**
	 * Callers must use the accessors under this exact spelling; the value is 0.0 until set, and
	 * this class never compares it with any order amount.
	 */
	private double minDeliveryMomey; //供应商最低配送金额
    private String supTel;
    private String itemClsName;		//物流区域名称
    private String picUrl;          //供应商图片
    /**
     * picUrl and imageUrl are separate fields with separate accessors; setting one leaves the
     * other unchanged.
     */
    private String imageUrl;

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getSupcustNo() {
		return supcustNo;
	}
	public void setSupcustNo(String supcustNo) {
		this.supcustNo = supcustNo;
	}
	public String getSupcustName() {
		return supcustName;
	}
	public void setSupcustName(String supcustName) {
		this.supcustName = supcustName;
	}
	public String getItemClsName() {
		return itemClsName;
	}
	public void setItemClsName(String itemClsName) {
		this.itemClsName = itemClsName;
	}
	public String getSupTel() {
		return supTel;
	}
	public void setSupTel(String supTel) {
		this.supTel = supTel;
	}
	public double getMinDeliveryMomey() {
		return minDeliveryMomey;
	}
	public void setMinDeliveryMomey(double minDeliveryMomey) {
		this.minDeliveryMomey = minDeliveryMomey;
	}
}
