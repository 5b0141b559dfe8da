/*
 * Binds a list of Master orders to rows of R.layout.adapter_b2border. getView reuses a recycled
 * row through the holder kept in its tag and fills the order number, the date and time, a state
 * label, the item count and the paid amount. It then sets the lv_buy area to open an activity that
 * carries the Master. Orders in state "3" or "5" go to B2BReceiveActivity, and every other state
 * goes to B2BOrderDetailActivity. A null list gives zero rows, but getItem and getView expect a
 * non-null list.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.B2BReceiveActivity;
import com.bradavia.jjh.entity.Master;

import java.util.List;

public class B2BIndentAdapter extends BaseAdapter{
	private LayoutInflater inflater;
	private List<Master> masters;
	private Context context;
	/**
	 * The context is kept for starting activities from row clicks. The list is held by reference,
	 * so changes to it show after the adapter is notified.
	 */
	public B2BIndentAdapter(Context context,List<Master> masters){
		this.inflater=LayoutInflater.from(context);
		this.masters = masters;
		this.context=context;
	}
	
	@Override
	public int getCount() {
		return masters==null?0:masters.size();
	}

	@Override
	public Object getItem(int position) {
		return masters.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// It is final so the click listener below captures this row's order and not whichever
		// order the view shows later.
		final Master master = masters.get(position);
		Holder holder = null;
		if(convertView==null){
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_b2border, null);
			holder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_orderState = (TextView) convertView.findViewById(R.id.tv_orderState);
			holder.tv_goodsCount = (TextView) convertView.findViewById(R.id.tv_goodsCount);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.lv_buy = (LinearLayout) convertView.findViewById(R.id.lv_buy);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		holder.tv_orderNo.setText(master.getOrderNo());
		// Characters 0–9 give the date part and 11–18 give the time part, skipping the separator
		// at index 10. A createDate shorter than 19 characters throws
		// StringIndexOutOfBoundsException.
		holder.tv_date.setText(master.getCreateDate().substring(0, 10));
		holder.tv_time.setText(master.getCreateDate().substring(11, 19));
		String isywy = "";
		// Orders from this sheet source get a suffix on every state label, so state 3 from this
		// source shows 已发货(业务推荐).
		if("yewuyuan".equals(master.getSheetSource())) isywy ="(业务推荐)";//业务员推荐的
		// Integer.valueOf throws NumberFormatException for a state that is not numeric. A number
		// outside 1–8 matches no case and leaves the label as the inflated or recycled row had it.
		switch (Integer.valueOf(master.getOrderState())) {
			case 1:
				holder.tv_orderState.setText("已提交"+isywy);
				break;
			case 2:
				holder.tv_orderState.setText("已拣货"+isywy);
				break;
			case 3:
				holder.tv_orderState.setText("已发货"+isywy);
				break;
			case 4:
				holder.tv_orderState.setText("已取消"+isywy);
				break;
			case 5:
				holder.tv_orderState.setText("已完成"+isywy);
				break;
			case 6:
				holder.tv_orderState.setText("拣货中"+isywy);
				break;
			case 7:
				holder.tv_orderState.setText("退货中"+isywy);
				break;
			case 8:
				holder.tv_orderState.setText("退货完成"+isywy);
				break;
		}
		holder.tv_goodsCount.setText("共"+master.getItemQty()+"件商品");
		holder.tv_money.setText("¥"+master.getRealPayAmt());
		// The listener is set again on every bind, because a recycled row would otherwise still
		// open the order it showed before.
		holder.lv_buy.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent;
				if("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())){
					intent = new Intent(context,B2BReceiveActivity.class);//我要收货
				}else{
					intent = new Intent(context,B2BOrderDetailActivity.class);//订单详情
				}
				intent.putExtra("master", master);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
