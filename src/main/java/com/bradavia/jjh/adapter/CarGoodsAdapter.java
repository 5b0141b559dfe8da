/*
 * Binds each Goods of one cart order to a list row showing name, size, storage tag, current and
 * struck-through old price, promotion badge, picture, a checkbox and minus/plus quantity controls.
 * getView inflates or reuses a row through its Holder tag, fills it with setData and attaches a
 * SideslipDeteleManage to the row. Checkbox taps write goods.ischeck, and quantity changes go
 * through JiaJian or the edit dialog. After each of these, contentView.setOrderData is called so
 * the enclosing CarContentView can refresh its totals. sideslipDetele removes a goods from this
 * list, from Constant.buyGoodss and from the LitePal BuyGoods table, then rebuilds contentView.
 */
package com.bradavia.jjh.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.OrderView;
import com.bradavia.jjh.silde.SideslipDeteleManage;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CarContentView;
import com.bradavia.jjh.view.ChangeGoodsBuycountDialog;
import com.bradavia.jjh.view.ChangeGoodsBuycountDialog.ChangeGoodsInterface;

import java.util.List;

import org.litepal.crud.DataSupport;

public class CarGoodsAdapter extends BaseAdapter {
	private Activity activity;
	/**
	 * Stored by reference, so removals in sideslipDetele also change the caller's list.
	 */
	private List<Goods> goodses;
	/**
	 * Told to refresh through setOrderData after each selection or quantity change, and cleared
	 * and re-initialised by sideslipDetele.
	 */
	private CarContentView contentView;
	/**
	 * Supplies the list view that each row's slide handler is bound to.
	 */
	private OrderView orderView;
	
	public CarGoodsAdapter(Activity activity, List<Goods> goodses, OrderView orderView, CarContentView contentView) {
		this.activity = activity;
		this.goodses = goodses;
		this.orderView = orderView;
		this.contentView = contentView;
	}
	
