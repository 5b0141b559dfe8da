package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.array;
import static standin.Data.empty;
import static standin.Data.esc;
import static standin.Data.s;

/**
 * Start area of the stand-in backend: login, categories, settings, goods and
 * order sync, version, agreement, registration, verify codes, passwords, notices, salesman, web-shop state,
 * suppliers, the shop's branch; the splash ad image, the app file and the home page.
 */
final class StartActions {
    private static final Random RANDOM = new Random();
    private static byte[] adPic;

    static void register(BackendServer s, Data d) {
        s.on("userLogin", r -> userLogin(d, r));
        s.on("searchItemCls", r -> r.has("supcustNo") ? null : searchItemCls(d, r)); // with supcustNo: a supplier's, shop area
        s.on("searchItemCls", r -> r.has("supcustNo") ? supplierCls(d, r) : null);
        s.on("getCommonSetting", r -> {
            if (d.find("yhBranches", "branchNo", r.p("branchNo")) == null) return fail("1", "配送中心不存在");
            return ok(d.obj("settings"));
        });
        s.on("itemSearch", r -> itemSearch(d, r));
        s.on("searchMasterOrder", r -> searchMasterOrder(d, r));
        s.on("customerOrder", r -> customerOrder(d, r));
        s.on("getVersion", r -> getVersion(d, r));
        s.on("getUserAgreementInfo", r -> ok(new JsonPrimitive(s(d.obj("server"), "agreement"))));
        s.on("register", r -> register(d, r));
        s.on("getVerifyCode", r -> getVerifyCode(d, r));
        s.on("modifyPassword", r -> modifyPassword(d, r));
        s.on("searchBranchArea", r -> ok(d.list("branchAreas")));
        s.on("searchPromotion", r -> "5".equals(r.p("type")) ? firstSpecials(d, r) : null); // other types: shop/pay areas
        s.on("getAvailableStock", r -> getAvailableStock(d, r));
        s.on("findIndexNotice", r -> findNotice(d, r));
        s.on("findNotice", r -> findNotice(d, r));
        s.on("updateNoticeState", r -> updateNoticeState(d, r));
        s.on("findSalesManInfo", r -> findSalesManInfo(d, r));
        s.on("wxStateOn", r -> wxState(d, r, "1"));
        s.on("wxStateOff", r -> wxState(d, r, "0"));
        s.on("searchSupcust", r -> searchSupcust(d, r));
        s.on("getBranchInfo", r -> {
            d.user(r);
            JsonObject b = d.find("branches", "branchNo", r.p("branchNo"));
            return b == null ? fail("1", "门店不存在") : ok(b);
        });

        s.page("/upload/images/sysLogo/adPic.jpg", "image/jpeg",
                r -> d.obj("server").has("adPic") && d.obj("server").get("adPic").getAsBoolean() ? adPic() : null);
        // The app download here is a fixed line of text served with the Android package content
        // type, so a client that tries to install it gets a file that is not a package, unlike a
        // real download.
        s.page(s(d.obj("server"), "apkPath"), "application/vnd.android.package-archive",
                r -> "stand-in app file: not an Android package".getBytes(StandardCharsets.UTF_8));
        s.page("/supplyapp/index.html", "text/html;charset=UTF-8", r -> homePage(d, r));
        s.page("/supplyapp/about.html", "text/html;charset=UTF-8", r -> aboutPage(d));
    }

    private static String userLogin(Data d, Request r) {
        JsonObject u = d.find("users", "username", r.p("username"));
        if (u == null || !s(u, "password").equals(r.p("password"))) return fail("2", "用户名或密码不正确");
        JsonObject branch = d.find("branches", "branchNo", s(u, "branchNo"));
        JsonObject yh = branch == null ? null : d.find("yhBranches", "branchNo", s(branch, "defaultYHBranchInfo"));
        if (yh == null) return fail("1", "门店信息不完整，请联系业务员");
        JsonObject admin = new JsonObject();
        admin.addProperty("username", s(u, "username"));
        admin.addProperty("token", d.newToken(s(u, "username")));
        admin.addProperty("branchNo", s(u, "branchNo"));
        admin.addProperty("branchName", s(branch, "branchName"));
        admin.addProperty("name", s(u, "name"));
        JsonArray data = new JsonArray();
        data.add(wrap("admin", admin));
        data.add(wrap("branch", branch));
        data.add(wrap("yhBranch", yh));
        return ok(data);
    }

    private static JsonObject wrap(String key, JsonElement e) {
        JsonObject o = new JsonObject();
        o.add(key, e);
        return o;
    }

    private static String searchItemCls(Data d, Request r) {
        d.user(r);
        JsonObject o = new JsonObject();
        o.add("firstCls", d.list("firstCls"));
        o.add("secondCls", d.list("secondCls"));
        o.add("supcustCls", d.list("supcustCls"));
        return ok(o);
    }

