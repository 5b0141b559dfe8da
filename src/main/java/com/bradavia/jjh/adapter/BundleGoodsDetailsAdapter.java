/*
 * Lists the parts of one bundle, each with its image, name, price, size, quantity within the
 * bundle and unit. Tapping a row's detail link opens GoodsDetailActivity for that item number. The
 * quantity shown is whatever setBundleQty last put on each Goods, as BundleGoodsAdapter does after
 * its lookup.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.GoodsDetailActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;

import java.util.List;

public class BundleGoodsDetailsAdapter extends BaseAdapter{
    private Context context;
    private List<Goods> goodses;
    private LayoutInflater inlater;
    public BundleGoodsDetailsAdapter(Context context, List<Goods> goodses){
        this.context = context;
        this.goodses = goodses;
        this.inlater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        // A null list gives zero rows.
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
        // The views are found only when a row is first inflated, then reused through the tag.
        Holder holder;
        final Goods goods = goodses.get(position);
        if (convertView == null){
            holder = new Holder();
            convertView = inlater.inflate(R.layout.adapter_bundlegoodsdetail,null);
            holder.iv_goodsImg = (ImageView) convertView.findViewById(R.id.iv_goodsImg);
            holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
            holder.tv_goodsPrice = (TextView) convertView.findViewById(R.id.tv_goodsPrice);
            holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
            holder.tv_searchDetail = (TextView) convertView.findViewById(R.id.tv_searchDetail);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        String urlpath = "";
        // Same URL rules as the bundle list: imageUrl first, then the first comma-separated picUrl
        // entry if it has at least 7 characters.
        if (!TextUtils.isEmpty(goods.getImageUrl())) {
            urlpath = goods.getImageUrl().replaceAll("-0", "-1");
        }else if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length()>=7) {
            String pic_url = "";
            if (goods.getPicUrl().contains(",")) {
                pic_url = goods.getPicUrl().split(",")[0];
            } else {
                pic_url = goods.getPicUrl();
            }

            String filename = pic_url.replaceAll("-0","-1");
            // Part images sit under /upload/images/bdItemInfo/ plus the item number, unlike the
            // bundle images.
            urlpath = Constant.getBaseUrl() + "/upload/images/bdItemInfo/"
                    + goods.getItemNo() + "/" + filename;
        }
        // An empty URL is still passed on when neither field is usable.
        ImageLoad.getImageCache(urlpath, holder.iv_goodsImg);
        holder.tv_goodsName.setText(goods.getItemName());
        holder.tv_goodsPrice.setText("¥" + goods.getPrice());
        holder.tv_guige.setText("规格: " + goods.getItemSize());
        // The count is the quantity within the bundle, not the quantity in the cart.
        holder.tv_count.setText("数量: " + goods.getBundleQty());
        holder.tv_unit.setText("单位: " + goods.getUnit());
        // The listener is set again on each bind, so a recycled row opens the item it now shows.
        holder.tv_searchDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, GoodsDetailActivity.class);
                // Only the item number is passed; the detail screen gets the rest from that key.
                intent.putExtra("itemNo",goods.getItemNo());
                context.startActivity(intent);
            }
        });
        return convertView;
    }
    class Holder{
        private ImageView iv_goodsImg;
        private TextView tv_goodsName;
        private TextView tv_goodsPrice;
        private TextView tv_guige;
        private TextView tv_count;
        private TextView tv_unit;
        private TextView tv_searchDetail;
    }
}
