/*
 * Shows the lines of one return order in a list. Each row gets an item's name, number and size,
 * the returned quantity, the average price and the amount for that line. Rows are recycled through
 * a Holder stored as the view's tag, so the lookups by id run only when a new row is inflated.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.ReturnMasterDetail;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class ReturnMasterDetailAdapter extends BaseAdapter {

    private List<ReturnMasterDetail> details;
    private LayoutInflater inflater;

    public ReturnMasterDetailAdapter(List<ReturnMasterDetail> details, Context context) {
        this.details = details;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list shows no rows instead of failing.
        return (details == null) ? 0 : details.size();
    }

    @Override
    public Object getItem(int position) {
        return (details == null) ? null : details.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // getView is only called for positions below getCount, so with a null list it is never
        // reached.
        ReturnMasterDetail detail = details.get(position);
        Holder holder;

        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.adapter_return_master_detail, null);
            holder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
            holder.tv_itemNo = (TextView) convertView.findViewById(R.id.tv_itemNo);
            holder.tv_itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
            holder.tv_returnCount = (TextView) convertView.findViewById(R.id.tv_returnCount);
            holder.tv_returnAveragePrice = (TextView) convertView.findViewById(R.id.tv_returnAveragePrice);
            holder.tv_returnMoney = (TextView) convertView.findViewById(R.id.tv_returnMoney);
            // The holder is stored on the row so that a recycled convertView can reuse the
            // looked-up TextViews in the else branch.
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_itemName.setText(detail.getItemName());
        holder.tv_itemSize.setText(detail.getItemSize());
        holder.tv_itemNo.setText(detail.getItemNo());
        // The cast drops any fractional part of the quantity. Appending "" makes the value a
        // string, since setText with a bare int would treat it as a resource id.
        holder.tv_returnCount.setText((int) detail.getRealQty() + "");
        holder.tv_returnAveragePrice.setText("¥" + Tools.getDouble2(detail.getAvgPrice()));
        // The line amount is average price times the uncast quantity. For example, 3.5 × 2 gives
        // 7.0 before getDouble2 formats it.
        holder.tv_returnMoney.setText("¥" + Tools.getDouble2(detail.getAvgPrice() * detail.getRealQty()));

        return convertView;
    }

    class Holder {
        private TextView tv_itemName;//商品名字
        private TextView tv_itemNo;//商品编号
        private TextView tv_itemSize;//商品规格
        private TextView tv_returnCount;//退货数量
        private TextView tv_returnAveragePrice;//退货均价
        private TextView tv_returnMoney;//退货金额
    }

}
