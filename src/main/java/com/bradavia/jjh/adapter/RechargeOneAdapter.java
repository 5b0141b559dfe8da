/*
 * Lists recharge amounts, each row pairing the entry of moneys at a position with the entry of
 * couponMoneys at the same position. The last row hides its coupon text. A fresh row is inflated
 * on every call, so convertView is ignored.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;

import java.util.List;

public class RechargeOneAdapter extends BaseAdapter {
	private List<String> moneys;
	private List<String> couponMoneys;
	private LayoutInflater inflater;
	public RechargeOneAdapter(List<String> moneys,List<String> couponMoneys,Context context) {
		this.moneys = moneys;
		this.couponMoneys = couponMoneys;
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return moneys==null?0:moneys.size();
	}
	@Override
	public Object getItem(int position) {
		return moneys.get(position);
	}
	@Override
	public long getItemId(int position) {
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = inflater.inflate(R.layout.adapter_rechargeone, null);
		TextView tv_money = (TextView) v.findViewById(R.id.tv_money);
		TextView tv_couponMoney = (TextView) v.findViewById(R.id.tv_couponMoney);
		tv_money.setText(moneys.get(position));
		// couponMoneys is read even for the last row, so it needs at least as many entries as
		// moneys, or get throws IndexOutOfBoundsException.
		tv_couponMoney.setText(couponMoneys.get(position));
		// Only the last row hides the coupon text. Rows are never reused, so the others need no
		// reset to VISIBLE.
		if (position==moneys.size()-1) {
			tv_couponMoney.setVisibility(View.GONE);
		}
		return v;
	}

}
