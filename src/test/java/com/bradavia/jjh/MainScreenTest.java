/*
 * Drives the logged-in main screen under Robolectric against a backend whose JSON `data` the tests
 * edit, and checks what each tab, page and dialog shows and which screen each tap starts. Each
 * test starts from logIn and changes `data` before it or while the app runs, under `synchronized
 * (data)` in the latter case, so the server's replies differ from test to test. The static helpers
 * at the end read the view tree: texts flattens visible text into a "|"-joined string, withText,
 * rowOf and clickRow find and tap rows, and started drains the started-intent queues for one
 * class. MessagePushTest imports several of these helpers.
 */
package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.bradavia.jjh.activity.*;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.fragment.FragmentAll;
import com.bradavia.jjh.fragment.FragmentGoodsList;
import com.bradavia.jjh.fragment.FragmentHome;
import com.bradavia.jjh.fragment.FragmentMain;
import com.bradavia.jjh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.BackendServer;
import standin.Data;

/** Main screen and browsing: tabs and goods refresh, home page, categories, suppliers, all-functions and account pages. */
public class MainScreenTest extends AppTest {

    /**
     * Runs before logIn in every test, so the adPic flag is already false when the app first talks
     * to the server.
     */
    @Before
    public void freshStart() {
        data.obj("server").addProperty("adPic", false);
    }

    @Test
    public void tabsRefreshGoodsAndShowNewestNotice() {
        MainActivity main = logIn();
        // the hourly notice popup shows the newest unread notice, which the server then has as read
        waitUntil(() -> dialogTexts().contains("订单发货通知"));
        waitUntil(() -> "3".equals(Data.s(data.find("notices", "noticeNo", "N24050002"), "state")));
        // the refresh chain: first-order specials, stock, goods changed since the newest local change
        waitUntil(() -> "120".equals(Constant.gss.get("6901001")));
        waitUntil(() -> !Constant.firstSpecialGoodses.isEmpty());
        assertEquals("FS24050001", Constant.firstSpecialGoodses.get(0).getFsPromotionSheetNo());
        waitForIdleApp(); // the login's refresh ends with its goods search, before the server's goods change
        // 6902002 gets a new price and a modifyDate of now, so the incremental fetch returns it.
        // 6901002 keeps its old date, so its local price stays 8.9, as checked below.
        synchronized (data) {
            server("6902002").addProperty("price", 7.9);
            server("6902002").addProperty("modifyDate", Data.now());
            server("6901002").addProperty("price", 9.9); // changed without a newer date: not fetched
        }
        // With refreshTime zeroed, the tab click may start another refresh. The refresh button
        // pressed right after that refresh is refused with the too-frequent toast.
        MainActivity.refreshTime = 0; // a minute later
        click(main, R.id.ll_cls);
        assertTrue(fragment(main, FragmentGoodsList.class).isVisible());
        waitUntil(() -> local("6902002").getPrice() == 7.9);
        assertEquals(8.9, local("6901002").getPrice(), 0);
        click(fragment(main, FragmentGoodsList.class).getView(), R.id.iv_refresh);
        assertEquals("刷新太频繁，请稍后再试", toast());

        // Each bottom-bar tab shows its own fragment and hides the one shown before. The cart tab
        // starts ShoppingCarActivity instead of showing a fragment.
        click(main, R.id.ll_all);
        assertTrue(fragment(main, FragmentAll.class).isVisible());
        assertFalse(fragment(main, FragmentGoodsList.class).isVisible());
        click(main, R.id.ll_main);
        assertTrue(fragment(main, FragmentMain.class).isVisible());
        click(main, R.id.ll_home);
        assertTrue(fragment(main, FragmentHome.class).isVisible());
        click(main, R.id.ll_car);
        started(main, ShoppingCarActivity.class);
    }

