/*
 * Drives the re-payment screen for orders already placed but not yet paid. Each test opens an
 * order from the unpaid list through again(), picks a payment method and submits. It then checks
 * what the screen showed and what was written to the shared data store, read back through order()
 * and balance(). Branch 100001 starts with a stored-value balance of 300.0, so for example paying
 * 86.4 from it leaves 213.6. Within one test the login is kept in the main field, so opening the
 * same order a second time reuses the logged-in MainActivity.
 */
package com.bradavia.jjh;

import static com.bradavia.jjh.OrderTest.dialogButton;
import static com.bradavia.jjh.OrderTest.open;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.AgainPayActivity;
import com.bradavia.jjh.activity.B2BIndentActivity;
import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.ChoiceCouponsActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.OrderOkActivity;
import com.bradavia.jjh.activity.YeePayActivity;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.Data;

/** Paying an unpaid B2B order again (AgainPayActivity). */
public class PayAgainTest extends AppTest {
    /**
     * Set by the first again() call of a test. JUnit creates a new instance for every test method,
     * so each test logs in once and its later calls reuse that login.
     */
    private MainActivity main;

    @Before
    public void start() {
        // Runs before every test, so the server's adPic flag is false whenever a screen is opened.
        data.obj("server").addProperty("adPic", false);
    }

    @Test
    public void payByStoredValueMovesTheOrderToAwaitingDelivery() {
        AgainPayActivity a = again("YH2405002");
        assertEquals("¥86.4元", text(a, R.id.total_moneny));
        // Stored value alone is accepted because 86.4 fits in the 300.0 balance; the balance
        // asserted at the end is 300.0 − 86.4 = 213.6.
        click(a, R.id.ll_stored);
        assertEquals("储值支付 :", text(a, R.id.tv_payType));
        click(a, R.id.click_agent_order);
        dialog("订单支付成功");
        dialogButton("返回订单列表");
        // The dialog leads to the order list, whose adapter is filled asynchronously, hence the
        // wait before reading its rows.
        B2BIndentActivity list = next(a, B2BIndentActivity.class);
        waitUntil(() -> ((ListView) list.findViewById(R.id.lv_buyIndent)).getAdapter() != null);
        assertEquals("待收货", text(list, R.id.tv_title));
        assertTrue(rows(list.findViewById(R.id.lv_buyIndent), R.id.tv_orderNo).contains("YH2405002"));
        JsonObject o = order("YH2405002");
        // payWay "2" and acctFlag "1" are the values this flow writes for a stored-value payment.
        assertEquals("2", Data.s(o, "payWay"));
        assertEquals("1", Data.s(o, "acctFlag"));
        assertEquals(213.6, balance(), 0.001);
    }

    @Test
    public void payAMixedOrderCashOnDelivery() {
        AgainPayActivity a = again("YH2405006");
        // YH2405006 already carries 50.0 taken from stored value, so the stored-value-only row is
        // hidden and 79.6 is what remains.
        assertEquals("50.0", text(a, R.id.tv_useHunhe));
        assertEquals(View.GONE, a.findViewById(R.id.ll_stored).getVisibility());
        assertEquals("¥79.6", text(a, R.id.total_moneny));
        click(a, R.id.ll_arrival);
        // Cash on delivery leaves the total as it was and shows no discount.
        assertEquals("¥79.6", text(a, R.id.total_moneny));
        assertEquals("¥0.0", text(a, R.id.youhui_price));
        click(a, R.id.click_agent_order);
        dialog("订单支付成功");
        JsonObject o = order("YH2405006");
        assertEquals("4", Data.s(o, "payWay"));
        assertEquals("79.6", Data.s(o, "codPayAmt"));
        assertEquals("1", Data.s(o, "approveFlag"));
        // The balance stays at 300.0 because settling on delivery takes nothing more from stored
        // value.
        assertEquals(300.0, balance(), 0.001);
        dialogButton("返回订单列表");
        B2BIndentActivity list = next(a, B2BIndentActivity.class);
        waitUntil(() -> ((ListView) list.findViewById(R.id.lv_buyIndent)).getAdapter() != null);
        assertTrue(rows(list.findViewById(R.id.lv_buyIndent), R.id.tv_orderNo).contains("YH2405006"));
    }

