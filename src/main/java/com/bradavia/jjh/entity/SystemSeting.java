/*
 * Stores app-wide settings as a LitePal table: app and company names, an about text, stock and
 * auto-update switches, a customer-service key, a picture URL, one field per payment method, six
 * search hot words, an ERP version string, a WeChat visit URL, and WeChat and Alipay fee rates
 * with their on/off flags. Most values are Strings, including the on/off switches, so callers
 * compare them with equals; only the two rates are doubles. The accessors only get and set, and
 * nothing here interprets or validates a value.
 */
package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

public class SystemSeting extends DataSupport{
	private String appName;						//软件名称
	private String companyName;					//公司名称
	private String fsText;						//关于我们
	private String isStock;						//是否有库存
	private String meiqiaKey;					//美洽客服
	/**
	 * autoUpdate is text like the other switches; nothing here turns it into a boolean.
	 */
	private String autoUpdate;
	private String picUrl;
	private String normal;
	private String refrigeration;

	/**
	 * Each payment method has its own String and its own accessors; no field here is derived from
	 * another.
	 */
	private String codPay;
	private String czPay;
	private String wxPay;
	private String zfbPay;
	private String tlPay;
	private String unPay;
	private String fastPay;						//优速通支付（快钱）

	/**
	 * Six fixed fields rather than a list; adding a seventh hot word means a new field, getter and
	 * setter, which LitePal maps to a new column.
	 */
	private String hotWord1;
	private String hotWord2;
	private String hotWord3;
	private String hotWord4;
	private String hotWord5;
	private String hotWord6;

	/**
	 * The version is kept as text and never parsed here.
	 */
	private String erpVersion;

	private String wxVisitUrl;
	/**
	 * Each rate and its on/off flag are set independently, so a nonzero rate can be stored while
	 * the flag is off; any code that applies a rate needs to check its flag as well.
	 */
	private double wxPayRate;		//微信支付费率
	private String wxPayRateOpen;	//微信支付费率是否启用
	/**
	 * Defaults to 0.0 until set, like wxPayRate.
	 */
	private double zfbPayRate;		//支付宝支付费率
	private String zfbPayRateOpen;	//支付宝支付费率是否启用

	public String getWxPayRateOpen() {
		return wxPayRateOpen;
	}

	public void setWxPayRateOpen(String wxPayRateOpen) {
		this.wxPayRateOpen = wxPayRateOpen;
	}

	public String getZfbPayRateOpen() {
		return zfbPayRateOpen;
	}

	public void setZfbPayRateOpen(String zfbPayRateOpen) {
		this.zfbPayRateOpen = zfbPayRateOpen;
	}

	public double getZfbPayRate() {
		return zfbPayRate;
	}

	public void setZfbPayRate(double zfbPayRate) {
		this.zfbPayRate = zfbPayRate;
	}

	public double getWxPayRate() {
		return wxPayRate;
	}

	public void setWxPayRate(double wxPayRate) {
		this.wxPayRate = wxPayRate;
	}

	public String getErpVersion() {
		return erpVersion;
	}

	public void setErpVersion(String erpVersion) {
		this.erpVersion = erpVersion;
	}

	public String getUnPay() {
		return unPay;
	}

	public void setUnPay(String unPay) {
		this.unPay = unPay;
	}

	public String getTlPay() {
		return tlPay;
	}

	public void setTlPay(String tlPay) {
		this.tlPay = tlPay;
	}

	public String getWxVisitUrl() {
		return wxVisitUrl;
	}

	public void setWxVisitUrl(String wxVisitUrl) {
		this.wxVisitUrl = wxVisitUrl;
	}

	public String getHotWord1() {
		return hotWord1;
	}

	public void setHotWord1(String hotWord1) {
		this.hotWord1 = hotWord1;
	}

	public String getHotWord2() {
		return hotWord2;
	}

	public void setHotWord2(String hotWord2) {
		this.hotWord2 = hotWord2;
	}

	public String getHotWord3() {
		return hotWord3;
	}

	public void setHotWord3(String hotWord3) {
		this.hotWord3 = hotWord3;
	}

	public String getHotWord4() {
		return hotWord4;
	}

	public void setHotWord4(String hotWord4) {
		this.hotWord4 = hotWord4;
	}

	public String getHotWord5() {
		return hotWord5;
	}

	public void setHotWord5(String hotWord5) {
		this.hotWord5 = hotWord5;
	}

	public String getHotWord6() {
		return hotWord6;
	}

	public void setHotWord6(String hotWord6) {
		this.hotWord6 = hotWord6;
	}

	public String getMeiqiaKey() {
		return meiqiaKey;
	}

	public void setMeiqiaKey(String meiqiaKey) {
		this.meiqiaKey = meiqiaKey;
	}

	public String getAutoUpdate() {
		return autoUpdate;
	}

	public void setAutoUpdate(String autoUpdate) {
		this.autoUpdate = autoUpdate;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getCompanyName() {
		return companyName;
	}

	public void setCompanyName(String companyName) {
		this.companyName = companyName;
	}

	public String getFsText() {
		return fsText;
	}

	public void setFsText(String fsText) {
		this.fsText = fsText;
	}

	public String getIsStock() {
		return isStock;
	}

	public void setIsStock(String isStock) {
		this.isStock = isStock;
	}

	public String getFastPay() {
		return fastPay;
	}

	public void setFastPay(String fastPay) {
		this.fastPay = fastPay;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public String getNormal() {
		return normal;
	}

	public void setNormal(String normal) {
		this.normal = normal;
	}

	public String getRefrigeration() {
		return refrigeration;
	}

	public void setRefrigeration(String refrigeration) {
		this.refrigeration = refrigeration;
	}

	public String getCodPay() {
		return codPay;
	}

	public void setCodPay(String codPay) {
		this.codPay = codPay;
	}

	public String getCzPay() {
		return czPay;
	}

	public void setCzPay(String czPay) {
		this.czPay = czPay;
	}

	public String getWxPay() {
		return wxPay;
	}

	public void setWxPay(String wxPay) {
		this.wxPay = wxPay;
	}

	public String getZfbPay() {
		return zfbPay;
	}

	public void setZfbPay(String zfbPay) {
		this.zfbPay = zfbPay;
	}
}
