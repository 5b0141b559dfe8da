package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;

import static standin.BackendServer.GSON;
import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.s;

/**
 * Web-shop (B2C) area of the stand-in backend: the shop's customer orders
 * moved along (send for delivery, finish, cancel) with the operator recorded in operatorJson, their payments,
 * and the web-shop goods by category put on or taken off sale. The orders themselves are listed by
 * StartActions (customerOrder).
 */
final class MiscActions {
    static void register(BackendServer s, Data d) {
        s.on("searchCustomerPayFlow", r -> searchCustomerPayFlow(d, r));
        s.on("customerOrderDelivery", r -> customerOrderDelivery(d, r));
        s.on("customerOrderFinish", r -> customerOrderFinish(d, r));
        s.on("customerOrderCancel", r -> customerOrderCancel(d, r));
        s.on("searchWxItemCls", r -> searchWxItemCls(d, r));
        s.on("searchWxItemByCls", r -> searchWxItemByCls(d, r));
        s.on("wxItemOnsale", r -> wxItemSale(d, r, "1"));
        s.on("wxItemOffsale", r -> wxItemSale(d, r, "0"));
    }

    /** The payments of one of the shop's orders (outTradeNo = sheetNo). */
    private static String searchCustomerPayFlow(Data d, Request r) {
        order(d, d.user(r), r.p("outTradeNo"));
        JsonArray a = new JsonArray();
        for (JsonObject p : d.all("customerPayFlows", "outTradeNo", r.p("outTradeNo"))) a.add(p);
        return ok(a);
    }

    /** A new delivery order (or a group-buy order) goes out for delivery: type "1". */
    private static String customerOrderDelivery(Data d, Request r) {
        JsonObject u = d.user(r), o = order(d, u, r.p("sheetNo"));
        boolean sendable = "0".equals(s(o, "type"))
                && ("3".equals(s(o, "transferType")) && "0".equals(s(o, "orderState")) || "7".equals(s(o, "orderState")));
        if (!sendable) return fail("1", "该订单不能送货");
        move(d, o, u, "1", null, "去送货");
        return ok(null);
    }

    /** An order being delivered is delivered, or a pickup order is collected: type "2". */
    private static String customerOrderFinish(Data d, Request r) {
        JsonObject u = d.user(r), o = order(d, u, r.p("sheetNo"));
        boolean delivered = "1".equals(s(o, "type")) && "3".equals(s(o, "transferType"));
        boolean collected = "0".equals(s(o, "type")) && "1".equals(s(o, "transferType")) && "0".equals(s(o, "orderState"));
        if (!delivered && !collected) return fail("1", "该订单不能完成");
        move(d, o, u, "2", null, delivered ? "配送完成" : "顾客已取走");
        return ok(null);
    }

    /** An order not yet finished is cancelled: orderState "4". */
    private static String customerOrderCancel(Data d, Request r) {
        JsonObject u = d.user(r), o = order(d, u, r.p("outTradeNo"));
        if ("2".equals(s(o, "type")) || !("0".equals(s(o, "orderState")) || "7".equals(s(o, "orderState"))))
            return fail("1", "该订单不能取消");
        move(d, o, u, null, "4", "取消订单");
        return ok(null);
    }

    private static JsonObject order(Data d, JsonObject user, String sheetNo) {
        for (JsonObject o : d.all("customerOrders", "sheetNo", sheetNo))
            if (s(user, "branchNo").equals(s(o, "branchNo"))) return o;
        throw new BackendServer.Fail("1", "订单不存在");
    }

    /** Sets type and/or orderState, stamps modifyDate later than any order's (the app syncs by it) and
     *  appends the operator to operatorJson (a JSON array kept as a string). */
    private static void move(Data d, JsonObject o, JsonObject user, String type, String orderState, String what) {
        if (type != null) o.addProperty("type", type);
        if (orderState != null) o.addProperty("orderState", orderState);
        String now = d.changeDate("customerOrders");
        o.addProperty("modifyDate", now);
        String old = s(o, "operatorJson");
        JsonArray ops = old == null || old.isEmpty() ? new JsonArray() : new JsonParser().parse(old).getAsJsonArray();
        JsonObject op = new JsonObject();
        op.addProperty("operateTime", now);
        op.addProperty("operateType", what);
        op.addProperty("operator", s(user, "name"));
        ops.add(op);
        o.addProperty("operatorJson", GSON.toJson(ops));
    }

    /** The web-shop categories, each with the counts of the shop's goods off ("0") and on sale. */
    private static String searchWxItemCls(Data d, Request r) {
        String branch = s(d.user(r), "branchNo");
        JsonArray a = new JsonArray();
        for (JsonObject c : d.all("wxItemCls", null, null)) {
            int unsale = 0, onsale = 0;
            for (JsonObject g : goods(d, branch, s(c, "clsNo"))) {
                if (String.valueOf(s(g, "status")).contains("0")) unsale++;
                else onsale++;
            }
            JsonObject o = new JsonObject();
            o.addProperty("clsNo", s(c, "clsNo"));
            o.addProperty("clsName", s(c, "clsName"));
            o.addProperty("unsale", unsale);
            o.addProperty("onsale", onsale);
            a.add(o);
        }
        return ok(a);
    }

    /** The shop's web-shop goods of one category (all without itemCls). */
    private static String searchWxItemByCls(Data d, Request r) {
        d.user(r);
        JsonArray a = new JsonArray();
        for (JsonObject g : goods(d, r.p("branchNo"), r.p("itemCls"))) a.add(g);
        return ok(a);
    }

    private static List<JsonObject> goods(Data d, String branch, String cls) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject g : d.all("wxGoods", "branchNo", branch))
            if (cls == null || cls.equals(s(g, "itemCls"))) found.add(g);
        return found;
    }

    /** Puts the shop's goods listed in itemNos (comma-separated) on ("1") or off ("0") sale. */
    private static String wxItemSale(Data d, Request r, String status) {
        d.user(r);
        List<JsonObject> found = new ArrayList<>();
        for (String no : String.valueOf(r.p("itemNos")).split(","))
            for (JsonObject g : goods(d, r.p("branchNo"), null))
                if (no.equals(s(g, "itemNo"))) found.add(g);
        if (found.isEmpty()) return fail("1", "商品不存在");
        for (JsonObject g : found) g.addProperty("status", status);
        return ok(null);
    }
}
