/*
 * Backs a two-level category list in which parent categories are groups and childClses holds each
 * group's children at the same index. Group and child rows inflate one shared layout and toggle
 * which part of it is visible. The highlighted group and child come from two indices set by
 * setIndex. That method only stores them, so rows show a change the next time they are bound.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.ParentGoodsCls;

import java.util.List;

public class FragmentGoodsClsAdapter extends BaseExpandableListAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<ParentGoodsCls> parentClses;
	private List<List<ChildGoodsCls>> childClses;
	/**
	 * Both start at 0, so until setIndex is called the first group and its first child are
	 * highlighted.
	 */
	private int parentClsIndex=0;
	private int childClsIndex=0;
	
	
	class Holder {
		private TextView tv_parentCls, tv_childCls;
		private LinearLayout ll_childCls;
		private View v_blue;
	}

	public FragmentGoodsClsAdapter(List<ParentGoodsCls> parentClses, List<List<ChildGoodsCls>> childClses, Context context) {
		super();
		this.parentClses = parentClses;
		this.childClses = childClses;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}
	
	public void setIndex(int parentClsIndex,int childClsIndex){
		this.parentClsIndex=parentClsIndex;
		this.childClsIndex=childClsIndex;
	}

	@Override
	public int getGroupCount() {
		return parentClses == null ? 0 : parentClses.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// childClses needs an entry for every group index; a null inner list counts as no
		// children.
		return childClses.get(groupPosition) == null ? 0 : childClses.get(
				groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return parentClses.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return childClses.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are the child position alone, so they repeat across groups.
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final ParentGoodsCls parentCls = parentClses.get(groupPosition);
		Holder holder;

		// A group Holder looks up only tv_parentCls and ll_childCls; tv_childCls and v_blue stay
		// null in it.
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_goodscls, null);
			holder.tv_parentCls = (TextView) convertView
					.findViewById(R.id.tv_parentCls);
			holder.ll_childCls = (LinearLayout) convertView
					.findViewById(R.id.ll_childCls);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		if(parentClsIndex==groupPosition){
			holder.tv_parentCls.setBackgroundColor(context.getResources().getColor(R.color.bai));
			holder.tv_parentCls.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			holder.tv_parentCls.setBackgroundColor(context.getResources().getColor(R.color.ce8e8e8));
			holder.tv_parentCls.setTextColor(context.getResources().getColor(R.color.c333));
		}

		holder.tv_parentCls.setText(parentCls.getClsName());
		// Hides the child part so the group row shows only the parent label.
		holder.ll_childCls.setVisibility(View.GONE);
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildGoodsCls childCls = childClses.get(groupPosition).get(
				childPosition);
		Holder holder;

		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_goodscls, null);
			holder.tv_parentCls = (TextView) convertView
					.findViewById(R.id.tv_parentCls);
			holder.ll_childCls = (LinearLayout) convertView
					.findViewById(R.id.ll_childCls);
			holder.tv_childCls = (TextView) convertView.findViewById(R.id.tv_childCls);
			holder.v_blue = convertView.findViewById(R.id.v_blue);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Reverses the group setup: the parent label is hidden and the child part shown.
		holder.tv_parentCls.setVisibility(View.GONE);
		holder.ll_childCls.setVisibility(View.VISIBLE);
		holder.tv_childCls.setText(childCls.getClsName());
		
		// Only the child at childClsIndex within the group at parentClsIndex is marked.
		if(groupPosition==this.parentClsIndex&&childPosition==this.childClsIndex){
			holder.v_blue.setVisibility(View.VISIBLE);
			holder.tv_childCls.setTextColor(context.getResources().getColor(R.color.blue));
		}else{
			holder.v_blue.setVisibility(View.INVISIBLE);
			holder.tv_childCls.setTextColor(context.getResources().getColor(R.color.c333));
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
