/*
 * Binds a list of Goods to product rows and keeps the shared cart list Constant.buyGoodss in step
 * with the plus and minus buttons. getView first swaps each item for its cart copy through
 * getGoods, so the row shows the cart's count and later count changes act on that object. setDate
 * fills the price, promotion badge, stock label, count controls and picture. A tap either opens a
 * GoodsDialog for specType "2" items or calls JiaJian. After that, getbuyGoodses writes the count
 * back to the cart and setVisibly refreshes the row and the totals, which go to
 * total_moneny/total_num through Tools.countPrice or to car_num as a yen sum.
 */
package com.bradavia.jjh.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.GoodsDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class Goods_Adapter extends BaseAdapter {
	/**
	 * Optional; when set, it is told about a plus tap that raised the count and receives the row's
	 * picture.
	 */
	private AnimListener animListener;
	private List<Goods> list;

	private LayoutInflater lainf;

	private TextView car_num, total_moneny, total_num;
	private Activity context;
	/**
	 * Chooses the totals: 0 and 1 pick which views a GoodsDialog gets, 1 also recomputes
	 * total_moneny/total_num, and 3 makes getbutGoodsPrice sum only delivery type "1" goods.
	 */
	private int lable;

	/**
	 * car_num may be null, and then no yen sum is shown; total_moneny and total_num are only used
	 * when lable is 1.
	 */
	public Goods_Adapter(List<Goods> list, Activity context, TextView total_moneny, TextView total_num,
			int lable, TextView car_num) {
		this.context = context;
		this.list = list;
		lainf = LayoutInflater.from(context);
		this.total_moneny = total_moneny;
		this.total_num = total_num;
		this.car_num = car_num;
		this.lable = lable;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list view instead of an exception.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// getGoods may return the cart's own instance, so counts changed through this reference go
		// straight into Constant.buyGoodss.
		final Goods goods = getGoods(list.get(position));

		final Holder holder;
		// Views are looked up once per inflated row and cached in its tag; recycled rows reuse
		// that Holder.
		if (convertView == null) {
			convertView = lainf.inflate(R.layout.adapter_goods, null);
			holder = new Holder();
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_salePrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.ll_goodsTextMessage = (LinearLayout) convertView.findViewById(R.id.ll_goodsTextMessage);
			holder.rl_jiajian = (RelativeLayout) convertView.findViewById(R.id.rl_jiajian);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 点击事件暂不处理
		if ("2".equals(Constant.client)) {
			// Both listeners are empty, but setting a listener makes the view clickable, so taps
			// on that area are handled here and do nothing.
			holder.rl_jiajian.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
		} else {
			holder.ll_goodsTextMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
		}

		setDate(goods, holder, position);// 设置所有数据
		final Holder holder1 = holder;
		// + 号点击
		holder.tv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
			    // Box-spec items are never counted directly; they open a GoodsDialog, and a lable
			    // other than 0 or 1 makes the tap do nothing.
			    if("2".equals(goods.getSpecType())){
                    if(lable==0){
                         new GoodsDialog(goods, context,holder1.tv_count, holder1.tv_jian, car_num, null, lable).showDialog();
                    }else if(lable==1){
                        new GoodsDialog(goods, context,holder1.tv_count, holder1.tv_jian, total_moneny, total_num, lable).showDialog();
                    }
                }else{
    				// The count is read before JiaJian.jia so the animation only runs when the
    				// count really rose, e.g. 3 to 4 animates, but 3 staying at 3 does not.
    				int nowCount = goods.getBuyCount();
    				JiaJian.jia(goods, context);
    				// The cart is updated before setVisibly so the totals it computes already
    				// include the new count.
    				getbuyGoodses(goods.getBuyCount(), goods);
    				holder1.tv_count.setText(goods.getBuyCount() + "");
    				setVisibly(holder1, goods);// 设置其他文本框的
    				if (nowCount < goods.getBuyCount() && animListener != null) {
    					animListener.startAnim(holder1.iv_picture);
    				}
                }
			}
		});
		// -- 号点击
		holder.tv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if("2".equals(goods.getSpecType())){
                    if(lable==0){
                        new GoodsDialog(goods, context,holder1.tv_count, holder1.tv_jian, car_num, null, lable).showDialog();
                    }else if(lable==1){
                        new GoodsDialog(goods, context,holder1.tv_count, holder1.tv_jian, total_moneny, total_num, lable).showDialog();
                    }
                }else{
    				// Same sequence as the plus button, minus the animation.
    				JiaJian.jian(goods, context);// 加减的处理
    				getbuyGoodses(goods.getBuyCount(), goods);// 保存数据
    				holder1.tv_count.setText(goods.getBuyCount() + "");
    				setVisibly(holder1, goods);// 设置其他文本框的
                }
			}
		});
		return convertView;

	}

	/**
	 * Sums the cart for car_num, e.g. lable 0 with A (fs promotion, buyflag "0", count 2,
	 * promotion price 4.5) and B (no promotion, count 3, price 2.0) gives 9.0 + 6.0 = 15.0,
	 * formatted by Tools.getDouble2.
	 */
	private String getbutGoodsPrice() {
		double price = 0.00;
		if (lable == 3) {
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods goods = Constant.buyGoodss.get(i);
				if ("1".equals(goods.getDeliveryType())) {
					price += goods.getBuyCount() * goods.getPrice();
				}
			}

		} else {
			// The clock is read once, so every item in the loop is checked against the same
			// moment.
			long currentTimeMillis = System.currentTimeMillis(); 
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods goods = Constant.buyGoodss.get(i);
				if (!"1".equals(goods.getDeliveryType())) {
					long startTimestamp = Tools.getTimestamp(goods.getStartDate());
					long endTimestamp = Tools.getTimestamp(goods.getEndDate());	
					// An fs promotion with buyflag "0" wins over an "SD" promotion, which only
					// counts while now lies in its start and end dates inclusive.
					if (goods.getFsPromotionSheetNo()!= null && "0".equals(goods.getBuyflag())) {
						price += goods.getBuyCount() * goods.getPromotionPrice();
					} else if (goods.getPromotionSheetNo() != null && currentTimeMillis >= startTimestamp
							&& currentTimeMillis <= endTimestamp && goods.getPromotionSheetNo().startsWith("SD")) {
						price += goods.getBuyCount() * goods.getPromotionPrice();
					} else {
						price += goods.getBuyCount() * goods.getPrice();
					}
				}
			}
		}

		return "" + Tools.getDouble2(price);
	}

	/*** 商品进行本地数据进行处理 */
	private Goods getGoods(Goods gg) {
		// Matches by itemNo; a cart hit replaces the list item, and a miss resets the list item's
		// count to 0 so a stale count is not shown.
		boolean isContains = false;
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			if (Constant.buyGoodss.get(i).getItemNo().equals(gg.getItemNo())) {
				gg = Constant.buyGoodss.get(i);
				isContains = true;
				break;
			}
		}
		if (!isContains) {
			gg.setBuyCount(0);
		}

		// Stock comes from Constant.gss by itemNo; a missing, empty or negative value becomes 0.
		String qty = Constant.gss.get(gg.getItemNo());
		if (!TextUtils.isEmpty(qty) && Double.parseDouble(qty) >= 0) {
			gg.setStockQty(Double.parseDouble(qty));
		} else {
			gg.setStockQty(0);
		}
		// A non-positive max supply becomes unlimited for delivery type "3" and the stock
		// truncated to int for type "2", e.g. 12.7 becomes 12.
		if (gg.getMaxSupplyQty() <= 0  && "3".equals(gg.getDeliveryType())) {
			gg.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		if (gg.getMaxSupplyQty() <= 0  && "2".equals(gg.getDeliveryType())) {
			gg.setMaxSupplyQty((int) gg.getStockQty());
		}
		return gg;
	}

	/** 保存购买商品进本地数据 */
	private void getbuyGoodses(int BuyCount, Goods goods) {
		// With an empty cart and a positive count, the item is appended directly. Otherwise a
		// matching itemNo is removed at count 0 or has its count overwritten. An item still not in
		// the cart is added only if its count is positive, e.g. 0 to 1 adds, 2 to 1 updates, and 1
		// to 0 removes.
		if (BuyCount <= 0 || Constant.buyGoodss.size() != 0) {// 如果购买商品改变，就应该更改集合里面的商品数目，或者添加的集合
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				if (Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())) {
					if (BuyCount == 0) {
						Constant.buyGoodss.remove(i--);
					} else {
						Constant.buyGoodss.get(i).setBuyCount(BuyCount);
					}
					break;
				}
			}
			if (!Constant.buyGoodss.contains(goods) && BuyCount > 0) {// 如果没有改商品，添加该商品进本地数据库
				Constant.buyGoodss.add(goods);
			}
		} else {
			Constant.buyGoodss.add(goods);
		}
	}

	// 设置可设置可见文本框的显示
	@SuppressLint("NewApi")
	private void setVisibly(Holder holder, Goods goods) {

		// Count and minus are hidden at zero, so only plus is shown until something is bought.
		if (goods.getBuyCount() > 0) {
			holder.tv_count.setVisibility(View.VISIBLE);// 显示count
			holder.tv_jian.setVisibility(View.VISIBLE);// 显示-
		} else {
			holder.tv_count.setVisibility(View.GONE);
			holder.tv_jian.setVisibility(View.GONE);
		}
		// Total views get a full recount through Tools.countPrice, while car_num gets the yen sum
		// from getbutGoodsPrice.
		if (lable == 1) {
			Tools.countPrice(Constant.buyGoodss, total_moneny, total_num, lable);// 更改总价
		}
		if (car_num != null) {
			String price = getbutGoodsPrice();
			car_num.setText("¥" + price);
		}

	}

	/*** Holder设置 */
	private void setDate(Goods goods, final Holder holder, int position) {
		// Sizes without "*" get the supply spec inserted, e.g. "500g", 12, "case" shows
		// "500g*12/case"; sizes already containing "*" show only size and unit.
		holder.tv_goodsName.setText(goods.getItemName());
		if (goods.getItemSize() != null && goods.getItemSize().contains("*")) {
			holder.tv_itemSize.setText(goods.getItemSize() + "/" + goods.getUnit());
		} else {
			holder.tv_itemSize.setText(goods.getItemSize() + "*" + goods.getSupplySpec() + "/" + goods.getUnit());
		}
		// 如果商品为箱规商品，start
		if ("2".equals(goods.getSpecType())) {
			// A box-spec item's count is the sum over cart items whose parentItemNo is its itemNo,
			// e.g. children with 2 and 3 give 5.
			int buyCountBox = 0;
			for (int i1 = 0; i1 < Constant.buyGoodss.size(); i1++) {
				Goods childGoods = Constant.buyGoodss.get(i1);
				if (goods.getItemNo().equals(childGoods.getParentItemNo())) {
					buyCountBox += childGoods.getBuyCount();
				}
			}
			goods.setBuyCount(buyCountBox);
			// 否则为普通商品，start
		} else {
			goods.setBuyCount(goods.getBuyCount());
		}
		// 普通商品，end

		holder.tv_count.setText(goods.getBuyCount() + "");
		// The badge and original price are reset first because a recycled row would otherwise keep
		// the previous item's promotion display.
		holder.iv_promotion.setVisibility(View.GONE);
		holder.tv_price.setText("¥" + goods.getPrice());
		holder.tv_salePrice.setVisibility(View.GONE);
		// 供应价，判断促销活动，start
		long currentTimeMillis = System.currentTimeMillis();
		long startTimestamp = Tools.getTimestamp(goods.getStartDate());
		long endTimestamp = Tools.getTimestamp(goods.getEndDate());
		// Promotion badges only apply while the current time lies in the start and end dates
		// inclusive, and the sheet prefix picks the branch.
		if (goods.getPromotionSheetNo() != null && currentTimeMillis >= startTimestamp
				&& currentTimeMillis <= endTimestamp) {
			// 买赠活动，start
			if (goods.getPromotionSheetNo().startsWith("BG")) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.maizenghuodong);
				// 否则，特价活动，start
			} else if (goods.getPromotionSheetNo().startsWith("SD")) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.tejia);
				// The limited quantity becomes the max supply on this Goods object, which later
				// count changes see.
				goods.setMaxSupplyQty(goods.getLimitedQty());
				holder.tv_price.setText("¥" + goods.getPromotionPrice());
				// 原价显示
				holder.tv_salePrice.setVisibility(View.VISIBLE);
				holder.tv_salePrice.setText("¥" + goods.getPrice());
				// 设置中划线
				holder.tv_salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

				// 否则，捆绑活动，start
			} else if (goods.getPromotionSheetNo().startsWith("BD")) {
				// The bundle badge needs item details; tv_price keeps the list price and the
				// struck-through figure is the summed part prices.
				if (!TextUtils.isEmpty(goods.getItemDetails())) {
					holder.iv_promotion.setVisibility(View.VISIBLE);
					holder.iv_promotion.setBackgroundResource(R.drawable.bundlepromotion);
					// 原价显示
					holder.tv_salePrice.setVisibility(View.VISIBLE);
					holder.tv_salePrice.setText("¥" + getBundleGoodsOldPrice(goods));
					// 设置中划线
					holder.tv_salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				}
			}
		}
		// 普通商品，fs活动优先,否则，特价，买赠,end
		if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.tejia);
			holder.tv_price.setText("¥" + goods.getPromotionPrice());
			// 原价显示
			holder.tv_salePrice.setVisibility(View.VISIBLE);
			holder.tv_salePrice.setText("¥" + goods.getPrice());
			// 设置中划线
			holder.tv_salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}
		// 供应价，判断促销活动，end

		// 商品库存状态，绑定，也是start
		if (TextUtils.isEmpty(goods.getStockType())) {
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
		// 商品库存状态，绑定，也是end

		if (goods.getBuyCount() > 0) {
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_jian.setVisibility(View.VISIBLE);
		} else {
			holder.tv_count.setVisibility(View.GONE);
			holder.tv_jian.setVisibility(View.GONE);
		}

		// 箱规商品，start
		if ("2".equals(goods.getSpecType())) {
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			// 否则，普通商品，按配送设置判断，start
		} else {
			if ("2".equals(goods.getDeliveryType())) {
				if ("1".equals(goods.getFillState())
						|| goods.getStockQty() <= 0 || goods.getStockQty() < goods.getMinSupplyQty()) {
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
		}

		// 箱规商品，end
		String imgurl = "";
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			imgurl = goods.getImageUrl().replaceAll("-1", "-0");
		} else if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
			String[] imgurls = null;
			String imgs = "";
			if (goods.getPicUrl().contains(",")) {
				imgurls = goods.getPicUrl().split(",");
				imgs = imgurls[0];
			} else {
				imgs = goods.getPicUrl();
			}
			imgs = imgs.replaceAll("-1", "-0");
			// Only the "BD" prefix picks the folder here, with no date check.
			if (goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("BD")) {
				imgurl = Constant.getBaseUrl() + "/upload/images/spBindItemMaster/" + goods.getItemNo()
						+ "/" + imgs;

			} else {
				imgurl = Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo()
						+ "/" + imgs;
			}
		}
		ImageLoad.getImageCache(imgurl, holder.iv_picture);
	}

	/**
	 * Reads itemDetails as a JSON array of itemNo/itemQty objects and sums each part's local
	 * database price times quantity, e.g. 2 × 3.0 + 1 × 5.0 = 11.0. Parts not found are skipped,
	 * and an exception returns whatever was summed before it.
	 */
	private double getBundleGoodsOldPrice(Goods goods) {
		double totalPrice = 0;
		String itemDetail = goods.getItemDetails();
		try {
			JSONArray jsonArray = new JSONArray(itemDetail);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Goods tmpGoods = DataSupport.where("itemNo = ?", jsonObject.getString("itemNo")).findFirst(Goods.class);
				if(tmpGoods != null) {
					totalPrice += (tmpGoods.getPrice() * jsonObject.getInt("itemQty"));
				}
			}
		} catch (Exception e) {
		}
		return totalPrice;
	}

	/*** 供listview定位刷新 */
	public void updateSelf(View view, int position, Goods goods) {
		// Redraws one row in place; view must be a row made by this adapter, and the given goods
		// is shown as is, without going through getGoods.
		if (view != null) {
			final Holder holder = (Holder) view.getTag();
			setDate(goods, holder, position);
		}
	}

	/**
	 * Row views cached in the row's tag.
	 */
	class Holder {
		TextView tv_goodsName, tv_itemSize, tv_price, tv_salePrice, tv_count, tv_replenishing,
				tv_stocktype, tv_jian, tv_jia;
		LinearLayout ll_changeGoodsNo, ll_goodsTextMessage;
		RelativeLayout rl_jiajian;
		ImageView iv_picture, iv_promotion, iv_hot, iv_new, iv_special, iv_activity;
	}

	public void setAnimListener(AnimListener animListener) {
		this.animListener = animListener;
	}

	/**
	 * startAnim gets the picture of the row whose count just rose.
	 */
	public interface AnimListener {
		void startAnim(ImageView view);
	}

}
