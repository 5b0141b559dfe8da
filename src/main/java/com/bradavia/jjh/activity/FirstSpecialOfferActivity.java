/*
 * Shows the first-order special-price goods and keeps their buy counts in step with the shared
 * shopping cart. initData posts a promotion search, and getNetData reads the "FS" array from the
 * reply. It matches each entry to a locally stored Goods row, copies the promotion fields onto it,
 * filters the result with Tools.filteGoods and binds it to the grid. setGoodss copies buy counts
 * from the shared list Constant.buyGoodss onto the shown goods and recomputes the totals. It first
 * rebuilds that list from stored BuyGoods rows when it is empty. onStart rebuilds the adapter
 * every time the screen becomes visible, so counts changed on the cart screen show on return.
 */
package com.bradavia.jjh.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.FirstSpecialOfferAdapter;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.LxhGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class FirstSpecialOfferActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface{
	private LxhGridView gv_fso;
	private FirstSpecialOfferAdapter adapter;
	/**
	 * Filtered list shown in the grid; it is replaced in getNetData and stays empty until a
	 * successful reply arrives.
	 */
	private List<Goods> goodses = new ArrayList<>();
	/**
	 * Collects every promotion entry that matched a local Goods row, before filtering.
	 */
	private List<Goods> allGoodses = new ArrayList<>();
	private TextView total_moneny;
	private TextView total_num;
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_firstspecial);
		setTitleText("首单特价");
		setOnback(this);
	}

	@Override
	protected void initView() {
		total_moneny = (TextView) findViewById(R.id.total_moneny);
		total_num = (TextView) findViewById(R.id.total_num);
		final ScrollView scrollView = (ScrollView) findViewById(R.id.scrollView);
		TextView tv_actRule = (TextView) findViewById(R.id.tv_actRule);
		ImageView iv_actRule = (ImageView) findViewById(R.id.iv_actRule);
		TextView tv_rule = (TextView) findViewById(R.id.tv_rule);
		// The rule text and its two related views are shown only when the configured text is
		// non-null and not blank after trimming; otherwise they keep their layout visibility.
		if(Constant.getSystemSeting().getFsText()!=null&&Constant.getSystemSeting().getFsText().trim().length()>0){
			tv_actRule.setText(Constant.getSystemSeting().getFsText());
			tv_actRule.setVisibility(View.VISIBLE);
			iv_actRule.setVisibility(View.VISIBLE);
			tv_rule.setVisibility(View.VISIBLE);
		}
		tv_rule.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Tapping the rule label scrolls the page to its bottom.
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			}
		});
		LinearLayout ll_toShoppingCart = (LinearLayout) findViewById(R.id.ll_toShoppingCar);
		ll_toShoppingCart.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The cart opens only when the shared cart holds at least one item; an empty cart
				// shows a toast instead.
				if(Constant.buyGoodss.isEmpty()){
					Tools.showNewToast(getApplication(), "请选择商品");
				}else {
					openActivity(ShoppingCarActivity.class, null);
				}
			}
		});
		gv_fso = (LxhGridView) findViewById(R.id.gv_fso);
		// Image loading through the shared ImageLoader pauses while the grid scrolls and while it
		// flings.
		gv_fso.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("type","5");
		params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		params.add("dbranchNo", Constant.getBranch().getBranchNo());
		// Request code 100 is passed along, but getNetData does not read it.
		Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, 100, this);
	}

	@Override
	protected void formatContent() {
		
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success is decided by a substring match on "code":"0" in the raw text before any
		// parsing; any other reply is dropped without a message.
		boolean contains = data.contains("\"code\":\"0\"");
		try {
			if (contains) {
				JSONObject jb = new JSONObject(data);
				JSONObject json = jb.getJSONObject("data");
				JSONArray array = json.getJSONArray("FS");
				for(int i=0;i<array.length();i++){
					String itemNo = array.getJSONObject(i).getString("itemNo");
					String buyflag = array.getJSONObject(i).getString("buyflag");
					String fsPromotionSheetNo = array.getJSONObject(i).getString("promotionSheetNo");
					double promotionPrice = array.getJSONObject(i).getDouble("promotionPrice");
					// Each promotion entry is looked up in the local LitePal Goods table by item
					// number; entries with no local row are skipped.
					Goods goods = DataSupport
							.where("itemno = ?", itemNo)
							.findFirst(Goods.class);
					if(goods!=null){
						goods.setFsPromotionSheetNo(fsPromotionSheetNo);
						goods.setBuyflag(buyflag);
						goods.setPromotionPrice(Tools.getDouble2( promotionPrice));
						allGoodses.add(goods);
						}
					}
				// The shared list is cleared before refilling, so it holds only this reply's items
				// with buyflag "0".
				Constant.firstSpecialGoodses.clear();
				goodses = Tools.filteGoods(allGoodses);
				if(goodses.isEmpty()){
					// When filtering leaves nothing, a dialog is shown and no adapter is built
					// here; the grid keeps the adapter set in onStart.
					new CustomDialog(this, "没有找到相关商品", null, null, "退出页面", null, 4000).showDialog();
					return;
				}
				for(int i=0;i<goodses.size();i++){
					if("0".equals(goodses.get(i).getBuyflag())){
						Constant.firstSpecialGoodses.add(goodses.get(i));
					}
				}
				adapter = new FirstSpecialOfferAdapter(this, setGoodss(goodses), total_moneny, total_num);
				gv_fso.setAdapter(adapter);
				
			}
		} catch (Exception e) {
			// Any exception while parsing, such as a missing key, shows the same dialog, and an
			// exception from showing the dialog itself is swallowed.
			try {
				new CustomDialog(this, "没有找到相关商品", null, null, "退出页面", null, 4000).showDialog();
			} catch (Exception e2) {
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		
		// A failed request only shows a toast; the grid keeps whatever it already shows.
		Tools.showNewToast(getApplication(), "链接服务器失败");
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// A fresh adapter on each start makes setGoodss copy the current cart counts again,
		// including changes made on the cart screen.
		adapter = null;
		adapter = new FirstSpecialOfferAdapter(this, setGoodss(goodses), total_moneny, total_num);
		gv_fso.setAdapter(adapter);
	}
	
	/**
	 * Mutates and returns the same list. Example: if the list holds item A and the cart has A with
	 * count 3, A gets buyCount 3; if A's buyflag is "0", the cart entry also gets A's promotion
	 * sheet number and price.
	 */
	private  List<Goods> setGoodss(List<Goods> goodss){

		// An empty in-memory cart is rebuilt from stored BuyGoods rows; if there are none, every
		// count is set to 0 and the totals are recomputed before returning.
		if(Constant.buyGoodss.isEmpty()){
			List<BuyGoods>  buyGoodses= DataSupport.findAll(BuyGoods.class);
			if(buyGoodses.isEmpty()){
				for(Goods goods : goodss){
					goods.setBuyCount(0);
				}
				Tools.countPrice(goodss, total_moneny, total_num, 0);
				return goodss;
			}
			for(BuyGoods buyGoods : buyGoodses){
				Goods goods = DataSupport
						.where("itemno = ?", buyGoods.getItemNo())
						.findFirst(Goods.class);
				// Stored cart rows whose item has no local Goods row are left out of the rebuilt
				// cart.
				if(goods!=null){
					goods.setBuyCount(buyGoods.getBuyCount());
					Constant.buyGoodss.add(goods);
				}
			}
		}

		for(int i=0;i<goodss.size();i++){
			// Reset first so goods not found in the cart show zero rather than an older count.
			goodss.get(i).setBuyCount(0);
			for(int j = 0; j< Constant.buyGoodss.size(); j++){
				if(goodss.get(i).getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())){
				goodss.get(i).setBuyCount(Constant.buyGoodss.get(j).getBuyCount());
				  // Only items with buyflag "0" push their promotion sheet number and price onto
				  // the cart entry, so the cart prices them at the first-order rate.
				  if("0".equals(goodss.get(i).getBuyflag())){
					Constant.buyGoodss.get(j).setBuyflag(goodss.get(i).getBuyflag());
					Constant.buyGoodss.get(j).setFsPromotionSheetNo(goodss.get(i).getFsPromotionSheetNo());
					Constant.buyGoodss.get(j).setPromotionPrice(goodss.get(i).getPromotionPrice());
				}
				// Stops at the first cart entry with the same item number; later duplicates are
				// ignored.
				break;
			}
			}
		}
		Tools.countPrice(goodss, total_moneny, total_num, 0);
		return goodss;
	}
}
