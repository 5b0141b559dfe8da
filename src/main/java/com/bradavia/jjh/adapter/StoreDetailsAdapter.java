/*
 * Lists account flow records one row each, showing the sheet number, memo, creation date and a net
 * amount. The net amount is the business amount minus its frozen part, passed through
 * Tools.getDouble2.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.AccountFlow;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class StoreDetailsAdapter extends BaseAdapter {
    private Context context;
    private List<AccountFlow> mList;
    private LayoutInflater layoutInflater;

    public StoreDetailsAdapter(Context context, List<AccountFlow> list) {
        mList=list;
        this.context=context;
        layoutInflater=LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mList == null?0:mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The record is read before the view check so fresh and recycled rows are both rebound.
        AccountFlow mtf= mList.get(position);
        if(convertView == null){
            // The holder is stored as the tag so recycled rows skip the view lookups.
            convertView = layoutInflater.inflate(R.layout.adapter_storedetails,null);
            holder = new ViewHolder();

            holder.tv_sheetNo= (TextView) convertView.findViewById(R.id.tv_sheetNo);
            holder.tv_memo = (TextView) convertView.findViewById(R.id.tv_memo);
            holder.tv_busiamt= (TextView) convertView.findViewById(R.id.tv_busiamt);
            holder.tv_createDate= (TextView) convertView.findViewById(R.id.tv_createDate);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }

        holder.tv_sheetNo.setText(mtf.getSheetNo());
        holder.tv_memo.setText(mtf.getMemo());
        double money = Tools.getDouble2(mtf.getBusiAmt()-mtf.getBusiFrozenAmt());
        // Only a strictly positive net gets a "+" and the blue color; 50 with 20 frozen shows
        // "+30.0", while 0 falls to the black branch as "0.0".
        if (money>0){
            holder.tv_busiamt.setText("+"+money);
            holder.tv_busiamt.setTextColor(context.getResources().getColor(R.color.blue_text));
        }else{
            holder.tv_busiamt.setText(money+"");
            holder.tv_busiamt.setTextColor(context.getResources().getColor(R.color.black));
        }
        holder.tv_createDate.setText(mtf.getCreateDate());
        return convertView;
    }

    /**
     * Static, so holders keep no reference to the adapter.
     */
    static class ViewHolder {
        TextView tv_sheetNo,tv_memo,tv_busiamt,tv_createDate;
    }
}
