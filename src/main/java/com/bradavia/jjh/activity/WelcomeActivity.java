/*
 * Runs the splash screen: it registers the push SDK, shows a splash image chosen by
 * Constant.client, works out the server base URLs from preferences and stores them, and downloads
 * an ad image on a pool thread. Two seconds after formatContent, a Timer decides the next step. If
 * the ad has arrived, it is shown with a five-tick skip countdown; if not, jump() runs at once.
 * jump() logs in automatically when a username is saved and otherwise opens LoginActivity. A
 * successful login stores the admin, branch and yhBranch and requests goods categories (300) and
 * settings (900). Only the category callback calls open(), which picks LoginActivity or
 * MainActivity.
 */
package com.bradavia.jjh.activity;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Admin;
import com.bradavia.jjh.entity.Branch;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.MyUrl;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.entity.SystemSeting;
import com.bradavia.jjh.entity.YhBranch;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class WelcomeActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface {

	private String serviceUrl;
	private ImageView iv_picture;
	private TextView tv_jump;
	/**
	 * Written by the pool thread in initData and read by the two-second TimerTask, which treats
	 * null as "no ad".
	 */
	private Bitmap bm;
	private SharedPreferences sp;
	private String deviceId;

	/**
	 * Countdown value in ticks; each tick message 3 lowers it by one.
	 */
	private int time = 5;
	/**
	 * This field is reused: first for the two-second delay, then for the one-second countdown. It
	 * is cancelled by skip, by the end of the countdown and by onDestroy.
	 */
	private Timer t;
	private Gson gson = new Gson();

	@Override
	protected void setView() {
		setContentView(R.layout.activity_welcome);
		// 在适当的时候调用以下代码,注册 SDK
		PushManager.getInstance().initialize(this);
	}

	@Override
	protected void initView() {
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		tv_jump = (TextView) findViewById(R.id.tv_jump);
		tv_jump.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// 跳过时停止倒计时，否则倒计时结束会再跳转一次
				t.cancel();
				// Tick messages that the timer has already queued would still run after cancel, so
				// they are removed before jumping.
				handler.removeMessages(3);
				jump();
			}
		});
		
		 // 根据配置显示不同的启动页图片
        if("1".equals(Constant.client)){
            // A Constant.client value outside "1" to "17" leaves the image set by the layout.
            iv_picture.setImageResource(R.drawable.welcome1);
        }else if("2".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome2);
        }else if("3".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome3);
        }else if("4".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome4);
        }else if("5".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome5);
        }else if("6".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome6);
        }else if("7".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome7);
        }else if("8".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome8);
        }else if("9".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome9);
        }else if("10".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome10);
        }else if("11".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome11);
        }else if("12".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome12);
        }else if("13".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome13);
        }else if("14".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome14);
        }else if("15".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome15);
        }else if("16".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome16);
        }else if("17".equals(Constant.client)){
            iv_picture.setImageResource(R.drawable.welcome17);
        }
	}

	@Override
	protected void initData() {
		serviceUrl = Constant.getServiceUrl();
		// 获取本地存储的地址信息
		sp = getSharedPreferences("user", MODE_PRIVATE);
		// The field starts null, so the loop always runs on first entry. It asks for the push
		// client id up to 10 times and stops at the first non-null result.
		if (deviceId == null || deviceId.length() <= 0) {
			for (int i = 0; i < 10; i++) {
				// 获取当前手机设备唯一标识
				deviceId = PushManager.getInstance().getClientid(this);
				if (deviceId != null) {
					break;
				}
			}
		}
		SharedPreferences.Editor ed = sp.edit();
		// The stored value is what jump() sends as deviceId.
		ed.putString("deviceId", deviceId);
		ed.apply();
		Constant.appBaseUrl = "http://"
				+ sp.getString("url", serviceUrl)
				+ "/app/app!";
		Constant.baseUrl = "http://"
				+ sp.getString("url", serviceUrl);
		// 将地址存入数据库,第一个是APP请求地址，第二个是接口请求地址
		DataSupport.deleteAll(MyUrl.class);
		new MyUrl(Constant.appBaseUrl, Constant.baseUrl).save();
		// 赋值
		Constant.setUrl(Constant.appBaseUrl);
		// 加载图片信息
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			
			@Override
			public void run() {
				// If the download fails, bm stays null and the splash goes straight to jump().
				bm = getLoadBitmap();
			}
		});
	}

	@Override
	protected void formatContent() {
			// Waits 2000 ms whether or not the download has finished; an ad still loading at that
			// point counts as missing.
			t = new Timer();
			t.schedule(new TimerTask() {
				
				@Override
				public void run() {
					if(bm != null){
						handler.sendEmptyMessage(1);
					}else{
						handler.sendEmptyMessage(2);
					}
				}
			}, 2000);
	}

	
	/**
	 * The handler is created while the activity is built, so messages from Timer threads are
	 * handled on the main thread. Message 1 shows the ad and starts the countdown, 2 jumps at
	 * once, and 3 is one countdown tick.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == 1){
				iv_picture.setImageBitmap(bm);
				tv_jump.setVisibility(View.VISIBLE);
				t = new Timer();
				// Delay 0 with period 1000 gives the first tick right away. Time goes 4, 3, 2, 1,
				// 0, so jump() runs about four seconds after the ad appears.
				t.schedule(new TimerTask() {
					
					@Override
					public void run() {
						handler.sendEmptyMessage(3);
					}
				}, 0, 1000);
			}else if(msg.what == 2){
				jump();
			}else if(msg.what == 3){
				time--;
				if(time > 0){
					tv_jump.setText(time+"S跳过");
				}else{
					jump();
					// The counter and label are reset, and the timer is cancelled so that no
					// further ticks call jump() again.
					time = 5;
					tv_jump.setText("0S跳过");
					t.cancel();
				}
			}
		};
	};
	
	private void jump(){
		// A non-empty saved "user" means auto-login with the saved credentials (request 100);
		// otherwise LoginActivity opens directly.
		if (!sp.getString("user", "").equals("")) {
			RequestParams params = new RequestParams();
			params.add("username", sp.getString("user", "").trim());
			params.add("password", sp.getString("passWord", "").trim());
			params.add("loginVersion", Tools.getAppVerson(this));
			// 查看手机deviceId id
			params.add("deviceId", sp.getString("deviceId",
					PushManager.getInstance().getClientid(
					getApplicationContext())));
			Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, this,
					100, this);
		} else {
			openActivity(LoginActivity.class, null);
			setOnback(this);
			finish();
		}
	}

	
	//网络加载图片
	public Bitmap getLoadBitmap() {
		Bitmap bm = null;
		InputStream in = null;
		// Every "b2b" in the base URL is replaced with "gold", then the fixed image path is
		// appended; client "8" uses a fixed address instead.
		String path = Constant.baseUrl.replace("b2b", "gold")+"/upload/images/sysLogo/adPic.jpg";
		if("8".equals(Constant.client)) {
			path = "http://admin.shop.example/upload/images/sysLogo/adPic.jpg";
		}
		LogUtils.i("haha", path);
		try {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			int responseCode = conn.getResponseCode();
			// Any status other than 200 skips decoding and returns null.
			if (responseCode == 200) {
				in = conn.getInputStream();
				LogUtils.i("haha", "网络请求成功");
				// 获取图片
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// 只解析图片边沿，获取宽高
				opts.inJustDecodeBounds = true;
				// This bounds-only pass consumes the stream, which is why a second connection is
				// opened below for the real decode.
				BitmapFactory.decodeStream(in, null, opts);
				// 获取到设备屏幕的宽和高
				Point p = Tools.getPoint(this);
				// Integer ratios of image size to screen size. For example, a 2160x3840 image on a
				// 1080x1920 screen gives w=2 and h=2, so s=2. A 4320x1920 image gives w=4 and h=1,
				// so s=1. An image smaller than the screen gives 0 and 0, so s stays 1.
				int w = opts.outWidth / p.x;
				int h = opts.outHeight / p.y;
				int s = 1;
				// When either ratio is above 1, the smaller ratio is used as the sample size, so
				// neither side is shrunk below the screen.
				if (w > s || h > s) {
					if (w > h) {
						s = h;
					} else {
						s = w;
					}
				}
				// The first stream is closed here because `in` is reassigned below; the finally
				// block closes only the second one.
				in.close(); // 解析完需要关闭流
				opts.inSampleSize = s;// 进行缩放
				opts.inJustDecodeBounds = false;
				// 再次网络请求
				url = new URL(path);
				conn = (HttpURLConnection) url.openConnection();
				in = conn.getInputStream();
				// 读取图片
				bm = BitmapFactory.decodeStream(in, null, opts);
				LogUtils.i("haha", "网络请求完成");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if(in != null){
				try {
					in.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Returns null on any exception or non-200 response.
		return bm;
	}
	// 请求商品分类和门店后台配置
	private void downLoadGoods() {
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("branchNo", Constant.getBranch().getBranchNo());
		// Request 300 fetches the categories; its callback is the one that leaves this screen.
		Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params, this, 300,
				this);
		/**
		 * 获取门店后台配置
		 */
		RequestParams params00 = new RequestParams();
		// The settings request uses the branch's default YH branch info as its branchNo.
		params00.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
		Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, params00, this,
				900, this);
	}

	private void open() {
		// Constant.toActivity equal to 1 sends the user to LoginActivity; any other value goes to
		// MainActivity.
		if (1 == Constant.toActivity) {
			openActivity(LoginActivity.class, null);
		} else {
			openActivity(MainActivity.class, null);
		}
		finish();
	}

	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode == 100) {
			if (data.contains("\"code\":\"0\"")) {
				// 请求成功
				try {
					JSONObject json = new JSONObject(data);
					JSONArray arrays = json.getJSONArray("data");
					// 获取JSONArray的第一条数据
					JSONObject admins = arrays.getJSONObject(0);
					JSONObject admin = admins.getJSONObject("admin");
					// 记录本次登录用户数据
					Constant.setAdmin(gson.fromJson(admin.toString(),
							Admin.class));
					// Deleting before saving keeps a single Admin row, and the Branch and YhBranch
					// tables below work the same way.
					DataSupport.deleteAll(Admin.class);
					Constant.getAdmin().save();

					JSONObject branchs = arrays.getJSONObject(1);
					JSONObject branch = branchs.getJSONObject("branch");
					// 记录当前店的数据
					Constant.setBranch(gson.fromJson(branch.toString(),
							Branch.class));
					DataSupport.deleteAll(Branch.class);
					Constant.getBranch().save();

					JSONObject yhBranch = arrays.getJSONObject(2);
					JSONObject yhBranchs = yhBranch.getJSONObject("yhBranch");
					// 记录yhBranch数据
					Constant.setYhBranch(gson.fromJson(yhBranchs.toString(),
							YhBranch.class));
					DataSupport.deleteAll(YhBranch.class);
					Constant.getYhBranch().save();

					// 默认仓库变化时清空购物车和商品数据
					if (!Constant.getBranch().getDefaultYHBranchInfo()
							.equals(sp.getString("defaultYHBranchInfo", ""))) {
						// This also runs on the first login, when the stored value is "" and
						// differs from any non-empty value.
						DataSupport.deleteAll(BuyGoods.class);
						DataSupport.deleteAll(Goods.class);
						// 记录数据,方便获取仓库分类使用
						SharedPreferences.Editor ed = sp.edit();
						ed.putString("defaultYHBranchInfo", Constant
								.getBranch().getDefaultYHBranchInfo());
						ed.apply();
					}
					// 神策数据统计平台
					try {
						// The same properties are tracked under two event names. Failures are only
						// printed, so login continues.
						JSONObject properties = new JSONObject();
						properties.put("username", Constant.getAdmin()
								.getUsername());
						properties.put("branchName", Constant.getAdmin()
								.getBranchName());
						properties.put("loginTime",
								Tools.getDate(System.currentTimeMillis()));
						// 自定义事件和属性
						SensorsDataAPI.sharedInstance(this).track("UserLogin",
								properties);
						// 自定义事件和属性
						SensorsDataAPI.sharedInstance(this).track(
								"UserLogin13", properties);

					} catch (InvalidDataException e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// 下载商品分类和后台配置
					downLoadGoods();
				} catch (Exception e) {
					// Any parse or storage failure in the success branch falls back to the login
					// screen.
					openActivity(LoginActivity.class, null);
					setOnback(this);
					finish();
				}

			} else if (data.contains("\"code\":\"1\"")) {
				// 请求失败
				String mess = null;
				try {
					JSONObject jsonObject = new JSONObject(data);
					mess = jsonObject.getString("message");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// mess stays null if "message" is absent or the JSON does not parse.
				Tools.showNewToast(this, mess);
				openActivity(LoginActivity.class, null);
				setOnback(this);
				finish();
			} else if (data.contains("\"code\":\"2\"")) {
				Tools.showNewToast(this, "用户名或密码不正确");
				// 延时2秒结束当前页面
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						openActivity(LoginActivity.class, null);
						setOnback(WelcomeActivity.this);
						finish();
					}
				}, 2000);
			} else {
				// 错误数据
				Tools.showNewToast(this, "未连接到服务器");
				// A new local Timer, separate from field t; after 1500 ms it opens the login
				// screen from the timer thread.
				Timer t = new Timer();
				t.schedule(new TimerTask() {

					@Override
					public void run() {
						// 进入登录页面
						openActivity(LoginActivity.class, null);
						setOnback(WelcomeActivity.this);
						finish();
					}
				}, 1500);
			}
		}
		// 获取后台配置
		if (requestCode == 900 && data.contains("\"code\":\"0\"")) {
			// Parse failures are ignored. fromJson runs before deleteAll, so a bad response leaves
			// the stored settings row untouched.
			try {
				JSONObject json = new JSONObject(data);
				JSONObject jsonObj = json.getJSONObject("data");
				// 保存后台配置
				Constant.setSystemSeting(gson.fromJson(jsonObj.toString(),
						SystemSeting.class));
				DataSupport.deleteAll(SystemSeting.class);
				Constant.getSystemSeting().save();
			} catch (Exception e) {
			}
		}
		// 下载商品分类
		if (requestCode == 300) {
			if (data.contains("\"code\":\"0\"")) {
				// All three tables are cleared before parsing, so a JSON error partway through
				// leaves them partly filled, and the screen still moves on.
				DataSupport.deleteAll(ParentGoodsCls.class);
				DataSupport.deleteAll(ChildGoodsCls.class);
				DataSupport.deleteAll(SupcustCls.class);
				// 请求成功
				try {
					JSONObject json = new JSONObject(data);
					JSONObject goodsCls = json.getJSONObject("data");
					JSONArray firstClss = goodsCls.getJSONArray("firstCls");
					// 将一级分类保存到数据库
					List<ParentGoodsCls> pgcs = new ArrayList<ParentGoodsCls>();
					// Each firstCls entry needs both clsName and clsNo; a missing key throws and
					// stops the rest of the parsing.
					for (int i = 0; i < firstClss.length(); i++) {
						String clsName = firstClss.getJSONObject(i).getString(
								"clsName");
						String clsNo = firstClss.getJSONObject(i).getString(
								"clsNo");
						pgcs.add(new ParentGoodsCls(clsName, clsNo));
					}
					DataSupport.saveAll(pgcs);
					JSONArray secondClss = goodsCls.getJSONArray("secondCls");
					// 将二级分类保存到数据库
					List<ChildGoodsCls> cgcs = new ArrayList<ChildGoodsCls>();
					for (int i = 0; i < secondClss.length(); i++) {
						String clsName = secondClss.getJSONObject(i).getString(
								"clsName");
						String clsNo = secondClss.getJSONObject(i).getString(
								"clsNo");
						cgcs.add(new ChildGoodsCls(clsName, clsNo));
					}
					DataSupport.saveAll(cgcs);
					JSONArray sups = goodsCls.getJSONArray("supcustCls");
					List<SupcustCls> sus = new ArrayList<SupcustCls>();
					for (int i = 0; i < sups.length(); i++) {
						// Constructor arguments are given in the order supcustName, supcustCls,
						// sortNo.
						sus.add(new SupcustCls(sups.getJSONObject(i)
								.getString("supcustName"), sups.getJSONObject(i)
								.getString("supcustCls"), sups.getJSONObject(i)
								.getString("sortNo")));
					}
					DataSupport.saveAll(sus);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// open() is called on both success and failure of the category request, so missing
				// categories do not block leaving the splash.
				open();
			} else { // 获取分类失败
				open();
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// 后台配置(900)获取失败不跳转，由商品分类(300)的回调跳转
		if (requestCode == 900) {
			// Failure of request 900 alone does nothing, because the category request (300) still
			// leads to the next screen.
			return;
		}
		// Any other failed request, including login and categories, goes to LoginActivity.
		openActivity(LoginActivity.class, null);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (t != null) {
			t.cancel();
		}
		// Clears pending ticks, the two-second decision message and the delayed login runnable, so
		// none of them run after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

}
