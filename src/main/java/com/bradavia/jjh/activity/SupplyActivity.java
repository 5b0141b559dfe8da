/*
 * Shows one supplier's direct-delivery goods with a category bar, a cart total and a fly-to-cart
 * animation. The supplier comes from the "sup" intent extra. Two POSTs run: categories with code
 * 200 and goods with code 100. Their results go through handler messages 2 and 1, which build the
 * adapters. Tapping a category sends message 3, which rebuilds the goods adapter over a filtered
 * list. The cart itself is the shared Constant.buyGoodss list. onStart recomputes this supplier's
 * total from it and clears buy counts once it is empty.
 */
package com.bradavia.jjh.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.SupplyGoodsAdapter;
import com.bradavia.jjh.adapter.SupplyGoodsCls_Adapter;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.entity.SupplyGoodsCls;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SupplyActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface,
		SupplyGoodsCls_Adapter.MyItemClickListener,
		SupplyGoodsAdapter.SupAnimListener {
	/**
	 * All kept goods of this supplier, rebuilt on each goods reply.
	 */
	private List<Goods> goodss = new ArrayList<Goods>();
	/**
	 * Subset of goodss for the selected category; it holds the same Goods objects, so buy counts
	 * are shared.
	 */
	private List<Goods> clsGoodses = new ArrayList<Goods>();
	private SupplyGoodsAdapter goodsAdapter;

	private Gson gson;
	private ListView listV;
	private TextView count_moneny;
	private RelativeLayout rl_layout;
	private ImageView iv_car;
	private TextView tv_noGoods;
	/**
	 * Read in setView and used directly by initView, both requests and getbutGoodsPrice, so the
	 * activity needs a "sup" extra.
	 */
	private Supcust sup;
	private List<SupplyGoodsCls> supplyGoodsClses = new ArrayList<SupplyGoodsCls>();
	private SupplyGoodsCls_Adapter clsAdapter;
	private RecyclerView rv_goodsCls;
	private int clsIndex = 0;// 记录上一次选择了哪个列表，为了在反复选择同个列表的时候不刷新

	@Override
	protected void setView() {
		View view = View.inflate(this, R.layout.activity_supply, null);
		ViewUtils.inject(this, view);
		setContentView(view);
		setTitleText("直配进货");
		setOnback(this);
		sup = (Supcust) getIntent().getSerializableExtra("sup");
	}

	@Override
	protected void initView() {
		rl_layout = (RelativeLayout) findViewById(R.id.rl_layout);
		iv_car = (ImageView) findViewById(R.id.iv_car);
		rv_goodsCls = (RecyclerView) findViewById(R.id.rv_goodsCls);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		rv_goodsCls.setLayoutManager(layoutManager);

		listV = (ListView) findViewById(R.id.sup_listV);
		View footview = LayoutInflater.from(this).inflate(
				R.layout.lv_footview, null);
		// Footer passed as not selectable.
		listV.addFooterView(footview, null, false);

		// Pauses image loading while the list scrolls or flings.
		listV.setOnScrollListener(new PauseOnScrollListener(ImageLoader
				.getInstance(), true, true));
		count_moneny = (TextView) findViewById(R.id.count_moneny);

		tv_noGoods = (TextView) findViewById(R.id.tv_noGoods);
		TextView name = (TextView) findViewById(R.id.dianming);
		if (sup.getSupcustName() != null && sup.getSupcustName().length() > 0) {
			name.setText(sup.getSupcustName());
		}
		TextView tel = (TextView) findViewById(R.id.tel);
		if (sup.getSupTel() != null && sup.getSupTel().length() > 0) {
			tel.setText(sup.getSupTel());
		}
		TextView qs_price = (TextView) findViewById(R.id.qs_price);
		qs_price.setText(sup.getMinDeliveryMomey() + "");
		// 经营范围
		TextView fanwei = (TextView) findViewById(R.id.fanwei);
		if (sup.getItemClsName() != null && sup.getItemClsName().length() > 0) {
			fanwei.setText(sup.getItemClsName());
		}
		// Overwrites the text set just above; the final text always starts with the five-character
		// prefix "经营范围:".
		if (sup.getItemClsName() == null
				|| sup.getItemClsName().trim().length() == 0) {
			fanwei.setText("经营范围: " + "暂无");
		} else {
			fanwei.setText("经营范围: " + sup.getItemClsName());
		}
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		SpannableStringBuilder span2 = new SpannableStringBuilder(
				fanwei.getText().toString());
		SpannableStringBuilder span = new SpannableStringBuilder(fanwei
				.getText().toString());
		// Colors exactly that prefix red; the space after it, at index 5, is left uncolored.
		span.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		fanwei.setText(span);
	}

	@Override
	protected void initData() {

		GsonBuilder gsonBuilder = new GsonBuilder();
		// Skips any field whose name contains "itemDetails" so Gson never maps that array;
		// getNetData copies the raw array text in afterwards.
		gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				if (f.getName().contains("itemDetails")) {
					return true;
				} else {
					return false;
				}
			}

			@Override
			public boolean shouldSkipClass(Class<?> clazz) {
				return false;
			}

		});
		// getNetData parses with this instance, so it has to exist before formatContent sends the
		// requests.
		gson = gsonBuilder.create();
	}

	@Override
	protected void formatContent() {
		// Distinct request codes, 200 and 100, let getNetData tell the two replies apart.
		searchItemCls();
		queryGoods();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs again when returning from the cart, so the total reflects changes made there.
		count_moneny.setText("¥" + getbutGoodsPrice());
		// Null until the first goods reply has been handled.
		if (goodsAdapter != null) {
			// Once the cart has been emptied elsewhere, both lists drop their stale counts before
			// the redraw.
			if (Constant.buyGoodss.isEmpty()) {
				for (int i = 0; i < goodss.size(); i++) {
					goodss.get(i).setBuyCount(0);
				}
				for (int i = 0; i < clsGoodses.size(); i++) {
					clsGoodses.get(i).setBuyCount(0);
				}
			}
			goodsAdapter.notifyDataSetChanged();
		}
	}

	@OnClick({ R.id.rl_toCart })
	public void mClick(View v) {
		switch (v.getId()) {
		case R.id.rl_toCart:
			if (Constant.buyGoodss.isEmpty()) {
				new CustomDialog(SupplyActivity.this, "您还没有选择任何商品", null, null,
						"我知道了", null, 0).showDialog();
			} else {
				Tools.setOpenActivity(SupplyActivity.this,
						ShoppingCarActivity.class);
			}
			break;
		}
	}

	private void queryGoods() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("supcustNo", sup.getSupcustNo());
		LogUtils.i("haha", sup.getSupcustNo());
		params.add("platform", "1");
		// Both filters are sent empty, so all of the supplier's goods are requested.
		params.add("condition", null);
		params.add("modifyDate", null);

		Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, this, 100,
				this);
	}

	// 查询商品分类
	private void searchItemCls() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("supcustNo", sup.getSupcustNo());
		params.add("platform", "1");
		Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params, this, 200,
				this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		switch (requestCode) {
		case 100:
			if (data.contains("\"code\":\"0\"")) {
				try {
					// Cleared first so a repeated reply does not duplicate goods.
					goodss.clear();
					JSONObject dt = new JSONObject(data);
					JSONArray arrays = dt.getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject object = arrays.getJSONObject(i);
						Goods newgoods = gson.fromJson(object.toString(),
								Goods.class);
						// The field is excluded from Gson, so the raw JSON text of the array is
						// stored instead.
						if (object.toString().contains("\"itemDetails\":[")) {
							newgoods.setItemDetails(object.getJSONArray(
									"itemDetails").toString());
						}
						// Only goods with deliveryType "1" and status 1 are kept; every other item
						// is dropped.
						if ("1".equals(newgoods.getDeliveryType())) {
							if (1 == newgoods.getStatus()) {
								newgoods.setState(1);
								if (null != sup) {
									newgoods.setPhone(sup.getSupTel());
									newgoods.setPlatform(sup.getSupcustName());
									newgoods.setMinmonery(sup
											.getMinDeliveryMomey() + "");
									// 直配商品默认库存为2.147483647E9
									newgoods.setStockQty(2.147483647E9);
								}
								goodss.add(newgoods);
							}
						}
					}
					// The adapter is built in the handler, in message 1.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					Tools.showNewToast(getApplication(), "获取商品出错");
					tv_noGoods.setVisibility(View.VISIBLE);
					listV.setVisibility(View.GONE);
				}
			} else {
				// A non-zero code shows the server's "message"; if even that cannot be parsed,
				// nothing is shown and the list stays visible.
				try {
					JSONObject json = new JSONObject(data);
					Tools.showNewToast(getApplication(),
							json.getString("message"));
					tv_noGoods.setVisibility(View.VISIBLE);
					listV.setVisibility(View.GONE);
				} catch (Exception e) {
				}
			}
			break;
		case 200:
			if (data.contains("\"code\":\"0\"")) {
				try {
					JSONObject dt = new JSONObject(data);
					JSONArray arrays = dt.getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject object = arrays.getJSONObject(i);
						SupplyGoodsCls newgoods = gson.fromJson(
								object.toString(), SupplyGoodsCls.class);
						supplyGoodsClses.add(newgoods); // 将商品分类添加到适配器数据中
					}
				} catch (Exception e) {
				}
			}
			// Sent even when the reply failed or did not parse, so the bar always gets at least
			// the "全部商品" entry.
			handler.sendEmptyMessage(2);
			break;
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		if (requestCode == 100) {
			Tools.showNewToast(getApplication(), "获取商品失败");
			tv_noGoods.setVisibility(View.VISIBLE);
			listV.setVisibility(View.GONE);
		} else if (requestCode == 200) {
			handler.sendEmptyMessage(2);
		}
	}

	/**
	 * Messages: 1 shows all goods, 2 builds the category bar, 3 filters by class number.
	 * super.dispatchMessage runs first, then the switch.
	 */
	private Handler handler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch (msg.what) {
			case 1:
				// A new adapter replaces the old one instead of being notified, so the list starts
				// again from the top.
				goodsAdapter = new SupplyGoodsAdapter(goodss,
						SupplyActivity.this, count_moneny, sup.getSupcustNo());
				goodsAdapter.setSupAnimListener(SupplyActivity.this);
				listV.setAdapter(goodsAdapter);
				break;
			case 2:
				/**
				 * 去除那些分类是不展示的分类
				 */
				if (!supplyGoodsClses.isEmpty()) {
					for (int i = 0; i < supplyGoodsClses.size(); i++) {
						if ("0".equals(supplyGoodsClses.get(i).getIsDisPlay())) {
							// After a removal, i -= 1 makes the loop revisit the same index, which
							// now holds the next element. For example, with [A"0", B"0", C"1"], A
							// and B are removed and C stays.
							supplyGoodsClses.remove(i);
							i -= 1;
						}
					}
					Comparator<SupplyGoodsCls> comparator = new Comparator<SupplyGoodsCls>() { // 排序
						@Override
						public int compare(SupplyGoodsCls lhs,
								SupplyGoodsCls rhs) {
							// Ascending by sortNo; Collections.sort is stable, so equal sortNo
							// values keep the server's order.
							return lhs.getSortNo() < rhs.getSortNo() ? -1
									: (lhs.getSortNo() > rhs.getSortNo() ? 1 : 0);
						}
					};
					Collections.sort(supplyGoodsClses, comparator);
				}
				SupplyGoodsCls sgc = new SupplyGoodsCls("", "", "全部商品", 0, "1");
				// Inserted after sorting so it always leads the bar, at position 0, matching
				// clsIndex's initial value.
				supplyGoodsClses.add(0, sgc);
				clsAdapter = new SupplyGoodsCls_Adapter(SupplyActivity.this,
						supplyGoodsClses, SupplyActivity.this);
				rv_goodsCls.setAdapter(clsAdapter);
				break;
			case 3:
				String itemClsno = (String) msg.obj;
				// An empty or null class number selects the full goodss list.
				if (TextUtils.isEmpty(itemClsno)) {
					goodsAdapter = new SupplyGoodsAdapter(goodss,
							SupplyActivity.this, count_moneny, sup
									.getSupcustNo());
					goodsAdapter.setSupAnimListener(SupplyActivity.this);
					listV.setAdapter(goodsAdapter);
				} else {
					// Exact match on class number; goods with no class number only appear under
					// the full list.
					clsGoodses.clear();
					for (int i = 0; i < goodss.size(); i++) {
						if (itemClsno.equals(goodss.get(i).getItemClsno())) {
							clsGoodses.add(goodss.get(i));
						}
					}
					goodsAdapter = new SupplyGoodsAdapter(clsGoodses,
							SupplyActivity.this, count_moneny, sup
									.getSupcustNo());
					goodsAdapter.setSupAnimListener(SupplyActivity.this);
					listV.setAdapter(goodsAdapter);
				}
				break;
			}
		}
	};

	// 分类列表点击事件
	@Override
	public void onItemClick(View view, int position) {
		// Tapping the already selected category does nothing, including tapping "全部商品" before any
		// other category.
		if (clsIndex != position) {
			clsIndex = position;
			clsAdapter.setSelect(position);
			clsAdapter.notifyDataSetChanged();
			String itemClsNo = supplyGoodsClses.get(position).getItemClsno();
			Message msg = new Message();
			msg.what = 3;
			msg.obj = itemClsNo;
			handler.sendMessage(msg);
		}
	}

	// 计算购物车里该供应商商品的总价
	private String getbutGoodsPrice() {
		// Sums buyCount × price over cart entries of this supplier only. For example, 2 × 3.5 plus
		// 1 × 10 gives 17.0, and goods of other suppliers are ignored.
		double money = 0;
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			Goods goods = Constant.buyGoodss.get(i);
			if (sup.getSupcustNo().equals(goods.getSupcustNo())) {
				money += goods.getBuyCount() * goods.getPrice();
			}
		}
		return "" + Tools.getDouble2(money);
	}

	/**
	 * Reused position buffer for every frame of every fly animation.
	 */
	private float[] mCurrentPosition = new float[2];

	@Override
	public void startAnim(ImageView iv) {
		// A copy flies while the tapped image stays in place. It is added to rl_layout at its
		// origin, so translation equals its position in that layout.
		final ImageView copyIv = new ImageView(this);
		copyIv.setImageDrawable(iv.getDrawable());

		final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				iv.getWidth(), iv.getHeight());

		rl_layout.addView(copyIv, params);

		int[] parentLocation = new int[2];
		rl_layout.getLocationInWindow(parentLocation);// 父控价的位置

		int[] startLoc = new int[2];
		iv.getLocationInWindow(startLoc);// 商品的位置

		int[] endLoc = new int[2];
		iv_car.getLocationInWindow(endLoc);// 小车的位置

		// 开始掉落的商品的起始点
		float startX = startLoc[0] - parentLocation[0];
		// Window positions minus the parent's window position give coordinates inside rl_layout.
		float startY = startLoc[1] - parentLocation[1];
		// 终点：小车相对父布局的位置，再减去图片四分之一的宽高
		float toX = endLoc[0] - parentLocation[0] - iv.getWidth() / 4;
		// For example, a cart at window x 400 with the parent at 0 and an 80 px wide image gives
		// toX = 400 − 0 − 20 = 380.
		float toY = endLoc[1] - parentLocation[1] - iv.getHeight() / 4;

		Path path = new Path();
		path.moveTo(startX, startY);

		/**
		 * 使用二次贝塞尔曲线，控制点取起点与终点横坐标的中点、起点的纵坐标
		 */
		path.quadTo((startX + toX) / 2, startY, toX, toY);
		// mPathMeasure用来计算贝塞尔曲线的曲线长度和贝塞尔曲线中间插值的坐标，
		// 如果是true，path会形成一个闭环
		final PathMeasure mPathMeasure = new PathMeasure(path, false);

		// Animates the distance along the curve from 0 to its full length, linearly over 1000 ms.
		ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,
				mPathMeasure.getLength());
		valueAnimator.setDuration(1000);
		// 匀速线性插值器
		valueAnimator.setInterpolator(new LinearInterpolator());
		valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				// 当插值计算进行时，获取中间的每个值，
				// 这里这个值是中间过程中的曲线长度（下面根据这个值来得出中间点的坐标值）
				float value = (Float) animation.getAnimatedValue();
				// 获取当前点坐标封装到mCurrentPosition
				mPathMeasure.getPosTan(value, mCurrentPosition, null);
				// 移动的商品图片（动画图片）的坐标设置为该中间点的坐标
				copyIv.setTranslationX(mCurrentPosition[0]);
				copyIv.setTranslationY(mCurrentPosition[1]);
				// Shrinks in step with the distance covered, e.g. halfway along the curve the
				// scale is 0.5, and it reaches 0 at the cart.
				copyIv.setScaleX(1.0f - value / mPathMeasure.getLength());
				copyIv.setScaleY(1.0f - value / mPathMeasure.getLength());
			}
		});
		valueAnimator.start();
		// Added after start; the end event still arrives because it comes on a later frame.
		valueAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				// Removes the copy so finished animations do not pile up views in rl_layout.
				rl_layout.removeView(copyIv);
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
