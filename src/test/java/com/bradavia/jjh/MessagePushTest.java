/*
 * Checks the notice list of the message screen and the push receiver that posts new-order
 * notifications, both against the editable backend data. One test lists, reads, opens and clears
 * notices and follows their state on the server. The other feeds payloads straight into the
 * receiver's onReceive and inspects what is posted through the shadowed NotificationManager.
 */
package com.bradavia.jjh;

import static com.bradavia.jjh.MainScreenTest.dialogTexts;
import static com.bradavia.jjh.MainScreenTest.rowOf;
import static com.bradavia.jjh.MainScreenTest.started;
import static com.bradavia.jjh.MainScreenTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.B2COrderDetailActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.MessageActivity;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.Notice;
import com.bradavia.jjh.service.NewPushDemo;
import com.bradavia.jjh.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import standin.Data;

/** The message centre and the new-order push. */
public class MessagePushTest extends AppTest {

    @Before
    public void freshStart() {
        data.obj("server").addProperty("adPic", false);
    }

    @Test
    public void messageCentreListsReadsOpensAndClears() {
        MainActivity main = logIn();
        click(main, R.id.iv_message);
        MessageActivity messages = next(main, MessageActivity.class);
        ListView list = messages.findViewById(R.id.lv_message);
        // The notices load asynchronously, so the test waits until the adapter holds all three.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        String[] titles = new String[3];
        for (int i = 0; i < 3; i++) titles[i] = ((Notice) list.getAdapter().getItem(i)).getTitle();
        assertArrayEquals(new String[]{"订单发货通知", "五一配送安排", "系统升级"}, titles);
        String shown = texts(list);
        // Each label is its own view, separate from its value, so texts joins them as
        // 订单号：|FH2405001.
        assertTrue(shown, shown.contains("订单号：|FH2405001") && shown.contains("联系人：|赵师傅"));
        // shown = read, on the server too
        waitUntil(() -> "3".equals(state("N24050001")) && "3".equals(state("N24050002")));
        // the delivery notice opens its order
        rowOf(list, "订单发货通知").findViewById(R.id.rl_seeDetail).performClick();
        Intent order = started(messages, B2BOrderDetailActivity.class);
        assertEquals("YH2405001", ((Master) order.getSerializableExtra("master")).getOrderNo());
        // Opening the notice's order leaves exactly one local Master row for YH2405001, not a
        // duplicate.
        assertEquals(1, DataSupport.where("orderno = ?", "YH2405001").find(Master.class).size());
        rowOf(list, "五一配送安排").findViewById(R.id.rl_seeDetail).performClick();
        assertEquals("暂未开放", toast());
        // clearing removes every message, read ones included
        click(messages, R.id.tv_delete);
        assertTrue(dialogTexts().contains("确定清空全部消息？"));
        // tv_right is the confirm button of the clear dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        waitUntil(() -> "消息删除成功".equals(toast()));
        // Cleared notices get state "2" on the server, unlike the "3" set when they are read, and
        // this includes N24040009.
        for (String no : new String[]{"N24050001", "N24050002", "N24040009"}) assertEquals("2", state(no));
        waitUntil(() -> messages.findViewById(R.id.ll_noMessage).isShown());
    }

    @Test
    public void newOrderPushPostsNotificationThatOpensTheOrder() {
        logIn();
        // A running task with MainActivity on top makes the app count as in the foreground, so the
        // notifications open the order screens directly.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app(), MainActivity.class);
        task.baseActivity = new ComponentName(app(), MainActivity.class);
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);

        // B2B: the order is fetched first, then the notification opens it
        push("{\"sheetNo\":\"YH2405002\",\"title\":\"new\",\"content\":\"YH2405002 86.4\"}");
        // The notification id here is the digits of the order number: YH2405002 gives 2405002, and
        // WX24050002 below gives 24050002.
        waitUntil(() -> shadowOf(nm).getNotification(2405002) != null);
        Notification b2b = shadowOf(nm).getNotification(2405002);
        assertEquals("YH2405002 86.4", shadowOf(b2b).getContentText().toString());
        Intent open = shadowOf(b2b.contentIntent).getSavedIntent();
        assertEquals(B2BOrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("YH2405002", ((Master) open.getSerializableExtra("master")).getOrderNo());

        // B2C: the notification at once, and the customer order fetched into the local table
        synchronized (data) {
            data.find("customerOrders", "sheetNo", "WX24050002").addProperty("orderState", "4");
        }
        // This payload is the bare sheet number, not JSON.
        push("WX24050002");
        Notification b2c = shadowOf(nm).getNotification(24050002);
        open = shadowOf(b2c.contentIntent).getSavedIntent();
        assertEquals(B2COrderDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("WX24050002", open.getStringExtra("sheetNo"));
        // The fetched customer order takes the server's state "4" into the local CustomerOrder
        // table.
        waitUntil(() -> "4".equals(DataSupport.where("sheetno = ?", "WX24050002").findFirst(CustomerOrder.class).getOrderState()));

        // the app in the background: the notification opens the login screen
        shadowOf(app().getSystemService(ActivityManager.class)).setTasks(Collections.emptyList());
        push("{\"sheetNo\":\"YH2405001\"}");
        // The third notification is the one for YH2405001; it is found among all of them, since
        // its id isn't checked.
        assertEquals(3, shadowOf(nm).getAllNotifications().size());
        boolean login = false;
        for (Notification n : shadowOf(nm).getAllNotifications())
            login |= LoginActivity.class.getName().equals(shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(login);
    }

    /** A Getui pass-through message as the push service delivers it. */
    private static void push(String payload) {
        Bundle b = new Bundle();
        b.putInt("action", 10001);
        b.putByteArray("payload", payload.getBytes());
        new NewPushDemo().onReceive(app(), new Intent("com.igexin.sdk.action.APPID").putExtras(b));
    }

    /**
     * Reads under the same lock the tests take around server edits made while the app runs.
     */
    private String state(String noticeNo) {
        synchronized (data) {
            return Data.s(data.find("notices", "noticeNo", noticeNo), "state");
        }
    }
}
