/*
 * Drives the app's start-up paths against a BackendServer whose seed data the tests edit: the data
 * step MyApplication runs at process start, the splash with its countdown and auto-login, the
 * log-in screen's checks and sync, the server-address page, and the distribution-centre check on
 * return to the foreground. Each test builds activities with Robolectric, follows them from screen
 * to screen with next, and reads the server's traffic through watch, which records requests
 * without answering them. laterStart and startData replay a new process by reflection, so statics
 * and stored tables are checked as a real restart leaves them.
 */
package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.activity.ChangePassWordActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.SetInterActivity;
import com.bradavia.jjh.activity.WelcomeActivity;
import com.bradavia.jjh.entity.Admin;
import com.bradavia.jjh.entity.Branch;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.MyUrl;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.entity.SystemSeting;
import com.bradavia.jjh.entity.YhBranch;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.MyApplication;
import com.bradavia.jjh.utils.Tools;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import standin.BackendServer;
import standin.Data;
import standin.Request;

/** Start, splash, auto-login, log-in, server address and return to the foreground. */
public class StartTest extends AppTest {
    /**
     * One day in milliseconds, 86,400,000; the long literal keeps products such as 40 * DAY
     * (3,456,000,000) from overflowing int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void appStartKeepsOrWipesLocalDataAndSplashSkipsToLogIn() throws Exception {
        // The "first" preferences hold the data-layout number that MyApplication compares at each
        // start; its onCreate has already run once before the test.
        SharedPreferences first = app().getSharedPreferences("first", Context.MODE_PRIVATE);
        // a fresh install: the data layout is marked, and an auto-login would end on the log-in screen
        assertEquals(56, first.getInt("sqliteVersion", 0));
        // The same value comes back after the wipe below, while a start that keeps the data leaves
        // the 0 set before it.
        assertEquals(1, Constant.toActivity);

        // a later start with this layout drops only the orders past the kept 30 days
        String old = Tools.getDate(System.currentTimeMillis() - 40 * DAY), recent = Tools.getDate(System.currentTimeMillis());
        Gson gson = new Gson();
        // Gson fills only the fields named in the JSON, enough for the date filter; save() writes
        // the row through LitePal.
        gson.fromJson("{\"orderNo\":\"YH1\",\"modifyDate\":\"" + old + "\"}", Master.class).save();
        gson.fromJson("{\"orderNo\":\"YH2\",\"modifyDate\":\"" + recent + "\"}", Master.class).save();
        gson.fromJson("{\"sheetNo\":\"WX1\",\"modifyDate\":\"" + old + "\"}", CustomerOrder.class).save();
        gson.fromJson("{\"sheetNo\":\"WX2\",\"modifyDate\":\"" + recent + "\"}", CustomerOrder.class).save();
        // A goods row and the download flag must survive a keeping start; both are checked to be
        // gone after the wipe.
        gson.fromJson("{\"itemNo\":\"6901001\"}", Goods.class).save();
        app().getSharedPreferences("downloadGoodsCls", Context.MODE_PRIVATE).edit().putBoolean("isDownlaod", true).commit();
        // Reset so the assertions can tell a keeping start, which leaves 0, from a wiping one,
        // which sets 1.
        Constant.toActivity = 0;
        startData();
        assertEquals(Arrays.asList("YH2"), DataSupport.findAll(Master.class).stream().map(Master::getOrderNo).collect(Collectors.toList()));
        assertEquals(Arrays.asList("WX2"), DataSupport.findAll(CustomerOrder.class).stream().map(CustomerOrder::getSheetNo).collect(Collectors.toList()));
        assertEquals(1, DataSupport.findAll(Goods.class).size());
        assertEquals(0, Constant.toActivity);

        // a start with another data layout wipes the local tables and the download flag
        first.edit().putInt("sqliteVersion", 55).commit();
        // With the stored layout at 55, unlike the app's 56, this run takes the wiping branch and
        // writes 56 back.
        startData();
        assertTrue(DataSupport.findAll(Master.class).isEmpty());
        assertTrue(DataSupport.findAll(CustomerOrder.class).isEmpty());
        assertTrue(DataSupport.findAll(Goods.class).isEmpty());
        assertFalse(app().getSharedPreferences("downloadGoodsCls", Context.MODE_PRIVATE).contains("isDownlaod"));
        assertEquals(56, first.getInt("sqliteVersion", 0));
        assertEquals(1, Constant.toActivity);

        // the splash shows the server's ad with its countdown; skipping opens the log-in screen, once
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView jump = welcome.findViewById(R.id.tv_jump);
        // Waits until the skip label shows before checking that the ad picture holds a decoded
        // bitmap.
        waitUntil(() -> jump.getVisibility() == View.VISIBLE);
        assertNotNull(((BitmapDrawable) ((ImageView) welcome.findViewById(R.id.iv_picture)).getDrawable()).getBitmap());
        // The label counts down, so any of 1 to 4 seconds left followed by the skip text passes,
        // whatever the exact timing.
        waitUntil(() -> jump.getText().toString().matches("[1-4]S跳过"));
        click(welcome, R.id.tv_jump);
        // 5.5 seconds outlasts the countdown, so if its own timer also opened the log-in screen, a
        // second entry would show up below.
        pause(5500);
        assertEquals(Arrays.asList("LoginActivity"), started(welcome));
    }

    @Test
    public void autoLogInOpensMainOrLogInWhenThePasswordIsRefused() throws Exception {
        data.obj("server").addProperty("adPic", false);
        logIn();
        // The server answers on its own threads, so seed edits made while the app may be
        // requesting are taken under data's lock.
        synchronized (data) {
            JsonObject cls = new JsonObject();
            cls.addProperty("clsNo", "03");
            cls.addProperty("clsName", "日用百货");
            data.list("firstCls").add(cls);
            data.obj("settings").addProperty("appName", "万家惠商城");
        }
        // Registered before the restart so the auto-login's request is captured; index 0 is that
        // request.
        List<Request> logins = watch(server, "userLogin");
        WelcomeActivity welcome = laterStart();
        next(welcome, MainActivity.class);
        // The splash logs in with the saved user and password, with nothing typed.
        assertEquals("13800000000", logins.get(0).p("username"));
        assertEquals("jjh2468", logins.get(0).p("password"));
        Admin admin = DataSupport.findAll(Admin.class).get(0);
        // The stored token is a key of the server's tokens object, whose value is the user it was
        // issued for.
        assertEquals("13800000000", Data.s(data.obj("tokens"), admin.getToken()));
        // One shop branch and one distribution centre are stored by the auto-login, as the seed
        // pairs them.
        assertEquals("100001", DataSupport.findAll(Branch.class).get(0).getBranchNo());
        assertEquals("000001", DataSupport.findAll(YhBranch.class).get(0).getBranchNo());
        // Counts equal the server lists, including the category added above, so the later start
        // fetches categories again rather than keeping those from the first log-in.
        assertEquals(data.list("firstCls").size(), DataSupport.findAll(ParentGoodsCls.class).size());
        assertTrue(DataSupport.findAll(ParentGoodsCls.class).stream().anyMatch(c -> "日用百货".equals(c.getClsName())));
        assertEquals(data.list("secondCls").size(), DataSupport.findAll(ChildGoodsCls.class).size());
        assertEquals(data.list("supcustCls").size(), DataSupport.findAll(SupcustCls.class).size());
        // The new app name may be stored after the main screen opens, hence the wait instead of a
        // direct check.
        waitUntil(() -> "万家惠商城".equals(DataSupport.findAll(SystemSeting.class).get(0).getAppName()));

        // the password was changed elsewhere: the splash refuses and opens the log-in screen
        synchronized (data) {
            // The server's password for this user no longer matches the saved one.
            data.find("users", "username", "13800000000").addProperty("password", "jjh1357");
        }
        welcome = laterStart();
        LoginActivity login = next(welcome, LoginActivity.class);
        assertEquals("用户名或密码不正确", toast());
        // The refused user's phone number stays filled in, so only the password must be typed
        // again.
        assertEquals("13800000000", ((TextView) login.findViewById(R.id.et_tel)).getText().toString());
    }

    @Test
    public void logInRefusesWithoutAgreementOrWrongPasswordAndPromptsForAWeakOne() {
        data.obj("server").addProperty("adPic", false);
        // Captures each log-in request so the cases can be told apart: none without the agreement,
        // one with a wrong password.
        List<Request> logins = watch(server, "userLogin");
        LoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        type(login, R.id.et_tel, "13800000000");
        type(login, R.id.et_passWord, "jjh2468");
        click(login, R.id.bt_login);
        assertEquals("请先阅读《用户协议》", toast());
        // Gives a request time to reach the server before checking that none was sent.
        pause(300);
        assertTrue(logins.isEmpty());

        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        // With the agreement ticked, a wrong password does reach the server once and comes back
        // refused.
        type(login, R.id.et_passWord, "jjh0000");
        click(login, R.id.bt_login);
        waitUntil(() -> "用户名或密码不正确".equals(toast()));
        assertEquals(1, logins.size());

        synchronized (data) {
            // The server now accepts 123456 for this user, so the log-in succeeds and the
            // weak-password prompt is what follows.
            data.find("users", "username", "13800000000").addProperty("password", "123456");
        }
        type(login, R.id.et_passWord, "123456");
        click(login, R.id.bt_login);
        waitUntil(() -> "请修改密码".equals(dialogText()));
        // tv_right is the dialog's confirming button; pressing it opens the change-password
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        next(login, ChangePassWordActivity.class);
    }

    @Test
    public void logInStoresTheUserAndSyncsEveryGoodsPageAndTheOrders() throws Exception {
        data.obj("server").addProperty("adPic", false);
        // Records goods-page requests of the log-in and of the main screen alike; they are told
        // apart by page size below.
        List<Request> searches = watch(server, "itemSearch");
        LoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        // pageSize is private, so reflection sets it before the log-in starts paging.
        Field pageSize = LoginActivity.class.getDeclaredField("pageSize");
        pageSize.setAccessible(true);
        pageSize.setInt(login, 5); // the seed has a few goods: small pages make it several
        type(login, R.id.et_tel, "13800000000");
        type(login, R.id.et_passWord, "jjh2468");
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        next(login, MainActivity.class);

        SharedPreferences user = app().getSharedPreferences("user", Context.MODE_PRIVATE);
        // The typed user and password are kept in the "user" preferences, the values a later
        // auto-login sends.
        assertEquals("13800000000", user.getString("user", null));
        assertEquals("jjh2468", user.getString("passWord", null));
        assertEquals("13800000000", DataSupport.findAll(Admin.class).get(0).getUsername());
        assertEquals(data.list("firstCls").size(), DataSupport.findAll(ParentGoodsCls.class).size());
        assertEquals(data.list("secondCls").size(), DataSupport.findAll(ChildGoodsCls.class).size());
        // every page up to the first short one; kept: published goods not delivered by suppliers directly
        // (bundles, "BD…", are left out: the main screen's refresh removes them until its own reply brings them back)
        // the log-in's own pages only: the main screen's goods refresh asks for pages of 800
        List<Request> pages = searches.stream().filter(r -> "5".equals(r.p("pageSize"))).collect(Collectors.toList());
        // With pages of 5, a seed of 12 goods takes 3 requests (5, 5, 2), and one of 10 also takes
        // 3, as the empty third page is the first short one: all / 5 + 1 either way.
        int all = data.list("goods").size();
        assertEquals(all / 5 + 1, pages.size());
        // Pages are asked for in order, starting at index 0 with no gaps.
        for (int i = 0; i < pages.size(); i++) assertEquals(String.valueOf(i), pages.get(i).p("pageIndex"));
        // String.valueOf turns a null promotion number into "null", so such goods stay in the list
        // instead of failing the check.
        List<String> kept = data.all("goods", "pubStatus", "0").stream().filter(g -> !"1".equals(Data.s(g, "deliveryType")))
                .filter(g -> !String.valueOf(Data.s(g, "promotionSheetNo")).startsWith("BD"))
                .map(g -> Data.s(g, "itemNo")).sorted().collect(Collectors.toList());
        // More than one page's worth must pass the filter, or paging would not be exercised.
        assertTrue(kept.size() > 5);
        // The local table may hold more than these goods, so only inclusion is checked.
        assertTrue(DataSupport.findAll(Goods.class).stream().map(Goods::getItemNo).collect(Collectors.toList()).containsAll(kept));
        // orders of the last 30 days
        List<String> orders = DataSupport.findAll(Master.class).stream().map(Master::getOrderNo).collect(Collectors.toList());
        // The seed's YH2404017 is expected to fall outside the 30 days and the two YH2405 orders
        // inside.
        assertTrue(orders.containsAll(Arrays.asList("YH2405001", "YH2405002")));
        assertFalse(orders.contains("YH2404017"));
        assertTrue(DataSupport.findAll(CustomerOrder.class).stream().map(CustomerOrder::getSheetNo).collect(Collectors.toList())
                .containsAll(Arrays.asList("WX24050001", "WX24050002")));
    }

    @Test
    public void autoLogInSendsTheCredentialsAsLoggedInAndGoesOnWithoutSettings() throws Exception {
        data.obj("server").addProperty("adPic", false);
        LoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
        // The spaces around the typed values are dropped before saving, as the auto-login below
        // sends both without them.
        type(login, R.id.et_tel, " 13800000000 ");
        type(login, R.id.et_passWord, "jjh2468 ");
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        next(login, MainActivity.class);

        // From here each settings request fails with an exception on the server.
        server.on("getCommonSetting", r -> {
            throw new IllegalStateException("配置服务不可用");
        });
        List<Request> settings = watch(server, "getCommonSetting");
        List<Request> logins = watch(server, "userLogin");
        WelcomeActivity welcome = laterStart();
        // The splash finishing marks that it moved on; the extra half second lets any late screen
        // start reach the list below.
        waitUntil(welcome::isFinishing);
        pause(500);
        assertEquals("13800000000", logins.get(0).p("username"));
        assertEquals("jjh2468", logins.get(0).p("password"));
        // The settings request is made once, fails, and is not retried, yet the splash still opens
        // the main screen.
        assertEquals(1, settings.size());
        assertEquals(Arrays.asList("MainActivity"), started(welcome));
    }

    @Test
    public void serverAddressIsStoredAndEveryActionFollowsIt() throws Exception {
        data.obj("server").addProperty("adPic", false);
        // A second server on a free port (0) gives a distinct address to switch to; finally stops
        // it whatever the outcome.
        BackendServer other = BackendServer.standard().start(0);
        try {
            List<Request> logins = watch(server, "userLogin"), otherLogins = watch(other, "userLogin");
            LoginActivity login = next(Robolectric.buildActivity(WelcomeActivity.class).setup().get(), LoginActivity.class);
            // indent_set on the log-in screen opens the server-address page, which greets with a
            // warning dialog.
            click(login, R.id.indent_set);
            SetInterActivity set = next(login, SetInterActivity.class);
            assertEquals("警告! 请不要随意修改本页内容", dialogText());
            assertEquals(server.address(), ((TextView) set.findViewById(R.id.et_b2bUrl)).getText().toString());
            // A blank address is refused and the stored url stays the first server's.
            type(set, R.id.et_b2bUrl, " ");
            click(set, R.id.btn_sure);
            assertEquals("B2B地址输入为空或包含非法字符", toast());
            assertEquals(server.address(), app().getSharedPreferences("user", 0).getString("url", null));

            // The scheme is typed, but only host and port are stored, as the check below shows.
            type(set, R.id.et_b2bUrl, "http://" + other.address());
            click(set, R.id.btn_sure);
            assertTrue(set.isFinishing());
            assertEquals(other.address(), app().getSharedPreferences("user", 0).getString("url", null));
            String base = "http://" + other.address();
            // The new base reaches both the MyUrl row and Constant, so addresses built afterwards
            // use the new server.
            assertEquals(base + "/app/app!", DataSupport.findAll(MyUrl.class).get(0).getAppBaseUrl());
            assertEquals(base, Constant.getBaseUrl());
            int actions = 0;
            // Every public static String of Constant ending in .action must now start with the new
            // server's prefix, and more than 50 are counted, so the switch covers the whole set.
            for (Field f : Constant.class.getFields()) {
                if (!Modifier.isStatic(f.getModifiers()) || f.getType() != String.class) continue;
                String url = (String) f.get(null);
                if (url == null || !url.endsWith(".action")) continue;
                assertTrue(f.getName() + ": " + url, url.startsWith(base + "/app/app!"));
                actions++;
            }
            assertTrue(actions > 50);

            // The log-in screen, still open under the address page, now sends its request to the
            // new server only.
            type(login, R.id.et_tel, "13800000000");
            type(login, R.id.et_passWord, "jjh2468");
            ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
            click(login, R.id.bt_login);
            next(login, MainActivity.class);
            assertTrue(logins.isEmpty());
            assertEquals(1, otherLogins.size());
        } finally {
            other.stop();
        }
    }

    @Test
    public void backToTheForegroundChecksTheDistributionCentre() {
        data.obj("server").addProperty("adPic", false);
        // Counts branch requests so that each return to the foreground can be matched to one of
        // them.
        List<Request> asked = watch(server, "getBranchInfo");
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        LoginActivity login = next(welcome, LoginActivity.class);
        type(login, R.id.et_tel, "13800000000");
        type(login, R.id.et_passWord, "jjh2468");
        ((CheckBox) login.findViewById(R.id.cb_isRead)).setChecked(true);
        click(login, R.id.bt_login);
        MainActivity main = next(login, MainActivity.class);
        // the finished splash and the covered log-in screen stop, as on a phone
        stop(welcome);
        stop(login);

        // Requests from the log-in are already counted, so only the one sent on return is checked.
        int before = asked.size();
        stop(main); // to the background and back
        restart(main);
        // The check is sent after the restart without blocking, so the test waits on the count
        // instead of a fixed delay.
        waitUntil(() -> asked.size() == before + 1);
        assertEquals("100001", asked.get(before).p("branchNo"));
        // With the centre unchanged, half a second passes and no change dialog appears.
        pause(500);
        assertFalse("配送中心已改变，请重新登录".equals(dialogText()));

        synchronized (data) {
            // The branch's default centre on the server moves from 000001, saved at log-in, to
            // 000002.
            data.find("branches", "branchNo", "100001").addProperty("defaultYHBranchInfo", "000002");
        }
        stop(main);
        restart(main);
        waitUntil(() -> "配送中心已改变，请重新登录".equals(dialogText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right).performClick();
        next(main, LoginActivity.class);
        assertTrue(main.isFinishing());
        // Confirming the dialog finishes the main screen and clears the local goods and categories
        // along with opening the log-in screen.
        assertTrue(DataSupport.findAll(Goods.class).isEmpty());
        assertTrue(DataSupport.findAll(ParentGoodsCls.class).isEmpty());
    }

    /**
     * Pause then stop, the order Android uses when an activity goes to the background.
     */
    private static void stop(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnPause(a);
        in.callActivityOnStop(a);
    }

