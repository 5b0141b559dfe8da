/*
 * Lists search records, showing each record's item name and reusing a recycled row when one is
 * passed in.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Record;

import java.util.List;

/**
 * 搜索历史记录列表, one searched word per row.
 */
public class RecordAdpter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Record> records;

	public RecordAdpter(List<Record> records, Context context) {
		this.records = records;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.lv_recodle_item, null);
		}
		// Rows keep no holder, so the TextView is looked up on every bind.
		TextView tv_name = (TextView) view.findViewById(R.id.tv_name_recodle);
		tv_name.setText(records.get(position).getItemname());
		return view;
	}
}
