/*
 * Holds one customer record as a flat set of fields that LitePal maps to a database table, because
 * the class extends DataSupport and every field is a plain String or float. No method checks its
 * input: each getter and setter reads or writes one field, and toString joins the fields into one
 * line for logging. Money, counts and coordinates are floats, while prices, dates, times and
 * status codes are Strings, so callers must convert and compare them as text. The public id field
 * is kept out of the table and exists only in memory.
 */
package com.bradavia.jjh.entity;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * A new instance holds null in every String and 0.0 in every float, and no constructor or setter
 * fills in defaults, so unset fields reach the database and toString as nulls and zeros.
 */
public class Branch extends DataSupport{		
    /**纬度*/
    private float xlocationLat;
    /**经度*/
    private float ylocationLng;
    
    /**不存入数据库*/
    @Column(ignore = true)
    public String id;
	/**地址*/
	private String address;
    /**定金额*/
    private float amt;
    
    /**
     * A float like amt, so the same rounding and zero-on-update behaviour apply.
     */
    private float transportFee;
    /**下单客户名称*/
    private String branchName;
    /**地区编号*/
    private String branchClsno;
    /**下单客户地址*/
    private String location;
    
    private String openId;
    
    private String province;
    
    private String city;
    
    /**下单客户业务员或促销员电话*/
    private String branchTel;

    private String branchFax;
	
    /** 客户经理***********************************************/
    private String manager;
    
    private String branchEmail;
    
    /**
     * Stored as a String while the other amounts are floats, so callers must parse it. The setter
     * accepts a blank or non-numeric value as it is.
     */
    private String startPrice;
    
    /**详细地址*/
    private String property;
	/** 客户的操作人员 **/
	private String branchMan;
	/**业务类型*/
	private String bussinessType;
	
	private float numOfEmployees;
	
	private String branchRate;
	
	private float rent;
	
	private String deliveryWay;
	
	private float distributionRange;
    
	private String source;
	
	/**
	 * Dates are free text with no format enforced. Sorting them as strings is only correct when
	 * every writer uses one zero-padded pattern; a month written as 9 sorts after one written as
	 * 10.
	 */
	private String createDate;
	
	private String accStartDate;
	
	/**
	 * Nothing ties this to accStartDate, and the setter accepts an end that comes before the
	 * start.
	 */
	private String accEndDate;
	/** 客户编号*****************************/
	private String branchNo;
	
	/**
	 * Counts held as floats fall under the same 2^24 limit as amt. Reading one as an int needs a
	 * cast that drops any fraction, so 3.7f becomes 3.
	 */
	private float accNum;
	
	private float nowAccNum;
	/** 状态**********************/
	private String _state;
	/** 客户账户状态：0 未审核 1: 已审核 2:账户冻结 **************/
	private String saleType;	
	/******订单是否需要和客户畅销品匹配** 0：不需要 1： 需要******************************************/
	private String saFlag;
	/**品牌编号*/
	private String planNo;
	
	private String routeNo;	
	/**
	 * A position held as text, so plain string sorting puts "10" before "9". Callers that order
	 * records by it must parse it to a number first.
	 */
	private String routeOrder;	
	/**章程编号*/
	private String accCode;	
	/**客户地址附加或补充说明*/
	private String memo;

	/**证照*/
	private String  ticket;
	/**年龄*/
	private String age;
	/**盘点时间*/
	private String leadTime;
	
	private String busiStartTime;
	
	/**
	 * The times are free text, and nothing checks that this one follows busiStartTime or that both
	 * use the same format.
	 */
	private String busiEndTime;
	
	private String priceFlag;
	
	/**品牌价格使用编码*/
	private String priceOption;
	
	private String qrurl;
	private String allowAllBranchInfo;
	/**修改时间*/
	private String modifyDate;
	/**结转客户*/
	private String branchParent;
	/**社会信用代码*/
	private String socialId;
	/**价格比率*/
	private float priceRatio;
	
	private String mobilePhone;
	
	/**
	 * A single String, so any list of URLs has to be packed into it and split apart by callers;
	 * this class does neither.
	 */
	private String picUrls;

