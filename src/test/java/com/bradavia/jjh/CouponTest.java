/*
 * Robolectric tests that drive the shop app's coupon, points, exchange-voucher, cashier-bill and
 * member pages against the test server. Each test asserts what a page shows and what the server's
 * data holds afterwards. Most tests begin with start, which logs in and picks a main tab, then
 * follow a click into the next activity. waitUntil waits for background loads to finish before
 * list rows are read through their adapters. Tests that edit the shared data object do so while
 * holding its lock.
 */
package com.bradavia.jjh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.AccountCheckingActivity;
import com.bradavia.jjh.activity.B2BReceiveActivity;
import com.bradavia.jjh.activity.CouponActivity;
import com.bradavia.jjh.activity.ExchangeGoodsActivity;
import com.bradavia.jjh.activity.GetCouponsActivity;
import com.bradavia.jjh.activity.IntegralActivity;
import com.bradavia.jjh.activity.IntegralExchangeActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.PayActivity;
import com.bradavia.jjh.activity.SearchExchangeActivity;
import com.bradavia.jjh.activity.VipNoActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

/** Coupons, coupon and points-mall pages, points, exchange vouchers, cashier bills, members. */
public class CouponTest extends AppTest {

    /**
     * Sets the server's adPic flag to false before logging in. A tab of 0 means no click; any
     * other value is a view id clicked on the main page. The 100 ms idle lets the click's work run
     * before the test goes on.
     */
    private MainActivity start(int tab) {
        data.obj("server").addProperty("adPic", false);
        MainActivity main = logIn();
        if (tab != 0) click(main, tab);
        idleFor(100);
        return main;
    }

