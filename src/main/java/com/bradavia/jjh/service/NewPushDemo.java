/*
 * Handles broadcasts whose extras carry an action code and payload bytes, and turns action 10001
 * into an order notification. If a task of this app has it as both top and base activity, a
 * payload with a sheetNo starts a B2B order request. The reply to that request is stored locally
 * in getNetData, which then posts the notification. Any other payload is taken as a B2C sheet
 * number: it is notified at once and fetched to refresh the stored orders. Otherwise the
 * notification opens LoginActivity. Fields carry the context, icon, id, target intent and parsed
 * JSON from onReceive to setNotification and the network callback.
 */
package com.bradavia.jjh.service;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.B2BReceiveActivity;
import com.bradavia.jjh.activity.B2COrderDetailActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * The class is its own network callback: request codes 300 and 200, passed by getB2BOrder and
 * getB2COrder, select the branch in getNetData.
 */
public class NewPushDemo extends BroadcastReceiver implements Asynce_NetWork.AsynceHttpInterface {

    /**
     * Kept from onReceive because the notification and its intents may be built later, inside the
     * network callback.
     */
    private Context context;
    private int icon;
    private Intent mIntent;
    /**
     * Used as both the PendingIntent request code and the notification id, so pushes that yield
     * the same id replace each other's notification.
     */
    private int id;
    private JSONObject jsonObject;
    /**
     * Non-empty only when the payload JSON had a sheetNo; it picks the B2B path in onReceive and
     * the JSON title and content text in setNotification.
     */
    private String b2bOrderNo;
    private Master master;
    private Gson gson = new Gson();

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stored first for the helpers; the icon chain below leaves icon unchanged when
        // Constant.client is not one of 1 to 17.
        this.context = context;
        // 判断市场
        if ("1".equals(Constant.client)) icon = R.drawable.zksr1;
        else if ("2".equals(Constant.client)) icon = R.drawable.zksr2;
        else if ("3".equals(Constant.client)) icon = R.drawable.zksr3;
        else if ("4".equals(Constant.client)) icon = R.drawable.zksr4;
        else if ("5".equals(Constant.client)) icon = R.drawable.zksr5;
        else if ("6".equals(Constant.client)) icon = R.drawable.zksr6;
        else if ("7".equals(Constant.client)) icon = R.drawable.zksr7;
        else if ("8".equals(Constant.client)) icon = R.drawable.zksr8;
        else if ("9".equals(Constant.client)) icon = R.drawable.zksr9;
        else if ("10".equals(Constant.client)) icon = R.drawable.zksr10;
        else if ("11".equals(Constant.client)) icon = R.drawable.zksr11;
        else if ("12".equals(Constant.client)) icon = R.drawable.zksr12;
        else if ("13".equals(Constant.client)) icon = R.drawable.zksr13;
        else if ("14".equals(Constant.client)) icon = R.drawable.zksr14;
        else if ("15".equals(Constant.client)) icon = R.drawable.zksr15;
        else if ("16".equals(Constant.client)) icon = R.drawable.zksr16;
        else if ("17".equals(Constant.client)) icon = R.drawable.zksr17;

