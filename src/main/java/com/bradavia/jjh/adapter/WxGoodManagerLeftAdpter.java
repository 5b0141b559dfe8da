/*
 * Lists goods categories, each row showing its trimmed name and "(unsale/onsale)" counts. The row
 * at selectIndex is drawn in blue with its marker shown, and the others in black with the marker
 * hidden. setSelectIndex only stores the index, so the caller must refresh the list before the
 * highlight moves.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.WxGoodsCategory;

import java.util.List;

public class WxGoodManagerLeftAdpter extends BaseAdapter {

private Context context;
	private List<WxGoodsCategory> goodsNameCategory;
	private LayoutInflater layoutinfa;
	/**
	 * Defaults to 0, so the first category starts selected.
	 */
	private int selectIndex = 0;
	
	public WxGoodManagerLeftAdpter(Context context,
			List<WxGoodsCategory> goodsNameCategory) {
		this.context = context;
		this.goodsNameCategory = goodsNameCategory;
		layoutinfa = LayoutInflater.from(context);
		
	}

	@Override
	public int getCount() {
		return goodsNameCategory == null ? 0 : goodsNameCategory.size();
	}
    /**
     * Does not call notifyDataSetChanged, so callers must refresh the list.
     */
    public void setSelectIndex(int selectIndex){
  	       this.selectIndex = selectIndex;
    }
	@Override
	public Object getItem(int position) {
		return goodsNameCategory.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
 		Holder holder;
 		if (convertView == null) {
 			holder = new Holder();
 			convertView = layoutinfa.inflate(R.layout.adapter_wxgoods_manager_cls, null);
 			holder.tv_categoryNames = (TextView) convertView.findViewById(R.id.tv_categoryNames);
 			holder.tv_goodsScale = (TextView) convertView.findViewById(R.id.tv_goodsScale);
 			holder.iv_hblue = (ImageView) convertView.findViewById(R.id.iv_vblue);
 			// This visibility at inflation is overwritten on every bind below.
 			holder.iv_hblue.setVisibility(View.VISIBLE);
 			convertView.setTag(holder);
 		}else{
 			holder = (Holder) convertView.getTag();
 		}
 		holder.tv_categoryNames.setText(goodsNameCategory.get(position).getClsName().trim());
 		int count1 = goodsNameCategory.get(position).getUnsale();//待上架
 		int saleCount = goodsNameCategory.get(position).getOnsale();//已上架
 		// For example, 3 unsold and 12 on sale shows "(3/12)".
 		holder.tv_goodsScale.setText("(" + count1 +"/"+ saleCount + ")");
 		if(position == selectIndex){
 			holder.iv_hblue.setVisibility(View.VISIBLE);
 			holder.tv_categoryNames.setTextColor(context.getResources().getColor(R.color.blue));
 			holder.tv_goodsScale.setTextColor(context.getResources().getColor(R.color.blue));		
 		}else{
 		    // INVISIBLE keeps the marker's space, so the row text stays in place whether the row
 		    // is selected or not.
 		    holder.iv_hblue.setVisibility(View.INVISIBLE);
 		    holder.tv_categoryNames.setTextColor(Color.BLACK);
            holder.tv_goodsScale.setTextColor(Color.BLACK);
 		}
 		return convertView;		
	}

	class Holder{
		
		private TextView tv_categoryNames;
		private TextView tv_goodsScale;
		private ImageView iv_hblue;
	}
}