    @Test
    public void homePageLinksOpenTheirScreens() throws Exception {
        MainActivity main = logIn();
        View home = fragment(main, FragmentHome.class).getView();
        WebView web = home.findViewById(R.id.webview);
        // The home page is a WebView, and the test asserts the exact URL it last loaded, including
        // the branchNo query parameter.
        String url = shadowOf(web).getLastLoadedUrl();
        assertEquals("http://" + server.address() + "/supplyapp/index.html?branchNo=000001", url);
        String page;
        // The page is fetched again over a real connection so that its links can be read from the
        // HTML source.
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Each link calls jsObj.toActivity(type,'arg'); the regex captures the numeric type and
        // the quoted argument, so toActivity(2,'X') gives type 2 and argument X.
        Matcher m = Pattern.compile("jsObj\\.toActivity\\((\\d+),'([^']*)'\\)").matcher(page);
        List<String> opened = new ArrayList<>();
        while (m.find()) {
            int type = Integer.parseInt(m.group(1));
            bridge(main, type, m.group(2));
            // Types 2, 3, 7 and 8 map straight to a screen. Any other type is told apart by its
            // argument: "1" opens the coupons screen, "2" the points exchange, and anything else
            // the first-order specials.
            Class<?> expected = type == 2 ? GoodsDetailActivity.class : type == 3 ? ActivityActivity.class
                    : type == 7 ? ExternalLinkingActivity.class : type == 8 ? BDBundleGoodsActivity.class
                    : "1".equals(m.group(2)) ? GetCouponsActivity.class : "2".equals(m.group(2))
                    ? IntegralExchangeActivity.class : FirstSpecialOfferActivity.class;
            Intent i = started(main, expected);
            // Only types 2, 3, 7 and 8 pass their argument on as an extra, under the key chosen
            // here. The other types' screens are checked by class alone.
            String extra = type == 2 || type == 3 ? "itemNo" : type == 7 ? "url" : type == 8 ? "promotionSheetNo" : null;
            if (extra != null) assertEquals(m.group(2), i.getStringExtra(extra));
            opened.add(expected.getSimpleName());
        }
        // containsAll rather than equality: the page may hold more links or repeats, and types 3
        // and 8 need not appear at all.
        assertTrue(opened.toString(), opened.containsAll(List.of("GetCouponsActivity", "IntegralExchangeActivity",
                "FirstSpecialOfferActivity", "GoodsDetailActivity", "ExternalLinkingActivity")));
        click(home, R.id.iv_message);
        started(main, MessageActivity.class);
        click(home, R.id.tv_searchGoods);
        started(main, SearchGoodsActivity.class);
    }

