/*
 * Hosts the app's bottom tab bar and keeps the local goods table in step with the server. Tab taps
 * go through setTabSelection, which hides every fragment created so far and then shows the chosen
 * one, creating it on first use. A goods refresh runs as a chain of request codes and handler
 * messages: updateGoods posts the promotion search (100), its callback posts message 1 to fetch
 * stock (200), that callback posts message 0 to page through item search (300), and updataGoods
 * repeats message 0 until a short page arrives. State is shared through static Constant lists
 * (cart, first-special goods, stock map) and through refreshTime, which limits syncs to one per
 * 60000 ms. When the ERP version starts with "7", an hourly timer fetches notices and shows the
 * newest unread one.
 */
package com.bradavia.jjh.activity;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.loopj.android.http.RequestParams;
import com.meiqia.core.callback.OnInitCallback;
import com.meiqia.meiqiasdk.util.MQConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.bugly.crashreport.CrashReport;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Notice;
import com.bradavia.jjh.fragment.FragmentAll;
import com.bradavia.jjh.fragment.FragmentGoodsList;
import com.bradavia.jjh.fragment.FragmentHome;
import com.bradavia.jjh.fragment.FragmentMain;
import com.bradavia.jjh.utils.ActivityCollector;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.DateUtil;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.utils.VersionUpdate;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Every network reply comes back through getNetData or requestDefeated, identified by the request
 * code given when the request was posted.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface , FragmentAll.FromFragmentAll {

	private List<TextView> tvs;
	private List<ImageView> ivs;
	private List<LinearLayout> lls;
	private FragmentManager fragmentManager;
	/**
	 * Time the last sync started, set in handler case 1. updateGoods and onClick compare it with
	 * the current time to allow one sync per 60000 ms. It is static, so the value carries over to
	 * new instances of this activity.
	 */
	public static long refreshTime;
	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long time;
	private VersionUpdate versionUpdate;
	private SharedPreferences sp_user;
	private Timer timer;
	private FragmentTransaction transaction;
	private FragmentMain fr_main;
	private FragmentGoodsList fr_pur;
	private FragmentAll fr_all;
	private FragmentHome fr_home;
	/**
	 * Index of the last tab picked in onClick. A cart tap leaves it unchanged because the cart
	 * opens another activity.
	 */
	private int count=0;
	/**
	 * Newest unread notice, picked by findIndexNotice_callback. Handler case 3 shows it once and
	 * then clears it.
	 */
	private Notice notice;
	private Gson gson;
	private int pageIndext=0;
	/**
	 * Latest modifyDate among stored goods. It is sent with item search so the server can return
	 * only changed items, and it stays empty until a stored Goods row exists.
	 */
	private String modifyDate="";
	private List<Notice> notices=new ArrayList<Notice>();

	@Override
	protected void setView() {
		// Tags crash reports with the signed-in username, or with the prefix alone when no admin
		// is loaded.
		CrashReport.setUserId("13@" + (Constant .getAdmin() == null ? "" :Constant .getAdmin().getUsername()));
		setContentView(R.layout.activity_main);


		// Subscribes to the once-a-minute time tick. The receiver starts a goods sync at 00:01 and
		// is unregistered in onDestroy.
		IntentFilter ifilter=new IntentFilter();
		ifilter.addAction(Intent.ACTION_TIME_TICK);
		registerReceiver(receiver, ifilter);

		String meiqiake = "";
		// Any exception while reading the key, including missing settings, leaves the key empty,
		// and the chat SDK init still runs.
		try {
			meiqiake = Constant.getSystemSeting().getMeiqiaKey();
		} catch (Exception e) {
		}
		MQConfig.init(MainActivity.this, meiqiake, new OnInitCallback() {
			@Override
			public void onSuccess(String clientId) {
				// Stores the chat SDK init result in Constant.MEIQIASTATE: 1 on success, 0 on
				// failure.
				Constant.MEIQIASTATE = 1;
			}

			@Override
			public void onFailure(int code, String message) {
				Constant.MEIQIASTATE = 0;
			}
		});
	}

	@Override
	protected void initView() {

		tvs = new ArrayList<TextView>();
		tvs.add((TextView) findViewById(R.id.tv_home));
		tvs.add((TextView) findViewById(R.id.tv_cls));
		tvs.add((TextView) findViewById(R.id.tv_all));
		tvs.add((TextView) findViewById(R.id.tv_car));
		tvs.add((TextView) findViewById(R.id.tv_main));

		ivs = new ArrayList<ImageView>();
		ivs.add((ImageView) findViewById(R.id.iv_home));
		ivs.add((ImageView) findViewById(R.id.iv_cls));
		ivs.add((ImageView) findViewById(R.id.iv_all));
		ivs.add((ImageView) findViewById(R.id.iv_car));
		ivs.add((ImageView) findViewById(R.id.iv_main));

		lls = new ArrayList<LinearLayout>();
		lls.add((LinearLayout) findViewById(R.id.ll_home));
		lls.add((LinearLayout) findViewById(R.id.ll_cls));
		lls.add((LinearLayout) findViewById(R.id.ll_all));
		lls.add((LinearLayout) findViewById(R.id.ll_car));
		lls.add((LinearLayout) findViewById(R.id.ll_main));

		// The three lists share the order home, cls, all, car, main, which matches the tab indexes
		// 0 to 4 used by setTabSelection and initColor.
		for (LinearLayout ls : lls) {
			ls.setOnClickListener(this);
		}

		fragmentManager = getFragmentManager();
	}

	@Override
	protected void initData() {
		GsonBuilder gsonBuilder = new GsonBuilder();
		// Gson leaves any field whose name contains itemDetails unset. updataGoods copies that
		// array in itself as JSON text.
		gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
			@Override
			public boolean shouldSkipField(FieldAttributes f) {
				if (f.getName().contains("itemDetails")) {
					return true;
				}
				return false;
			}

			@Override
			public boolean shouldSkipClass(Class<?> incomingClass) {
				return false;
			}
		});

		gson = gsonBuilder.create();
		sp_user = getSharedPreferences("user", MODE_PRIVATE);
		// With auto-update set to "1", the version check runs on every launch. Otherwise it runs
		// only while the stored isUpdate flag is true, and the flag is then set to false. The
		// reply arrives in getNetData with code 800.
		if (Constant.getSystemSeting() != null&&"1".equals(Constant.getSystemSeting().getAutoUpdate())) {
			versionUpdate = new VersionUpdate(this);
			Asynce_NetWork.asyncHttpGet(Constant.getVersion,
					MainActivity.this, 800);
		} else {
			boolean isUpdate = sp_user.getBoolean("isUpdate", true);
			if (isUpdate) {
				versionUpdate = new VersionUpdate(this);
				Asynce_NetWork.asyncHttpGet(Constant.getVersion,
						MainActivity.this, 800);
				sp_user.edit().putBoolean("isUpdate", false).apply();
			}
		}
		setTabSelection(0);

		// Rebuilds the in-memory cart only when it is empty. Each stored BuyGoods row is joined to
		// its Goods row by item number and given the saved quantity, and rows with no matching
		// Goods are dropped. For clients other than "2", the result is passed through
		// Tools.filteGoods.
		if(Constant.buyGoodss.isEmpty()){
			List<BuyGoods> buyGoodses=DataSupport.findAll(BuyGoods.class);
			for(BuyGoods buyGoods:buyGoodses){
				Goods goods=DataSupport.where("itemno = ?",buyGoods.getItemNo()).findFirst(Goods.class);
				if(goods!=null){
					goods.setBuyCount(buyGoods.getBuyCount());
					Constant.buyGoodss.add(goods);
				}
			}
			if(!"2".equals(Constant.client)){
				Constant.buyGoodss=Tools.filteGoods(Constant.buyGoodss);
			}

		}
	}


	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// When the forward extra equals "forward", the activity opens tab 1 and calls toCaigou(1)
		// on the goods list fragment.
		String str = getIntent().getStringExtra("forward");
		if (str != null&&str.equals("forward")) {
			MainActivity.this.toFragment(1,1);

		}
	}

	@Override
	protected void formatContent() {
		// Starts a goods sync, subject to the one-minute limit in updateGoods.
		updateGoods();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only ERP versions starting with "7" poll for notices. Message 2 is posted at once and
		// then every hour (60 * 60 * 1000 ms) while the activity is started.
		if (Constant.getSystemSeting() != null && Constant.getSystemSeting().getErpVersion() != null
				&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
			timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					handler.sendEmptyMessage(2);
				}
			}, 0, 60 * 60 * 1000);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Uses the same test as onStart, so the timer cancelled here is the one scheduled there.
		if (Constant.getSystemSeting() != null && Constant.getSystemSeting().getErpVersion() != null
				&& Constant.getSystemSeting().getErpVersion().startsWith("7")) {
			timer.cancel();
		}
	}

	/**
	 * Resets all five tabs to gray text and their unselected icons; setTabSelection then
	 * highlights one of them.
	 */
	private void initColor() {

		for (int i = 0; i < tvs.size(); i++) {
			tvs.get(i).setTextColor(getResources().getColor(R.color.gray));
		}

		ivs.get(0).setImageResource(R.drawable.main_home_no);
		ivs.get(1).setImageResource(R.drawable.main_cls_no);
		ivs.get(2).setImageResource(R.drawable.main_all_no);
		ivs.get(3).setImageResource(R.drawable.main_car_no);
		ivs.get(4).setImageResource(R.drawable.main_main_no);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			long currentTimemillis = System.currentTimeMillis();
			if (currentTimemillis - time > 3000) {
				Tools.showNewToast(getApplication(), "再按一次退出");
				time = System.currentTimeMillis();
				result = true;
			} else {
				ActivityCollector.exit();
				System.exit(0);
			}
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		// pages names the tab for analytics and stays empty for the cart tap.
		String pages ="";
		switch (v.getId()) {
			case R.id.ll_home:
				pages ="homePage";
				count =0;
				setTabSelection(count);
				break;
			case R.id.ll_cls:
				pages ="buyPage";
				count =1;
				setTabSelection(count);

				break;
			case R.id.ll_all:
				pages ="allPage";
				count =2;
				setTabSelection(count);

				break;
			case R.id.ll_car:
				openActivity(ShoppingCarActivity.class,null);
				break;
			case R.id.ll_main:
				pages ="mainPage";
				count =4;
				setTabSelection(count);

				break;
		}
		// Choosing home or the goods list starts a sync once more than 60000 ms have passed since
		// the last one. count keeps the previous tab after a cart tap, so a cart tap made while on
		// tab 0 or 1 can also start one.
		if((count==1||count==0)&&(System.currentTimeMillis()-refreshTime)>60000){
			updateGoods();
		}

		// Sends the same click properties under two event names. Any failure, including a missing
		// admin, is only printed.
		try {
			JSONObject properties = new JSONObject();
			properties.put("username", Constant.getAdmin().getUsername());
			properties.put("clickTime", Tools.getDate(System.currentTimeMillis()));
			properties.put("pages", pages);
			SensorsDataAPI.sharedInstance(this).track("AppBar", properties);
			SensorsDataAPI.sharedInstance(this).track("AppBar13", properties);
		} catch (InvalidDataException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		offKeyboard();
	}


	/**
	 * Index 3 only recolors the cart tab, because the cart opens ShoppingCarActivity rather than a
	 * fragment. Home is placed with replace, which empties the container first. The other
	 * fragments are added once and afterwards shown or hidden, so they keep their state.
	 * Committing with state loss allowed keeps a switch made after onSaveInstanceState from
	 * throwing.
	 */
	private void setTabSelection(int index) {

		initColor();
		transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
			case 0:
				tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
				ivs.get(index).setImageResource(R.drawable.main_home_yes);
				if (fr_home==null) {
					fr_home= new FragmentHome();
					transaction.replace(R.id.content, fr_home);
				} else {
					transaction.show(fr_home);
				}
				break;
			case 1:
				tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
				ivs.get(index).setImageResource(R.drawable.main_cls_yes);
				if (fr_pur==null) {
					fr_pur = new FragmentGoodsList();
					transaction.add(R.id.content, fr_pur);
				} else {
					transaction.show(fr_pur);
				}
				break;
			case 2:
				tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
				ivs.get(index).setImageResource(R.drawable.main_all_yes);
				if (fr_all==null) {
					fr_all = new FragmentAll();
					transaction.add(R.id.content, fr_all);
				} else {
					transaction.show(fr_all);
				}
				break;
			case 3:
				tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
				ivs.get(index).setImageResource(R.drawable.main_car_yes);
				break;
			case 4:
				tvs.get(index).setTextColor(getResources().getColor(R.color.blue_text));
				ivs.get(4).setImageResource(R.drawable.main_main_yes);
				if (fr_main==null) {
					fr_main = new FragmentMain();
					transaction.add(R.id.content, fr_main);
				} else {
					transaction.show(fr_main);
				}
				break;
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Hides each fragment created so far, so that only the fragment shown next is visible.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (fr_all!= null) {
			transaction.hide(fr_all);
		}
		if (fr_home != null) {
			transaction.hide(fr_home);
		}
		if (fr_main != null) {
			transaction.hide(fr_main);
		}
		if (fr_pur != null) {
			transaction.hide(fr_pur);
		}
	}


	@Override
	public void offKeyboard() {
		// peekDecorView returns null before the window has a view, and then there is no window
		// token to hide the keyboard from.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * Dispatches replies by request code: 800 version, 100 promotions, 200 stock, 300 item page,
	 * 400 notices. Code 500 (notice state update) and any other code are ignored.
	 */
	@Override
	public void getNetData(int request, final String data) {
		// The version reply is read by position: data[0] is the latest version name, data[1] the
		// message and data[2] the download URL. The update prompt appears only when the name
		// differs from the installed version. A malformed reply is ignored.
		if (request == 800&&data.contains("\"code\":\"0\"")) {
			JSONObject json;
			try {
				json = new JSONObject(data);
				JSONArray array = json.getJSONArray("data");
				String visionName = array.getJSONObject(0).getString("value");
				String updateMessage = array.getJSONObject(1).getString("value");
				String updateUrl = array.getJSONObject(2).getString("value");
				String appVersion = Tools.getAppVerson(MainActivity.this);
				if (!appVersion.equals(visionName)) {
					versionUpdate.upDataApp(updateUrl, updateMessage);
				}
			} catch (Exception e) {
			}
		}else if (request==100) {
			searchPromotion_callback(data);
		}else if (request==200) {
			getAvailableStock_callback(data);
		}else if (request==300) {
			// The item page is parsed and stored on a pool thread, since a page can hold up to
			// pageSize (800) items.
			ThreadPoolManager.getInstance().executeTask(new Runnable() {
				@Override
				public void run() {
					updataGoods(data);
				}
			});
		}else if (request==400) {
			findIndexNotice_callback(data);
		}
	}

	@Override
	public void requestDefeated(int request,String data) {
		if (request==300) {
			if (fr_pur!=null) {
				fr_pur.handler.sendEmptyMessage(4);
				fr_pur.handler.sendEmptyMessage(6);
			}

			if (fr_home!=null) {
				fr_home.handler.sendEmptyMessage(0);
			}
		}
		if (request==200) {
			handler.sendEmptyMessage(0);
		}
		if (request==100) {
			handler.sendEmptyMessage(1);
		}
	}


	/**
	 * Within 60000 ms of the last sync, this only shows a toast and sends message 4 to the goods
	 * list. Otherwise it sends message 1 to both fragments, deletes stored goods whose promotion
	 * sheet number starts with BD, and posts the promotion search that begins the chain.
	 * refreshTime is only set later, in handler case 1, so two calls made before that point both
	 * get through.
	 */
	public void updateGoods() {
		if((System.currentTimeMillis()-refreshTime)<60000){
			Tools.showNewToast(this, "刷新太频繁，请稍后再试");
			if (fr_pur!=null) {
				fr_pur.handler.sendEmptyMessage(4);
			}
		}else{
			if (fr_home!=null) {
				fr_home.handler.sendEmptyMessage(1);
			}
			if (fr_pur!=null) {
				fr_pur.handler.sendEmptyMessage(1);
			}
			DataSupport.deleteAll(Goods.class,"promotionSheetNo like ?","BD%");
			RequestParams params = new RequestParams();
			params.add("token", Constant.getAdmin().getToken());
			params.add("username", Constant.getAdmin().getUsername());
			params.add("platform","1");
			params.add("type", "5");
			params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
			params.add("dbranchNo", Constant.getBranch().getBranchNo());
			Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params, this, 100, MainActivity.this);
		}
	}

	/**
	 * Runs the sync steps on the main thread. Message 1 stamps the start and fetches stock, 0
	 * requests one item-search page, 2 fetches notices, and 3 shows the pending notice and reports
	 * it to the server.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					RequestParams params = new RequestParams();
					params.add("username", Constant.getAdmin().getUsername());
					params.add("token", Constant.getAdmin().getToken());
					params.add("branchNo", Constant.getAdmin().getBranchNo());
					params.add("platform", "1");
					params.add("condition", null);
					// pageIndext is reset to 0 in case 1 and raised by updataGoods for each full page.
					params.add("pageIndex", pageIndext + "");
					params.add("pageSize", pageSize + "");
					params.add("modifyDate", modifyDate);
					Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, MainActivity.this, 300, MainActivity.this);
					break;
				case 1:

					// The newest stored modifyDate becomes the incremental-sync cutoff. When the
					// table is empty, modifyDate keeps its previous value.
					Goods goods = DataSupport.order("modifyDate desc").limit(1).findFirst(Goods.class);
					if (goods != null) {
						modifyDate=goods.getModifyDate();
					}
					// Each sync restarts paging at page 0, and this is the only place refreshTime
					// is set.
					pageIndext=0;
					refreshTime = System.currentTimeMillis();
					RequestParams params1 = new RequestParams();
					params1.add("token",Constant.getAdmin().getToken());
					params1.add("username",Constant.getAdmin().getUsername());
					params1.add("platform","1");
					params1.add("branchNo",Constant.getBranch().getDefaultYHBranchInfo());
					Asynce_NetWork.asyncHttpPost(Constant.getAvailableStock, params1, MainActivity.this, 200, MainActivity.this);
					break;
				case 2:
					RequestParams params3 = new RequestParams();
					params3.add("token", Constant.getAdmin().getToken());
					params3.add("username", Constant.getAdmin().getUsername());
					params3.add("platform", "1");
					params3.add("branchNo", Constant .getBranch().getBranchNo());
					Asynce_NetWork.asyncHttpPost(Constant.findIndexNotice, params3, MainActivity.this, 400, MainActivity.this);
					break;
				case 3:
					// notice is cleared after it is shown, so a repeated message 3 does nothing.
					// State "3" is sent under code 500, and getNetData ignores the reply to that
					// code.
					if (notice != null) {
						new CustomDialog(MainActivity.this, notice.getTitle(),
								notice.getContent(), null, "我知道了", handler, 0).showDialog();
						RequestParams params2 = new RequestParams();
						params2.add("username",Constant .getAdmin().getUsername());
						params2.add("token", Constant.getAdmin().getToken());
						params2.add("platform", "1");
						params2.add("receiveNo", Constant.getBranch().getBranchNo());
						params2.add("noticeNo", notice.getNoticeNo());
						params2.add("state", "3");
						Asynce_NetWork.asyncHttpPost(Constant.updateNoticeState, params2, MainActivity.this, 500, MainActivity.this);
						notice = null;
					}
					break;
			}
		}
	};

	/**
	 * On a pool thread, fills Constant.gss with item number to stock quantity strings. The finally
	 * block posts message 0 even after a parse error, so item search always follows.
	 */
	private void getAvailableStock_callback(final String data){
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				try {
					JSONArray gs = new JSONObject(data).getJSONArray("data");
					for (int r = 0; r < gs.length(); r++) {
						JSONObject jsonObject = gs.getJSONObject(r);
						String itemNo = jsonObject.getString("itemNo");
						String stockQty = jsonObject.getString("stockQty");
						Constant.gss.put(itemNo, stockQty);
					}
				} catch (Exception e) {
				}finally {
					handler.sendEmptyMessage(0);
				}
			}
		});
	}

	/**
	 * Matches each entry in data.FS to a stored Goods by item number and attaches its promotion
	 * sheet, buy flag and price rounded by Tools.getDouble2. Entries with no stored Goods are
	 * skipped. If any goods remain after client filtering, Constant.firstSpecialGoodses is
	 * replaced by those whose buyflag is "0"; if none remain, the old list stays. The finally
	 * block posts message 1 to move on to the stock fetch.
	 */
	private void searchPromotion_callback(final String data){
		final List<Goods>allFirstSpecialGoodses=new ArrayList<Goods>();
		final List<Goods>canFirstSpecialGoodses=new ArrayList<Goods>();
		try {
			JSONArray goodData1 = new JSONObject(data).getJSONObject("data").getJSONArray("FS");

			for (int i = 0; i < goodData1.length(); i++) {
				String itemNo = goodData1.getJSONObject(i).getString("itemNo");
				String buyflag = goodData1.getJSONObject(i).getString("buyflag");
				String fsPromotionSheetNo =	goodData1.getJSONObject(i).getString("promotionSheetNo");
				double promotionPrice = goodData1.getJSONObject(i).getDouble("promotionPrice");
				Goods goods=DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
				if (goods!=null) {
					goods.setFsPromotionSheetNo(fsPromotionSheetNo);
					goods.setBuyflag(buyflag);
					goods.setPromotionPrice(Tools.getDouble2(promotionPrice));
					allFirstSpecialGoodses.add(goods);
				}

			}
			if(!"2".equals(Constant.client)){
				canFirstSpecialGoodses.addAll(Tools.filteGoods(allFirstSpecialGoodses));
			}else{
				canFirstSpecialGoodses.addAll(allFirstSpecialGoodses);
			}

			if(!canFirstSpecialGoodses.isEmpty()){
				Constant.firstSpecialGoodses.clear();
				for(int k=0;k<canFirstSpecialGoodses.size();k++){
					if ("0".equals(canFirstSpecialGoodses.get(k).getBuyflag()))
						Constant.firstSpecialGoodses.add(canFirstSpecialGoodses.get(k));
				}
			}
		} catch (Exception e) {
			LogUtils.i("haha","MainActivity   首单特价商品解析失败");
		}finally{
			handler.sendEmptyMessage(1);
		}
	}

	private void findIndexNotice_callback(final String data) {
		// Keeps only notices whose state is "1" and sorts them newest first by createDate text.
		// The first one becomes notice and message 3 shows it. With no state "1" notices, nothing
		// is shown.
		if (data.contains("\"code\":\"0\"")) {
			notices.clear();
			try {
				JSONArray arrays = new JSONObject(data).getJSONArray("data");
				for (int i = 0; i < arrays.length(); i++) {
					JSONObject object = arrays.getJSONObject(i);
					Notice notice = gson.fromJson(object.toString(),Notice.class);
					if ("1".equals(notice.getState()))
						notices.add(notice);
				}
				if (notices.isEmpty()) return;
				Collections.sort(notices, new Comparator<Notice>() {
					@Override
					public int compare(Notice lhs, Notice rhs) {
						// Comparing rhs before lhs gives descending order. String.valueOf turns a
						// null date into the text "null" instead of throwing.
						return String.valueOf(rhs.getCreateDate()).compareTo(
								String.valueOf(lhs.getCreateDate()));
					}
				});
				notice = notices.get(0);
				handler.sendEmptyMessage(3);
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Page size sent to item search. A reply with at least this many items counts as full, so the
	 * next page is requested.
	 */
	private int pageSize=800;
	/**
	 * Applies one item-search page. Live goods (pubStatus "0" and deliveryType not "1") are queued
	 * for saving, and any matching cart entry is replaced with the fresh goods while keeping its
	 * buy count. Goods with pubStatus "1" or deliveryType "1" are removed from the cart and from
	 * the stored BuyGoods. Every stored Goods row for an item on the page is then deleted and only
	 * the live ones are saved again.
	 */
	private void updataGoods(String data) {
		final List<Goods>saveGoodses=new ArrayList<Goods>();
		try {
			JSONObject json = new JSONObject(data);
			JSONArray array =json.getJSONArray("data");
			LogUtils.i("MainActivity","商品数量"+array.length());
			// The first slot holds the where clause and the rest hold its arguments. For three
			// items this gives "itemno in (?,?,?)" followed by the three item numbers. On an empty
			// page the first slot stays null and nothing is deleted.
			String [] conditions=new String[array.length()+1];
			StringBuffer sb = new StringBuffer();
			for(int i=0;i<array.length();i++){
				sb.append("?,");
			}
			if(sb.length()>0){
				String wenhao=sb.toString().substring(0,sb.toString().length()-1);
				conditions[0]="itemno in ("+wenhao+")";
			}

			for(int i=0;i<array.length();i++){
				JSONObject object=array.getJSONObject(i);
				String itemNo=object.getString("itemNo");
				conditions[i+1]=itemNo;
				Goods goods = gson.fromJson(object.toString(), Goods.class);
				// The Gson exclusion strategy skips itemDetails, so the array is stored here as
				// its JSON text when present.
				if(object.toString().contains("\"itemDetails\":[")){
					goods.setItemDetails(object.getJSONArray("itemDetails").toString());
				}
				if ("0".equals(goods.getPubStatus())&&!"1".equals(goods.getDeliveryType())) {
					saveGoodses.add(goods);
					// The old cart entry is removed and the fresh Goods appended, so the item
					// moves to the end of the cart with its previous buy count.
					for(int k=0;k<Constant.buyGoodss.size();k++){
						if(itemNo.equals(Constant.buyGoodss.get(k).getItemNo())){
							int buynum=Constant.buyGoodss.get(k).getBuyCount();
							Constant.buyGoodss.remove(k);
							goods.setBuyCount(buynum);
							Constant.buyGoodss.add(goods);
							break;
						}
					}
				}else if("1".equals(goods.getPubStatus())||"1".equals(goods.getDeliveryType())){
					for(int k=0;k<Constant.buyGoodss.size();k++){
						if(itemNo.equals(Constant.buyGoodss.get(k).getItemNo())){
							Constant.buyGoodss.remove(k);
							DataSupport.deleteAll(BuyGoods.class,"itemno = ?",itemNo);
							break;
						}
					}
				}

			}
			int delete=array.length()==0?0:DataSupport.deleteAll(Goods.class,conditions);

			LogUtils.i("MainActivity","数据库删除成功：数量"+delete);
			DataSupport.saveAll(saveGoodses);
			// Example: with pageSize 800, a page of 800 items leads to page 1 being requested,
			// while a page of 350 items ends the sync.
			if(array.length()>=pageSize){
				pageIndext++;
				handler.sendEmptyMessage(0);
			}else {
				// At the end of the sync, each cart item that matches a first-special goods by
				// item number takes that entry's promotion sheet, buy flag and rounded price. Then
				// the goods list gets message 3 and the home fragment gets message 0.
				for(int i=0;i<Constant.buyGoodss.size();i++){
					for(int j=0;j<Constant.firstSpecialGoodses.size();j++){
						Goods g=Constant.firstSpecialGoodses.get(j);
						if(Constant.buyGoodss.get(i).getItemNo().equals(g.getItemNo())){
							Constant.buyGoodss.get(i).setFsPromotionSheetNo(g.getFsPromotionSheetNo());
							Constant.buyGoodss.get(i).setBuyflag(g.getBuyflag());
							Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(g.getPromotionPrice()));
							break;
						}
					}
				}

				if (fr_pur!=null) {
					fr_pur.handler.sendEmptyMessage(3);
				}
				if (fr_home!=null) {
					fr_home.handler.sendEmptyMessage(0);
				}
			}
		} catch (final Exception e) {
			// After any parse error, paging stops. The cart is still matched against the
			// first-special goods, and the fragments are notified as on a normal finish, with
			// message 4 also sent to the goods list.
			LogUtils.i("haha","增量更新同步商品解析错误");
			for(int i=0;i<Constant.buyGoodss.size();i++){
				for(int j=0;j<Constant.firstSpecialGoodses.size();j++){
					Goods g=Constant.firstSpecialGoodses.get(j);
					if(Constant.buyGoodss.get(i).getItemNo().equals(g.getItemNo())){
						Constant.buyGoodss.get(i).setFsPromotionSheetNo(g.getFsPromotionSheetNo());
						Constant.buyGoodss.get(i).setBuyflag(g.getBuyflag());
						Constant.buyGoodss.get(i).setPromotionPrice(Tools.getDouble2(g.getPromotionPrice()));
						break;
					}
				}
			}
			if (fr_pur!=null) {
				fr_pur.handler.sendEmptyMessage(4);
				fr_pur.handler.sendEmptyMessage(3);
			}
			if (fr_home!=null) {
				fr_home.handler.sendEmptyMessage(0);
			}
		}
	}

	private final BroadcastReceiver receiver=new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// The tick arrives once a minute. When DateUtil.getTime reads "00:01", a sync starts,
			// still subject to the 60000 ms limit.
			if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
				if ("00:01".equals(DateUtil.getTime(System.currentTimeMillis())))
					updateGoods();
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in setView.
		unregisterReceiver(receiver);
	}

	@Override
	public void toFragment(int src,int caigou) {
		setTabSelection(src);
		if (src==1) {
			// setTabSelection has already created fr_pur if it was null; running its transaction
			// now creates the fragment's views before toCaigou uses them.
			fragmentManager.executePendingTransactions();
			fr_pur.toCaigou(caigou);
		}
	}

}