    /** A supplier's goods classes: the second-level classes its goods are in, in class order, all shown. */
    private static String supplierCls(Data d, Request r) {
        d.user(r);
        String sup = r.p("supcustNo");
        JsonArray a = new JsonArray();
        for (JsonObject c : d.all("secondCls", null, null)) {
            if (d.all("goods", "supcustNo", sup).stream().noneMatch(g -> s(c, "clsNo").equals(s(g, "itemClsno")))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("supcustNo", sup);
            o.addProperty("itemClsno", s(c, "clsNo"));
            o.addProperty("itemClsname", s(c, "clsName"));
            o.addProperty("sortNo", a.size() + 1);
            o.addProperty("isDisPlay", "1");
            a.add(o);
        }
        return ok(a);
    }

    /** Goods changed at or after modifyDate (all without it), oldest change first, one page of pageSize. */
    private static String itemSearch(Data d, Request r) {
        d.user(r);
        String since = r.p("modifyDate"), sup = r.p("supcustNo");
        List<JsonObject> goods = d.all("goods", null, null).stream()
                .filter(g -> sup == null || sup.equals(s(g, "supcustNo")))
                .filter(g -> empty(since) || String.valueOf(s(g, "modifyDate")).compareTo(since) >= 0)
                .sorted(Comparator.comparing((JsonObject g) -> String.valueOf(s(g, "modifyDate")))
                        .thenComparing(g -> s(g, "itemNo")))
                .collect(Collectors.toList());
        int size = r.i("pageSize", 0);
        if (size <= 0) size = Math.max(goods.size(), 1);
        return ok(page(goods, r.i("pageIndex", 0) * size, size));
    }

    private static JsonArray page(List<JsonObject> all, int from, int size) {
        JsonArray a = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) a.add(all.get(i));
        return a;
    }

    /** The shop's B2B orders; one by sheetNo, or those changed at or after modifyDate. */
    private static String searchMasterOrder(Data d, Request r) {
        d.user(r);
        String sheetNo = r.p("sheetNo"), since = r.p("modifyDate");
        return ok(array(d.all("orders", "branchNo", r.p("branchNo")).stream()
                .filter(o -> empty(sheetNo) || sheetNo.equals(s(o, "orderNo")))
                .filter(o -> empty(since) || String.valueOf(s(o, "modifyDate")).compareTo(since) >= 0)
                .sorted(Comparator.comparing(o -> String.valueOf(s(o, "modifyDate"))))
                .collect(Collectors.toList())));
    }

    /** The shop's web-shop (B2C) orders; one by sheetNo, else by orderState ("" = all) changed after modifyDate. */
    private static String customerOrder(Data d, Request r) {
        d.user(r);
        String sheetNo = r.p("sheetNo"), state = r.p("orderState"), since = r.p("modifyDate");
        return ok(array(d.all("customerOrders", "branchNo", r.p("branchNo")).stream()
                .filter(o -> empty(sheetNo) || sheetNo.equals(s(o, "sheetNo")))
                .filter(o -> empty(state) || state.equals(s(o, "orderState")))
                .filter(o -> empty(since) || String.valueOf(s(o, "modifyDate")).compareTo(since) > 0)
                .sorted(Comparator.comparing(o -> String.valueOf(s(o, "modifyDate"))))
                .collect(Collectors.toList())));
    }

    private static String getVersion(Data d, Request r) {
        JsonObject v = d.obj("server");
        JsonArray a = new JsonArray();
        for (String value : new String[]{s(v, "versionName"), s(v, "versionMessage"), r.base() + s(v, "apkPath")})
            a.add(wrap("value", new JsonPrimitive(value)));
        return ok(a);
    }

