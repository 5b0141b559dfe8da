package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.activity.B2COrderActivity;
import com.bradavia.jjh.activity.B2COrderDetailActivity;
import com.bradavia.jjh.activity.BluetoothActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.WxGoodsManagerActivity;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.utils.Constant;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import standin.Data;
import woyou.aidlservice.jiuiv5.PrinterRecorder;

/** Web-shop (B2C) customer orders, printing them, and web-shop goods on and off sale. */
public class WebShopTest extends AppTest {
    private MainActivity main;

    @Before
    public void start() {
        data.obj("server").addProperty("adPic", false);
        main = logIn();
        click(main, R.id.ll_all);
        idleFor(100);
    }

    @Test
    public void ordersByState() {
        String[][] tabs = {{"待送货", "WX24050001", "新订单"}, {"待取货", "WX24050002", "待取货"},
                {"送货中", "WX24050003", "配送中"}, {"已完成", "WX24050004", "已完成"}, {"已取消", "WX24050005", "已取消"}};
        for (String[] tab : tabs) {
            B2COrderActivity list = openList(tab[0]);
            assertEquals(tab[0], text(list.findViewById(R.id.tv_title)));
            List<View> rows = rows(list.findViewById(R.id.lv_daishouhuo));
            assertEquals(tab[0], 1, rows.size());
            assertEquals(tab[1], text(rows.get(0), R.id.tv_orderNo));
            assertEquals(tab[2], text(rows.get(0), R.id.tv_payState));
        }
        View row = rows(openList("送货中").findViewById(R.id.lv_daishouhuo)).get(0);
        assertEquals(LocalDate.now().toString(), text(row, R.id.tv_data));
        assertEquals("09:20:00", text(row, R.id.tv_time));
        assertEquals("店送订单", text(row, R.id.tv_type));
        assertEquals("赵阿姨", text(row, R.id.tv_customer));
        assertEquals("23.0", text(row, R.id.tv_sheetAmt));
        assertEquals("张杨路88弄5号202", text(row, R.id.tv_address));
        assertEquals(5, DataSupport.findAll(CustomerOrder.class).size());
    }

    @Test
    public void orderDetail() {
        B2COrderDetailActivity d = openOrder("已完成", "WX24050004");
        assertEquals("已完成", text(d.findViewById(R.id.tv_indentState)));
        assertEquals("打印小票", text(d.findViewById(R.id.bt_repeat)));
        assertEquals("陈先生", text(d.findViewById(R.id.tv_customerName)));
        assertEquals("16:30:00", text(d.findViewById(R.id.tv_getGoodsTime)));
        assertEquals("已付款", text(d.findViewById(R.id.tv_payState)));
        assertEquals("¥59.0", text(d.findViewById(R.id.tv_orderDrice)));
        assertEquals("¥5.0", text(d.findViewById(R.id.tv_youhuiPrice)));
        assertEquals("¥3.0", text(d.findViewById(R.id.tv_dispatchPrice)));
        List<View> goods = rows(d.findViewById(R.id.cost_details));
        assertEquals(3, goods.size());
        assertEquals("海天生抽 2.0 ¥19.0", text(goods.get(0), R.id.pro_name) + " "
                + text(goods.get(0), R.id.pro_number) + " " + text(goods.get(0), R.id.pro_money));
        waitUntil(() -> rows(d.findViewById(R.id.payfor_water)).size() == 2);
        List<View> pays = rows(d.findViewById(R.id.payfor_water));
        assertEquals("微信支付 销售 ￥54.0", pay(pays.get(0)));
        assertEquals("优惠券 销售 ￥5.0", pay(pays.get(1)));

        click(d, R.id.tv_right);
        assertEquals(View.VISIBLE, d.findViewById(R.id.layout_indent_state).getVisibility());
        List<View> ops = rows(d.findViewById(R.id.lv_orderState));
        assertEquals(3, ops.size());
        assertEquals("配送完成", text(ops.get(2), R.id.tv_daifahuo));
        assertEquals("王小明", text(ops.get(2), R.id.tv_auditor));

        B2COrderDetailActivity cancelled = openOrder("已取消", "WX24050005");
        assertEquals("已取消", text(cancelled.findViewById(R.id.tv_indentState)));
        assertEquals(View.GONE, cancelled.findViewById(R.id.bt_repeat).getVisibility()); // no cancel button is offered
    }

