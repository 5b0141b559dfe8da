package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

/**
 * 收藏的商品. Only the item number is kept; callers look it up in the Goods table by itemno.
 */
public class CollectGoods extends DataSupport {
	private String itemno;

	public CollectGoods() {
	}

	public CollectGoods(String itemno) {
		this.itemno = itemno;
	}

	public String getItemno() {
		return itemno;
	}
}
