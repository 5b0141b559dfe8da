package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;

import static standin.BackendServer.fail;
import static standin.BackendServer.ok;
import static standin.Data.esc;
import static standin.Data.s;

/**
 * Shop area of the stand-in backend: a goods' promotions, the stock check of a
 * typed count, and the goods detail page. The goods sync, stock list, settings and first-order specials
 * are answered by {@link StartActions}.
 */
final class ShopActions {
    static void register(BackendServer s, Data d) {
        s.on("searchPromotionBranchNo", r -> promotions(d, r));
        s.on("validateStock", r -> validateStock(d, r));
        s.page("/supplyapp/itemImgDetails.html", "text/html;charset=UTF-8", r -> detailPage(d, r));
    }

    /** The distribution centre's promotions of one goods that run now (startDate..endDate, both included). */
    private static String promotions(Data d, Request r) {
        d.user(r);
        if (d.find("goods", "itemNo", r.p("itemNo")) == null) return fail("1", "商品不存在");
        String now = Data.now();
        JsonArray a = new JsonArray();
        for (JsonObject p : d.all("promotions", "itemNo", r.p("itemNo"))) {
            if (!String.valueOf(r.p("branchNo")).equals(s(p, "branchNo"))) continue;
            if (now.compareTo(s(p, "startDate")) < 0 || now.compareTo(s(p, "endDate")) > 0) continue;
            a.add(p);
        }
        return ok(a);
    }

    /** For each line [{"itemNo","yhQty"}] of a stock-limited goods: the quantity that can be had now. */
    private static String validateStock(Data d, Request r) {
        d.user(r);
        JsonArray a = new JsonArray();
        for (JsonElement e : new JsonParser().parse(String.valueOf(r.p("data"))).getAsJsonArray()) {
            JsonObject g = d.find("goods", "itemNo", s(e.getAsJsonObject(), "itemNo"));
            if (g == null || !g.has("stockQty")) continue;
            JsonObject o = new JsonObject();
            o.addProperty("itemNo", s(g, "itemNo"));
            o.addProperty("qty", Math.max(0, g.get("stockQty").getAsDouble()));
            a.add(o);
        }
        return ok(a);
    }

    /** The goods' detail page for a logged-in user: name, spec and description. Not found otherwise. */
    private static byte[] detailPage(Data d, Request r) {
        JsonObject g = d.find("goods", "itemNo", r.p("itemNo"));
        String t = r.p("token");
        if (g == null || t == null || !String.valueOf(r.p("username")).equals(s(d.obj("tokens"), t))) return null;
        String intro = s(g, "intro");
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(s(g, "itemName")) + "</title></head><body><h3>"
                + esc(s(g, "itemName")) + "</h3><p>规格：" + esc(s(g, "itemSize")) + "/" + esc(s(g, "unit")) + "</p>"
                + (intro == null ? "" : "<p>" + esc(intro) + "</p>") + "</body></html>").getBytes(StandardCharsets.UTF_8);
    }
}
