/*
 * Binds one list row per specification variant of a parent item, so the user can raise or lower
 * each variant's purchase count in the shared cart list Constant.buyGoodss. Before a row is drawn,
 * setGoods swaps the list entry for the cart instance with the same item number, refreshes its
 * stock from Constant.gss and fills an empty purchase cap. The plus and minus handlers change the
 * count through JiaJian and save it with setBuyGoodses. They then redraw the row's line total and
 * update the caller's badge and total views, which setText builds according to fromActivity.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class SpecificationsGoodsAdapter extends BaseAdapter {

    private Context context;
    private List<Goods> goodses;
    private LayoutInflater inflater;
    /**
     * tv_buyCount and tv_jian belong to the caller's screen, not to a row; the click handlers show
     * them only while the variants of parentItemNo have a positive combined count.
     */
    private TextView tv_buyCount, tv_jian, tv_allPrice,tv_allCount;
    /**
     * Cart entries must carry this as their parent item number to count toward the badge and, when
     * fromActivity is 2, toward the total.
     */
    private String parentItemNo;
    /**
     * Picks the total mode in setText: 2 sums this parent's variants, 0 sums cart entries whose
     * delivery type is not "1", and 1 hands the cart to Tools.countPrice; any other value leaves
     * the totals untouched.
     */
    private int fromActivity;
    public SpecificationsGoodsAdapter(Context context, List<Goods> goodses, TextView tv_buyCount, TextView tv_jian, String parentItemNo, TextView tv_allPrice,TextView tv_allCount,int fromActivity) {
        super();
        this.context = context;
        this.goodses = goodses;
        inflater = LayoutInflater.from(context);
        this.tv_buyCount = tv_buyCount;
        this.tv_jian = tv_jian;
        this.parentItemNo = parentItemNo;
        this.tv_allPrice = tv_allPrice;
        this.tv_allCount = tv_allCount;
        this.fromActivity=fromActivity;
    }

    @Override
    public int getCount() {
        return goodses == null ? 0 : goodses.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the raw list entry, not the cart instance that getView binds through setGoods.
        return goodses.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows bind to the cart instance when one exists, so a variant already in the cart shows
        // its stored count instead of the list copy's.
        final Goods goods = setGoods(goodses.get(position));

        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // The holder is kept as the view's tag so recycled rows skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.lv_specificationsgoods, null);
            holder.tv_cuXiao = (TextView) convertView.findViewById(R.id.tv_cuXiao);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            holder.tv_itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_allPrice = (TextView) convertView.findViewById(R.id.tv_allPrice);
            holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
            holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
            holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);

            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        holder.tv_goodsName.setText(goods.getItemName());
        holder.tv_itemSize.setText(goods.getItemSize());
        // At bind time the line total uses the same price priority as the click handlers, which
        // recompute it with the promotion price rules.
        long bindTime = System.currentTimeMillis();
        boolean usePromotionPrice = (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag()))
                || (goods.getPromotionSheetNo() != null && bindTime >= Tools.getTimestamp(goods.getStartDate())
                && bindTime <= Tools.getTimestamp(goods.getEndDate()) && goods.getPromotionSheetNo().startsWith("SD"));
        holder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * (usePromotionPrice ? goods.getPromotionPrice() : goods.getPrice())));

        // Count and minus button stay hidden at zero, the same rule setVisibly applies after each
        // click.
        if (goods.getBuyCount() > 0) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_jian.setVisibility(View.VISIBLE);
            holder.tv_count.setText(goods.getBuyCount() + "");
        } else {
            holder.tv_count.setVisibility(View.GONE);
            holder.tv_jian.setVisibility(View.GONE);
        }

        // Delivery type "2" rows flagged "1" for refill, or with no stock, show the replenishing
        // label instead of the count controls; for example, stockQty is 0 when setGoods found no
        // usable stock figure.
        if ("2".equals(goods.getDeliveryType()) && ("1".equals(goods.getFillState()) || goods.getStockQty() <= 0)) {
            holder.tv_replenishing.setVisibility(View.VISIBLE);
            holder.ll_changeGoodsNo.setVisibility(View.GONE);
        } else {
            holder.tv_replenishing.setVisibility(View.GONE);
            holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
        }

        // Label and price are reset first because the view may be recycled from a promoted row.
        // The checks below then override in order, so an in-window dated promotion wins over the
        // fs promotion price; outside the window the fs result stays.
        holder.tv_cuXiao.setVisibility(View.GONE);
        holder.tv_price.setText("¥" + goods.getPrice());
        if (goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())) {
            holder.tv_price.setText("¥" +goods.getPromotionPrice());
            holder.tv_cuXiao.setVisibility(View.VISIBLE);
            holder.tv_cuXiao.setText("[特价]");
        }
        long timestamp = System.currentTimeMillis();
        long startDate = Tools.getTimestamp(goods.getStartDate());
        long endDate = Tools.getTimestamp(goods.getEndDate());
        if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
            // A gift promotion shows the regular price even when the fs check above set the
            // promotion price.
            if (goods.getPromotionSheetNo().startsWith("BG") || goods.getPromotionSheetNo().startsWith("BF")) {// 买赠
                holder.tv_cuXiao.setVisibility(View.VISIBLE);
                holder.tv_cuXiao.setText("[买赠]");
                holder.tv_price.setText("¥" + goods.getPrice());
            } else if (goods.getPromotionSheetNo().startsWith("SD")) {// 特价
                holder.tv_cuXiao.setVisibility(View.VISIBLE);
                holder.tv_cuXiao.setText("[特价]");
                // An in-window special price replaces the cap from setGoods with the promotion's
                // limited quantity, on the same object that JiaJian receives on the next click.
                goods.setMaxSupplyQty(goods.getLimitedQty());
                holder.tv_price.setText("¥" + goods.getPromotionPrice());
            } else {
                holder.tv_cuXiao.setVisibility(View.GONE);
                holder.tv_price.setText("¥" + goods.getPrice());
            }
        }

        holder.ll_changeGoodsNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Copied to a final local so the anonymous handlers can reach this row's views. The
        // handlers are reattached on every bind, so a recycled view acts on the goods it now
        // shows.
        final Holder finalHolder = holder;
        holder.tv_jia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // JiaJian.jia changes the count on goods; the new count is then saved to the cart
                // before the row is redrawn.
                JiaJian.jia(goods, context);
                setBuyGoodses(goods.getBuyCount(), goods);
                finalHolder.tv_count.setText(goods.getBuyCount() + "");
                long timestamp = System.currentTimeMillis();
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());
                // Same price priority as at bind time: fs promotion first, then an in-window "SD"
                // sheet, else the regular price. For example, count 3 at promotion price 4.5 gives
                // 13.5 before Tools.getDouble2.
                if (goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())) {
                    finalHolder.tv_allPrice.setText("¥"+ Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                } else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD")) {
                    finalHolder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                } else {
                    finalHolder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPrice()));
                }
                setVisibly(finalHolder, goods);
                // Sums the counts of every cart entry under this parent; variants with counts 2
                // and 1 give 3 on the badge, while 0 hides the badge and its minus view.
                int i1 = 0;
                for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                    Goods g1 = Constant.buyGoodss.get(j);
                    if (parentItemNo.equals(g1.getParentItemNo())) {
                        i1 += g1.getBuyCount();
                    }
                }
                if (i1 > 0) {
                    tv_buyCount.setVisibility(View.VISIBLE);
                    tv_jian.setVisibility(View.VISIBLE);
                    tv_buyCount.setText(i1 + "");
                } else {
                    tv_buyCount.setVisibility(View.GONE);
                    tv_jian.setVisibility(View.GONE);
                }
                // Runs after the cart update, since setText reads every total from
                // Constant.buyGoodss.
                setText();
            }
        });

        holder.tv_jian.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the plus handler with JiaJian.jian; a resulting count of 0 removes the
                // entry from the cart in setBuyGoodses.
                JiaJian.jian(goods, context);
                setBuyGoodses(goods.getBuyCount(), goods);
				finalHolder.tv_count.setText(goods.getBuyCount() + "");
                long timestamp = System.currentTimeMillis();
                long startDate = Tools.getTimestamp(goods.getStartDate());
                long endDate = Tools.getTimestamp(goods.getEndDate());
                if (goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())){
                    finalHolder.tv_allPrice.setText("¥"+ Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                }else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD")) {
                    finalHolder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPromotionPrice()));
                } else {
                    finalHolder.tv_allPrice.setText("¥" + Tools.getDouble2(goods.getBuyCount() * goods.getPrice()));
                }
                setVisibly(finalHolder, goods);
                int i1 = 0;
                for (int j = 0; j < Constant.buyGoodss.size(); j++) {
                    Goods g1 = Constant.buyGoodss.get(j);
                    if (parentItemNo.equals(g1.getParentItemNo())) {
                        i1 += g1.getBuyCount();
                    }
                }
                if (i1 > 0) {
                    tv_buyCount.setVisibility(View.VISIBLE);
                    tv_jian.setVisibility(View.VISIBLE);
                    tv_buyCount.setText(i1 + "");
                } else {
                    tv_buyCount.setVisibility(View.GONE);
                    tv_jian.setVisibility(View.GONE);
                }
                setText();
            }
        });

        return convertView;
    }

    /**
     * Takes the first cart entry with the same item number, else keeps the list entry, and mutates
     * whichever one it returns.
     */
    private Goods setGoods(Goods goods) {
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
                goods = Constant.buyGoodss.get(i);
                break;
            }
        }
        // A missing, empty or negative stock string becomes 0, so "12.5" gives 12.5 and "-3" gives
        // 0; a non-numeric string makes Double.parseDouble throw NumberFormatException.
        String qty = Constant.gss.get(goods.getItemNo());
        if (!TextUtils.isEmpty(qty) && Double.parseDouble(qty) >= 0) {
            goods.setStockQty(Double.parseDouble(qty));
        } else {
            goods.setStockQty(0.00);
        }
        // 如果购买量N为空，则赋值为无穷大
        if (goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())) {
            goods.setMaxSupplyQty(Integer.MAX_VALUE);
        }
        // 如果购买量n为空，则赋值为库存
        if (goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())) {
            goods.setMaxSupplyQty((int) goods.getStockQty());
        }
        return goods;
    }

    private void setVisibly(Holder holder, Goods goods) {
        if (goods.getBuyCount() > 0) {
            holder.tv_count.setVisibility(View.VISIBLE);
            holder.tv_jian.setVisibility(View.VISIBLE);
        } else {
            holder.tv_count.setVisibility(View.GONE);
            holder.tv_jian.setVisibility(View.GONE);
        }
    }

    class Holder {
        private TextView tv_cuXiao, tv_goodsName, tv_itemSize, tv_price, tv_allPrice, tv_jian, tv_jia, tv_count, tv_replenishing;
        private LinearLayout ll_changeGoodsNo;
    }

    /**
     * Cart entries are matched by item number, as in setGoods, since spec variants share one
     * name. A count of 0 removes the entry with that number, and a positive count updates it.
     * The contains check then adds goods that are still absent and have a positive count.
     */
    private void setBuyGoodses(int buyCount, Goods goods) {
        // An empty cart skips the scan; a zero count on an empty cart adds nothing.
        if (buyCount > 0 && Constant.buyGoodss.size() == 0) {
            Constant.buyGoodss.add(goods);
        } else {
            for (int k = 0; k < Constant.buyGoodss.size(); k++) {
                if (Constant.buyGoodss.get(k).getItemNo().equals(goods.getItemNo())) {
                    if (buyCount == 0) {
                        // The loop breaks right after, so only the first entry with this item
                        // number is removed or updated.
                        Constant.buyGoodss.remove(k--);
                    } else {
                        Constant.buyGoodss.get(k).setBuyCount(buyCount);
                    }
                    break;
                }
            }
            // Membership here is decided by Goods.equals, while the scan above matched by item
            // number.
            if (!Constant.buyGoodss.contains(goods) && buyCount > 0) {
                Constant.buyGoodss.add(goods);
            }
        }
    }

    private void setText() {
        // Mode 2 writes its sum without the "¥" sign used by mode 0; for example, 2 × 3.5 at
        // promotion price plus 1 × 10 at regular price gives 17.
        if(fromActivity==2)
        {
            double allPrice = 0;
            for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                Goods goods = Constant.buyGoodss.get(i);
                if (parentItemNo.equals(goods.getParentItemNo())) {
                    long timestamp = System.currentTimeMillis();
                    long startDate = Tools.getTimestamp(goods.getStartDate());
                    long endDate = Tools.getTimestamp(goods.getEndDate());
                    if (goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())) {
                        allPrice += (goods.getBuyCount() * goods.getPromotionPrice());
                    } else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD")) {
                        allPrice += (goods.getBuyCount() * goods.getPromotionPrice());
                    } else {
                        allPrice += (goods.getBuyCount() * goods.getPrice());
                    }
                }
            }
            tv_allPrice.setText("" + Tools.getDouble2(allPrice));
        }
        else if(fromActivity==0){
            double allPrice=0;
            for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                Goods goods = Constant.buyGoodss.get(i);
                // Mode 0 leaves delivery type "1" entries out of the total.
                if (!"1".equals(goods.getDeliveryType())) {
                    long timestamp = System.currentTimeMillis();
                    long startDate = Tools.getTimestamp(goods.getStartDate());
                    long endDate = Tools.getTimestamp(goods.getEndDate());
                    if (goods.getFsPromotionSheetNo()!=null&&"0".equals(goods.getBuyflag())){
                        allPrice+=(goods.getBuyCount()*goods.getPromotionPrice());
                    }else if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD")) {
                        allPrice+=(goods.getBuyCount()*goods.getPromotionPrice());
                    }else {
                        allPrice+=(goods.getBuyCount()*goods.getPrice());
                    }
                }
            }
            tv_allPrice.setText("¥"+ Tools.getDouble2(allPrice));
        }else if(fromActivity==1){
            // Mode 1 passes the whole cart and the count view to Tools.countPrice with a last
            // argument of 0.
            Tools.countPrice(Constant.buyGoodss,tv_allPrice,tv_allCount,0);
        }
    }
}
