/*
 * Holds one branch record as a LitePal model: each field except id becomes a column of the table
 * LitePal builds for this class, and extending DataSupport gives each instance the save, update
 * and delete calls that read and write those fields. The class only stores what it is given; no
 * getter or setter validates, converts or links one field to another, so a caller that changes a
 * quota, balance or route must keep the related fields consistent itself. Amounts, coordinates and
 * counts are float and start at 0, while text, flags, codes and dates are String and start at
 * null.
 */
package com.bradavia.jjh.entity;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * No constructor is declared, so the implicit no-argument one is the only constructor, which lets
 * LitePal create instances when it loads rows.
 */
public class YhBranch extends DataSupport {
    private String property;
    private String address;
    private String location;
    private String source;
    /**
     * Kept as a String, so a code such as "007" keeps its leading zeros, and nothing here checks
     * that it is unique.
     */
    private String branchNo;     //编号
    /**
     * A float keeps about seven significant digits, so storing 1234567.89 reads back as
     * 1234567.875; amounts larger than that lose cents.
     */
    private float accNum;      //额度
    /**
     * Set independently of accNum; nothing in this class keeps it at or below accNum.
     */
    private float nowAccNum;  //当前额度
    private float decNum;     //许放额度
    /**
     * The frozen and available amounts are separate fields; freezing an amount does not lower amt
     * unless the caller also calls setAmt.
     */
    private float frozenAmt;  //冻结额度
    /**
     * Never computed here from accNum, nowAccNum or frozenAmt; it holds whatever value was last
     * set or loaded.
     */
    private float amt;//可用余额
    /**
     * Stored as given with no range check, so a negative value is kept as is.
     */
    private float transportFee;//需满多少元
    private float rent;

    private String manager;
    private String memo;
    private String defaultYHBranchInfo;
    private String branchName;
    private String branchTel;
    private String branchFax;
    private String branchEmail;
    private String socialId;
    private String branchRate;
    /**
     * A float, so a fractional value such as 2.5 is kept; nothing rounds it to a whole count.
     */
    private float numOfEmployees;
    private float businessArea;
    private float branchSaleTime;
    private String allowAllBranchInfo;

    /**
     * Any text is accepted and an unset flag is null, so a comparison such as
     * "1".equals(getPriceFlag()) is needed to stay safe on unset rows.
     */
    private String priceFlag;
    private String saFlag;
    private String sceneid;
    private String priceOption;
    private String planNo;
    /**
     * Float latitude near 40 degrees moves in steps of about 0.0000038 degree, so about six
     * decimal places survive.
     */
    private float xlocationLat;

    /**
     * Near 116 degrees a float steps by about 0.0000076 degree, so 116.397128 is kept only to
     * about five decimal places.
     */
    private float ylocationLng;
    private String mobilePhone;
    private String province;
    private String city;
    private String openId;

    /**
     * Left unset, this reads as 0, which cannot be told apart from a range explicitly set to 0.
     */
    private float distributionRange;
    /**
     * Held as plain text; nothing here checks the value against the names listed in the comment.
     */
    private String saleType;//YhSaleType

    /**
     * A float like the amounts, so a cycle of 30 reads back exactly, but nothing here rejects 0 or
     * negative values.
     */
    private float yhCycle;//赊销周期

    /**
     * routeNo and routeName (further down) are set separately; changing one does not update the
     * other.
     */
    private String routeNo;
    /**
     * No range check; an unset ratio reads as 0, so a caller multiplying a price by it gets 0
     * unless the field was set.
     */
    private float priceRatio;
    private String accountNo;
    private String branchMan;


    private String bussinessType;
    private String serviceType;
    private String accommodation;
    private String haveToilet;
    private String propertyManagement;
    private String bussinessTime;
    private String cigarettesPermit;
    private String bussinessYear;


    private String memo1;
    private String memo2;
    private String memo4;
    private String memo5;

    private String picUrls;
    private String accCode;
    private String age;
    private String leadTime;
    private String busiStartTime;
    private String busiEndTime;

    private String wxState;
    private String joinType;

    private String branchUrlId;

    private String routeName;
    private String branchRem;

    /**
     * The account dates are text; nothing checks that the start comes before the end, or that
     * either one parses as a date.
     */
    private String accStartDate;
    private String accEndDate;

    private String ticket;
    private String qrurl;


    /**
     * Because this is a String, sorting on it compares text, so "10" comes before "2"; numeric
     * order needs equal-width values or a cast in the query.
     */
    private String routeOrder;
    private String district;
    private String town;

    private String businessLicence;
    private String taxRegistration;

    private String bank;
    private String bankMan;
    private String bankCard;

