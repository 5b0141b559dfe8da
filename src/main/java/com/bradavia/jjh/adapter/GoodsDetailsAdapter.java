/*
 * Shows one row per promotion string. The first character picks the badge and the remaining
 * characters are the text, and every call inflates a fresh row.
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

/**
 * 商品详情的促销活动列表. Each line starts with its kind: "1" 买赠 (badge maizenghuodong), "2" 特价
 * (badge tejia); the rest of the line is the text shown.
 */
public class GoodsDetailsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<String> promotions;

	public GoodsDetailsAdapter(List<String> promotions, Context context) {
		this.promotions = promotions;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return promotions == null ? 0 : promotions.size();
	}

	@Override
	public Object getItem(int position) {
		return promotions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a new row is inflated for every position.
		View v = inflater.inflate(R.layout.adapter_goodsdetail, null);
		ImageView tupian = (ImageView) v.findViewById(R.id.tupian);
		TextView wenzi = (TextView) v.findViewById(R.id.wenzi);
		String promotion = promotions.get(position);
		// Only a leading "1" picks the 买赠 badge; "2" and any other kind get the 特价 badge.
		if (promotion.startsWith("1")) {
			tupian.setBackgroundResource(R.drawable.maizenghuodong);
		} else {
			tupian.setBackgroundResource(R.drawable.tejia);
		}
		// The kind character is dropped: "1买二赠一" shows "买二赠一". Each entry needs at least that one
		// character.
		wenzi.setText(promotion.substring(1));
		return v;
	}
}
