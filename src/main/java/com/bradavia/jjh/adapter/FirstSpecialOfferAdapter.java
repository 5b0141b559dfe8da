/*
 * Shows first-order special-offer goods with their image, storage type, purchase limit and price,
 * plus add and remove buttons. A button tap calls JiaJian to change the item's buyCount, then
 * getbuyGoodses syncs the shared Constant.buyGoodss cart, and setJianVi refreshes the row count
 * and recomputes totals in the two TextViews passed in. Binding has side effects: setData writes
 * stockQty and maxSupplyQty back into each Goods from Constant.gss and the delivery type.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class FirstSpecialOfferAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater inflater;
	private List<Goods> goodses;
	/**
	 * Owned by the caller; only Tools.countPrice writes to them, on each setJianVi.
	 */
	private TextView total_moneny, total_num;// 总金额
	
	public FirstSpecialOfferAdapter(Context context, List<Goods> goodses ,TextView total_moneny,TextView total_num) {
		super();
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.goodses = goodses;
		this.total_moneny=total_moneny;
		this.total_num=total_num;
	}
	

	class Holder {
		private ImageView iv_picture;
		private TextView tv_name, tv_supplySpec, tv_explain, tv_stocktype,
				tv_minSupplyQty, tv_maxSupplyQty, tv_oldPrice, tv_nowPrice,tv_count,tv_replenishing;
		private LinearLayout ll_changeGoodsNo, ll_jia, ll_jian;
	}

	@Override
	public int getCount() {
		return goodses == null ? 0 : goodses.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike getCount, this has no null check.
		return goodses.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Goods goods = goodses.get(position);
		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_firstspecialoffer, null);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_supplySpec = (TextView) convertView.findViewById(R.id.tv_supplySpec);
			holder.tv_explain = (TextView) convertView.findViewById(R.id.tv_explain);
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.tv_minSupplyQty = (TextView) convertView.findViewById(R.id.tv_minSupplyQty);
			holder.tv_maxSupplyQty = (TextView) convertView.findViewById(R.id.tv_maxSupplyQty);
			holder.tv_oldPrice = ((TextView) convertView.findViewById(R.id.tv_oldPrice));
			holder.tv_nowPrice = ((TextView) convertView.findViewById(R.id.tv_nowPrice));
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.ll_jia = (LinearLayout) convertView.findViewById(R.id.ll_jia);
			holder.ll_jian = (LinearLayout) convertView.findViewById(R.id.ll_jian);
			holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		
		setData(goods, holder);
		
		return convertView;
	}
	
	private void setData(final Goods goods, final Holder holder){
		// Runs first so a reused row shows this item's count and the totals are recomputed on
		// every bind.
		setJianVi(holder,goods);
		String path = "";
		// imageUrl wins if present, with every "-1" replaced by "-0". Otherwise, a picUrl of 7 or
		// more characters uses its first comma-separated entry under the item's upload folder; for
		// example, "a-1.jpg,b.jpg" becomes "a-0.jpg". Failing both, an empty path is passed on.
		if(!TextUtils.isEmpty(goods.getImageUrl()))
				path = goods.getImageUrl().replaceAll("-1", "-0");
		else if(!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7){
			String picUrl;
			if(goods.getPicUrl().contains(",")){ //有多张图
				String[] picUrls = goods.getPicUrl().split(",");
				picUrl = picUrls[0];
			}else
				picUrl = goods.getPicUrl();
			picUrl = picUrl.replaceAll("-1", "-0");
			path = Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + picUrl;
		}
		ImageLoad.getImageCache(path, holder.iv_picture);
		holder.tv_name.setText(goods.getItemName());
		holder.tv_supplySpec.setText(goods.getItemSize());
		holder.tv_minSupplyQty.setText(goods.getMinSupplyQty() + "");

		if (goods.getStockType() == null) { // 可能后台原数据就为空值，所以要判断空时就隐藏掉tv_stocktype控件
			holder.tv_stocktype.setVisibility(View.GONE);
		} else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.normal));
			} else if (goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
			} else if (goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
			} else if (goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
			} else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		
		// Stock comes from Constant.gss by item number; a missing or negative value becomes 0, so
		// "-3" gives 0.0 and "12.5" gives 12.5. A non-numeric string makes parseDouble throw.
		String qty = Constant.gss.get(goods.getItemNo());
		if (qty != null) {
			if (Double.parseDouble(qty) >= 0) {
				goods.setStockQty(Double.parseDouble(qty));
			} else {
				goods.setStockQty(0.0);
			}
		} else {
			goods.setStockQty(0.0);
		}
		// Built before the limit is adjusted below, so it shows the raw limit, such as "限购: 0",
		// even when maxSupplyQty is then replaced.
		String xiangou = "限购: " + goods.getMaxSupplyQty();
		
		// Without a positive limit, delivery type "3" becomes unlimited and type "2" is capped at
		// stock truncated to int; for example, stock 12.5 gives 12.
		if ((goods.getMaxSupplyQty() <= 0) && "3".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		
		if ((goods.getMaxSupplyQty() <= 0) && "2".equals(goods.getDeliveryType())) {
			goods.setMaxSupplyQty((int) goods.getStockQty());
		}
		
		// The limit label is hidden when the limit is unlimited or equals the truncated stock,
		// including an explicit limit that happens to match the stock.
		if (goods.getMaxSupplyQty() == Integer.MAX_VALUE
				|| goods.getMaxSupplyQty() == (int) goods.getStockQty()) {
			holder.tv_maxSupplyQty.setVisibility(View.GONE);
		} else {
			holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);
		}
		
		// Other delivery types always show the add/remove controls.
		if ("2".equals(goods.getDeliveryType())) {
			// For type "2" with no stock, a replenishing notice takes the place of the quantity
			// controls.
			if (goods.getStockQty() <= 0) {
				holder.tv_replenishing.setVisibility(View.VISIBLE);
				holder.ll_changeGoodsNo.setVisibility(View.GONE);
			} else {
				holder.tv_replenishing.setVisibility(View.GONE);
				holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		} else {
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}
		
		holder.tv_maxSupplyQty.setText(xiangou);
		//首单特价
		
		if ("0".equals(goods.getBuyflag())) {
			// buyflag "0" shows the promotion price beside the struck-through original; "-1" shows
			// only the regular price. Any other value leaves these three views as a reused row
			// last set them.
			holder.tv_explain.setText("可享受首单特价");
			holder.tv_nowPrice.setText("\u00a5" + goods.getPromotionPrice());
			holder.tv_oldPrice.setVisibility(View.VISIBLE);
			holder.tv_oldPrice.setText("\u00a5" + goods.getPrice());
			holder.tv_oldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); // 设置中间横线
		} else if ("-1".equals(goods.getBuyflag())) {
			holder.tv_explain.setText("不可享受首单特价 (已购买过)");
			holder.tv_nowPrice.setText("\u00a5" + goods.getPrice());
			holder.tv_oldPrice.setVisibility(View.GONE);
		}
		
		holder.ll_jia.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order matters: JiaJian changes buyCount, the cart is synced next, and only
				// then does setJianVi compute totals, which it reads from the cart.
				JiaJian.jia(goods, context);
				getbuyGoodses(goods);
				setJianVi(holder,goods);
			}
		});

		holder.ll_jian.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				JiaJian.jian(goods, context);
				getbuyGoodses(goods);
				setJianVi(holder,goods);
			}
		});
	}
	
	private void getbuyGoodses(Goods goods) {//把添加的商品加入到购物车
		// With an empty cart, a count of zero or less does nothing and any other count adds the
		// item. Otherwise, a cart entry with the same item number is updated from goods, or
		// removed when the count is exactly 0.
		if (goods.getBuyCount() <= 0 && Constant.buyGoodss.size() == 0) {
			return;
		} else {
			if (Constant.buyGoodss.size() == 0) {
				Constant.buyGoodss.add(goods);
				return;
			}
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
					if (goods.getBuyCount() == 0) {
						Constant.buyGoodss.remove(i--);
						return;
					}
					// The cart entry may be a different object from goods, so count, flag, sheet
					// and promotion price are copied across.
					Constant.buyGoodss.get(i).setBuyCount(goods.getBuyCount());
					Constant.buyGoodss.get(i).setBuyflag(goods.getBuyflag());
					Constant.buyGoodss.get(i).setFsPromotionSheetNo(goods.getFsPromotionSheetNo());
					Constant.buyGoodss.get(i).setPromotionPrice(goods.getPromotionPrice());
					return;
				}
			}
			// No match by item number: the item is added only if it has a positive count and is
			// not already present.
			if (!Constant.buyGoodss.contains(goods) && goods.getBuyCount() > 0)
				Constant.buyGoodss.add(goods);
			
		}

	}
	
	private void setJianVi(Holder holder,Goods goods){
		// The minus button shows only for a positive count; INVISIBLE keeps its space so the row
		// layout does not shift.
		if(goods.getBuyCount() > 0){
			holder.tv_count.setTextColor(Color.RED);
			holder.ll_jian.setVisibility(View.VISIBLE);
		}else{
			holder.tv_count.setTextColor(Color.GRAY);
			holder.ll_jian.setVisibility(View.INVISIBLE);
		}
		holder.tv_count.setText(goods.getBuyCount()+"");
		Tools.countPrice(Constant.buyGoodss,total_moneny,total_num,0);
	}
}
