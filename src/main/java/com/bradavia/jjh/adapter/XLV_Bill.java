/*
 * Binds a list of Bill records to list rows, showing a number, an amount formatted by
 * Tools.getDouble2 and a creation date for each row. The isBill flag, set through setBill, chooses
 * which number and amount fields are shown. SetPositionColor stores one row position that is
 * painted blue, while every other row is painted with the bai colour. Both settings only take
 * effect when getView next binds the rows.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Bill;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

/**
 * 类说明：账单数据显示列表
 */
public class XLV_Bill extends BaseAdapter {

	private List<Bill> bills;
	private LayoutInflater inflater;
	/**
	 * Position of the highlighted row. Its start value of -1 matches no row, so nothing is
	 * highlighted until SetPositionColor is called.
	 */
	private int location = -1;
	private boolean isBill = false;
	
	/**
	 * 构造方法：传入数据
	 * @param context
	 * @param bills
	 */
	public XLV_Bill(Context context, List<Bill> bills) {
		this.bills = bills;
		this.inflater = LayoutInflater.from(context);
	}
	
	public boolean isBill() {
		return isBill;
	}

	public void setBill(boolean isBill) {
		this.isBill = isBill;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so the list view asks for no rows.
		return bills==null ? 0 : bills.size();
	}

	@Override
	public Object getItem(int position) {
		return bills.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		Bill bill = bills.get(position);
		
		// Recycled rows carry their Holder as the view tag, so each inflated row looks up its
		// child views only once.
		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.xlv_bill, null);
			holder.tv_billNo = (TextView) convertView.findViewById(R.id.tv_billNo);
			holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_billName = (TextView) convertView.findViewById(R.id.tv_billName);
			holder.rl_bill = (RelativeLayout) convertView.findViewById(R.id.rl_bill);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		// In bill mode the row shows the voucher flow number and the should-pay amount under a
		// label. Otherwise it shows the sheet number and the sheet amount.
		if (isBill) {
			holder.tv_billName.setText("流水单号:");
			holder.tv_billNo.setText(bill.getVoucherFlowNo());
			holder.tv_money.setText(""+ Tools.getDouble2(Double.valueOf(bill.getShouldAmt())));
		} else {
			holder.tv_billNo.setText(bill.getSheetNo());
			holder.tv_money.setText(""+ Tools.getDouble2(Double.valueOf(bill.getSheetAmt())));
		}
		
		String date = Tools.getDate(bill.getCreateDate().getTime());
		holder.tv_date.setText(date);
		// Both branches set a background because a recycled row may still carry the highlight from
		// an earlier position.
		if (position == location) {
			holder.rl_bill.setBackgroundResource(R.color.blue);
		} else {
			holder.rl_bill.setBackgroundResource(R.color.bai);
		}
		return convertView;
	}


	/**
	 * 点击listview中的一项   然后这一项的背景颜色变成blue
	 */
	public void SetPositionColor(int location) {
		this.location = location;
	}
	
	/**
	 * 持有者
	 */
	class Holder {
		TextView tv_billNo,
			tv_date,
			tv_money,
			tv_billName;
		RelativeLayout rl_bill;
	}
	
}
