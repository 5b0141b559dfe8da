package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.GoodsDetailsAdapter;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.GoodsDetailPromotion;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.GoodsDialog;
import com.bradavia.jjh.view.MyWebView;

import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * @title 商品详情
 *
 */
public class GoodsDetailActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface{

	/**
	 * The item shown on this screen. It is loaded from the local database by the "itemNo" intent
	 * extra and may be swapped for the cart's own instance by getGoods. Later steps overwrite its
	 * stock, limit and buy-count fields in place.
	 */
	private Goods goods;

	private TextView countPrice;

	private ListView huoDong;

	/**
	 * Promotion description lines built in getNetData. The handler's message 1 binds them to the
	 * huoDong list.
	 */
	private List<String> sp = new ArrayList<String>();

	/**
	 * Created in initView on the main thread, so dispatchMessage runs there. getNetData posts
	 * message 1 to it after filling sp.
	 */
	private Handler handler;
	
	private TextView tv_collectGoods;
	private TextView tv_jian;

	private TextView tv_count;

	/**
	 * Limit text for tv_xiangou: quantity plus unit, "无限购", or the bare stock figure, depending on
	 * the branches in initView.
	 */
	private String xiangouStr;
	
	private MyWebView myweb;
	private String htmlurl ;
	
	@Override
	protected void setView() {
		setContentView(R.layout.activity_goodsdetail);
		setTitleText("商品详情");
		setOnback(this);
	}

