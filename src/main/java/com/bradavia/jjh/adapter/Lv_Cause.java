/*
 * Shows a list of cause strings in which one row, chosen by position through setIdext, is
 * highlighted in blue and the others are gray. The first row is highlighted by default. setIdext
 * does not notify the list, so a new index only shows once the rows are drawn again.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;

import java.util.List;

public class Lv_Cause extends BaseAdapter {

	private List<String> causes;
	private LayoutInflater inflater;
	/**
	 * Position of the highlighted row. It starts at 0, and a value outside the list range leaves
	 * every row gray.
	 */
	private int indext = 0;
	private Context context;
	public Lv_Cause(Context context, List<String> causes) {
		this.inflater = LayoutInflater.from(context);
		this.context=context;
		this.causes = causes;
	}
	public void setIdext(int i){
		this.indext=i;
	}
	@Override
	public int getCount() {
		return causes.size();
	}
	@Override
	public Object getItem(int position) {
		return causes.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Rows are reused without a holder, so the three child views are looked up again on every
		// call.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.lv_cause, null);
		}
		ImageView iv_up = (ImageView) convertView.findViewById(R.id.iv_up);			
		ImageView iv_down = (ImageView) convertView.findViewById(R.id.iv_down);
		TextView tv = (TextView) convertView.findViewById(R.id.tv_cause);
		tv.setText(causes.get(position));
		
		// Both branches set all four colors, so a reused row never keeps the look it had at its
		// previous position.
		if (position==indext) {
			tv.setTextColor(context.getResources().getColor(R.color.blue_text));
			iv_up.setBackgroundColor(context.getResources().getColor(R.color.blue_text));
			iv_down.setBackgroundColor(context.getResources().getColor(R.color.blue_text));
			tv.setBackgroundColor(context.getResources().getColor(R.color.babyblue));
		} else {
			tv.setTextColor(context.getResources().getColor(R.color.gray));
			iv_up.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
			iv_down.setBackgroundColor(context.getResources().getColor(R.color.line_gray));
			tv.setBackgroundColor(context.getResources().getColor(R.color.bai));
		}
		return convertView;
	}
}
