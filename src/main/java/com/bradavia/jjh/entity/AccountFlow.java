/*
 * Holds one account-flow record as a LitePal model: extending DataSupport lets the LitePal ORM map
 * these fields to a table and save or query them, and Serializable lets the object be written to a
 * byte stream.
 */
package com.bradavia.jjh.entity;

import java.io.Serializable;

import org.litepal.crud.DataSupport;

public class AccountFlow extends DataSupport implements Serializable {

    /**
     * Fixed so that serialized copies stay readable after recompiling; change it only when the
     * fields change in a way that breaks reading older copies.
     */
    private static final long serialVersionUID = 7497700666544089595L;

    private String sheetNo;//单号
    private double busiAmt;//扣费金额
    private double busiFrozenAmt;//剩余金额
    private String memo;
    /**
     * Kept as plain text; no date parsing or format check happens in this class.
     */
    private String createDate;

    public double getBusiFrozenAmt() {
        return busiFrozenAmt;
    }

    public void setBusiFrozenAmt(double busiFrozenAmt) {
        this.busiFrozenAmt = busiFrozenAmt;
    }

    public String getSheetNo() {
        return sheetNo;
    }

    public void setSheetNo(String sheetNo) {
        this.sheetNo = sheetNo;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public double getBusiAmt() {
        return busiAmt;
    }

    public void setBusiAmt(double busiAmt) {
        this.busiAmt = busiAmt;
    }


}
