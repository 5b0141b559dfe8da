/*
 * Shows one list row per bundle offer: image, days left, name, bundle price, the summed regular
 * price of its parts, and the saving. getView finds each part's full record in the LitePal store
 * by item number, using the JSON in itemDetails. It totals price times quantity to get the
 * struck-through old price. A tap checks the shared stock map Constant.gss against the minimum
 * supply quantity. If stock is enough, it opens BundleGoodsDetailActivity with the bundle;
 * otherwise it flashes a hint for two seconds.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.BundleGoodsDetailActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 捆绑活动适配器
 *
 */
public class BundleGoodsAdapter extends BaseAdapter{
    private List<Goods> goodses;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Both animations are loaded once and shared by every row, so all rows' hint views run these
     * same instances.
     */
    private Animation mShowAction;
    private Animation mHiddenAction;
    public BundleGoodsAdapter(Context context,List<Goods> goodses){
        this.context = context;
        this.goodses = goodses;
        this.inflater = LayoutInflater.from(context);
        mShowAction = AnimationUtils.loadAnimation(context,
                R.anim.alpha_in);
        mHiddenAction = AnimationUtils.loadAnimation(context,
                R.anim.alpha_out);
    }
    @Override
    public int getCount() {
        // A null list is shown as an empty list rather than throwing.
        return goodses == null ? 0 : goodses.size();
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
        // The holder is final because the click listener and the delayed Runnable below capture
        // it.
        final Goods goods = goodses.get(position);
        final Holder holder;
        if(convertView == null){
            convertView = inflater.inflate(R.layout.adapter_bundlegoods,null);
            holder = new Holder();
            holder.iv_goods = (ImageView) convertView.findViewById(R.id.iv_goods);
            holder.tv_day = (TextView) convertView.findViewById(R.id.tv_day);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            holder.tv_retrenchMoney = (TextView) convertView.findViewById(R.id.tv_retrenchMoney);
            holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
            holder.tv_oldPrice = (TextView) convertView.findViewById(R.id.tv_oldPrice);
            holder.tv_hint = (TextView) convertView.findViewById(R.id.tv_hint);
            holder.ll_all = (LinearLayout) convertView.findViewById(R.id.ll_all);
            convertView.setTag(holder);
        }else{
            holder = (Holder) convertView.getTag();
        }
        // If neither URL field is usable, this empty string is still handed to ImageLoad.
        String urlpath = "";
        if (!TextUtils.isEmpty(goods.getImageUrl())) {
            // imageUrl wins over picUrl; every "-0" in it becomes "-1".
            urlpath = goods.getImageUrl().replaceAll("-0", "-1");
        }else if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length()>=7) {
            String pic_url = "";
            if (goods.getPicUrl().contains(",")) {
                pic_url = goods.getPicUrl().split(",")[0];
            } else {
                pic_url = goods.getPicUrl();
            }

            String filename = pic_url.replaceAll("-0","-1");
            // The path is base URL + /upload/images/spBindItemMaster/ + item number + file name,
            // for example ".../spBindItemMaster/1001/a-1.jpg".
            urlpath = Constant.getBaseUrl() + "/upload/images/spBindItemMaster/"
                    + goods.getItemNo() + "/" + filename;
        }
        ImageLoad.getImageCache(urlpath, holder.iv_goods);
        // The time left in milliseconds is divided by 86,400,000 (1000 * 24 * 3600, the
        // milliseconds in a day), and one is added to it.
        holder.tv_day.setText(String.valueOf(((Tools.getTimestamp(goods.getEndDate()) - System.currentTimeMillis()) / (1000 * 24 * 3600) + 1)) + "天");
        holder.tv_goodsName.setText(goods.getItemName());
        holder.tv_price.setText("¥" + goods.getPrice());
        // itemDetails holds a JSON array of objects, each with an itemNo and an itemQty, one per
        // part of the bundle.
        String goodsStr = goods.getItemDetails();
        List<Goods> goodsesList = new ArrayList<Goods>();
        try {
            JSONArray array = new JSONArray(goodsStr);
            for (int i = 0; i < array.length(); i++){
                JSONObject ob = array.getJSONObject(i);
                // Only the first stored Goods with that item number is used; parts with no local
                // record are skipped and add nothing to the old price.
                Goods detail = DataSupport.where("itemNo = ?", ob.getString("itemNo")).findFirst(Goods.class);
                if (detail != null){
                    // The part's quantity inside this bundle is written onto the loaded record, so
                    // the sum below can weight each price by it.
                    detail.setBundleQty(Integer.valueOf(ob.getString("itemQty")));
                    goodsesList.add(detail);
                }
            }
        }catch(Exception E){}
        // Example: parts priced 3.5 × 2 and 5 × 1 give 12; with a bundle price of 10, the saving
        // line shows 2.
        double allOldPrice = 0;
        for (int i = 0; i < goodsesList.size(); i++){
            double oldPrice = goodsesList.get(i).getPrice();
            allOldPrice += (oldPrice * goodsesList.get(i).getBundleQty());
        }

        holder.tv_oldPrice.setText("¥" + Tools.getDouble2(allOldPrice));
        holder.tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        holder.tv_retrenchMoney.setText("优惠" + Tools.getDouble2(allOldPrice - goods.getPrice()) + "元");
        // The listener is set again on every getView call, so a recycled row always acts on its
        // current bundle.
        holder.ll_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stock is kept as a string keyed by item number; a missing or empty entry counts
                // as out of stock.
                String repertoryCount = Constant.gss.get(goods.getItemNo());
                if (!TextUtils.isEmpty(repertoryCount) && Double.valueOf(repertoryCount) > 0 && Double.valueOf(repertoryCount) >= goods.getMinSupplyQty()) {
                    for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                        // The first cart entry with the same item number supplies the buy count,
                        // so the detail screen opens with the quantity already chosen.
                        if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
                            goods.setBuyCount(Constant.buyGoodss.get(i).getBuyCount());
                            break;
                        }
                    }
                    Intent intent = new Intent(context, BundleGoodsDetailActivity.class);
                    intent.putExtra("goods", goods);
                    context.startActivity(intent);
                }else {
                    // The row is disabled while the hint shows, so repeated taps cannot restart
                    // the animation until the delayed Runnable enables it again.
                    holder.ll_all.setEnabled(false);
                    holder.tv_hint.setVisibility(View.VISIBLE);
                    holder.tv_hint.startAnimation(mShowAction);
                    // The Handler is made inside onClick on the UI thread, so the Runnable runs
                    // there after 2000 ms.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.tv_hint.setVisibility(View.GONE);
                            holder.tv_hint.startAnimation(mHiddenAction);
                            holder.ll_all.setEnabled(true);
                        }
                    }, 2000);
                }
            }
        });
        return convertView;
    }
    /**
     * Holds the row's views, saved by setTag, so a recycled row does not look them up again.
     */
    class Holder{
        private ImageView iv_goods;
        private TextView tv_day;
        private TextView tv_goodsName;
        private TextView tv_retrenchMoney;
        private TextView tv_price;
        private TextView tv_oldPrice;
        private TextView tv_hint;
        private LinearLayout ll_all;
    }
}
