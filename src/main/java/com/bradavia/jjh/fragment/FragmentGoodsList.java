/*
 * Shows the goods catalogue as a two-level category list beside a goods list, with a running cart
 * total and a fly-to-cart animation. initData loads parent categories and their prefix-matched
 * child categories from the LitePal database. Category clicks update parentClsIndex and
 * childClsIndex, then post message 3 to the handler. Message 3 runs setDataForGoods, which queries
 * the selected child category's goods, filters and reorders them, merges them with the shared cart
 * Constant.buyGoodss through setGoodss, and posts message 2 to attach the new adapter. The two top
 * tabs set topButton, which decides which cart items getbutGoodsPrice totals into car_num.
 */
package com.bradavia.jjh.fragment;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.BundleGoodsDetailActivity;
import com.bradavia.jjh.activity.GoodsDetailActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.adapter.FragmentGoodsClsAdapter;
import com.bradavia.jjh.adapter.Goods_Adapter;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.DataSupport;

public class FragmentGoodsList extends Fragment implements View.OnClickListener,Goods_Adapter.AnimListener{

	private View v;
	private Animation animation;
	private Goods_Adapter goodsAdapter = null;
	/**
	 * Goods currently shown in lv_goods; setDataForGoods replaces it with each reload, and the
	 * item click listener indexes into it.
	 */
	private List<Goods> goodss = new ArrayList<Goods>();
	/**
	 * Cart goods whose item class equals the selected child category, rebuilt on every setGoodss
	 * call.
	 */
	private List<Goods> clsGoodses = new ArrayList<Goods>();

	private LinearLayout ll_unified, ll_rection;
	private TextView tv_unified, tv_rection;

	private RectionActivity reCtion;

	private int topButton = 0;// 0是统一采购 1是逆向拣货
	private SwipeRefreshLayout swipeRefresh;
	private TextView car_num;
	private int parentClsIndex = 0;
	private int childClsIndex = 0;
	/**
	 * First visible row of lv_goods, recorded while scrolling and restored by message 2 after the
	 * adapter is replaced; reset to 0 whenever the category changes.
	 */
	private int goodsIndex = 0;
	private ExpandableListView elv_goodsCls;
	private ListView lv_goods;
	private List<ParentGoodsCls> parentClses;
	/**
	 * Parallel to parentClses: entry i holds the child categories of parent i, so parentClsIndex
	 * indexes both lists.
	 */
	private List<List<ChildGoodsCls>> childClses = new ArrayList<List<ChildGoodsCls>>();
	private RelativeLayout prl_caigou;
	
