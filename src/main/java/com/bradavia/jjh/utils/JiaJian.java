package com.bradavia.jjh.utils;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Quantity helpers that step a goods count by supplySpec and clamp it to
 * minSupplyQty/maxSupplyQty. The overloads without a buycount argument, and insert, also store the
 * result in goods and in the BuyGoods table.
 */
public class JiaJian {

	/**
	 * 加数量（多个添加到购物车）
	 * 
	 * @param goods
	 * @param context
	 * @return
	 */
	public static int jia(Goods goods, Context context) {

		// This changes goods itself. Without it the divisions and modulo below would fail on 0,
		// and a step of 0 would never move the count.
		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}

		// If the limit is unusable, return 0 and leave buyCount and the stored row untouched.
		if (goods.getMaxSupplyQty() <= 0
				|| goods.getMaxSupplyQty() < goods.getMinSupplyQty()) {
			Tools.showNewToast(context, "限购小于起订或库存不足");

			return 0;
		}

		goods.setBuyCount(goods.getBuyCount() + goods.getSupplySpec());

		if (goods.getBuyCount() > goods.getMaxSupplyQty()) {
			// Round down to a whole number of specs, e.g. max 10 with spec 3 gives 9.
			goods.setBuyCount(goods.getMaxSupplyQty() / goods.getSupplySpec()
					* goods.getSupplySpec());
		}
		// The minimum is applied after rounding, so min wins: min 10, max 10, spec 3 ends at 10,
		// not 9.
		if (goods.getBuyCount() < goods.getMinSupplyQty()) {
			goods.setBuyCount(goods.getMinSupplyQty());
		}
		// The check runs after clamping, so a count rounded below max (9 of 10) shows no toast.
		if (goods.getBuyCount() >= goods.getMaxSupplyQty()) {
			Tools.showNewToast(context, "已达购买上限");
		}

		// Delete then save keeps at most one BuyGoods row per itemNo. A count of 0 (e.g. max 2
		// with spec 3 rounds to 0) only removes the row.
		if (goods.getBuyCount() != 0) {
			DataSupport.deleteAll(BuyGoods.class, "itemno = ?",
					goods.getItemNo());
			new BuyGoods(goods.getItemNo(), goods.getBuyCount()).save();
		} else {
			DataSupport.deleteAll(BuyGoods.class, "itemno = ?",
					goods.getItemNo());
		}

		// Any analytics failure, including a null admin, is caught so the returned count is
		// unaffected.
		try {
			JSONObject properties = new JSONObject();
			properties.put("username", Constant.getAdmin().getUsername());
			properties.put("GoodsPrice", goods.getPrice());
			properties.put("GoodsName", goods.getItemName());
			properties.put("AddTime", Tools.getDate(System.currentTimeMillis()));
			properties.put("GoodsCount", goods.getBuyCount());
			SensorsDataAPI.sharedInstance(context).track("AddGoods",
					properties);
			SensorsDataAPI.sharedInstance(context).track("AddGoods13",
					properties);
		} catch (InvalidDataException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return goods.getBuyCount();
	}
	
	/**
	 * 加数量（多个不添加到购物车）
	 * 
	 * @param goods
	 * @param context
	 * @return
	 */
	public static int jia(Goods goods, Context context, int buycount) {

		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}

		if (goods.getMaxSupplyQty() <= 0
				|| goods.getMaxSupplyQty() < goods.getMinSupplyQty()) {
			Tools.showNewToast(context, "限购小于起订或库存不足");

			return 0;
		}

		buycount = buycount + goods.getSupplySpec();

		// Unlike the first overload, this check runs before clamping, so the toast shows even when
		// the sum is later rounded below max. Only the local value changes; goods' count and the
		// database are untouched.
		if (buycount >= goods.getMaxSupplyQty()) {
			Tools.showNewToast(context, "已达购买上限");
		}
		if (buycount > goods.getMaxSupplyQty()) {
			buycount = goods.getMaxSupplyQty() / goods.getSupplySpec()
					* goods.getSupplySpec();
		}
		if (buycount < goods.getMinSupplyQty()) {
			buycount = goods.getMinSupplyQty();
		}

		return buycount;
	}

	/**
	 * 减数量（多个添加到购物车）
	 * 
	 * @param goods
	 * @param context
	 * @return
	 */
	public static int jian(Goods goods, Context context) {

		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}

		// Dropping below the minimum goes straight to 0 instead of stopping at min: min 6, spec 2,
		// count 6 gives 4, then 0.
		goods.setBuyCount(goods.getBuyCount() - goods.getSupplySpec());

		if (goods.getBuyCount() < goods.getMinSupplyQty()) {
			goods.setBuyCount(0);
		}

		if (goods.getBuyCount() != 0) {
			DataSupport.deleteAll(BuyGoods.class, "itemno = ?",
					goods.getItemNo());
			new BuyGoods(goods.getItemNo(), goods.getBuyCount()).save();
		} else {
			DataSupport.deleteAll(BuyGoods.class, "itemno = ?",
					goods.getItemNo());
		}

		return goods.getBuyCount();
	}
	
	/**
	 * 减数量（多个不添加到购物车）
	 * 
	 * @param goods
	 * @param context
	 * @return
	 */
	public static int jian(Goods goods, Context context, int buycount) {

		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}

		// The result is returned only; neither goods nor the database is written.
		buycount = buycount - goods.getSupplySpec();

		if (buycount < goods.getMinSupplyQty()) {
			buycount = 0;
		}

		return buycount;
	}

	/**
	 * 整数插入数量
	 * 
	 * @param goods
	 * @param context
	 * @return
	 */
	public static int insert(Goods goods, int buyCount, Context context) {

		if (goods.getSupplySpec() <= 0) {
			goods.setSupplySpec(1);
		}

		// A max below one spec means not even one step fits; non-positive input also clears the
		// count.
		if (goods.getMaxSupplyQty() < goods.getSupplySpec() || buyCount <= 0) {
			goods.setBuyCount(0);
		} else if ((buyCount + goods.getSupplySpec() - 1) / goods.getSupplySpec()
				* goods.getSupplySpec() > goods.getMaxSupplyQty()) {
			// Rounded up, the count would pass max: max 10 with spec 3 gives 9, for 10 as for 12.
			goods.setBuyCount(goods.getMaxSupplyQty() / goods.getSupplySpec()
					* goods.getSupplySpec());
		} else {

			// A partial spec is rounded up, e.g. 7 with spec 3 gives 9. minSupplyQty is not
			// applied.
			int num = buyCount % goods.getSupplySpec();

			if (num > 0) {
				goods.setBuyCount((buyCount / goods.getSupplySpec() + 1)
						* goods.getSupplySpec());
			} else {
				goods.setBuyCount(buyCount / goods.getSupplySpec()
						* goods.getSupplySpec());
			}
		}
		// Stored like jia/jian: one BuyGoods row per itemNo, none for a count of 0.
		DataSupport.deleteAll(BuyGoods.class, "itemno = ?", goods.getItemNo());
		if (goods.getBuyCount() != 0) {
			new BuyGoods(goods.getItemNo(), goods.getBuyCount()).save();
		}

		return goods.getBuyCount();
	}

}
