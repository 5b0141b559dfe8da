/*
 * Shows coupons to choose from for one order, marking each as usable or not from amounts fixed at
 * construction. A coupon whose bundling flag is "1" is judged against sheetAmt minus
 * bundleGoodsAmt, and any other against sheetAmt alone. The coupon is usable when that amount
 * reaches its limit. Each row also shows the deduction, the spend-and-deduct condition and the
 * validity dates.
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

public class ChoiceCouponAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<Coupons> cos;
	/**
	 * Set only in the constructor, so a different order amount needs a new adapter.
	 */
	private double sheetAmt;
	private double bundleGoodsAmt;
	private Context context;
	
	public ChoiceCouponAdapter(Context context,List<Coupons> cos, double sheetAmt, double bundleGoodsAmt) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.cos = cos;
		this.sheetAmt = sheetAmt;
		this.bundleGoodsAmt = bundleGoodsAmt;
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
			convertView = inflater.inflate(R.layout.adapter_choicecoupon, null);
			holder.canUse = (TextView) convertView.findViewById(R.id.tv_yuan);
			holder.condition = (TextView) convertView.findViewById(R.id.cp_conditions);
			holder.canUseDate = (TextView) convertView.findViewById(R.id.cp_timeLimit);
			holder.tv_isUse = (TextView) convertView.findViewById(R.id.tv_isuse);
			holder.tv_bunding = (TextView) convertView.findViewById(R.id.tv_bunding);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		/*判断是否绑定商品*/
		if("1".equals(coup.getBundling())) {
			// Bundled goods do not count toward the limit. For example, sheetAmt 100,
			// bundleGoodsAmt 30 and limit 80 give 100-30-80 = -10, so the coupon is not usable
			// this time.
			holder.tv_bunding.setVisibility(View.VISIBLE);
			/***只要满足当前的订单金额，除去绑定商品的金额-优惠券使用的满足金额>=0，则本次可用
			 */
		    if(sheetAmt-bundleGoodsAmt-coup.getLimitAmt() >= 0) {
		    	/*可用*/
		    	holder.tv_isUse.setText("本次可用");
		    	holder.tv_isUse.setTextColor(context.getResources().getColor(R.color.red));
		    } else {
		    	/*不可用*/
		    	holder.tv_isUse.setText("本次不可用");
		    	holder.tv_isUse.setTextColor(context.getResources().getColor(R.color.gray));
		    }
		} else {
			// Reaching the limit exactly counts as usable: 80 - 80 = 0.
			holder.tv_bunding.setVisibility(View.GONE);
			/***只要当前的订单金额-优惠券使用的满足金额>=0，则本次可用
			 */
		    if(sheetAmt-coup.getLimitAmt() >= 0) {
		    	/*可用*/
		    	holder.tv_isUse.setText("本次可用");
		    	holder.tv_isUse.setTextColor(context.getResources().getColor(R.color.red));
		    } else {
		    	/*不可用*/
		    	holder.tv_isUse.setText("本次不可用");
		    	holder.tv_isUse.setTextColor(context.getResources().getColor(R.color.gray));
		    }
		}
		holder.canUse.setText(String.valueOf(coup.getSubAmt()));
		holder.condition.setText("满"+ coup.getLimitAmt() +"元可抵"+ coup.getSubAmt() +"元" );
		// split(" ")[0] keeps only the text before the first space of each date. A null date would
		// throw here.
		holder.canUseDate.setText("有效期: " + coup.getStartDate().split(" ")[0].toString() +" 至 " + coup.getEndDate().split(" ")[0].toString());
		
		return convertView;
	}
	
	class ViewHolder{
		TextView canUse;
		TextView condition;
		TextView canUseDate;
		TextView tv_isUse;
		TextView tv_bunding;
	}
	
}
