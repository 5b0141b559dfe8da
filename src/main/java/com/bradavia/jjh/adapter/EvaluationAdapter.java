/*
 * Fills a list of cells from a string array and highlights the cell at selectIndex. The
 * highlighted cell gets the blue_round background, white date text and blue labels. Every other
 * cell gets blue_round_false and grey text. setSelectIndex only stores the index, so the list must
 * be refreshed before a new highlight shows.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;

public class EvaluationAdapter extends BaseAdapter {
	private LayoutInflater layoutinfa;
	private String [] iv_month1;
	/**
	 * Starts at 0, so the first entry is highlighted until setSelectIndex is called. An index
	 * outside the array highlights no cell.
	 */
	private int selectIndex = 0;
	int pos;
	
	public EvaluationAdapter(Context context, String [] iv_month1) {
		this.iv_month1 = iv_month1;
		layoutinfa = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		// The count follows the array passed to the constructor, which is held by reference.
		return iv_month1.length;
	}

	public void setSelectIndex(int i) {
		selectIndex = i;
	}

	@Override
	public Object getItem(int position) {
		return iv_month1[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = layoutinfa.inflate(R.layout.adapter_evaluation, null);

		}
		// A new Holder is filled on every call, so child views are looked up on each bind. Both
		// branches below set every colour and background so a reused view shows nothing from its
		// previous position.
		Holder holder = new Holder();
		holder.iv_month = (TextView) convertView.findViewById(R.id.tv_date);
		holder.iv_month.setText(iv_month1[position]);
		holder.ll_jiyue = (LinearLayout) convertView.findViewById(R.id.ll_jiyue);
		holder.tv_haopin = (TextView) convertView.findViewById(R.id.tv_haopin);
		holder.tv_haopinlv = (TextView) convertView.findViewById(R.id.tv_haopinlv);
		if (position == selectIndex) {
			holder.ll_jiyue.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(0xFFFFFFFF);
			ColorStateList bulesColor = ColorStateList.valueOf(0xFF0097FE);
			holder.iv_month.setTextColor(baiseColor);
			holder.tv_haopin.setTextColor(bulesColor);
			holder.tv_haopinlv.setTextColor(bulesColor);
		} else {
			holder.ll_jiyue.setBackgroundResource(R.drawable.blue_round_false);
			ColorStateList baiseColor = ColorStateList.valueOf(0xFF9D9D9E);
			holder.iv_month.setTextColor(baiseColor);
			holder.tv_haopin.setTextColor(baiseColor);
			holder.tv_haopinlv.setTextColor(baiseColor);
		}

		return convertView;
	}

	class Holder {
		TextView iv_month;
		LinearLayout ll_jiyue;
		TextView tv_haopin;
		TextView tv_haopinlv;
	}
}