    /** A shop's application, kept under "registrations". There is no reviewer here, so it is approved at once:
     *  the shop (a new branch of the chosen area, supplied by the distribution centre of that area's shops, else
     *  the first) and its account (user name = phone, password = server.initialPassword, which the approval SMS
     *  would tell) are opened, so the shop can log in. */
    private static String register(Data d, Request r) {
        String phone = r.p("phone");
        for (String f : new String[]{"branchName", "bossName", "phone", "branchClsno"})
            if (empty(r.p(f))) return fail("1", "注册信息不完整");
        if (d.find("users", "username", phone) != null || d.find("registrations", "phone", phone) != null)
            return fail("1", "该手机号已注册");
        if (d.find("branchAreas", "branchClsno", r.p("branchClsno")) == null) return fail("1", "店铺区域不存在");
        JsonObject reg = new JsonObject();
        for (String f : new String[]{"branchClsno", "branchName", "bossName", "phone", "address", "location", "x", "y", "property"})
            reg.addProperty(f, r.p(f));
        reg.addProperty("state", "1");
        reg.addProperty("createDate", Data.now());
        d.list("registrations").add(reg);
        int no = 0;
        for (JsonObject b : d.all("branches", null, null)) no = Math.max(no, Integer.parseInt(s(b, "branchNo")));
        JsonObject area = d.find("branches", "branchClsno", r.p("branchClsno"));
        JsonObject b = new JsonObject();
        b.addProperty("branchNo", String.valueOf(no + 1));
        b.addProperty("branchName", r.p("branchName"));
        b.addProperty("branchMan", r.p("bossName"));
        b.addProperty("branchTel", phone);
        b.addProperty("mobilePhone", phone);
        b.addProperty("address", ("null".equals(r.p("address")) ? "" : r.p("address")) + r.p("location"));
        b.addProperty("branchClsno", r.p("branchClsno"));
        b.addProperty("property", r.p("property"));
        b.addProperty("wxState", "0");
        b.addProperty("defaultYHBranchInfo", area != null ? s(area, "defaultYHBranchInfo")
                : s(d.list("yhBranches").get(0).getAsJsonObject(), "branchNo"));
        if (!"null".equals(r.p("y"))) b.addProperty("xlocationLat", Double.parseDouble(r.p("y")));
        if (!"null".equals(r.p("x"))) b.addProperty("ylocationLng", Double.parseDouble(r.p("x")));
        b.addProperty("createDate", Data.now());
        b.addProperty("modifyDate", Data.now());
        d.list("branches").add(b);
        JsonObject u = new JsonObject();
        u.addProperty("username", phone);
        u.addProperty("password", s(d.obj("server"), "initialPassword"));
        u.addProperty("name", r.p("bossName"));
        u.addProperty("branchNo", s(b, "branchNo"));
        d.list("users").add(u);
        return ok(null);
    }

    /** A fresh 6-digit code for the phone (type "2" = password reset, for a registered phone only).
     *  No SMS here: the code is kept under "verifyCodes" (phone -> code) and returned as data, as the app expects. */
    private static String getVerifyCode(Data d, Request r) {
        String phone = r.p("phone");
        if (empty(phone)) return fail("1", "手机号不能为空");
        if ("2".equals(r.p("type")) && d.find("users", "username", phone) == null) return fail("1", "该手机号未注册");
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        d.obj("verifyCodes").addProperty(phone, code);
        return ok(new JsonPrimitive(code));
    }

    private static String modifyPassword(Data d, Request r) {
        JsonObject u = d.find("users", "username", r.p("username"));
        if (u == null) return fail("1", "用户不存在");
        if (empty(r.p("password"))) return fail("1", "密码不能为空");
        u.addProperty("password", r.p("password"));
        return ok(null);
    }

    /** First-order specials of the distribution centre; buyflag "-1" once the shop (dbranchNo) has bought
     *  the item at that price (an entry {branchNo, promotionSheetNo, itemNo} under "fsBought"). */
    private static String firstSpecials(Data d, Request r) {
        d.user(r);
        JsonArray fs = new JsonArray();
        for (JsonObject f : d.all("firstSpecials", "branchNo", r.p("branchNo"))) {
            boolean bought = d.all("fsBought", "branchNo", r.p("dbranchNo")).stream()
                    .anyMatch(b -> s(f, "promotionSheetNo").equals(s(b, "promotionSheetNo")) && s(f, "itemNo").equals(s(b, "itemNo")));
            JsonObject o = new JsonObject();
            o.addProperty("itemNo", s(f, "itemNo"));
            o.addProperty("buyflag", bought ? "-1" : "0");
            o.addProperty("promotionSheetNo", s(f, "promotionSheetNo"));
            o.add("promotionPrice", f.get("promotionPrice"));
            fs.add(o);
        }
        return ok(wrap("FS", fs));
    }