	private String visitNum;
	/**业务面积*/
	private float businessArea;
	
	private float decNum;
	
	private String bankMan;
	
	private String groupingNo;
	
	private String  addBranchMan;
	private String approveMan;
	private String wxState;
	
	private String branchRem;
	
	private String district;
	private String  town;
	private String routeName;
	private String  businessLicence;
	private String  taxRegistration;
	private String  organizationCodeLicense;
	private String  foodCirculationLicense;
	private String  socialIdUrl;
	private String accommodation;
	private String joinType;
	/**默认 区  城镇*/
	private String zoneType;
	private String serviceType;
	private String accountNo;
	private String haveToilet;
	private String  propertyManagement;
	private String  bussinessTime;
	private String  cigarettesPermit;
	private String  bussinessYear;
	/**开户行*/
	private String bank;
	private String bankCard;
	private String memo1;
	private String memo2;
	private String memo4;
	/**扫一扫创建*/
	private String sceneid;
	/***返利周期**********************************************************/
	private float  yhCycle;
	/**未审核原因*/
	private String returnReason;
	/**客户状态 0 未审核 1 已审核**********************************************************************/
	private String applyState;
	private String  memo5;
	/**完善客户信息人*/
	private String  improveBranchInfoMan;
	/**客户下单开可用额度***************************************************/
	private float frozenAmt;
	private float  branchSaleTime;
    private String defaultYHBranchInfo;
    /**
     * Like _state, these keep the leading underscore in their accessor names, as get_index and
     * get_uid.
     */
    private String _index;
    private String _uid;
    private String  branchUrlId;
	public String getStartPrice() {
		return startPrice;
	}

	/**
	 * Takes the price as text. Converting it to a number, and handling null or a blank string, is
	 * left to callers.
	 */
	public void setStartPrice(String startPrice) {
		this.startPrice = startPrice;
	}

	public String getProperty() {
		return property;
	}
	