    @Test
    public void sendsDeliversAndHandsOverOrders() {
        B2COrderDetailActivity d = openOrder("待送货", "WX24050001");
        assertEquals("新订单", text(d.findViewById(R.id.tv_indentState)));
        click(d, R.id.bt_repeat);
        confirm("确定去送货？");
        waitUntil(() -> "配送中".equals(text(d.findViewById(R.id.tv_indentState))));
        JsonObject o = data.find("customerOrders", "sheetNo", "WX24050001");
        assertEquals("1", Data.s(o, "type"));
        assertTrue(Data.s(o, "operatorJson").endsWith("\"operateType\":\"去送货\",\"operator\":\"王小明\"}]"));
        assertEquals("去送货", text(rows(d.findViewById(R.id.lv_orderState)).get(1), R.id.tv_daifahuo));

        assertEquals("配送完成", text(d.findViewById(R.id.bt_repeat)));
        click(d, R.id.bt_repeat);
        confirm("确定配货完成？");
        waitUntil(() -> "已完成".equals(text(d.findViewById(R.id.tv_indentState))));
        assertEquals("2", Data.s(o, "type"));
        assertEquals("打印小票", text(d.findViewById(R.id.bt_repeat)));

        B2COrderDetailActivity pickup = openOrder("待取货", "WX24050002");
        assertEquals("顾客已取走", text(pickup.findViewById(R.id.bt_repeat)));
        click(pickup, R.id.bt_repeat);
        confirm("确定顾客已取走？");
        waitUntil(() -> "已完成".equals(text(pickup.findViewById(R.id.tv_indentState))));
        JsonObject p = data.find("customerOrders", "sheetNo", "WX24050002");
        assertEquals("2", Data.s(p, "type"));
        assertTrue(Data.s(p, "operatorJson").contains("\"operateType\":\"顾客已取走\",\"operator\":\"王小明\""));
    }

    @Test
    public void printsOnBluetoothPrinter() throws Exception {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(printer).setName("PT-210");
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
        ByteArrayOutputStream paper = new ByteArrayOutputStream();
        BluetoothSocket socket = printer.createRfcommSocketToServiceRecord(UUID.randomUUID()); // the one socket the shadow hands out
        shadowOf(socket).setOutputStream(new PipedOutputStream() {
            @Override
            public void write(int b) {
                paper.write(b);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                paper.write(b, off, len);
            }
        });

        B2COrderDetailActivity d = openOrder("已完成", "WX24050004");
        click(d, R.id.bt_repeat);
        confirm("确定打印小票？");
        confirm("未连接到蓝牙打印机");
        ShadowActivity.IntentForResult pick = shadowOf(d).getNextStartedActivityForResult();
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class, pick.intent).setup().get();
        ListView paired = picker.findViewById(R.id.lv_matching);
        View row = rows(paired).get(0);
        assertEquals("PT-210\n00:11:22:AA:BB:CC", text(row));
        paired.performItemClick(row, 0, 0);
        assertTrue(picker.isFinishing());
        shadowOf(d).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        waitUntil(() -> "蓝牙打印机连接成功".equals(toast()));
        assertEquals(0, paper.size());

