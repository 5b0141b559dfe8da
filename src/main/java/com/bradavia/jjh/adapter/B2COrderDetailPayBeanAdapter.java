/*
 * Lists an order's PayBean payments in rows of R.layout.adapter_b2corderdetail_paybean. The payWay
 * code maps to a payment method name and the sellWay code to a transaction kind, and the amount is
 * shown with a yuan sign. Rows are recycled, but the views are found with findViewById on every
 * bind rather than through a holder.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.PayBean;

import java.util.List;

public class B2COrderDetailPayBeanAdapter extends BaseAdapter{
	
	private List<PayBean> str;
	private LayoutInflater layoutInflater; 

	public B2COrderDetailPayBeanAdapter(Context context, List<PayBean> str) {
		this.str = str;
		layoutInflater = LayoutInflater.from(context);
	}
	
	@Override
	public int getCount() {
		return str == null ? 0 : str.size();
	}

	@Override
	public Object getItem(int position) {
		return str.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if(view == null){
			view =layoutInflater.inflate(R.layout.adapter_b2corderdetail_paybean, null);
		}
		
		PayBean pb = str.get(position);
		// The view ids do not match what they show: pay_money holds the payment method and
		// pay_name holds the amount.
		TextView pay_name = (TextView) view.findViewById(R.id.pay_name);//支付金额
		TextView sales_name = (TextView) view.findViewById(R.id.sales_name);//购买类型
		TextView pay_money = (TextView) view.findViewById(R.id.pay_money);//支付方式
		
		{
			//支付类型 : 货到付款、微信、储值、优惠券、积分、支付宝
			if("RMB".equals(pb.getPayWay())){//货到付款
				pay_money.setText("货到付款");
			}else if("WX".equals(pb.getPayWay())){//微信支付
				pay_money.setText("微信支付");
			}else if("SAV".equals(pb.getPayWay())){//储值支付
				pay_money.setText("储值支付");
			}else if("YHQ".equals(pb.getPayWay())){//优惠券
				pay_money.setText("优惠券");
			}else if("VIP".equals(pb.getPayWay())){//积分
				pay_money.setText("积分支付");
			}else{//支付宝
				pay_money.setText("支付宝");
			}
			
			//A销售、B退货、C赠送、D充值、充值返点
			if("A".equals(pb.getSellWay())){
				sales_name.setText("销售");
			}else if("B".equals(pb.getSellWay())){
				sales_name.setText("退货");
			}else if("C".equals(pb.getSellWay())){
				sales_name.setText("赠送");
			}else if("D".equals(pb.getSellWay())){
				sales_name.setText("充值");
			}else{
				sales_name.setText("充值返点");
			}
			
			pay_name.setText("￥"+pb.getPayAmount());
		}
		
		return view;
	}
}
