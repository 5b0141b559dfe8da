package com.bradavia.jjh.entity;

/**
 * One step of a customer order's history, an element of CustomerOrder.operatorJson.
 * operateTime is "date time".
 */
public class Operator {
	private String operateTime;
	private String operateType;
	private String operator;

	public String getOperateTime() {
		return operateTime;
	}

	public String getOperateType() {
		return operateType;
	}

	public String getOperator() {
		return operator;
	}
}