        Bundle bundle = intent.getExtras();
        // Only action 10001 is handled; every other action falls to default and does nothing.
        switch (bundle.getInt("action")) {

            case 10001:
                // 获取透传数据
                byte[] payload = bundle.getByteArray("payload");
                if (payload != null) {
                    // Decoded with the platform default charset.
                    String data = new String(payload);
                    LogUtils.i("haha", data);

                    // 解析数据
                    try {
                        jsonObject = new JSONObject(data);
                        // Non-JSON text or a missing sheetNo throws here, which leaves b2bOrderNo
                        // at its previous value, so such a payload is treated below as a B2C sheet
                        // number.
                        b2bOrderNo = jsonObject.getString("sheetNo");
                    } catch (Exception e) {
                        LogUtils.i("haha", "通知信息解析失败");
                    }

                    ActivityManager mn = (ActivityManager) context
                            .getSystemService(Context.ACTIVITY_SERVICE);
                    // Scans up to 100 running tasks; the app counts as in the foreground when one
                    // task has this package as both its top and base activity.
                    List<ActivityManager.RunningTaskInfo> taskList = mn
                            .getRunningTasks(100);
                    for (ActivityManager.RunningTaskInfo rti : taskList) {
                        if (context.getPackageName().equals(
                                rti.topActivity.getPackageName())
                                && context.getPackageName().equals(
                                rti.baseActivity.getPackageName())) {
                            if (!TextUtils.isEmpty(b2bOrderNo)) {
                                try {
                                    // The result of Tools.getStringNum is parsed into the id; if
                                    // that throws, the low 32 bits of the current time are used
                                    // instead.
                                    id = Integer.valueOf(Tools.getStringNum(b2bOrderNo));
                                } catch (Exception e) {
                                    id = (int) System.currentTimeMillis();
                                }
                                // No notification is posted yet: getNetData posts it once the
                                // order reply arrives.
                                getB2BOrder(b2bOrderNo);
                            } else {
                                try {
                                    id = Integer.valueOf(Tools.getStringNum(data));
                                } catch (Exception e) {
                                    id = (int) System.currentTimeMillis();
                                }
                                // Here the raw payload string itself is passed on as the sheet
                                // number.
                                mIntent = new Intent(context, B2COrderDetailActivity.class);

                                mIntent.putExtra("sheetNo", data);
                                setNotification();

                                // Sent after the notification is posted, so its reply only
                                // refreshes the stored B2C orders.
                                getB2COrder(data);
                            }
                            // Returns so the login notification below is skipped.
                            return;
                        }
                    }

                    // 程序运行不在前台
                    id = (int) System.currentTimeMillis();
                    // A tap opens the login screen; the id comes from the current time, so this
                    // notification is not tied to an order.
                    mIntent = new Intent(context, LoginActivity.class);
                    setNotification();
                }
                break;
            default:
                break;
        }
    }

    private void setNotification() {
        // SINGLE_TOP avoids stacking a second copy of the target activity when it is already on
        // top.
        mIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with the same request code, so the
        // new extras are the ones delivered.
        PendingIntent pi = PendingIntent.getActivity(context,
                id, mIntent,
                PendingIntent.FLAG_CANCEL_CURRENT);

        Notification noti;
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Title and content come from the push JSON when it had a sheetNo; if either key is
        // missing, the catch falls back to the fixed new-order text.
        if (!TextUtils.isEmpty(b2bOrderNo)) {
            try {
                noti = new NotificationCompat.Builder(context)
                        .setTicker(jsonObject.getString("title")
                                .toString())
                        .setContentTitle("提醒:")
                        .setContentText(jsonObject.getString("content").toString())
                        .setSmallIcon(icon).setContentIntent(pi)
                        .setSound(null).build();
            } catch (Exception e) {
                noti = new NotificationCompat.Builder(context)
                        .setTicker("老板: 您有新订单，请注意查收")
                        .setContentTitle("提醒:")
                        .setContentText("您有新订单，请注意查收")
                        .setSmallIcon(icon).setContentIntent(pi)
                        .setSound(null).build();
            }
        } else {
            noti = new NotificationCompat.Builder(context)
                    .setTicker("老板: 您有新订单，请注意查收")
                    .setContentTitle("提醒:")
                    .setContentText("您有新订单，请注意查收")
                    .setSmallIcon(icon).setContentIntent(pi)
                    .setSound(null).build();
        }

        // Auto-cancel removes the notification once it is tapped.
        noti.flags |= Notification.FLAG_AUTO_CANCEL;
        nm.notify(id, noti);

        // The builder sets no sound; for client 1 only, a bundled clip is played directly at full
        // volume.
        if ("1".equals(Constant.client)) {
            MediaPlayer mp = MediaPlayer.create(context, R.raw.zksr);
            mp.setVolume(1f, 1f);
            mp.start();
        }
    }

    /**
     * Request code 300 routes the reply to the B2B branch of getNetData.
     */
    private void getB2BOrder(String orderNo) {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("modifyDate", null);
        params.add("sheetNo", orderNo);
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, this,
                300,
                null);
    }

    /**
     * Request code 200 routes the reply to the B2C branch of getNetData.
     */
    private void getB2COrder(String sheetNo) {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("sheetNo", sheetNo);
        Asynce_NetWork.asyncHttpPost(Constant.customerOrder, params, this,
                200, null);
    }

    @Override
    public void requestDefeated(int requestCode, String message) {
    }

    @Override
    public void getNetData(int requestCode, String message) {
        // Each returned order replaces the stored row with the same order number; the last one
        // then decides the target screen.
        if (requestCode == 300) {
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONArray jsarr_order = jsonObject.getJSONArray("data");
                // 把数据加入到本地数据库
                for (int i = 0; i < jsarr_order.length(); i++) {
                    JSONObject obj = jsarr_order.getJSONObject(i);
                    master = gson.fromJson(obj.toString(), Master.class);
                    // Deleting before saving keeps one stored Master per order number, even when a
                    // push repeats.
                    DataSupport.deleteAll(Master.class,
                            "orderno = ?", master.getOrderNo());
                    master.save();
                }
                // 跳转到订单详情
                if (!"3".equals(master.getOrderState())
                        && !"5".equals(master.getOrderState()))
                    mIntent = new Intent(context, B2BOrderDetailActivity.class);
                else
                    mIntent = new Intent(context, B2BReceiveActivity.class);
                // master is the last array element; state 3 or 5 opens B2BReceiveActivity, any
                // other state opens the detail activity.
                mIntent.putExtra("master", master);
                setNotification();
            } catch (Exception e) {
                // Any parse failure, including a missing data array, ends here, and no
                // notification is posted for this push.
                e.printStackTrace();
                LogUtils.i("haha", "推送解析错误");
            }
        } else if (requestCode == 200) {
            // This branch only updates the local B2C orders; the notification was already posted
            // in onReceive.
            try {
                JSONObject jsonObject = new JSONObject(message);
                JSONArray data = jsonObject.getJSONArray("data");
                for (int i = 0; i < data.length(); i++) {
                    CustomerOrder order = gson.fromJson(data.get(i)
                            .toString(), CustomerOrder.class);
                    DataSupport.deleteAll(CustomerOrder.class, "sheetno = ?",
                            order.getSheetNo());
                    // 单独处理子表
                    JSONArray itme = data.getJSONObject(i).getJSONArray("items");
                    // The items array is stored on the order as its JSON text rather than as
                    // separate rows.
                    order.setItem(itme.toString());
                    order.save();
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("haha", "更新b2c订单解析错误");
            }
        }
    }
}
