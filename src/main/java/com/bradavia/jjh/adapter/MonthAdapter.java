/*
 * Shows an array of strings as round month chips. The chip at selectIndex gets the blue_round
 * background and white text; the rest get blue_round_false and gray text. setSelectIndex only
 * stores the index, so chip colors change when the list redraws its rows.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;

public class MonthAdapter extends BaseAdapter {
	private String[] iv_month1;

	private LayoutInflater layoutinfa;

	private int selectIndex = 0;

	public MonthAdapter(Context context, String[] iv_month1) {
		this.iv_month1 = iv_month1;
		layoutinfa = LayoutInflater.from(context);
	}

	public int getCount() {
		return iv_month1.length;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	public Object getItem(int position) {
		return iv_month1[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutinfa.inflate(R.layout.lv_home, null);
		}

		// A new Holder is made on every call and never stored in the tag, so the views are looked
		// up each time, even when the row is reused.
		Holder holder = new Holder();

		holder.iv_month = (TextView) convertView.findViewById(R.id.tv_date);

		holder.iv_month.setText(iv_month1[position]);

		holder.temp = (LinearLayout) convertView.findViewById(R.id.ll_round);

		// Both branches set background and text color, so a recycled chip drops its old selected
		// look.
		if (position == selectIndex) {
			holder.temp.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(
					Color.parseColor("#ffffff"));
			holder.iv_month.setTextColor(baiseColor);
		} else {
			holder.temp.setBackgroundResource(R.drawable.blue_round_false);
			ColorStateList baiseColor = ColorStateList.valueOf(
					Color.parseColor("#9D9D9E"));
			holder.iv_month.setTextColor(baiseColor);
		}
		return convertView;
	}

	class Holder {
		TextView iv_month;

		LinearLayout temp;
	}
}