    @Test
    public void externalLinkLoadsTheGivenUrl() throws Exception {
        MainActivity main = logIn();
        String about = "http://" + server.address() + "/supplyapp/about.html";
        bridge(main, 7, about); // the home page's 关于我们 link
        ExternalLinkingActivity link = next(main, ExternalLinkingActivity.class);
        assertEquals(about, shadowOf((WebView) link.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void goodsByCategoryWithStockAndCart() {
        synchronized (data) {
            // With a stock of 0 on the server, 6902001 sorts behind the in-stock 6902002 in 粮油调味.
            server("6902001").addProperty("stockQty", 0);
        }
        MainActivity main = logIn();
        // Waiting for 6902002's stock "200" makes sure the stock call has finished before the list
        // order is read.
        waitUntil(() -> "200".equals(Constant.gss.get("6902002")));
        click(main, R.id.ll_cls);
        View v = fragment(main, FragmentGoodsList.class).getView();
        ExpandableListView cls = v.findViewById(R.id.elv_goodsCls);
        assertEquals("休闲食品|膨化饼干|粮油调味|方便速食|糖果巧克力|酒水饮料", texts(cls));
        ListView lv = v.findViewById(R.id.lv_goods);
        // the first-order special comes first, at its price
        waitUntil(() -> "6901001".equals(item(lv, 0).getItemNo()));
        assertEquals(120, item(lv, 0).getStockQty(), 0);
        assertTrue(texts(rowOf(lv, "乐事薯片原味")).contains("常温|¥3.9"));
        // 粮油调味: the out-of-stock and replenishing goods go to the end
        clickRow(withText(cls, "粮油调味"));
        // The goods list reloads after the category click, so the test polls until its first row
        // changes.
        waitUntil(() -> "6902002".equals(item(lv, 0).getItemNo()));
        assertEquals("6902001", item(lv, 1).getItemNo());
        assertEquals("6902003", item(lv, 2).getItemNo());
        View row = rowOf(lv, "海天生抽");
        click(row, R.id.tv_jia);
        assertEquals("2", ((TextView) row.findViewById(R.id.tv_count)).getText().toString());
        assertEquals("¥15.0", ((TextView) v.findViewById(R.id.count_moneny)).getText().toString());
        // Tapping the row itself, not its + button, opens the goods detail with the item number as
        // the itemNo extra.
        lv.performItemClick(row, 0, 0);
        assertEquals("6902002", started(main, GoodsDetailActivity.class).getStringExtra("itemNo"));
    }

    @Test
    public void suppliersByCategoryAndSupplierShop() {
        JsonObject beer = data.find("goods", "itemNo", "6904003").deepCopy();   // another supplier goods of the same name
        beer.addProperty("itemNo", "6904009");
        // The copy is added before logIn, so it is among the goods the app loads at log-in.
        data.list("goods").add(beer);
        MainActivity main = logIn();
        click(main, R.id.ll_cls);
        View v = fragment(main, FragmentGoodsList.class).getView();
        // tv_rection switches the goods tab from the unified goods list to the supplier list;
        // tv_unified, used later, switches back.
        click(v, R.id.tv_rection);
        ViewGroup cats = v.findViewById(R.id.re_parentCls);
        ListView sups = v.findViewById(R.id.xlv_supplier);
        waitUntil(() -> texts(sups).contains("鑫源食品商行") && texts(sups).contains("东方酒水批发"));
        // Choosing the drinks-supplier category filters the supplier list, so the food trading
        // company drops out of it.
        clickRow(withText(cats, "酒水供应商"));
        waitUntil(() -> !texts(sups).contains("鑫源食品商行"));
        assertTrue(texts(sups).contains("东方酒水批发"));
        // back to unified and to suppliers again: 全部 is shown, and the same category can be chosen again
        click(v, R.id.tv_unified);
        click(v, R.id.tv_rection);
        waitUntil(() -> texts(sups).contains("鑫源食品商行"));
        clickRow(withText(cats, "酒水供应商"));
        waitUntil(() -> !texts(sups).contains("鑫源食品商行"));

        sups.performItemClick(withText(sups, "东方酒水批发"), 1, 1);
        SupplyActivity shop = next(main, SupplyActivity.class);
        assertEquals("东方酒水批发", text(shop, R.id.dianming));
        assertEquals("021-55550002", text(shop, R.id.tel));
        assertEquals("300.0", text(shop, R.id.qs_price));
        // Opening the shop also stores its minimum delivery amount in Constant, under supplier id
        // S002.
        assertEquals(300.0, Constant.supllyMinDeliveryMomey.get("S002"), 0);
        ListView goods = shop.findViewById(R.id.sup_listV);
        waitUntil(() -> texts(goods).contains("青岛啤酒经典"));
        waitUntil(() -> texts(shop.findViewById(R.id.rv_goodsCls)).equals("全部商品|碳酸饮料"));
        click(rowOf(goods, "青岛啤酒经典"), R.id.tv_jia);
        assertEquals("¥96.0", text(shop, R.id.count_moneny));
        assertEquals("6904003", Constant.buyGoodss.get(0).getItemNo());
        // Two rows share the name 青岛啤酒经典, so rowOf would only find the first. getView with a null
        // convertView builds a separate row for 6904009 at the position CartTest.row gives.
        View other = goods.getAdapter().getView(CartTest.row(goods, "6904009"), null, goods);
        click(other, R.id.tv_jia);
        click(other, R.id.tv_jia);
        assertEquals("¥240.0", text(shop, R.id.count_moneny));                 // 2 × 48 + 3 × 48: each keeps its count
    }

    @Test
    public void allFunctionsPage() {
        synchronized (data) {
            // The copy keeps YH2405001's dates and lines, so only its orderNo and orderState
            // differ from the original.
            JsonObject returned = data.find("orders", "orderNo", "YH2405001").deepCopy();
            returned.addProperty("orderNo", "YH2405019");
            returned.addProperty("orderState", "7");
            data.list("orders").add(returned);
            data.list("orders").remove(data.find("orders", "orderNo", "YH2404020")); // no cancelled B2B order: that badge hides
            // A second cancelled customer order makes the 已取消 badge read 2 instead of 1.
            JsonObject cancelled = data.find("customerOrders", "sheetNo", "WX24050002").deepCopy();
            cancelled.addProperty("sheetNo", "WX24050009");
            cancelled.addProperty("orderState", "4");
            data.list("customerOrders").add(cancelled);
        }
        MainActivity main = logIn();
        click(main, R.id.ll_all);
        View v = fragment(main, FragmentAll.class).getView();
        // The salesman's name and phone arrive from the server after log-in, so the test waits for
        // them.
        waitUntil(() -> "刘业务".equals(text(v, R.id.tv_name)));
        assertEquals("13900000001", text(v, R.id.tv_tel));
        // Drawables can't be compared directly, so the icon is matched by the resource it was
        // created from.
        waitUntil(() -> shadowOf(((android.widget.ImageView) v.findViewById(R.id.iv_message)).getDrawable())
                .getCreatedFromResId() == R.drawable.message_yes);
        waitUntil(() -> v.findViewById(R.id.tv_b2b_thd).isShown() && v.findViewById(R.id.tv_b2c_yqx).isShown());
        // B2B 待付款: YH2405002, YH2405006, YH2405007, YW2405005 (online, unpaid), YW2405004 (cash on delivery, not approved);
        // 待收货: YH2405001 (cash on delivery, approved), YH2405008, YH240517000003 (paid); 已完成: YH2405009 and the
        // returned YH2405019, the one 退货 (YH2404017 changed 38 days ago: older than the 30 days the app keeps).
        // B2C: 待送货 WX24050001, 待取货 WX24050002, 送货中 WX24050003, 已完成 WX24050004, 已取消 WX24050005 and WX24050009
        int[] ids = {R.id.tv_b2b_dfk, R.id.tv_b2b_dsh, R.id.tv_b2b_ywc, R.id.tv_b2b_thd,
                R.id.tv_b2c_dsh, R.id.tv_b2c_dqh, R.id.tv_b2c_shz, R.id.tv_b2c_ywc, R.id.tv_b2c_yqx};
        // counts[i] pairs with ids[i]. The resource entry name in the failure message tells which
        // badge differs.
        String[] counts = {"5", "3", "2", "1", "1", "1", "1", "1", "2"};
        for (int i = 0; i < ids.length; i++)
            assertEquals(app().getResources().getResourceEntryName(ids[i]), counts[i], text(v, ids[i]));
        // tv_b2b_yqx is hidden because YH2404020, the only cancelled B2B order, was removed above.
        assertFalse(v.findViewById(R.id.tv_b2b_yqx).isShown());

        click(v, R.id.fl_b2b_dfk);
        assertEquals("待付款", started(main, B2BIndentActivity.class).getStringExtra("title"));
        click(v, R.id.fl_b2c_yqx);
        assertEquals("已取消", started(main, B2COrderActivity.class).getStringExtra("title"));
        click(v, R.id.ll_stockManage);
        assertEquals("功能正在完善", toast());
        click(v, R.id.ll_tel);
        assertTrue(dialogTexts().contains("13900000001"));
        // 统配 and 直配 open the goods tab's unified and supplier lists; the total counts the shown list's goods
        click(v, R.id.ll_tp);
        View goods = fragment(main, FragmentGoodsList.class).getView();
        assertTrue(goods.findViewById(R.id.ll_unified).isShown());
        ListView lv = goods.findViewById(R.id.lv_goods);
        waitUntil(() -> withText(lv, "奥利奥夹心饼干") != null);
        click(rowOf(lv, "奥利奥夹心饼干"), R.id.tv_jia);
        assertEquals("¥8.9", text(goods, R.id.count_moneny));
        // Back on the all tab, 直配 switches the same goods fragment to the supplier list. Its total
        // starts at ¥0.0, even though the unified list's cart holds ¥8.9.
        click(main, R.id.ll_all);
        click(v, R.id.ll_zp);
        assertTrue(goods.findViewById(R.id.ll_rection).isShown());
        assertEquals("¥0.0", text(goods, R.id.count_moneny));
        click(v, R.id.ll_hotActivity);
        assertTrue(fragment(main, FragmentHome.class).isVisible());
    }

    @Test
    public void accountPageAndOnlineBusinessSwitch() {
        MainActivity main = logIn();
        click(main, R.id.ll_main);
        View v = fragment(main, FragmentMain.class).getView();
        assertEquals("幸福便利店", text(v, R.id.tv_branchName));
        assertEquals("(100001)", text(v, R.id.tv_branchNo));
        assertEquals("上海市浦东新区张杨路100号", text(v, R.id.tv_branchAddress));
        assertEquals("400-800-1234", text(v, R.id.tv_serviceTel));
        waitUntil(() -> "刘业务".equals(text(v, R.id.tv_salesmanName)));
        ToggleButton business = v.findViewById(R.id.tbtn_business);
        // Branch 100001 starts with wxState off, so the toggle starts unchecked.
        assertFalse(business.isChecked());
        business.performClick();
        waitUntil(() -> "1".equals(Constant.getBranch().getWxState())); // the reply is in
        assertTrue(business.isChecked());
        assertEquals("1", Data.s(data.find("branches", "branchNo", "100001"), "wxState"));
        // customer service: Meiqia is not reachable here, so the call dialog offers the service phone
        click(v, R.id.ll_adviceFeedback);
        assertTrue(dialogTexts().contains("客服电话|400-800-1234"));
        // the page made again (the screen recreated) shows the state the server keeps
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(again, R.id.ll_main);
        ToggleButton shown = fragment(again, FragmentMain.class).getView().findViewById(R.id.tbtn_business);
        assertTrue(shown.isChecked());
        // a refused switch goes back
        server.on("wxStateOff", r -> BackendServer.fail("1", "门店暂停营业设置"));
        shown.performClick();
        // The toggle flips as soon as it is tapped, before the reply arrives. When the refusal
        // comes back it is set on again and the error toast is shown.
        assertFalse(shown.isChecked());
        waitUntil(() -> "关闭在线营业出错".equals(toast()));
        assertTrue(shown.isChecked());
        assertEquals("1", Data.s(data.find("branches", "branchNo", "100001"), "wxState"));
    }

    @Test
    public void goodsRefreshPagesAndEmptyPages() {
        MainActivity main = logIn();
        // Waiting for the log-in's refresh first means `stored` counts every goods row the app
        // keeps after it.
        refreshed(main);
        int stored = DataSupport.findAll(Goods.class).size();
        // nothing changed since the newest local goods: the empty page keeps the stored goods
        synchronized (data) {
            data.list("goods").remove(server("6904002"));
            data.list("goods").remove(server("6904003"));
        }
        MainActivity.refreshTime = 0;
        click(main, R.id.ll_home);
        refreshed(main);
        assertEquals(stored, DataSupport.findAll(Goods.class).size());
        // 850 goods changed at once come in two pages
        synchronized (data) {
            for (int i = 0; i < 850; i++) {
                JsonObject g = server("6901002").deepCopy();
                // 1000 + i keeps four digits for i from 0 to 849, so the item numbers run from
                // 791000 to 791849 and all 850 are distinct.
                g.addProperty("itemNo", "79" + (1000 + i));
                g.addProperty("modifyDate", "2024-06-01 08:00:00");
                data.list("goods").add(g);
            }
        }
        MainActivity.refreshTime = 0;
        click(main, R.id.ll_home);
        refreshed(main);
        assertEquals(stored + 850, DataSupport.findAll(Goods.class).size());
        click(main, R.id.ll_cls);
        ListView lv = fragment(main, FragmentGoodsList.class).getView().findViewById(R.id.lv_goods);
        // The adapter count minus its footer views must reach 853, a total that includes the 850
        // new copies.
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() - lv.getFooterViewsCount() == 853);
    }

    @Test
    public void mainScreenOpensWithoutCommonSettings() {
        Constant.setSystemSeting(null); // a new process on a new install
        // The common-settings call fails on purpose. The account page must still show the branch
        // name without those settings.
        server.on("getCommonSetting", r -> BackendServer.fail("1", "配送中心设置未完成"));
        MainActivity main = logIn();
        refreshed(main);
        click(main, R.id.ll_main);
        assertEquals("幸福便利店", text(fragment(main, FragmentMain.class).getView(), R.id.tv_branchName));
    }

    @Test
    public void noNoticePopupUnlessTheErpVersionAsksForIt() {
        data.obj("settings").addProperty("erpVersion", "6.5");
        MainActivity main = logIn();
        refreshed(main);
        // One second of idle time gives a popup the chance to appear before the check.
        idleFor(1000);
        assertEquals("", dialogTexts());
        // N24050002 keeps state "1", so a notice that was never shown is not marked on the server.
        assertEquals("1", Data.s(data.find("notices", "noticeNo", "N24050002"), "state"));
    }

    // ------------------------------------------------------------------ helpers

    /** Waits for the goods refresh under way to end, as the home page's progress overlay shows it. */
    private static void refreshed(MainActivity main) {
        // The progress view is looked up once and then polled until it is GONE.
        View progress = fragment(main, FragmentHome.class).getView().findViewById(R.id.shouyejindu);
        // Runs the work already queued on the main looper before polling, so that a refresh
        // started by a click has set its overlay.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        waitUntil(() -> progress.getVisibility() == View.GONE);
    }

    /** A call of the home page's script through its "jsObj" bridge. */
    private static void bridge(MainActivity main, int type, String data) throws Exception {
        // The bridge object is the one the app registered under the name jsObj. Its
        // toActivity(int, String) is invoked by reflection, as the page's script would call it.
        WebView web = fragment(main, FragmentHome.class).getView().findViewById(R.id.webview);
        Object jsObj = shadowOf(web).getJavascriptInterface("jsObj");
        java.lang.reflect.Method toActivity = jsObj.getClass().getMethod("toActivity", int.class, String.class);
        // setAccessible lets the call go through even when the bridge's class is not public.
        toActivity.setAccessible(true);
        toActivity.invoke(jsObj, type, data);
    }

    /**
     * Returns the server's own goods record, not a copy, so edits to it change what the server
     * replies.
     */
    private JsonObject server(String itemNo) {
        return data.find("goods", "itemNo", itemNo);
    }

    /**
     * A LitePal query on the local goods table; the column name is written in lower case, itemno.
     */
    private static Goods local(String itemNo) {
        return DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class);
    }

    /**
     * A missing id fails the test with an assertion instead of a NullPointerException.
     */
    private static void click(View root, int id) {
        View v = root.findViewById(id);
        assertTrue(v != null);
        v.performClick();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T fragment(Activity a, Class<T> c) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : a.getFragmentManager().getFragments()) if (c.isInstance(f)) return (T) f;
        return null;
    }

