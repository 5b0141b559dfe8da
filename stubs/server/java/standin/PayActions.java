package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.array;
import static standin.Data.empty;
import static standin.Data.esc;
import static standin.Data.s;

/**
 * Cart, settlement and payment area of the stand-in backend: full-gift tiers of the cart and their page,
 * SD daily limits and buy gifts, saving an order and stored-value movements. No payment service is reachable
 * here: an order paid online stays unpaid (acctFlag "0"). The balance, full
 * reductions, coupons, exchange vouchers and the WeChat, Alipay and YeePay parameters are answered by the
 * order and coupon areas (OrderActions, CouponActions) from the same data: "accounts", "fullReductions",
 * "coupons", "meetingCoupons" / "meetingCouponLogs"; orders are "orders" with their lines in "orderDetails".
 */
final class PayActions {
    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyMMdd");

    static void register(BackendServer s, Data d) {
        s.on("toCartGetInfo", r -> toCartGetInfo(d, r));
        s.on("searchPromotion", r -> "5".equals(r.p("type")) ? null : promotions(d, r)); // type 5: start area
        s.on("getAccountFlow", r -> {
            d.user(r);
            List<JsonObject> flows = d.all("accountFlows", "branchNo", r.p("branchNo")).stream()
                    .sorted(Comparator.comparing((JsonObject f) -> String.valueOf(s(f, "createDate"))).reversed())
                    .collect(Collectors.toList());
            int from = r.i("pageNo", 0) * 20;
            return ok(array(flows.subList(Math.min(Math.max(from, 0), flows.size()), Math.min(Math.max(from, 0) + 20, flows.size()))));
        });
        s.on("saveOrder", r -> saveOrder(d, r));
        s.page("/supplyapp/getCup.html", "text/html;charset=UTF-8", r -> fullGiftPage(d, r));
    }

    /** Full-gift tiers of the shop's (branchNo) distribution centre that run today, grouped as the cart reads them. */
    private static String toCartGetInfo(Data d, Request r) {
        d.user(r);
        String yh = yhOf(d, r.p("branchNo"));
        List<JsonObject> tiers = d.all("fullGifts", "branchNo", yh).stream().filter(PayActions::running).collect(Collectors.toList());
        if (tiers.isEmpty()) return ok(null);
        JsonObject master = new JsonObject();
        master.addProperty("stockType", s(tiers.get(0), "stockType"));
        JsonArray detail = new JsonArray();
        for (JsonObject t : tiers) {
            JsonObject tm = new JsonObject();
            tm.addProperty("memo", s(t, "memo"));
            tm.add("fullMoney", t.get("fullMoney"));
            JsonArray gifts = new JsonArray();
            for (JsonElement e : t.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject().deepCopy();
                g.addProperty("sheetNo", s(t, "sheetNo"));
                JsonObject goods = d.find("goods", "itemNo", s(g, "itemNo"));
                g.addProperty("itemName", goods == null ? s(g, "itemNo") : s(goods, "itemName"));
                gifts.add(g);
            }
            JsonObject o = new JsonObject();
            o.add("master", tm);
            o.add("detail", gifts);
            detail.add(o);
        }
        JsonObject data = new JsonObject();
        data.add("master", master);
        data.add("detail", detail);
        return ok(data);
    }

