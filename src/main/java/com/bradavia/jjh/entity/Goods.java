/*
 * Describes one sellable item and serves both as a LitePal table model and as a transfer object.
 * DataSupport persists fields without @Column(ignore = true) as columns. The ignored ones
 * (promotion, gift, exchange, order and cart values such as buyQty, sheetNo and ischeck) live only
 * in memory and come back as defaults when an object is reloaded. Accessors are plain and
 * unchecked, and toString prints every instance field. Nothing keeps related values in step, such
 * as price, promotionPrice and fsPromotionPrice, or minSupplyQty and maxSupplyQty.
 */
package com.bradavia.jjh.entity;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

import org.litepal.annotation.Column;
import org.litepal.crud.DataSupport;

/**
 * 商品
 * 
 * 表字段含义：
 * id						//主键
  itemNo					//商品编号
  itemName					//商品名称
  itemSize					//规格
  picUrl					//图片路径
  deliveryType				//销售方式
  itemClsno					//商品分类编号
  unit						//单位  	h	包
  price						//销售价格（促销价）
  stockQty					//可售数量
  minSupplyQty				//最小供货量
  maxSupplyQty				//最大供货量
  limitedQty				//限购数量 	-1:不设限	0:禁止购买	>0 可购买的数量
  startDate					//促销开始时间
  endDate					//促销结束时间
  promotionPrice			//促销价
  
  salePrice					//市场价
  promotionNo				//促销编号
  promotionSheetNo			//促销订单号
  ratio						//满赠比例
  gift						//赠品
  fsPromotionSheetNo		//组合促销
  	  
 */
public class Goods extends DataSupport implements Serializable {
	/**
	 * The fixed UID keeps previously serialized Goods readable after compatible field changes. Any
	 * gift list must itself hold serializable elements, or writing the object fails.
	 */
	private static final long serialVersionUID = -1540672809032492376L;
	//商品ID
	private int id;
	//商品编号
	private String itemNo;
	//商品名称
	private String itemName;
	//规格
	private String itemSize;
	//图片路径
	private String picUrl;
	//销售方式	
	private String deliveryType;
	//商品分类编号
	private String itemClsno;
	//单位  	h	包
	private String unit;
	//销售价格（促销价）
	private double price;
	//可售数量
	private double stockQty;
	//最小供货量
	private int minSupplyQty;
	//商品编码
	private String itemSubno;
	//起订量
	private int supplySpec;
	//供应商
	private String supcustNo;
	//最大供货量
	private int maxSupplyQty;
	//限购数量 	-1:不设限	0:禁止购买	>0 可购买的数量
	private int limitedQty;
	//市场价
	private double salePrice;
	//修改日期
	private String modifyDate;
	//商品状态
	private String stockType;
	//促销订单号
	private String promotionSheetNo;
	//促销开始时间
	private String startDate;
	//促销结束时间
	private String endDate;
	//促销价
	private double promotionPrice;
	//组合促销（套餐价）
	private double fsPromotionPrice;
	//组合促销（组合促销订单号）
	private String fsPromotionSheetNo;
	//顺序号
	private int serialNo;
	//商品状态服务器
	private String fillState;
	//商品图片
	private String imageUrl;
	//规格类型
	private String specType;
	//父商品编号
	private String parentItemNo;
	
	//包装量
	@Column(ignore = true)
	public int bundleQty;
	// 商品详情服务器
	@Expose
	private String itemDetails;
	/**
	 * supcustLimit is a persisted double with no bound checks; it is only read back through
	 * getSupcustLimit and printed by toString.
	 */
	private double supcustLimit;
	// 服务器状态
	private String pubStatus;
	public String getPubStatus() {
		return pubStatus;
	}
	public void setPubStatus(String pubStatus) {
		this.pubStatus = pubStatus;
	}
	
