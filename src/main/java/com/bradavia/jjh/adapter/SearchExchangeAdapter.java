/*
 * Shows goods in an exchange listing in one of three modes, chosen by the type given at
 * construction. Type 0 shows the redeemable count, an expiry date and the days left. Type 2 greys
 * out the text and shows an overdue label. Type 1 shows the use date, the bought quantity and a
 * sheet number in place of the expiry date. Rows reuse a Holder in the view tag, and getDay turns
 * the expiry date into whole days from now.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class SearchExchangeAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<Goods> goodses;
    private Context context;
    /**
     * Fixed for the adapter's life, so every row takes the same branch in getView and a recycled
     * row keeps styling from the same mode.
     */
    private int type;

    public SearchExchangeAdapter(Context context, List<Goods> goodses, int type) {
        this.inflater = LayoutInflater.from(context);
        this.goodses = goodses;
        this.context = context;
        this.type = type;
    }

    @Override
    public int getCount() {
        // The list must be non-null here; for an empty list the isEmpty check gives the same 0
        // that size would.
        return goodses.isEmpty() ? 0 : goodses.size();
    }

    @Override
    public Object getItem(int position) {
        return goodses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Goods goods = goodses.get(position);
        Holder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_exchange, null);
            holder = new Holder();
            holder.tv_useDate = convertView.findViewById(R.id.tv_useDate);
            holder.tv_goodsName = convertView.findViewById(R.id.tv_goodsName);
            holder.tv_count = convertView.findViewById(R.id.tv_count);
            holder.tv_zhang = convertView.findViewById(R.id.tv_zhang);
            holder.tv_price = convertView.findViewById(R.id.tv_price);
            holder.tv_guige = convertView.findViewById(R.id.tv_guige);
            holder.tv_date = convertView.findViewById(R.id.tv_date);
            holder.tv_day = convertView.findViewById(R.id.tv_day);
            holder.tv_start = convertView.findViewById(R.id.tv_start);
            holder.tv_overdue = convertView.findViewById(R.id.tv_overdue);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_goodsName.setText(goods.getItemName());
        holder.tv_price.setText("¥" + goods.getPrice());
        // Appending "" turns the size into a string, whatever its type, so setText does not treat
        // a number as a resource id.
        holder.tv_guige.setText(goods.getItemSize() + "");

        if (type == 0) {
            holder.tv_count.setText(goods.getCanExchange() + "");
            if (TextUtils.isEmpty(goods.getValidEndDate())) {
                holder.tv_date.setText("");
            } else {
                // Only the first ten characters of the end date are shown; an empty or null end
                // date shows blank instead.
                holder.tv_date.setText(goods.getValidEndDate().substring(0, 10));
            }
            // getDay returns a string, so this shows for example "（还有3天）".
            holder.tv_day.setText("（还有" + getDay(goods) + "天）");
        } else if (type == 2) {
            // This branch changes colours only. The count, date and day fields keep whatever the
            // layout sets, since no text is set for them here.
            holder.tv_goodsName.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_count.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_price.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_date.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_day.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_start.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_zhang.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_overdue.setVisibility(View.VISIBLE);
        } else if (type == 1) {
            // tv_useDate is made visible only in this branch, so the layout's default visibility
            // applies in the other modes.
            holder.tv_useDate.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(goods.getCreateDate())) {
                holder.tv_useDate.setText("");
            } else {
                holder.tv_useDate.setText(goods.getCreateDate().substring(0, 10));
            }
            holder.tv_count.setTextColor(context.getResources().getColor(R.color.gray));
            holder.tv_count.setText("" + goods.getBuyQty());
            // The expiry label becomes a sheet number label and tv_date shows the sheet number,
            // while tv_day is removed from the layout with GONE.
            holder.tv_start.setText("单号: ");
            holder.tv_date.setText(goods.getSheetNo()+"");
            holder.tv_day.setVisibility(View.GONE);
        }

        return convertView;
    }

    class Holder {
        TextView tv_goodsName;// 兑换商品名称
        TextView tv_count;//   兑换数量
        TextView tv_zhang;//   张
        TextView tv_price;//   商品价格
        TextView tv_guige;//   商品规格
        TextView tv_date;//    兑换券有效期
        TextView tv_day;//     有效期剩余天数
        TextView tv_start;//     初始文本
        TextView tv_overdue;//     过期文本
        TextView tv_useDate;//     使用日期
    }

    /**
     * Returns whole days between now and the valid end date, truncated toward zero and never
     * negative; an empty end date gives 0. For example, an end 2.5 days ahead is 216,000,000 ms
     * away, and dividing by 86,400,000 ms leaves 2.
     */
    private String getDay(Goods goods) {
        int day;
        if (TextUtils.isEmpty(goods.getValidEndDate())) {
            day = 0;
        } else {
            long timestamp = Tools.getTimestamp(goods.getValidEndDate());
            long l = System.currentTimeMillis();
            long abs = timestamp - l;
            day = (int) (abs / 1000 / 60 / 60 / 24);
            // A past end date gives a negative difference, which is clamped to 0 so the row never
            // shows negative days.
            if (day < 0){
                day = 0;
            }
        }
        return day + "";
    }
}