    /**
     * Type 4: the SD daily limits of the cart lines (size = bought today under that sheet). Without a type
     * (settlement): the SD sheets and limits of the lines, and the buy gifts they earn (the rules are the
     * distribution centre's (branchNo) "promotions" with a giftNo; the sheet is the goods' promotionSheetNo).
     */
    private static String promotions(Data d, Request r) {
        JsonObject user = d.user(r);
        JsonArray sd = new JsonArray(), bg = new JsonArray();
        for (JsonElement e : new JsonParser().parse(r.p("data")).getAsJsonArray()) {
            JsonObject line = e.getAsJsonObject();
            String itemNo = s(line, "itemNo");
            JsonObject goods = d.find("goods", "itemNo", itemNo);
            String sheet = goods == null ? null : s(goods, "promotionSheetNo");
            if (sheet != null && sheet.startsWith("SD") && running(goods)) {
                JsonObject o = new JsonObject();
                o.addProperty("itemNo", itemNo);
                if ("4".equals(r.p("type"))) o.addProperty("size", boughtToday(d, s(user, "branchNo"), itemNo, sheet));
                else o.addProperty("promotionSheetNo", sheet);
                o.addProperty("limitedQty", s(goods, "limitedQty"));
                sd.add(o);
            }
            if ("4".equals(r.p("type"))) continue;
            int qty = (int) num(line, "qty");
            for (JsonObject rule : d.all("promotions", "itemNo", itemNo)) {
                int buy = (int) num(rule, "buyQty");
                if (empty(s(rule, "giftNo")) || !String.valueOf(r.p("branchNo")).equals(s(rule, "branchNo"))
                        || !running(rule) || buy <= 0 || qty < buy) continue;
                JsonObject gift = new JsonObject();
                JsonObject giftGoods = d.find("goods", "itemNo", s(rule, "giftNo"));
                gift.addProperty("giftNo", s(rule, "giftNo"));
                gift.addProperty("itemName", giftGoods == null ? s(rule, "giftNo") : s(giftGoods, "itemName"));
                gift.addProperty("giftQty", qty / buy * num(rule, "giftQty"));
                JsonObject o = new JsonObject();
                o.addProperty("itemNo", itemNo);
                o.addProperty("promotionSheetNo", s(goods, "promotionSheetNo"));
                o.addProperty("qty", String.valueOf(qty));
                o.add("gift", gift);
                bg.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.add("SD", sd);
        if (!"4".equals(r.p("type"))) data.add("BG", bg);
        return ok(data);
    }

    private static int boughtToday(Data d, String branchNo, String itemNo, String sheet) {
        String today = Data.now().substring(0, 10);
        int n = 0;
        for (JsonObject o : d.all("orders", "branchNo", branchNo)) {
            if (!String.valueOf(s(o, "createDate")).startsWith(today) || "4".equals(s(o, "orderState"))) continue;
            for (JsonObject l : d.all("orderDetails", "orderNo", s(o, "orderNo")))
                if (itemNo.equals(s(l, "itemNo")) && sheet.equals(s(l, "promotionNo"))) n += (int) num(l, "yhQty");
        }
        return n;
    }

    /**
     * Stores the order ("orders") with its lines ("orderDetails") and amounts (acctFlag "0" unpaid, "1" paid by
     * stored value), uses the coupon, the exchange vouchers and the stored value it pays with. Code "5" for a coupon that can't be
     * used, "2" when the lines don't add up to shouldPayAmt, "1" when the balance can't cover czPayAmt.
     */
    private static String saveOrder(Data d, Request r) {
        JsonObject user = d.user(r);
        String branchNo = r.p("branchNo"), transNo = r.p("transNo"), now = Data.now();
        JsonObject branch = d.find("branches", "branchNo", branchNo);
        if (branch == null || !branchNo.equals(s(user, "branchNo"))) return fail("1", "门店不存在");
        double should = Double.parseDouble(r.p("shouldPayAmt"));
        JsonArray details = new JsonArray();
        double sum = 0;
        int itemQty = 0;
        for (JsonElement e : new JsonParser().parse(r.p("data")).getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            boolean gift = "1".equals(s(l, "isGift")) || "2".equals(s(l, "itemType"));
            double qty = num(l, "qty"), price = gift ? 0 : num(l, "price");
            sum += price * qty;
            itemQty += (int) qty;
            details.add(detail(d, s(l, "itemNo"), price, qty, gift, l.has("promotionSheetNo") ? s(l, "promotionSheetNo") : s(l, "fsPromotionSheetNo"), s(l, "preNo")));
        }
        if (Math.abs(round(sum) - should) > 0.001) return fail("2", "订单提交失败,价格验证出错");
        JsonArray meeting = empty(r.p("orderMeetingData")) ? new JsonArray() : new JsonParser().parse(r.p("orderMeetingData")).getAsJsonArray();
        for (JsonElement e : meeting) {
            JsonObject m = e.getAsJsonObject();
            JsonObject v = d.find("meetingCoupons", "flowNo", s(m, "flowNo"));
            if (v == null || !branchNo.equals(s(v, "branchNo")) || num(v, "couponsQnty") < num(m, "qty"))
                return fail("1", "兑换券不足");
        }
        JsonObject coupon = null;
        if (!empty(r.p("couponsNo"))) {
            coupon = d.find("coupons", "couponsNo", r.p("couponsNo"));
            if (coupon == null || !branchNo.equals(s(coupon, "branchNo")) || !"2".equals(s(coupon, "status"))
                    || String.valueOf(s(coupon, "endDate")).compareTo(now) < 0 || should < num(coupon, "limitAmt"))
                return fail("5", "订单提交失败,此优惠券不可使用");
        }
        double discount = 0;
        JsonObject mj = empty(r.p("mjSheetNo")) ? null : d.find("fullReductions", "promotionSheetNo", r.p("mjSheetNo"));
        if (mj != null && should >= num(mj, "realAmt")) discount = num(mj, "subMoney");
        String payWay = r.p("payWay");
        double cz = dbl(r.p("czPayAmt")), cod = dbl(r.p("codPayAmt"));
        JsonObject account = OrderActions.account(d, branchNo);
        if (cz > num(account, "availableCzAmt") + 0.001) return fail("1", "储值余额不足"); // the stored part is taken at once

        String orderNo = newOrderNo(d, "ZC".equals(transNo) ? "ZC" : "YH");
        JsonObject yh = d.find("yhBranches", "branchNo", s(branch, "defaultYHBranchInfo"));
        JsonObject o = new JsonObject();
        o.addProperty("orderNo", orderNo);
        o.addProperty("branchNo", branchNo);
        if ("ZC".equals(transNo)) {
            JsonObject sup = d.find("supcusts", "supcustNo", r.p("supcustNo"));
            o.addProperty("dbranchNo", r.p("supcustNo"));
            o.addProperty("supcustName", sup == null ? "" : s(sup, "supcustName"));
            o.addProperty("supcustAddress", sup == null ? "" : s(sup, "itemClsName"));
            o.addProperty("supTel", sup == null ? "" : s(sup, "supTel"));
        } else {
            o.addProperty("dbranchNo", s(yh, "branchNo"));
            o.addProperty("supcustName", s(yh, "branchName"));
            o.addProperty("supcustAddress", s(yh, "address"));
            o.addProperty("supTel", s(yh, "branchTel"));
        }
        o.addProperty("supcustNo", r.p("supcustNo"));
        o.addProperty("orderMan", s(user, "username"));
        o.addProperty("transNo", transNo);
        o.addProperty("stockType", r.p("stockType"));
        o.addProperty("payWay", payWay);
        if (r.has("onlinePayway")) o.addProperty("onlinePayway", r.p("onlinePayway"));
        o.addProperty("acctFlag", "2".equals(payWay) ? "1" : "0");
        o.addProperty("approveFlag", "0".equals(payWay) || cod > 0 ? "1" : "0"); // cash on delivery goes out for delivery
        o.addProperty("orderState", "1");
        o.addProperty("sheetSource", "shanghu");
        o.addProperty("manager", "0");
        o.addProperty("memo", String.valueOf(r.p("memo")));
        o.addProperty("itemQty", itemQty);
        o.addProperty("sheetAmt", should);
        o.addProperty("realPayAmt", dbl(r.p("realPayAmt")));
        o.addProperty("discountAmt", discount);
        if (discount > 0) o.addProperty("mjSheetNo", s(mj, "promotionSheetNo"));
        o.addProperty("couponsAmt", coupon == null ? 0 : num(coupon, "subAmt"));
        if (coupon != null) o.addProperty("couponsNo", s(coupon, "couponsNo"));
        o.addProperty("onlinePayAmt", dbl(r.p("onlinePayAmt")));
        o.addProperty("czPayAmt", cz);
        o.addProperty("codPayAmt", cod);
        o.addProperty("poundage", dbl(r.p("poundage")));
        o.addProperty("yhBranchName", s(yh, "branchName"));
        o.addProperty("yhBranchAddress", s(yh, "address"));
        o.addProperty("branchTel", s(yh, "branchTel"));
        o.addProperty("createDate", now);
        OrderActions.flow(d, o, "已提交", "订单已提交");

        for (JsonElement e : meeting) {
            JsonObject m = e.getAsJsonObject();
            JsonObject v = d.find("meetingCoupons", "flowNo", s(m, "flowNo"));
            v.addProperty("couponsQnty", (int) (num(v, "couponsQnty") - num(m, "qty")));
            v.addProperty("alreadyQnty", (int) (num(v, "alreadyQnty") + num(m, "qty")));
            JsonObject log = new JsonObject();
            log.addProperty("branchNo", branchNo);
            log.addProperty("itemNo", s(m, "itemNo"));
            log.addProperty("buyQty", (int) num(m, "qty"));
            log.addProperty("createDate", now);
            log.addProperty("sheetNo", orderNo);
            d.list("meetingCouponLogs").add(log);
            details.add(detail(d, s(m, "itemNo"), 0, num(m, "qty"), true, s(m, "flowNo"), null));
            o.addProperty("itemQty", o.get("itemQty").getAsInt() + (int) num(m, "qty"));
        }
        for (JsonElement e : details) {
            e.getAsJsonObject().addProperty("orderNo", orderNo);
            d.list("orderDetails").add(e);
        }
        if (coupon != null) {
            coupon.addProperty("status", "3");
            coupon.addProperty("useDate", now);
            coupon.addProperty("sheetNo", orderNo);
        }
        if (cz > 0) {
            account.addProperty("availableCzAmt", round(num(account, "availableCzAmt") - cz));
            JsonObject f = new JsonObject();
            f.addProperty("branchNo", branchNo);
            f.addProperty("sheetNo", orderNo);
            f.addProperty("busiAmt", -cz);
            f.addProperty("busiFrozenAmt", 0.0);
            f.addProperty("memo", "订单支付");
            f.addProperty("createDate", now);
            d.list("accountFlows").add(f);
        }
        for (JsonElement e : new JsonParser().parse(r.p("data")).getAsJsonArray()) {
            JsonObject l = e.getAsJsonObject();
            if (!l.has("fsPromotionSheetNo")) continue;
            JsonObject b = new JsonObject();
            b.addProperty("branchNo", branchNo);
            b.addProperty("promotionSheetNo", s(l, "fsPromotionSheetNo"));
            b.addProperty("itemNo", s(l, "itemNo"));
            d.list("fsBought").add(b);
        }
        d.list("orders").add(o);

        JsonObject data = new JsonObject();
        for (String f : new String[]{"sheetAmt", "realPayAmt", "onlinePayAmt", "czPayAmt", "codPayAmt", "poundage", "createDate"})
            data.add(f, o.get(f));
        data.addProperty("sheetNo", orderNo);
        return BackendServer.reply("0", "订单提交成功", data);
    }

    private static JsonObject detail(Data d, String itemNo, double price, double qty, boolean gift, String promotionNo, String preNo) {
        JsonObject goods = d.find("goods", "itemNo", itemNo);
        JsonObject l = new JsonObject();
        l.addProperty("itemNo", itemNo);
        l.addProperty("itemName", goods == null ? itemNo : s(goods, "itemName"));
        l.addProperty("itemSize", goods == null ? "" : s(goods, "itemSize"));
        l.addProperty("price", price);
        l.addProperty("yhQty", qty);
        l.addProperty("zsQty", gift ? qty : 0);
        l.addProperty("subAmt", round(price * qty));
        l.addProperty("itemType", gift ? "2" : "1");
        if (promotionNo != null) l.addProperty("promotionNo", promotionNo);
        if (preNo != null) l.addProperty("preNo", preNo);
        return l;
    }

    /** YH/ZC + yyMMdd + a 3-digit number of the day (9 digits: the detail screen reads them as an int). */
    private static String newOrderNo(Data d, String prefix) {
        String day = LocalDateTime.now().format(DAY);
        int n = 1;
        while (d.find("orders", "orderNo", prefix + day + String.format("%03d", n)) != null) n++;
        return prefix + day + String.format("%03d", n);
    }

    /** The tiers and gifts of a full-gift promotion (sheetNo), as FullGiftDialog shows them. */
    private static byte[] fullGiftPage(Data d, Request r) {
        List<JsonObject> tiers = d.all("fullGifts", "sheetNo", r.p("sheetNo"));
        if (tiers.isEmpty()) return null;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>满赠活动</title></head><body><h3>满赠活动</h3>");
        for (JsonObject t : tiers) {
            h.append("<p>").append(esc(s(t, "memo"))).append("</p><ul>");
            for (JsonElement e : t.getAsJsonArray("gifts")) {
                JsonObject g = e.getAsJsonObject(), goods = d.find("goods", "itemNo", s(g, "itemNo"));
                h.append("<li>第").append(s(g, "groupNo")).append("组：").append(esc(goods == null ? s(g, "itemNo") : s(goods, "itemName")))
                        .append(" × ").append(s(g, "giftQtyList")).append("</li>");
            }
            h.append("</ul>");
        }
        return h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8);
    }

    /** The distribution centre of a shop. */
    private static String yhOf(Data d, String branchNo) {
        JsonObject b = d.find("branches", "branchNo", branchNo);
        return b == null ? null : s(b, "defaultYHBranchInfo");
    }

    /** Whether today lies within startDate..endDate (either may be absent). */
    private static boolean running(JsonObject o) {
        String now = Data.now();
        return (s(o, "startDate") == null || s(o, "startDate").compareTo(now) <= 0)
                && (s(o, "endDate") == null || s(o, "endDate").compareTo(now) >= 0);
    }

    private static double num(JsonObject o, String f) {
        String v = s(o, f);
        return empty(v) ? 0 : Double.parseDouble(v);
    }

    private static double dbl(String v) {
        return empty(v) ? 0 : Double.parseDouble(v);
    }

    private static double round(double v) {
        return new BigDecimal(Double.toString(v)).setScale(2, RoundingMode.HALF_UP).doubleValue();
    }
}
