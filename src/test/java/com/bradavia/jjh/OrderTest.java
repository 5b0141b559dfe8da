/*
 * Exercises the B2B order screens of a logged-in branch: lists by state with search and pull
 * refresh, the detail and its flow, cancelling, re-ordering into the cart, confirming receipt, and
 * the returns list. Each test starts from a fresh log-in in start, with the cart emptied. Screens
 * are opened the way a user would: list taps a bottom tab and then a tile and waits for the list,
 * and open taps an order row. field reads private members by reflection where a screen has no view
 * id for them, and dialogButton taps a dialog button by its label.
 */
package com.bradavia.jjh;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.B2BIndentActivity;
import com.bradavia.jjh.activity.B2BOrderDetailActivity;
import com.bradavia.jjh.activity.B2BReceiveActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.ReturnOrderActivity;
import com.bradavia.jjh.activity.ReturnOrderDetailActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.Data;

/** B2B orders: lists by state, detail and flow, cancel, re-order, receipt, returns. */
public class OrderTest extends AppTest {
    /**
     * The screen returned by this test's log-in, set in start and used by the list wrapper.
     */
    private MainActivity main;

    @Before
    public void start() {
        data.obj("server").addProperty("adPic", false);
        // Constant.buyGoodss is a static list, so lines left by an earlier test would otherwise
        // stay in the cart.
        Constant.buyGoodss.clear();
        main = logIn();
    }

