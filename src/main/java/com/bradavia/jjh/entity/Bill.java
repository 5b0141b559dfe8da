/*
 * Carries the fields of one bill as a plain mutable object in which every field is private and
 * reached through a matching getter and setter. There is no constructor logic, validation or
 * derived value, so each accessor only stores or returns one field. Most amounts, flags and codes
 * are held as text, while shouldAmt, sheetAmt and totalShouldAmt are doubles. The four date fields
 * use their own CheckDate, CreateDate, ModifyDate and WorkDate types. Unlike a LitePal model, the
 * class extends no base class and implements no interface.
 */
package com.bradavia.jjh.entity;

public class Bill {
   /**
    * The leading underscore is part of the name in the field and in set_index/get_index, as it is
    * for _state and _uid; renaming any of them changes the property name seen through the
    * accessors.
    */
   private String _index;
  private String accountFlowNo;
  /**
   * alreadyAmt, asAmt and ayAmt are amounts kept as text, like feeRate, operFee and rewardAmt;
   * nothing here parses them, so a caller doing arithmetic must convert them and cope with null or
   * non-numeric values.
   */
  private String alreadyAmt;
  private String asAmt;
  private String ayAmt;
  private String aySheetNo;
  private String busiCode;
  private String cardId;
  private String feeRate;
  private String operFee;
  private String payWay;
  private String rewardAmt;
  private String rewardCode;
  /**
   * One of three double fields, with sheetAmt and totalShouldAmt; an unset double reads 0.0 while
   * an unset String reads null, so a zero here cannot be told apart from a value that was never
   * set.
   */
  private double shouldAmt;
  private String state;
  private String transportType;
  private String voucherFlowNo;
  private String voucherOrderNo;


    public void set_index(String _index) {
        this._index = _index;
    }

    public String getAccountFlowNo() {
        return accountFlowNo;
    }

    public void setAccountFlowNo(String accountFlowNo) {
        this.accountFlowNo = accountFlowNo;
    }

    public String getAlreadyAmt() {
        return alreadyAmt;
    }

    public void setAlreadyAmt(String alreadyAmt) {
        this.alreadyAmt = alreadyAmt;
    }

    public String getAsAmt() {
        return asAmt;
    }

    public void setAsAmt(String asAmt) {
        this.asAmt = asAmt;
    }

    public String getAyAmt() {
        return ayAmt;
    }

    public void setAyAmt(String ayAmt) {
        this.ayAmt = ayAmt;
    }

    public String getAySheetNo() {
        return aySheetNo;
    }

    public void setAySheetNo(String aySheetNo) {
        this.aySheetNo = aySheetNo;
    }

    public String getBusiCode() {
        return busiCode;
    }

    public void setBusiCode(String busiCode) {
        this.busiCode = busiCode;
    }

    public String getCardId() {
        return cardId;
    }

    public void setCardId(String cardId) {
        this.cardId = cardId;
    }

    public String getFeeRate() {
        return feeRate;
    }

    public void setFeeRate(String feeRate) {
        this.feeRate = feeRate;
    }

    public String getOperFee() {
        return operFee;
    }

    public void setOperFee(String operFee) {
        this.operFee = operFee;
    }

    public String getPayWay() {
        return payWay;
    }

    public void setPayWay(String payWay) {
        this.payWay = payWay;
    }

    public String getRewardAmt() {
        return rewardAmt;
    }

    public void setRewardAmt(String rewardAmt) {
        this.rewardAmt = rewardAmt;
    }

    public String getRewardCode() {
        return rewardCode;
    }

    public void setRewardCode(String rewardCode) {
        this.rewardCode = rewardCode;
    }

    public double getShouldAmt() {
        return shouldAmt;
    }