    /**
     * True only for VISIBLE, so INVISIBLE and GONE both count as hidden. An id missing from the
     * activity's layout makes findViewById return null and the call throw.
     */
    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds the row fresh from the adapter with no recycled view, so it reads what the adapter
     * binds at pos. A ListView with a header wraps its adapter, so in such lists the header is pos
     * 0 and data starts at pos 1.
     */
    private static String row(ListView lv, int pos, int id) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv).findViewById(id)).getText().toString();
    }

    /**
     * Looks up a coupon record in the server's data by its couponsNo, so a test can read
     * server-side fields after a check.
     */
    private JsonObject coupon(String no) {
        return data.find("coupons", "couponsNo", no);
    }

    /**
     * Reads one string field of a record; the tests expect null where the field is absent, as for
     * an unclaimed code's branchNo.
     */
    private static String field(JsonObject o, String f) {
        return standin.Data.s(o, f);
    }

    /** The shop's coupons of these tests: 2 unused (one a bundle coupon), 1 used, 1 expired, and 2 codes given to no shop. */
    private void myCoupons() {
        // Trims the coupons collection to these six codes, so the count on each tab is exact.
        keepOnly("coupons", "couponsNo", "YHQ24050001", "YHQ24050002", "YHQ24040007", "YHQ24030003", "JJH8888", "JJH0000");
    }

    @Test
    public void myCouponsByStateAndCheckingACode() {
        myCoupons();
        MainActivity main = start(R.id.ll_main);
        click(main, R.id.ll_coupon);
        CouponActivity c = next(main, CouponActivity.class);
        // The unused tab's title carries the count, so waiting on it waits for the load before the
        // other tabs are read.
        waitUntil(() -> text(c, R.id.tv_useNo).equals("未使用(2)"));
        assertEquals("已使用(1)", text(c, R.id.tv_useYes));
        assertEquals("已过期(1)", text(c, R.id.tv_overdue));
        ListView unused = c.findViewById(R.id.lv_useNo);
        assertEquals(2, unused.getAdapter().getCount());
        assertEquals("满100.0元可抵10.0元", row(unused, 0, R.id.cp_conditions));
        // Dates are relative to today: the seeded coupon runs from 10 days ago to 20 days ahead,
        // printed in LocalDate's yyyy-MM-dd form.
        assertEquals("有效期: " + LocalDate.now().minusDays(10) + " 至 " + LocalDate.now().plusDays(20), row(unused, 0, R.id.cp_timeLimit));
        click(c, R.id.ll_useYes);
        assertTrue(shown(c, R.id.lv_useYes) && !shown(c, R.id.lv_useNo));
        assertEquals("8.0", row(c.findViewById(R.id.lv_useYes), 0, R.id.tv_yuan));
        click(c, R.id.ll_overdue);
        assertEquals("满300.0元可抵20.0元", row(c.findViewById(R.id.lv_overdue), 0, R.id.cp_conditions));

        click(c, R.id.ll_useNo);
        // The surrounding spaces check that the code is trimmed before it is verified.
        type(c, R.id.et_couponCode, " JJH8888 ");
        click(c, R.id.tv_verification);
        // A usable code is claimed for this shop: the unused count goes from 2 to 3, and the
        // server records branch 100001 on the coupon.
        waitUntil(() -> text(c, R.id.tv_useNo).equals("未使用(3)"));
        assertEquals("该优惠券可使用", toast());
        assertEquals("100001", field(coupon("JJH8888"), "branchNo"));
        assertTrue(shown(c, R.id.lv_useNo));
        // The claimed coupon comes after the two seeded unused ones, so it is row 2.
        assertEquals("20.0", row(c.findViewById(R.id.lv_useNo), 2, R.id.tv_yuan));

        type(c, R.id.et_couponCode, "JJH0000"); // expired
        click(c, R.id.tv_verification);
        waitUntil(() -> "该优惠券不可使用".equals(toast()));
        assertTrue("the list stays on screen", shown(c, R.id.lv_useNo));
        // A rejected code is not claimed, so its branchNo stays absent.
        assertNull(field(coupon("JJH0000"), "branchNo"));
    }

    @Test
    public void couponRules() {
        // a code another shop has taken, an unknown one and a blank one are not usable
        myCoupons();
        // The edits are made before the page loads, so the first load already sees them.
        synchronized (data) {
            coupon("JJH8888").addProperty("branchNo", "100002");
            data.list("coupons").remove(coupon("YHQ24040007")); // no used coupon
            // An end of yesterday at 23:59:59 moves this coupon from unused to expired: unused
            // drops from 2 to 1 and expired rises from 1 to 2.
            coupon("YHQ24050002").addProperty("endDate", LocalDate.now().minusDays(1) + " 23:59:59"); // unused, now past its end
        }
        MainActivity main = start(R.id.ll_all);
        click(main, R.id.ll_coupon);
        CouponActivity c = next(main, CouponActivity.class);
        waitUntil(() -> text(c, R.id.tv_useNo).equals("未使用(1)"));
        assertEquals("已过期(2)", text(c, R.id.tv_overdue));
        click(c, R.id.ll_useYes);
        assertEquals("已使用(0)", text(c, R.id.tv_useYes));
        // With no used coupons, the empty placeholder shows this tab's own message.
        assertTrue(shown(c, R.id.ll_isNull));
        assertEquals("没有已使用的优惠券", text(c, R.id.tishi2));
        for (String code : new String[]{"JJH8888", "NOPE", ""}) {
            // The toast is reset on each pass, so waitUntil sees this code's toast and not the
            // same text left by the previous code.
            org.robolectric.shadows.ShadowToast.reset();
            type(c, R.id.et_couponCode, code);
            click(c, R.id.tv_verification);
            waitUntil(() -> "该优惠券不可使用".equals(toast()));
        }
        // The code held by another shop keeps that shop's branchNo after being rejected here.
        assertEquals("100002", field(coupon("JJH8888"), "branchNo"));
    }

    /** Calls a method of the page's "jsObj" bridge, as the page's script would. */
    private static void js(WebView w, String method, Object... args) throws Exception {
        // Robolectric's shadow keeps the objects given to addJavascriptInterface, keyed by the
        // name the script uses.
        Object bridge = shadowOf(w).getJavascriptInterface("jsObj");
        // Every declared method with that name is invoked with the same args; args that don't fit
        // its parameters make invoke throw and fail the test. setAccessible allows non-public
        // bridge classes and methods to be called.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(method)) continue;
            m.setAccessible(true);
            m.invoke(bridge, args);
        }
        // The idle lets work posted by the bridge, such as starting an activity, run before the
        // caller checks.
        idleFor(100);
    }

    /** A link of the page, tapped: the WebView's client opens it in place. */
    private static void tapLink(WebView w, String link) {
        // The client must return true, handling the link itself, and the shadow must then show the
        // link loaded into this same WebView.
        assertTrue(shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, link));
        assertEquals(link, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void takeCouponsOnTheWebPage() throws Exception {
        MainActivity main = start(0);
        // toActivity with 1 and "1" from the home page's script opens the coupon-taking page; with
        // "2" the next test reaches the points mall.
        js(main.findViewById(R.id.webview), "toActivity", 1, "1");
        GetCouponsActivity g = next(main, GetCouponsActivity.class);
        assertEquals("领取优惠券", text(g, R.id.tv_title));
        WebView w = g.findViewById(R.id.webview);
        String url = shadowOf(w).getLastLoadedUrl();
        // Only the prefix is checked: branch number, logged-in user, then the token.
        assertTrue(url, url.startsWith("http://" + server.address() + "/supplyapp/getGift.html?branchNo=100001&username=13800000000&token="));
        tapLink(w, url + "&take=GB2406");
        // refresh reloads the page's first url, not the link tapped last.
        js(w, "refresh");
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void pointsMallPage() throws Exception {
        MainActivity main = start(0);
        js(main.findViewById(R.id.webview), "toActivity", 1, "2");
        IntegralExchangeActivity p = next(main, IntegralExchangeActivity.class);
        assertEquals("积分商城", text(p, R.id.tv_title));
        WebView w = p.findViewById(R.id.webview);
        String url = shadowOf(w).getLastLoadedUrl();
        assertTrue(url, url.contains("/supplyapp/hot_pv.html?branchNo=100001&defaultYHBranchInfo=000001&username=13800000000&token="));
        // show and dismiss from the script toggle the page's jindu progress view around a link
        // tap.
        js(w, "show");
        assertTrue(shown(p, R.id.jindu));
        tapLink(w, url + "&exchange=JF001");
        js(w, "dismiss");
        assertFalse(shown(p, R.id.jindu));
        js(w, "refresh");
        assertEquals(url, shadowOf(w).getLastLoadedUrl());
    }

    @Test
    public void seePoints() {
        // Sets the branch's point balance before login; the page prints it as a float, so 1234
        // becomes "1234.0".
        data.find("branches", "branchNo", "100001").addProperty("nowAccNum", 1234);
        MainActivity main = start(R.id.ll_all);
        click(main, R.id.ll_integral);
        IntegralActivity i = next(main, IntegralActivity.class);
        assertEquals("积分账户", text(i, R.id.tv_title));
        assertEquals("当前积分", text(i, R.id.tv_type));
        assertEquals("1234.0", text(i, R.id.tv_nowIntegral));
    }

    private void waitForGoods() {
        // Goods count as ready only when item 6902002 is both in the local LitePal table and in
        // Constant.gss.
        waitUntil(() -> DataSupport.where("itemno = ?", "6902002").findFirst(Goods.class) != null
                && Constant.gss.containsKey("6902002"));
    }

    @Test
    public void exchangeVouchersByStateAndTheirOrder() {
        MainActivity main = start(R.id.ll_main);
        waitForGoods();
        click(main, R.id.ll_exchange);
        SearchExchangeActivity s = next(main, SearchExchangeActivity.class);
        // The first tab lists the valid vouchers; two rows there means the load is done, and the
        // progress view is then hidden.
        waitUntil(() -> rows((AbsListView) s.findViewById(R.id.lv_exchangeGoods)).size() == 2);
        assertFalse(shown(s, R.id.rl_jindu));
        ListView lv = s.findViewById(R.id.lv_exchangeGoods);
        assertEquals("旺旺雪饼", row(lv, 0, R.id.tv_goodsName));
        assertEquals("5", row(lv, 0, R.id.tv_count));
        // An expiry 30 days ahead shows as the date plus a days-left note.
        assertEquals(LocalDate.now().plusDays(30).toString(), row(lv, 0, R.id.tv_date));
        assertEquals("（还有30天）", row(lv, 0, R.id.tv_day));
        assertEquals("海天生抽", row(lv, 1, R.id.tv_goodsName));
        click(s, R.id.tv_overdue);
        assertEquals(1, rows((AbsListView) s.findViewById(R.id.lv_exchangeGoods)).size()); // the voucher not yet valid is in no tab
        assertEquals("农夫山泉饮用天然水", row(lv, 0, R.id.tv_goodsName));
        click(s, R.id.tv_used);
        assertEquals(1, rows((AbsListView) s.findViewById(R.id.lv_exchangeGoods)).size());
        // On the used tab the row's fields are reused: tv_start holds an order label, tv_date the
        // order number and tv_count the quantity.
        assertEquals("单号: ", row(lv, 0, R.id.tv_start));
        assertEquals("YH2404017", row(lv, 0, R.id.tv_date));
        assertEquals("1", row(lv, 0, R.id.tv_count));
        // Tapping a used voucher opens its order: the Master in the intent has the same order
        // number, and exactly one row of that order is stored locally.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        B2BReceiveActivity r = next(s, B2BReceiveActivity.class);
        assertEquals("YH2404017", ((Master) r.getIntent().getSerializableExtra("master")).getOrderNo());
        assertEquals(1, DataSupport.where("orderno = ?", "YH2404017").find(Master.class).size());
    }

    @Test
    public void useVouchersAtSettlement() {
        start(0);
        waitForGoods();
        // what ShoppingCarActivity.goPay gives PayActivity for a cart of 3 旺旺雪饼 and 2 海天生抽
        ArrayList<Goods> cart = new ArrayList<>();
        // Each pair is an item number and a quantity; the goods come from the local table, so
        // waitForGoods must run first.
        for (String[] g : new String[][]{{"6901003", "3"}, {"6902002", "2"}}) {
            Goods goods = DataSupport.where("itemno = ?", g[0]).findFirst(Goods.class);
            goods.setBuyCount(Integer.parseInt(g[1]));
            cart.add(goods);
        }
        // countN 5 is the 3 + 2 items of the cart, passed with the other extras the pay page
        // reads.
        Intent intent = new Intent(app(), PayActivity.class).putExtra("countN", 5).putExtra("countM", "29.4")
                .putExtra("stockType", 0).putExtra("transNo", "YH").putExtra("supcustNo", "000001")
                .putExtra("goodses", (Serializable) cart);
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        // The test waits for the exchange entry to appear before tapping it.
        waitUntil(() -> shown(pay, R.id.ll_toExchange));
        click(pay, R.id.ll_toExchange);
        ExchangeGoodsActivity e = next(pay, ExchangeGoodsActivity.class);
        assertEquals("兑换券使用", text(e, R.id.tv_title));
        ListView lv = e.findViewById(R.id.lv_exchangeGoods);
        // Rows follow the cart: 旺旺雪饼 (3 bought) at 0 and 海天生抽 (2 bought) at 1.
        View wang = lv.getAdapter().getView(0, null, lv), hai = lv.getAdapter().getView(1, null, lv);
        assertEquals("可用5张兑换券", ((TextView) wang.findViewById(R.id.tv_canExchangeCount)).getText().toString());
        assertEquals("3", ((TextView) wang.findViewById(R.id.tv_exchangeCount)).getText().toString()); // as many as bought
        assertEquals("2", ((TextView) wang.findViewById(R.id.tv_count)).getText().toString());
        // Two taps on plus take the count from 3 to 5, the number of vouchers available.
        wang.findViewById(R.id.tv_jia).performClick();
        wang.findViewById(R.id.tv_jia).performClick();
        assertEquals("5", ((TextView) wang.findViewById(R.id.tv_exchangeCount)).getText().toString());
        assertEquals("¥24.0", ((TextView) wang.findViewById(R.id.tv_money)).getText().toString());
        // A third tap would go past the 5 vouchers and is refused with a toast.
        wang.findViewById(R.id.tv_jia).performClick();
        assertEquals("兑换券不足", toast());
        hai.findViewById(R.id.tv_jian).performClick(); // step = supplySpec 2
        assertEquals("0", ((TextView) hai.findViewById(R.id.tv_exchangeCount)).getText().toString());
        // With a step of 2, one minus takes 2 to 0, and a second minus leaves it at 0 rather than
        // going negative.
        hai.findViewById(R.id.tv_jian).performClick();
        assertEquals("0", ((TextView) hai.findViewById(R.id.tv_exchangeCount)).getText().toString());
        // Going back finishes the page with result 102 and returns the chosen goods; 海天生抽, set to
        // 0, is left out.
        click(e, R.id.tv_back);
        assertTrue(e.isFinishing());
        assertEquals(102, shadowOf(e).getResultCode());
        List<Goods> used = (List<Goods>) shadowOf(e).getResultIntent().getSerializableExtra("alreadyExchangeGoodses");
        assertEquals(1, used.size());
        assertEquals("6901003", used.get(0).getItemNo());
        assertEquals(5, used.get(0).getAlreadyExchange());
        // The result is fed back by hand to the pay page for the request it started, and its list
        // then holds the one chosen item.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent, 102, shadowOf(e).getResultIntent());
        ListView chosen = pay.findViewById(R.id.lv_exchangeGoods);
        assertEquals(1, chosen.getAdapter().getCount());
    }

    @Test
    public void cashierBillsByStateAndCheckingOne() {
        MainActivity main = start(R.id.ll_all);
        click(main, R.id.ll_billChecking);
        AccountCheckingActivity a = next(main, AccountCheckingActivity.class);
        // The first state shown is pending settlement, with a total of 200.5.
        waitUntil(() -> "200.5".equals(text(a, R.id.tv_money)));
        assertEquals("待结算", text(a, R.id.tv_billState));
        assertEquals("待结算账单", text(a, R.id.tv_billCls));
        ListView lv = a.findViewById(R.id.xlv_bill);
        assertEquals("流水单号:", row(lv, 1, R.id.tv_billName));
        assertEquals("LS2405003", row(lv, 1, R.id.tv_billNo));
        assertEquals("120.5", row(lv, 1, R.id.tv_money));
        // The settle button is hidden here and appears later in 未对账.
        assertFalse(shown(a, R.id.tv_account_settle));
        click(a, R.id.iv_left); // from the first state to the last
        assertEquals("已结算", text(a, R.id.tv_billState));
        assertEquals("1200.0", text(a, R.id.tv_money));
        // The states cycle in the order 待结算, 未对账, 已对账, 已结算; left steps back one, so from 已结算 it
        // reaches 已对账 and then 未对账.
        click(a, R.id.iv_left);
        assertEquals("已对账", text(a, R.id.tv_billState));
        click(a, R.id.iv_left);
        assertEquals("未对账", text(a, R.id.tv_billState));
        assertEquals("454.8", text(a, R.id.tv_money));
        assertTrue(shown(a, R.id.tv_account_settle));

        click(a, R.id.tv_account_settle);
        // With no bill picked, settling only shows a toast, and after a short idle the button is
        // enabled again.
        assertEquals("请选择结算的单号！", toast());
        idleFor(10);
        assertTrue(a.findViewById(R.id.tv_account_settle).isEnabled());
        lv.performItemClick(null, 2, 0); // the second bill (row 0 is the list's header)
        click(a, R.id.tv_account_settle);
        // Checking DZ2405002 takes its 98.0 off the unchecked total (454.8 − 356.8), and the
        // server marks it checked.
        waitUntil(() -> "356.8".equals(text(a, R.id.tv_money)) && "对账成功！".equals(toast()));
        assertEquals("checked", field(data.find("bills", "sheetNo", "DZ2405002"), "state"));
        // The list reloads without the checked bill, leaving DZ2405001 first.
        assertEquals("DZ2405001", row(lv, 1, R.id.tv_billNo));
        idleFor(10);
        click(a, R.id.tv_account_settle);                  // the reloaded list has no selection
        assertEquals("请选择结算的单号！", toast());
        assertEquals("checking", field(data.find("bills", "sheetNo", "DZ2405001"), "state"));
        // Right steps forward one state, from 未对账 to 已对账.
        click(a, R.id.iv_right);
        assertEquals("已对账", text(a, R.id.tv_billState));
        assertEquals(2, lv.getAdapter().getCount() - 2); // header and footer around the two bills
    }

    @Test
    public void billCheckFailures() {
        MainActivity main = start(R.id.ll_all);
        click(main, R.id.ll_billChecking);
        AccountCheckingActivity a = next(main, AccountCheckingActivity.class);
        waitUntil(() -> "200.5".equals(text(a, R.id.tv_money)));
        // Right from 待结算 reaches 未对账, the state with the settle button; row 1 is its first bill,
        // DZ2405001.
        click(a, R.id.iv_right);
        ListView lv = a.findViewById(R.id.xlv_bill);
        lv.performItemClick(null, 1, 0);
        synchronized (data) {
            // The picked bill is removed from the server before settling, so the check ends with a
            // not-found toast and the button is enabled again.
            data.list("bills").remove(data.find("bills", "sheetNo", "DZ2405001")); // gone meanwhile
        }
        click(a, R.id.tv_account_settle);
        waitUntil(() -> "该账单号不存在！".equals(toast()));
        assertTrue(a.findViewById(R.id.tv_account_settle).isEnabled());
        // the check fails while the phone is offline: the button comes back too
        server.on("checkBill", r -> {
            throw new IllegalStateException("down");
        });
        // The handler throws and no network is active: the button is disabled while the check is
        // out and enabled again once the network-error toast shows.
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        click(a, R.id.tv_account_settle);
        assertFalse(a.findViewById(R.id.tv_account_settle).isEnabled());
        waitUntil(() -> "网络异常！".equals(toast()));
        assertTrue(a.findViewById(R.id.tv_account_settle).isEnabled());
    }

    @Test
    public void shopMembers() {
        MainActivity main = start(R.id.ll_main);
        click(main, R.id.ll_member);
        VipNoActivity v = next(main, VipNoActivity.class);
        // The count is the server's vips for this branch, 3 at first.
        waitUntil(() -> "3".equals(text(v, R.id.tv_vipNo)));
        assertFalse(shown(v, R.id.rl_progress));
        JsonObject vip = new JsonObject();
        vip.addProperty("branchNo", "100001");
        synchronized (data) {
            data.list("vips").add(vip);
        }
        // Refresh reloads the count; one added record with this branch number makes it 4.
        click(v, R.id.tv_refresh);
        waitUntil(() -> "4".equals(text(v, R.id.tv_vipNo)));
        // When the count request throws, the page shows 0 with a link-failure toast instead of
        // keeping the old 4.
        server.on("getVipSize", r -> {
            throw new IllegalStateException("down");
        });
        click(v, R.id.tv_refresh);
        waitUntil(() -> "0".equals(text(v, R.id.tv_vipNo)) && "网络链接失败".equals(toast()));
    }
}