	@Override
	protected void initView() {
		try {
			// A missing item leaves goods null, and getGoods also returns null when the item's
			// class is not in the local class tables. Either way the "not found" dialog shows and
			// initView returns before any view is bound, which is why initData and onStart check
			// goods first.
			goods = DataSupport.where("itemno = ?", getIntent().getStringExtra("itemNo")).findFirst(Goods.class);
			goods = getGoods(goods);
			if(goods == null){
				new CustomDialog(this, "没有找到商品", null, null, "返回", null, 4000).showDialog();
				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new CustomDialog(this, "没有找到商品", null, null, "返回", null, 4000).showDialog();
			return;
		}

		tv_collectGoods = (TextView) findViewById(R.id.tv_collectGoods);
		// When Constant.client is "2", the collect button is hidden. Its listener is still
		// attached in initData.
		if ("2".equals(Constant.client)) {
			tv_collectGoods.setVisibility(View.GONE);
		}
		// Collected state comes only from whether a CollectGoods row exists for this item number.
		CollectGoods collectGoods = DataSupport.where("itemno = ?", goods.getItemNo()).findFirst(CollectGoods.class);
		if (collectGoods != null) {
			tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
			tv_collectGoods.setText("已收藏");
		}

		TextView tv_xiangouType = (TextView) findViewById(R.id.tv_xiangouType);
		TextView tv_xiangou = (TextView) findViewById(R.id.tv_xiangou);
		TextView name = (TextView) findViewById(R.id.name);
		TextView itemno = (TextView) findViewById(R.id.itemno);
		TextView pifaPrice = (TextView) findViewById(R.id.pifaPrice);
		TextView tv_oldPrice = (TextView) findViewById(R.id.tv_oldPrice);
		countPrice = (TextView) findViewById(R.id.countPrice);
		TextView guige = (TextView) findViewById(R.id.guige);
		TextView qiding = (TextView) findViewById(R.id.qiding);
		TextView dinghuoguige = (TextView) findViewById(R.id.dinghuoguige);
		TextView kucun = (TextView) findViewById(R.id.kucun);
		huoDong = (ListView) findViewById(R.id.preferentail);
		huoDong.setVisibility(View.GONE);
		ImageView temp = (ImageView) findViewById(R.id.temp);
		name.setText(goods.getItemName());
		itemno.setText(goods.getItemNo());
		pifaPrice.setText(goods.getPrice() + "");
		//商品规格，如果itemSize中包含*，就只显示itemSize；如果itemSize中不包含*，就显示itemSize*supplySpec
		if( goods.getItemSize() != null && goods.getItemSize().contains("*")){
			guige.setText(goods.getItemSize()+ "/" +goods.getUnit());
		}else{
			guige.setText(goods.getItemSize()+ "*" +goods.getSupplySpec()+ "/" +goods.getUnit());
		}
		qiding.setText(goods.getMinSupplyQty() + goods.getUnit());
		//如果商品的限购不大于0， 不显示。
		if(goods.getMaxSupplyQty() <= 0){
			tv_xiangouType.setVisibility(View.INVISIBLE);
			tv_xiangou.setVisibility(View.INVISIBLE);
		}else{
			tv_xiangouType.setVisibility(View.VISIBLE);
			tv_xiangou.setVisibility(View.VISIBLE);
		}
		// Default limit text, e.g. maxSupplyQty 10 and unit "箱" give "10箱". For non-positive
		// limits it is used only if neither override below applies, and the labels stay invisible
		// then.
		xiangouStr = goods.getMaxSupplyQty() + goods.getUnit();
		//maxSupplyQty为负（无限购）的商品，如果deliveryType=‘3’，就显示“无限购”
		if(goods.getMaxSupplyQty() <= 0 && "3".equals(goods.getDeliveryType())){
			// Integer.MAX_VALUE stands in for no limit, so the deliveryType "2" branch below no
			// longer sees a non-positive limit.
			goods.setMaxSupplyQty(Integer.MAX_VALUE);
			xiangouStr = "无限购";
			tv_xiangouType.setVisibility(View.VISIBLE);
			tv_xiangou.setVisibility(View.VISIBLE);
		}

		// Constant.gss maps item number to a stock quantity string. A missing or empty entry sets
		// stock to 0, which also drives the replenishing check further down.
		String qty = Constant.gss.get(goods.getItemNo());
		if (!TextUtils.isEmpty(qty)) {
			goods.setStockQty(Double.parseDouble(qty));
		}else{
			goods.setStockQty(0);
		}
		//maxSupplyQty为负（无限购）的商品，如果deliveryType=‘2’，就显示库存数量
		if(goods.getMaxSupplyQty() <= 0 && "2".equals(goods.getDeliveryType())){
			// The stock is truncated to an int and becomes the limit, e.g. stock 7.8 gives 7. The
			// text carries no unit here.
			goods.setMaxSupplyQty((int)goods.getStockQty());
			xiangouStr = goods.getMaxSupplyQty() + "";
			tv_xiangouType.setVisibility(View.VISIBLE);
			tv_xiangou.setVisibility(View.VISIBLE);
		}
		tv_xiangou.setText(xiangouStr);
		dinghuoguige.setText(goods.getSupplySpec() + goods.getUnit());
		countPrice.setText("0.00");
		if ("0".equals(goods.getStockType())) {
			temp.setBackgroundResource(R.drawable.normal);
		} else {
			temp.setBackgroundResource(R.drawable.refrigeration);
		}
		kucun.setText((int) goods.getStockQty() + "");
		
		// 当日限购 或者 买赠的 限购信息
		long timestamp = System.currentTimeMillis();
		long startDate = Tools.getTimestamp(goods.getStartDate());
		long endDate = Tools.getTimestamp(goods.getEndDate());
		// Promotion fields apply only while the current time is inside [startDate, endDate], both
		// ends included.
		if (goods.getPromotionSheetNo() != null && timestamp >= startDate && timestamp <= endDate) {
			//买赠
			if (goods.getPromotionSheetNo().startsWith("BG") || goods.getPromotionSheetNo().startsWith("BF")) {
				tv_xiangou.setText(xiangouStr);
			//当日限购
			} else if (goods.getPromotionSheetNo().startsWith("SD")) {
				tv_xiangouType.setText("当日限购: ");
				tv_xiangouType.setVisibility(View.VISIBLE);
				tv_xiangou.setVisibility(View.VISIBLE);
				tv_xiangou.setText(goods.getLimitedQty() + goods.getUnit());
				// The daily limit replaces maxSupplyQty on the goods object, so the shown limit
				// and the stored one match. The promotion price replaces the wholesale price, and
				// the old price row is revealed.
				goods.setMaxSupplyQty(goods.getLimitedQty());
				pifaPrice.setText(goods.getPromotionPrice() + "");
				findViewById(R.id.ll_oldPrice).setVisibility(View.VISIBLE);
				tv_oldPrice.setText(goods.getPrice() + "");
			}
		}
		
		// 首单福利价格
		if (!TextUtils.isEmpty(goods.getFsPromotionSheetNo()) && "0".equals(goods.getBuyflag())) {
			pifaPrice.setText(goods.getPromotionPrice() + "");
			findViewById(R.id.ll_oldPrice).setVisibility(View.VISIBLE);
			tv_oldPrice.setText(goods.getPrice() + "");
		}
		
		// 根据补货状态和库存，显示“补货中”或换品区域
		TextView tv_replenishing = (TextView) findViewById(R.id.tv_replenishing);
		LinearLayout ll_changeGoodsNo = (LinearLayout) findViewById(R.id.ll_changeGoodsNo);
		// Multi-spec items and any deliveryType other than "2" always show the change-goods area.
		// For deliveryType "2", "补货中" shows when fillState is "1", stock is not positive, or stock
		// is below the minimum order. For example, stock 3 with minimum 5 shows "补货中".
		if ("2".equals(goods.getSpecType()) || !"2".equals(goods.getDeliveryType())) {
			tv_replenishing.setVisibility(View.GONE);
			ll_changeGoodsNo.setVisibility(View.VISIBLE);
		} else {
			if ("1".equals(goods.getFillState()) || goods.getStockQty() <= 0 || goods.getStockQty() < goods.getMinSupplyQty()) {
				tv_replenishing.setVisibility(View.VISIBLE);
				ll_changeGoodsNo.setVisibility(View.GONE);
			} else {
				tv_replenishing.setVisibility(View.GONE);
				ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}
		}
		ImageView image = (ImageView) findViewById(R.id.goods_image);
		String path = "";
		if (!TextUtils.isEmpty(goods.getImageUrl())) {
			// replaceAll takes a regex and changes every "-0" in the URL to "-1", not just the
			// first.
			path = goods.getImageUrl().replaceAll("-0", "-1");
		} else {
			// Only the first comma-separated name of picUrl is used. A picUrl shorter than 7
			// characters leaves path empty.
			if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
				String picUrl = "";
				if(goods.getPicUrl().contains(",")){
					picUrl = goods.getPicUrl().split(",")[0];
				}else{
					picUrl = goods.getPicUrl();
				}
				picUrl = picUrl.replaceAll("-0", "-1");
				path = Constant.getBaseUrl() + "/upload/images/bdItemInfo/"
						+ goods.getItemNo() + "/" + picUrl;
			}
		}
		LogUtils.i("haha", path);
		ImageLoad.getImageCache(path, image);
		
		//加载webview详情数据
		myweb = (MyWebView) findViewById(R.id.webview);
		// The page URL carries the session token and username as query parameters. The log line
		// below omits them.
		htmlurl = Constant.getBaseUrl() + "/supplyapp/itemImgDetails.html?token="+Constant.getAdmin().getToken()
				+"&username="+Constant.getAdmin().getUsername()+"&itemNo="+goods.getItemNo();
		LogUtils.i("haha", Constant.getBaseUrl() + "/supplyapp/itemImgDetails.html?itemNo=" + goods.getItemNo());
		myweb.getSettings().setDefaultTextEncodingName("utf-8");
		myweb.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		// Fully transparent background, so the layout behind shows until the page draws.
		myweb.setBackgroundColor(Color.argb(0, 0, 0, 0));
		// Loading is deferred: the URL is probed on a background thread first, and the WebView
		// loads it only on HTTP 200.
		checkWebViewUrl(myweb, htmlurl);
		handler = new Handler() {
			@Override
			public void dispatchMessage(Message msg) {
				super.dispatchMessage(msg);
				switch (msg.what) {
				case 1:
					// A new adapter is built on each message 1 from the shared sp list.
					// setListViewHeight sizes the list to its content, likely for use inside a
					// scrolling layout.
					GoodsDetailsAdapter hd = new GoodsDetailsAdapter(sp, GoodsDetailActivity.this);
					huoDong.setAdapter(hd);
					huoDong.setVisibility(View.VISIBLE);
					Tools.setListViewHeight(huoDong);
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void initData() {
		// goods is null when initView bailed out early; in that case no listeners are attached and
		// no request is sent.
		if(goods != null){
			tv_collectGoods.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The toggle direction is decided by the button's current text, so the text
					// set in initView must stay in step with the CollectGoods table.
					if("收藏".equals(tv_collectGoods.getText().toString())){
						tv_collectGoods.setBackgroundColor(Color.parseColor("#999999"));
						tv_collectGoods.setText("已收藏");
						new CollectGoods(goods.getItemNo()).save();
					}else{
						tv_collectGoods.setBackgroundColor(Color.parseColor("#ff9900"));
						tv_collectGoods.setText("收藏");
						DataSupport.deleteAll(CollectGoods.class, "itemno = ?", goods.getItemNo());
					}
				}
			});
			tv_jian = (TextView)findViewById(R.id.tv_jian);
			tv_count = (TextView)findViewById(R.id.tv_count);
			
			TextView tv_jia = (TextView)findViewById(R.id.tv_jia);
			TextView click_agent_order = (TextView)findViewById(R.id.click_agent_order);// 跳转到购物车按钮
			
			// Sets the initial count, the minus-button visibility and the total before any click.
			setJianVi();
			
			tv_jia.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					// 多规格商品弹出规格选择框
          			if ("2".equals(goods.getSpecType())) {
          				// Multi-spec items hand the count, minus and total views to GoodsDialog,
          				// which updates them itself. Mode 2 is passed as is.
          				new GoodsDialog(goods, GoodsDetailActivity.this, tv_count, tv_jian, countPrice, null, 2).showDialog();
          			} else {
          			
						// After JiaJian.jia, getbuyGoodses writes the item's current buy count
						// into the global cart list, then setJianVi refreshes the count, button
						// and total.
						JiaJian.jia(goods,GoodsDetailActivity.this);
						getbuyGoodses(goods.getBuyCount(), goods);
						setJianVi();
          			}

				}
			});

