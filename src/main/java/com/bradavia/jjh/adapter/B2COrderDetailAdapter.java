/*
 * Turns a list of Item into list rows. getView reuses a recycled row and the Holder cached in its
 * tag when the list passes one in, and inflates a new row otherwise.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Item;

import java.util.List;

/**
 * Lists the goods of one web-shop customer order: name, quantity and line amount.
 */
public class B2COrderDetailAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Item> items;

	public B2COrderDetailAdapter(Context context, List<Item> items) {
		this.inflater = LayoutInflater.from(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view then asks for no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check here, because the list only asks for positions below getCount.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = items.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_b2corder_detail, null);
			holder.pro_name = (TextView) convertView.findViewById(R.id.pro_name);
			holder.pro_number = (TextView) convertView.findViewById(R.id.pro_number);
			holder.pro_money = (TextView) convertView.findViewById(R.id.pro_money);
			// The tag carries the holder, so the cast on reuse works for any row this adapter
			// made.
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.pro_name.setText(item.getItemName());
		// Quantities are doubles, so a quantity of 2 shows as "2.0".
		holder.pro_number.setText(item.getItemQty() + "");
		// An amount of 12.5 shows as "¥12.5"; the value is not rounded or formatted.
		holder.pro_money.setText("¥" + item.getItemAmt());
		return convertView;
	}

	/**
	 * Caches the row's views so findViewById runs only when a row is first inflated.
	 */
	class Holder {
		TextView pro_name, pro_number, pro_money;
	}
}
