/*
 * Caches row views: order number, date, time, money, goods count, state, and a layout.
 */
package com.bradavia.jjh.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

class Holder {
	TextView tv_orderNo, tv_date, tv_time, tv_money, tv_goodsCount,tv_orderState;
	LinearLayout lv_buy;
}
