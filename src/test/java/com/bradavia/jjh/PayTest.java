/*
 * Places new orders from the cart and checks the settle screen's amounts, each payment method and
 * what lands in the shared data store. It also covers the order-placed, order-detail, WeChat
 * result, YeePay and stored-value screens. settleGoods() goes through search, cart and settle
 * using CartTest's helpers, then waits until the balance, goods rows, full-reduction row and
 * coupon state have all arrived; submit() then presses the order button and follows it to
 * OrderOkActivity. Store reads go through order() and lastOrder(), which hold the lock on data,
 * and num() turns a stored field into a double for exact comparisons. The oil costs 62.0 a unit,
 * so 5, 6 and 7 units come to 310.0, 372.0 and 434.0.
 */
package com.bradavia.jjh;

import static com.bradavia.jjh.CartTest.add;
import static com.bradavia.jjh.CartTest.cart;
import static com.bradavia.jjh.CartTest.confirm;
import static com.bradavia.jjh.CartTest.orders;
import static com.bradavia.jjh.CartTest.payRows;
import static com.bradavia.jjh.CartTest.search;
import static com.bradavia.jjh.CartTest.settle;
import static com.bradavia.jjh.CartTest.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.ChoiceCouponsActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.OrderOkActivity;
import com.bradavia.jjh.activity.PayActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.activity.StoreActivity;
import com.bradavia.jjh.activity.StoreDetailsActivity;
import com.bradavia.jjh.activity.YeePayActivity;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.view.XListView;
import com.bradavia.jjh.wxapi.WXPayEntryActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.LocalDate;
import java.util.List;

import standin.Data;

/** Settling an order (PayActivity), every payment method, the order-placed screen and the stored-value screens. */
public class PayTest extends AppTest {

    /** Logs in, puts n of itemNo in the cart through the search, and settles the normal order. */
    private PayActivity settleGoods(String word, String itemNo, int n) {
        // start() logs in; search(), add() and cart() come from CartTest and put n units in the
        // cart before opening it.
        SearchGoodsActivity s = search(start(this));
        add(s, word, itemNo, n);
        ShoppingCarActivity car = cart(s, true);
        // Only the cart's first order group is settled.
        PayActivity pay = settle(car, orders(car).get(0));
        // The settle screen fills its parts in from separate answers. The coupon condition accepts
        // either a chosen coupon or the visible no-coupon row, because some carts have no coupon
        // that fits.
        waitUntil(() -> text(pay, R.id.tv_stored).startsWith("我的余额") && !payRows(pay).isEmpty()
                && pay.findViewById(R.id.rl_mj).getVisibility() == View.VISIBLE
                && (!text(pay, R.id.coupons_no).isEmpty() || pay.findViewById(R.id.ll_noUseCoupons).getVisibility() == View.VISIBLE));
        // A further idle lets recalculations started by those answers finish before the test reads
        // any amount.
        idleFor(500);
        return pay;
    }

    /** Submits with the chosen method and follows the order to the order-placed screen. */
    private OrderOkActivity submit(Activity pay) {
        // A method must already be picked; the helper expects the order-placed screen to be the
        // next one started.
        click(pay, R.id.click_agent_order);
        return next(pay, OrderOkActivity.class);
    }

    private JsonObject order(String orderNo) {
        // Locks data so the lookup does not run at the same time as other code synchronizing on
        // the same object.
        synchronized (data) {
            return data.find("orders", "orderNo", orderNo);
        }
    }

    private static double num(JsonObject o, String field) {
        // Fields come back as strings, and parsing them lets assertions compare with a delta of 0.
        return Double.parseDouble(Data.s(o, field));
    }

