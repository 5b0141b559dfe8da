/*
 * Lists goods with name, price, size and an image. Each row shows one of two state buttons, chosen
 * by its status, and tapping it calls WxGoodsManagerActivity.upDown with the row position and code
 * 1 or 2, so the activity carries out the change. The image address uses the system setting's
 * WxVisitUrl when set, and otherwise the base URL.
 */
package com.bradavia.jjh.adapter;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.WxGoodsManagerActivity;
import com.bradavia.jjh.entity.WxGoodsSearch;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;

import java.util.List;

public class WxGoodsManagerRightAdapter extends BaseAdapter{
	
	/**
	 * Typed as the activity itself so that the buttons can call upDown directly.
	 */
	private WxGoodsManagerActivity context;
	private List<WxGoodsSearch.GoodsDetail> list;
	private LayoutInflater layoutinfa;

	public WxGoodsManagerRightAdapter(WxGoodsManagerActivity context,
			List<WxGoodsSearch.GoodsDetail> list) {
		this.context = context;
		this.list = list;
		layoutinfa = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
        	holder = new Holder();
            convertView = layoutinfa.inflate(R.layout.adapter_wxgoods_manager_goods,null);
            holder.tv_goodsName=(TextView)convertView.findViewById(R.id.tv_goodsName);
            holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
            holder.tv_scale=(TextView)convertView.findViewById(R.id.tv_scale);
            holder.tv_sale_state=(TextView)convertView.findViewById(R.id.tv_sale_state);
            holder.iv_goodsNames=(ImageView)convertView.findViewById(R.id.iv_goodsNames);
            holder.tv_sale_state_down=(TextView)convertView.findViewById(R.id.tv_sale_state_down);
            convertView.setTag(holder);
        } else{
        	holder = (Holder) convertView.getTag();
        }
        holder.tv_goodsName.setText(list.get(position).getItemName());
        holder.tv_price.setText("售价:¥" + list.get(position).getPrice());
        holder.tv_scale.setText("规格:" + list.get(position).getItemSize());
        if (list.size() > 0) {
        	// A status containing "1" anywhere, such as "1" or "21", shows tv_sale_state_down, and
        	// any other status shows tv_sale_state.
        	if (list.get(position).getStatus().contains("1")) {
				holder.tv_sale_state_down.setVisibility(View.VISIBLE);
				holder.tv_sale_state.setVisibility(View.GONE);
			} else {
				holder.tv_sale_state_down.setVisibility(View.GONE);
				holder.tv_sale_state.setVisibility(View.VISIBLE);
			}
		}

        // Listeners are reattached on every bind so that a recycled view reports its current
        // position, not the one it was created for.
        holder.tv_sale_state.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Code 1 comes from tv_sale_state, and tv_sale_state_down sends 2 below.
				context.upDown(position,1);
				
			}
		});
        holder.tv_sale_state_down.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				context.upDown(position,2);
			}
		});
        String imageUrl = "";
		// A picUrl shorter than 7 characters or empty leaves imageUrl empty, and it is still
		// passed to ImageLoad.
		if (!TextUtils.isEmpty(list.get(position).getPicUrl()) && list.get(position).getPicUrl().length() >= 7) {
			String baseUrl="";
			if (TextUtils.isEmpty(Constant.getSystemSeting().getWxVisitUrl())) {
				baseUrl = Constant.getBaseUrl();
			}else {
				baseUrl = Constant.getSystemSeting().getWxVisitUrl();
			}
			String imgurl = "";
			// Only the first of several comma-separated file names is shown.
			if (list.get(position).getPicUrl().contains(",")) {
				String [] picurlsq =list.get(position).getPicUrl().split(",");
				imgurl = picurlsq[0];
			} else {
				imgurl = list.get(position).getPicUrl();
			}
			// For example, base URL B, item number N and file f.jpg give
			// B/upload/images/bdItemInfo/N/f.jpg.
			imageUrl = baseUrl + "/upload/images/bdItemInfo/" + list.get(position).getItemNo() + "/" + imgurl;
		}
		ImageLoad.getImageCache(imageUrl, holder.iv_goodsNames);
		return convertView;
	}
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class Holder{
		private TextView tv_goodsName;
		private TextView tv_price;
		private TextView tv_scale;
		private TextView tv_sale_state;
		private ImageView iv_goodsNames;
		private TextView tv_sale_state_down;
	}

}
