/*
 * Shows the bundle-deal goods named in the intent's promotionSheetNo extra (one number or a
 * comma-separated list) in a grid, reading them from the local LitePal table and keeping only
 * goods inside their start/end dates that pass Tools.filteGoods. Pull-to-refresh runs a two-step
 * sync: first a stock request (code 100) fills Constant.gss, then paged item searches (code 200)
 * from the newest local modifyDate replace changed rows. Replies are parsed on ThreadPoolManager
 * threads and hand control back through the handler. Message 100 asks for the next item page, and
 * message 0 ends the refresh and rebuilds the list.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.BundleGoodsAdapter;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.LxhGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 超值套餐 展示页面
 */
public class BDBundleGoodsActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface {
	private List<Goods> goodses = new ArrayList<Goods>();
	private LxhGridView gv_bundleGoodses;
	private RelativeLayout rl_jindu;
	private SwipeRefreshLayout srl_refresh;
	/**
	 * Stays empty until a refresh finds a stored goods row; it is then sent to itemSearch as the
	 * cutoff for changed goods.
	 */
	private String modifyDate = "";
	/**
	 * Page of itemSearch results. It is reset to 0 on each refresh and incremented only when a
	 * page comes back with exactly 999 rows.
	 */
	private int pageIndex = 0;
	private Gson gson;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_bundlegoods);

		setTitleText("超值套餐");
		setOnback(this);
	}

	@Override
	protected void initView() {
		gv_bundleGoodses = (LxhGridView) findViewById(R.id.gv_bundleGoodses);
		rl_jindu = (RelativeLayout) findViewById(R.id.rl_jindu);
		srl_refresh = (SwipeRefreshLayout) findViewById(R.id.srl_refresh);
		srl_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				rl_jindu.setVisibility(View.VISIBLE);

				// 获取最后一条商品的修改时间
				Goods lastGoods = DataSupport.order("modifyDate desc").limit(1)
						.findFirst(Goods.class);
				if (lastGoods != null) {
					modifyDate = lastGoods.getModifyDate();
				}

				// Paging restarts before the stock request, whose completion posts message 100 to
				// start itemSearch at page 0.
				pageIndex = 0;
				getAvailableStock();
			}
		});
		srl_refresh.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE,
				Color.BLUE);
		srl_refresh.setRefreshing(false);

		// 解析排除itemDetails
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Fields whose name contains itemDetails are skipped; updataGoods instead stores that
		// array as raw JSON text through setItemDetails.
		gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				return (f.getName().contains("itemDetails")); // 过滤字段的关键字
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}
		});
		gson = gsonBuilder.create();
	}

	@Override
	protected void initData() {
		// Runs again after every sync (handler message 0), so the list is cleared first to avoid
		// duplicates.
		goodses.clear();
		String promotionSheetNo = getIntent().getStringExtra("promotionSheetNo");
		if (!TextUtils.isEmpty(promotionSheetNo)) {
			// For example "A,B" looks up the first stored row for A, then for B. A number with no
			// row is skipped.
			if (promotionSheetNo.contains(",")) {
				String[] promotionSheetNos = promotionSheetNo.split(",");
				for (int i = 0; i < promotionSheetNos.length; i++) {
					Goods goods = DataSupport
							.where("promotionSheetNo = ?", promotionSheetNos[i])
							.findFirst(Goods.class);
					if (goods != null) {
						goodses.add(goods);
					}
				}
			} else {
				Goods goods = DataSupport
						.where("promotionSheetNo = ?", promotionSheetNo)
						.findFirst(Goods.class);
				if (goods != null) {
					goodses.add(goods);
				}
			}

			// 去掉不在活动时间内的商品
			for (int i = 0; i < goodses.size(); i++) {
				Goods goods = goodses.get(i);
				long timestamp = System.currentTimeMillis();
				long startDate = Tools.getTimestamp(goods.getStartDate());
				long endDate = Tools.getTimestamp(goods.getEndDate());
				// Both bounds are inclusive: goods whose start or end equals the current time
				// stay.
				if (timestamp < startDate || timestamp > endDate) {
					goodses.remove(i);
					i--;
				}
			}

			// 过滤下架商品
			goodses = Tools.filteGoods(goodses);

			gv_bundleGoodses
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
						}
					});
		} else {
			new CustomDialog(BDBundleGoodsActivity.this, "没有找到商品", null, null,
					"返回", null, 4000).showDialog();
		}
	}

	@Override
	protected void formatContent() {
		if (goodses == null || goodses.isEmpty()) {
			// The dialog appears only when the extra was given, because initData already showed it
			// for a missing extra, so the user sees it once.
			if (!TextUtils.isEmpty(getIntent().getStringExtra("promotionSheetNo"))) {
				new CustomDialog(BDBundleGoodsActivity.this, "没有找到商品", null, null,
						"返回", null, 4000).showDialog();
			}
			return;
		}

		BundleGoodsAdapter adapter = new BundleGoodsAdapter(
				BDBundleGoodsActivity.this, goodses);
		gv_bundleGoodses.setAdapter(adapter);
	}

	// 请求库存信息
	private void getAvailableStock() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		// Request code 100 routes the reply through getNetData to getAvailableStock_callback.
		Asynce_NetWork.asyncHttpPost(Constant.getAvailableStock, params, this,
				100, this);
	}

	// 获取商品信息
	private void itemSearch(int pageIndex) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("platform", "1");
		params.add("condition", null);
		params.add("pageIndex", pageIndex + ""); // pageIndex
		// This page size must match the full-page check (999) in updataGoods.
		params.add("pageSize", "999"); // pageSize
		params.add("modifyDate", modifyDate); // modifyDate 最后一条商品的修改时间
		Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, this, 200,
				this);
	}

	@Override
	public void getNetData(final int requestCode, String data) {
		if (requestCode == 100) { // 获取库存
			getAvailableStock_callback(data);
		} else if (requestCode == 200) { // 更新商品
			itemSearch_callback(data);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		if (requestCode == 100) { // 获取库存
			// When the stock request fails, local goods whose promotionSheetNo starts with BD are
			// deleted, and item search still runs through message 100.
			DataSupport.deleteAll(Goods.class, "promotionSheetNo like ?",
					"BD%");
			handler.sendEmptyMessage(100);
		} else if (requestCode == 200) { // 更新商品
			// A failed item search only ends the refresh and redraws from local data.
			handler.sendEmptyMessage(0);
		}
	}

	// 获取库存--回调处理方法
	private void getAvailableStock_callback(final String data) {
		// 开启线程池异步处理
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = new JSONObject(data);
					JSONArray array = json.getJSONArray("data");

					for (int i = 0; i < array.length(); i++) {
						JSONObject object = array.getJSONObject(i);
						String itemNo = object.getString("itemNo");
						String stockQty = object.getString("stockQty");
						// Maps itemNo to its stock quantity text; a repeated itemNo keeps the last
						// value.
						Constant.gss.put(itemNo, stockQty);
					}
				} catch (Exception e) {

				} finally {
					// Posted in finally, so item search runs even when the stock JSON fails to
					// parse, and entries stored before the failure stay in place.
					handler.sendEmptyMessage(100);
				}
			}
		});
	}

	// 获取商品--回调处理方法
	private void itemSearch_callback(final String data) {
		// 开启线程池异步处理
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				updataGoods(data);
			}
		});
	}

	// 更新商品
	private void updataGoods(String data) {
		List<Goods> saveGoodses = new ArrayList<Goods>();
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array = json.getJSONArray("data");
			LogUtils.i("MainActivity", "商品数量" + array.length());

			// 删除将被更新的条目
			String[] conditions = new String[array.length() + 1];
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.length(); i++) {
				sb.append("?,");
			}
			if (sb.length() > 0) {
				String wenhao = sb.toString().substring(0,
						sb.toString().length() - 1);
				conditions[0] = "itemno in (" + wenhao + ")";
			}

			for (int i = 0; i < array.length(); i++) {
				JSONObject object = array.getJSONObject(i);
				String itemNo = object.getString("itemNo");
				conditions[i + 1] = itemNo;
				// goods restore goods from gson string into java object
				Goods goods = gson.fromJson(object.toString(), Goods.class);
				if (object.toString().contains("\"itemDetails\":[")) {
					goods.setItemDetails(object.getJSONArray("itemDetails")
							.toString());
				}

				// Only goods with pubStatus "0" and a deliveryType other than "1" are saved; the
				// rest are only removed from the cart below.
				if ("0".equals(goods.getPubStatus())
						&& !"1".equals(goods.getDeliveryType())) { // 上架
																	// 过滤非外仓商品
					saveGoodses.add(goods);

					// 已添加过的商品,用新商品替换Constant.buyGoodss中的旧商品并保留购买数量
					for (int j = 0; j < Constant.buyGoodss.size(); j++) {
						if (itemNo.equals(Constant.buyGoodss.get(j).getItemNo())) {
							int buyCount = Constant.buyGoodss.get(j)
									.getBuyCount();
							Constant.buyGoodss.remove(j);
							goods.setBuyCount(buyCount);
							Constant.buyGoodss.add(goods);
							break;
						}
					}
				} else if (("1".equals(goods.getPubStatus()) || "1"
						.equals(goods.getDeliveryType()))
						&& !Constant.buyGoodss.isEmpty()) { // 下架
															// 或
															// 内仓商品
					for (int j = 0; j < Constant.buyGoodss.size(); j++) {
						if (itemNo.equals(Constant.buyGoodss.get(j).getItemNo())) {
							Constant.buyGoodss.remove(j);
							// The persisted BuyGoods row for the item is deleted as well as the
							// in-memory cart entry.
							DataSupport.deleteAll(BuyGoods.class,
									"itemno = ?", itemNo);
							break;
						}
					}
				}
			}

			// Every itemNo on the page is deleted, including delisted ones, and only the kept
			// goods are saved back, so delisted goods leave the local table.
			int deletedCount = array.length() > 0 ? DataSupport.deleteAll(Goods.class, conditions) : 0;
			LogUtils.i("MainActivity", "数据库删除成功：数量" + deletedCount);
			DataSupport.saveAll(saveGoodses);

			// A full page means more rows may remain, so the next page is requested through
			// message 100. A final page of exactly 999 costs one extra request that returns fewer
			// rows.
			if (array.length() == 999) {
				pageIndex++;
				handler.sendEmptyMessage(100);
			} else {
				// After the last page, first-purchase promotion fields from
				// Constant.firstSpecialGoodses are copied onto matching cart items, using the
				// first match for each item.
				for (int i = 0; i < Constant.buyGoodss.size(); i++) { // 已添加商品集合
					for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) { // 首次购买特价商品集合
						Goods specialGoods = Constant.firstSpecialGoodses
								.get(j);
						if (Constant.buyGoodss.get(i).getItemNo()
								.equals(specialGoods.getItemNo())) {
							Constant.buyGoodss.get(i).setFsPromotionSheetNo(
									specialGoods.getFsPromotionSheetNo());
							Constant.buyGoodss.get(i).setBuyflag(
									specialGoods.getBuyflag());
							Constant.buyGoodss.get(i).setPromotionPrice(
									Tools.getDouble2(specialGoods
											.getPromotionPrice()));
							break;
						}
					}
				}
				handler.sendEmptyMessage(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtils.i("haha", "增量更新同步商品解析错误");

			for (int i = 0; i < Constant.buyGoodss.size(); i++) { // 已添加商品集合
				for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) { // 首次购买特价商品集合
					Goods specialGoods = Constant.firstSpecialGoodses.get(j);
					if (Constant.buyGoodss.get(i).getItemNo()
							.equals(specialGoods.getItemNo())) {
						Constant.buyGoodss.get(i).setFsPromotionSheetNo(
								specialGoods.getFsPromotionSheetNo());
						Constant.buyGoodss.get(i).setBuyflag(
								specialGoods.getBuyflag());
						Constant.buyGoodss.get(i).setPromotionPrice(
								Tools.getDouble2(specialGoods
										.getPromotionPrice()));
						break;
					}
				}
			}
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * Created in a field initializer while the activity is built on the main thread, so this
	 * handler's code, including the UI updates, runs there even when the messages come from pool
	 * threads.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				srl_refresh.setRefreshing(false);
				// Message 0 re-queries the local table with the original extra and rebuilds the
				// grid.
				initData();
				formatContent();// 格式化数据显示
				rl_jindu.setVisibility(View.GONE);
				break;
			case 100:
				// Reads the pageIndex field, which updataGoods has already advanced for the next
				// page.
				itemSearch(pageIndex);
				break;
			}
		};
	};
}
