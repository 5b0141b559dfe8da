/*
 * Binds order-line Detail items to R.layout.adapter_paygoods rows, reusing recycled rows through a
 * Holder kept in the view's tag. Gift lines (isGift "2") show the gift marker, the zsQty quantity
 * and a fixed zero amount. Other lines hide the marker and show yhQty and subAmt formatted through
 * Tools.getDouble2. Name, item number, price and size are filled the same way for both kinds of
 * line.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Detail;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class B2BOrderGoodsAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Detail> details;
	
	public B2BOrderGoodsAdapter(Context context,List<Detail> details){
		this.inflater=LayoutInflater.from(context);
		this.details = details;
	}
	
	@Override
	public int getCount() {
		return details==null?0:details.size();
	}

	@Override
	public Object getItem(int position) {
		return details.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Detail d = details.get(position);
		Holder holder = null;
		if(convertView==null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_paygoods, null);
			holder.tv_isGift = (TextView) convertView.findViewById(R.id.tv_isGift);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_itemNo = (TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		//zsQty 总应发数量   yhQty订单行商品购买数量
		if("2".equals(d.getIsGift())){//是否赠品
			holder.tv_isGift.setVisibility(View.VISIBLE);
			holder.tv_count.setText(d.getZsQty()+"");
			holder.tv_money.setText("¥0.0");
		}else{
			holder.tv_isGift.setVisibility(View.GONE);
			holder.tv_count.setText(d.getYhQty()+"");
			holder.tv_money.setText("¥"+ Tools.getDouble2(Double.valueOf(d.getSubAmt())));
		}
		holder.tv_name.setText(d.getItemName());
		holder.tv_itemNo.setText(d.getItemNo());
		holder.tv_price.setText("¥"+d.getPrice());
		holder.tv_guige.setText(d.getItemSize());
		return convertView;
	}

	/**
	 * Caches the row's views after inflation so later binds of a recycled row skip findViewById.
	 */
	class Holder{
		TextView tv_isGift,tv_name,tv_itemNo,tv_price,tv_guige,tv_count,tv_money;
	}
}
