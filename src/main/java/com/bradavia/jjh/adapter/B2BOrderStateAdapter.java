/*
 * Shows an order's Orderflow history as timeline rows of R.layout.adapter_b2border_state, reusing
 * recycled rows through a ViewHolder kept in the view's tag. Each row splits createDate at the
 * space into date and time, and shows the status and operDesc. The sv_view line is hidden on the
 * first row only. A description containing "￥" is redrawn as HTML, with the part before the
 * full-width colon in grey and the part after it in red.
 */
package com.bradavia.jjh.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Orderflow;
import com.bradavia.jjh.view.DashedLineView;

import java.util.List;

/**
 * B2B订单配送状态
 *
 */
public class B2BOrderStateAdapter extends BaseAdapter{
	
	private List<Orderflow> mList ;
	private LayoutInflater layoutInflater ;
	
	public B2BOrderStateAdapter(Context context, List<Orderflow> list) {
		mList = list ;
		layoutInflater = LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// This returns the position, not the Orderflow, so the entry cannot be read back through
		// getItem.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView ;
		Orderflow ordf = mList.get(position);
		ViewHolder holder ;
		if(view == null){
			view = layoutInflater.inflate(R.layout.adapter_b2border_state, null);
			holder = new ViewHolder();
			holder.dv_view = (DashedLineView) view.findViewById(R.id.dv_view);
			holder.sv_view = (DashedLineView) view.findViewById(R.id.sv_view);
			holder.tv_ordersData = (TextView) view.findViewById(R.id.tv_ordersData);
			holder.tv_ordersTime = (TextView) view.findViewById(R.id.tv_ordersTime);
			holder.tb_tijiaosuccess = (TextView) view.findViewById(R.id.tb_tijiaosuccess);
			holder.tb_xiadanchenggong = (TextView) view.findViewById(R.id.tb_xiadanchenggong);
			view.setTag(holder);
		}else{
			holder = (ViewHolder) view.getTag();
		}
		
		// Both branches are needed, since a recycled row may have been the first row before.
		if(position == 0){
			holder.sv_view.setVisibility(View.GONE);
		}else{
			holder.sv_view.setVisibility(View.VISIBLE);
		}
		// Index 0 is the date and index 1 is the time. A createDate with no space throws
		// ArrayIndexOutOfBoundsException on index 1.
		holder.tv_ordersData.setText(ordf.getCreateDate().split(" ")[0]);
		holder.tv_ordersTime.setText(ordf.getCreateDate().split(" ")[1]);
		
		holder.tb_tijiaosuccess.setText(ordf.getStatus());
		holder.tb_xiadanchenggong.setText(ordf.getOperDesc());
		if(holder.tb_xiadanchenggong.getText().toString().contains("￥")){
			// For example, "label：￥12" splits into "label" and "￥12". Text after a second
			// full-width colon is dropped, and a description with no such colon throws on ary[1].
			String[] ary = holder.tb_xiadanchenggong.getText().toString().split("\\：");
			String s1 = ary[0];
			String s2 = ary[1];
			
			holder.tb_xiadanchenggong.setText(Html.fromHtml("<font color='#858585'>"+s1+"："+"</font>"+"<font color='#ff0033'>"+s2+"</font>"));
		}
		
		return view;
	}
	
	class ViewHolder{
		DashedLineView  dv_view ;  //线
		DashedLineView  sv_view ;  //线
		TextView tv_ordersData,tv_ordersTime ; //时期
		TextView tb_tijiaosuccess ;  //描述
		TextView tb_xiadanchenggong ;
	}

}