    private static Goods item(ListView lv, int i) {
        // Returns a new, empty Goods while the adapter is missing or too short, so waitUntil
        // conditions can call its getters before the list fills.
        return lv.getAdapter() == null || lv.getAdapter().getCount() <= i ? new Goods() : (Goods) lv.getAdapter().getItem(i);
    }

    /** The visible texts under a view, in layout order, joined by "|". */
    static String texts(View v) {
        StringBuilder sb = new StringBuilder();
        collect(v, sb);
        return sb.length() == 0 ? "" : sb.substring(1);
    }

    private static void collect(View v, StringBuilder sb) {
        // Children of a view that isn't VISIBLE are never visited, so a hidden parent hides its
        // whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('|').append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
    }

    /**
     * Returns "" when no dialog has been shown yet or when the latest one is dismissed. Older
     * dialogs that are still showing are not looked at.
     */
    static String dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d == null || !d.isShowing() ? "" : texts(d.getWindow().getDecorView());
    }

    /** The visible view under root showing exactly text. */
    static View withText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    /** The list row (a direct child of the list) showing text. */
    static View rowOf(ViewGroup list, String text) {
        View v = withText(list, text);
        while (v.getParent() != list) v = (View) v.getParent();
        return v;
    }

    /** Clicks the row that holds a view: the nearest ancestor that takes clicks, or the list's item click. */
    static void clickRow(View v) {
        View row = v;
        while (!row.hasOnClickListeners() && !(row.getParent() instanceof android.widget.AdapterView)) row = (View) row.getParent();
        if (row.hasOnClickListeners()) {
            row.performClick();
        } else {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        }
    }

    /** The intent of the screen that a started most recently among those of class c. */
    static Intent started(Activity a, Class<?> c) {
        Intent[] found = new Intent[1];
        waitUntil(() -> {
            for (Intent i; (i = next(a)) != null; )
                if (i.getComponent() != null && c.getName().equals(i.getComponent().getClassName())) found[0] = i;
            return found[0] != null;
        });
        return found[0];
    }

    /**
     * The activity's own queue is read first. Starts made through the application context are
     * queued on the application instead.
     */
    private static Intent next(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        return i != null ? i : shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