    @Test
    public void ordersListedByStateSearchedAndRefreshed() {
        B2BIndentActivity list = list(R.id.ll_all, R.id.fl_b2b_dfk);
        assertEquals("待付款", ((TextView) list.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = list.findViewById(R.id.lv_buyIndent);
        assertEquals(List.of("YH2405002", "YH2405007", "YH2405006", "YW2405005", "YW2405004"), rows(lv, R.id.tv_orderNo));
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("已提交", text(row, R.id.tv_orderState));
        assertEquals("共2件商品", text(row, R.id.tv_goodsCount));
        assertEquals("¥86.4", text(row, R.id.tv_money));
        // Row 3 is YW2405005, a salesman order, and its state text carries the 业务推荐 mark.
        assertEquals("已提交(业务推荐)", text(lv.getAdapter().getView(3, null, lv), R.id.tv_orderState));
        // Lower-case "yw" still matches the YW order numbers, so the search ignores case.
        type(list, R.id.et_search, "yw");
        assertEquals(List.of("YW2405005", "YW2405004"), rows(lv, R.id.tv_orderNo));

        synchronized (data) { // paid on the server meanwhile
            JsonObject o = data.find("orders", "orderNo", "YH2405002");
            o.addProperty("acctFlag", "1");
            // A modifyDate at the end of today makes this the newest change, and the refresh
            // fetches it.
            o.addProperty("modifyDate", LocalDate.now() + " 23:59:59");
        }
        SwipeRefreshLayout swipe = list.findViewById(R.id.swipeRefresh);
        ((SwipeRefreshLayout.OnRefreshListener) field(swipe, "mListener")).onRefresh();
        waitUntil(() -> !rows(lv, R.id.tv_orderNo).contains("YH2405002"));
        // 5 - 1: once paid, the order leaves the 待付款 list.
        assertEquals(5 - 1, lv.getAdapter().getCount());

        // The now-paid YH2405002 heads the 待收货 list.
        assertEquals(List.of("YH2405002", "YH2405001", "YH2405008", "YH240517000003"), rows(list(R.id.ll_main, R.id.ll_waitReceive).findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));
        // the log-in keeps the orders of the last 30 days only: YH2404017 is older
        assertEquals(List.of("YH2405009"), rows(list(R.id.ll_main, R.id.ll_complete).findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));
        assertEquals(List.of("YH2404020"), rows(list(R.id.ll_main, R.id.ll_cancel).findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));
        B2BIndentActivity ywy = list(R.id.ll_all, R.id.tv_seeOrder);
        assertEquals("业务员推荐", ((TextView) ywy.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(List.of("YW2405005", "YW2405004"), rows(ywy.findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));
    }

    @Test
    public void orderDetailShowsLinesAmountsFlowAndCallsTheSupplier() {
        B2BOrderDetailActivity d = open(list(R.id.ll_all, R.id.fl_b2b_dsh), "YH2405008", B2BOrderDetailActivity.class);
        assertEquals("拣货中", text(d, R.id.tv_orderState));
        assertEquals("在线支付(已付款)", text(d, R.id.tv_payWay));
        assertEquals("微信支付", text(d, R.id.tv_otherPay));
        assertEquals("服务商: 华东配送中心", text(d, R.id.tv_facilitatorName));
        assertEquals("¥57.6", text(d, R.id.tv_allPrice));
        assertEquals("¥0.0", text(d, R.id.tv_couponPrice));
        assertEquals("¥57.6", text(d, R.id.tv_alreadyPrice));
        assertEquals("请送到后门", text(d, R.id.tv_remarks));
        ListView goods = d.findViewById(R.id.lv_goods);
        waitUntil(() -> goods.getAdapter() != null);
        assertEquals(List.of("农夫山泉饮用天然水"), rows(goods, R.id.tv_name));

        click(d, R.id.tv_right);
        ListView flow = d.findViewById(R.id.lv_orderState);
        waitUntil(() -> flow.getAdapter() != null);
        // The flow shows one entry for each state reached, submitted and then picking.
        assertEquals(List.of("已提交", "拣货中"), rows(flow, R.id.tb_tijiaosuccess));
        // The first entry's second line names the payment method and the amount paid.
        assertEquals("微信支付：￥57.6", rows(flow, R.id.tb_xiadanchenggong).get(0));

        click(d, R.id.tv_left);
        assertEquals("催单", text(d, R.id.btn_urgeOrder));
        click(d, R.id.btn_urgeOrder);
        // Urging on a paid order shows a call dialog with the service phone. Confirming it starts
        // a dial intent to tel:400-800-1234.
        Dialog call = ShadowDialog.getLatestDialog();
        assertEquals("400-800-1234", text(call.findViewById(R.id.dia_storeBossTel)));
        call.findViewById(R.id.tv_right).performClick();
        Intent dial = shadowOf(d).getNextStartedActivity();
        assertEquals("tel:400-800-1234", dial.getData().toString());
        click(d, R.id.ll_tel);
        assertEquals("服务商: 华东配送中心", text(ShadowDialog.getLatestDialog().findViewById(R.id.dia_storeName)));
    }

    @Test
    public void cancelSendsTheReasonAndMovesTheOrderToCancelled() {
        B2BOrderDetailActivity d = open(list(R.id.ll_all, R.id.fl_b2b_dfk), "YH2405002", B2BOrderDetailActivity.class);
        assertEquals("在线支付(未付款)", text(d, R.id.tv_payWay));
        assertEquals("去支付", text(d, R.id.btn_urgeOrder));
        click(d, R.id.btn_cancelOrder);
        // The reason list is a private field. Tapping position 2 picks 价格因素, the reason the server
        // then stores.
        ListView causes = (ListView) field(d, "lv_cause");
        causes.performItemClick(null, 2, 2);
        ((View) field(d, "tv_sure")).performClick();
        waitUntil(() -> ShadowToast.showedToast("订单已取消"));
        assertEquals("已取消", text(d, R.id.tv_orderState));
        assertEquals("重下此单", text(d, R.id.btn_againOrder));
        JsonObject o = data.find("orders", "orderNo", "YH2405002");
        assertEquals("4", Data.s(o, "orderState"));
        assertEquals("价格因素", Data.s(o, "cancelReason"));
        assertEquals("4", DataSupport.where("orderno = ?", "YH2405002").findFirst(Master.class).getOrderState());
        // The cancelled list now holds both YH2405002 and the older YH2404020.
        assertEquals(List.of("YH2405002", "YH2404020"), rows(list(R.id.ll_all, R.id.fl_b2b_yqx).findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));
        click(d, R.id.tv_right);
        ListView flow = d.findViewById(R.id.lv_orderState);
        waitUntil(() -> flow.getAdapter() != null && flow.getAdapter().getCount() == 2);
        assertEquals("取消原因：价格因素", rows(flow, R.id.tb_xiadanchenggong).get(1));
    }

    @Test
    public void cancelRefusedByTheServerShowsItsMessage() {
        B2BOrderDetailActivity d = open(list(R.id.ll_all, R.id.fl_b2b_dfk), "YH2405006", B2BOrderDetailActivity.class);
        assertEquals("混合在线支付(未付款)", text(d, R.id.tv_payWay));
        assertEquals("¥50.0", text(d, R.id.tv_alreadyPrice));
        assertEquals("¥79.6", text(d, R.id.tv_waitPrice));
        synchronized (data) { // the centre started picking it meanwhile
            data.find("orders", "orderNo", "YH2405006").addProperty("orderState", "6");
        }
        click(d, R.id.btn_cancelOrder);
        ((View) field(d, "tv_sure")).performClick(); // the highlighted first reason
        // After the refusal the screen still shows 已提交, and the cancel sheet's sure button can be
        // tapped again.
        waitUntil(() -> ShadowToast.showedToast("取消订单出错，订单已进入配送流程，不能取消"));
        assertEquals("已提交", text(d, R.id.tv_orderState));
        // With the state back to "1", the same sure button and the same first reason complete the
        // cancel.
        synchronized (data) {
            data.find("orders", "orderNo", "YH2405006").addProperty("orderState", "1");
        }
        ((View) field(d, "tv_sure")).performClick();
        waitUntil(() -> ShadowToast.showedToast("订单已取消"));
        assertEquals("选错商品", Data.s(data.find("orders", "orderNo", "YH2405006"), "cancelReason"));
        assertEquals(350.0, data.obj("accounts").getAsJsonObject("100001").get("availableCzAmt").getAsDouble(), 0.001);
    }

    @Test
    public void reorderMovesTheGoodsOnSaleToTheCart() {
        waitUntil(() -> DataSupport.where("itemno = ?", "6904001").findFirst(Goods.class) != null); // goods synced after log-in
        B2BOrderDetailActivity d = open(list(R.id.ll_all, R.id.fl_b2b_yqx), "YH2404020", B2BOrderDetailActivity.class);
        ListView goods = d.findViewById(R.id.lv_goods);
        waitUntil(() -> goods.getAdapter() != null);
        assertEquals("重下此单", text(d, R.id.btn_againOrder));
        click(d, R.id.btn_againOrder);
        // 继续 in the confirm dialog carries on with the re-order.
        dialogButton("继续");
        assertEquals(ShoppingCarActivity.class.getName(), shadowOf(d).getNextStartedActivity().getComponent().getClassName());
        // Each cart line as itemNo:count, in cart order.
        assertEquals(List.of("6901002:3", "6902002:2"), cart());

        B2BOrderDetailActivity y = open(list(R.id.ll_all, R.id.tv_seeOrder), "YW2405004", B2BOrderDetailActivity.class);
        assertEquals("未支付", text(y, R.id.tv_payWay));
        assertEquals(View.GONE, y.findViewById(R.id.btn_cancelOrder).getVisibility());
        assertEquals("去下单", text(y, R.id.btn_againOrder));
        ListView lines = y.findViewById(R.id.lv_goods);
        waitUntil(() -> lines.getAdapter() != null);
        click(y, R.id.btn_againOrder);
        dialogButton("继续");
        waitUntil(() -> ShadowToast.showedToast("订单商品已加入购物车"));
        assertEquals(ShoppingCarActivity.class.getName(), shadowOf(y).getNextStartedActivity().getComponent().getClassName());
        // The salesman order's goods are appended after the lines already in the cart.
        assertEquals(List.of("6901002:3", "6902002:2", "6904001:1", "6903001:2"), cart());
        // Turning the salesman order into a cart sets it to state "4" on the server.
        assertEquals("4", Data.s(data.find("orders", "orderNo", "YW2405004"), "orderState"));
    }

    @Test
    public void receiptShowsShortfallsAndCompletesTheOrder() {
        B2BReceiveActivity r = open(list(R.id.ll_all, R.id.fl_b2b_dsh), "YH240517000003", B2BReceiveActivity.class);
        waitUntil(() -> text(r, R.id.tv_sendNo).equals("FH2405003"));
        assertEquals("已发货", text(r, R.id.tv_orderState));
        assertEquals("发货金额", text(r, R.id.tv_send_receive));
        assertEquals("¥90.8", text(r, R.id.tv_sendPrice));
        assertEquals("¥28.8", text(r, R.id.tv_sendDifferenceMoney));
        assertEquals("¥28.8", text(r, R.id.tv_returnMoney));
        assertEquals(View.GONE, r.findViewById(R.id.rl_receiveDifference).getVisibility());
        assertEquals(View.GONE, r.findViewById(R.id.rl_czPay).getVisibility());      // paid by stored value alone
        click(r, R.id.btn_receive);
        // The button is disabled as soon as it is tapped, so a second tap can't send another
        // receipt while the reply is pending.
        assertFalse(r.findViewById(R.id.btn_receive).isEnabled());
        dialog("已确认收货，感谢您的订购");
        dialogButton("返回上一页");
        // 返回上一页 finishes the receipt screen.
        assertTrue(r.isFinishing());
        assertEquals("5", Data.s(data.find("orders", "orderNo", "YH240517000003"), "orderState"));
        B2BIndentActivity done = list(R.id.ll_all, R.id.fl_b2b_ywc);
        assertEquals(List.of("YH240517000003", "YH2405009"), rows(done.findViewById(R.id.lv_buyIndent), R.id.tv_orderNo));

        B2BReceiveActivity old = open(done, "YH2405009", B2BReceiveActivity.class);
        waitUntil(() -> text(old, R.id.tv_sendNo).equals("FH2405009"));
        // A completed order labels its amount 收货金额 instead of 发货金额 and hides the receive button.
        assertEquals("收货金额", text(old, R.id.tv_send_receive));
        assertEquals("¥133.35", text(old, R.id.tv_sendPrice));
        assertEquals("¥42.15", text(old, R.id.tv_receiveDifferenceMoney));
        assertEquals(View.GONE, old.findViewById(R.id.btn_receive).getVisibility());
        click(old, R.id.tv_right);
        ListView flow = old.findViewById(R.id.lv_orderState);
        waitUntil(() -> flow.getAdapter() != null);
        assertEquals(List.of("已提交", "已发货", "已完成"), rows(flow, R.id.tb_tijiaosuccess));
    }

    @Test
    public void receiptFromTheDetailScreen() {
        rows(list(R.id.ll_all, R.id.fl_b2b_dsh).findViewById(R.id.lv_buyIndent), R.id.tv_orderNo); // the orders are stored locally now
        // as a notification would open it; its number's 12 digits make no notification id
        Master shipped = DataSupport.where("orderno = ?", "YH240517000003").findFirst(Master.class);
        B2BOrderDetailActivity d = Robolectric.buildActivity(B2BOrderDetailActivity.class,
                new Intent(app(), B2BOrderDetailActivity.class).putExtra("master", shipped)).setup().get();
        assertEquals("完成收货", text(d, R.id.btn_againOrder));
        click(d, R.id.btn_againOrder);
        // Receipt from the detail screen is confirmed in a platform AlertDialog, so it is found
        // through ShadowAlertDialog rather than ShadowDialog.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "已提交收货".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A short idle lets the positive button's handler update the screen.
        idleFor(100);
        assertEquals("已完成", text(d, R.id.tv_orderState));
        assertEquals("重下此单", text(d, R.id.btn_againOrder)); // no second receipt
        assertEquals("5", DataSupport.where("orderno = ?", "YH240517000003").findFirst(Master.class).getOrderState());
        assertEquals("5", Data.s(data.find("orders", "orderNo", "YH240517000003"), "orderState"));
    }

    @Test
    public void returnsListedSearchedAndOpened() {
        click(main, R.id.ll_all);
        idleFor(100);
        click(main, R.id.fl_b2b_thd);
        ReturnOrderActivity r = next(main, ReturnOrderActivity.class);
        assertEquals("退货单", ((TextView) r.findViewById(R.id.tv_title)).getText().toString());
        ListView lv = r.findViewById(R.id.lv_buyIndent);
        waitUntil(() -> lv.getAdapter() != null);
        assertEquals(List.of("TH2405001", "TH2404002"), rows(lv, R.id.tv_sheetNo));
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("退货完成", text(row, R.id.tv_state));
        assertEquals("退货数量:  5", text(row, R.id.tv_returnCount));
        assertEquals("退货金额:  ¥37.8", text(row, R.id.tv_returnMoney));
        assertEquals("退货申请已审核", text(lv.getAdapter().getView(0, null, lv), R.id.tv_state));
        // The search matches part of a sheet number: "2404" leaves only TH2404002.
        type(r, R.id.et_search, "2404");
        assertEquals(List.of("TH2404002"), rows(lv, R.id.tv_sheetNo));
        lv.getAdapter().getView(0, null, lv).findViewById(R.id.rl_seeDetail).performClick();
        ReturnOrderDetailActivity d = next(r, ReturnOrderDetailActivity.class);
        assertEquals("TH2404002", text(d, R.id.tv_returnSheetNo));
        assertEquals("退货完成", text(d, R.id.tv_returnState));
        ListView lines = d.findViewById(R.id.lv_returnGoods);
        // The detail lists the returned goods with their line amounts.
        assertEquals(List.of("乐事薯片原味", "奥利奥夹心饼干"), rows(lines, R.id.tv_itemName));
        assertEquals(List.of("¥13.0", "¥24.6"), rows(lines, R.id.tv_returnMoney));
    }

    /** The order list a tile opens: the tab first, then the tile; waits for the synced list. */
    private B2BIndentActivity list(int tab, int tile) {
        return list(main, tab, tile);
    }

    /**
     * idleFor between the tab and the tile gives the tab time to show before the tile is looked
     * up. The list comes back with an adapter set, so its rows can be read at once.
     */
    static B2BIndentActivity list(MainActivity main, int tab, int tile) {
        click(main, tab);
        idleFor(100);
        click(main, tile);
        B2BIndentActivity list = next(main, B2BIndentActivity.class);
        ListView lv = list.findViewById(R.id.lv_buyIndent);
        waitUntil(() -> lv.getAdapter() != null);
        return list;
    }

    /** Taps the row of an order in a B2B order list and starts the screen it opens. */
    static <T extends Activity> T open(B2BIndentActivity list, String orderNo, Class<T> screen) {
        ListView lv = list.findViewById(R.id.lv_buyIndent);
        int i = rows(lv, R.id.tv_orderNo).indexOf(orderNo);
        assertTrue(orderNo, i >= 0);
        lv.getAdapter().getView(i, null, lv).findViewById(R.id.lv_buy).performClick();
        return next(list, screen);
    }

    /** Taps the button with this text of the newest showing dialog that has one (the home page's notice may show too). */
    static void dialogButton(String label) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            for (int id : new int[]{R.id.tv_right, R.id.tv_left}) {
                View b = shown.get(i).findViewById(id);
                if (shown.get(i).isShowing() && b instanceof TextView && b.getVisibility() == View.VISIBLE && label.equals(text(b))) {
                    b.performClick();
                    idleFor(100);
                    return;
                }
            }
        }
        fail("no button " + label);
    }

    /**
     * Each cart line becomes itemNo:count, in the order of Constant.buyGoodss.
     */
    private static List<String> cart() {
        List<String> c = new ArrayList<>();
        for (Goods g : Constant.buyGoodss) c.add(g.getItemNo() + ":" + g.getBuyCount());
        return c;
    }

    /**
     * Looks in the class and then its superclasses, so private fields declared in a base screen
     * class are found too. When a name is shadowed, the subclass's field wins.
     */
    static Object field(Object o, String name) {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("no field " + name);
    }
}
