package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.array;
import static standin.Data.s;

/**
 * B2B order area of the stand-in backend: an order's lines and state flow,
 * cancel, confirm receipt and its shipment, returns, and paying an unpaid order again (orderPay).
 * Orders are the list "orders" (Master fields) shared with StartActions.searchMasterOrder; their lines are
 * "orderDetails" and their flows "orderFlows" (one entry per line/step, with orderNo), shipments "shipments"
 * (yhSheetNo = the order), returns "returnOrders" (the return's fields plus its "details").
 * Paying again also needs actions of the pay area, written here in a minimal form: the stored-value balance
 * (object "accounts", branchNo -> {availableCzAmt, minCzAmt}), full reductions ("fullReductions") and the
 * payment parameters of WeChat, Alipay and YeePay (the methods this screen offers in this build); the shop's
 * coupons ("coupons") are answered by CouponActions. Every online payment stays unpaid.
 */
final class OrderActions {
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    static void register(BackendServer s, Data d) {
        s.on("searchDetailOrder", r -> ok(array(d.all("orderDetails", "orderNo", s(order(d, r, "sheetNo"), "orderNo")))));
        s.on("searchOrderFlow", r -> searchOrderFlow(d, r));
        s.on("cancelOrder", r -> cancelOrder(d, r));
        s.on("submitReceiveOrder", r -> submitReceiveOrder(d, r));
        s.on("searchReceiveOrder", r -> searchReceiveOrder(d, r));
        s.on("searchReturnOrder", r -> searchReturnOrder(d, r));
        s.on("orderPay", r -> orderPay(d, r));
        // shared with the pay area
        s.on("searchAccount", r -> {
            d.user(r);
            return ok(account(d, r.p("branchNo")));
        });
        s.on("goSettlement", r -> goSettlement(d, r));
        s.on("getWxPayShopParameters", r -> wxParameters(d, r));
        s.on("getZfbPayParameters", r -> zfbParameters(d, r));
        s.on("getYeePayParameters", r -> {
            JsonObject o = order(d, r, "out_trade_no");
            JsonObject data = new JsonObject();
            data.addProperty("url", r.base() + "/yeepay/pay.html?sheetNo=" + s(o, "orderNo"));
            return ok(data);
        });
        s.page("/yeepay/pay.html", "text/html;charset=UTF-8", r -> {
            JsonObject o = d.find("orders", "orderNo", r.p("sheetNo"));
            return o == null ? null : payPage(o, num(o, "onlinePayAmt"), "易宝支付",
                    "<a href=\"javascript:jsObj.toActivity(false)\">查看订单</a> <a href=\"javascript:jsObj.toActivity(true)\">返回首页</a>")
                    .getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The order named by the parameter, if it is one of the requesting user's shop; else the request fails. */
    private static JsonObject order(Data d, Request r, String param) {
        JsonObject u = d.user(r);
        JsonObject o = d.find("orders", "orderNo", r.p(param));
        if (o == null || !s(u, "branchNo").equals(s(o, "branchNo"))) throw new BackendServer.Fail("1", "订单不存在");
        return o;
    }

    private static String searchOrderFlow(Data d, Request r) {
        JsonObject o = order(d, r, "sheetNo");
        List<JsonObject> flows = d.all("orderFlows", "orderNo", s(o, "orderNo"));
        flows.sort(Comparator.comparing((JsonObject f) -> s(f, "createDate")));
        return ok(array(flows));
    }

    private static String cancelOrder(Data d, Request r) {
        JsonObject o = order(d, r, "sheetNo");
        if ("4".equals(s(o, "orderState"))) return fail("1", "订单已取消");
        if (!"1".equals(s(o, "orderState"))) return fail("1", "订单已进入配送流程，不能取消");
        String reason = r.p("cancelReason");
        o.addProperty("orderState", "4");
        if (reason != null && !reason.isEmpty()) o.addProperty("cancelReason", reason);
        takeStored(d, o, 0);
        useCoupon(d, o, s(o, "couponsNo"), "2");
        flow(d, o, "已取消", reason == null || reason.isEmpty() ? "门店取消订单" : "取消原因：" + reason);
        return ok(null);
    }

    private static String submitReceiveOrder(Data d, Request r) {
        JsonObject o = order(d, r, "sheetNo");
        if ("5".equals(s(o, "orderState"))) return fail("1", "订单已确认收货");
        if (!"3".equals(s(o, "orderState"))) return fail("1", "订单尚未发货，不能确认收货");
        o.addProperty("orderState", "5");
        JsonObject fh = d.find("shipments", "yhSheetNo", s(o, "orderNo"));
        if (fh != null && !fh.has("shAmt")) fh.add("shAmt", fh.get("orderAmt"));
        flow(d, o, "已完成", "门店已确认收货");
        return BackendServer.reply("0", "已确认收货，感谢您的订购", null);
    }

    private static String searchReceiveOrder(Data d, Request r) {
        JsonObject o = order(d, r, "sheetNo");
        JsonObject fh = d.find("shipments", "yhSheetNo", s(o, "orderNo"));
        if (fh == null) return fail("1", "该订单还没有发货单");
        JsonObject data = new JsonObject();
        data.addProperty("orderNo", s(fh, "sheetNo"));
        for (String f : new String[]{"fhDate", "orderAmt", "shAmt"}) if (fh.has(f)) data.add(f, fh.get(f));
        return ok(data);
    }

    /** The shop's returns to its distribution centre, each as {"master":{...},"details":[...]}. */
    private static String searchReturnOrder(Data d, Request r) {
        d.user(r);
        String yh = r.p("dbranchNo");
        JsonArray a = new JsonArray();
        for (JsonObject t : d.all("returnOrders", "branchNo", r.p("branchNo"))) {
            if (yh != null && !yh.equals(s(t, "dbranchNo"))) continue;
            JsonObject master = t.deepCopy();
            master.remove("details");
            JsonObject o = new JsonObject();
            o.add("master", master);
            o.add("details", t.get("details"));
            a.add(o);
        }
        return ok(a);
    }

    /**
     * Pays an unpaid order again (AgainPayActivity): the new method and its amounts, a coupon (couponsNo) or full
     * reduction (mjSheetNo) newly applied; cash on delivery drops both. The parts must add up to what the order
     * then costs. The stored-value part is taken from the balance at once, cash on delivery is approved for
     * delivery, an online part stays unpaid (acctFlag "0").
     */
    private static String orderPay(Data d, Request r) {
        JsonObject o = order(d, r, "sheetNo");
        if (!"1".equals(s(o, "orderState"))) return fail("1", "订单状态已改变，不能支付");
        if ("1".equals(s(o, "acctFlag")) || "2".equals(s(o, "acctFlag"))) return fail("1", "订单已支付");
        String payWay = r.p("payWay");
        if (payWay == null || !payWay.matches("[0124]")) return fail("1", "请选择支付方式");
        double sheet = num(o, "sheetAmt"), cz = amt(r, "czPayAmt"), online = amt(r, "onlinePayAmt"), cod = amt(r, "codPayAmt");
        boolean byCod = "0".equals(payWay) || cod > 0;
        double couponsAmt = num(o, "couponsAmt"), discount = num(o, "discountAmt");
        String couponsNo = s(o, "couponsNo"), mjSheetNo = s(o, "mjSheetNo");
        if (r.p("couponsNo") != null && !r.p("couponsNo").equals(couponsNo)) {
            JsonObject c = d.find("coupons", "couponsNo", r.p("couponsNo"));
            if (c == null || !s(o, "branchNo").equals(s(c, "branchNo")) || !"2".equals(s(c, "status")) || sheet < num(c, "limitAmt"))
                return fail("5", "优惠券不可用");
            couponsNo = s(c, "couponsNo");
            couponsAmt = num(c, "subAmt");
        }
        if (r.p("mjSheetNo") != null) {
            JsonObject mj = d.find("fullReductions", "promotionSheetNo", r.p("mjSheetNo"));
            if (mj == null || sheet < num(mj, "realAmt")) return fail("1", "满减活动不可用");
            mjSheetNo = s(mj, "promotionSheetNo");
            discount = num(mj, "subMoney");
        }
        if (byCod) {
            couponsNo = mjSheetNo = null;
            couponsAmt = discount = 0;
        }
        double real = r2(sheet - couponsAmt - discount);
        if (Math.abs(r2(cz + online + cod) - real) > 0.001 || cz < 0 || online < 0 || cod < 0)
            return fail("2", "支付金额与订单应付金额" + real + "不符");
        if (!takeStored(d, o, cz)) return fail("1", "账户余额不足");
        useCoupon(d, o, s(o, "couponsNo"), "2");
        useCoupon(d, o, couponsNo, "3");
        o.addProperty("payWay", payWay);
        o.addProperty("czPayAmt", r2(cz));
        o.addProperty("onlinePayAmt", r2(online));
        o.addProperty("codPayAmt", r2(cod));
        o.addProperty("couponsAmt", couponsAmt);
        o.addProperty("discountAmt", discount);
        o.addProperty("realPayAmt", real);
        o.addProperty("poundage", amt(r, "poundage"));
        set(o, "onlinePayway", online > 0 ? r.p("onlinePayway") : null);
        set(o, "couponsNo", couponsNo);
        set(o, "mjSheetNo", mjSheetNo);
        o.addProperty("acctFlag", online > 0 || cod > 0 ? "0" : "1");
        if (byCod) o.addProperty("approveFlag", "1");
        List<String> parts = new ArrayList<>();
        if (cz > 0) parts.add("储值支付￥" + r2(cz));
        if (online > 0) parts.add(payName(r.p("onlinePayway")) + "￥" + r2(online) + "（未付款）");
        if (cod > 0) parts.add("货到付款￥" + r2(cod));
        flow(d, o, online > 0 ? "待支付" : "已支付", "支付方式：" + String.join("，", parts));
        JsonObject data = new JsonObject();
        data.addProperty("sheetNo", s(o, "orderNo"));
        for (String f : new String[]{"onlinePayAmt", "poundage", "createDate", "realPayAmt"}) data.add(f, o.get(f));
        return ok(data);
    }

    /** Sets the order's stored-value part to cz: takes from (or gives back to) the balance what differs from the
     *  part already taken (an order paid by stored value, payWay 2, or mixed, 4). False when the balance is short. */
    private static boolean takeStored(Data d, JsonObject o, double cz) {
        double taken = "2".equals(s(o, "payWay")) || "4".equals(s(o, "payWay")) ? num(o, "czPayAmt") : 0;
        JsonObject acc = account(d, s(o, "branchNo"));
        double balance = num(acc, "availableCzAmt");
        if (r2(cz - taken) > balance) return false;
        acc.addProperty("availableCzAmt", r2(balance - cz + taken));
        return true;
    }

    /** The shop's stored-value account (object "accounts": branchNo -> {availableCzAmt, minCzAmt}). */
    static JsonObject account(Data d, String branchNo) {
        JsonObject accounts = d.obj("accounts");
        if (!accounts.has(branchNo)) {
            JsonObject a = new JsonObject();
            a.addProperty("availableCzAmt", 0.0);
            a.addProperty("minCzAmt", 0.0);
            accounts.add(branchNo, a);
        }
        return accounts.getAsJsonObject(branchNo);
    }

    /** Marks the coupon used ("3") by the order, or unused again ("2"). */
    private static void useCoupon(Data d, JsonObject o, String couponsNo, String status) {
        JsonObject c = couponsNo == null ? null : d.find("coupons", "couponsNo", couponsNo);
        if (c == null) return;
        c.addProperty("status", status);
        c.addProperty("useDate", "3".equals(status) ? Data.now() : null);
        c.addProperty("sheetNo", "3".equals(status) ? s(o, "orderNo") : null);
    }

    /** The best full reduction of the shop's distribution centre that itemAmt reaches, as a top-level "mj". */
    private static String goSettlement(Data d, Request r) {
        d.user(r);
        JsonObject branch = d.find("branches", "branchNo", r.p("branchNo"));
        if (branch == null) return fail("1", "门店不存在");
        double amt = amt(r, "itemAmt");
        JsonObject best = null;
        for (JsonObject m : d.all("fullReductions", "branchNo", s(branch, "defaultYHBranchInfo")))
            if (num(m, "realAmt") <= amt && (best == null || num(m, "realAmt") > num(best, "realAmt"))) best = m;
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("message", "成功");
        o.add("data", new JsonArray());
        if (best != null) {
            JsonObject mj = new JsonObject();
            for (String f : new String[]{"subMoney", "promotionSheetNo", "realAmt"}) mj.add(f, best.get(f));
            o.add("mj", mj);
        }
        return BackendServer.GSON.toJson(o);
    }

    /** The online part still to pay: onlinePayAmt plus the fee. The request's total must match it. */
    private static double checkTotal(JsonObject o, Request r) {
        if (!"0".equals(s(o, "acctFlag")) && !"3".equals(s(o, "acctFlag"))) throw new BackendServer.Fail("1", "订单已支付");
        double due = r2(num(o, "onlinePayAmt") + num(o, "poundage"));
        if (due <= 0 || Math.abs(amt(r, "total") - due) > 0.001 && Math.abs(amt(r, "total") - num(o, "onlinePayAmt")) > 0.001)
            throw new BackendServer.Fail("1", "支付金额有误");
        return due;
    }

    private static String wxParameters(Data d, Request r) {
        JsonObject o = order(d, r, "out_trade_no");
        double total = checkTotal(o, r);
        JsonObject cfg = d.obj("payConfig");
        JsonObject p = new JsonObject();
        p.addProperty("appid", s(cfg, "wxAppId"));
        p.addProperty("noncestr", md5(s(o, "orderNo") + System.nanoTime()).substring(0, 16));
        p.addProperty("package", "Sign=WXPay");
        p.addProperty("partnerid", s(cfg, "wxPartnerId"));
        p.addProperty("prepayid", "wx" + LocalDateTime.now().format(STAMP) + md5(s(o, "orderNo") + total).substring(0, 12));
        p.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        String text = p.keySet().stream().sorted().map(k -> k + "=" + s(p, k)).collect(Collectors.joining("&"));
        p.addProperty("sign", md5(text + "&key=" + s(cfg, "wxKey")).toUpperCase());
        return ok(p);
    }

    private static String zfbParameters(Data d, Request r) {
        JsonObject o = order(d, r, "out_trade_no");
        double total = checkTotal(o, r);
        JsonObject cfg = d.obj("payConfig");
        JsonObject p = new JsonObject();
        p.addProperty("partner", s(cfg, "zfbPartner"));
        p.addProperty("seller_id", s(cfg, "zfbSeller"));
        p.addProperty("out_trade_no", s(o, "orderNo"));
        p.addProperty("subject", "订单" + s(o, "orderNo"));
        p.addProperty("body", r.p("body"));
        p.addProperty("total_fee", String.valueOf(total));
        p.addProperty("notify_url", r.base() + "/app/app!alipayNotify.action");
        p.addProperty("service", "mobile.securitypay.pay");
        p.addProperty("payment_type", "1");
        p.addProperty("_input_charset", "utf-8");
        p.addProperty("it_b_pay", "30m");
        String info = p.keySet().stream().map(k -> k + "=\"" + s(p, k) + "\"").collect(Collectors.joining("&"));
        p.addProperty("orderInfo", info);
        p.addProperty("sign_type", "MD5");
        p.addProperty("sign", Base64.getEncoder().encodeToString(md5(info + s(cfg, "zfbKey")).getBytes(StandardCharsets.UTF_8)));
        return ok(p);
    }

    /** A payment page that can't take the payment here: the order stays unpaid. */
    private static String payPage(JsonObject o, double total, String method, String links) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + method + "</title></head><body><h3>" + method
                + "</h3><p>订单号：" + s(o, "orderNo") + "</p><p>支付金额：￥" + total + "</p><p>支付通道暂不可用，订单未支付。</p>"
                + "<p>" + links + "</p></body></html>";
    }

    private static String payName(String code) {
        switch (String.valueOf(code)) {
            case "WX": return "微信支付";
            case "ZFB": return "支付宝";
            case "YEE": return "易宝支付";
            case "TL": return "通联支付";
            case "UN": return "银联支付";
            default: return "在线支付";
        }
    }

    /** Records a step of the order: its modifyDate moves past every order's (the app syncs from the newest one). */
    static void flow(Data d, JsonObject o, String status, String desc) {
        String now = d.changeDate("orders");
        o.addProperty("modifyDate", now);
        JsonObject f = new JsonObject();
        f.addProperty("orderNo", s(o, "orderNo"));
        f.addProperty("createDate", now);
        f.addProperty("status", status);
        f.addProperty("operDesc", desc);
        d.list("orderFlows").add(f);
    }

    private static void set(JsonObject o, String field, String value) {
        if (value == null) o.remove(field);
        else o.addProperty(field, value);
    }

    private static double num(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() || e.getAsString().isEmpty() ? 0 : e.getAsDouble();
    }

    private static double amt(Request r, String k) {
        String v = r.p(k);
        if (v == null || v.trim().isEmpty()) return 0;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            throw new BackendServer.Fail("1", k + "格式不正确");
        }
    }

    private static double r2(double v) {
        return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }

    private static String md5(String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