	/**
	 * bundleQty is public and ignored by LitePal, so a value set here survives only in memory; an
	 * object loaded from the table returns 0.
	 */
	public int getBundleQty() {
		return bundleQty;
	}
	public void setBundleQty(int bundleQty) {
		this.bundleQty = bundleQty;
	}
	public String getItemDetails() {
		return itemDetails;
	}
	public void setItemDetails(String itemDetails) {
		this.itemDetails = itemDetails;
	}
	//促销编号
	@Column(ignore = true)
	public String promotionNo;
	//商品组编号
	@Column(ignore = true)
	private String groupNo;
	//满赠标记
	@Column(ignore = true)
	public String giftFlag;
	//圈存
	@Column(ignore = true)
	public int canExchange;
	//圈存 已赠送
	@Column(ignore = true)
	public int alreadyExchange;
	//执行流水号
	@Column(ignore = true)
	public String flowNo;
	//批号
	@Column(ignore = true)
	public String batchNo;
	//圈存有效期始
	@Column(ignore = true)
	public String validStartDate;
	//圈存有效期止
	@Column(ignore = true)
	public String validEndDate;
	/**
	 * ratio is kept as a String, so any numeric use needs parsing by the caller; like the fields
	 * around it, it is not stored in the table.
	 */
	@Column(ignore = true)
	public String ratio;
	/**
	 * The gift list is ignored by LitePal, so no association table is created and a reloaded
	 * object has gift null. getGift and setGift pass the list reference itself, so changes made
	 * through either side are shared.
	 */
	@Column(ignore = true)
	public List<Gift> gift;
	/**
	 * status starts at 1 for a new object, while state and the other int fields start at 0, so
	 * getStatus returns 1 until set.
	 */
	@Column(ignore = true)
	public int status=1;
	@Column(ignore = true)
	public int state;
	/**
	 * minmonery is a String, not a number, so comparing it with price needs parsing by the caller.
	 */
	@Column(ignore = true)
	public String minmonery;
	/**
	 * One annotation covers both platform and phone, so neither is stored in the table.
	 */
	@Column(ignore = true)
	public String platform,phone;
	//母订单号
	@Column(ignore = true)
	public String  sheetNo;
	//创建时间
	@Column(ignore = true)
	public String createDate;
	//购买数量
	@Column(ignore = true)
	public int buyQty;
	//购买标记
	@Column(ignore = true)
	public String buyflag;
	/**
	 * ischeck is an int rather than a boolean. No value range is enforced, so callers must agree
	 * on which value counts as checked.
	 */
	@Column(ignore = true)
	public int ischeck;
	//总是数量
	@Column(ignore = true)
	public int buyCount;
	/**
	 * Concatenates every instance field, persisted and ignored alike, in a fixed order. Null
	 * Strings print as null, and the gift list prints through List.toString, which calls toString
	 * on each element.
	 */
	@Override
	public String toString() {
		return "Goods [id=" + id + ", itemNo=" + itemNo + ", itemName="
				+ itemName + ", itemSize=" + itemSize + ", picUrl=" + picUrl
				+ ", deliveryType=" + deliveryType + ", itemClsno=" + itemClsno
				+ ", unit=" + unit + ", price=" + price + ", stockQty="
				+ stockQty + ", minSupplyQty=" + minSupplyQty + ", itemSubno="
				+ itemSubno + ", supplySpec=" + supplySpec + ", supcustNo="
				+ supcustNo + ", maxSupplyQty=" + maxSupplyQty
				+ ", limitedQty=" + limitedQty + ", salePrice=" + salePrice
				+ ", modifyDate=" + modifyDate + ", stockType=" + stockType
				+ ", promotionSheetNo=" + promotionSheetNo + ", startDate="
				+ startDate + ", endDate=" + endDate + ", promotionPrice="
				+ promotionPrice + ", fsPromotionPrice=" + fsPromotionPrice
				+ ", fsPromotionSheetNo=" + fsPromotionSheetNo + ", serialNo="
				+ serialNo + ", fillState=" + fillState + ", imageUrl="
				+ imageUrl + ", specType=" + specType + ", parentItemNo="
				+ parentItemNo + ", itemDetails=" + itemDetails + ", pubStatus="
				+ pubStatus + ", bundleQty=" + bundleQty + ", supcustLimit="
				+ supcustLimit + ", status=" + status + ", state=" + state
				+ ", minmonery=" + minmonery + ", platform=" + platform
				+ ", phone=" + phone + ", gift=" + gift + ", ratio=" + ratio
				+ ", giftFlag=" + giftFlag + ", promotionNo=" + promotionNo
				+ ", groupNo=" + groupNo + ", canExchange=" + canExchange
				+ ", alreadyExchange=" + alreadyExchange + ", flowNo=" + flowNo
				+ ", batchNo=" + batchNo + ", validStartDate=" + validStartDate
				+ ", validEndDate=" + validEndDate + ", sheetNo=" + sheetNo
				+ ", createDate=" + createDate + ", buyQty=" + buyQty
				+ ", buyCount=" + buyCount + ", buyflag=" + buyflag
				+ ", ischeck=" + ischeck + "]";
	}
	/**
	 * id is a private int, so an unsaved object reports 0.
	 */
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getStockType() {
		return stockType;
	}
	public void setStockType(String stockType) {
		this.stockType = stockType;
	}
	public String getModifyDate() {
		return modifyDate;
	}
	public void setModifyDate(String modifyDate) {
		this.modifyDate = modifyDate;
	}
	public double getSalePrice() {
		return salePrice;
	}
	public void setSalePrice(double salePrice) {
		this.salePrice = salePrice;
	}
	public int getBuyCount() {
		return buyCount;
	}
	public void setBuyCount(int buyCount) {
		this.buyCount = buyCount;
	}
	public int getMaxSupplyQty() {
		return maxSupplyQty;
	}
	public void setMaxSupplyQty(int maxSupplyQty) {
		this.maxSupplyQty = maxSupplyQty;
	}
	
