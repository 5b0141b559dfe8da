/*
 * Sets up crash reporting, image loading, analytics and the map SDK when the process starts, then
 * prunes the LitePal tables and registers activity lifecycle callbacks. The callbacks keep
 * activityCount as starts minus stops and remember the last started activity. A start seen while
 * the count is at or below zero, with a logged-in admin and outside WelcomeActivity, posts a
 * branch-info request with code 100. getNetData receives that reply and shows a re-login dialog on
 * the remembered activity when the returned defaultYHBranchInfo differs from the one held by
 * Constant.getBranch().
 */
package com.bradavia.jjh.utils;

import android.app.Activity;
import android.app.Application;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.baidu.mapapi.SDKInitializer;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.tencent.bugly.crashreport.BuglyLog;
import com.tencent.bugly.crashreport.CrashReport;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.view.CustomDialog;

import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * @des 可做一些application级别的操作
 */
public class MyApplication extends LitePalApplication implements Asynce_NetWork.AsynceHttpInterface {

    /**
     * Started minus stopped activities; zero or less means none is visible, which the start
     * callback treats as coming to the foreground.
     */
    private int activityCount;
    /**
     * Last started activity, used as the dialog's host in getNetData.
     */
    private Activity activity;

    @Override
	public void onCreate() {
		CrashReport.initCrashReport(this, "BUGLY_APP_ID", false);
		CrashReport.setUserId("13@");
		BuglyLog.setCache(12 * 1024);

        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));

        //神策统计的初始化
        try {
            SensorsDataAPI.DebugMode SA_DEBUG_MODE = SensorsDataAPI.DebugMode.DEBUG_OFF;
            SensorsDataAPI.sharedInstance(this, "http://203.0.113.10:8006/sa", "http://203.0.113.10:8006/config/", SA_DEBUG_MODE);
        } catch (Exception e) {

        }

        //百度的初始化
        SDKInitializer.initialize(this);

        // Runs after the analytics SDK is set up, since deleteData tracks StartAPP through
        // SensorsDataAPI.sharedInstance(this).
        deleteData();

        registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStopped(Activity activity) {
                activityCount--;
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Constant.setLoginMes();
                Constant.getInstance();
                LogUtils.i("haha", "activity----" + activity.getLocalClassName());
                MyApplication.this.activity = activity;
                // 从后台回到前台
                if (activity != null && !"activity.WelcomeActivity".equals(activity.getLocalClassName()) && Constant.getAdmin() != null && activityCount <= 0) {
                    // Only the first start after every activity has stopped gets here, because
                    // activityCount is incremented after this check; e.g. stopping the last
                    // activity takes the count from 1 to 0, and the next start sends the request
                    // and takes it back to 1.
                    RequestParams rp = new RequestParams();
                    rp.add("username", Constant.getAdmin().getUsername());
                    rp.add("token", Constant.getAdmin().getToken());
                    rp.add("branchNo", Constant.getAdmin().getBranchNo());
                    rp.add("platform", "1");

                    // Code 100 comes back to getNetData on this application object, which acts on
                    // no other code.
                    Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, rp,
                            MyApplication.this, 100, activity);
                }
                activityCount++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // ActivityCollector gains each activity on create and loses it on destroy, apart
                // from the start/stop counter.
                ActivityCollector.removeActivity(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

                ActivityCollector.addActivity(activity);
            }
        });
    }

    @Override
    public void getNetData(int what, String date) {
        // The substring test keeps replies without a code of 0 out of JSON parsing; any parse or
        // lookup failure ends in the empty catch.
        if (what == 100 && date.contains("\"code\":\"0\"")) {
            try {
                JSONObject jb = new JSONObject(date);
                JSONObject data = jb.getJSONObject("data");

                String defaultYHBranchInfo = data.getString("defaultYHBranchInfo");

                if (!defaultYHBranchInfo.equals(Constant.getBranch().getDefaultYHBranchInfo())) {

                    // The dialog is built on the activity field, the one started last, which need
                    // not be the one that sent the request.
                    CustomDialog cd = new CustomDialog(activity, "配送中心已改变，请重新登录", null,
                            null, "确定", null, 8000);
                    cd.showDialog();
                }

            } catch (Exception e) {
            }
        }
    }

    @Override
    public void requestDefeated(int what, String errorMes) {

    }

    /**
     * 数据库版本变化时清除本地数据，否则清除过期的单据
     */
    private void deleteData() {
        SharedPreferences sp_first = getSharedPreferences("first", 0);

        try {
            JSONObject properties = new JSONObject();
            // isFirst falls back to false when the first preferences have no such key.
            properties.put("isFirst", sp_first.getBoolean("isFirst", false));
            properties.put("StartTime", Tools.getDate(System.currentTimeMillis()));
            SensorsDataAPI.sharedInstance(this).track("StartAPP", properties);
            SensorsDataAPI.sharedInstance(this).track("StartAPP13", properties);
        } catch (InvalidDataException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A stored sqliteVersion other than 56, including the default 0 on a fresh install, wipes
        // the cart, goods, category, order and collection tables plus the downloadGoodsCls
        // preferences.
        if (56 != sp_first.getInt("sqliteVersion", 0)) {
            LogUtils.i("haha", "first 删除本地数据");

            Constant.toActivity = 1;

            SharedPreferences sp = getSharedPreferences("downloadGoodsCls", 0);
            sp.edit().clear().commit();

            DataSupport.deleteAll(BuyGoods.class);
            DataSupport.deleteAll(Goods.class);
            DataSupport.deleteAll(ParentGoodsCls.class);
            DataSupport.deleteAll(ChildGoodsCls.class);
            DataSupport.deleteAll(SupcustCls.class);
            DataSupport.deleteAll(Master.class);
            DataSupport.deleteAll(Record.class);
            DataSupport.deleteAll(CustomerOrder.class);
            DataSupport.deleteAll(CollectGoods.class);
            // The marker is written only after all deletes, so a process killed midway repeats the
            // wipe on the next start.
            sp_first.edit().putInt("sqliteVersion", 56).commit();
        } else {
            // When the marker matches, only Master and CustomerOrder rows whose modifyDate is
            // below Tools.getDate() are removed.
            DataSupport.deleteAll(Master.class, "modifyDate < ?", Tools.getDate());
            DataSupport.deleteAll(CustomerOrder.class, "modifyDate < ?", Tools.getDate());
        }
    }
}
