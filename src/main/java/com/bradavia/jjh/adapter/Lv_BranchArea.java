/*
 * Supplies a list view with one row per BranchArea, each row showing only its branch class name.
 * Rows are reused through a Holder kept in the view's tag, so the id lookup happens once per
 * inflated row.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.BranchArea;

import java.util.List;

public class Lv_BranchArea extends BaseAdapter {
	private List<BranchArea> branchAreas;
	private LayoutInflater inflater;
	class Holder{
		TextView tv_branchArea;
	}
	public Lv_BranchArea(List<BranchArea> branchAreas,Context context) {
		this.branchAreas = branchAreas; 
		inflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so the list view asks for no rows and getView never indexes
		// the null list.
		return branchAreas==null?0:branchAreas.size();
	}
	@Override
	public Object getItem(int position) {
		return branchAreas.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BranchArea branchArea = branchAreas.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.lv_brancharea, null);
			holder.tv_branchArea = (TextView) convertView.findViewById(R.id.tv_branchArea);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_branchArea.setText(branchArea.getBranchClsname());
		return convertView;
	}

}
