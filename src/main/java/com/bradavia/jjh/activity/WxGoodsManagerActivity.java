/*
 * Manages which goods are on or off sale for one category at a time. The left list shows
 * categories from request code 200, and the right list shows that category's goods from request
 * code 100, split by status into unsaled and on-sale lists. getNetData and requestDefeated receive
 * every response and hand UI work to mHandler by message code: 101 splits the goods, 102 builds
 * the category list, and 103 and 104 reload after a shelf change. Each full list has a shorter
 * "Part" list holding the rows actually shown. It starts with up to 30 rows, and onLoadMore grows
 * it by 10 at a time.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.WxGoodManagerLeftAdpter;
import com.bradavia.jjh.adapter.WxGoodsManagerRightAdapter;
import com.bradavia.jjh.entity.WxGoodsCategory;
import com.bradavia.jjh.entity.WxGoodsSearch;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own network callback and its own pull-to-refresh listener, so every request below
 * passes this twice and gets its reply through the request code.
 */
public class WxGoodsManagerActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface,
		XListView.IXListViewListener {

	private static String TAG = WxGoodsManagerActivity.class.getSimpleName();

	private ListView lv_saleState_left;
	private XListView lv_saleState_right;
	private LinearLayout ll_unsaled, ll_saleing;
	private TextView tv_unsale_number, tv_onsale_number, tv_unsale_name, tv_onsale_name, tv_noGoods;
	private WxGoodsManagerRightAdapter rightAdapter;
	private WxGoodManagerLeftAdpter leftAdpter;
	/**
	 * Category list behind the left adapter; refilled by response 200 and emptied when the goods
	 * request fails.
	 */
	private List<WxGoodsCategory> goodsNameCategorys = new ArrayList<WxGoodsCategory>();
	/**
	 * 商品列表
	 */
	private List<WxGoodsSearch.GoodsDetail> goodDetailList = new ArrayList<WxGoodsSearch.GoodsDetail>();
	/***
	 * 未上架商品列表
	 */
	private List<WxGoodsSearch.GoodsDetail> unSaleList = new ArrayList<WxGoodsSearch.GoodsDetail>();
	/**
	 * 上架商品列表
	 */
	private List<WxGoodsSearch.GoodsDetail> onSaleList = new ArrayList<WxGoodsSearch.GoodsDetail>();

	/**
	 * Prefix of the matching full list that the right adapter displays; onLoadMore appends the
	 * next items of the full list to it in order.
	 */
	private List<WxGoodsSearch.GoodsDetail> onSaleListPart = new ArrayList<WxGoodsSearch.GoodsDetail>();
	private List<WxGoodsSearch.GoodsDetail> unSaleListPart = new ArrayList<WxGoodsSearch.GoodsDetail>();

	private DateFormat datef;
	private String time;
	/**
	 * Index of the selected category; 101 writes the fresh counts into this category and restores
	 * the left selection to it.
	 */
	private int leftSize;
	/**
	 * Category number sent as itemCls by QueryGoods; set from the first category after 102 and
	 * from the tapped row afterwards.
	 */
	private String itemCls;
	/**
	 * Item numbers stored by upDown; ItemUpshelf and ItemDownshelf send these fields as itemNos.
	 */
	private String unSaleNo, onSaleNo;

	private Gson gson = new Gson();

	public final static int GOODS_WSJ = 0;
	public final static int GOODS_YSJ = 1;

	/**
	 * Selected tab, GOODS_WSJ for unsaled or GOODS_YSJ for on sale; being static, it is one value
	 * shared by every instance of the class.
	 */
	public static int GOODS_STATE;

	/**
	 * Progress overlay; handler message 1 shows it and message 2 hides it.
	 */
	private RelativeLayout newProg;

	@Override
	protected void setView() {
		this.setContentView(R.layout.activity_wxgoods_manager);
		this.setTitleText("商品上下架管理");
		this.setOnback(this);
	}

	@Override
	protected void initView() {
		tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
		lv_saleState_left = (ListView) findViewById(R.id.lv_saleState_left);

		ll_unsaled = (LinearLayout) findViewById(R.id.ll_unsaled);
		ll_saleing = (LinearLayout) findViewById(R.id.ll_saleing);

		tv_unsale_number = (TextView) findViewById(R.id.tv_unsale_number);
		tv_onsale_number = (TextView) findViewById(R.id.tv_onsale_number);
		tv_onsale_name = (TextView) findViewById(R.id.tv_onsale_name);
		tv_unsale_name = (TextView) findViewById(R.id.tv_unsale_name);

		lv_saleState_right = (XListView) findViewById(R.id.lv_saleState_right);
		// Load-more starts enabled here, but changeNumber turns it off whenever the selected list
		// has 30 items or fewer.
		lv_saleState_right.setPullLoadEnable(true);
		lv_saleState_right.setPullRefreshEnable(true);
		lv_saleState_right.setXListViewListener(this);

		newProg = (RelativeLayout) findViewById(R.id.newProg);
		// Universal Image Loader pauses image loading while the list scrolls or flings, so row
		// images don't load during fast scrolling.
		lv_saleState_right.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	protected void initData() {
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		// GOODS_STATE is static, so it is reset here so that a new screen always opens on the
		// unsaled tab.
		GOODS_STATE = GOODS_WSJ;
	}

	@Override
	protected void formatContent() {
		// Shows the progress overlay before the category request; handler case 102 or 2 hides it,
		// or the goods request that follows does.
		mHandler.sendEmptyMessage(1);
		QueryGoodsCategory();
		lv_saleState_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Remembers the tapped row before the query, because the 101 handler writes the
				// counts back into this index.
				leftSize = position;
				leftAdpter.setSelectIndex(position);
				leftAdpter.notifyDataSetChanged();
				itemCls = goodsNameCategorys.get(position).getClsNo();
				mHandler.sendEmptyMessage(1);
				QueryGoods();
			}
		});

		// Tab switches only rebuild the right list from lists already loaded; no request is sent.
		ll_unsaled.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GOODS_STATE = GOODS_WSJ;
				changeNumber();
			}
		});
		ll_saleing.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				GOODS_STATE = GOODS_YSJ;
				changeNumber();

			}
		});
	}

	@Override
	public void getNetData(int asynceCode, String result) {
		String message = "";
		switch (asynceCode) {
		case 100:
			mHandler.sendEmptyMessage(2);
			// Cleared first so the previous category's goods are never mixed into the new split.
			goodDetailList.clear();
			try {
				JSONObject json = new JSONObject(result);
				JSONArray arrays = json.getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					goodDetailList.add(gson.fromJson(arrays.get(i).toString(), WxGoodsSearch.GoodsDetail.class));
				}
			} catch (Exception e) {
				// On a parse error, items parsed before the failure stay in goodDetailList, and
				// message 101 below still splits and shows them.
				changeNumber();
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(101);
			onLoad();
			break;
		case 200:

			try {
				JSONObject json = new JSONObject(result);
				message = json.getString("message");
				JSONArray arrays = json.getJSONArray("data");
				goodsNameCategorys.clear();
				for (int i = 0; i < arrays.length(); i++) {
					goodsNameCategorys.add(gson.fromJson(arrays.get(i).toString(), WxGoodsCategory.class));
				}
				mHandler.sendEmptyMessage(102);
			} catch (Exception e) {
				LogUtils.i("haha", message);
				// If parsing categories fails, no goods request follows, so the overlay is hidden
				// here and the right panel is redrawn from the lists it already has.
				mHandler.sendEmptyMessage(2);
				changeNumber();
			}

			break;
		case 300:
			// Success is found by a text match on the raw response rather than by parsing; any
			// other reply shows a toast with the server message.
			if (result.contains("\"code\":\"0\"")) {
				mHandler.sendEmptyMessage(103);
			} else {
				// If the reply is not JSON or has no "message", message stays empty and the toast
				// shows only the prefix.
				try {
					JSONObject json = new JSONObject(result);
					message = json.getString("message");
				} catch (Exception e) {
				}

				Tools.showNewToast(getApplication(), "下架出错  " + message);
			}
			break;
		case 400:

			if (result.contains("\"code\":\"0\"")) {
				mHandler.sendEmptyMessage(104);

			} else {
				try {
					JSONObject json = new JSONObject(result);
					message = json.getString("message");
				} catch (Exception e) {
				}

				Tools.showNewToast(getApplication(), "上架出错  " + message);
			}
			break;
		default:
			break;
		}

	}

	@Override
	public void requestDefeated(int asynceCode, String result) {
		mHandler.sendEmptyMessage(2);
		switch (asynceCode) {
		case 100:
			// A failed goods request clears the categories as well as the goods, so both lists
			// redraw empty; adapters may still be null if nothing has loaded yet.
			onSaleList.clear();
			unSaleList.clear();
			onSaleListPart.clear();
			unSaleListPart.clear();
			goodsNameCategorys.clear();
			if (leftAdpter != null) {
				leftAdpter.notifyDataSetChanged();
			}
			if (rightAdapter != null) {
				rightAdapter.notifyDataSetChanged();
			}
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			onLoad();
			break;
		case 200:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		case 300:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		case 400:
			Tools.showNewToast(getApplication(), getResources().getString(R.string.visit_http_fail));
			break;
		default:
			break;
		}

	}

	/**
	 * Rebuilds the right list for the selected tab and picks between it and the "no goods" text.
	 * Example: 35 unsaled items leave load-more on with 30 shown; 20 turn it off; 0 hide the list.
	 */
	public void changeNumber() {

		if (GOODS_STATE == GOODS_WSJ) {
			UnSaleAdapter();
			if (unSaleList.size() > 0) {
				if (unSaleList.size() > 30) {
					lv_saleState_right.setPullLoadEnable(true);
				} else {
					lv_saleState_right.setPullLoadEnable(false);
				}
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
			} else {
				tv_noGoods.setVisibility(View.VISIBLE);
				lv_saleState_right.setVisibility(View.GONE);
			}
		}

		if (GOODS_STATE == GOODS_YSJ) {
			OnSaleAdapdter();
			if (onSaleList.size() > 0) {
				if (onSaleList.size() > 30) {
					lv_saleState_right.setPullLoadEnable(true);
				} else {
					lv_saleState_right.setPullLoadEnable(false);
				}
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
			} else {
				tv_noGoods.setVisibility(View.VISIBLE);
				lv_saleState_right.setVisibility(View.GONE);
			}
		}
	}

	public void upDown(int position, int flag) {
		// flag 1 puts an unsaled item on sale, anything else takes an on-sale item off
		if (flag == 1 && position >= 0) {
			// The shown list is a prefix of the full list, so a position in the visible rows picks
			// the same item in unSaleList or onSaleList.
			unSaleNo = unSaleList.get(position).getItemNo();
			ItemUpshelf(unSaleNo);
		} else {
			onSaleNo = onSaleList.get(position).getItemNo();
			ItemDownshelf(onSaleNo);
		}
	}

	public void UnSaleAdapter() {
		// A new adapter is made on each tab switch, and rightAdapter is replaced too, so
		// onLoadMore notifies the adapter now on screen.
		rightAdapter = new WxGoodsManagerRightAdapter(this, unSaleListPart);
		lv_saleState_right.setAdapter(rightAdapter);
		tv_unsale_name.setTextColor(getResources().getColor(R.color.blue));
		tv_unsale_number.setTextColor(getResources().getColor(R.color.blue));
		tv_onsale_name.setTextColor(Color.BLACK);
		tv_onsale_number.setTextColor(Color.BLACK);
		// Stops any refresh or load-more indicator left running while the lists were swapped.
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
	}

	public void OnSaleAdapdter() {
		rightAdapter = new WxGoodsManagerRightAdapter(this, onSaleListPart);
		lv_saleState_right.setAdapter(rightAdapter);
		tv_onsale_name.setTextColor(getResources().getColor(R.color.blue));
		tv_onsale_number.setTextColor(getResources().getColor(R.color.blue));
		tv_unsale_name.setTextColor(Color.BLACK);
		tv_unsale_number.setTextColor(Color.BLACK);
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reloads the goods of the current itemCls; the reply goes through case
		// 100 as any other load.
		QueryGoods();
	}

	@Override
	public void onLoadMore() {

		if (GOODS_STATE == GOODS_YSJ) {
			int onsalepart = onSaleListPart.size();
			if (onsalepart > 0) {
				// Adds 10 items when at least 10 are left, otherwise the rest. Example: 55 on sale
				// gives 30, then 40, 50, 55; once all are shown, the loop adds nothing.
				if (onSaleList.size() - onsalepart >= 10) {

					for (int i = onsalepart; i < onsalepart + 10; i++) {
						onSaleListPart.add(onSaleList.get(i));
					}
				} else {
					for (int i = onsalepart; i < onSaleList.size(); i++) {
						onSaleListPart.add(onSaleList.get(i));
					}
				}
				// Selects the last row shown before the append, so the view stays where the user
				// was instead of jumping to the top.
				lv_saleState_right.setSelection(onsalepart - 1);
				rightAdapter.notifyDataSetChanged();
				lv_saleState_right.stopRefresh();
				lv_saleState_right.stopLoadMore();
			}

		} else if (GOODS_STATE == GOODS_WSJ) {
			int unsalepart = unSaleListPart.size();
			if (unsalepart > 0) {
				if (unSaleList.size() - unsalepart >= 10) {

					for (int i = unsalepart; i < unsalepart + 10; i++) {
						unSaleListPart.add(unSaleList.get(i));
					}
				} else {
					for (int i = unsalepart; i < unSaleList.size(); i++) {
						unSaleListPart.add(unSaleList.get(i));
					}
				}
				lv_saleState_right.setSelection(unsalepart - 1);
				rightAdapter.notifyDataSetChanged();
				lv_saleState_right.stopRefresh();
				lv_saleState_right.stopLoadMore();
			}

		}

	}

	/**
	 * Ends both pull indicators and stamps the list header with the current HH:mm:ss as the last
	 * refresh time.
	 */
	private void onLoad() {
		lv_saleState_right.stopRefresh();
		lv_saleState_right.stopLoadMore();
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		lv_saleState_right.setRefreshTime(time);
	}

	// /////////////////////////////////////////////////////////////////网络请求

	private void QueryGoods() {
		// Every request sends the signed-in admin's username, token and platform "1"; goods and
		// shelf requests add the branch number.
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("itemCls", itemCls);
		Asynce_NetWork.asyncHttpPost(Constant.searchWxItemByCls, params, this, 100, this);
	}

	private void QueryGoodsCategory() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		// Category list is not filtered by branch: no branchNo is sent.
		Asynce_NetWork.asyncHttpPost(Constant.searchWxItemCls, params, this, 200, this);
	}

	protected void ItemDownshelf(String unSales) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Sends onSaleNo, the field upDown sets just before this call, so upDown must run first.
		params.add("itemNos", onSaleNo);
		Asynce_NetWork.asyncHttpPost(Constant.wxItemOffsale, params, this, 300, this);

	}

	// 上架
	private void ItemUpshelf(String onSales) {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		params.add("itemNos", unSaleNo);
		Asynce_NetWork.asyncHttpPost(Constant.wxItemOnsale, params, this, 400, this);

	}

	/**
	 * Collects the UI updates that follow network replies under message codes; 101 to 104 come
	 * from getNetData, while 1 and 2 toggle the overlay.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				newProg.setVisibility(RelativeLayout.VISIBLE);
				break;
			case 2:
				newProg.setVisibility(RelativeLayout.GONE);
				break;
			// Runs after every goods reply, re-splitting goodDetailList from scratch, so the tab
			// counts always match the last response.
			case 101:

				ll_saleing.setClickable(true);
				ll_unsaled.setClickable(true);
				tv_noGoods.setVisibility(View.GONE);
				lv_saleState_right.setVisibility(View.VISIBLE);
				onSaleListPart.clear();
				onSaleList.clear();
				unSaleList.clear();
				unSaleListPart.clear();

				for (WxGoodsSearch.GoodsDetail goodsDetail : goodDetailList) {
					// A status containing "0" counts as unsaled; every other status, including
					// ones not listed, counts as on sale.
					if (goodsDetail.getStatus().contains("0")) {
						unSaleList.add(goodsDetail);
						// The check follows the add, so items 1 to 30 enter the part list; the
						// on-sale check below comes before the add and also stops at 30.
						if (unSaleList.size() <= 30) {
							unSaleListPart.add(goodsDetail);
						}
					} else {
						onSaleList.add(goodsDetail);
						if (onSaleListPart.size() < 30) {
							onSaleListPart.add(goodsDetail);
						}
					}
				}

				// Guards the write-back, because a failed goods request can empty the category
				// list while leftSize still points at a row.
				if (leftSize < goodsNameCategorys.size()) {
					goodsNameCategorys.get(leftSize).setUnsale(unSaleList.size());
					goodsNameCategorys.get(leftSize).setOnsale(onSaleList.size());
				}
				// The left adapter is rebuilt rather than notified, so the counts just stored in
				// the selected category appear at once.
				leftAdpter = new WxGoodManagerLeftAdpter(WxGoodsManagerActivity.this, goodsNameCategorys);
				leftAdpter.setSelectIndex(leftSize);
				lv_saleState_left.setAdapter(leftAdpter);
				lv_saleState_left.setSelection(leftSize);

				tv_onsale_number.setText(onSaleList.size() + "");
				tv_unsale_number.setText(unSaleList.size() + "");

				changeNumber();
				break;
			case 102:
				leftAdpter = new WxGoodManagerLeftAdpter(WxGoodsManagerActivity.this, goodsNameCategorys);
				leftAdpter.setSelectIndex(leftSize);
				lv_saleState_left.setAdapter(leftAdpter);
				lv_saleState_left.setSelection(leftSize);
				if (goodsNameCategorys.size() > 0) {
					// After the categories load, goods are always fetched for the first category;
					// leftSize is left as it was for the highlight.
					itemCls = goodsNameCategorys.get(0).getClsNo();
					QueryGoods();
				} else {
					// No categories means no goods request, so nothing else would hide the
					// overlay.
					newProg.setVisibility(RelativeLayout.GONE);
				}
				break;
			case 103:
				// After a shelf change succeeds, the current category is fetched again so both
				// tabs and counts show the moved item.
				leftAdpter.setSelectIndex(leftSize);
				leftAdpter.notifyDataSetChanged();
				QueryGoods();
				break;
			case 104:
				leftAdpter.setSelectIndex(leftSize);
				leftAdpter.notifyDataSetChanged();
				QueryGoods();
				break;

			default:
				break;
			}
		};
	};
}