	@Override
	public int getCount() {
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
		final Goods goods = goodses.get(position);
		Holder holder;
		// A Holder with all child views is built once per inflated row and kept as its tag, so
		// reused rows skip the findViewById lookups.
		if(convertView == null) {	
			convertView = View.inflate(activity, R.layout.adapter_cargoods, null);
			holder = new Holder();
			
			/*商品名*/
			holder.goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			/*商品规格*/
			holder.goodsGuige = (TextView) convertView.findViewById(R.id.tv_goodsguige);
			/*最新售价*/
			holder.pl_numMoneny1 = (TextView) convertView.findViewById(R.id.pl_numMoneny1);
			/*原售价*/
			holder.p1_numOldMoney1 = (TextView) convertView.findViewById(R.id.old_pl_numMoneny1);
			/*商品图片*/
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			/*购买数量 减按钮*/
			holder.jian = (TextView) convertView.findViewById(R.id.number_jian);
			/*加按钮*/
			holder.jia = (TextView) convertView.findViewById(R.id.number_jia);
			/*数量*/
			holder.number = (TextView) convertView.findViewById(R.id.number_total);
			/*商品类型*/
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			/*库存*/
			holder.tv_stockQty = (TextView) convertView.findViewById(R.id.tv_stockQty);
			/*促销信息状态图片*/
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			/*售价变动状态图片*/
			holder.iv_movement = (ImageView) convertView.findViewById(R.id.iv_movement);	
			/*选择状态*/
			holder.cb_checkState = (CheckBox) convertView.findViewById(R.id.cb_checkState);
			/*选择状态Layout*/
			holder.ll_selector = (LinearLayout) convertView.findViewById(R.id.ll_selector);
			
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Runs on every call, including for reused rows, because a recycled row still shows the
		// previous position's goods and listeners.
		setData(holder, goods, position);
		
		/*创建每个item条目的view的时候要同时创建它的侧滑效果*/
		new SideslipDeteleManage(convertView, orderView.getLv_carGoods(), position, this);
		
		return convertView;
	}

	/**
	 * Every branch sets visibility explicitly, so no tag, badge or button state carries over from
	 * the goods a recycled row showed before.
	 */
	private void setData(final Holder holder, final Goods goods, final int position) {
		holder.goodsName.setText(goods.getItemName());
		holder.goodsGuige.setText(goods.getItemSize());
		/*库存类型*/
		if(goods.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		} else {
			// Stock type codes "0" to "3" each pick a label and a colour. A null or any other code
			// hides the tag.
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if(goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.normal));
			} else if(goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.lengcang));
			} else if(goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.lengdong));
			} else if(goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(activity.getResources().getColor(R.color.fresh));
			} else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		/*根据存储在本地数据开初始化选择状态*/
		if(goods.ischeck == 0) {
			// ischeck uses 0 for selected and 1 for not selected, and setCheckedState writes the
			// same encoding.
			holder.cb_checkState.setChecked(true);
		} else {
			holder.cb_checkState.setChecked(false);
		}
		// Listeners are reattached on each bind so they capture this row's goods, not the one the
		// recycled row held earlier.
		setListener(goods, holder);	
		setPrice_promotionImage(goods, holder);		
		setGoodsImage(goods, holder);
		setCheckedState(goods, holder);
	}
	
	/**
	 * Taps are taken on the surrounding layout rather than the checkbox. The handler flips the
	 * checkbox, stores the matching ischeck value and asks contentView to recompute.
	 */
	private void setCheckedState(final Goods goods, final Holder holder) {
		holder.ll_selector.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(holder.cb_checkState.isChecked()) {
					holder.cb_checkState.setChecked(false);
					goods.setIscheck(1);
				} else {
					holder.cb_checkState.setChecked(true);
					goods.setIscheck(0);
				}
				contentView.setOrderData();
			}
		});
	}

	/**
	 * The minus button is made INVISIBLE at a count of 0, which keeps its space in the layout, so
	 * the count cannot be lowered further from this row.
	 */
	private void setListener(final Goods goods, final Holder holder) {
		holder.number.setText(goods.getBuyCount()+"");
		holder.jian.setVisibility(goods.getBuyCount() > 0 ? View.VISIBLE : View.INVISIBLE);
		holder.jian.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// JiaJian.jian returns the new count, which is written into the row before the
				// order totals are refreshed.
				int buyCount = JiaJian.jian(goods, activity);
				holder.number.setText(buyCount + "");
				contentView.setOrderData();
				if(buyCount == 0)
					holder.jian.setVisibility(View.INVISIBLE);
			}
		});
		
		holder.jia.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				int buyCount = JiaJian.jia(goods, activity);
				holder.number.setText(buyCount + "");
				contentView.setOrderData();
				if(buyCount > 0)
					holder.jian.setVisibility(View.VISIBLE);
			}
		});
		
		// Callback for the edit dialog. It shows minus when the new count is above 0 and otherwise
		// leaves minus as it was.
		final ChangeGoodsInterface mChangeGoodsInterface = new ChangeGoodsInterface() {
			
			@Override
			public void onChange(int count) {
				holder.number.setText(count + "");
				contentView.setOrderData();
				if(count > 0)
					holder.jian.setVisibility(View.VISIBLE);
			}
		};
		holder.number.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new dialog is created on each tap and is given this goods and the callback
				// above.
				new ChangeGoodsBuycountDialog(goods, activity, mChangeGoodsInterface).showDialog();
			}
		});
	}
	
	/**
	 * Starts from defaults (current price, struck-through sale price, badge hidden). An active
	 * promotion and then an FS promotion may override the badge and price, so the FS block wins
	 * when both apply.
	 */
	private void setPrice_promotionImage(Goods goods, Holder holder) {
		holder.pl_numMoneny1.setText("¥ " + goods.getPrice());
		holder.p1_numOldMoney1.setText("¥ " + goods.getSalePrice());
		holder.p1_numOldMoney1.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		holder.iv_promotion.setVisibility(View.GONE);
		/*判断本地时间是否在促销活动时间内*/
		long timestamp = System.currentTimeMillis();
		// The promotion counts only when now lies within start and end inclusive. For example,
		// with start 1000, end 2000 and now 2000, it is active.
		long startDate = Tools.getTimestamp(goods.getStartDate());
		long endDate = Tools.getTimestamp(goods.getEndDate());
		if(goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
			// Only the first two characters are compared. BG or BF pick the maizenghuodong badge,
			// SD picks tejia plus the promotion price, and BD picks the bundle badge. Any other
			// prefix keeps the badge hidden.
			String pro = goods.getPromotionSheetNo().substring(0, 2);
			if("BG".equals(pro) || "BF".equals(pro)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.maizenghuodong);
			} else if("SD".equals(pro)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.tejia);
				// Writes into the shared Goods, capping its supply quantity at the limited
				// quantity on each bind of an active SD goods.
				goods.setMaxSupplyQty(goods.getLimitedQty());
				holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
			} else if("BD".equals(pro)) {
				holder.iv_promotion.setVisibility(View.VISIBLE);
				holder.iv_promotion.setBackgroundResource(R.drawable.bundlepromotion);
			}
		}
		
		/*FS促销单*/
		if(goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag())) {
			// Ignores the date window. It needs only a non-null FS sheet number and buy flag "0",
			// then overrides badge and price.
			holder.iv_promotion.setVisibility(View.VISIBLE);
			holder.iv_promotion.setBackgroundResource(R.drawable.tejia);
			holder.pl_numMoneny1.setText("¥ " + goods.getPromotionPrice());
		}
	}
	
	/**
	 * A non-empty imageUrl is used as is. Otherwise a picUrl of at least 7 characters is cut to
	 * its first comma-separated entry and joined to a folder under Constant.getBaseUrl, chosen by
	 * whether the promotion sheet starts with BD. If neither applies, path stays empty and is
	 * still passed on.
	 */
	private void setGoodsImage(Goods goods, Holder holder) {
		String path = "";
		if(!TextUtils.isEmpty(goods.getImageUrl())) {
			// replaceAll reads "-1" as a regex and rewrites every occurrence, so "a-1-1.jpg"
			// becomes "a-0-0.jpg".
			path = goods.getImageUrl().replaceAll("-1", "-0");
		} else if(!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
			String picUrl = null;
			if(goods.getPicUrl().contains(","))
				picUrl = goods.getPicUrl().split(",")[0];
			else
				picUrl = goods.getPicUrl();
			picUrl = picUrl.replaceAll("-1", "-0");
			if(goods.getPromotionSheetNo() != null && goods.getPromotionSheetNo().startsWith("BD")) {
				path = Constant.getBaseUrl() + "/upload/images/spBindItemMaster/" + goods.getItemNo()+"/"+picUrl;
			} else {
				path = Constant.getBaseUrl()+"/upload/images/bdItemInfo/"+goods.getItemNo()+"/"+picUrl;
			}
		}
		ImageLoad.getImageCache(path, holder.iv_picture);
	}
	
	/**
	 * Deletes the row's goods in three places: this list, the first Constant.buyGoodss entry with
	 * the same itemNo, and every BuyGoods row with that itemNo. The whole content view is then
	 * rebuilt rather than just this adapter being notified.
	 */
	public void sideslipDetele(int position) { 
		Goods goods = goodses.get(position);
		goodses.remove(position);
		for(int i = 0; i < Constant.buyGoodss.size(); i++) {
			if(goods.getItemNo().equals(Constant.buyGoodss.get(i).getItemNo())) {
				Constant.buyGoodss.remove(i);
				// Only the first matching entry is removed, and breaking right after remove avoids
				// stepping over the shifted element.
				break;
			}
		}
		DataSupport.deleteAll(BuyGoods.class, "itemNo = ?", goods.getItemNo());
		
		contentView.removeAllViews();
		contentView.initView();
	}
	
	/**
	 * Child views of one row, cached as the row's tag.
	 */
	class Holder {
		TextView goodsName;
		TextView goodsGuige;
		TextView pl_numMoneny1;
		TextView p1_numOldMoney1;
		ImageView iv_picture;
		TextView jian;
		TextView jia;
		TextView number;
		TextView tv_stocktype;
		TextView tv_stockQty;
		ImageView iv_promotion;
		ImageView iv_movement;
		CheckBox cb_checkState;
		LinearLayout ll_selector;
	}
}
