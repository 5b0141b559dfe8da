/*
 * Tests the cart screen by reaching it the way a person does: search or a supplier shop, then the
 * cart. The static helpers, shared with PayTest, log in, add goods by search, open the cart, read
 * its per-order views and lines, and follow an order to the settlement screen. Each test seeds or
 * edits the server's rows before start(this), so the app's sync sees the changes. The cart shows
 * one CarContentView per order, and the tests compare its totals, minimum, full-gift hint and
 * pay-button state against prices worked out from the seeded goods.
 */
package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.PayActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.activity.SupplyActivity;
import com.bradavia.jjh.control.ShoppingCarFullGift;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.FullGift;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.view.CarContentView;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The cart (ShoppingCarActivity): its orders, ticking, deleting, emptying, typed counts, full gifts and submitting. */
public class CartTest extends AppTest {

    // ---- helpers shared with PayTest ----

    /** Logs in without the splash ad and waits for the main screen's goods and stock refresh. */
    static MainActivity start(AppTest t) {
        // Switching off the server's adPic flag before logIn keeps the splash from showing an ad
        // first.
        t.data.obj("server").addProperty("adPic", false);
        MainActivity main = t.logIn();
        // gss fills in when the stock refresh has answered. waitForIdleApp then lets the following
        // goods refresh finish, so later searches read a settled goods table.
        waitUntil(() -> !Constant.gss.isEmpty());
        waitForIdleApp(); // the goods refresh that follows the stock rewrites the goods from a pool thread
        return main;
    }

    /** The search screen from the home page's search box. */
    static SearchGoodsActivity search(MainActivity main) {
        // Precondition: the main screen's home page is showing, so the search box is there.
        main.findViewById(R.id.tv_searchGoods).performClick();
        return next(main, SearchGoodsActivity.class);
    }

    /** Searches word and taps "+" times on the row of itemNo. */
    static void add(SearchGoodsActivity s, String word, String itemNo, int times) {
        // Search reads the local goods table, so the item must have been synced there before
        // typing, or the row wait below would time out.
        waitUntil(() -> DataSupport.where("itemno = ?", itemNo).findFirst(Goods.class) != null); // the goods sync has it
        type(s, R.id.et_name, word);
        click(s, R.id.tv_search);
        ListView lv = s.findViewById(R.id.lv_shuju);
        waitUntil(() -> row(lv, itemNo) >= 0);
        // Builds the row view for the item's position and taps its plus button the given number of
        // times.
        View row = lv.getAdapter().getView(row(lv, itemNo), null, lv);
        for (int i = 0; i < times; i++) row.findViewById(R.id.tv_jia).performClick();
    }

