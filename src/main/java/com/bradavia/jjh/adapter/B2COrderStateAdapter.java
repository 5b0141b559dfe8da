/*
 * Shows an order's Operator log as rows of R.layout.adapter_b2corder_state, reusing recycled rows
 * through a ViewHolder kept in the view's tag. Each row splits operateTime at the space into date
 * and time, and shows the operation type and the operator. Every field is set on each bind, so
 * recycled rows carry nothing over.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Operator;

import java.util.List;

/**
 * B2C订单配送状态
 *
 */
public class B2COrderStateAdapter extends BaseAdapter{
	
	private List<Operator> mList ;
	private LayoutInflater layoutInflater ;
	
	public B2COrderStateAdapter(Context context, List<Operator> list) {
		mList = list ;
		layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position rather than the Operator entry.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView ;
		Operator opt = mList.get(position);
		ViewHolder holder ;
		if(view == null){
			view = layoutInflater.inflate(R.layout.adapter_b2corder_state, null);
			holder = new ViewHolder();
			holder.tv_waitSendData = (TextView) view.findViewById(R.id.tv_waitSendData);
			holder.tv_waitSendTime = (TextView) view.findViewById(R.id.tv_waitSendTime);
			holder.tv_daifahuo = (TextView) view.findViewById(R.id.tv_daifahuo);
			holder.tv_auditor = (TextView) view.findViewById(R.id.tv_auditor);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// An operateTime without a space throws ArrayIndexOutOfBoundsException on index 1. With
		// extra spaces, only the first two pieces are shown.
		holder.tv_waitSendData.setText(opt.getOperateTime().split(" ")[0]);
		holder.tv_waitSendTime.setText(opt.getOperateTime().split(" ")[1]);
		holder.tv_daifahuo.setText(opt.getOperateType());
		holder.tv_auditor.setText(opt.getOperator());
		
		return view;
	}
	
	class ViewHolder{
		TextView tv_waitSendData,tv_waitSendTime ; //时期
		TextView tv_daifahuo ; //待发货
		TextView tv_auditor;
	}

}
