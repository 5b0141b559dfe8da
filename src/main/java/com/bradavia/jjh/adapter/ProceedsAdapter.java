/*
 * Shows an array of strings as round chips in the lv_proceeds layout. The chip at selectIndex gets
 * the blue_round background and white text; the rest get blue_round_false and gray text.
 * setSelectIndex only records the index, so colors change the next time rows are drawn.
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

public class ProceedsAdapter extends BaseAdapter{
	private String[] iv_month1;
	private LayoutInflater layoutinfa;
	private int selectIndex = 0;
	
	public ProceedsAdapter(Context context, String[] iv_month1) {
		this.iv_month1=iv_month1;
		layoutinfa = LayoutInflater.from(context);
	}
	
	public int getCount() {
		return iv_month1.length;
	}

	public Object getItem(int position) {
		return iv_month1[position];
	}
	
	public void setSelectIndex(int i){
		   selectIndex=i;
	  }
	
	public long getItemId(int position) {
		return position;
	}
		
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView==null) {
			convertView = layoutinfa.inflate(R.layout.lv_proceeds, null);
		}
		
		// The Holder is rebuilt on every call and never set as the tag, so view lookups repeat for
		// reused rows.
		Holder holder = new Holder();
		
		holder.iv_month = (TextView) convertView.findViewById(R.id.tv_date);
		holder.ll_shouyi=(LinearLayout) convertView.findViewById(R.id.ll_shouyi);
		holder.iv_month.setText(iv_month1[position]);
		
		// Each branch sets background and text color, so a recycled chip never keeps the previous
		// selection.
		if (position==selectIndex) {
			holder.ll_shouyi.setBackgroundResource(R.drawable.blue_round);
			ColorStateList baiseColor = ColorStateList.valueOf(Color.parseColor("#ffffff"));
			holder.iv_month.setTextColor(baiseColor);
		}else{
			holder.ll_shouyi.setBackgroundResource(R.drawable.blue_round_false);
			ColorStateList baiseColor = ColorStateList.valueOf(Color.parseColor("#9D9D9E"));
			holder.iv_month.setTextColor(baiseColor);
		}
		return convertView;
	}

	class Holder{
		TextView iv_month;
		LinearLayout ll_shouyi;

	}
}