			tv_jian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// 多规格商品弹出规格选择框
          			if ("2".equals(goods.getSpecType())) {
          				new GoodsDialog(goods, GoodsDetailActivity.this, tv_count, tv_jian, countPrice, null, 2).showDialog();
          			} else {
		          			
						JiaJian.jian(goods,GoodsDetailActivity.this);
						getbuyGoodses(goods.getBuyCount(), goods);
						setJianVi();
          			}
					
				}
			});

			click_agent_order.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The cart screen opens only when the global cart list has at least one entry.
					if(Constant.buyGoodss.isEmpty()){
						Tools.showNewToast(getApplicationContext(), "请选择商品");
					}else{
						openActivity(ShoppingCarActivity.class, null);
					}
				}
			});
			
			// Fires the promotion request; the reply arrives in getNetData with request code 100.
			queryTodayLimit();
		}
	}
	
	//格式化内容
	protected void formatContent() {
		//监听加载商品详情界面
				if(myweb != null){
					myweb.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view, String url) {
							// Every navigation is loaded in this same WebView instead of an
							// external browser.
							view.loadUrl(url);
							return true;
						}
						
						@Override
						public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
							super.onReceivedError(view, errorCode, description, failingUrl);
							// Any load error hides the WebView instead of showing an error page.
							myweb.setVisibility(View.GONE);
						}
					});
					myweb.setWebChromeClient(new WebChromeClient(){
						@Override
			            public void onProgressChanged(WebView view, int newProgress) {
			                // The base implementation always receives 0, whatever the real
			                // progress is.
			                super.onProgressChanged(view, 0);
			            }
					});
				}
	}
	
    // 先检查详情页是否可访问，可访问才加载，否则隐藏webview
    private void checkWebViewUrl(final WebView webView,final String url) {
        // A null or empty URL skips the probe, and the WebView stays visible but empty.
        if (url != null && !"".equals(url)) {
            new AsyncTask<String, Void, Integer>() {
                @Override
                protected Integer doInBackground(String... params) {
                    HttpURLConnection connection = null;
                    // -1 is returned when opening the connection or reading the status throws, so
                    // the view is hidden as for any non-200 reply.
                    int responseCode = -1;
                    try {
                        URL url = new URL(params[0]);
                        connection = (HttpURLConnection) url.openConnection();
                        // getResponseCode sends the request and waits for the status line. Only
                        // the status is read; the body is discarded by disconnect.
                        responseCode = connection.getResponseCode();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (connection != null) {
                            connection.disconnect();
                        }
                    }
                    return responseCode;
                }

                @Override
                protected void onPostExecute(Integer result) {
                    // onPostExecute runs on the main thread, so touching the view is allowed.
                    // Redirect statuses such as 302 also hide the page.
                    if (result != 200) {
                        myweb.setVisibility(View.GONE);
                    } else {
                        webView.loadUrl(url);
                    }
                }
            }.execute(url);
        }
    }

	private Goods getGoods(Goods goods){
		if(goods != null){
			boolean isParentGoods = false;
			boolean isChildGoods = false;
			List<ParentGoodsCls> parentClses = DataSupport.findAll(ParentGoodsCls.class);
			List<ChildGoodsCls> childClses = DataSupport.findAll(ChildGoodsCls.class);
			for (int j = 0; j < parentClses.size(); j++) {
				// A parent class matches by prefix: item class "010203" is accepted under parent
				// "01".
				if(goods.getItemClsno().startsWith(parentClses.get(j).getClsNo())){
					isParentGoods = true;
					break;
				}
			}
			for (int j = 0; j < childClses.size(); j++) {
				// A child class must match the item's class number exactly.
				if(goods.getItemClsno().equals(childClses.get(j).getClsNo())){
					isChildGoods = true;
					break;
				}
			}
			// The item must match both a parent and a child class; otherwise the caller sees null
			// and shows "not found".
			if(!isParentGoods || !isChildGoods){
				goods = null;
			}else{
				// First-order fields come from the first entry in Constant.firstSpecialGoodses
				// with the same item number.
				for (int i = 0; i < Constant.firstSpecialGoodses.size(); i++) {
					Goods specialGoods = Constant.firstSpecialGoodses.get(i);
					if(goods.getItemNo().equals(specialGoods.getItemNo())){
						goods.setFsPromotionSheetNo(specialGoods.getFsPromotionSheetNo());
						goods.setBuyflag(specialGoods.getBuyflag());
						goods.setPromotionPrice(Tools.getDouble2(specialGoods.getPromotionPrice()));
						break;
					}
				}
				if (!Constant.buyGoodss.isEmpty()) {
					for (int j = 0; j < Constant.buyGoodss.size(); j++) {
						if(goods.getItemNo() != null && goods.getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())){
							// If the item is already in the cart, the cart's object replaces the
							// database one. The screen then edits the cart entry directly, and it
							// keeps that object's own promotion fields rather than those copied
							// just above.
							goods = Constant.buyGoodss.get(j);
							break;
						}
					}
					
					
				}
			}
		}
		return goods;
	}
	
	private void setJianVi(){
		boolean isContains = false;
		for (int j = 0; j < Constant.buyGoodss.size(); j++) {
			// Membership is by item number; an item not in the cart has its buy count reset to 0.
			if(goods.getItemNo() != null && goods.getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())){
				isContains = true;
				break;
			}
		}
		if(!isContains){
			goods.setBuyCount(0);
		}
		// Visibility is decided from the count before the multi-spec sum below is applied.
		if(goods.getBuyCount() > 0){
			tv_count.setVisibility(View.VISIBLE);
			tv_jian.setVisibility(View.VISIBLE);
		}else{
			tv_count.setVisibility(View.GONE);
			tv_jian.setVisibility(View.GONE);
		}

		// 如果是多规格，数量为各子规格数量之和
		if ("2".equals(goods.getSpecType())) {
			
			// For multi-spec items, the count is the sum over cart entries whose parentItemNo is
			// this item. For example, children with 2 and 3 give 5.
			int count = 0;
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods buyGoods = Constant.buyGoodss.get(i);
				
				if (goods.getItemNo().equals(buyGoods.getParentItemNo())) {
					count += buyGoods.getBuyCount();
				}
			}
			
			goods.setBuyCount(count);
			
		} else {
			
			goods.setBuyCount(goods.getBuyCount());
		}

		tv_count.setText(String.valueOf(goods.getBuyCount()));

		countSigleGoods(goods, countPrice);
	}
	
	private void countSigleGoods(Goods gg,TextView text){
		// With no quantity, the total is "0.00" when a view is given.
		if(gg.getBuyCount() == 0){
			if(text!=null){
				text.setText("0.00");
			}
		}else{
			BigDecimal totalSingle = new BigDecimal(0);
			BigDecimal count = new BigDecimal(gg.getBuyCount());
	    	BigDecimal bprice = new BigDecimal(gg.getPrice());
	    	// 当前
	    	long timestamp = System.currentTimeMillis();
	    	long startDate = Tools.getTimestamp(gg.getStartDate());
	    	long endDate = Tools.getTimestamp(gg.getEndDate());
			// 首单福利
	    	if (!TextUtils.isEmpty(gg.getFsPromotionSheetNo()) && "0".equals(gg.getBuyflag())) {
	    		bprice = new BigDecimal(gg.getPromotionPrice());
			// 当日限购
	    	} else if (gg.getPromotionSheetNo() != null && gg.getPromotionSheetNo().startsWith("SD") && timestamp >= startDate && timestamp <= endDate) {
	    		bprice = new BigDecimal(gg.getPromotionPrice());
			} else {
				bprice = new BigDecimal(gg.getPrice());
			}
	    	totalSingle = count.multiply(bprice);
	    	text.setText(Tools.doubleNumber(totalSingle));
		}
	}
	
	
	/**
	 * 添加 商品 到 购物车 集合 中
	 * @param count
	 * @param goods
	 */
	private void getbuyGoodses(int count,Goods goods) {

		// An empty cart with a positive count takes the item directly.
		if(count > 0 && Constant.buyGoodss.size() ==0 ){
			Constant.buyGoodss.add(goods);
			return;
		}
		for (int i = 0; i < Constant.buyGoodss.size(); i++) {
			// Entries are matched by item number. A count of 0 removes the entry; any other count
			// overwrites it.
			if(Constant.buyGoodss.get(i).getItemNo().equals(goods.getItemNo())){
				if(count == 0){
					Constant.buyGoodss.remove(Constant.buyGoodss.get(i));
					return;
				}else{
					Constant.buyGoodss.get(i).setBuyCount(count);
					return;
				}
			}
		}
		// When no entry shares the item number, the item is added only for a positive count. A
		// zero count for an absent item does nothing.
		if(!Constant.buyGoodss.contains(goods)){
			if(count>0){
				Constant.buyGoodss.add(goods);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Refreshes the count and total when returning, e.g. after the cart screen changed
		// Constant.buyGoodss.
		if(goods != null){
			setJianVi();
		}
	}
	@Override
	public void getNetData(int requestCode, String data) {
		// Success is detected by a raw substring match on "code":"0" instead of parsing the field.
		// requestCode is not checked.
		if (data.contains("\"code\":\"0\"")) {
			List<GoodsDetailPromotion> gdps = new ArrayList<GoodsDetailPromotion>();
			Gson gson = new Gson();
			//解析json中的数组
			try {
				JSONArray array = new JSONObject(data).getJSONArray("data");
				for(int i = 0 ; i < array.length() ; i ++){
					gdps.add(gson.fromJson(array.getString(i),GoodsDetailPromotion.class));
				}
				// Sorts by buyQty parsed as an integer, ascending. A non-numeric buyQty throws,
				// and the catch below drops the whole list, so no message is posted.
				Collections.sort(gdps, new Comparator<GoodsDetailPromotion>() {
					//按照购买数量排序
					@Override
					public int compare(GoodsDetailPromotion arg0,GoodsDetailPromotion arg1) {
						Integer one = Integer.valueOf(arg0.getBuyQty());
						Integer two = Integer.valueOf(arg1.getBuyQty());
						return one.compareTo(two);
					}
					
				});
				for (int j = 0; j < gdps.size(); j++) {
					GoodsDetailPromotion gdp = gdps.get(j);
						// Only rows with comFlag "0" become text. Promotion types "0" and "2"
						// produce the gift sentence; any other type produces the fixed price line.
						// Each string's leading digit is kept as part of what the adapter
						// receives.
						if("0".equals(gdp.getComFlag())){
							if ("0".equals(gdp.getPromotionType()) ||"2".equals(gdp.getPromotionType())  ) {
								sp.add("1买本商品满"+gdp.getBuyQty() + goods.getUnit() + "送"+gdp.getGiftQty() +gdp.getGiftUnit()+ gdp.getGiftName());
							} else {
								sp.add("2购买享受促销优惠价格" );
							}
						}
					
				}
				// The list becomes visible only through this message, even when sp stayed empty.
				handler.sendEmptyMessage(1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * On failure, nothing happens, and the promotion list stays hidden.
	 */
	@Override
	public void requestDefeated(int requestCode, String data) {
		
	}
	
	
	// 查询促销信息 限购信息
		private void queryTodayLimit() {
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform", "1");
			params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params.add("itemNo", goods.getItemNo());

			// Posts to the promotion endpoint with request code 100, and this activity receives
			// both callbacks.
			Asynce_NetWork.asyncHttpPost(Constant.searchPromotionBranchNo,
					params, this, 100, this);
		}
}
