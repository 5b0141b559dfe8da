/*
 * Displays a read-only list of coupons. Each row shows the deduction amount, the spend-and-deduct
 * condition, the validity dates and a bundled tag when the bundling flag is "1". Rows are recycled
 * through a ViewHolder tag, and no usability against an order is judged here.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Coupons;

import java.util.List;

public class CouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Coupons> cos;
	
	public CouponAdapter(Context context,List<Coupons> cos) {
		inflater = LayoutInflater.from(context);
		this.cos = cos;
	}

	@Override
	public int getCount() {
		return cos == null ? 0 :cos.size();
	}

	@Override
	public Object getItem(int position) {
		return cos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Coupons coup = cos.get(position);
		ViewHolder holder = null;
		if(convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_coupon, null);
			holder.canUse = (TextView) convertView.findViewById(R.id.tv_yuan);
			holder.condition = (TextView) convertView.findViewById(R.id.cp_conditions);
			holder.tv_bunding = (TextView) convertView.findViewById(R.id.tv_bunding);
			holder.canUseDate = (TextView) convertView.findViewById(R.id.cp_timeLimit);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		/*判断是否绑定商品*/
		if("1".equals(coup.getBundling())) {
			// Set to visible or gone on every bind, so a recycled row never keeps the previous
			// coupon's tag.
			holder.tv_bunding.setVisibility(View.VISIBLE);
		} else {
			holder.tv_bunding.setVisibility(View.GONE);
		}
		holder.canUse.setText(String.valueOf(coup.getSubAmt()));
		holder.condition.setText("满"+ coup.getLimitAmt() +"元可抵"+ coup.getSubAmt() +"元" );
		// Only the text before the first space of each date is shown, and a null date would throw.
		holder.canUseDate.setText("有效期: " + coup.getStartDate().split(" ")[0].toString() +" 至 " + coup.getEndDate().split(" ")[0].toString());
		
		return convertView;
	}
	class ViewHolder{
		TextView canUse;
		TextView condition;
		TextView tv_bunding;
		TextView canUseDate;
	}
	/**
	 * Formats a numeric string to one decimal place, so "3.14" gives "3.1" and "5" gives "5.0".
	 * Null gives "0", and non-numeric text makes Double.valueOf throw NumberFormatException.
	 */
	private String getRealAmtNow(String real) {
		String result;
		if (real == null) {
			result = "0";
		} else {
			java.text.DecimalFormat format = new java.text.DecimalFormat(
					"##0.0");
			result = format.format(Double.valueOf(real));
		}
		return result;
	}
	
}