	public void setProperty(String property) {
		this.property = property;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getLocation() {
		return location;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public String getSource() {
		return source;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public String getBranchNo() {
		return branchNo;
	}
	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}
	public float getAccNum() {
		return accNum;
	}
	public void setAccNum(float accNum) {
		this.accNum = accNum;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getDefaultYHBranchInfo() {
		return defaultYHBranchInfo;
	}
	public void setDefaultYHBranchInfo(String defaultYHBranchInfo) {
		this.defaultYHBranchInfo = defaultYHBranchInfo;
	}
	public String getBranchName() {
		return branchName;
	}
	public void setBranchName(String branchName) {
		this.branchName = branchName;
	}
	public String getBranchTel() {
		return branchTel;
	}
	public void setBranchTel(String branchTel) {
		this.branchTel = branchTel;
	}
	public float getXlocationLat() {
		return xlocationLat;
	}
	/**
	 * A double coordinate must be cast to float before it is passed in, and that cast rounds it as
	 * described on the field.
	 */
	public void setXlocationLat(float xlocationLat) {
		this.xlocationLat = xlocationLat;
	}
	public float getYlocationLng() {
		return ylocationLng;
	}
	public void setYlocationLng(float ylocationLng) {
		this.ylocationLng = ylocationLng;
	}
	public float getAmt() {
		return amt;
	}
	/**
	 * There is no check on sign or range, so a negative amount is stored as given.
	 */
	public void setAmt(float amt) {
		this.amt = amt;
	}
	public String getProvince() {
		return province;
	}
	public void setProvince(String province) {
		this.province = province;
	}
	public String getMobilePhone() {
		return mobilePhone;
	}
	public void setMobilePhone(String mobilePhone) {
		this.mobilePhone = mobilePhone;
	}
	public float getNowAccNum() {
		return nowAccNum;
	}
	/**
	 * Independent of accNum: nothing here keeps the two consistent, so nowAccNum may be set higher
	 * than accNum.
	 */
	public void setNowAccNum(float nowAccNum) {
		this.nowAccNum = nowAccNum;
	}
	public float getTransportFee() {
		return transportFee;
	}
	public void setTransportFee(float transportFee) {
		this.transportFee = transportFee;
	}
	public String getBranchClsno() {
		return branchClsno;
	}
	/**
	 * Stores the code as given, without checking it against any list of BranchArea codes.
	 */
	public void setBranchClsno(String branchClsno) {
		this.branchClsno = branchClsno;
	}
	public String getPriceFlag() {
		return priceFlag;
	}
	public void setPriceFlag(String priceFlag) {
		this.priceFlag = priceFlag;
	}
	public String getSaFlag() {
		return saFlag;
	}
	public void setSaFlag(String saFlag) {
		this.saFlag = saFlag;
	}
	public String getSceneid() {
		return sceneid;
	}
	public void setSceneid(String sceneid) {
		this.sceneid = sceneid;
	}
	public String getPriceOption() {
		return priceOption;
	}
	public void setPriceOption(String priceOption) {
		this.priceOption = priceOption;
	}
	public String getPlanNo() {
		return planNo;
	}
	public void setPlanNo(String planNo) {
		this.planNo = planNo;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getOpenId() {
		return openId;
	}
	public void setOpenId(String openId) {
		this.openId = openId;
	}
	public float getDistributionRange() {
		return distributionRange;
	}
	public void setDistributionRange(float distributionRange) {
		this.distributionRange = distributionRange;
	}
	public String getSaleType() {
		return saleType;
	}
	/**
	 * Accepts any text, including codes outside those listed on the field.
	 */
	public void setSaleType(String saleType) {
		this.saleType = saleType;
	}
	public float getDecNum() {
		return decNum;
	}
	public void setDecNum(float decNum) {
		this.decNum = decNum;
	}
	public float getFrozenAmt() {
		return frozenAmt;
	}
	/**
	 * Accepts any value, including one larger than amt or below zero; no limit is enforced here.
	 */
	public void setFrozenAmt(float frozenAmt) {
		this.frozenAmt = frozenAmt;
	}
	public float getYhCycle() {
		return yhCycle;
	}
	public void setYhCycle(float yhCycle) {
		this.yhCycle = yhCycle;
	}
	public String getRouteNo() {
		return routeNo;
	}
	public void setRouteNo(String routeNo) {
		this.routeNo = routeNo;
	}
	public float getPriceRatio() {
		return priceRatio;
	}
	/**
	 * A ratio of 0 is accepted, and with LitePal's update methods it is also skipped like any
	 * default float.
	 */
	public void setPriceRatio(float priceRatio) {
		this.priceRatio = priceRatio;
	}
	public float getBusinessArea() {
		return businessArea;
	}
	public void setBusinessArea(float businessArea) {
		this.businessArea = businessArea;
	}
	public float getBranchSaleTime() {
		return branchSaleTime;
	}
	public void setBranchSaleTime(float branchSaleTime) {
		this.branchSaleTime = branchSaleTime;
	}
	public String getAccountNo() {
		return accountNo;
	}
	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}
	public String getBranchMan() {
		return branchMan;
	}
	public void setBranchMan(String branchMan) {
		this.branchMan = branchMan;
	}
	public String getPicUrls() {
		return picUrls;
	}
	public void setPicUrls(String picUrls) {
		this.picUrls = picUrls;
	}
	public String getAccCode() {
		return accCode;
	}
	public void setAccCode(String accCode) {
		this.accCode = accCode;
	}
	public String getAge() {
		return age;
	}
	public void setAge(String age) {
		this.age = age;
	}
	public String getLeadTime() {
		return leadTime;
	}
	public void setLeadTime(String leadTime) {
		this.leadTime = leadTime;
	}
	public String getDeliveryWay() {
		return deliveryWay;
	}
	public void setDeliveryWay(String deliveryWay) {
		this.deliveryWay = deliveryWay;
	}
	public String getBusiStartTime() {
		return busiStartTime;
	}
	public void setBusiStartTime(String busiStartTime) {
		this.busiStartTime = busiStartTime;
	}
	public String getBusiEndTime() {
		return busiEndTime;
	}
	public void setBusiEndTime(String busiEndTime) {
		this.busiEndTime = busiEndTime;
	}
	public String getWxState() {
		return wxState;
	}
	public void setWxState(String wxState) {
		this.wxState = wxState;
	}
	public String getBranchUrlId() {
		return branchUrlId;
	}
	public void setBranchUrlId(String branchUrlId) {
		this.branchUrlId = branchUrlId;
	}
	public String getJoinType() {
		return joinType;
	}
	public void setJoinType(String joinType) {
		this.joinType = joinType;
	}
	public String getZoneType() {
		return zoneType;
	}
	public void setZoneType(String zoneType) {
		this.zoneType = zoneType;
	}
	public String getBussinessType() {
		return bussinessType;
	}
	public void setBussinessType(String bussinessType) {
		this.bussinessType = bussinessType;
	}
	public String getServiceType() {
		return serviceType;
	}
	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}
	public String getAccommodation() {
		return accommodation;
	}
	public void setAccommodation(String accommodation) {
		this.accommodation = accommodation;
	}
	public String getHaveToilet() {
		return haveToilet;
	}
	public void setHaveToilet(String haveToilet) {
		this.haveToilet = haveToilet;
	}
	public String getPropertyManagement() {
		return propertyManagement;
	}
	public void setPropertyManagement(String propertyManagement) {
		this.propertyManagement = propertyManagement;
	}
	public String getBussinessTime() {
		return bussinessTime;
	}
	public void setBussinessTime(String bussinessTime) {
		this.bussinessTime = bussinessTime;
	}
	public String getCigarettesPermit() {
		return cigarettesPermit;
	}
	public void setCigarettesPermit(String cigarettesPermit) {
		this.cigarettesPermit = cigarettesPermit;
	}
	public String getBussinessYear() {
		return bussinessYear;
	}
	public void setBussinessYear(String bussinessYear) {
		this.bussinessYear = bussinessYear;
	}
	public String getMemo1() {
		return memo1;
	}
	public void setMemo1(String memo1) {
		this.memo1 = memo1;
	}
	public String getMemo2() {
		return memo2;
	}
	public void setMemo2(String memo2) {
		this.memo2 = memo2;
	}
	public String getMemo4() {
		return memo4;
	}
	public void setMemo4(String memo4) {
		this.memo4 = memo4;
	}
	public String getMemo5() {
		return memo5;
	}
	public void setMemo5(String memo5) {
		this.memo5 = memo5;
	}
	public String getRouteName() {
		return routeName;
	}
	public void setRouteName(String routeName) {
		this.routeName = routeName;
	}
	public String getVisitNum() {
		return visitNum;
	}
	public void setVisitNum(String visitNum) {
		this.visitNum = visitNum;
	}
	public String getGroupingNo() {
		return groupingNo;
	}
	public void setGroupingNo(String groupingNo) {
		this.groupingNo = groupingNo;
	}
	public String getBranchRem() {
		return branchRem;
	}
	public void setBranchRem(String branchRem) {
		this.branchRem = branchRem;
	}
	public String getBranchParent() {
		return branchParent;
	}
	public void setBranchParent(String branchParent) {
		this.branchParent = branchParent;
	}
	public String getBranchFax() {
		return branchFax;
	}
	public void setBranchFax(String branchFax) {
		this.branchFax = branchFax;
	}
	public String getBranchEmail() {
		return branchEmail;
	}
	public void setBranchEmail(String branchEmail) {
		this.branchEmail = branchEmail;
	}
	public String getSocialId() {
		return socialId;
	}
	public void setSocialId(String socialId) {
		this.socialId = socialId;
	}
	public float getNumOfEmployees() {
		return numOfEmployees;
	}
	/**
	 * Takes a float, so a fractional head count such as 2.5 is stored without complaint.
	 */
	public void setNumOfEmployees(float numOfEmployees) {
		this.numOfEmployees = numOfEmployees;
	}
	public String getBranchRate() {
		return branchRate;
	}
	public void setBranchRate(String branchRate) {
		this.branchRate = branchRate;
	}
	public float getRent() {
		return rent;
	}
	public void setRent(float rent) {
		this.rent = rent;
	}
	public String getAllowAllBranchInfo() {
		return allowAllBranchInfo;
	}
	public void setAllowAllBranchInfo(String allowAllBranchInfo) {
		this.allowAllBranchInfo = allowAllBranchInfo;
	}
	public String getTicket() {
		return ticket;
	}
	public void setTicket(String ticket) {
		this.ticket = ticket;
	}
	public String getAccStartDate() {
		return accStartDate;
	}
	public void setAccStartDate(String accStartDate) {
		this.accStartDate = accStartDate;
	}
	public String getAccEndDate() {
		return accEndDate;
	}
	public void setAccEndDate(String accEndDate) {
		this.accEndDate = accEndDate;
	}
	public String getRouteOrder() {
		return routeOrder;
	}
	/**
	 * Stores the text unchanged; leading zeros and spaces are kept, so " 3" and "3" are different
	 * values.
	 */
	public void setRouteOrder(String routeOrder) {
		this.routeOrder = routeOrder;
	}
	public String getQrurl() {
		return qrurl;
	}
	public void setQrurl(String qrurl) {
		this.qrurl = qrurl;
	}
	public String getDistrict() {
		return district;
	}
	public void setDistrict(String district) {
		this.district = district;
	}
	public String getTown() {
		return town;
	}
	public void setTown(String town) {
		this.town = town;
	}
	public String getBusinessLicence() {
		return businessLicence;
	}
	public void setBusinessLicence(String businessLicence) {
		this.businessLicence = businessLicence;
	}
	public String getTaxRegistration() {
		return taxRegistration;
	}
	public void setTaxRegistration(String taxRegistration) {
		this.taxRegistration = taxRegistration;
	}
	public String getBank() {
		return bank;
	}
	public void setBank(String bank) {
		this.bank = bank;
	}
	public String getBankMan() {
		return bankMan;
	}
	public void setBankMan(String bankMan) {
		this.bankMan = bankMan;
	}
	public String getBankCard() {
		return bankCard;
	}
	public void setBankCard(String bankCard) {
		this.bankCard = bankCard;
	}
	public String getApplyState() {
		return applyState;
	}
	/**
	 * Changing the status here leaves approveMan, returnReason and the other audit fields as they
	 * were.
	 */
	public void setApplyState(String applyState) {
		this.applyState = applyState;
	}
	public String getReturnReason() {
		return returnReason;
	}
	public void setReturnReason(String returnReason) {
		this.returnReason = returnReason;
	}
	public String getAddBranchMan() {
		return addBranchMan;
	}
	public void setAddBranchMan(String addBranchMan) {
		this.addBranchMan = addBranchMan;
	}
	public String getOrganizationCodeLicense() {
		return organizationCodeLicense;
	}
	public void setOrganizationCodeLicense(String organizationCodeLicense) {
		this.organizationCodeLicense = organizationCodeLicense;
	}
	public String getFoodCirculationLicense() {
		return foodCirculationLicense;
	}
	public void setFoodCirculationLicense(String foodCirculationLicense) {
		this.foodCirculationLicense = foodCirculationLicense;
	}
	public String getSocialIdUrl() {
		return socialIdUrl;
	}
	public void setSocialIdUrl(String socialIdUrl) {
		this.socialIdUrl = socialIdUrl;
	}
	public String getImproveBranchInfoMan() {
		return improveBranchInfoMan;
	}
	public void setImproveBranchInfoMan(String improveBranchInfoMan) {
		this.improveBranchInfoMan = improveBranchInfoMan;
	}
	public String getApproveMan() {
		return approveMan;
	}
	public void setApproveMan(String approveMan) {
		this.approveMan = approveMan;
	}
	public String getId() {
		return id;
	}
	/**
	 * Sets only the in-memory id. LitePal never writes it, because the field is excluded from the
	 * table.
	 */
	public void setId(String id) {
		this.id = id;
	}
	public String getCreateDate() {
		return createDate;
	}
	/**
	 * Stored as given; no format or value check is made.
	 */
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	public String get_state() {
		return _state;
	}
	public void set_state(String _state) {
		this._state = _state;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	/**
	 * No other setter updates this field, so callers must set it themselves when they change the
	 * record.
	 */
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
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
	/**
	 * Stored as given; this class makes no uniqueness check.
	 */
	public void set_uid(String _uid) {
		this._uid = _uid;
	}

	/**
	 * Builds the text by plain concatenation in one expression. A null String prints as null and a
	 * float prints through Float.toString, so amt 12.5f gives amt=12.5 and an unset float gives
	 * 0.0. A field added to the class appears here only if it is added to the chain by hand.
	 */
	@Override
	public String toString() {
		return "Branch [property=" + property + ", address=" + address + ", location=" + location + ", source=" + source
				+ ", manager=" + manager + ", branchNo=" + branchNo + ", accNum=" + accNum + ", memo=" + memo
				+ ", defaultYHBranchInfo=" + defaultYHBranchInfo + ", branchName=" + branchName + ", branchTel="
				+ branchTel + ", xlocationLat=" + xlocationLat + ", ylocationLng=" + ylocationLng + ", amt=" + amt
				+ ", province=" + province + ", mobilePhone=" + mobilePhone + ", nowAccNum=" + nowAccNum
				+ ", transportFee=" + transportFee + ", branchClsno=" + branchClsno + ", priceFlag=" + priceFlag
				+ ", saFlag=" + saFlag + ", sceneid=" + sceneid + ", priceOption=" + priceOption + ", planNo=" + planNo
				+ ", city=" + city + ", openId=" + openId + ", distributionRange=" + distributionRange + ", saleType="
				+ saleType + ", decNum=" + decNum + ", frozenAmt=" + frozenAmt + ", yhCycle=" + yhCycle + ", routeNo="
				+ routeNo + ", priceRatio=" + priceRatio + ", businessArea=" + businessArea + ", branchSaleTime="
				+ branchSaleTime + ", accountNo=" + accountNo + ", branchMan=" + branchMan + ", picUrls=" + picUrls
				+ ", accCode=" + accCode + ", age=" + age + ", leadTime=" + leadTime + ", deliveryWay=" + deliveryWay
				+ ", busiStartTime=" + busiStartTime + ", busiEndTime=" + busiEndTime + ", wxState=" + wxState
				+ ", branchUrlId=" + branchUrlId + ", joinType=" + joinType + ", zoneType=" + zoneType
				+ ", bussinessType=" + bussinessType + ", serviceType=" + serviceType + ", accommodation="
				+ accommodation + ", haveToilet=" + haveToilet + ", propertyManagement=" + propertyManagement
				+ ", bussinessTime=" + bussinessTime + ", cigarettesPermit=" + cigarettesPermit + ", bussinessYear="
				+ bussinessYear + ", memo1=" + memo1 + ", memo2=" + memo2 + ", memo4=" + memo4 + ", memo5=" + memo5
				+ ", routeName=" + routeName + ", visitNum=" + visitNum + ", groupingNo=" + groupingNo + ", branchRem="
				+ branchRem + ", branchParent=" + branchParent + ", branchFax=" + branchFax + ", branchEmail="
				+ branchEmail + ", socialId=" + socialId + ", numOfEmployees=" + numOfEmployees + ", branchRate="
				+ branchRate + ", rent=" + rent + ", allowAllBranchInfo=" + allowAllBranchInfo + ", ticket=" + ticket
				+ ", accStartDate=" + accStartDate + ", accEndDate=" + accEndDate + ", routeOrder=" + routeOrder
				+ ", qrurl=" + qrurl + ", district=" + district + ", town=" + town + ", businessLicence="
				+ businessLicence + ", taxRegistration=" + taxRegistration + ", bank=" + bank + ", bankMan=" + bankMan
				+ ", bankCard=" + bankCard + ", applyState=" + applyState + ", returnReason=" + returnReason
				+ ", addBranchMan=" + addBranchMan + ", organizationCodeLicense=" + organizationCodeLicense
				+ ", foodCirculationLicense=" + foodCirculationLicense + ", socialIdUrl=" + socialIdUrl
				+ ", improveBranchInfoMan=" + improveBranchInfoMan + ", approveMan=" + approveMan + ", id=" + id
				+ ", createDate=" + createDate + ", _state=" + _state + ", modifyDate=" + modifyDate + ", _index="
				+ _index + ", _uid=" + _uid + ", startPrice=" + startPrice + "]";
	}

	
}
