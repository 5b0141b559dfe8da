package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.stream.Collectors;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.array;
import static standin.Data.empty;
import static standin.Data.esc;
import static standin.Data.s;

/**
 * Coupon area of the stand-in backend: the shop's coupons ("coupons",
 * also read by settlement, paying again and the account page) and taking a coupon by its code, goods-exchange vouchers, the number of shop members, the cashier bills and their check,
 * and the two web pages: taking coupons of a batch (getGift.html) and the points mall (hot_pv.html).
 */
final class CouponActions {
    private static final String HTML = "text/html;charset=UTF-8";
    private static final String[] BILL_STATES = {"waitSettle", "checking", "checked", "settled"};

    static void register(BackendServer s, Data d) {
        s.on("searchSupplyCoupons", r -> searchSupplyCoupons(d, r));
        s.on("verifySupplyCoupons", r -> verifySupplyCoupons(d, r));
        s.on("getOrderMeetingCoupons", r -> getOrderMeetingCoupons(d, r));
        s.on("getVipSize", r -> {
            d.user(r);
            JsonObject o = new JsonObject();
            o.addProperty("size", d.all("vips", "branchNo", r.p("branchNo")).size());
            return ok(o);
        });
        s.on("queryBillInfo", r -> r.path.startsWith("/master/branch_payapp_master!") ? queryBillInfo(d, r) : null);
        s.on("checkBill", r -> r.path.startsWith("/master/branch_payapp_master!") ? checkBill(d, r) : null);
        s.page("/supplyapp/getGift.html", HTML, r -> html(giftPage(d, r)));
        s.page("/supplyapp/hot_pv.html", HTML, r -> html(pointsPage(d, r)));
    }

    /** The shop's coupons; an unused one ("2") whose end date has passed is answered as expired ("0"). */
    private static String searchSupplyCoupons(Data d, Request r) {
        d.user(r);
        JsonArray a = new JsonArray();
        for (JsonObject c : d.all("coupons", "branchNo", r.p("branchNo"))) {
            JsonObject o = c.deepCopy();
            if ("2".equals(s(c, "status")) && ended(s(c, "endDate"))) o.addProperty("status", "0");
            a.add(o);
        }
        return ok(a);
    }

    /** A coupon code typed by the shop: a code that is given to no shop and still valid becomes the shop's. */
    private static String verifySupplyCoupons(Data d, Request r) {
        d.user(r);
        JsonObject c = d.find("coupons", "couponsNo", r.p("couponsNo"));
        if (c == null || empty(r.p("couponsNo"))) return fail("-1", "优惠券不存在");
        if (!empty(s(c, "branchNo"))) return fail("-1", "该优惠券已被领取");
        if (ended(s(c, "endDate"))) return fail("-1", "该优惠券已过期");
        c.addProperty("branchNo", r.p("branchNo"));
        c.addProperty("status", "2");
        c.addProperty("giveOutDate", Data.now());
        return ok(null);
    }

    /** Goods-exchange vouchers of the shop that still have vouchers left, and the uses of them ("logs"). */
    private static String getOrderMeetingCoupons(Data d, Request r) {
        d.user(r);
        JsonObject o = new JsonObject();
        o.add("coupons", array(d.all("meetingCoupons", "branchNo", r.p("branchNo")).stream()
                .filter(c -> c.get("couponsQnty").getAsInt() > 0).collect(Collectors.toList())));
        o.add("logs", array(d.all("meetingCouponLogs", "branchNo", r.p("branchNo"))));
        return ok(o);
    }

    /** The shop's cashier bills by state, at the top level; "data":null when the shop has none. */
    private static String queryBillInfo(Data d, Request r) {
        List<JsonObject> bills = d.all("bills", "branchNo", r.p("branchNo"));
        if (bills.isEmpty()) return ok(null);
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        for (String state : BILL_STATES) {
            JsonArray a = new JsonArray();
            for (JsonObject b : bills) {
                if (!state.equals(s(b, "state"))) continue;
                JsonObject bill = b.deepCopy();
                JsonObject created = new JsonObject();
                created.addProperty("time", millis(s(b, "createDate")));
                bill.add("createDate", created);
                a.add(bill);
            }
            o.add(state, a);
        }
        return BackendServer.GSON.toJson(o);
    }

    /** Checks a bill that waits for it (state "checking"): it becomes "checked". */
    private static String checkBill(Data d, Request r) {
        for (JsonObject b : d.all("bills", "sheetNo", r.p("sheetNo"))) {
            if (!String.valueOf(r.p("operId")).equals(s(b, "operId"))) continue;
            if (!"checking".equals(s(b, "state"))) return fail("1", "该账单不是未对账状态");
            b.addProperty("state", "checked");
            b.addProperty("checkTime", Data.now());
            return ok(null);
        }
        return fail("-1", "账单不存在");
    }

