/*
 * Fetches the cart's full-gift promotions from the server, flattens them into the shared static
 * fullGifts list, and uses that list to show promotion hints on the cart order views.
 * toCartGetInfo posts the user's name, token and branch number. getNetData clears and refills
 * fullGifts with one entry per gift row, sorts it by spend threshold, and passes it to the
 * activity when it is not empty. setFullGiftLayout and the static getFullGiftHint read the list
 * afterwards, so they show nothing until a response has been parsed.
 */
package com.bradavia.jjh.control;

import android.text.TextUtils;
import android.view.View;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.entity.FullGift;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ShoppingCarTools;
import com.bradavia.jjh.view.CarContentView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShoppingCarFullGift implements Asynce_NetWork.AsynceHttpInterface {

	/**
	 * Static, so every instance and every caller of getFullGiftHint shares one list, and each
	 * response replaces its whole contents.
	 */
	public static List<FullGift> fullGifts = new ArrayList<FullGift>();
	private ShoppingCarActivity activity;

	public ShoppingCarFullGift(ShoppingCarActivity activity) {
		this.activity = activity;
	}

	public interface InFullGift {
		void getFullGift(List<FullGift> fullGifts);
	}

	public void toCartGetInfo() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("branchNo", Constant.getBranch().getBranchNo());
		// Request code 100 comes back in getNetData, which does not check it.
		Asynce_NetWork.asyncHttpPost(Constant.toCartGetInfo, params, this, 100, activity);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// The list is cleared before parsing. If parsing throws partway, the list keeps only the
		// entries added before the error and the activity is not notified.
		fullGifts.clear();
		try {
			JSONObject object = new JSONObject(data);
			JSONObject json = object.getJSONObject("data");
			JSONObject outMaster = json.getJSONObject("master");
			// One stock type for the whole response is copied into every entry; setFullGiftLayout
			// later reads it from the first entry.
			String stockType = outMaster.getString("stockType"); // 仓库类型
			JSONArray outDdetail = json.getJSONArray("detail");
			for (int i = 0; i < outDdetail.length(); i++) {
				JSONObject innerMaster = outDdetail.getJSONObject(i).getJSONObject("master");
				String memo = innerMaster.getString("memo"); // 满赠促销提示的文字
				double fullMoney = innerMaster.getDouble("fullMoney"); // 满赠促销满足条件的金额
				int count = 0; // 统计满赠组号
				String groupNo = "";
				JSONArray innerDetail = ((JSONObject) outDdetail.get(i)).getJSONArray("detail");
				for (int j = 0; j < innerDetail.length(); j++) {
					JSONObject detail = innerDetail.getJSONObject(j);
					String sheetNo = detail.getString("sheetNo"); // 促销单号
					String giftQtyList = detail.getString("giftQtyList"); // 赠品数量，预赠品品种之间用分号“;”分开
					String giftPriceList = detail.getString("giftPriceList"); // 赠品实收单价，预与赠品品种之间用分号“;”分开
					String itemName = detail.getString("itemName"); // 赠品名
					String itemNo = detail.getString("itemNo"); // 赠品编号
					// count numbers the groups within one promotion tier and grows each time
					// groupNo differs from the previous row. Rows with group numbers A, A, B, A
					// get counts 1, 1, 2, 3, and the count restarts at 0 for each tier.
					if (!groupNo.equals(detail.getString("groupNo"))) {
						groupNo = detail.getString("groupNo");
						count++;
					}
					// For a fullMoney of 100 and the second group the title is "100.0元赠品 2组",
					// because a double is appended with its decimal part.
					String title = fullMoney + "元赠品 " + count + "组";
					FullGift fullGift = new FullGift();
					fullGift.setFullMoney(fullMoney);
					fullGift.setMemo(memo);
					fullGift.setGiftPriceList(giftPriceList);
					fullGift.setSheetNo(sheetNo);
					fullGift.setGiftQtyList(giftQtyList);
					fullGift.setGroupNo(groupNo);
					fullGift.setItemName(itemName);
					fullGift.setItemNo(itemNo);
					fullGift.setStockType(stockType);
					fullGift.setTitle(title);
					fullGifts.add(fullGift);
				}
			}
			if (!fullGifts.isEmpty()) {
				// Sorts by fullMoney ascending. Collections.sort is stable, so rows of the same
				// tier keep their response order.
				Collections.sort(fullGifts, new Comparator<FullGift>() {
					@Override
					public int compare(FullGift lhs, FullGift rhs) {
						return (lhs.getFullMoney() > rhs.getFullMoney()) ? 1 : ((lhs.getFullMoney() == rhs.getFullMoney()) ? 0 : -1);
					}
				});
				activity.getFullGift(fullGifts);
			}

		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("ShoppingCarFullGift", "满赠促销解析失败");
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {

	}

	public void setFullGiftLayout(CarContentView normalView, CarContentView refrigerationView) {
		// Stock type 0 shows the gift row on both views. Types 1 and 2 show it on one view and
		// hide it on the other. Each shown row gets a hint computed from that view's own goods
		// total, views that are null or have no orderView are skipped, and any other type changes
		// nothing.
		if (!fullGifts.isEmpty()) {
			// stockType 仓库类型【0：全仓；1：常温；2：冷冻】
			if ("0".equals(fullGifts.get(0).getStockType())) { // 常温、冷冻都能领赠品
				if (normalView != null && normalView.orderView != null) {
					normalView.orderView.getRl_fullGift().setVisibility(View.VISIBLE);
					normalView.orderView.getTv_fullGiftHint().setText(getFullGiftHint(ShoppingCarTools.countGoodsesPrice(normalView.goodses)));
				}
				if (refrigerationView != null && refrigerationView.orderView != null) {
					refrigerationView.orderView.getRl_fullGift().setVisibility(View.VISIBLE);
					refrigerationView.orderView.getTv_fullGiftHint().setText(getFullGiftHint(ShoppingCarTools.countGoodsesPrice(refrigerationView.goodses)));
				}
			} else if ("1".equals(fullGifts.get(0).getStockType())) { // 常温仓能领赠品
				if (normalView != null && normalView.orderView != null) {
					normalView.orderView.getRl_fullGift().setVisibility(View.VISIBLE);
					if (refrigerationView != null && refrigerationView.orderView != null) {
						refrigerationView.orderView.getRl_fullGift().setVisibility(View.GONE);
					}
					normalView.orderView.getTv_fullGiftHint().setText(getFullGiftHint(ShoppingCarTools.countGoodsesPrice(normalView.goodses)));
				}
			} else if ("2".equals(fullGifts.get(0).getStockType())) {// 冷冻仓能领赠品
				if (refrigerationView != null && refrigerationView.orderView != null) {
					refrigerationView.orderView.getRl_fullGift().setVisibility(View.VISIBLE);
					if (normalView != null && normalView.orderView != null) {
						normalView.orderView.getRl_fullGift().setVisibility(View.GONE);
					}
					refrigerationView.orderView.getTv_fullGiftHint().setText(getFullGiftHint(ShoppingCarTools.countGoodsesPrice(refrigerationView.goodses)));
				}
			}
		}
	}

	/**
	 * 获取满赠提示
	 * 
	 * @param orderPrice
	 * @return
	 */
	public static String getFullGiftHint(double orderPrice) {
		String fullgiftHint = "";
		// Picks the memo of the first entry whose threshold exceeds orderPrice, or of the last
		// entry when none does. With tiers 100 and 200, a price of 50 gives the 100 memo, 150
		// gives the 200 memo, and 250 also gives the 200 memo.
		if (!fullGifts.isEmpty()) {
			for (int i = 0; i < fullGifts.size(); i++) {
				double fullMoney = fullGifts.get(i).getFullMoney();
				if (i == fullGifts.size() - 1 || orderPrice < fullMoney) {
					fullgiftHint = fullGifts.get(i).getMemo();
					break;
				}
			}
			// An empty chosen memo falls back to the first entry's memo. An empty list returns an
			// empty string.
			if (TextUtils.isEmpty(fullgiftHint)) {
				fullgiftHint = fullGifts.get(0).getMemo();
			}
			return fullgiftHint;
		} else {
			return fullgiftHint;
		}

	}
}
