/*
 * Lists exchange goods on the checkout screen, one row per Goods with name, item number, size,
 * already-exchanged quantity, unit price and line total. The unit price checks an "SD" promotion
 * within its dates first, then an fs promotion with buyflag "0", then the list price. The line
 * total is that unit price times getAlreadyExchange, formatted by Tools.getDouble.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

/** 类名：LV_Pay_ExchangeGoods <br/>
 * <br/>
 * 功能：结算界面，换购商品Adapter<br/>
 * <br/>*/
public class LV_Pay_ExchangeGoods extends BaseAdapter {
	private List<Goods> goodses;
	private LayoutInflater inflater;

	public LV_Pay_ExchangeGoods(List<Goods> goodses, Context context) {
		this.goodses = goodses;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// goodses must not be null; an empty list gives 0 like size() would.
		return goodses.isEmpty() ? 0 : goodses.size();
	}

	@Override
	public Object getItem(int position) {
		// An empty list yields null instead of an index exception.
		return goodses.isEmpty() ? null : goodses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Goods goods = goodses.get(position);
		Holder holder;
		// Views are looked up once per inflated row and reused from the tag afterwards.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_paygoods, null);
			holder = new Holder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.no = (TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.unitP = (TextView) convertView.findViewById(R.id.tv_price);
			holder.guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.Cnum = (TextView) convertView.findViewById(R.id.tv_count);
			holder.Cmoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.zeng = (TextView) convertView.findViewById(R.id.tv_isGift);
			convertView.setTag(holder);
		} else
			holder = (Holder) convertView.getTag();
		holder.name.setText(goods.getItemName());
		holder.no.setText(goods.getItemNo());
		long currentTimeMillis = System.currentTimeMillis();
		long startTimestamp = Tools.getTimestamp(goods.getStartDate());
		long endTimestamp = Tools.getTimestamp(goods.getEndDate());
		
		// Date window is inclusive at both ends; e.g. promotion price 4.5 with 2 exchanged shows
		// ¥4.5 and a total from Tools.getDouble(9.0).
		if (goods.getPromotionSheetNo()!= null && currentTimeMillis >= startTimestamp
				&& currentTimeMillis <= endTimestamp && goods.getPromotionSheetNo().startsWith("SD")) {
			holder.unitP.setText("¥" + goods.getPromotionPrice());
			holder.Cmoney.setText("¥" + Tools.getDouble(goods.getPromotionPrice() * goods.getAlreadyExchange()));
		} else if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
			holder.unitP.setText("¥" + goods.getPromotionPrice() );
			holder.Cmoney.setText("¥" + Tools.getDouble(goods.getPromotionPrice() * goods.getAlreadyExchange()));
		} else {
			holder.unitP.setText("¥" + goods.getPrice());
			holder.Cmoney.setText("¥" + Tools.getDouble(goods.getPrice() * goods.getAlreadyExchange()));
		}
		holder.guige.setText(goods.getItemSize() + "");
		holder.Cnum.setText(goods.getAlreadyExchange() + "");
		
		return convertView;
	}

	/** 控件Holder */
	class Holder {
		TextView name, no, unitP, guige, Cnum, Cmoney, zeng;
	}
}
