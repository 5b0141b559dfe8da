/*
 * Binds CustomerOrder records to rows of R.layout.adapter_b2corder, reusing recycled rows through
 * a Holder kept in the view's tag. getView passes each order to setSelfDate. setSelfDate fills the
 * texts, sets the round area's enabled state and background, attaches a call dialog to the phone
 * number and picks one status label. getView then points the ll_over area at
 * B2COrderDetailActivity with the order's sheetNo. The adapter must be built with an Activity
 * context, because the phone listener casts the context to one.
 */
package com.bradavia.jjh.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.B2COrderDetailActivity;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.view.CallDialog;

import java.util.List;

public class B2COrderAdapter extends BaseAdapter{
	
	private Context cont ;
	private List<CustomerOrder> mCos ;
	private LayoutInflater layout ;
	
	public B2COrderAdapter(Context context, List<CustomerOrder> cos) {
		cont = context ;
		mCos = cos ;
		layout = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mCos == null ? 0 : mCos.size();
	}

	@Override
	public Object getItem(int position) {
		return mCos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final CustomerOrder co = mCos.get(position);
		Holder holder ;
		if(convertView == null){
			holder = new Holder();
			convertView =  layout.inflate(R.layout.adapter_b2corder, null);
			holder.lookDetails = (LinearLayout) convertView.findViewById(R.id.ll_over);
			holder.tv_orderNo = (TextView) convertView.findViewById(R.id.tv_orderNo);
			holder.tv_data = (TextView) convertView.findViewById(R.id.tv_data);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);
			holder.tv_customerPhone = (TextView) convertView.findViewById(R.id.tv_customerPhone);
			holder.tv_sheetQty = (TextView) convertView.findViewById(R.id.tv_sheetQty);
			holder.tv_sheetAmt = (TextView) convertView.findViewById(R.id.tv_sheetAmt);
			holder.tv_dispatchAmt = (TextView) convertView.findViewById(R.id.tv_dispatchAmt);
			holder.tv_address = (TextView) convertView.findViewById(R.id.tv_address);
			holder.tv_payState = (TextView) convertView.findViewById(R.id.tv_payState);
			holder.round = (LinearLayout) convertView.findViewById(R.id.item_round_first);
			// The background is saved once at inflation, so a row recycled from a completed order
			// can get its original background back.
			holder.roundBg = holder.round.getBackground();
			holder.item_center = (RelativeLayout) convertView.findViewById(R.id.item_center);
			holder.rl_gg = (RelativeLayout) convertView.findViewById(R.id.rl_gg);
			convertView.setTag(holder);	
		}else{
			holder = (Holder) convertView.getTag();
		}
		
		setSelfDate(co,holder,position);
		
		holder.lookDetails.setOnClickListener(new View.OnClickListener() {  //详情
			@Override
			public void onClick(View v) {
					Intent ient = new Intent(cont,B2COrderDetailActivity.class);
					// The order is looked up in the list at click time rather than taken from co,
					// so the click reads whatever the list holds at that position when tapped.
					ient.putExtra("sheetNo", mCos.get(position).getSheetNo());
					cont.startActivity(ient);
			}
		});
		return convertView;
	}
	
	private void setSelfDate(final CustomerOrder co, Holder holder, int position) {
		
		// A null order leaves every view as inflated or as the recycled row left it, including the
		// listeners.
		if(co != null){
			holder.tv_orderNo.setText(co.getSheetNo());
			// A date shorter than 19 characters throws StringIndexOutOfBoundsException here.
			holder.tv_data.setText(co.getDate().substring(0, 10));//"yyyy-MM-dd HH:mm:ss"
			holder.tv_time.setText(co.getDate().substring(11, 19));//"yyyy-MM-dd HH:mm:ss"
			// Only transferType "3" counts as store delivery. Every other value, null included, is
			// labelled as a pickup order.
			holder.tv_type.setText("3".equals(co.getTransferType()) ? "店送订单" : "自提订单");
			
			holder.round.setEnabled(!"1".equals(co.getTransferType()));//自提订单（1）不可点击
			
			// Completed orders (type "2") get the grey background; others keep the row's original one.
			if("2".equals(co.getType())){//已完成
				holder.round.setBackgroundResource(R.drawable.wk_round_gray);
			}else{
				holder.round.setBackgroundDrawable(holder.roundBg);
			}
			
			holder.tv_customer.setText(co.getCustomer());
			holder.tv_customerPhone.setText(co.getCustomerPhone());
			holder.tv_sheetQty.setText(co.getSheetQty()+"");
			holder.tv_sheetAmt.setText(co.getSheetAmt()+"");
			holder.tv_dispatchAmt.setText(co.getDispatchAmt()+"");
			holder.tv_address.setText(co.getAddress());
			
			holder.tv_customerPhone.setOnClickListener(new View.OnClickListener() {  //电话
				@Override
				public void onClick(View v) {
					// The cast needs an Activity context and throws ClassCastException otherwise.
					CallDialog mCallDialog = new CallDialog((Activity)cont, co.getCustomer(), "", co.getCustomerPhone()+"");	
					mCallDialog.showDialog();
				}
			});
			
/******************************状态*************************************/
			if("0".equals(co.getType())&&!"4".equals(co.getOrderState())&& "0".equals(co.getOrderState())&&!"1".equals(co.getTransferType())){//新订单
				holder.tv_payState.setText("新订单");
			}else if("1".equals(co.getType())&&"3".equals(co.getTransferType())){
				holder.tv_payState.setText("配送中");
			}else if("2".equals(co.getType())){
				holder.tv_payState.setText("已完成");
			}else if("4".equals(co.getOrderState())){
				holder.tv_payState.setText("已取消");
			}else if("0".equals(co.getOrderState())&&"1".equals(co.getTransferType())){
				holder.tv_payState.setText("待取货");
			}else if("2".equals(co.getOrderState())){
				holder.tv_payState.setText("退货中");
			}else if("3".equals(co.getOrderState())){
				holder.tv_payState.setText("退货完成");
			}else if("5".equals(co.getOrderState())){
				holder.tv_payState.setText("退款中");
			}else if("6".equals(co.getOrderState())){
				holder.tv_payState.setText("退款完成");
			}else if("7".equals(co.getOrderState())){//团购订单
				holder.tv_payState.setText("团购订单");
			}
			
		}
	}
	
	/**
	 * Holds the row's views and the round area's inflated background. It is filled once per
	 * inflated row and read back from the tag on reuse.
	 */
	class Holder{
		LinearLayout lookDetails,round ;
		Drawable roundBg ;
		RelativeLayout item_center,rl_gg;
		TextView tv_orderNo,tv_data,tv_time,tv_type ;
		TextView tv_payState; // 状态
		TextView tv_customer ;//小区业主（客户）
		TextView tv_customerPhone ; //电话号码
		
		TextView tv_sheetQty ;//共
		TextView tv_sheetAmt ;//应付款
		TextView tv_dispatchAmt ;//其中（配送费）
		TextView tv_address ;//地址
	}
}
