/*
 * Fills the rows of a promotional goods list and keeps the shared cart and the total labels in
 * step with the plus and minus buttons. getView first swaps each item for its cart instance, found
 * through Constant.buyGoodss by itemNo. It then overwrites the stock from Constant.gss and derives
 * the purchase cap. Next it picks the image path, promotion badge, storage label and restock tag.
 * A button press changes the count through JiaJian, syncs the cart in getbuyGoodses, then has
 * setJianVi redraw the row and recompute the totals through Tools.countPrice.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.GoodsDetailActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

/**
 * 活动商品列表适配器
 */
public class ActivityAdapter extends BaseAdapter {
	private Context context;
	private LayoutInflater layoutInflater;

	private List<Goods> goods;
	/**
	 * Labels owned by the screen; setJianVi rewrites them after every count change.
	 */
	private TextView total_moneny;
	private TextView total_num;

	public ActivityAdapter(Context context, List<Goods> goods, TextView total_moneny, TextView total_num) {
		this.context = context;
		this.layoutInflater = LayoutInflater.from(context);
		this.goods = goods;
		this.total_moneny = total_moneny;
		this.total_num = total_num;
	}

	@Override
	public int getCount() {
		return this.goods == null ? 0 : goods.size();
	}

	@Override
	public Object getItem(int position) {
		return goods.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// Binding the cart's own object means count changes and cap changes apply to the cart
		// entry. Items not in the cart have buyCount reset to 0.
		final Goods good = getGoods(goods.get(position));

		Holder holder;
		if (convertView == null) {
			holder = new Holder();
			convertView = layoutInflater.inflate(R.layout.adapter_activity, null);
			holder.image = (ImageView) convertView.findViewById(R.id.mto_image);
			holder.gd_supp = (TextView) convertView.findViewById(R.id.goods_supplySpec);
			holder.gd_name = (TextView) convertView.findViewById(R.id.goods_name);
			holder.gd_units = (TextView) convertView.findViewById(R.id.goods_units);
			holder.gd_unit_price = (TextView) convertView.findViewById(R.id.goods_unit_price);
			holder.jia = (LinearLayout) convertView.findViewById(R.id.number_jia);
			holder.jian = (LinearLayout) convertView.findViewById(R.id.number_jian);
			holder.ll_toDetail = (LinearLayout) convertView.findViewById(R.id.ll_toDetail);
			holder.number = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.tv_maxSupplyQty = (TextView) convertView.findViewById(R.id.tv_maxSupplyQty);
			holder.tv_minSupplyQty = (TextView) convertView.findViewById(R.id.tv_minSupplyQty);
			holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Stock comes as a string keyed by itemNo. A missing or negative value becomes 0; for
		// example, "-2" gives 0 and "15.0" gives 15.0.
		String qty = Constant.gss.get(good.getItemNo());
		if (qty != null) {
			if (Double.parseDouble(qty) >= 0) {
				good.setStockQty(Double.parseDouble(qty));
			} else {
				good.setStockQty(0);
			}
		} else {
			good.setStockQty(0);
		}

		// Captured before the cap is adjusted below, so the label keeps the raw value; a raw cap
		// of 0 still reads "限购: 0".
		String xiangou = "限购: " + good.getMaxSupplyQty();
		// 如果最大可购买数量小于等于0并且配送类型为3 则最大数量为Integer.MAX_VALUE==无限个
		if (good.getMaxSupplyQty() <= 0 && "3".equals(good.getDeliveryType())) {
			good.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		if (good.getMaxSupplyQty() <= 0 && "2".equals(good.getDeliveryType())) {
			// For delivery type "2", a missing cap falls back to the stock truncated to int; for
			// example, stock 12.7 gives a cap of 12.
			good.setMaxSupplyQty((int) good.getStockQty());
		}
		// 最大购买数量显示
		if (good.getMaxSupplyQty() != Integer.MAX_VALUE && good.getMaxSupplyQty() != (int) good.getStockQty()) {
			holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);
		} else {
			holder.tv_maxSupplyQty.setVisibility(View.GONE);
		}
		
		// If neither image field qualifies, the empty path is still passed to ImageLoad.
		String path = "";
		//商品图片
		if (!TextUtils.isEmpty(good.getImageUrl())) {
			//商品图片
			path = good.getImageUrl().replaceAll("-1", "-0");
		}else if (!TextUtils.isEmpty(good.getPicUrl()) && good.getPicUrl().length() >= 7) {
			String picUrl;
			if (good.getPicUrl().contains(",")) {
				picUrl = good.getPicUrl().split(",")[0];
			} else {
				picUrl = good.getPicUrl();
			}
			picUrl = picUrl.replaceAll("-1", "-0");
			//捆绑图片
			if (good.getPromotionSheetNo() != null && good.getPromotionSheetNo().startsWith("BD")) {
				path = Constant.getBaseUrl()+"/upload/images/spBindItemMaster/"+good.getItemNo()+"/"+picUrl;
			} else {
				//获取的商品图片
				path = Constant.getBaseUrl()+"/upload/images/bdItemInfo/"+good.getItemNo()+"/"+picUrl;
			}
		}
		ImageLoad.getImageCache(path, holder.image);
		holder.gd_name.setText(good.getItemName());
		holder.gd_supp.setText(good.getItemSize());
		holder.gd_units.setText(good.getUnit());
		holder.gd_unit_price.setText("¥" + Tools.getDouble2(good.getPrice()));
		holder.tv_minSupplyQty.setText(good.getMinSupplyQty() + "");
		if (good.getBuyCount() > 0) {
			holder.number.setTextColor(Color.RED);
			holder.jian.setVisibility(View.VISIBLE);// 减号显示
		} else {
			holder.number.setTextColor(Color.GRAY);
			holder.jian.setVisibility(View.INVISIBLE);// 减号隐藏
		}
		holder.number.setText(good.getBuyCount() + "");
		// 虚拟商品不需要切换商品，不需要补货
		if ("2".equals(good.getSpecType()) || !"2".equals(good.getDeliveryType())) {
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		} else {
			// Restocking is shown when fillState is "1", stock is zero or less, or stock is below
			// the minimum; for example, stock 3 with a minimum of 6.
			if ("1".equals(good.getFillState()) || good.getStockQty() <= 0 || good.getStockQty() < good.getMinSupplyQty()) {
				holder.tv_replenishing.setVisibility(View.VISIBLE);
				holder.ll_changeGoodsNo.setVisibility(View.GONE);
			} else {
				holder.tv_replenishing.setVisibility(View.GONE);
				holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		}

		// Text and badge are reset on every bind, because a recycled row still carries the
		// previous item's state.
		holder.tv_maxSupplyQty.setText(xiangou);
		holder.iv_promotion.setVisibility(View.GONE);

		// 设置判断是否是促销活动商品
		long timestamp = System.currentTimeMillis();
		long startDate = Tools.getTimestamp(good.getStartDate());
		long endDate = Tools.getTimestamp(good.getEndDate());
		// A promotion counts only between its start and end timestamps, both inclusive.
		if (good.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
			// 买送满赠满送
			if (good.getPromotionSheetNo().startsWith("BG") || good.getPromotionSheetNo().startsWith("BF")) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.maizenghuodong);
				// 限购显示
				holder.tv_maxSupplyQty.setText(xiangou);
			} else if (good.getPromotionSheetNo().startsWith("SD")) {// 秒单
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.tejia);// 设置图片
				holder.tv_maxSupplyQty.setText("当日限购: " + good.getLimitedQty());// 限购显示
				holder.tv_maxSupplyQty.setVisibility(View.VISIBLE);// 限购显示
				// The daily limit replaces the cap, but the cap label's visibility was already
				// decided above, so this branch forces it visible.
				good.setMaxSupplyQty(good.getLimitedQty());// 给对象设置最大可购买数量为促销限购数量
				holder.gd_unit_price.setText("¥" + good.getPromotionPrice());// 显示促销价，原价保留
			} else if (good.getPromotionSheetNo().startsWith("BD")) {// 商品捆绑
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.bundlepromotion);// 设置图片
			}
		}
		// 首订商品默认显示特价红色标签
		if (good.getFsPromotionSheetNo() != null && "0".equals(good.getBuyflag())) {
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.tejia);
			holder.gd_unit_price.setText("¥" + good.getPromotionPrice());
		}
		// 存储类型显示
		if (good.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		} else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (good.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.normal));
			} else if (good.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
			} else if (good.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
			} else if (good.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
			} else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		// Final copy so the click listeners can redraw this row.
		final Holder holder1 = holder;
		holder.jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The order matters: JiaJian changes buyCount, the cart is synced, and then the
				// totals are computed from the updated cart.
				JiaJian.jia(good, context);
				getbuyGoodses(good.getBuyCount(), good);
				setJianVi(holder1, good);
			}
		});
		holder.jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				JiaJian.jian(good, context);
				getbuyGoodses(good.getBuyCount(), good);
				setJianVi(holder1, good);
			}
		});
		holder.ll_toDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The detail screen receives only the item number.
				Intent intent = new Intent(context, GoodsDetailActivity.class);
				intent.putExtra("itemNo", good.getItemNo());
				context.startActivity(intent);
			}
		});
		return convertView;
	}

	class Holder {
		TextView number;
		TextView tv_replenishing; // 补货标签
		TextView tv_maxSupplyQty; // 最大可购买数量
		TextView tv_minSupplyQty; // 最小可购买数量
		TextView tv_stocktype; // 显示存储类型

		TextView gd_supp, gd_name, gd_units, gd_unit_price;
		ImageView image;
		LinearLayout jia;
		LinearLayout jian;
		LinearLayout ll_changeGoodsNo;
		LinearLayout ll_toDetail;
		ImageView iv_promotion; // 促销活动标签

	}

	/**
	 * 设置商品信息，已缓存
	 * 
	 * @param good
	 * @return
	 */
	private Goods getGoods(Goods good) {
		if (!Constant.buyGoodss.isEmpty()) {
			// Linear search by itemNo. The first cart entry with the same itemNo is returned in
			// place of the list's own object.
			for (int j = 0; j < Constant.buyGoodss.size(); j++) {
				if (good.getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())) {
					return Constant.buyGoodss.get(j);
				}
			}
			good.setBuyCount(0);
			return good;
		} else {
			good.setBuyCount(0);
			return good;
		}
	}

	/**
	 * 设置购买的商品
	 * 
	 * @param number
	 * @param goods
	 */
	private void getbuyGoodses(int number, Goods goods) {
		// A positive count updates the matching cart entry, or adds the item when no entry
		// matches.
		if (number > 0) {
			if (Constant.buyGoodss.size() == 0) {
				Constant.buyGoodss.add(goods);
			} else {
				int i;
				for (i = 0; i < Constant.buyGoodss.size(); i++) {

					if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {

						if (number != 0) {
							Constant.buyGoodss.get(i).setBuyCount(number);
						} else {
							Constant.buyGoodss.remove(Constant.buyGoodss.get(i));
						}
						return;

					}
				}

				if (!Constant.buyGoodss.contains(goods) && number > 0) {
					Constant.buyGoodss.add(goods);
				}
			}
		} else {

			// A count of zero or less removes the matching entry when the count is exactly 0,
			// otherwise it stores the count. An item not in the cart leaves the cart unchanged.
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
					if (number == 0) {
						Constant.buyGoodss.remove(Constant.buyGoodss.get(i));
					} else {
						Constant.buyGoodss.get(i).setBuyCount(number);
					}
					return;
				}
			}
		}
	}

	// 点击加减号改变界面状态
	private void setJianVi(Holder holder, Goods goods) {
		if (goods.getBuyCount() > 0) {
			holder.number.setTextColor(Color.RED);
			holder.jian.setVisibility(View.VISIBLE);// 减号显示
		} else {
			holder.number.setTextColor(Color.GRAY);
			holder.jian.setVisibility(View.INVISIBLE);// 减号隐藏
		}
		holder.number.setText(goods.getBuyCount() + "");
		// The totals are recomputed over the whole shared cart, not just this row.
		Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, 0);
	}
}
