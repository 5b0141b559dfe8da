package com.bradavia.jjh.entity;

/**
 * One line of a customer order, an element of the items array kept in CustomerOrder.item.
 */
public class Item {
	private String itemNo;
	private String itemName;
	private double itemQty;
	private double price;
	private double itemAmt;

	public String getItemNo() {
		return itemNo;
	}

	public String getItemName() {
		return itemName;
	}

	public double getItemQty() {
		return itemQty;
	}

	public double getPrice() {
		return price;
	}

	public double getItemAmt() {
		return itemAmt;
	}
}