    @Test
    public void payMixedOnlineStaysUnpaidAndIsPaidAgainOnline() {
        AgainPayActivity a = again("YH2405007");
        // The row for adding stored value to an online payment appears only after an online method
        // such as WeChat is picked.
        assertEquals(View.GONE, a.findViewById(R.id.ll_useStored_external).getVisibility());
        click(a, R.id.rl_weixin);
        assertEquals(View.VISIBLE, a.findViewById(R.id.ll_useStored_external).getVisibility());
        click(a, R.id.ll_useStored);
        assertEquals("¥300.0", text(a, R.id.tv_czMoney));
        // 381.0 owed minus the whole 300.0 balance leaves 81.0 for WeChat.
        assertEquals("¥81.0", text(a, R.id.tv_payMoney));
        click(a, R.id.click_agent_order);
        // WeChat is not installed on the test device, so only a toast appears. The order is still
        // written with its online part, and the balance is spent.
        waitUntil(() -> ShadowToast.showedToast("没有安装微信"));
        JsonObject o = order("YH2405007");
        assertEquals("4", Data.s(o, "payWay"));
        assertEquals("WX", Data.s(o, "onlinePayway"));
        assertEquals("81.0", Data.s(o, "onlinePayAmt"));
        assertEquals("0", Data.s(o, "acctFlag"));
        assertEquals(0.0, balance(), 0.001);

        AgainPayActivity b = again("YH2405007"); // still to pay, now a mixed order
        // The reopened screen shows the 300.0 already taken from stored value and asks only for
        // the remaining 81.0.
        assertEquals("300.0", text(b, R.id.tv_useHunhe));
        click(b, R.id.rl_alipay);
        assertEquals("¥81.0", text(b, R.id.total_moneny));
        click(b, R.id.click_agent_order);
        next(b, OrderOkActivity.class); // the Alipay SDK can't pay here
        assertTrue(ShadowToast.showedToast("支付失败"));
        // The retry changes the online method to Alipay, while acctFlag stays "0" and the balance
        // is not given back.
        assertEquals("ZFB", Data.s(order("YH2405007"), "onlinePayway"));
        assertEquals("0", Data.s(order("YH2405007"), "acctFlag"));
        assertEquals(0.0, balance(), 0.001);
    }

    @Test
    public void payASalesmansOrderOnlineWithCouponAndFullReduction() {
        AgainPayActivity a = again("YW2405005");
        // The coupon and the full reduction are applied after the screen opens, so the test waits
        // for their combined 35.0: a 20 coupon plus a 15 reduction.
        waitUntil(() -> "¥35.0".equals(text(a, R.id.youhui_price)));
        assertEquals("满200.0减15.0元", text(a, R.id.tv_mjTiaojian));
        assertEquals("C24050001", text(a, R.id.coupons_no));
        click(a, R.id.ll_yeepay);
        click(a, R.id.click_agent_order);
        YeePayActivity yee = next(a, YeePayActivity.class);
        WebView wv = yee.findViewById(R.id.wv);
        waitUntil(() -> shadowOf(wv).getLastLoadedUrl() != null);
        // YeePay is a web page, so the check is made on the URL the WebView loaded, which carries
        // the order number.
        assertTrue(shadowOf(wv).getLastLoadedUrl().endsWith("/yeepay/pay.html?sheetNo=YW2405005"));
        JsonObject o = order("YW2405005");
        assertEquals("YEE", Data.s(o, "onlinePayway"));
        // 261.0 − 20 coupon − 15 reduction = 226.0.
        assertEquals("226.0", Data.s(o, "realPayAmt"));
        assertEquals("C24050001", Data.s(o, "couponsNo"));
        assertEquals("MJ24050002", Data.s(o, "mjSheetNo"));
        assertEquals("0", Data.s(o, "acctFlag"));
        // After the online payment the chosen coupon's status reads "3".
        assertEquals("3", Data.s(data.find("coupons", "couponsNo", "C24050001"), "status"));
    }