        click(d, R.id.bt_repeat);
        confirm("确定打印小票？");
        String receipt = new String(paper.toByteArray(), Charset.forName("GB2312"));
        assertTrue(receipt.startsWith("\u001d!\u0000\u001ba\u0001\n\u001d!\u0011\u001ba\u0001幸福便利店\n"));
        String yesterday = LocalDate.now().minusDays(1).toString();
        for (String line : new String[]{"店送订单\n", "\u001ba\u00001 6902002 \u001d!\u0000\u001ba\u0002海天生抽\n",
                "          2.0       9.5  19.0\n", "件数: 4.0   运费: 3.0\n", "折扣: 5.0   总价: 59.0\n",
                "订单号: WX24050004\n", "下单时间: " + yesterday + " 15:30:00\n", "顾客: 陈先生  13977778888\n",
                "门店电话: 13800000000\n", "谢谢惠顾  欢迎下次光临\n"})
            assertTrue(line, receipt.contains(line));
        assertTrue(receipt.endsWith("\n\n\n"));
    }

    @Test
    public void printsOnBuiltInPrinter() {
        PrinterRecorder printer = new PrinterRecorder();
        Intent service = new Intent().setPackage("woyou.aidlservice.jiuiv5").setAction("woyou.aidlservice.jiuiv5.IWoyouService");
        shadowOf((Application) app()).setComponentNameAndServiceForBindServiceForIntent(service,
                new ComponentName("woyou.aidlservice.jiuiv5", "woyou.aidlservice.jiuiv5.PrinterService"), printer);

        synchronized (data) { // two lines of 14.4, whose sum is no exact double
            for (com.google.gson.JsonElement line : data.find("customerOrders", "sheetNo", "WX24050001").getAsJsonArray("items"))
                line.getAsJsonObject().addProperty("itemAmt", 14.4);
        }
        B2COrderDetailActivity d = openOrder("待送货", "WX24050001");
        click(d, R.id.bt_repeat);
        confirm("确定去送货？");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> printer.lines.contains("lineWrap(5)"));
        String today = LocalDate.now().toString();
        List<String> expected = List.of("printTextWithFont(    店送订单, , 45.0)", "printTextWithFont(    幸福便利店, , 30.0)",
                "printBarCode(WX24050001, 8, 120, 2, 0)", "sendRAWData(104 bytes)", "printTextWithFont(         已付款, , 30.0)",
                "printColumnsText([乐事薯片原味, 2.0, 14.4], [10, 6, 6], [0, 1, 2])",
                "printColumnsText([农夫山泉饮用天然水, 1.0, 14.4], [10, 6, 6], [0, 1, 2])",
                "printTextWithFont(3个        小计:¥28.8, , 30.0)", "printTextWithFont(优惠金额:¥0.0, , 30.0)",
                "printTextWithFont(配送费用:¥2.0, , 30.0)", "printTextWithFont(付款金额:¥18.5, , 40.0)",
                "printTextWithFont(顾    客:李女士, , 27.0)", "printTextWithFont(要求时间:" + today + " 11:00:00, , 27.0)",
                "printTextWithFont(送货地址:张杨路120弄3号601, , 27.0)", "printTextWithFont(顾客签字处:, , 35.0)");
        List<String> printed = new ArrayList<>(printer.lines);
        for (String call : expected) assertTrue(call, printed.contains(call));
        waitUntil(() -> "1".equals(Data.s(data.find("customerOrders", "sheetNo", "WX24050001"), "type")));
    }

    @Test
    public void putsWebShopGoodsOnAndOffSale() {
        main.findViewById(R.id.ll_goodsManage).performClick();
        WxGoodsManagerActivity w = next(main, WxGoodsManagerActivity.class);
        waitUntil(() -> "1".equals(text(w.findViewById(R.id.tv_unsale_number))));
        ListView cls = w.findViewById(R.id.lv_saleState_left);
        assertEquals("休闲零食(1/2)", category(cls, 0));
        assertEquals("酒水饮料(2/1)", category(cls, 1));
        assertEquals("2", text(w.findViewById(R.id.tv_onsale_number)));
        List<View> unsold = rows(w.findViewById(R.id.lv_saleState_right));
        assertEquals(1, unsold.size());
        assertEquals("旺旺雪饼", text(unsold.get(0), R.id.tv_goodsName));
        assertEquals("售价:¥6.0", text(unsold.get(0), R.id.tv_price));
        assertEquals(View.VISIBLE, unsold.get(0).findViewById(R.id.tv_sale_state).getVisibility());
        assertEquals(View.GONE, unsold.get(0).findViewById(R.id.tv_sale_state_down).getVisibility());

        unsold.get(0).findViewById(R.id.tv_sale_state).performClick();
        waitUntil(() -> "3".equals(text(w.findViewById(R.id.tv_onsale_number))));
        assertEquals("1", Data.s(data.find("wxGoods", "itemNo", "6901003"), "status"));
        assertEquals("0", text(w.findViewById(R.id.tv_unsale_number)));
        assertEquals("休闲零食(0/3)", category(cls, 0));

        click(w, R.id.ll_saleing);
        List<View> onSale = rows(w.findViewById(R.id.lv_saleState_right));
        assertEquals(3, onSale.size());
        assertEquals("奥利奥夹心饼干", text(onSale.get(1), R.id.tv_goodsName));
        assertEquals(View.VISIBLE, onSale.get(1).findViewById(R.id.tv_sale_state_down).getVisibility());
        onSale.get(1).findViewById(R.id.tv_sale_state_down).performClick();
        waitUntil(() -> "2".equals(text(w.findViewById(R.id.tv_onsale_number))));
        assertEquals("0", Data.s(data.find("wxGoods", "itemNo", "6901002"), "status"));
        assertEquals("休闲零食(1/2)", category(cls, 0));

        cls.performItemClick(rows(cls).get(1), 1, 1);
        waitUntil(() -> "1".equals(text(w.findViewById(R.id.tv_onsale_number))));
        assertEquals("2", text(w.findViewById(R.id.tv_unsale_number)));
        assertEquals("农夫山泉饮用天然水", text(rows(w.findViewById(R.id.lv_saleState_right)).get(0), R.id.tv_goodsName));
    }

    /** Orders changed elsewhere reach the list only through the modifyDate sync: each once, under its new state. */
    @Test
    public void syncKeepsEachOrderOnceUnderItsCurrentState() {
        assertEquals(1, rows(openList("待送货").findViewById(R.id.lv_daishouhuo)).size());
        String later = LocalDate.now() + " 23:59:59";
        synchronized (data) {
            JsonObject sent = data.find("customerOrders", "sheetNo", "WX24050001");
            sent.addProperty("type", "1");
            sent.addProperty("modifyDate", later);
            JsonObject collected = data.find("customerOrders", "sheetNo", "WX24050002");
            collected.addProperty("type", "2");
            collected.addProperty("modifyDate", later);
        }
        assertEquals(List.of("WX24050001", "WX24050003"), sheetNos(openList("送货中")));
        assertEquals(List.of("WX24050002", "WX24050004"), sheetNos(openList("已完成")));
        for (String title : new String[]{"待送货", "待取货"}) {
            B2COrderActivity empty = openList(title);
            assertEquals(title, List.of(), sheetNos(empty));
            assertEquals(View.VISIBLE, empty.findViewById(R.id.tv_tishi).getVisibility());
        }
        assertEquals(5, DataSupport.findAll(CustomerOrder.class).size());
    }

    /** A move the order no longer allows (it changed on another phone) is refused by the server and told. */
    @Test
    public void staleOrderMovesAreRefused() {
        B2COrderDetailActivity d = openOrder("送货中", "WX24050003");
        synchronized (data) {
            data.find("customerOrders", "sheetNo", "WX24050003").addProperty("type", "2");
        }
        click(d, R.id.bt_repeat);
        confirm("确定配货完成？");
        waitUntil(() -> "订单完成失败".equals(toast()));
        assertEquals("配送中", text(d.findViewById(R.id.tv_indentState)));

        B2COrderDetailActivity n = openOrder("待送货", "WX24050001");
        synchronized (data) {
            data.find("customerOrders", "sheetNo", "WX24050001").addProperty("orderState", "4");
        }
        click(n, R.id.bt_repeat);
        confirm("确定去送货？");
        waitUntil(() -> "订单发货失败".equals(toast()));
        assertEquals("0", Data.s(data.find("customerOrders", "sheetNo", "WX24050001"), "type"));
    }

    @Test
    public void bluetoothPickerPlaceholderRowIsNoDevice() {
        BluetoothActivity picker = Robolectric.buildActivity(BluetoothActivity.class).setup().get();
        ListView paired = picker.findViewById(R.id.lv_matching);
        View row = rows(paired).get(0);
        assertEquals("没有匹配的设备", text(row));
        paired.performItemClick(row, 0, 0);
        assertFalse(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }

    // ------------------------------------------------------------------ helpers

    private B2COrderActivity openList(String title) {
        int tile = new int[]{R.id.fl_b2c_dsh, R.id.fl_b2c_dqh, R.id.fl_b2c_shz, R.id.fl_b2c_ywc, R.id.fl_b2c_yqx}
                [List.of("待送货", "待取货", "送货中", "已完成", "已取消").indexOf(title)];
        main.findViewById(tile).performClick();
        B2COrderActivity list = next(main, B2COrderActivity.class);
        ListView lv = list.findViewById(R.id.lv_daishouhuo);
        waitUntil(() -> lv.getAdapter() != null || list.findViewById(R.id.tv_tishi).getVisibility() == View.VISIBLE);
        return list;
    }

    private B2COrderDetailActivity openOrder(String title, String sheetNo) {
        B2COrderActivity list = openList(title);
        for (View row : rows(list.findViewById(R.id.lv_daishouhuo))) {
            if (!sheetNo.equals(text(row, R.id.tv_orderNo))) continue;
            row.findViewById(R.id.ll_over).performClick();
            B2COrderDetailActivity d = next(list, B2COrderDetailActivity.class);
            waitUntil(() -> sheetNo.equals(text(d.findViewById(R.id.tv_orderNo)))
                    && d.findViewById(R.id.rl_progressBar).getVisibility() == View.GONE);
            return d;
        }
        throw new AssertionError(sheetNo + " not under " + title);
    }

    private static List<String> sheetNos(B2COrderActivity list) {
        List<String> nos = new ArrayList<>();
        for (View row : rows(list.findViewById(R.id.lv_daishouhuo))) nos.add(text(row, R.id.tv_orderNo));
        return nos;
    }

    /** Taps the right button of the dialog shown last (CustomDialog) after checking its message. */
    private static void confirm(String message) {
        idleFor(100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(message, text(dialog.findViewById(R.id.tv_messageUp)));
        dialog.findViewById(R.id.tv_right).performClick();
        idleFor(100);
    }

    /** The rows a list shows, as its adapter draws them (headers left out). */
    private static String category(ListView cls, int i) {
        View row = rows(cls).get(i);
        return text(row, R.id.tv_categoryNames) + text(row, R.id.tv_goodsScale);
    }

    private static String pay(View row) {
        return text(row, R.id.pay_money) + " " + text(row, R.id.sales_name) + " " + text(row, R.id.pay_name);
    }
}