    private String approveMan;
    private String returnReason;
    private String addBranchMan;
    private String improveBranchInfoMan;

    /**
     * The leading underscore is part of the name, and the accessors keep it (get_state,
     * set_state), so code that maps by name must use it exactly as written.
     */
    private String _state;    //同步状态
    /**
     * Marked ignore, so this is not a column: save does not store it, and a record loaded by
     * LitePal has it null until code sets it. Being public, it can also be written without going
     * through setId.
     */
    public  @Column(ignore = true) String id;
    /**
     * Dates are plain text, so ordering by them in a query matches time order only when every
     * value uses the same fixed-width format.
     */
    private String createDate;
    private String modifyDate;
    private String _index;
    private String _uid;
    /**
     * Only a reference by value; nothing here checks that it names an existing branch or differs
     * from this record's own branchNo.
     */
    private String branchParent;  //父级
    private String groupingNo;  //所属组团
    /**
     * A count held as text, so sorting by it puts "10" before "9" and summing needs parsing first.
     */
    private String visitNum;    //月拜访户数


    private String zoneType;

    private String deliveryWay;
    private String organizationCodeLicense;
    private String foodCirculationLicense;
    private String socialIdUrl;

    private String applyState;
    private String branchClsno;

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

    /**
     * Returns 0 both for a never-set quota and for one set to 0.
     */
    public float getAccNum() {
        return accNum;
    }

    /**
     * With LitePal's update, a float holding its default 0 is skipped, so setting 0 here and
     * calling update leaves the stored value unchanged; setToDefault("accNum") is the call that
     * writes zero. The same holds for every float field in this class.
     */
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

    /**
     * Returns the latitude in the precision float allows; see the field for the step size.
     */
    public float getXlocationLat() {
        return xlocationLat;
    }

    public void setXlocationLat(float xlocationLat) {
        this.xlocationLat = xlocationLat;
    }

    public float getYlocationLng() {
        return ylocationLng;
    }

    public void setYlocationLng(float ylocationLng) {
        this.ylocationLng = ylocationLng;
    }

    /**
     * Only returns the stored field; it does not subtract frozenAmt or derive anything from the
     * quota fields.
     */
    public float getAmt() {
        return amt;
    }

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
     * Nothing here compares the new value with accNum or decNum, so a caller that must keep the
     * current quota within limits checks them first.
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

    /**
     * A negative range is stored unchanged; any limit check belongs to the caller.
     */
    public void setDistributionRange(float distributionRange) {
        this.distributionRange = distributionRange;
    }

    public String getSaleType() {
        return saleType;
    }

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

    public void setFrozenAmt(float frozenAmt) {
        this.frozenAmt = frozenAmt;
    }

    public float getYhCycle() {
        return yhCycle;
    }

    /**
     * Stores the value as given; no rounding to whole days is done here.
     */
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
     * Stores any float, including 0 or negative values; callers multiplying prices by it get
     * exactly that factor.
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

    /**
     * Stored as a float with no unit conversion; the caller decides what unit the number is in.
     */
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
        // Start and end times are set separately; nothing checks that the start is before the end
        // or that either follows a time format.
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
        // Takes the count as text, so a value such as "abc" is accepted and only fails later where
        // code parses it.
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
        // No check against setting a branch as its own parent, or against a cycle of parents, is
        // made here.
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

    /**
     * Stores the text unchanged; pair it with setAccEndDate to keep the range meaningful, since
     * neither setter looks at the other field.
     */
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
     * Stored as text, so callers that order branches on a route by this value must use equal-width
     * numbers to get numeric order.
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

    /**
     * Returns the ignored id, which LitePal neither fills nor saves, so it is null on loaded
     * records until a caller sets it.
     */
    public String getId() {
        return id;
    }

    /**
     * Writes the same public field that other code can also assign directly; changing it does not
     * change which row save or update affects.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Returns the sync state value as last set or loaded; nothing in this class changes it when
     * other fields are modified.
     */
    public String get_state() {
        return _state;
    }

    /**
     * Must be called by the code that changes sync status, because setting other fields leaves
     * _state as it was.
     */
    public void set_state(String _state) {
        this._state = _state;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(String modifyDate) {
        this.modifyDate = modifyDate;
    }

    /**
     * Returns the value unchanged; the class assigns no meaning or ordering to it.
     */
    public String get_index() {
        return _index;
    }

    public void set_index(String _index) {
        this._index = _index;
    }

    /**
     * Returns the value unchanged; this class does not generate or check it.
     */
    public String get_uid() {
        return _uid;
    }

    /**
     * Stores the argument as given, including null or a value already used by another record.
     */
    public void set_uid(String _uid) {
        this._uid = _uid;
    }
}
