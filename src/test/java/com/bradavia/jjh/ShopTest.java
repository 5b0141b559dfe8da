/*
 * Robolectric tests that drive the app's shopping screens against the server data held in the
 * inherited data object, then check what the screens show and what the cart holds. Most tests
 * start from start(), which logs in and waits for the goods and stock sync. They then move between
 * screens through openSearch, search, tapRow and tapHomeLink, and compare the in-memory cart
 * (cart()) with the rows LitePal stored (stored()). changeGoods edits the server's goods mid-test,
 * and pullToRefresh makes a screen fetch the change again. The last three tests skip the screens
 * and call JiaJian, ShoppingCarTools and Tools directly on Goods built by goods() and limits().
 */
package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.view.ViewGroup;

import android.support.v4.widget.SwipeRefreshLayout;
import android.webkit.WebView;

import com.bradavia.jjh.activity.ActivityActivity;
import com.bradavia.jjh.activity.BDBundleGoodsActivity;
import com.bradavia.jjh.activity.BundleGoodsActivity;
import com.bradavia.jjh.activity.BundleGoodsDetailActivity;
import com.bradavia.jjh.activity.CollectGoodsActivity;
import com.bradavia.jjh.activity.FirstSpecialOfferActivity;
import com.bradavia.jjh.activity.GoodsDetailActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.ShoppingCarTools;
import com.bradavia.jjh.utils.Tools;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Data;

import cn.hugo.android.scanner.CaptureActivity;

/** Shopping jobs: search, goods detail, collecting, the cart counts, specs, specials, activity goods, bundles. */
public class ShopTest extends AppTest {

    /** Logs in (no splash ad) and waits until the goods sync and the stock list have arrived. */
    private MainActivity start() {
        // Set on the server data before logIn, so the login flow already sees the setting.
        data.obj("server").addProperty("adPic", false);
        MainActivity main = logIn();
        // Both conditions are needed: the goods table in the local database and the stock map
        // Constant.gss fill separately. The bundle tests later read gss for this item.
        waitUntil(() -> DataSupport.where("itemno = ?", "7001002").findFirst(Goods.class) != null
                && Constant.gss.containsKey("7001002"));
        waitForIdleApp(); // the main screen's goods refresh, which rewrites the goods from a pool thread, is over
        return main;
    }

    /**
     * Taps the main screen's search box and returns the SearchGoodsActivity that the tap started.
     */
    private SearchGoodsActivity openSearch(MainActivity main) {
        click(main, R.id.tv_searchGoods);
        return next(main, SearchGoodsActivity.class);
    }

    /**
     * Reads the whole response as UTF-8. The stream is closed by try-with-resources, so a page the
     * WebView was pointed at can be searched as text.
     */
    private static String fetch(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps a link of the distribution centre's home page that the home tab shows: its jsObj.toActivity call. */
    private static void tapHomeLink(MainActivity main, String label) throws Exception {
        // Reads the HTML at the URL the home tab's WebView last loaded and looks for a toActivity
        // call whose link text is exactly label. For example, markup toActivity(2,'X')">label<
        // gives group 1 "2" and group 2 "X". Pattern.quote keeps any regex characters in the label
        // literal.
        WebView web = main.findViewById(R.id.webview);
        Matcher m = Pattern.compile("toActivity\\((\\d+),'([^']*)'\\)\">" + Pattern.quote(label) + "<")
                .matcher(fetch(shadowOf(web).getLastLoadedUrl()));
        // The label is the failure message, so a missing link names itself.
        assertTrue(label, m.find());
        Object js = shadowOf(web).getJavascriptInterface("jsObj");
        Method toActivity = js.getClass().getMethod("toActivity", int.class, String.class);
        // The interface object's class need not be public, and reflective invoke on it would then
        // fail without setAccessible. The call runs the same Java method the page's script would
        // reach.
        toActivity.setAccessible(true);
        toActivity.invoke(js, Integer.parseInt(m.group(1)), m.group(2));
    }

    /** The cart as item number -> count, in memory and as stored. */
    private static Map<String, Integer> cart() {
        // A TreeMap sorts by item number, which gives readable failure output. equals still
        // compares by content against Map.of. If two lines share an item number, the later line's
        // count wins.
        Map<String, Integer> c = new TreeMap<>();
        for (Goods g : Constant.buyGoodss) c.put(g.getItemNo(), g.getBuyCount());
        return c;
    }

    /**
     * Every BuyGoods row LitePal holds. Tests assert this next to cart() to prove each count
     * change was also persisted.
     */
    private static Map<String, Integer> stored() {
        Map<String, Integer> c = new TreeMap<>();
        for (BuyGoods b : DataSupport.findAll(BuyGoods.class)) c.put(b.getItemNo(), b.getBuyCount());
        return c;
    }

    /**
     * Calls the refresh listener registered on the SwipeRefreshLayout, read from its private
     * mListener field, just as a finished swipe would. No gesture is simulated.
     */
    private static void pullToRefresh(Activity a) {
        SwipeRefreshLayout srl = a.findViewById(R.id.srl_refresh);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(srl, "mListener")).onRefresh();
    }

