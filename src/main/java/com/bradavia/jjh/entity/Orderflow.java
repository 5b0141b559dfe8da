package com.bradavia.jjh.entity;

/**
 * One step of a B2B order's status flow (orderStatus reply). createDate is "date time".
 */
public class Orderflow {
	private String createDate;
	private String status;
	private String operDesc;

	public String getCreateDate() {
		return createDate;
	}

	public String getStatus() {
		return status;
	}

	public String getOperDesc() {
		return operDesc;
	}
}