    @Test
    public void settleWithFullReductionAndCouponAndPayByStoredValue() {
        PayActivity pay = settleGoods("金龙鱼", "6902001", 5);                      // 310.0
        assertEquals("[金龙鱼调和油 5 ¥310.00, [满赠] 怡宝纯净水 1 ¥0.0]", payRows(pay).toString());
        assertEquals("满200.0减15.0元", text(pay, R.id.tv_mjTiaojian));
        assertEquals("C24050001", text(pay, R.id.coupons_no));                    // the largest that fits: 20 of 200
        assertEquals("¥35.0", text(pay, R.id.youhui_price));
        assertEquals("我的余额 ¥300.0", text(pay, R.id.tv_stored));

        click(pay, R.id.ll_stored);
        assertEquals("储值支付 :", text(pay, R.id.tv_payType));
        // 310 − 15 reduction − 20 coupon = 275, which fits in the 300.0 balance.
        assertEquals("¥275.0", text(pay, R.id.tv_payMoney));
        type(pay, R.id.et_memo, "下午送货");
        OrderOkActivity ok = submit(pay);
        String orderNo = text(ok, R.id.tv_orderNo);
        assertEquals("¥275.0", text(ok, R.id.tv_orderMoney));

        JsonObject o = order(orderNo);
        assertEquals("2", Data.s(o, "payWay"));
        assertEquals("1", Data.s(o, "acctFlag"));
        assertEquals("下午送货", Data.s(o, "memo"));
        assertEquals(310.0, num(o, "sheetAmt"), 0);
        assertEquals(275.0, num(o, "czPayAmt"), 0);
        assertEquals(15.0, num(o, "discountAmt"), 0);
        assertEquals(20.0, num(o, "couponsAmt"), 0);
        // The order has two detail lines: the oil and the gifted water shown among the pay rows.
        assertEquals(2, data.all("orderDetails", "orderNo", orderNo).size());
        // 300 − 275 leaves 25.
        assertEquals(25.0, num(data.obj("accounts").getAsJsonObject("100001"), "availableCzAmt"), 0);
        assertEquals("3", Data.s(data.find("coupons", "couponsNo", "C24050001"), "status"));
        // Placing the order empties the static list of goods being bought.
        assertTrue(Constant.buyGoodss.isEmpty());

        click(ok, R.id.btn_checkOrder);                                           // open the order
        // The order-placed screen starts the detail screen through an intent. The test waits for
        // that intent and then builds the detail activity from it.
        waitUntil(() -> shadowOf(ok).peekNextStartedActivity() != null);
        Intent detail = shadowOf(ok).getNextStartedActivity();
        assertEquals(B2BOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(orderNo, ((Master) detail.getSerializableExtra("master")).getOrderNo());
        B2BOrderDetailActivity d = Robolectric.buildActivity(B2BOrderDetailActivity.class, detail).setup().get();
        assertEquals("服务商: 华东配送中心", text(d, R.id.tv_facilitatorName));      // the distribution centre's, and its phone
        assertEquals("400-800-1234", text(d, R.id.tv_tel));
        assertEquals(View.GONE, d.findViewById(R.id.rl_czPay).getVisibility());     // a row of mixed payments only
        click(d, R.id.tv_right);
        ListView flow = d.findViewById(R.id.lv_orderState);
        waitUntil(() -> flow.getAdapter() != null);
        // A new order's status flow has a single step.
        assertEquals(List.of("已提交"), rows(flow, R.id.tb_tijiaosuccess));
    }

    /** Buying 6 of a goods whose centre gives 1 for every 6: the gift is shown and ordered. */
    @Test
    public void buyGiftShownAndOrdered() {
        PayActivity pay = settleGoods("德芙", "6906002", 3);                       // 3 × 2 a box, its order limit
        assertTrue(payRows(pay).toString(), payRows(pay).contains("[买赠] 德芙丝滑牛奶巧克力 1 ¥0.0"));
        click(pay, R.id.ll_arrival);
        OrderOkActivity ok = submit(pay);
        List<String> gifts = new java.util.ArrayList<>();
        for (JsonObject l : data.all("orderDetails", "orderNo", text(ok, R.id.tv_orderNo)))
            if ("2".equals(Data.s(l, "itemType"))) gifts.add(Data.s(l, "itemNo") + " " + Data.s(l, "yhQty") + " " + Data.s(l, "promotionNo"));
        // Gift lines carry itemType "2"; the expected line is 1 unit of the same goods under
        // promotion BG24050001.
        assertTrue(gifts.toString(), gifts.contains("6906002 1.0 BG24050001"));
    }

    /** Another coupon from the list; a bundle coupon's threshold leaves the bundle goods out. */
    @Test
    public void chooseAnotherCoupon() {
        JsonObject oil = data.find("goods", "itemNo", "6902001");
        oil.addProperty("promotionSheetNo", "BD24050009");                      // sold as a bundle today
        // Start and end dates bracket today, so the bundle promotion is current when the cart is
        // settled.
        oil.addProperty("startDate", LocalDate.now() + " 00:00:00");
        oil.addProperty("endDate", LocalDate.now() + " 23:59:59");
        oil.addProperty("modifyDate", Data.now());
        PayActivity pay = settleGoods("金龙鱼", "6902001", 5);
        // The automatic choice is still the 20-of-200 coupon.
        assertEquals("C24050001", text(pay, R.id.coupons_no));

        click(pay, R.id.ll_seeCoupon);
        ChoiceCouponsActivity choice = next(pay, ChoiceCouponsActivity.class);
        ListView lv = choice.findViewById(R.id.lv_coupon);
        waitUntil(() -> lv.getAdapter() != null);
        int bundle = -1, small = -1;
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String condition = text(row, R.id.cp_conditions);
            // A visible bundle mark identifies the bundle coupon, and its index is kept for the
            // click that must not close the chooser.
            boolean bundling = row.findViewById(R.id.tv_bunding).getVisibility() == View.VISIBLE;
            if (bundling) bundle = i;
            if (condition.equals("满100.0元可抵10.0元")) small = i;
            // 310 reaches every threshold up to 300; a bundle coupon's leaves the 310 of bundle goods out
            boolean usable = !bundling && !condition.startsWith("满500");
            assertEquals(condition, usable ? "本次可用" : "本次不可用", text(row, R.id.tv_isuse));
        }
        // Picking an unusable coupon leaves the chooser open; picking the 10-of-100 one closes it
        // with a result.
        lv.performItemClick(null, bundle, bundle);
        assertTrue(!choice.isFinishing());
        lv.performItemClick(null, small, small);
        assertTrue(choice.isFinishing());
        // Robolectric does not deliver the chooser's result itself, so it is passed back to the
        // pay screen with the intent and result code it was started with.
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivityForResult().intent,
                shadowOf(choice).getResultCode(), shadowOf(choice).getResultIntent());
        idleFor(100);
        assertEquals("满100.0元优惠10.0元", text(pay, R.id.coup_tiaojian));
        // 15 reduction + 10 coupon = 25, and 310 − 25 = 285.
        assertEquals("¥25.0", text(pay, R.id.youhui_price));
        assertTrue(text(pay, R.id.total_moneny).startsWith("¥285.0"));
    }

    @Test
    public void exchangeVouchersAndCashOnDelivery() {
        JsonObject voucher = new JsonObject();
        voucher.addProperty("branchNo", "100001");
        voucher.addProperty("flowNo", "DH24050001");
        voucher.addProperty("batchNo", "PC2405");
        voucher.addProperty("itemNo", "6902001");
        voucher.addProperty("couponsQnty", 2);
        voucher.addProperty("alreadyQnty", 0);
        voucher.addProperty("validStartDate", LocalDate.now().minusDays(1) + " 00:00:00");
        voucher.addProperty("validEndDate", LocalDate.now().plusDays(30) + " 23:59:59");
        // An exchange voucher for 2 units of the oil, valid from yesterday until 30 days from now.
        data.list("meetingCoupons").add(voucher);
        PayActivity pay = settleGoods("金龙鱼", "6902001", 6);                      // 372.0, 2 exchanged
        assertEquals("有可用兑换券", text(pay, R.id.tv_isExchange));
        assertEquals("2", text(pay, R.id.tv_exchangeCount));
        // 2 × 62 = 124 is exchanged, leaving 372 − 124 = 248 to buy.
        assertEquals("¥124.0", text(pay, R.id.tv_exchangeMoney));
        assertEquals("¥248.0", text(pay, R.id.tv_buyGoodsMoney));
        assertEquals("优惠15.0元", text(pay, R.id.tv_mjAmt));

        click(pay, R.id.ll_arrival);
        assertEquals("货到付款", text(pay, R.id.tv_cancelMJ));
        // Cash on delivery drops both the coupon and the full reduction, which is why the stored
        // order shows 248 due and no coupon amount.
        assertEquals("¥0.0", text(pay, R.id.youhui_price));
        OrderOkActivity ok = submit(pay);
        JsonObject o = order(text(ok, R.id.tv_orderNo));
        assertEquals("0", Data.s(o, "payWay"));
        assertEquals(248.0, num(o, "codPayAmt"), 0);
        assertEquals(0.0, num(o, "couponsAmt"), 0);
        // The voucher object added to the list is changed in place, so its couponsQnty is read
        // back directly: using 2 of 2 leaves 0.
        assertEquals(0, num(voucher, "couponsQnty"), 0);                          // both vouchers used
        // A log row keyed by the new order's number records the 2 units taken.
        assertEquals(2, num(data.find("meetingCouponLogs", "sheetNo", Data.s(o, "orderNo")), "buyQty"), 0);
    }

    @Test
    public void storedValueRefusedThenMixedWithCashOnDelivery() {
        PayActivity pay = settleGoods("金龙鱼", "6902001", 7);                      // 434.0, to pay 399.0
        click(pay, R.id.ll_stored);
        // 399 exceeds the 300 balance, so stored value alone is refused and no method is chosen.
        assertEquals("账户余额不足", toast());
        assertEquals("", text(pay, R.id.tv_payType));                               // not chosen

        click(pay, R.id.ll_arrival);
        // Choosing cash on delivery brings up the row for combining stored value with it.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.ll_useStored_external).getVisibility());
        click(pay, R.id.ll_useStored);
        assertEquals("¥300.0", text(pay, R.id.tv_czMoney));
        assertEquals("¥134.0", text(pay, R.id.tv_payMoney));                      // 434 − 300
        OrderOkActivity ok = submit(pay);
        JsonObject o = order(text(ok, R.id.tv_orderNo));
        assertEquals("4", Data.s(o, "payWay"));
        assertEquals(300.0, num(o, "czPayAmt"), 0);
        assertEquals(134.0, num(o, "codPayAmt"), 0);
        // The whole 300 balance is spent.
        assertEquals(0.0, num(data.obj("accounts").getAsJsonObject("100001"), "availableCzAmt"), 0);
    }

    @Test
    public void weChatNotInstalledLeavesTheOrderUnpaid() {
        PayActivity pay = settleGoods("可乐", "6904001", 3);                        // 129.6 − 10 − 5
        click(pay, R.id.rl_weixin);
        OrderOkActivity ok = submit(pay);
        // Without WeChat on the device the order is still placed, and the toast says so.
        assertEquals("订单已提交，没有安装微信", toast());
        String orderNo = text(ok, R.id.tv_orderNo);
        JsonObject o = order(orderNo);
        assertEquals("WX", Data.s(o, "onlinePayway"));
        assertEquals("0", Data.s(o, "acctFlag"));
        // 114.6 = 129.6 − 10 − 5, all of it due online.
        assertEquals(114.6, num(o, "onlinePayAmt"), 0);

        // WeChat's answer comes back to its entry screen: not paid.
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", -1)).setup().get();
        assertEquals("支付失败", text(entry, R.id.tv_isPayOK));
        assertEquals(orderNo, text(entry, R.id.tv_orderNo));
    }

    @Test
    public void alipayAnswersNotPaid() {
        PayActivity pay = settleGoods("薯片", "6901001", 26);                      // first-order special at 3.9
        ListView lv = pay.findViewById(R.id.lv_goods);
        // The first row's unit price is the special 3.9, and 26 × 3.9 = 101.40.
        assertEquals("¥3.9", text(lv.getAdapter().getView(0, null, lv), R.id.tv_price));
        assertEquals("[乐事薯片原味 26 ¥101.40, [满赠] 怡宝纯净水 1 ¥0.0]", payRows(pay).toString());
        click(pay, R.id.rl_alipay);
        OrderOkActivity ok = submit(pay);                                         // the real PayTask answers without a payment service
        // The toast reports the failure, while the order is kept with Alipay as its online method
        // and acctFlag "0".
        assertEquals("支付失败", toast());
        JsonObject o = order(text(ok, R.id.tv_orderNo));
        assertEquals("ZFB", Data.s(o, "onlinePayway"));
        assertEquals("0", Data.s(o, "acctFlag"));
    }

    @Test
    public void yeePayPageLeadsBackToTheUnpaidOrder() {
        data.obj("settings").addProperty("fastPay", "1");
        PayActivity pay = settleGoods("可乐", "6904001", 3);
        click(pay, R.id.ll_yeepay);
        click(pay, R.id.click_agent_order);
        YeePayActivity yee = next(pay, YeePayActivity.class);
        WebView wv = yee.findViewById(R.id.wv);
        waitUntil(() -> shadowOf(wv).getLastLoadedUrl() != null);
        // The YeePay page opens with the number of the order just created, taken from the end of
        // the orders list.
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/yeepay/pay.html?sheetNo=" + Data.s(lastOrder(), "orderNo")));

        Object jsObj = shadowOf(wv).getJavascriptInterface("jsObj");              // the page's 查看订单
        try {
            // The bridge method is found by reflection and made accessible, then called as the
            // page would call it. Reflection failures are rethrown as AssertionError, so the test
            // fails without having to declare checked exceptions.
            java.lang.reflect.Method toActivity = jsObj.getClass().getMethod("toActivity", boolean.class);
            toActivity.setAccessible(true);
            toActivity.invoke(jsObj, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitUntil(() -> shadowOf(yee).peekNextStartedActivity() != null);
        // The started detail screen gets the order as a Master extra, still marked YEE with
        // acctFlag "0".
        Master master = (Master) shadowOf(yee).getNextStartedActivity().getSerializableExtra("master");
        assertEquals("YEE", master.getOnlinePayway());
        assertEquals("0", master.getAcctFlag());
    }

    private JsonObject lastOrder() {
        synchronized (data) {
            // Takes the last element of the orders list, which is the newest order when orders are
            // appended.
            return data.list("orders").get(data.list("orders").size() - 1).getAsJsonObject();
        }
    }

    @Test
    public void storedValueBalanceAndMovementsPageByPage() {
        // Adds 25 movements of −10.0 each, dated 50 days back and numbered YH2403001 to YH2403025,
        // so the details list needs more than one page.
        for (int i = 1; i <= 25; i++) {
            JsonObject f = new JsonObject();
            f.addProperty("branchNo", "100001");
            f.addProperty("sheetNo", String.format("YH2403%03d", i));
            f.addProperty("busiAmt", -10.0);
            f.addProperty("busiFrozenAmt", 0.0);
            f.addProperty("memo", "订单支付");
            f.addProperty("createDate", LocalDate.now().minusDays(50) + String.format(" 10:%02d:00", i));
            data.list("accountFlows").add(f);
        }
        // minCzAmt is shown as the credit amount on the stored-value screen.
        data.obj("accounts").getAsJsonObject("100001").addProperty("minCzAmt", 50.0);
        MainActivity main = start(this);
        click(main, R.id.ll_all);
        // Lets the tab switch finish before the balance row is tapped.
        idleFor(500);
        click(main, R.id.ll_accountBalance);
        StoreActivity store = next(main, StoreActivity.class);
        waitUntil(() -> text(store, R.id.tv_balanceMoney).equals("300.0"));
        assertEquals("50.0", text(store, R.id.tv_creditMoney));

        click(store, R.id.tv_stored_detail);
        StoreDetailsActivity details = next(store, StoreDetailsActivity.class);
        XListView lv = details.findViewById(R.id.xlv_details);
        waitUntil(() -> lv.getAdapter().getCount() >= 22);                        // 20 rows + header and footer
        View first = lv.getAdapter().getView(1, null, lv);
        assertEquals("YH2404017", text(first, R.id.tv_sheetNo));                  // newest first
        assertEquals("-175.5", text(first, R.id.tv_busiamt));
        // The added movements sort after the existing newest one, so the latest of them, at 10:25,
        // comes second.
        assertEquals("YH2403025", text(lv.getAdapter().getView(2, null, lv), R.id.tv_sheetNo));
        details.onLoadMore();                                                     // pulled up to the end
        waitUntil(() -> lv.getAdapter().getCount() == 29);                        // 27 movements
        // Index 0 is the header and 28 the footer, so index 27 is the last of the 27 movements.
        assertEquals("+475.5", text(lv.getAdapter().getView(27, null, lv), R.id.tv_busiamt));
    }

    /** Cash on delivery takes no discount; a fee is charged only for the method it was computed for. */
    @Test
    public void discountsAndFeesFollowTheMethod() {
        data.obj("settings").addProperty("wxPayRateOpen", "1");
        data.obj("settings").addProperty("wxPayRate", 0.6);
        PayActivity pay = settleGoods("金龙鱼", "6902001", 5);                      // 310 − 20 − 15
        click(pay, R.id.ll_arrival);
        assertEquals("¥0.0", text(pay, R.id.youhui_price));
        // On delivery neither the 20 coupon nor the 15 reduction applies, so the total stays at
        // 310.
        assertTrue(text(pay, R.id.total_moneny).startsWith("¥310.0"));
        click(pay, R.id.rl_weixin);
        assertEquals("¥275.0", text(pay, R.id.tv_payMoney));
        click(pay, R.id.click_agent_order);
        // At the 0.6 percent rate, 275 / 0.994 − 275 = 1.66.
        assertEquals("手续费:1.66", text(dialog().getWindow().getDecorView(), R.id.tv_messageDown));
        dialog().findViewById(R.id.tv_left).performClick();                      // not with a fee

        // Unticking the coupon leaves only the 15 reduction: 310 − 15 = 295.
        click(pay, R.id.coups_check);                                             // no coupon either
        click(pay, R.id.ll_stored);
        assertEquals("¥295.0", text(pay, R.id.tv_payMoney));
        OrderOkActivity ok = submit(pay);
        JsonObject o = order(text(ok, R.id.tv_orderNo));
        // The fee was declined and the method changed, so no fee is stored with the order.
        assertEquals(0.0, num(o, "poundage"), 0);
        assertEquals(0.0, num(o, "couponsAmt"), 0);
        assertEquals(295.0, num(o, "czPayAmt"), 0);
    }
}