    /**
     * Locks data because other threads may read it while answering the app. modifyDate is stamped
     * with the current time alongside the change, so the record reads as changed now.
     */
    private void changeGoods(String itemNo, String field, Number value) {
        synchronized (data) {
            JsonObject g = data.find("goods", "itemNo", itemNo);
            g.addProperty(field, value);
            g.addProperty("modifyDate", Data.now());
        }
    }

    /** The rows of a list or grid as the screen lays them out. */
    private static void tapRow(AbsListView lv, int position) {
        // Clicks the laid-out row at position with the adapter's id, which reaches the list's
        // OnItemClickListener like a real tap. It then idles so the work the click posts can run.
        View row = rows(lv).get(position);
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
        idleFor(10);
    }

    /**
     * Types the word into the name field and taps the search button, then idles so the result list
     * can fill.
     */
    private void search(SearchGoodsActivity s, String word) {
        type(s, R.id.et_name, word);
        click(s, R.id.tv_search);
        idleFor(10);
    }

    @Test
    public void searchesGoodsByKeywordHotWordHistoryAndBarcode() {
        SearchGoodsActivity s = openSearch(start());
        AbsListView list = s.findViewById(R.id.lv_shuju);
        AbsListView hot = s.findViewById(R.id.gv_hotWord);
        // The hot words arrive asynchronously from the settings, so the test waits until all four
        // are shown.
        waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        assertEquals(List.of("薯片", "可乐", "矿泉水", "食用油"), rows(hot, R.id.tv_hotWord));

        // One search box matches both name fragments and item numbers.
        search(s, "饼");                                  // part of a name
        assertEquals(List.of("奥利奥夹心饼干", "旺旺雪饼"), rows(list, R.id.tv_goodsName));
        search(s, "6902002");                             // item number
        assertEquals(List.of("海天生抽"), rows(list, R.id.tv_goodsName));

        search(s, "火星牌罐头");                            // no match: the empty state with the history
        assertEquals("没找到您需要的商品", toast());
        assertEquals(View.GONE, list.getVisibility());
        AbsListView history = s.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_searchHistory).getVisibility());
        // The failed search word is not kept, and the entries stay in the order they were
        // searched.
        assertEquals(List.of("饼", "6902002"), rows(history, R.id.tv_name_recodle));

        // Tapping a history entry runs that search again.
        tapRow(history, 0);                               // a history entry
        assertEquals(List.of("奥利奥夹心饼干", "旺旺雪饼"), rows(list, R.id.tv_goodsName));

        type(s, R.id.et_name, "");
        tapRow(hot, 1);                                   // a hot word from the settings
        assertEquals(List.of("可口可乐"), rows(list, R.id.tv_goodsName));

        // Granted before the tap, since the scan button opens a camera screen.
        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA);
        click(s, R.id.iv_scan);                           // a barcode from the scanner
        // The scanner is started for a result. The test builds that CaptureActivity itself from
        // the same intent, because Robolectric does not start it.
        Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        // The scanner's content view holds a form whose first child is the code field and whose
        // second is its button.
        ViewGroup scanner = (ViewGroup) capture.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) scanner.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("6920658211110");
        ((Button) form.getChildAt(1)).performClick();
        // The scanner's result code and intent are handed back to the search screen, as if the
        // scanner had finished.
        shadowOf(s).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idleFor(10);
        // The scanned code is searched like a typed item number.
        assertEquals(List.of("旺旺雪饼"), rows(list, R.id.tv_goodsName));
    }

    @Test
    public void clearsTheSearchHistory() {
        MainActivity main = start();
        SearchGoodsActivity s = openSearch(main);
        search(s, "可乐");
        search(s, "雪碧");
        // Each of the two searches stored one Record row.
        assertEquals(2, DataSupport.findAll(Record.class).size());
        s = openSearch(main);                             // the history shows when the screen opens
        assertEquals(List.of("可乐", "雪碧"), rows(s.findViewById(R.id.lv_history), R.id.tv_name_recodle));
        // The clear button asks first. tv_right confirms, and then the rows are deleted and the
        // history panel hides.
        click(s, R.id.qingkong);
        assertEquals("确定清空历史搜索吗", text(dialog().getWindow().getDecorView(), R.id.tv_messageUp));
        dialog().findViewById(R.id.tv_right).performClick();
        idleFor(10);
        assertEquals(0, DataSupport.findAll(Record.class).size());
        assertEquals(View.GONE, s.findViewById(R.id.ll_searchHistory).getVisibility());
    }

    @Test
    public void showsAGoodsDetailWithItsPromotionsAndPageAndAddsItToTheCart() throws Exception {
        SearchGoodsActivity s = openSearch(start());
        search(s, "巧克力");
        tapRow(s.findViewById(R.id.lv_shuju), 0);
        GoodsDetailActivity d = next(s, GoodsDetailActivity.class);
        assertEquals("德芙丝滑牛奶巧克力", text(d, R.id.name));
        // Price, stock, minimum order and purchase limit come from the server's record for this
        // goods.
        assertEquals("39.9", text(d, R.id.pifaPrice));
        assertEquals("40", text(d, R.id.kucun));
        assertEquals("2盒", text(d, R.id.qiding));
        assertEquals("限购: 6盒", text(d, R.id.tv_xiangouType) + text(d, R.id.tv_xiangou));
        AbsListView promotions = d.findViewById(R.id.preferentail);
        // The promotion list loads after the screen opens, so the test waits for it to become
        // visible.
        waitUntil(() -> promotions.getVisibility() == View.VISIBLE);
        assertEquals(List.of("购买享受促销优惠价格", "买本商品满6盒送1盒德芙丝滑牛奶巧克力"), rows(promotions, R.id.wenzi));
        WebView web = d.findViewById(R.id.webview);
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's WebView renders nothing, so the page the detail loads is fetched and
        // searched as text.
        assertTrue(fetch(shadowOf(web).getLastLoadedUrl()).contains("独立小包装"));

        // From 0 the first plus jumps to the minimum of 2 and the second adds a step of 2, giving
        // 4. The total is 4 × 39.9 = 159.60 with two decimals.
        click(d, R.id.tv_jia);
        click(d, R.id.tv_jia);
        assertEquals("4", text(d, R.id.tv_count));
        assertEquals("159.60", text(d, R.id.countPrice));
        assertEquals(Map.of("6906002", 4), cart());
        assertEquals(Map.of("6906002", 4), stored());
    }

    @Test
    public void collectsAndUncollectsAGoods() {
        MainActivity main = start();
        SearchGoodsActivity s = openSearch(main);
        search(s, "巧克力");
        tapRow(s.findViewById(R.id.lv_shuju), 0);
        GoodsDetailActivity d = next(s, GoodsDetailActivity.class);
        assertEquals("收藏", text(d, R.id.tv_collectGoods));
        click(d, R.id.tv_collectGoods);
        assertEquals("已收藏", text(d, R.id.tv_collectGoods));

        // Switches the main screen's tab before opening the collection list from it.
        click(main, R.id.ll_main);
        idleFor(10);
        click(main, R.id.ll_collect);
        CollectGoodsActivity c = next(main, CollectGoodsActivity.class);
        assertEquals(List.of("德芙丝滑牛奶巧克力"), rows(c.findViewById(R.id.lv_goods), R.id.tv_goodsName));
        tapRow(c.findViewById(R.id.lv_goods), 0);
        d = next(c, GoodsDetailActivity.class);
        assertEquals("已收藏", text(d, R.id.tv_collectGoods));
        click(d, R.id.tv_collectGoods);
        assertEquals("收藏", text(d, R.id.tv_collectGoods));
        // Uncollecting deletes the CollectGoods row rather than flagging it.
        assertTrue(DataSupport.findAll(CollectGoods.class).isEmpty());

        // Opened again so the list is rebuilt from the now empty collection and shows the empty
        // view.
        click(main, R.id.ll_collect);
        c = next(main, CollectGoodsActivity.class);
        assertEquals(View.VISIBLE, c.findViewById(R.id.ll_noGoods).getVisibility());
    }

    @Test
    public void addsGoodsAndChangesCountsWithinMinimumLimitAndStock() {
        SearchGoodsActivity s = openSearch(start());
        AbsListView list = s.findViewById(R.id.lv_shuju);
        search(s, "巧克力");                               // minimum 2, step 2, limit 6
        View row = rows(list).get(0);
        // The first plus goes straight to the minimum of 2.
        row.findViewById(R.id.tv_jia).performClick();
        assertEquals("2", text(row, R.id.tv_count));
        // Three more taps: 4, 6, and then a refused tap that leaves 6 and shows the limit toast.
        for (int i = 0; i < 3; i++) row.findViewById(R.id.tv_jia).performClick();
        assertEquals("6", text(row, R.id.tv_count));
        assertEquals("已达购买上限", toast());
        row.findViewById(R.id.tv_jian).performClick();
        assertEquals("4", text(row, R.id.tv_count));
        // 4 × 39.9 = 159.6.
        assertEquals("¥159.6", text(s, R.id.total_moneny));

        search(s, "冰红茶");                               // a day special, day limit 5
        row = rows(list).get(0);
        assertEquals("¥30.0", text(row, R.id.tv_price));
        row.findViewById(R.id.tv_jia).performClick();
        assertEquals("1", text(row, R.id.tv_count));
        // 159.6 plus one tea at 30.0 gives 189.6, and the cart count becomes 4 + 1 = 5.
        assertEquals("¥189.6", text(s, R.id.total_moneny));
        assertEquals("5", text(s, R.id.total_num));

        search(s, "鸡精");                                 // out of stock: replenishing, no + or -
        row = rows(list).get(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.tv_replenishing).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ll_changeGoodsNo).getVisibility());

        search(s, "巧克力");                               // below the minimum the count drops to 0
        row = rows(list).get(0);
        // 4 → 2 → 0: one step below the minimum of 2 removes the line, and the count view hides.
        row.findViewById(R.id.tv_jian).performClick();
        row.findViewById(R.id.tv_jian).performClick();
        assertEquals(View.GONE, row.findViewById(R.id.tv_count).getVisibility());
        assertEquals("¥30.0", text(s, R.id.total_moneny));
        // The chocolate is gone from memory and storage alike, not kept with a count of 0.
        assertEquals(Map.of("6906001", 1), cart());
        assertEquals(Map.of("6906001", 1), stored());
    }

    @Test
    public void typesAnExactCountInTheCart() {
        SearchGoodsActivity s = openSearch(start());
        search(s, "巧克力");                               // step 2, limit 6, stock 40
        // One plus gives the minimum of 2, then the order button opens the cart.
        rows(s.findViewById(R.id.lv_shuju)).get(0).findViewById(R.id.tv_jia).performClick();
        click(s, R.id.click_agent_order);
        ShoppingCarActivity car = next(s, ShoppingCarActivity.class);
        View line = rows(car.findViewById(R.id.lv_carGoods)).get(0);
        assertEquals("2", text(line, R.id.number_total));

        // Tapping the count opens a dialog for typing an exact number.
        line.findViewById(R.id.number_total).performClick();
        ((EditText) dialog().findViewById(R.id.et_buyCount)).setText("5");
        dialog().findViewById(R.id.tv_sure).performClick();
        assertEquals("根据此商品订货规格，商品数量应为6", toast());
        // 5 is rounded up to the next multiple of the step 2, which is 6. The line updates
        // asynchronously, so the test waits for it.
        waitUntil(() -> text(line, R.id.number_total).equals("6"));
        assertEquals(Map.of("6906002", 6), stored());

        // The new stock is only on the server side, so the line settles once the app has read it.
        // The largest multiple of 2 not above 3 is 2, hence the 2 below.
        changeGoods("6906002", "stockQty", 3);             // the centre has only 3 left
        line.findViewById(R.id.number_total).performClick();
        ((EditText) dialog().findViewById(R.id.et_buyCount)).setText("4");
        dialog().findViewById(R.id.tv_sure).performClick();
        waitUntil(() -> text(line, R.id.number_total).equals("2"));
        // Trimmed because the toast text may carry surrounding whitespace.
        assertEquals("库存不足或者超过限购，您最多可购买: 2", toast().trim());
        assertEquals(Map.of("6906002", 2), cart());
        assertEquals(Map.of("6906002", 2), stored());
    }

    @Test
    public void picksTheSpecVariantsOfAMultiSpecGoods() {
        SearchGoodsActivity s = openSearch(start());
        AbsListView list = s.findViewById(R.id.lv_shuju);
        search(s, "牛肉面");
        assertEquals(List.of("康师傅红烧牛肉面"), rows(list, R.id.tv_goodsName));   // the variants are not listed
        View row = rows(list).get(0);
        // On a multi-spec goods the plus opens a dialog listing its variants instead of counting.
        row.findViewById(R.id.tv_jia).performClick();
        Dialog specs = dialog();
        AbsListView variants = specs.findViewById(R.id.lv_specifications);
        assertEquals(List.of("桶装105g", "袋装5连包"), rows(variants, R.id.tv_itemSize));
        rows(variants).get(0).findViewById(R.id.tv_jia).performClick();
        rows(variants).get(0).findViewById(R.id.tv_jia).performClick();
        rows(variants).get(1).findViewById(R.id.tv_jia).performClick();
        // 2 of the first variant give ¥9.0 and 1 of the second gives ¥12.5. The list row shows
        // their summed count of 3 and the screen total of 21.5.
        assertEquals("¥9.0", text(rows(variants).get(0), R.id.tv_allPrice));
        assertEquals("¥12.5", text(rows(variants).get(1), R.id.tv_allPrice));
        assertEquals("3", text(row, R.id.tv_count));
        assertEquals("¥21.5", text(s, R.id.total_moneny));
        specs.findViewById(R.id.tv_finish).performClick();
        // The cart holds the variants' own item numbers, one line per variant.
        assertEquals(Map.of("6905001", 2, "6905002", 1), cart());
        assertEquals(Map.of("6905001", 2, "6905002", 1), stored());
    }

    @Test
    public void buysAFirstOrderSpecialAtItsSpecialPrice() throws Exception {
        MainActivity main = start();
        tapHomeLink(main, "首单特卖");
        FirstSpecialOfferActivity fs = next(main, FirstSpecialOfferActivity.class);
        AbsListView grid = fs.findViewById(R.id.gv_fso);
        // The specials list arrives asynchronously, so the test waits for both entries.
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals(List.of("乐事薯片原味", "金龙鱼调和油"), rows(grid, R.id.tv_name));
        assertEquals(List.of("可享受首单特价", "不可享受首单特价 (已购买过)"), rows(grid, R.id.tv_explain));
        assertEquals(List.of("¥3.9", "¥62.0"), rows(grid, R.id.tv_nowPrice));
        // Adding the special at ¥3.9 makes the screen total 3.9.
        rows(grid).get(0).findViewById(R.id.ll_jia).performClick();
        assertEquals("¥3.9", text(fs, R.id.total_moneny));

        SearchGoodsActivity s = openSearch(main);          // other screens show and count the special price too
        search(s, "薯片");
        View row = rows(s.findViewById(R.id.lv_shuju)).get(0);
        assertEquals("¥3.9", text(row, R.id.tv_price));
        // The base price 6.5 is shown next to the special price.
        assertEquals("¥6.5", text(row, R.id.tv_salePrice));
        tapRow(s.findViewById(R.id.lv_shuju), 0);
        GoodsDetailActivity d = next(s, GoodsDetailActivity.class);
        assertEquals("3.9", text(d, R.id.pifaPrice));
        assertEquals("6.5", text(d, R.id.tv_oldPrice));
        // The count of 1 from the specials screen carries over, so one plus gives 2 and 2 × 3.9 =
        // 7.80.
        click(d, R.id.tv_jia);
        assertEquals("7.80", text(d, R.id.countPrice));
        click(d, R.id.click_agent_order);
        ShoppingCarActivity car = next(d, ShoppingCarActivity.class);
        View line = rows(car.findViewById(R.id.lv_carGoods)).get(0);
        // The cart line also uses the special unit price.
        assertEquals("¥ 3.9", text(line, R.id.pl_numMoneny1));
        assertEquals("2", text(line, R.id.number_total));
        assertEquals(Map.of("6901001", 2), stored());
    }

    @Test
    public void showsTheActivityGoodsOfTheHomePage() throws Exception {
        MainActivity main = start();
        tapHomeLink(main, "促销活动");
        ActivityActivity a = next(main, ActivityActivity.class);
        AbsListView grid = a.findViewById(R.id.grid);
        assertEquals(List.of("统一冰红茶", "德芙丝滑牛奶巧克力"), rows(grid, R.id.goods_name));
        assertEquals(List.of("¥30.0", "¥39.9"), rows(grid, R.id.goods_unit_price));
        // The tea steps by 1 and the chocolate jumps to its minimum of 2, so the total is 30.0 + 2
        // × 39.9 = 109.8.
        rows(grid).get(0).findViewById(R.id.number_jia).performClick();
        rows(grid).get(1).findViewById(R.id.number_jia).performClick();
        assertEquals(List.of("1", "2"), rows(grid, R.id.tv_count));
        assertEquals("¥109.8", text(a, R.id.total_moneny));

        rows(grid).get(0).findViewById(R.id.ll_toDetail).performClick();
        GoodsDetailActivity d = next(a, GoodsDetailActivity.class);
        assertEquals("统一冰红茶", text(d, R.id.name));
        assertEquals("30.0", text(d, R.id.pifaPrice));
        assertEquals("36.0", text(d, R.id.tv_oldPrice));
        // The detail opened from the grid shows the count already in the cart.
        assertEquals("1", text(d, R.id.tv_count));
    }

    @Test
    public void refreshesTheBundlesOfTheHomePageAndBuysOne() throws Exception {
        MainActivity main = start();
        tapHomeLink(main, "组合套餐 BD24050001");
        BDBundleGoodsActivity b = next(main, BDBundleGoodsActivity.class);
        AbsListView grid = b.findViewById(R.id.gv_bundleGoodses);
        View cell = rows(grid).get(0);
        assertEquals("早餐组合套餐", text(cell, R.id.tv_goodsName));
        assertEquals("¥30.0", text(cell, R.id.tv_price));
        assertEquals("¥46.6", text(cell, R.id.tv_oldPrice));   // 2 x 8.9 + 28.8
        // The saving is the old price minus the bundle price: 46.6 − 30.0 = 16.6.
        assertEquals("优惠16.6元", text(cell, R.id.tv_retrenchMoney));
        assertEquals("11天", text(cell, R.id.tv_day));

        changeGoods("7001001", "price", 28.0);             // the centre lowers the price; a pull refreshes
        pullToRefresh(b);
        waitUntil(() -> text(rows(grid).get(0), R.id.tv_price).equals("¥28.0"));
        // The old price still comes from the parts, so the saving grows to 46.6 − 28.0 = 18.6.
        assertEquals("优惠18.6元", text(rows(grid).get(0), R.id.tv_retrenchMoney));

        rows(grid).get(0).findViewById(R.id.ll_all).performClick();
        BundleGoodsDetailActivity d = next(b, BundleGoodsDetailActivity.class);
        assertEquals("¥28.0", text(d, R.id.tv_price));
        // The bundle's purchase limit.
        assertEquals("5", text(d, R.id.tv_maxCount));
        AbsListView parts = d.findViewById(R.id.lv_bundleGoods);
        assertEquals(List.of("奥利奥夹心饼干", "农夫山泉饮用天然水"), rows(parts, R.id.tv_goodsName));
        assertEquals(List.of("数量: 2", "数量: 1"), rows(parts, R.id.tv_count));
        // Two plus taps from 0 give 2, so this bundle steps by 1.
        click(d, R.id.tv_jia);
        click(d, R.id.tv_jia);
        assertEquals("2", text(d, R.id.tv_count));
        click(d, R.id.click_agent_order);
        ShoppingCarActivity car = next(d, ShoppingCarActivity.class);
        View line = rows(car.findViewById(R.id.lv_carGoods)).get(0);
        assertEquals("早餐组合套餐", text(line, R.id.tv_goodsName));
        assertEquals("2", text(line, R.id.number_total));
        // The bundle is stored under its own item number, not its parts'.
        assertEquals(Map.of("7001001", 2), stored());
    }

    @Test
    public void opensABundleOfTheBundleScreenOnlyWhenInStock() {
        start();
        // Built directly rather than reached by navigation. It runs after start(), so the goods
        // and stock it lists are already loaded.
        BundleGoodsActivity b = Robolectric.buildActivity(BundleGoodsActivity.class).setup().get();
        AbsListView grid = b.findViewById(R.id.gv_bundleGoodses);
        assertEquals(List.of("早餐组合套餐", "厨房调味套餐"), rows(grid, R.id.tv_goodsName));
        View out = rows(grid).get(1);                      // stock 0
        out.findViewById(R.id.ll_all).performClick();
        // A bundle without stock only shows the hint; no activity is started.
        assertEquals(View.VISIBLE, out.findViewById(R.id.tv_hint).getVisibility());
        assertNull(shadowOf(b).getNextStartedActivity());

        changeGoods("7001002", "stockQty", 8);             // restocked; a pull refreshes stock and goods
        pullToRefresh(b);
        // Waits for both the new stock in Constant.gss and the hidden progress view, so the list
        // has been rebuilt before the tap.
        waitUntil(() -> "8".equals(Constant.gss.get("7001002")) && b.findViewById(R.id.rl_jindu).getVisibility() == View.GONE);
        rows(grid).get(1).findViewById(R.id.ll_all).performClick();
        BundleGoodsDetailActivity d = next(b, BundleGoodsDetailActivity.class);
        assertEquals("厨房调味套餐", text(d, R.id.tv_goodsName));
        // This bundle has no purchase limit.
        assertEquals("无限购", text(d, R.id.tv_maxCount));
    }

    /**
     * Builds an unsaved Goods with only the fields the cart logic below reads.
     */
    private static Goods goods(String itemNo, double price, int count) {
        Goods g = new Goods();
        g.setItemNo(itemNo);
        g.setPrice(price);
        g.setBuyCount(count);
        return g;
    }

    /**
     * Sets the minimum order, the step (supply spec) and the limit on g and returns it, for
     * chaining.
     */
    private static Goods limits(Goods g, int min, int spec, int max) {
        g.setMinSupplyQty(min);
        g.setSupplySpec(spec);
        g.setMaxSupplyQty(max);
        return g;
    }

    @Test
    public void plusAndMinusStepBySpecWithinMinimumAndLimitAndStoreTheCount() {
        // Minimum 2, step 2, limit 6, starting from a count of 0.
        Goods g = limits(goods("T1", 1, 0), 2, 2, 6);
        assertEquals(2, JiaJian.jia(g, app()));            // up to the minimum
        assertEquals(4, JiaJian.jia(g, app()));
        assertEquals(6, JiaJian.jia(g, app()));
        assertEquals("已达购买上限", toast());
        assertEquals(6, JiaJian.jia(g, app()));            // never past the limit
        // Each jia call persists the new count.
        assertEquals(Map.of("T1", 6), stored());
        assertEquals(4, JiaJian.jian(g, app()));
        assertEquals(2, JiaJian.jian(g, app()));
        // One step below the minimum clears the count and deletes the stored row.
        assertEquals(0, JiaJian.jian(g, app()));           // below the minimum: none
        assertEquals(Map.of(), stored());

        // A limit of 0, below the minimum of 1, is refused. jia returns 0, but the goods' own
        // count of 3 is left unchanged.
        Goods none = limits(goods("T2", 1, 3), 1, 1, 0);   // no limit left (e.g. no stock): refused
        assertEquals(0, JiaJian.jia(none, app()));
        assertEquals("限购小于起订或库存不足", toast());
        assertEquals(3, none.getBuyCount());
        Goods noSpec = limits(goods("T3", 1, 0), 1, 0, 5); // a spec of 0 steps by 1
        assertEquals(1, JiaJian.jia(noSpec, app()));
        assertEquals(2, JiaJian.jia(noSpec, app()));
    }

    @Test
    public void aTypedCountIsRoundedUpToTheSpecWithoutPassingTheLimitAndStored() {
        // Minimum 1, step 3, limit 10.
        Goods g = limits(goods("T1", 1, 3), 1, 3, 10);
        assertEquals(9, JiaJian.insert(g, 7, app()));      // 7 with spec 3 gives 9
        assertEquals(Map.of("T1", 9), stored());
        assertEquals(9, JiaJian.insert(g, 10, app()));     // 12 would pass the limit of 10
        // A multiple of the step is kept as typed.
        assertEquals(6, JiaJian.insert(g, 6, app()));
        assertEquals(Map.of("T1", 6), stored());
        // Typing 0 removes the stored line.
        assertEquals(0, JiaJian.insert(g, 0, app()));
        assertEquals(Map.of(), stored());
        // The limit 2 is below one step of 3, so no count fits and 0 is returned.
        assertEquals(0, JiaJian.insert(limits(goods("T2", 1, 0), 1, 3, 2), 2, app()));  // not one spec fits
    }

    @Test
    public void cartTotalsTakeTheFirstOrderThenTheDaySpecialThenTheBasePriceOfTickedLines() {
        // Dates counted back or forward from now in days of 86,400,000 ms: three days ago,
        // yesterday and tomorrow.
        String past = Tools.getDate(System.currentTimeMillis() - 86400000L * 3);
        String yesterday = Tools.getDate(System.currentTimeMillis() - 86400000L);
        String later = Tools.getDate(System.currentTimeMillis() + 86400000L);
        Goods fs = goods("A", 6.5, 2);                     // first-order price while not bought yet
        fs.setFsPromotionSheetNo("FS1");
        // A buyflag of "0" means the first-order price still applies; "-1" on the next goods means
        // it was already bought.
        fs.setBuyflag("0");
        fs.setPromotionPrice(3.9);
        Goods bought = goods("B", 6.5, 1);
        bought.setFsPromotionSheetNo("FS1");
        bought.setBuyflag("-1");
        bought.setPromotionPrice(3.9);
        Goods sd = goods("C", 36, 1);                      // day special inside its dates
        sd.setPromotionSheetNo("SD1");
        sd.setPromotionPrice(30);
        sd.setStartDate(yesterday);
        sd.setEndDate(later);
        Goods over = goods("D", 36, 1);                    // day special whose dates are over
        over.setPromotionSheetNo("SD2");
        over.setPromotionPrice(30);
        over.setStartDate(past);
        over.setEndDate(yesterday);
        Goods unticked = goods("E", 10, 5);
        // An ischeck of 1 marks this line as unticked.
        unticked.setIscheck(1);
        List<Goods> lines = List.of(fs, bought, sd, over, unticked);
        // By line: A uses its first-order price (2 × 3.9), B its base price, C its day special,
        // and D its base price because its dates are over. E is left out.
        assertEquals(80.3, ShoppingCarTools.countGoodsesPrice(lines), 0);  // 7.8 + 6.5 + 30 + 36

        TextView money = new TextView(app()), count = new TextView(app());
        // Writes the formatted total and the count into the two views. The count 2 + 1 + 1 + 1 + 5
        // = 10 includes the unticked line, whereas the money leaves it out.
        Tools.countPrice(lines, money, count, 1);
        assertEquals("¥80.3", money.getText().toString());
        assertEquals("10", count.getText().toString());

        Goods off = goods("F", 1, 0);
        off.setPubStatus("1");
        Goods supplier = goods("G", 1, 0);
        supplier.setPubStatus("0");
        supplier.setDeliveryType("1");
        Goods kept = goods("H", 1, 0);
        kept.setPubStatus("0");
        kept.setDeliveryType("2");
        // Only H is kept: F has pubStatus "1", and G, though "0", has deliveryType "1".
        assertEquals(List.of(kept), Tools.filteGoods(List.of(off, supplier, kept)));
    }
}