    @Test
    public void amountsFollowMethodCouponAndFullReduction() {
        keepOnly("coupons", "couponsNo", "C24050001", "C24050002", "C24050003"); // the shop's unused coupons: 20/200, 10/100, 50/500
        AgainPayActivity a = again("YW2405005");
        waitUntil(() -> "¥35.0".equals(text(a, R.id.youhui_price))); // the coupon and the full reduction are in
        click(a, R.id.ll_arrival); // cash on delivery: no coupon, no full reduction
        // 261.0 is the full amount with no reduction at all.
        assertEquals("¥261.0", text(a, R.id.total_moneny));
        assertEquals("¥0.0", text(a, R.id.youhui_price));
        assertEquals("货到付款", text(a, R.id.tv_cancelMJ));
        click(a, R.id.rl_alipay);
        assertEquals("¥246.0", text(a, R.id.total_moneny)); // the coupon was unticked under cash on delivery
        ((CheckBox) a.findViewById(R.id.coups_check)).setChecked(true);
        // Ticking the box starts a recalculation, so the looper is idled before reading: 261 − 15
        // − 20 = 226.
        idleFor(100);
        assertEquals("¥226.0", text(a, R.id.total_moneny));
        assertEquals("¥35.0", text(a, R.id.youhui_price));

        click(a, R.id.ll_seeCoupon);
        ChoiceCouponsActivity c = next(a, ChoiceCouponsActivity.class);
        ListView lv = c.findViewById(R.id.lv_coupon);
        waitUntil(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        lv.performItemClick(null, 2, 2); // 满500减50: out of reach for 261
        assertFalse(c.isFinishing());
        lv.performItemClick(null, 1, 1); // 满100减10
        assertTrue(c.isFinishing());
        // Robolectric does not pass results between activities by itself, so the chooser's result
        // intent is handed to the pay screen with request code 101.
        shadowOf(a).receiveResult(c.getIntent(), 101, shadowOf(c).getResultIntent());
        idleFor(100);
        assertEquals("C24050002", text(a, R.id.coupons_no));
        // 261 − 15 reduction − 10 coupon = 236.
        assertEquals("¥236.0", text(a, R.id.total_moneny));
        click(a, R.id.click_agent_order); // picking a coupon clears the method
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        click(a, R.id.ll_stored);
        assertEquals("储值支付 :", text(a, R.id.tv_payType));
        // With stored value alone chosen, the row for combining stored value with another method
        // is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.ll_useStored_external).getVisibility());
    }

    @Test
    public void feeIsChargedOnWhatIsPaidOnlineAndDroppedForCashOnDelivery() {
        // Turns on the WeChat fee at 0.6 percent before the screen opens, so the fee dialog
        // appears on submit.
        data.obj("settings").addProperty("wxPayRateOpen", "1");
        data.obj("settings").addProperty("wxPayRate", 0.6);
        AgainPayActivity a = again("YW2405005");
        waitUntil(() -> "¥35.0".equals(text(a, R.id.youhui_price))); // the coupon and the full reduction are in
        click(a, R.id.rl_weixin);
        click(a, R.id.click_agent_order);
        assertEquals("手续费:1.36", text(dialog("使用微信支付将收取您0.6%的手续费").findViewById(R.id.tv_messageDown))); // 226 / 0.994 - 226
        // Cancelling the fee dialog leaves the order unpaid, so the method can be switched to cash
        // on delivery.
        dialogButton("取消");
        click(a, R.id.ll_arrival);
        click(a, R.id.click_agent_order);
        dialog("订单支付成功");
        JsonObject o = order("YW2405005");
        // Cash on delivery stores neither a fee nor the coupon, and the full 261.0 is due on
        // delivery. The coupon's status becomes "2" rather than the "3" seen after an online
        // payment.
        assertEquals("0.0", Data.s(o, "poundage"));
        assertEquals("261.0", Data.s(o, "codPayAmt"));
        assertEquals("0.0", Data.s(o, "couponsAmt"));
        assertEquals("2", Data.s(data.find("coupons", "couponsNo", "C24050001"), "status"));
    }

    @Test
    public void methodsTheOrderCannotUseAreRefused() {
        AgainPayActivity a = again("YH2405007"); // 381.0 to pay, 300.0 stored, 15.0 full reduction
        click(a, R.id.ll_stored);
        // 381.0 exceeds the 300.0 balance, so stored value alone is refused with a toast and no
        // method is set.
        assertEquals("账户余额不足", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(a, R.id.tv_payType));
        click(a, R.id.ll_arrival);
        click(a, R.id.click_agent_order);
        // Cash on delivery is refused only at submission, because the order takes part in a full
        // reduction.
        dialog("订单参与了满减活动，不能使用货到付款！");
        dialogButton("我知道了");
        click(a, R.id.rl_alipay);
        // The balance is set to zero in the store after the screen has read 300.0. The screen
        // therefore still allows stored value, and the refusal comes back from the server.
        data.obj("accounts").getAsJsonObject("100001").addProperty("availableCzAmt", 0.0);
        click(a, R.id.ll_useStored);
        click(a, R.id.click_agent_order); // the balance was spent meanwhile: the server refuses
        dialog("账户余额不足");
        // The refused payment leaves payWay at "1".
        assertEquals("1", Data.s(order("YH2405007"), "payWay"));
    }

    /** Logs in (once), opens the unpaid order from the 待付款 list and taps 去支付. */
    private AgainPayActivity again(String orderNo) {
        if (main == null) main = logIn();
        // Opens the unpaid list under the all-orders tab, then opens the order by its number on a
        // detail screen.
        B2BOrderDetailActivity d = open(OrderTest.list(main, R.id.ll_all, R.id.fl_b2b_dfk), orderNo, B2BOrderDetailActivity.class);
        ListView goods = d.findViewById(R.id.lv_goods);
        waitUntil(() -> goods.getAdapter() != null);
        // The detail screen must offer the pay button, because its tap is what starts the
        // re-payment screen.
        assertEquals("去支付", text(d, R.id.btn_urgeOrder));
        click(d, R.id.btn_urgeOrder);
        AgainPayActivity a = next(d, AgainPayActivity.class);
        TextView stored = a.findViewById(R.id.tv_stored); // the balance is in: shown, or greyed when short
        // The screen is ready once it shows the balance or greys the row out. Without this wait, a
        // test reading amounts right after again() could see the screen before the balance
        // arrives.
        waitUntil(() -> stored.getText().toString().startsWith("我的余额 ¥") || stored.getCurrentTextColor() == a.getResources().getColor(R.color.line_gray));
        return a;
    }

    private JsonObject order(String orderNo) {
        // Looks the order up by number in the shared store, so assertions see the values the
        // server wrote.
        return data.find("orders", "orderNo", orderNo);
    }

    private double balance() {
        // Branch 100001's available stored-value amount, read directly from the store.
        return data.obj("accounts").getAsJsonObject("100001").get("availableCzAmt").getAsDouble();
    }
}
