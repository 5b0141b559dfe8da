/*
 * Lists the shopping car's orders in a popup, one row per CarContentView that has goods, with type
 * icon, platform, goods count, total and a pay button. The constructor copies the given views into
 * its own list and filters out empty ones, so later changes to the caller's list are not seen. Row
 * text is read back from each order's OrderView widgets rather than recomputed. The pay button is
 * enabled only when the shown total reaches the shown minimum, and tapping it hands the order to
 * ShoppingCarActivity.verifyGoodses.
 */
package com.bradavia.jjh.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.view.CarContentView;

import java.util.ArrayList;
import java.util.List;

/**
 * carPopup 弹出的时候所需的PopuAdapter
 */
public class CarPopupAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ShoppingCarActivity activity;
	private List<CarContentView> contentViews = new ArrayList<CarContentView>();

	public CarPopupAdapter(ShoppingCarActivity activity, List<CarContentView> contentViews) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.contentViews.addAll(contentViews);
		filter();
	}
	
	/*去掉没有商品的订单*/
	private void filter() {
		// Decrementing i after a removal re-checks the element that shifted into that index. With
		// [emptyA, emptyB, C], both A and B are removed and C stays.
		for(int i = 0; i < contentViews.size(); i++) {
			if(contentViews.get(i).goodses == null || contentViews.get(i).goodses.isEmpty()) {
				contentViews.remove(i);
				i--;
			}
		}
	}

	@Override
	public int getCount() {
		return contentViews == null ? 0 : contentViews.size();
	}

	@Override
	public Object getItem(int position) {
		return contentViews == null ? null : contentViews.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final CarContentView contentView = contentViews.get(position);
		Holder holder;
		if(convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_carpopup, null);
			holder.iv_orderType = (ImageView) convertView.findViewById(R.id.iv_orderType);
			holder.tv_platform = (TextView) convertView.findViewById(R.id.tv_platform);
			holder.tv_goodsCount = (TextView) convertView.findViewById(R.id.tv_goodsCount);
			holder.tv_orderPrice = (TextView) convertView.findViewById(R.id.tv_orderPrice);
			holder.tv_goPay = (TextView) convertView.findViewById(R.id.tv_goPay);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		/*填充数据*/
		if(contentView.orderType == 0) { /*普通商品*/
			// orderType 0, 1 and 2 each pick an icon. Any other value leaves whatever icon the
			// recycled row last had.
			holder.iv_orderType.setBackgroundResource(R.drawable.normal);
		} else if(contentView.orderType == 1) { /*冷藏商品*/
			holder.iv_orderType.setBackgroundResource(R.drawable.refrigeration);
		} else if(contentView.orderType == 2) { /*生鲜商品*/
			holder.iv_orderType.setBackgroundResource(R.drawable.rection);
		}
		
		/*填充平台名称*/
		holder.tv_platform.setText(contentView.orderView.getTv_platform().getText().toString());
		/*填充商品数量*/
		holder.tv_goodsCount.setText(contentView.orderView.getTv_goodsCount().getText().toString()+"商品");
		
		/*填充总金额及判断达到起送价时候支持结算*/
		holder.tv_orderPrice.setText(contentView.orderView.getTv_orderPrice().getText().toString());
		// Both amounts are parsed from displayed text: "¥" is stripped from the minimum and "共¥"
		// from the total, so "共¥58.5" gives 58.5. Text in any other form makes Double.valueOf
		// throw NumberFormatException.
		double minMoney = Double.valueOf(contentView.orderView.getTv_minMoney().getText().toString().trim().replace("¥", ""));
		double orderPrice = Double.valueOf(holder.tv_orderPrice.getText().toString().trim().replace("共¥", ""));
		// A total exactly equal to the minimum is enough to allow payment.
		if(orderPrice >= minMoney) {
			holder.tv_goPay.setEnabled(true);
			holder.tv_goPay.setBackgroundColor(activity.getResources().getColor(R.color.blue));
		} else {
			holder.tv_goPay.setEnabled(false);
			holder.tv_goPay.setBackgroundColor(activity.getResources().getColor(R.color.gray));
		}
		
		/*填充事件*/
		holder.tv_goPay.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures this position's contentView, which is why the listener is set again on
				// every bind of a recycled row.
				activity.verifyGoodses(contentView.orderType, contentView.goodses, contentView);
			}
		});
		return convertView;
	}

	class Holder {
		ImageView iv_orderType;
		TextView tv_platform;
		TextView tv_goodsCount;
		TextView tv_orderPrice;
		TextView tv_goPay;
	}
}
