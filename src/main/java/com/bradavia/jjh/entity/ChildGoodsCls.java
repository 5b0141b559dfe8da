package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * 二级商品分类; its clsNo starts with the clsNo of its parent.
 */
public class ChildGoodsCls extends DataSupport {
	private String clsName;
	private String clsNo;

	public ChildGoodsCls() {
	}

	public ChildGoodsCls(String clsName, String clsNo) {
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