	public String getItemNo() {
		return itemNo;
	}
	public void setItemNo(String itemNo) {
		this.itemNo = itemNo;
	}
	public String getItemName() {
		return itemName;
	}
	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
	public String getItemSize() {
		return itemSize;
	}
	public void setItemSize(String itemSize) {
		this.itemSize = itemSize;
	}
	public String getPicUrl() {
		return picUrl;
	}
	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}
	public String getDeliveryType() {
		return deliveryType;
	}
	public void setDeliveryType(String deliveryType) {
		this.deliveryType = deliveryType;
	}
	public String getItemClsno() {
		return itemClsno;
	}
	public void setItemClsno(String itemClsno) {
		this.itemClsno = itemClsno;
	}
	public double getSupcustLimit() {
		return supcustLimit;
	}
	public void setSupcustLimit(double supcustLimit) {
		this.supcustLimit = supcustLimit;
	}
	public String getUnit() {
		return unit;
	}
	public void setUnit(String unit) {
		this.unit = unit;
	}
	public double getPrice() {
		return price;
	}
	public void setPrice(double price) {
		this.price = price;
	}
	/**
	 * stockQty is a double while minSupplyQty, maxSupplyQty and supplySpec are ints, so comparing
	 * stock with those limits mixes floating and integer values; nothing here compares them.
	 */
	public double getStockQty() {
		return stockQty;
	}
	public void setStockQty(double stockQty) {
		this.stockQty = stockQty;
	}
	public int getMinSupplyQty() {
		return minSupplyQty;
	}
	public void setMinSupplyQty(int minSupplyQty) {
		this.minSupplyQty = minSupplyQty;
	}
	public String getItemSubno() {
		return itemSubno;
	}
	public void setItemSubno(String itemSubno) {
		this.itemSubno = itemSubno;
	}
	public int getSupplySpec() {
		return supplySpec;
	}
	public void setSupplySpec(int supplySpec) {
		this.supplySpec = supplySpec;
	}
	public String getSupcustNo() {
		return supcustNo;
	}
	public void setSupcustNo(String supcustNo) {
		this.supcustNo = supcustNo;
	}
	/**
	 * Stored as passed, with no check against the -1, 0 and positive meanings recorded on the
	 * field. Callers that enforce the purchase limit must test for -1 before treating the value as
	 * a count.
	 */
	public int getLimitedQty() {
		return limitedQty;
	}
	public void setLimitedQty(int limitedQty) {
		this.limitedQty = limitedQty;
	}
	/**
	 * startDate and endDate are stored as strings with no format or order check. Comparing them as
	 * strings matches time order only when both share one fixed-width format.
	 */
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
	/**
	 * promotionPrice, price and fsPromotionPrice are separate columns. Setting one never updates
	 * the others, so a promotion change must set each value it affects.
	 */
	public double getPromotionPrice() {
		return promotionPrice;
	}
	public void setPromotionPrice(double promotionPrice) {
		this.promotionPrice = promotionPrice;
	}
	public String getPromotionNo() {
		return promotionNo;
	}
	public void setPromotionNo(String promotionNo) {
		this.promotionNo = promotionNo;
	}
	public String getPromotionSheetNo() {
		return promotionSheetNo;
	}
	public void setPromotionSheetNo(String promotionSheetNo) {
		this.promotionSheetNo = promotionSheetNo;
	}
	public String getRatio() {
		return ratio;
	}
	public void setRatio(String ratio) {
		this.ratio = ratio;
	}
	public List<Gift> getGift() {
		return gift;
	}
	public void setGift(List<Gift> gift) {
		this.gift = gift;
	}
	public double getFsPromotionPrice() {
		return fsPromotionPrice;
	}
	public void setFsPromotionPrice(double fsPromotionPrice) {
		this.fsPromotionPrice = fsPromotionPrice;
	}
	public String getFsPromotionSheetNo() {
		return fsPromotionSheetNo;
	}
	public void setFsPromotionSheetNo(String fsPromotionSheetNo) {
		this.fsPromotionSheetNo = fsPromotionSheetNo;
	}
	public String getBuyflag() {
		return buyflag;
	}
	public void setBuyflag(String buyflag) {
		this.buyflag = buyflag;
	}
	public int getSerialNo() {
		return serialNo;
	}
	public void setSerialNo(int serialNo) {
		this.serialNo = serialNo;
	}
	public String getFillState() {
		return fillState;
	}
	public void setFillState(String fillState) {
		this.fillState = fillState;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getPlatform() {
		return platform;
	}
	public void setPlatform(String platform) {
		this.platform = platform;
	}
	public String getMinmonery() {
		return minmonery;
	}
	public void setMinmonery(String minmonery) {
		this.minmonery = minmonery;
	}
	public int getState() {
		return state;
	}
	public void setState(int state) {
		this.state = state;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getImageUrl() {
		return imageUrl;
	}
	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
	/**
	 * canExchange and alreadyExchange are independent ints, and nothing stops alreadyExchange
	 * exceeding canExchange. A remaining count derived as their difference can go negative; for
	 * example, 3 minus 5 gives -2.
	 */
	public int getCanExchange() {
		return canExchange;
	}
	public void setCanExchange(int canExchange) {
		this.canExchange = canExchange;
	}
	public int getAlreadyExchange() {
		return alreadyExchange;
	}
	public void setAlreadyExchange(int alreadyExchange) {
		this.alreadyExchange = alreadyExchange;
	}
	public String getSpecType() {
		return specType;
	}
	public void setSpecType(String specType) {
		this.specType = specType;
	}
	public String getParentItemNo() {
		return parentItemNo;
	}
	public void setParentItemNo(String parentItemNo) {
		this.parentItemNo = parentItemNo;
	}
	/**
	 * validStartDate and validEndDate are in-memory strings, with the same lack of format or order
	 * checks as the stored promotion dates.
	 */
	public String getValidStartDate() {
		return validStartDate;
	}
	public void setValidStartDate(String validStartDate) {
		this.validStartDate = validStartDate;
	}
	public String getValidEndDate() {
		return validEndDate;
	}
	public void setValidEndDate(String validEndDate) {
		this.validEndDate = validEndDate;
	}
	public String getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(String batchNo) {
		this.batchNo = batchNo;
	}
	public String getFlowNo() {
		return flowNo;
	}
	public void setFlowNo(String flowNo) {
		this.flowNo = flowNo;
	}
	/**
	 * buyQty and buyCount are separate in-memory ints. Setting one leaves the other unchanged, and
	 * both are 0 on any object loaded from the table.
	 */
	public int getBuyQty() {
		return buyQty;
	}
	public void setBuyQty(int buyQty) {
		this.buyQty = buyQty;
	}
	public String getCreateDate() {
		return createDate;
	}
	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
	/**
	 * sheetNo and createDate are in-memory only, unlike modifyDate, which is a stored column.
	 */
	public String getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(String sheetNo) {
		this.sheetNo = sheetNo;
	}
	public int getIscheck() {
		return ischeck;
	}
	public void setIscheck(int ischeck) {
		this.ischeck = ischeck;
	}
	public String getGiftFlag() {
		return giftFlag;
	}
	public void setGiftFlag(String giftFlag) {
		this.giftFlag = giftFlag;
	}
	/**
	 * groupNo is private yet ignored by LitePal, so the value set here is kept only on this object
	 * and is lost when the row is reloaded.
	 */
	public String getGroupNo() {
		return groupNo;
	}
	public void setGroupNo(String groupNo) {
		this.groupNo = groupNo;
	}
}