    public void setShouldAmt(double shouldAmt) {
        this.shouldAmt = shouldAmt;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getTransportType() {
        return transportType;
    }

    public void setTransportType(String transportType) {
        this.transportType = transportType;
    }


    public String getVoucherFlowNo() {
        return voucherFlowNo;
    }

    public void setVoucherFlowNo(String voucherFlowNo) {
        this.voucherFlowNo = voucherFlowNo;
    }

    public String getVoucherOrderNo() {
        return voucherOrderNo;
    }

    public void setVoucherOrderNo(String voucherOrderNo) {
        this.voucherOrderNo = voucherOrderNo;
    }

    /**
     * This getter closes the first group of accessors, whose fields are declared at the top; the
     * accessors below use fields declared at the end of the class.
     */
    public String get_index() {
        return _index;
    }
  /**
   * Java resolves fields wherever they are declared in the class body, so these accessors compile
   * even though _state and the fields after it appear only further down.
   */
  public void set_state(String _state) {
    this._state = _state;
  }
  public String get_state() {
    return _state;
  }
  public void set_uid(String _uid) {
    this._uid = _uid;
  }
  public String get_uid() {
    return _uid;
  }
  public void setAccNo(String accNo) {
    this.accNo = accNo;
  }
  public String getAccNo() {
    return accNo;
  }
  public void setApproveFlag(String approveFlag) {
    this.approveFlag = approveFlag;
  }
  public String getApproveFlag() {
    return approveFlag;
  }
  public void setAsSheetNo(String asSheetNo) {
    this.asSheetNo = asSheetNo;
  }
  public String getAsSheetNo() {
    return asSheetNo;
  }
  public void setBranchNo(String branchNo) {
    this.branchNo = branchNo;
  }
  public String getBranchNo() {
    return branchNo;
  }
  /**
   * Stores the CheckDate reference as passed, so getCheckDate hands back the same object and
   * changes made through it show up in this Bill; the same holds for createDate, modifyDate and
   * workDate.
   */
  public void setCheckDate(CheckDate checkDate) {
    this.checkDate = checkDate;
  }
  public CheckDate getCheckDate() {
    return checkDate;
  }
  public void setCheckFlag(String checkFlag) {
    this.checkFlag = checkFlag;
  }
  public String getCheckFlag() {
    return checkFlag;
  }
  public void setCheckMan(String checkMan) {
    this.checkMan = checkMan;
  }
  public String getCheckMan() {
    return checkMan;
  }
  public void setConfirmMan(String confirmMan) {
    this.confirmMan = confirmMan;
  }
  public String getConfirmMan() {
    return confirmMan;
  }
  /**
   * Takes a CreateDate object rather than a String, so code that fills createDate from text must
   * first build that object.
   */
  public void setCreateDate(CreateDate createDate) {
    this.createDate = createDate;
  }
  public CreateDate getCreateDate() {
    return createDate;
  }
  public void setId(String id) {
    this.id = id;
  }
  public String getId() {
    return id;
  }
  public void setMemo(String memo) {
    this.memo = memo;
  }
  public String getMemo() {
    return memo;
  }
  public void setModifyDate(ModifyDate modifyDate) {
    this.modifyDate = modifyDate;
  }
  public ModifyDate getModifyDate() {
    return modifyDate;
  }
  public void setOperId(String operId) {
    this.operId = operId;
  }
  public String getOperId() {
    return operId;
  }

  public void setSettleAmt(String settleAmt) {
    this.settleAmt = settleAmt;
  }
  public String getSettleAmt() {
    return settleAmt;
  }
  public void setSettleApproveFlag(String settleApproveFlag) {
    this.settleApproveFlag = settleApproveFlag;
  }
  public String getSettleApproveFlag() {
    return settleApproveFlag;
  }
  /**
   * A double like shouldAmt, unlike settleAmt and sheetTaxAmt, which stay text.
   */
  public void setSheetAmt(double sheetAmt) {
    this.sheetAmt = sheetAmt;
  }
  public double getSheetAmt() {
    return sheetAmt;
  }
  public void setSheetNo(String sheetNo) {
    this.sheetNo = sheetNo;
  }
  public String getSheetNo() {
    return sheetNo;
  }
  public void setSheetQty(String sheetQty) {
    this.sheetQty = sheetQty;
  }
  public String getSheetQty() {
    return sheetQty;
  }
  public void setSheetTaxAmt(String sheetTaxAmt) {
    this.sheetTaxAmt = sheetTaxAmt;
  }
  public String getSheetTaxAmt() {
    return sheetTaxAmt;
  }
  public void setSource(String source) {
    this.source = source;
  }
  public String getSource() {
    return source;
  }
  public void setTotalOperFee(String totalOperFee) {
    this.totalOperFee = totalOperFee;
  }
  public String getTotalOperFee() {
    return totalOperFee;
  }
  public void setTotalRewardAmt(String totalRewardAmt) {
    this.totalRewardAmt = totalRewardAmt;
  }
  public String getTotalRewardAmt() {
    return totalRewardAmt;
  }
  /**
   * The class keeps no link between totalShouldAmt and shouldAmt, or between totalOperFee and
   * operFee; any relation between them is set by whoever fills the object.
   */
  public void setTotalShouldAmt(double totalShouldAmt) {
    this.totalShouldAmt = totalShouldAmt;
  }
  public double getTotalShouldAmt() {
    return totalShouldAmt;
  }
  public void setTransNo(String transNo) {
    this.transNo = transNo;
  }
  public String getTransNo() {
    return transNo;
  }
  public void setType(String type) {
    this.type = type;
  }
  public String getType() {
    return type;
  }
  public void setWorkDate(WorkDate workDate) {
    this.workDate = workDate;
  }
  public WorkDate getWorkDate() {
    return workDate;
  }

  /**
   * Declared after the accessors that use them; moving this block to the top of the class would
   * not change behaviour.
   */
  private String _state;

  private String _uid;

  private String accNo;

  private String asSheetNo;

  private String approveFlag;

  private String branchNo;

  /**
   * The four date fields hold CheckDate, CreateDate, ModifyDate and WorkDate objects, and each
   * stays null until its setter is called.
   */
  private CheckDate checkDate;

  private String checkFlag;

  private String checkMan;

  private String confirmMan;

  private CreateDate createDate;

  private String id;

  private String memo;

  private ModifyDate modifyDate;

  private String operId;



  private String settleAmt;

  private String settleApproveFlag;

  private double sheetAmt;

  private String sheetNo;

  private String sheetQty;

  private String sheetTaxAmt;

  private String source;

  private String totalOperFee;

  private String totalRewardAmt;

  private double totalShouldAmt;

  private String transNo;

  private String type;

  private WorkDate workDate;

}
