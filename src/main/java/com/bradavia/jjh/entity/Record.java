/*
 * A LitePal table with one text column, Itemname, read and written through plain accessors.
 */
package com.bradavia.jjh.entity;

import org.litepal.crud.DataSupport;

public class Record extends DataSupport {
	private String Itemname;

	public String getItemname() {
		return Itemname;
	}

	public void setItemname(String itemname) {
		Itemname = itemname;
	}
}
