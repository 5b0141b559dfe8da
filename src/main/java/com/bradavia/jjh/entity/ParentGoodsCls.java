/*
 * Top-level goods category, stored with LitePal; each ChildGoodsCls code begins with one of these
 * clsNo values.
 */
package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * 一级商品分类.
 */
public class ParentGoodsCls extends DataSupport {
	private String clsName;
	private String clsNo;

	public ParentGoodsCls() {
	}

	public ParentGoodsCls(String clsName, String clsNo) {
		this.clsName = clsName;
		this.clsNo = clsNo;
	}

	public String getClsName() {
		return clsName;
	}

	public String getClsNo() {
		return clsNo;
	}
}
