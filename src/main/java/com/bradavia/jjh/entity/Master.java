/*
 * Holds one order header as a flat record: order, supplier, branch and staff identifiers, status
 * codes kept as text, item count and money amounts, and supplier and customer contact details. It
 * extends LitePal's DataSupport so an instance can be saved to and read from the local database,
 * and it implements Serializable so it can be passed whole. Every accessor only reads or writes
 * one field, with no checks or recalculation.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class Master extends DataSupport implements Serializable{
	/**
	 * A fixed UID keeps serialized Master objects compatible across recompiles; changing it makes
	 * copies serialized earlier fail to deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 3355140244828924210L;
	/**
	 * A primitive int, so an order whose id was never set reads as 0 rather than null.
	 */
	private int id;
    /**
     * The identifier fields are Strings with no format check; an unset one returns null.
     */
    private String supcustNo;
    private String dbranchNo;         
    private String branchNo;          
    private String orderNo;//订单编号            
    private String orderMan;    //下单员工NO      
    private String transNo;     //物流公司NO
    private String payWay;//支付方式
    private String acctFlag;//会计标志
    private String approveFlag;//订单状态 
    /**
     * Dates are text stored exactly as given; nothing here parses them or checks that modifyDate
     * is not earlier than createDate.
     */
    private String modifyDate;//更新时间 
    private String createDate;   	//下单时间                  
    private int itemQty;            	//订单商品数量   
    /**
     * The money fields are independent doubles: setting discountAmt or couponsAmt does not change
     * sheetAmt or realPayAmt, so any total must be worked out by the code that fills the object.
     */
    private double sheetAmt;		//订单金额
    /**
     * The codes in manager, approveFlag, sheetSource and orderState are Strings, so compare them
     * with equals, e.g. "1".equals(getManager()); == checks identity, and a null field matches no
     * code.
     */
    private String manager; //物流经理 0:未分配 1：待发货2：已发货
    private String memo;//备注                                    
    private String sheetSource;      //订单来源 0:微信，1:手机前台,2: PC前台  3:pc后台   4:手机后台                         
    /**
     * The listed states fall in two ranges, 1 to 6 and 11 to 17, all held as text; nothing here
     * limits the value to those codes.
     */
    private String orderState;// 订单状态枚举 1.手机未上传成功 2.手机已上传   3.手机未付款 4.手机已付款 5.手机待出库 6出库完毕待支付 11.PC已上传状态  12.PC未处理   13PC未付款 14PC已付款15打印出库单 16 出库完毕  17订单状态作废
    private double realPayAmt;		//实际支付金额                      
    
    private double discountAmt;//订单优惠金额   
    private double couponsAmt; 	    //使用优惠券  
    /**
     * onlinePayAmt, czPayAmt and codPayAmt are not checked against realPayAmt, so a caller that
     * needs them to add up must enforce that itself.
     */
    private double onlinePayAmt;	//在线支付金额         
    private double czPayAmt;     //充值支付金额                        
    private double codPayAmt;//货到付款金额                            
    /**
     * Kept apart from payWay; each has its own accessors, and neither is derived from the other.
     */
    private String onlinePayway;//在线支付方式
    /**
     * The supplier and customer names, phones and addresses are plain copies carried on the order;
     * this class never looks them up, so they keep whatever the setters last stored.
     */
    private String supcustAddress;//供应商 地址  

    //供应商信息
    private String supTel;//供应商电话
    private String supcustName;//供应商名称

    //用户信息
    private String yhBranchName;//用户名称
    private String yhBranchAddress;//用户地址
    private String branchTel;//用户电话
    
    public String getSupcustAddress() {
		return supcustAddress;
	}
	public void setSupcustAddress(String supcustAddress) {
		this.supcustAddress = supcustAddress;
	}
	public String getYhBranchName() {
		return yhBranchName;
	}
	public void setYhBranchName(String yhBranchName) {
		this.yhBranchName = yhBranchName;
	}
	public String getYhBranchAddress() {
		return yhBranchAddress;
	}
	public void setYhBranchAddress(String yhBranchAddress) {
		this.yhBranchAddress = yhBranchAddress;
	}
	public String getSupTel() {
		return supTel;
	}
	public void setSupTel(String supTel) {
		this.supTel = supTel;
	}
	public String getSupcustName() {
		return supcustName;
	}
	public void setSupcustName(String supcustName) {
		this.supcustName = supcustName;
	}
	public String getBranchTel() {
		return branchTel;
	}
	public void setBranchTel(String branchTel) {
		this.branchTel = branchTel;
	}
	public String getDbranchNo() {
		return dbranchNo;
	}
	public void setDbranchNo(String dbranchNo) {
		this.dbranchNo = dbranchNo;
	}
	public String getBranchNo() {
		return branchNo;
	}
	public void setBranchNo(String branchNo) {
		this.branchNo = branchNo;
	}
	public String getSupcustNo() {
		return supcustNo;
	}
	public void setSupcustNo(String supcustNo) {
		this.supcustNo = supcustNo;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getOnlinePayway() {
		return onlinePayway;
	}
	public void setOnlinePayway(String onlinePayway) {
		this.onlinePayway = onlinePayway;
	}
	public double getDiscountAmt() {
		return discountAmt;
	}
	public void setDiscountAmt(double discountAmt) {
		this.discountAmt = discountAmt;
	}
	public double getCouponsAmt() {
		return couponsAmt;
	}
	public void setCouponsAmt(double couponsAmt) {
		this.couponsAmt = couponsAmt;
	}
	public double getOnlinePayAmt() {
		return onlinePayAmt;
	}
	public void setOnlinePayAmt(double onlinePayAmt) {
		this.onlinePayAmt = onlinePayAmt;
	}
	public double getCzPayAmt() {
		return czPayAmt;
	}
	public void setCzPayAmt(double czPayAmt) {
		this.czPayAmt = czPayAmt;
	}
	public double getCodPayAmt() {
		return codPayAmt;
	}
	public void setCodPayAmt(double codPayAmt) {
		this.codPayAmt = codPayAmt;
	}
	public String getApproveFlag() {
		return approveFlag;
	}
	public void setApproveFlag(String approveFlag) {
		this.approveFlag = approveFlag;
	}
	public String getTransNo() {
		return transNo;
	}
	public void setTransNo(String transNo) {
		this.transNo = transNo;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public double getSheetAmt() {
		return sheetAmt;
	}
	public void setSheetAmt(double sheetAmt) {
		this.sheetAmt = sheetAmt;
	}
	public String getAcctFlag() {
		return acctFlag;
	}
	public void setAcctFlag(String acctFlag) {
		this.acctFlag = acctFlag;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public double getRealPayAmt() {
		return realPayAmt;
	}
	public void setRealPayAmt(double realPayAmt) {
		this.realPayAmt = realPayAmt;
	}
	public String getOrderState() {
		return orderState;
	}
	public void setOrderState(String orderState) {
		this.orderState = orderState;
	}
	public String getSheetSource() {
		return sheetSource;
	}
	public void setSheetSource(String sheetSource) {
		this.sheetSource = sheetSource;
	}
	public String getOrderNo() {
		return orderNo;
	}
	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}
	public String getOrderMan() {
		return orderMan;
	}
	public void setOrderMan(String orderMan) {
		this.orderMan = orderMan;
	}
	public String getManager() {
		return manager;
	}
	public void setManager(String manager) {
		this.manager = manager;
	}
	public int getItemQty() {
		return itemQty;
	}
	public void setItemQty(int itemQty) {
		this.itemQty = itemQty;
	}
	public String getPayWay() {
		return payWay;
	}
	public void setPayWay(String payWay) {
		this.payWay = payWay;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
