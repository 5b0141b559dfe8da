/*
 * Builds the goods list for a payment screen from a copy of the given goods. Items whose buy count
 * minus already-exchanged count is zero or less are dropped, then the buy-gift and full-gift lists
 * are appended. Each row shows name, number, a unit price chosen by promotion rules, the count,
 * and a line total from countMoney. An item whose promotion sheet starts with BD and is active now
 * expands into a bundle listing. setChildGoods builds that listing from the item details and the
 * local LitePal database, with the saving shown below it.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Tools;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class PayGoodsAdapter extends BaseAdapter {
		/**
		 * The adapter keeps its own list, so removing used-up goods in the constructor leaves the
		 * caller's list untouched.
		 */
		private List<Goods> goodses=new ArrayList<Goods>();
		private LayoutInflater inflater;
		private Context context;
		/**
		 * Shared layout params reused by every bundle child row and cell. Weights 3, 2 and 2 split
		 * each row into name, count and amount columns.
		 */
		private LinearLayout.LayoutParams ll_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		private LinearLayout.LayoutParams tv_params3 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,3);
		private LinearLayout.LayoutParams tv_params2 = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT,2);
		public PayGoodsAdapter(Context context, List<Goods> goodses,List<Goods> buyGifts,List<Goods> fullGifts) {
			this.context=context;
			inflater = LayoutInflater.from(context);
			this.goodses.addAll(goodses);
			// Stepping i back after a removal makes the loop check the item that shifted into the
			// removed slot. For counts 2, 0, 0 with none exchanged, both zero items go and one
			// remains.
			for (int i = 0; i < this.goodses.size(); i++) {
				Goods goods = this.goodses.get(i);
				if (goods.getBuyCount()-goods.getAlreadyExchange() <= 0) {
					this.goodses.remove(i);
					i--;
				}
			}
			// Gifts are appended after the filter, so they are kept whatever their counts.
			if (buyGifts!=null&&!buyGifts.isEmpty()) {
				this.goodses.addAll(buyGifts);
			}
			if (fullGifts!=null&&!fullGifts.isEmpty()) {
				this.goodses.addAll(fullGifts);
			}
		}
		@Override
		public int getCount() {
			return goodses==null?0:goodses.size();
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
			Holder holder;
			Goods goods = goodses.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.adapter_paygoods,
						null);
				holder = new Holder();
				holder.name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.no = (TextView) convertView
						.findViewById(R.id.tv_itemNo);
				holder.unitP = (TextView) convertView
						.findViewById(R.id.tv_price);
				holder.guige = (TextView) convertView
						.findViewById(R.id.tv_guige);
				holder.Cnum = (TextView) convertView
						.findViewById(R.id.tv_count);
				holder.Cmoney = (TextView) convertView
						.findViewById(R.id.tv_money);
				holder.zeng = (TextView) convertView
						.findViewById(R.id.tv_isGift);
				holder.tv_retrenchMoney = (TextView) convertView
						.findViewById(R.id.tv_retrenchMoney);
				holder.ll_childGoods = (LinearLayout) convertView
						.findViewById(R.id.ll_childGoods);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			// Gift flag 1 marks a buy gift and 2 a full gift. Any other value hides the marker, so
			// a recycled row loses it.
			if ("1".equals(goods.getGiftFlag())) {
				holder.zeng.setText("[买赠]");
				holder.zeng.setVisibility(View.VISIBLE);
			}else if("2".equals(goods.getGiftFlag())){
				holder.zeng.setText("[满赠]");
				holder.zeng.setVisibility(View.VISIBLE);
			}else {
				holder.zeng.setVisibility(View.GONE);
			}
			holder.name.setText(goods.getItemName());
			holder.no.setText(goods.getItemNo());
			long timestamp = System.currentTimeMillis();
			// Start and end dates become timestamps through Tools.getTimestamp and are compared to
			// now inclusively at both ends.
			long startDate = Tools.getTimestamp(goods.getStartDate());
			long endDate = Tools.getTimestamp(goods.getEndDate());
			
			// Unit price order: an SD promotion active now shows the promotion price. Otherwise,
			// an FS sheet with buyflag "0" also shows it. Otherwise gifts show zero and other
			// goods show the list price.
			if (!TextUtils.isEmpty(goods.getPromotionSheetNo())&&timestamp >= startDate && timestamp <= endDate&&goods.getPromotionSheetNo()
					.startsWith("SD")) {
				holder.unitP.setText("¥"+goods.getPromotionPrice());
			} else if (!TextUtils.isEmpty(goods.getFsPromotionSheetNo())&&"0".equals(goods.getBuyflag())) {
				holder.unitP.setText("¥"+goods.getPromotionPrice());
			}else{
				if ("1".equals(goods.getGiftFlag())||"2".equals(goods.getGiftFlag())) {//买赠或满赠情况
					holder.unitP.setText("¥0.00");
				}else {
					holder.unitP.setText("¥"+goods.getPrice());
				}
			}
			int count;
			// Gifts show their full buy count at zero money. Other goods show what is left after
			// exchanges, and a negative remainder is displayed as 0.
			if ("1".equals(goods.getGiftFlag())||"2".equals(goods.getGiftFlag())) {
				count=goods.getBuyCount();
				holder.Cmoney.setText("¥0.0");
			}else {
				count=goods.getBuyCount()-goods.getAlreadyExchange();
				holder.Cmoney.setText("¥"+ countMoney(goods));
			}
			holder.Cnum.setText(count <= 0 ? "0" : count + "");
			// An active BD promotion turns the row into a bundle: the spec line becomes a heading,
			// and the child rows and saving are rebuilt. Both branches clear ll_childGoods, so a
			// reused row never keeps another item's children.
			if (goods.getPromotionSheetNo()!=null&timestamp >= startDate && timestamp <= endDate&&goods.getPromotionSheetNo()
					.startsWith("BD")) {
				holder.ll_childGoods.setVisibility(View.VISIBLE);
				holder.tv_retrenchMoney.setVisibility(View.VISIBLE);
				holder.ll_childGoods.removeAllViews();
				holder.guige.setTextColor(context.getResources().getColor(R.color.sige));
				holder.guige.setTextSize(13);
				holder.guige.setText(goods.getItemName()+"包含商品清单如下:");
				setChildGoods(holder.ll_childGoods,goods,holder.tv_retrenchMoney);
			}else{
				holder.ll_childGoods.setVisibility(View.GONE);
				holder.tv_retrenchMoney.setVisibility(View.GONE);
				holder.ll_childGoods.removeAllViews();
				holder.guige.setTextSize(14);
				holder.guige.setTextColor(context.getResources().getColor(R.color.gray));
				holder.guige.setText(goods.getItemSize()+"");
			}
			return convertView;
		}
		/**
		 * Multiplies the remaining count (buy count minus exchanged, floored at 0) by a price. The
		 * price is the promotion price for an FS sheet with buyflag "0", else the promotion price
		 * for an SD promotion active now, else the list price. Example: 5 bought and 2 exchanged
		 * at price 3.5 gives 3 × 3.5 = 10.5, which is then formatted by Tools.doubleNumber.
		 */
		public String countMoney(Goods goods) {
			BigDecimal money = new BigDecimal(0);
			int ecCount = goods.getBuyCount() - goods.getAlreadyExchange();
			if (ecCount < 0) {
				ecCount = 0;
			}
			BigDecimal count = new BigDecimal(ecCount);
			BigDecimal price = new BigDecimal(goods.getPrice());
			long timestamp = System.currentTimeMillis();
			long startDate = Tools.getTimestamp(goods.getStartDate());
			long endDate = Tools.getTimestamp(goods.getEndDate());
			if (!TextUtils.isEmpty(goods.getFsPromotionSheetNo())&&"0".equals(goods.getBuyflag())) {
				price = new BigDecimal(goods.getPromotionPrice());
			} else if(goods.getPromotionSheetNo()!=null&&goods.getPromotionSheetNo().startsWith("SD")&&timestamp >= startDate && timestamp <= endDate){
				price = new BigDecimal(goods.getPromotionPrice());
			}
			money = count.multiply(price);
			return Tools.doubleNumber(money);
		}
		
		
		/**
		 * Parses the item details JSON and looks each itemNo up in the local database through
		 * LitePal. It stores each itemQty as the bundle quantity and adds one row per found item,
		 * showing name, quantity, and quantity times price.
		 */
		private void setChildGoods(LinearLayout ll_childGoods, Goods goods, TextView tv_retrenchMoney) {
			List<Goods> detailGoods = new ArrayList<Goods>();
			// JSON array of {itemNo, itemQty}
			String itemDetails = goods.getItemDetails();
			try {
				JSONArray array = new JSONArray(itemDetails);
				for (int i = 0; i < array.length(); i++) {
					JSONObject child = array.getJSONObject(i);
					// Items not found in the database are skipped. A parse error or a bad quantity
					// ends the loop silently and keeps the items read before it.
					Goods good = DataSupport.where("itemNo = ?",child.getString("itemNo")).findFirst(Goods.class);
					if (good!=null) {
						good.setBundleQty(Integer.valueOf(child.getString("itemQty")));
						detailGoods.add(good);
					}
				}
			} catch (Exception e) {
			}
			double bundleMoney = 0;
			for (int i = 0; i < detailGoods.size(); i++) {
				Goods detailGood = detailGoods.get(i);
				bundleMoney += (detailGood.getPrice()*detailGood.getBundleQty());
				LinearLayout ll = new LinearLayout(context);
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setGravity(Gravity.CENTER_VERTICAL);
				ll.setPadding(15, 5, 15, 5);
				ll.setLayoutParams(ll_params);
				
				TextView tv_goodsName = new TextView(context);
				tv_goodsName.setTextColor(context.getResources().getColor(R.color.sige));
				tv_goodsName.setLayoutParams(tv_params3);
				tv_goodsName.setText(detailGood.getItemName());
				tv_goodsName.setTextSize(13);
				ll.addView(tv_goodsName);
				
				TextView tv_count = new TextView(context);
				tv_count.setTextColor(context.getResources().getColor(R.color.sige));
				tv_count.setLayoutParams(tv_params2);
				tv_count.setGravity(Gravity.CENTER);
				tv_count.setText(detailGood.getBundleQty()+"");
				tv_count.setTextSize(13);
				ll.addView(tv_count);
				
				TextView tv_money = new TextView(context);
				tv_money.setTextColor(context.getResources().getColor(R.color.sige));
				tv_money.setLayoutParams(tv_params2);
				tv_money.setGravity(Gravity.RIGHT);
				tv_money.setText("¥"+Tools.getDouble2(Double.valueOf(detailGood.getBundleQty()*detailGood.getPrice())));
				tv_money.setTextSize(13);
				ll.addView(tv_money);
				ll_childGoods.addView(ll);
			}
			// The saving is the sum of child price times quantity, minus the bundle price, times
			// the bundle buy count. For example, children worth 12 in a bundle priced 10 and
			// bought twice show (12 - 10) × 2 = 4.
			tv_retrenchMoney.setText("优惠金额: "+Tools.getDouble2(Double.valueOf((bundleMoney-goods.getPrice())*goods.getBuyCount()))+"元");
		}
		
		
		
		class Holder {
			TextView name;
			TextView no;
			TextView unitP;
			TextView guige;
			TextView Cnum;
			TextView Cmoney;
			TextView zeng;
			TextView tv_retrenchMoney;
			LinearLayout ll_childGoods;
		}

	}