	/**
	 * Reused buffer that receives the path position on each animation frame.
	 */
	private float[] mCurrentPosition = new float[2];
	private ImageView iv_car;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.fragment_goodslist, null);
		// Four full turns (1440 degrees) about the view's centre in 2500 ms, played on the refresh
		// icon.
		animation = new RotateAnimation(0f, 1440f, Animation.RELATIVE_TO_SELF,
				0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(2500);
		// initView must run first because initData attaches adapters and listeners to the views it
		// looks up.
		initView();
		initData();
		reCtion = new RectionActivity(getActivity(), getActivity(), v);
		reCtion.zhipei();
		return v;
	}

	private ImageView iv_refresh;
	private RelativeLayout rl_progress;

	protected void initView() {
		prl_caigou = (RelativeLayout) v.findViewById(R.id.prl_caigou);
		iv_refresh = (ImageView) v.findViewById(R.id.iv_refresh);
		iv_refresh.setOnClickListener(this);
		ImageView iv_searchGoods = (ImageView) v
				.findViewById(R.id.iv_searchGoods);
		iv_searchGoods.setOnClickListener(this);

		tv_unified = (TextView) v.findViewById(R.id.tv_unified);
		tv_unified.setOnClickListener(this);
		tv_rection = (TextView) v.findViewById(R.id.tv_rection);
		tv_rection.setOnClickListener(this);
		ll_unified = (LinearLayout) v.findViewById(R.id.ll_unified);
		ll_rection = (LinearLayout) v.findViewById(R.id.ll_rection);

		swipeRefresh = (SwipeRefreshLayout) v
				.findViewById(R.id.swipeRefresh);
		swipeRefresh.setColorSchemeColors(Color.BLUE, Color.BLUE, Color.BLUE,
				Color.BLUE);
		swipeRefresh.setRefreshing(false);
		swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				((MainActivity) getActivity()).updateGoods();
			}
		});

		elv_goodsCls = (ExpandableListView) v.findViewById(R.id.elv_goodsCls);
		elv_goodsCls.setGroupIndicator(null);
		lv_goods = (ListView) v.findViewById(R.id.lv_goods);
		View footview = LayoutInflater.from(getActivity()).inflate(
				R.layout.lv_footview, null);
		// The footer is not selectable, and it sits after the goods rows, so click positions still
		// map directly into goodss.
		lv_goods.addFooterView(footview, null, false);

		lv_goods.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));

		rl_progress = (RelativeLayout) v.findViewById(R.id.progress);

		RelativeLayout rl_toCart = (RelativeLayout) v
				.findViewById(R.id.rl_toCart);
		rl_toCart.setOnClickListener(this);
		car_num = (TextView) v.findViewById(R.id.count_moneny);
		
		iv_car = (ImageView) v.findViewById(R.id.iv_car);
	}

	/**
	 * When there are no parent categories this returns before any adapter is set, leaving
	 * childClses empty; setDataForGoods then takes its empty-list branch.
	 */
	protected void initData() {
		parentClses = DataSupport.findAll(ParentGoodsCls.class);
		if (parentClses == null || parentClses.isEmpty()) {
			return;
		}
		for (int i = 0; i < parentClses.size(); i++) {
			// Children are matched by class-number prefix, so a parent numbered "01" collects
			// every child whose clsNo starts with "01".
			childClses.add(DataSupport.where("clsNo like ?",
					parentClses.get(i).getClsNo() + "%").find(
					ChildGoodsCls.class));
		}

		final FragmentGoodsClsAdapter clsAdapter = new FragmentGoodsClsAdapter(
				parentClses, childClses, getActivity());
		elv_goodsCls.setAdapter(clsAdapter);
		// Group 0 starts expanded to match the initial parentClsIndex of 0.
		elv_goodsCls.expandGroup(0);
		elv_goodsCls
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Clicking the already-open group is consumed so the list does not
						// collapse it.
						if (groupPosition == parentClsIndex) {
							// Returning true here and below stops ExpandableListView from toggling
							// the group itself; the handler manages expansion.
							return true;
						}
						elv_goodsCls.collapseGroup(parentClsIndex);
						parentClsIndex = groupPosition;
						// A new parent always starts on its first child category.
						childClsIndex = 0;
						clsAdapter.setIndex(groupPosition, childClsIndex);
						elv_goodsCls.expandGroup(parentClsIndex);
						elv_goodsCls.setSelectedGroup(groupPosition);
						goodsIndex = 0;
						handler.sendEmptyMessage(3);
						return true;
					}
				});

		elv_goodsCls
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						if (childPosition != childClsIndex) {
							childClsIndex = childPosition;
							clsAdapter.setIndex(parentClsIndex, childClsIndex);
							// Collapsing and re-expanding the open group makes the list rebuild
							// its child rows so the new highlight from setIndex is drawn.
							elv_goodsCls.collapseGroup(parentClsIndex);
							elv_goodsCls.expandGroup(parentClsIndex);
							goodsIndex = 0;
							handler.sendEmptyMessage(3);
						}
						return false;
					}
				});

		lv_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The header count is subtracted because click positions include header rows while
				// goodss does not.
				Goods goods = goodss.get(position - lv_goods.getHeaderViewsCount());
				Intent intent;
				// Promotion sheets prefixed "BD" open the bundle detail screen with the whole
				// Goods object; all other goods open the normal detail screen by item number.
				if (goods.getPromotionSheetNo() != null&&goods.getPromotionSheetNo().startsWith("BD")) {
					intent = new Intent(getActivity(),
							BundleGoodsDetailActivity.class);
					intent.putExtra("goods", goods);
				} else {
					intent = new Intent(getActivity(),
							GoodsDetailActivity.class);
					intent.putExtra("itemNo", goods.getItemNo());
				}
				getActivity().startActivity(intent);
			}
		});

		lv_goods.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Saving the position on every scroll-state change lets a reload put the user back
				// at the same row.
				goodsIndex = lv_goods.getFirstVisiblePosition();
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	

	/**
	 * Runs on the looper of the thread that creates the fragment. Code 1 shows the progress
	 * overlay, 2 installs goodsAdapter and restores the scroll position, 3 rebuilds the list, 4
	 * only stops the swipe spinner, and 6 only hides the overlay.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				rl_progress.setVisibility(View.VISIBLE);
			} else if (msg.what == 2) {
				lv_goods.setAdapter(goodsAdapter);
				// goodsIndex is 0 after a category change, so a new category opens at the top.
				lv_goods.setSelection(goodsIndex);
				swipeRefresh.setRefreshing(false);
				rl_progress.setVisibility(View.GONE);
			} else if (msg.what == 3) {
				setDataForGoods();
			} else if (msg.what == 4) {
				swipeRefresh.setRefreshing(false);
			} else if (msg.what == 6) {
				rl_progress.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_refresh:
			iv_refresh.setAnimation(animation);
			iv_refresh.startAnimation(animation);
			((MainActivity) getActivity()).updateGoods();
			break;
		case R.id.tv_unified:
			// The tab styling changes only when switching from the other tab, but the price label
			// is recalculated on every tap.
			if (topButton == 1) {
				ll_unified.setVisibility(View.VISIBLE);
				ll_rection.setVisibility(View.GONE);
				tv_unified.setBackgroundResource(R.drawable.b2b_left_click);
				tv_rection.setBackgroundResource(R.drawable.b2b_right);
				tv_unified.setTextColor(getResources().getColor(R.color.blue));
				tv_rection.setTextColor(getResources().getColor(R.color.bai));
			}
			topButton = 0;
			car_num.setText("¥" + getbutGoodsPrice());
			break;
		case R.id.tv_rection:
			if (topButton == 0) {
				ll_unified.setVisibility(View.GONE);
				ll_rection.setVisibility(View.VISIBLE);
				tv_unified.setBackgroundResource(R.drawable.b2b_left);
				tv_rection.setBackgroundResource(R.drawable.b2b_right_click);
				tv_unified.setTextColor(getResources().getColor(R.color.bai));
				tv_rection.setTextColor(getResources().getColor(R.color.blue));
				reCtion.zhipei();
			}
			topButton = 1;
			car_num.setText("¥" + getbutGoodsPrice());
			break;
		case R.id.iv_searchGoods:
			Tools.setOpenActivity(getActivity(), SearchGoodsActivity.class);
			break;
		case R.id.rl_toCart:
			// An empty cart shows an informational dialog instead of opening the cart screen.
			if (Constant.buyGoodss.isEmpty()) {
				new CustomDialog(getActivity(), "您还没有选择任何商品", null, null, "我知道了",
						null, 0).showDialog();
			} else {
				Tools.setOpenActivity(getActivity(), ShoppingCarActivity.class);
			}
			break;
		}
	}

	/**
	 * Cleans a raw goods list in place and stamps cart and first-order data onto it; the same list
	 * object is returned. Steps, in order: drop null or item-number-less entries, drop duplicates,
	 * drop out-of-date "BD" bundles, copy first-order promotion data, load the cart from the
	 * database if it is empty, then copy buy counts from cart goods of the current child category.
	 */
	private synchronized List<Goods> setGoodss(List<Goods> goodss) {
		if (goodss.isEmpty())
			return goodss;
		for (int i = 0; i < goodss.size(); i++) {
			if (goodss.get(i) == null
					|| TextUtils.isEmpty(goodss.get(i).getItemNo())) {
				goodss.remove(i);
				i--;
			}
		}
		// Duplicates are removed from the back, keeping the first occurrence: item numbers
		// a,b,a,c,a become a,b,c.
		for (int i = 0; i < goodss.size(); i++) {
			for (int j = goodss.size() - 1; j > i; j--) {
				if (!TextUtils.isEmpty(goodss.get(i).getItemNo())
						&& goodss.get(i).getItemNo()
								.equals(goodss.get(j).getItemNo())) {
					goodss.remove(j);
				}
			}
		}
		
		for (int i = 0; i < goodss.size(); i++) {
			Goods goods = goodss.get(i);
			long timestamp = System.currentTimeMillis();
			long startDate = Tools.getTimestamp(goods.getStartDate());
			long endDate = Tools.getTimestamp(goods.getEndDate());
			if (goods.getPromotionSheetNo()!=null&&goods.getPromotionSheetNo().startsWith("BD")) {
				// A "BD" bundle is kept only while the current time lies within its start and end
				// timestamps, inclusive.
				if(timestamp<startDate ||timestamp>endDate){
					goodss.remove(i);
					i--;
				}
			}
		}
		
		
		for (int i = 0; i < goodss.size(); i++) {
			for (int j = 0; j < Constant.firstSpecialGoodses.size(); j++) {
				Goods specialGoods = Constant.firstSpecialGoodses.get(j);
				if (goodss.get(i).getItemNo()
						.equals(specialGoods.getItemNo())) {
					goodss.get(i).setFsPromotionSheetNo(
							specialGoods.getFsPromotionSheetNo());
					goodss.get(i).setBuyflag(specialGoods.getBuyflag());
					goodss.get(i).setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
					// Only the first matching special entry is applied to each goods item.
					break;
				}
			}
		}
		// The shared cart is filled from saved BuyGoods rows only when it is empty, so saved rows
		// are not added twice.
		if (Constant.buyGoodss.isEmpty()) {
			List<BuyGoods> buyGoodses = DataSupport.findAll(BuyGoods.class);
			// With nothing saved, every count is zeroed and the method returns early, skipping the
			// cart merge below.
			if (buyGoodses.isEmpty()) {
				for (Goods goods : goodss) {
					goods.setBuyCount(0);
				}
				return goodss;
			}
			for (BuyGoods buyGoods : buyGoodses) {
				try {
					// A saved row with no matching Goods makes get(0) throw; the catch skips that
					// row and loads the rest.
					Goods goods = DataSupport.where("itemno = ?",
							buyGoods.getItemNo()).find(Goods.class).get(0);
					goods.setBuyCount(buyGoods.getBuyCount());
					Constant.buyGoodss.add(goods);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		clsGoodses.clear();
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			Goods goods = Constant.buyGoodss.get(i);
			try {
				// Cart goods with a null class number, or an index without a category, throw here
				// and are silently left out of clsGoodses.
				if (goods
						.getItemClsno()
						.equals(childClses.get(parentClsIndex).get(
								childClsIndex).getClsNo())) {
					clsGoodses.add(goods);
				}
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < goodss.size(); i++) {
			for (int j = 0; j < clsGoodses.size(); j++) {
				Goods g = goodss.get(i);
				Goods bg = clsGoodses.get(j);
				if (g.getItemNo().equals(bg.getItemNo())) {
					// An empty cart buyflag does not overwrite the flag set from the first-order
					// list; the other fields are always copied from the cart copy.
					if (!TextUtils.isEmpty(bg.getBuyflag())) {
						g.setBuyflag(bg.getBuyflag());
					}
					g.setFsPromotionSheetNo(bg.getFsPromotionSheetNo());
					g.setBuyCount(bg.getBuyCount());
					g.setPromotionPrice(bg.getPromotionPrice());
					break;
				}
			}
		}
		return goodss;
	}

	@Override
	public void onStart() {
		super.onStart();
		// The list is rebuilt each time the fragment becomes visible, so counts changed on other
		// screens show up.
		handler.sendEmptyMessage(3);
		if (car_num != null) {
			car_num.setText("¥" + getbutGoodsPrice());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cart entries whose count has dropped to 0 are removed when the fragment is paused; the
		// index steps back after each removal so the next entry is not skipped.
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			if (Constant.buyGoodss.get(i).buyCount == 0) {
				Constant.buyGoodss.remove(i);
				i--;
			}
		}
	}

	/**
	 * Sums the cart for the active tab. Tab 0 skips delivery type "1" and prices each item at its
	 * first-order price (first-order sheet set and buyflag "0"), or its "SD" special price while
	 * the special is in date, or else its regular price. Tab 1 counts only delivery type "1",
	 * always at the regular price. For example, 3 items at a promotion price of 2.5 add 7.5.
	 */
	private String getbutGoodsPrice() {
		double num = 0;
		if (topButton == 0) {
			long timestamp = System.currentTimeMillis();
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods goods = Constant.buyGoodss.get(i);
				if ("1".equals(goods.getDeliveryType()))
					continue;

				long startDate = Tools.getTimestamp(goods.getStartDate());
				long endDate = Tools.getTimestamp(goods.getEndDate());

				if (goods.getFsPromotionSheetNo() != null
						&& "0".equals(goods.getBuyflag())) {// 首单活动
					num += goods.getBuyCount() * goods.getPromotionPrice();
				} else if (goods.getPromotionSheetNo() != null
						&& timestamp >= startDate && timestamp <= endDate
						&& goods.getPromotionSheetNo().startsWith("SD")) {// 规定时间内的特价
					num += goods.getBuyCount() * goods.getPromotionPrice();
				} else {
					num += goods.getBuyCount() * goods.getPrice();
				}
			}
		} else {
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods goods = Constant.buyGoodss.get(i);
				if (!"1".equals(goods.getDeliveryType()))
					continue;
				num += goods.getBuyCount() * goods.getPrice();
			}
		}
		return "" + Tools.getDouble2(num);
	}

	/**
	 * Rebuilds the goods list for the selected child category. When called from message 3, the
	 * messages it posts run only after it returns: the overlay shows, then message 2 installs the
	 * adapter and hides it.
	 */
	private synchronized void setDataForGoods() {
		handler.sendEmptyMessage(1);

		// Each of the three early branches installs an adapter over an empty list so the previous
		// category's goods are cleared from the screen.
		if (childClses.isEmpty()) {
			goodss.clear();
			goodsAdapter = new Goods_Adapter(setGoodss(goodss),
					getActivity(), null, null, 0, car_num);
			goodsAdapter.setAnimListener(this);
			handler.sendEmptyMessage(2);
			return;
		}
		if (childClses.get(parentClsIndex) == null
				|| childClses.get(parentClsIndex).isEmpty()) {
			goodss.clear();
			goodsAdapter = new Goods_Adapter(setGoodss(goodss),
					getActivity(), null, null, 0, car_num);
			goodsAdapter.setAnimListener(this);
			handler.sendEmptyMessage(2);
			return;
		}

		if (childClses.get(parentClsIndex).get(childClsIndex) == null) {
			goodss.clear();
			goodsAdapter = new Goods_Adapter(setGoodss(goodss),
					getActivity(), null, null, 0, car_num);
			goodsAdapter.setAnimListener(this);
			handler.sendEmptyMessage(2);
			return;
		}

		ChildGoodsCls childCls = childClses.get(parentClsIndex).get(
				childClsIndex);

		goodss = DataSupport.where("itemclsno=?", childCls.getClsNo()).order(
				"serialNo asc").find(Goods.class);

		for (int i = 0; i < goodss.size(); i++) {
			Goods goods = goodss.get(i);
			// Stock comes from the in-memory map Constant.gss keyed by item number; a missing,
			// empty or negative value counts as zero stock.
			String qty = Constant.gss.get(goods.getItemNo());
			if (TextUtils.isEmpty(qty) || Double.parseDouble(qty) < 0) {
				goods.setStockQty(0);
			} else {
				goods.setStockQty(Double.parseDouble(qty));
			}
			// Spec type "1" goods are dropped after their stock is set; the index steps back so
			// the next item is not skipped.
			if ("1".equals(goods.getSpecType())) {
				goodss.remove(i);
				i--;
			}
		}

		// 促销商品移到列表前面
		for (int i = 0; i < goodss.size(); i++) {
			if (goodss.get(i) == null) {
				continue;
			}
			if (!TextUtils.isEmpty(goodss.get(i).getPromotionSheetNo())
					|| (!TextUtils.isEmpty(goodss.get(i)
							.getFsPromotionSheetNo()) && "0".equals(goodss
							.get(i).getBuyflag()))) {
				// Inserting at 0 shifts the current item to i+1, which is then removed, moving it
				// to the front. Promoted items end up reversed: A,B,C with B and C promoted
				// becomes C,B,A.
				goodss.add(0, goodss.get(i));
				goodss.remove(i + 1);
			}
		}

		List<Goods> goodses = new ArrayList<Goods>();
		for (int i = 0; i < goodss.size(); i++) {
			Goods goods = goodss.get(i);
			// Goods with no stock, stock below the minimum supply quantity, or fill state "1" are
			// moved to the end in their existing order, but only for delivery type "2" goods whose
			// spec type is not "2".
			if (goods.getStockQty() <= 0
					|| goods.getStockQty() < goods.getMinSupplyQty()
					|| "1".equals(goods.getFillState())) {
				if ("2".equals(goods.getDeliveryType())
						&& !"2".equals(goods.getSpecType())) {
					goodses.add(goods);
					goodss.remove(i);
					i--;
				}
			}
		}
		goodss.addAll(goodses);
		// When the fragment is detached, no adapter is built and no message 2 is sent.
		if (getActivity() != null) {
			goodsAdapter = new Goods_Adapter(setGoodss(goodss),
					getActivity(), null, null, 0, car_num);
			goodsAdapter.setAnimListener(this);
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * 1 selects the unified tab, 2 the rection tab. Any other value changes nothing. The price
	 * label is recalculated for the selected tab.
	 */
	public void toCaigou(int index) {
		if (1 == index) {
			ll_unified.setVisibility(View.VISIBLE);
			ll_rection.setVisibility(View.GONE);
			tv_unified.setBackgroundResource(R.drawable.b2b_left_click);
			tv_rection.setBackgroundResource(R.drawable.b2b_right);
			tv_unified.setTextColor(getResources().getColor(R.color.blue));
			tv_rection.setTextColor(getResources().getColor(R.color.bai));
			topButton = 0;
		} else if (2 == index) {
			ll_unified.setVisibility(View.GONE);
			ll_rection.setVisibility(View.VISIBLE);
			tv_unified.setBackgroundResource(R.drawable.b2b_left);
			tv_rection.setBackgroundResource(R.drawable.b2b_right_click);
			tv_unified.setTextColor(getResources().getColor(R.color.bai));
			tv_rection.setTextColor(getResources().getColor(R.color.blue));
			topButton = 1;
			reCtion.zhipei();
		}
		car_num.setText("¥" + getbutGoodsPrice());
	}

	@Override
	public void startAnim(ImageView iv) {
		// A copy of the tapped image is added on top of prl_caigou and animated along a curve to
		// the cart icon, then removed.
		final ImageView copyIv = new ImageView(getActivity());
		//定义一个copy的ImageView。
		copyIv.setImageDrawable(iv.getDrawable());
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(iv.getWidth(),iv.getHeight());
		//将copy的ImageView添加到父布局。
		prl_caigou.addView(copyIv, params);
		//获取父布局位置。
		int[] parentLocation = new int[2];
		prl_caigou.getLocationInWindow(parentLocation);
		//获取点击事件中的imageView位置
		int[] startLoc = new int[2];
        iv.getLocationInWindow(startLoc);
        //获取停止位置
        int[] endLoc = new int[2];
        iv_car.getLocationInWindow(endLoc);
		// Window coordinates are converted to be relative to prl_caigou. The copy has no layout
		// rules, so it sits at that layout's top-left corner and these values can be used directly
		// as translations.
		float startX = startLoc[0]-parentLocation[0];
		float startY = startLoc[1]-parentLocation[1];
		// The end point is moved up and left by a quarter of the image size, so the shrunken image
		// lands over the cart icon rather than below and to the right of it.
		float toX = endLoc[0]-parentLocation[0]-iv.getWidth()/4;
		float toY = endLoc[1]-parentLocation[1]-iv.getHeight()/4;
		
		Path path = new Path();
		path.moveTo(startX,startY);
		// The control point sits at the horizontal midpoint and at the start height, so the image
		// first moves sideways and then curves toward the cart.
		path.quadTo((startX+toX) / 2, startY, toX, toY);//曲线
		final PathMeasure mPathMeasure = new PathMeasure(path, false);
		// The animator runs over distance along the path rather than time, so getPosTan can look
		// up each frame's position directly.
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, mPathMeasure.getLength());
		valueAnimator.setDuration(1000);
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) 
			{
				float value = (Float) animation.getAnimatedValue();
				mPathMeasure.getPosTan(value, mCurrentPosition, null);
				copyIv.setTranslationX(mCurrentPosition[0]);
				copyIv.setTranslationY(mCurrentPosition[1]);
				// Scale falls linearly from 1 to 0 with distance: on a 400-pixel path, at 100
				// pixels the copy is drawn at 0.75 size.
				copyIv.setScaleX(1-value/mPathMeasure.getLength());
				copyIv.setScaleY(1-value/mPathMeasure.getLength());
			}
		});
		valueAnimator.start();
		// The listener is added right after start(), but the animation advances on later frames,
		// so its end callback still fires.
		valueAnimator.addListener(new Animator.AnimatorListener(){

			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
					// Removing the copy at the end keeps finished animations from piling up in
					// prl_caigou.
					prl_caigou.removeView(copyIv);
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}
		
		});
	}
}