    static int row(ListView lv, String itemNo) {
        // Scans the adapter's items for a matching item number and returns -1 when there is no
        // adapter yet or no match. The callers use this as a wait condition.
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++)
            if (itemNo.equals(((Goods) lv.getAdapter().getItem(i)).getItemNo())) return i;
        return -1;
    }

    /** The cart from the search screen's bottom bar, once its full-gift query has answered. */
    static ShoppingCarActivity cart(SearchGoodsActivity s, boolean gifts) {
        // fullGifts is static and outlives a cart screen. Clearing it makes the wait below see
        // only this cart's answer.
        ShoppingCarFullGift.fullGifts.clear();
        click(s, R.id.click_agent_order);
        ShoppingCarActivity car = next(s, ShoppingCarActivity.class);
        if (gifts) waitUntil(() -> !ShoppingCarFullGift.fullGifts.isEmpty());
        // The half second lets the order views lay out and the totals show before the test reads
        // them.
        idleFor(500);
        return car;
    }

    static List<CarContentView> orders(ShoppingCarActivity car) {
        List<CarContentView> list = new ArrayList<>();
        // Each child of ll_content is one order of the cart, in display order.
        ViewGroup content = car.findViewById(R.id.ll_content);
        for (int i = 0; i < content.getChildCount(); i++) list.add((CarContentView) content.getChildAt(i));
        return list;
    }

    /** The row view of line i of an order. */
    static View line(CarContentView order, int i) {
        // getChildAt counts laid-out children from the top of the visible list, so it returns null
        // for a line that has not been laid out.
        ListView lv = order.findViewById(R.id.lv_carGoods);
        return lv.getChildAt(i);
    }

    /** The settlement screen's goods rows as "[gift] name count money". */
    static List<String> payRows(PayActivity pay) {
        ListView lv = pay.findViewById(R.id.lv_goods);
        List<String> rows = new ArrayList<>();
        for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
            View r = lv.getAdapter().getView(i, null, lv);
            // The gift label is prefixed only when it is visible. For example, a gift row reads
            // "[满赠] name 1 ¥0.0", while a paid row has no prefix.
            String gift = r.findViewById(R.id.tv_isGift).getVisibility() == View.VISIBLE ? text(r, R.id.tv_isGift) + " " : "";
            rows.add(gift + text(r, R.id.tv_name) + " " + text(r, R.id.tv_count) + " " + text(r, R.id.tv_money));
        }
        return rows;
    }

    /** Taps the right-hand button of the latest CustomDialog. */
    static void confirm() {
        // Acts on whatever dialog was shown last, so the caller must have just opened one that has
        // a right button.
        dialog().findViewById(R.id.tv_right).performClick();
        idleFor(100);
    }

    /** Submits an order of the cart and follows it to the settlement screen (through the gift chooser if it opens). */
    static PayActivity settle(ShoppingCarActivity car, CarContentView order) {
        // A submit either starts PayActivity directly or first opens the full-gift chooser. The
        // wait accepts either outcome.
        order.findViewById(R.id.tv_toPay).performClick();
        waitUntil(() -> shadowOf(car).peekNextStartedActivity() != null
                || (dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.lv_listFullGift) != null));
        // If the chooser opened instead of a started activity, its sure button accepts the default
        // picks.
        if (shadowOf(car).peekNextStartedActivity() == null) dialog().findViewById(R.id.sure).performClick();
        PayActivity pay = next(car, PayActivity.class);
        idleFor(300);
        return pay;
    }

    private void coldGoods() {
        // Copies an existing goods row so the new item has every field. It changes the item
        // number, name, barcode, price (32.5) and stockType. Rows with stockType "1" show as the
        // cold line in the cart. Call this before start, so the sync includes the new item.
        JsonObject milk = data.find("goods", "itemNo", "6901002").deepCopy();
        milk.addProperty("itemNo", "6907001");
        milk.addProperty("itemName", "光明鲜牛奶");
        milk.addProperty("itemSubno", "6901001100011");
        milk.addProperty("price", 32.5);
        milk.addProperty("stockType", "1");
        data.list("goods").add(milk);
    }

    /** A supplier's shop as the supplier list opens it, adding that supplier's goods. */
    private void supplierGoods(MainActivity main, String supcustNo, String itemNo, int times) {
        // Builds the Supcust from the server's row with Gson and passes it as the "sup" extra, as
        // the supplier list does. The shop is finished after adding, because only the cart entries
        // matter.
        Supcust sup = new Gson().fromJson(data.find("supcusts", "supcustNo", supcustNo), Supcust.class);
        SupplyActivity shop = Robolectric.buildActivity(SupplyActivity.class,
                new Intent(main, SupplyActivity.class).putExtra("sup", sup)).setup().get();
        ListView lv = shop.findViewById(R.id.sup_listV);
        waitUntil(() -> row(lv, itemNo) >= 0);
        View row = lv.getAdapter().getView(row(lv, itemNo), null, lv);
        for (int i = 0; i < times; i++) row.findViewById(R.id.tv_jia).performClick();
        shop.finish();
    }

    // ---- jobs ----

    @Test
    public void cartSplitsIntoNormalColdAndSupplierOrders() {
        // Adds the cold item before start so it is synced. Supplier goods are added first,
        // followed by normal and cold goods from search.
        coldGoods();
        MainActivity main = start(this);
        supplierGoods(main, "S002", "6904003", 3);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 2);
        add(s, "牛奶", "6907001", 1);
        ShoppingCarActivity car = cart(s, true);

        List<CarContentView> orders = orders(car);
        // Three orders: the normal warehouse, the cold one, and supplier S002.
        assertEquals(3, orders.size());
        assertEquals("华东配送中心", text(orders.get(0), R.id.tv_platform));
        assertEquals("¥100", text(orders.get(0), R.id.tv_minMoney));
        // Two colas at 43.2 each make 86.4.
        assertEquals("共¥86.4", text(orders.get(0), R.id.tv_orderPrice));
        assertEquals("满100元送怡宝纯净水1箱", text(orders.get(0), R.id.tv_fullGiftHint));
        // Below the 100 minimum, so the pay button is disabled.
        assertFalse(orders.get(0).findViewById(R.id.tv_toPay).isEnabled());    // 86.4 < 100
        assertEquals("¥50", text(orders.get(1), R.id.tv_minMoney));
        assertEquals("光明鲜牛奶", text(line(orders.get(1), 0), R.id.tv_goodsName));
        assertEquals("冷藏", text(line(orders.get(1), 0), R.id.tv_stocktype));
        assertFalse(orders.get(1).findViewById(R.id.tv_toPay).isEnabled());    // 32.5 < 50
        assertEquals("东方酒水批发", text(orders.get(2), R.id.tv_platform));
        // The supplier's minimum is formatted with one decimal place, unlike the warehouse orders.
        assertEquals("¥300.0", text(orders.get(2), R.id.tv_minMoney));
        assertEquals(View.GONE, orders.get(2).findViewById(R.id.rl_fullGift).getVisibility());
        assertEquals("3", text(car, R.id.tv_orderCount));
        assertEquals("¥310.9", text(car, R.id.tv_allMoney));                   // 86.4 + 32.5 + 4 × 48 (min 2, then +1, +1)
    }

    @Test
    public void tickAndUntickLinesOrAll() {
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 2);
        add(s, "饼干", "6901002", 3);
        ShoppingCarActivity car = cart(s, true);
        CarContentView order = orders(car).get(0);
        // 2 × 43.2 plus 3 × 8.9 = 86.4 + 26.7 = 113.1. That is at least 100, so pay is enabled.
        assertEquals("共¥113.1", text(order, R.id.tv_orderPrice));
        assertTrue(order.findViewById(R.id.tv_toPay).isEnabled());

        // Unticking one line drops it from the order total, the kind count and the cart total, and
        // clears select-all.
        line(order, 1).findViewById(R.id.ll_selector).performClick();        // untick the biscuits
        assertEquals("共¥86.4", text(order, R.id.tv_orderPrice));
        assertEquals("共1种商品", text(order, R.id.tv_goodsTypeCount));
        assertFalse(((CheckBox) order.findViewById(R.id.cb_selectAll)).isChecked());
        assertFalse(order.findViewById(R.id.tv_toPay).isEnabled());
        assertEquals("¥86.4", text(car, R.id.tv_allMoney));

        CheckBox all = order.findViewById(R.id.cb_selectAll);
        all.performClick();                                                   // tick all again
        assertEquals("共¥113.1", text(order, R.id.tv_orderPrice));
        // With nothing ticked, the total and the count are both zero.
        all.performClick();                                                   // untick all
        assertEquals("共¥0.0", text(order, R.id.tv_orderPrice));
        assertEquals("共计0个", text(order, R.id.tv_goodsCount));
    }

    @Test
    public void swipeALineAwayAndEmptyTheCart() {
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 1);
        add(s, "饼干", "6901002", 2);
        ShoppingCarActivity car = cart(s, true);
        CarContentView order = orders(car).get(0);

        // A leftward drag from x 400 to 150 on the first line's item opens its delete button. The
        // 700 ms idle lets the slide finish before the delete button is tapped.
        View item = line(order, 0).findViewById(R.id.ll_item);
        long t = SystemClock.uptimeMillis();
        for (float x : new float[]{400, 380, 200, 150}) {
            item.dispatchTouchEvent(MotionEvent.obtain(t, t, x == 400 ? MotionEvent.ACTION_DOWN
                    : MotionEvent.ACTION_MOVE, x, 50, 0));
        }
        item.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 150, 50, 0));
        idleFor(700);
        line(order, 0).findViewById(R.id.ll_deletelayout).performClick();
        idleFor(700);
        // Deleting removes the line from the static cart and from the local table. What remains is
        // two biscuits: 2 × 8.9 = 17.8.
        assertEquals(1, Constant.buyGoodss.size());
        assertEquals("奥利奥夹心饼干", text(line(order, 0), R.id.tv_goodsName));
        assertNull(DataSupport.where("itemNo = ?", "6904001").findFirst(BuyGoods.class));
        assertEquals("¥17.8", text(car, R.id.tv_allMoney));

        // Confirming the clear empties the static cart and the local table, shows the empty view
        // and hides the bottom bar.
        click(car, R.id.tv_cleanCar);
        assertEquals("确定清除购物车吗？", text(dialog().getWindow().getDecorView(), R.id.tv_messageDown));
        confirm();
        assertTrue(Constant.buyGoodss.isEmpty());
        assertEquals(0, DataSupport.findAll(BuyGoods.class).size());
        assertEquals(View.VISIBLE, car.findViewById(R.id.ll_noGoods).getVisibility());
        assertEquals(View.GONE, car.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void typeACountBeyondTheStock() {
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 1);
        ShoppingCarActivity car = cart(s, true);
        CarContentView order = orders(car).get(0);

        // Tapping the count opens a dialog for typing it. The app then caps 50 at the server's
        // stock of 40: 40 × 43.2 = 1728.0.
        line(order, 0).findViewById(R.id.number_total).performClick();
        ((EditText) dialog().findViewById(R.id.et_buyCount)).setText("50");
        dialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> text(line(order, 0), R.id.number_total).equals("40"));   // the server's stock
        assertEquals(40, Constant.buyGoodss.get(0).getBuyCount());
        assertEquals("共¥1728.0", text(order, R.id.tv_orderPrice));
    }

    @Test
    public void chooseAFullGiftAndCarryItToSettlement() {
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        // 5 × 43.2 = 216.0, which reaches the 200 tier.
        add(s, "可乐", "6904001", 5);                                           // 216.0
        ShoppingCarActivity car = cart(s, true);
        CarContentView order = orders(car).get(0);
        assertEquals("满200元送可口可乐或雪碧1箱", text(order, R.id.tv_fullGiftHint));

        order.findViewById(R.id.tv_searchFullGift).performClick();
        WebView web = dialog().findViewById(R.id.web_full);
        // The hint's details dialog loads the gift page for the tier's sheet number.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/supplyapp/getCup.html?sheetNo=MZ24050001&"));
        dialog().findViewById(R.id.tv_IKnow).performClick();

        order.findViewById(R.id.tv_toPay).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.lv_listFullGift) != null);
        ListView offers = dialog().findViewById(R.id.lv_listFullGift);
        // Three offers. A hidden tv_meet marks an offer the total already reaches, like this 200
        // tier.
        assertEquals(3, offers.getAdapter().getCount());
        View third = offers.getAdapter().getView(2, null, offers);
        assertEquals("200.0元赠品 2组", text(third, R.id.tv_title));
        assertEquals(View.GONE, third.findViewById(R.id.tv_meet).getVisibility());
        // Picks the second gift of the offer in place of its default, then builds the row again
        // after the pick.
        third.findViewById(R.id.ll_select).performClick();                    // 雪碧 instead of 怡宝
        offers.getAdapter().getView(2, null, offers);
        dialog().findViewById(R.id.sure).performClick();

        PayActivity pay = next(car, PayActivity.class);
        assertEquals("满200元送可口可乐或雪碧1箱", text(pay, R.id.tv_fullGiftMessage));
        // The chosen gift reaches settlement as a row priced at zero.
        waitUntil(() -> payRows(pay).contains("[满赠] 雪碧 1 ¥0.0"));
    }

    @Test
    public void submitOnlyTheTickedLinesAfterTheStockCheck() {
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 4);
        add(s, "饼干", "6901002", 2);
        ShoppingCarActivity car = cart(s, true);
        CarContentView order = orders(car).get(0);
        // The biscuits are unticked, so only the cola is submitted.
        line(order, 1).findViewById(R.id.ll_selector).performClick();          // the biscuits stay in the cart
        synchronized (data) {
            // The stock drops on the server after the cart has been built, so only the submit-time
            // check can catch it.
            data.find("goods", "itemNo", "6904001").addProperty("stockQty", 3); // sold meanwhile
        }

        order.findViewById(R.id.tv_toPay).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_messageDown) != null);
        assertEquals("可口可乐 库存不足，您最多可购买: 3.0", text(dialog().getWindow().getDecorView(), R.id.tv_messageDown));
        confirm();
        // Confirming caps the line at the stock in the view and in the local table, and no
        // activity is started.
        assertEquals("3", text(line(orders(car).get(0), 0), R.id.number_total));
        assertEquals(3, DataSupport.where("itemNo = ?", "6904001").findFirst(BuyGoods.class).getBuyCount());
        assertNull(shadowOf(car).peekNextStartedActivity());

        // The second submit passes. Only the ticked line goes: 3 × 43.2 = 129.60, plus the
        // 100-tier gift as a zero-priced row. countN carries the 3.
        PayActivity pay = settle(car, orders(car).get(0));
        waitUntil(() -> payRows(pay).size() == 2);
        assertEquals("[可口可乐 3 ¥129.60, [满赠] 怡宝纯净水 1 ¥0.0]", payRows(pay).toString());
        assertEquals(3, pay.getIntent().getIntExtra("countN", 0));
    }

    // ---- rules ----

    /** Full gifts of the cold warehouse (stockType "2") go with the cold-chain order only; offers above the total can't be picked. */
    @Test
    public void fullGiftsFollowTheirWarehouseAndThreshold() {
        // Every tier is moved to stockType "2" before start, so the cart reads the changed tiers.
        for (JsonObject tier : data.all("fullGifts", null, null)) tier.addProperty("stockType", "2");
        coldGoods();
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 3);
        // 4 × 32.5 = 130.0 in the cold order. Three colas, 129.6, stay in the normal order.
        add(s, "牛奶", "6907001", 4);                                            // 130.0
        ShoppingCarActivity car = cart(s, true);
        CarContentView normal = orders(car).get(0), cold = orders(car).get(1);
        // The normal order hides the gift area, and the cold order shows it.
        assertEquals(View.GONE, normal.findViewById(R.id.rl_fullGift).getVisibility());
        assertEquals(View.VISIBLE, cold.findViewById(R.id.rl_fullGift).getVisibility());
        assertEquals("满200元送可口可乐或雪碧1箱", text(cold, R.id.tv_fullGiftHint));

        cold.findViewById(R.id.tv_toPay).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.lv_listFullGift) != null);
        ListView offers = dialog().findViewById(R.id.lv_listFullGift);
        View first = offers.getAdapter().getView(0, null, offers), second = offers.getAdapter().getView(1, null, offers);
        // The first offer is reached. The second is above 130, so it shows tv_meet and cannot be
        // selected.
        assertEquals(View.GONE, first.findViewById(R.id.tv_meet).getVisibility());
        assertEquals(View.VISIBLE, second.findViewById(R.id.tv_meet).getVisibility());
        assertFalse(second.findViewById(R.id.ll_select).isEnabled());
        offers.getAdapter().getView(0, null, offers);
        dialog().findViewById(R.id.sure).performClick();
        PayActivity coldPay = next(car, PayActivity.class);
        waitUntil(() -> payRows(coldPay).size() == 2);
        assertEquals("[光明鲜牛奶 4 ¥130.00, [满赠] 怡宝纯净水 1 ¥0.0]", payRows(coldPay).toString());

        // The normal order goes straight to settlement without a gift row.
        PayActivity pay = settle(car, normal);                                   // no chooser, and no gift of the cold order
        waitUntil(() -> !payRows(pay).isEmpty());
        assertEquals("[可口可乐 3 ¥129.60]", payRows(pay).toString());
    }

    /** A daily-limited special (SD) can't be ordered beyond today's limit less what the shop bought today. */
    @Test
    public void dailyLimitOfASpecialStopsTheSubmit() {
        // The special runs for today only, with a limit of 5 at price 6.9.
        String today = java.time.LocalDate.now().toString();
        JsonObject biscuits = data.find("goods", "itemNo", "6901002");
        biscuits.addProperty("promotionSheetNo", "SD24050002");
        biscuits.addProperty("promotionPrice", 6.9);
        biscuits.addProperty("limitedQty", 5);
        biscuits.addProperty("startDate", today + " 00:00:00");
        biscuits.addProperty("endDate", today + " 23:59:59");
        // A copied order of today that bought 2 under the same promotion sheet. The limit check
        // counts it.
        JsonObject earlier = data.find("orders", "orderNo", "YH2405002").deepCopy();
        earlier.addProperty("orderNo", "YH2405003");
        data.list("orders").add(earlier);
        data.list("orderDetails").add(new Gson().toJsonTree(java.util.Map.of(
                "orderNo", "YH2405003", "itemNo", "6901002", "yhQty", 2, "promotionNo", "SD24050002")));
        MainActivity main = start(this);
        SearchGoodsActivity s = search(main);
        add(s, "可乐", "6904001", 3);
        add(s, "饼干", "6901002", 4);
        ShoppingCarActivity car = cart(s, true);
        // 3 × 43.2 + 4 × 6.9 = 129.6 + 27.6 = 157.2.
        assertEquals("共¥157.2", text(orders(car).get(0), R.id.tv_orderPrice));   // 129.6 + 4 × 6.9

        // 4 exceeds 5 − 2 = 3, so the submit shows the limit message instead of settling.
        orders(car).get(0).findViewById(R.id.tv_toPay).performClick();
        waitUntil(() -> dialog() != null && dialog().isShowing() && dialog().findViewById(R.id.tv_messageUp) != null);
        assertEquals("奥利奥夹心饼干 今日限购数量5 您已购买2\n", text(dialog().getWindow().getDecorView(), R.id.tv_messageUp));
        // Waits a moment so that a late activity start would be caught by the assertion.
        idleFor(500);
        assertNull(shadowOf(car).peekNextStartedActivity());
    }
}