    /**
     * Restart, start, then resume, the order a stopped activity comes back in.
     */
    private static void restart(Activity a) {
        Instrumentation in = InstrumentationRegistry.getInstrumentation();
        in.callActivityOnRestart(a);
        in.callActivityOnStart(a);
        in.callActivityOnResume(a);
    }

    /** Records the requests for an action that reach the server (and leaves them to its handlers). */
    private static List<Request> watch(BackendServer s, String action) {
        // The server adds from its own threads while the test reads and sizes the list, hence a
        // CopyOnWriteArrayList.
        List<Request> seen = new CopyOnWriteArrayList<>();
        s.on(action, r -> {
            seen.add(r);
            return null;
        });
        return seen;
    }

    /** MyApplication's data step of a process start (onCreate runs it once, before the test). */
    private static void startData() throws Exception {
        // deleteData is private, so it is called by reflection on the running application.
        Method m = MyApplication.class.getDeclaredMethod("deleteData");
        m.setAccessible(true);
        m.invoke(app());
    }

    /** A later start of the app: a new process's statics, MyApplication's data step, then the launcher. */
    private static WelcomeActivity laterStart() throws Exception {
        // Cleared first, since the data step sets it only when it wipes; a value left over would
        // otherwise carry into this start.
        Constant.toActivity = 0;
        newProcess();
        startData();
        return Robolectric.buildActivity(WelcomeActivity.class).setup().get();
    }

    /** Lets real time pass (timers, replies) while the main looper runs. */
    private static void pause(long millis) {
        // Wall-clock time, not the looper's clock, since server replies and timers run in real
        // time.
        long end = System.currentTimeMillis() + millis;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** The screens the activity has started since last asked, by simple name. */
    private static List<String> started(Activity a) {
        List<String> names = new ArrayList<>();
        // Each call drains the queue of started intents, so a later call sees only screens started
        // after it.
        for (Intent i = shadowOf(a).getNextStartedActivity(); i != null; i = shadowOf(a).getNextStartedActivity())
            names.add(i.getComponent().getShortClassName().replaceAll(".*\\.", ""));
        return names;
    }

    /** The message of the CustomDialog showing last, or null. */
    private static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // A dialog that is no longer showing counts as none.
        TextView tv = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_messageUp);
        return tv == null ? null : tv.getText().toString();
    }
}
