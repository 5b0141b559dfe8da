/*
 * Lets the shopping cart pick one full-gift offer. Each row is a group of FullGift entries sharing
 * a title and threshold, shown with its gift lines and a check mark. A group is selectable only
 * when its first entry's fullMoney is at most orderPrice. The chosen row index is kept in flag,
 * and drawing the chosen row passes its group to ShoppingCarActivity through setSelectFullGifts.
 * Tapping a row moves flag and redraws the list, and empty groups render as blank views.
 */
package com.bradavia.jjh.adapter;

import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.entity.FullGift;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class SelectFullGiftAdapter extends BaseAdapter {

    /**
     * Each inner list is one offer; its first element supplies the title and threshold for the
     * whole group.
     */
    private List<List<FullGift>> listFullGifts;
    private LayoutInflater inflater;
    private double orderPrice;
    private ShoppingCarActivity activity;
    /**
     * Shared by every gift line. ll_params makes the line full width, and tv_params gives each of
     * the four columns zero width and an equal weight of 1.
     */
    private LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private LinearLayout.LayoutParams tv_params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
    /**
     * Index of the selected row, starting at the first; getView reads it and row clicks change it.
     */
    private int flag = 0;

    public SelectFullGiftAdapter(List<List<FullGift>> listFullGifts, ShoppingCarActivity activity, double orderPrice) {
        this.listFullGifts = listFullGifts;
        this.inflater = LayoutInflater.from(activity);
        this.orderPrice = orderPrice;
        this.activity = activity;
    }

    @Override
    public int getCount() {
        return (listFullGifts == null) ? 0 : listFullGifts.size();
    }

    @Override
    public Object getItem(int position) {
        return listFullGifts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        List<FullGift> fullGifts = listFullGifts.get(position);

        if (!fullGifts.isEmpty()) {

            Holder holder;

            // Blank views from empty groups have no tag, so a recycled convertView without a
            // holder is inflated anew instead of being cast.
            if (convertView == null || convertView.getTag() == null) {
                holder = new Holder();
                convertView = inflater.inflate(R.layout.adapter_select_fullgift, null);
                holder.ll_select = (LinearLayout) convertView.findViewById(R.id.ll_select);
                holder.iv_select = (ImageView) convertView.findViewById(R.id.iv_select);
                holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                holder.tv_meet = (TextView) convertView.findViewById(R.id.tv_meet);
                holder.ll_fullGifts = (LinearLayout) convertView.findViewById(R.id.ll_fullGifts);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            holder.tv_title.setText(fullGifts.get(0).getTitle());
            // The gift lines are rebuilt on every bind; removing the old ones keeps a recycled row
            // from showing another group's gifts.
            holder.ll_fullGifts.removeAllViews();

            // A row is drawn checked only when it is the selected index and the order reaches its
            // threshold. For example, fullMoney 100 with orderPrice 120 qualifies. With orderPrice
            // 80 the same row stays unchecked and nothing is passed to the activity.
            if (position == flag && fullGifts.get(0).getFullMoney() <= orderPrice) {

                holder.ll_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.full_gift));
                holder.iv_select.setImageResource(R.drawable.checked);
                // The group is passed to the activity as a side effect of drawing, so the call
                // repeats whenever this row is bound while selected.
                activity.setSelectFullGifts(fullGifts);

            } else {

                holder.iv_select.setImageResource(R.drawable.unchecked);
                holder.ll_select.setBackgroundColor(ContextCompat.getColor(activity, R.color.bai));

            }

            if (fullGifts.get(0).getFullMoney() <= orderPrice) {
                holder.tv_meet.setVisibility(View.GONE);
                holder.ll_select.setEnabled(true);
            } else {
                holder.tv_meet.setVisibility(View.VISIBLE);
                // Disabling the row stops the click listener below from moving flag to an offer
                // the order has not reached; tv_meet stays visible on such rows.
                holder.ll_select.setEnabled(false);
            }

            holder.ll_select.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured as final, so the click selects this row's index.
                    // notifyDataSetChanged then redraws every visible row with the new check
                    // marks.
                    flag = position;
                    notifyDataSetChanged();
                }
            });

            for (int i = 0; i < fullGifts.size(); i++) {

                FullGift gift = fullGifts.get(i);

                // One horizontal line per gift, with four equal columns: name, quantity, unit
                // price and total.
                LinearLayout ll = new LinearLayout(activity);
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setGravity(Gravity.CENTER_VERTICAL);
                ll.setPadding(15, 5, 15, 5);
                ll.setLayoutParams(ll_params);

                TextView tv_giftName = new TextView(activity);
                tv_giftName.setTextColor(activity.getResources().getColor(R.color.sige));
                tv_giftName.setLayoutParams(tv_params);
                tv_giftName.setText(gift.getItemName());
                tv_giftName.setMaxLines(2);
                tv_giftName.setTextSize(13);
                ll.addView(tv_giftName);

                TextView tv_count = new TextView(activity);
                tv_count.setTextColor(activity.getResources().getColor(R.color.sige));
                tv_count.setLayoutParams(tv_params);
                tv_count.setGravity(Gravity.CENTER);
                tv_count.setText(gift.getGiftQtyList());
                tv_count.setTextSize(13);
                ll.addView(tv_count);

                TextView tv_price = new TextView(activity);
                tv_price.setTextColor(activity.getResources().getColor(R.color.sige));
                tv_price.setLayoutParams(tv_params);
                tv_price.setGravity(Gravity.CENTER);
                // giftPriceList is a string parsed as a double; a non-numeric value throws.
                tv_price.setText("¥" + Tools.getDouble2(Double.valueOf(gift.getGiftPriceList())));
                tv_price.setTextSize(13);
                ll.addView(tv_price);

                TextView tv_money = new TextView(activity);
                tv_money.setTextColor(activity.getResources().getColor(R.color.sige));
                tv_money.setLayoutParams(tv_params);
                tv_money.setGravity(Gravity.CENTER);
                // The line total is unit price times quantity, both parsed from strings. A price
                // of 2.5 and a quantity of "4" give 10.0 before getDouble2 formats it.
                tv_money.setText("¥" + Tools.getDouble2(Double.valueOf(gift.getGiftPriceList()) * Double.valueOf(gift.getGiftQtyList())));
                tv_money.setTextSize(13);
                ll.addView(tv_money);

                holder.ll_fullGifts.addView(ll);
            }

            return convertView;
        } else {
            // An empty group yields a bare View with no tag and no content.
            return new View(activity);
        }
    }

    class Holder {
        private LinearLayout ll_select;
        private ImageView iv_select;
        private TextView tv_title;
        private TextView tv_meet;
        private LinearLayout ll_fullGifts;
    }

}