    /** Coupon batches of the shop's distribution centre; with take=batchNo the shop takes one coupon of it. */
    private static String giftPage(Data d, Request r) {
        JsonObject branch = shopOf(d, r);
        if (branch == null) return page("领取优惠券", "<p>请重新登录</p>");
        String branchNo = s(branch, "branchNo"), take = r.p("take");
        StringBuilder h = new StringBuilder();
        if (take != null) {
            JsonObject batch = d.find("couponBatches", "batchNo", take);
            String msg;
            if (batch == null || !s(branch, "defaultYHBranchInfo").equals(s(batch, "yhBranchNo"))) msg = "活动不存在";
            else if (taken(d, branchNo, take)) msg = "您已领取过该优惠券";
            else if (ended(s(batch, "endDate"))) msg = "活动已结束";
            else if (d.all("coupons", "giveOutBatch", take).size() >= batch.get("total").getAsInt()) msg = "优惠券已领完";
            else {
                JsonObject c = new JsonObject();
                c.addProperty("couponsNo", take + "-" + (d.all("coupons", "giveOutBatch", take).size() + 1));
                c.addProperty("branchNo", branchNo);
                c.addProperty("giveOutBatch", take);
                c.addProperty("status", "2");
                for (String f : new String[]{"subAmt", "limitAmt", "startDate", "endDate", "bundling"}) c.add(f, batch.get(f));
                c.addProperty("giveOutDate", Data.now());
                d.list("coupons").add(c);
                msg = "领取成功";
            }
            return page("领取优惠券", "<p>" + esc(msg) + "</p><script>jsObj.refresh()</script>");
        }
        h.append("<ul>");
        for (JsonObject b : d.all("couponBatches", "yhBranchNo", s(branch, "defaultYHBranchInfo"))) {
            if (ended(s(b, "endDate"))) continue;
            h.append("<li>满").append(s(b, "limitAmt")).append("元减").append(s(b, "subAmt")).append("元 ")
                    .append(esc(date(s(b, "endDate")))).append("前有效 ");
            if (taken(d, branchNo, s(b, "batchNo"))) h.append("已领取");
            else h.append("<a href=\"").append(esc(self(r, "take", s(b, "batchNo")))).append("\">领取</a>");
            h.append("</li>");
        }
        return page("领取优惠券", h.append("</ul>").toString());
    }

    /** Goods of the distribution centre for points; with exchange=pointNo the shop spends its points (Branch.nowAccNum). */
    private static String pointsPage(Data d, Request r) {
        JsonObject branch = shopOf(d, r);
        if (branch == null) return page("积分商城", "<p>请重新登录</p>");
        String ex = r.p("exchange");
        if (ex != null) {
            JsonObject g = d.find("pointGoods", "pointNo", ex);
            double points = branch.get("nowAccNum").getAsDouble();
            String msg;
            if (g == null || !s(branch, "defaultYHBranchInfo").equals(s(g, "yhBranchNo"))) msg = "商品不存在";
            else if (points < g.get("points").getAsDouble()) msg = "积分不足";
            else {
                branch.addProperty("nowAccNum", points - g.get("points").getAsDouble());
                JsonObject e = new JsonObject();
                e.addProperty("branchNo", s(branch, "branchNo"));
                e.addProperty("pointNo", ex);
                e.add("points", g.get("points"));
                e.addProperty("createDate", Data.now());
                d.list("pointExchanges").add(e);
                msg = "兑换成功";
            }
            return page("积分商城", "<p>" + esc(msg) + "</p><script>jsObj.dismiss();jsObj.refresh()</script>");
        }
        StringBuilder h = new StringBuilder("<p>当前积分：").append(s(branch, "nowAccNum")).append("</p><ul>");
        for (JsonObject g : d.all("pointGoods", "yhBranchNo", s(branch, "defaultYHBranchInfo"))) {
            h.append("<li>").append(esc(s(g, "itemName"))).append(" ").append(s(g, "points")).append("积分 <a href=\"")
                    .append(esc(self(r, "exchange", s(g, "pointNo"))))
                    .append("\" onclick=\"jsObj.show()\">兑换</a></li>");
        }
        return page("积分商城", h.append("</ul>").toString());
    }

    /** The shop of a page request: branchNo, username and a token issued to that user, who belongs to that shop. */
    private static JsonObject shopOf(Data d, Request r) {
        JsonObject u = d.find("users", "username", r.p("username"));
        if (u == null || r.p("token") == null || !String.valueOf(r.p("username")).equals(s(d.obj("tokens"), r.p("token")))
                || !s(u, "branchNo").equals(r.p("branchNo"))) return null;
        return d.find("branches", "branchNo", r.p("branchNo"));
    }

    private static boolean taken(Data d, String branchNo, String batchNo) {
        return d.all("coupons", "giveOutBatch", batchNo).stream().anyMatch(c -> branchNo.equals(s(c, "branchNo")));
    }

    /** This page's own address with the login parameters and one more parameter. */
    private static String self(Request r, String key, String value) {
        StringBuilder u = new StringBuilder(r.base()).append(r.path).append('?');
        for (String k : new String[]{"branchNo", "defaultYHBranchInfo", "username", "token"})
            if (r.has(k)) u.append(k).append('=').append(r.p(k)).append('&');
        return u.append(key).append('=').append(value).toString();
    }

    private static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>"
                + body + "</body></html>";
    }

    private static byte[] html(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    /** True when the "yyyy-MM-dd HH:mm:ss" time lies before now. */
    private static boolean ended(String time) {
        return time != null && time.compareTo(Data.now()) < 0;
    }

    private static long millis(String time) {
        return LocalDateTime.parse(time, Data.TIME).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    private static String date(String time) {
        return time == null ? "" : time.split(" ")[0];
    }
}