    private static String getAvailableStock(Data d, Request r) {
        d.user(r);
        if (d.find("yhBranches", "branchNo", r.p("branchNo")) == null) return fail("1", "配送中心不存在");
        JsonArray a = new JsonArray();
        for (JsonObject g : d.all("goods", null, null)) {
            if (!g.has("stockQty")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("itemNo", s(g, "itemNo"));
            o.add("stockQty", g.get("stockQty"));
            a.add(o);
        }
        return ok(a);
    }

    /** The shop's notices that are not deleted (state "2"), newest first. */
    private static String findNotice(Data d, Request r) {
        d.user(r);
        return ok(array(d.all("notices", "receiveNo", r.p("branchNo")).stream()
                .filter(n -> !"2".equals(s(n, "state")))
                .sorted(Comparator.comparing((JsonObject n) -> String.valueOf(s(n, "createDate"))).reversed())
                .collect(Collectors.toList())));
    }

    /** Sets the state ("3" read, "2" deleted) of the shop's notices listed in noticeNo (comma-separated). */
    private static String updateNoticeState(Data d, Request r) {
        d.user(r);
        Set<String> nos = new LinkedHashSet<>(Arrays.asList(String.valueOf(r.p("noticeNo")).split(",")));
        int n = 0;
        for (JsonObject notice : d.all("notices", "receiveNo", r.p("receiveNo"))) {
            if (!nos.contains(s(notice, "noticeNo"))) continue;
            notice.addProperty("state", r.p("state"));
            n++;
        }
        return n == 0 ? fail("1", "消息不存在") : ok(null);
    }

    private static String findSalesManInfo(Data d, Request r) {
        d.user(r);
        for (JsonObject m : d.all("salesmen", null, null)) {
            if (!m.getAsJsonArray("branches").contains(new JsonPrimitive(String.valueOf(r.p("branchNo"))))) continue;
            JsonObject o = new JsonObject();
            o.addProperty("name", s(m, "name"));
            o.addProperty("phone", s(m, "phone"));
            return ok(o);
        }
        return fail("1", "该门店暂无业务员");
    }

    /** Online business (web shop) of the shop on ("1") or off ("0"): Branch.wxState. */
    private static String wxState(Data d, Request r, String state) {
        d.user(r);
        JsonObject b = d.find("branches", "branchNo", r.p("branchNo"));
        if (b == null) return fail("1", "门店不存在");
        b.addProperty("wxState", state);
        return ok(null);
    }

    /** Suppliers, of one supplier category when condition is given. */
    private static String searchSupcust(Data d, Request r) {
        d.user(r);
        String cls = r.p("condition");
        return ok(array(d.all("supcusts", null, null).stream()
                .filter(c -> empty(cls) || cls.equals(s(c, "supcustCls")))
                .collect(Collectors.toList())));
    }

    /**
     * The splash ad here is a plain 480×800 red-to-amber gradient, drawn on first request and then
     * cached for all later ones. It is not an uploaded picture.
     */
    private static synchronized byte[] adPic() {
        if (adPic == null) {
            BufferedImage img = new BufferedImage(480, 800, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0xE53935), 0, 800, new Color(0xFFB300)));
            g.fillRect(0, 0, 480, 800);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "jpg", out);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            adPic = out.toByteArray();
        }
        return adPic;
    }

    /** The home page of a distribution centre (branchNo): one link per jsObj.toActivity target of FragmentHome. */
    private static byte[] homePage(Data d, Request r) {
        JsonObject yh = d.find("yhBranches", "branchNo", r.p("branchNo"));
        if (yh == null) return null;
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                .append(esc(s(yh, "branchName"))).append("</title></head><body><h3>")
                .append(esc(s(yh, "branchName"))).append("</h3><ul>");
        link(h, 1, "1", "领取优惠券");
        link(h, 1, "2", "积分兑换");
        link(h, 1, "3", "首单特卖");
        List<JsonObject> goods = d.all("goods", "pubStatus", "0").stream()
                .filter(g -> !"1".equals(s(g, "deliveryType")) && !"1".equals(s(g, "specType")))
                .collect(Collectors.toList());
        goods.stream().limit(4).forEach(g -> link(h, 2, s(g, "itemNo"), s(g, "itemName")));
        String promo = goods.stream().filter(g -> !empty(s(g, "promotionSheetNo")) && !s(g, "promotionSheetNo").startsWith("BD"))
                .map(g -> s(g, "itemNo")).collect(Collectors.joining(","));
        if (!promo.isEmpty()) link(h, 3, promo, "促销活动");
        goods.stream().map(g -> s(g, "promotionSheetNo")).filter(p -> p != null && p.startsWith("BD")).distinct()
                .forEach(p -> link(h, 8, p, "组合套餐 " + p));
        link(h, 7, r.base() + "/supplyapp/about.html", "关于我们");
        h.append("<li><a href=\"javascript:jsObj.refresh()\">刷新</a></li></ul></body></html>");
        return h.toString().getBytes(StandardCharsets.UTF_8);
    }

    private static void link(StringBuilder h, int type, String data, String text) {
        h.append("<li><a href=\"javascript:jsObj.toActivity(").append(type).append(",'")
                .append(esc(data)).append("')\">").append(esc(text)).append("</a></li>");
    }

    private static byte[] aboutPage(Data d) {
        JsonObject st = d.obj("settings");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>关于我们</title></head><body><h3>"
                + esc(s(st, "appName")) + "</h3><p>" + esc(s(st, "companyName")) + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
    }
}
