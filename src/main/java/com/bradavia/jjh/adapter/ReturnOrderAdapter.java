/*
 * Lists return orders, one row per ReturnMaster, showing sheet number, creation date and time,
 * quantity, amount and a status label decoded from operType. Each row's detail area opens
 * ReturnOrderDetailActivity with that row's order as an intent extra. Rows reuse a Holder kept in
 * the view tag. The click listener is set again on every bind, so a recycled row opens the order
 * it now shows.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ReturnOrderDetailActivity;
import com.bradavia.jjh.entity.ReturnMaster;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class ReturnOrderAdapter extends BaseAdapter {

    private List<ReturnMaster> returnMasters;
    private LayoutInflater inflater;
    /**
     * Kept to build the detail intent and to start the activity from a row click.
     */
    private Context context;

    public ReturnOrderAdapter(List<ReturnMaster> returnMasters, Context context) {
        this.returnMasters = returnMasters;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return (returnMasters == null) ? 0 : returnMasters.size();
    }

    @Override
    public Object getItem(int position) {
        return returnMasters.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Declared final so the anonymous click listener below can capture it; each bind captures
        // the master for this position.
        final ReturnMaster master = returnMasters.get(position);
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_return_order, null);
            holder.tv_sheetNo = (TextView) convertView.findViewById(R.id.tv_sheetNo);
            holder.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_returnCount = (TextView) convertView.findViewById(R.id.tv_returnCount);
            holder.tv_returnMoney = (TextView) convertView.findViewById(R.id.tv_returnMoney);
            holder.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
            holder.rl_seeDetail = (RelativeLayout) convertView.findViewById(R.id.rl_seeDetail);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_sheetNo.setText(master.getSheetNo());
        // createDate is split by position. The first ten characters become the date and characters
        // 11 to 18 the time, which fits a date and a time separated by one character. A string
        // shorter than 19 characters makes substring throw.
        holder.tv_date.setText(master.getCreateDate().substring(0, 10));
        holder.tv_time.setText(master.getCreateDate().substring(11, 19));
        holder.tv_returnCount.setText("退货数量:  " + master.getSheetQty());
        // sheetAmt is parsed as a double before formatting, so it must be a numeric string; a
        // non-numeric value throws NumberFormatException.
        holder.tv_returnMoney.setText("退货金额:  ¥" + Tools.getDouble2(Double.valueOf(master.getSheetAmt())));
        // operType is a numeric string. 2 and 3 both show as pending. Any value outside 2–9
        // clears the label.
        switch (Integer.valueOf(master.getOperType())) {
            // A non-numeric operType makes Integer.valueOf throw before any case is reached.
            case 2:
            case 3:
                holder.tv_state.setText("退货申请中");
                break;
            case 4:
                holder.tv_state.setText("退货申请打回");
                break;
            case 5:
                holder.tv_state.setText("退货申请已审核");
                break;
            case 6:
                holder.tv_state.setText("已指配司机");
                break;
            case 7:
                holder.tv_state.setText("退货回收中");
                break;
            case 8:
                holder.tv_state.setText("退货完成");
                break;
            case 9:
                holder.tv_state.setText("已取消");
                break;
            default:
                holder.tv_state.setText("");
                break;
        }

        // A new listener replaces the old one on each bind; keeping the old one would open the
        // order the row showed before it was recycled.
        holder.rl_seeDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(context, ReturnOrderDetailActivity.class);
                // The order travels under the key "returnMaster", which the detail activity must
                // read with the same key. putExtra with an object requires ReturnMaster to be
                // Serializable or Parcelable.
                intent.putExtra("returnMaster", master);
                context.startActivity(intent);

            }
        });

        return convertView;
    }

    class Holder {
        private TextView tv_sheetNo;//退货单号
        private TextView tv_date;//退货日期
        private TextView tv_time;//退货时间
        private TextView tv_returnCount;//退货数量
        private TextView tv_returnMoney;//退货金额
        private TextView tv_state;//退货状态
        private RelativeLayout rl_seeDetail;//查看详情
    }

}
