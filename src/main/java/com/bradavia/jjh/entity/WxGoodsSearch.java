package com.bradavia.jjh.entity;

/**
 * Web-shop goods search; only the goods element type is used.
 */
public class WxGoodsSearch {

	/**
	 * One web-shop goods (searchWxItemByCls reply). status containing "0" means not on sale;
	 * picUrl may be a comma-separated list of image paths.
	 */
	public static class GoodsDetail {
		private String itemNo;
		private String itemName;
		private String itemSize;
		private double price;
		private String status;
		private String picUrl;

		public String getItemNo() {
			return itemNo;
		}

		public String getItemName() {
			return itemName;
		}

		public String getItemSize() {
			return itemSize;
		}

		public double getPrice() {
			return price;
		}

		public String getStatus() {
			return status;
		}

		public String getPicUrl() {
			return picUrl;
		}
	}
}
