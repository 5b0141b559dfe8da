package com.bradavia.jjh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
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

import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.activity.SearchGoodsActivity;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.utils.Constant;

import org.junit.Before;
import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.hugo.android.scanner.CaptureActivity;

/** Shopping jobs (issue 6): search, goods detail, collecting, the cart counts, specs, specials, activity goods, bundles. */
public class ShopTest extends AppTest {

    @Before
    public void freshStatics() {
        // the app keeps its login, addresses, cart, specials and stock in statics, which outlive one test
        Constant.admin = null;
        Constant.branch = null;
        Constant.yhBranch = null;
        Constant.systemSeting = null;
        Constant.appBaseUrl = null;
        Constant.baseUrl = null;
        MainActivity.refreshTime = 0;
        Constant.buyGoodss.clear();
        Constant.firstSpecialGoodses.clear();
        Constant.gss.clear();
    }

    /** Logs in (no splash ad) and waits until the goods sync and the stock list have arrived. */
    private MainActivity start() {
        data.obj("server").addProperty("adPic", false);
        MainActivity main = logIn();
        waitUntil(() -> DataSupport.where("itemno = ?", "7001002").findFirst(Goods.class) != null
                && Constant.gss.containsKey("7001002"));
        return main;
    }

    private SearchGoodsActivity openSearch(MainActivity main) {
        click(main, R.id.tv_searchGoods);
        return next(main, SearchGoodsActivity.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The rows of a list or grid as the screen lays them out. */
    private static List<View> rows(AbsListView lv) {
        idleFor(10);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < lv.getChildCount(); i++) rows.add(lv.getChildAt(i));
        return rows;
    }

    private static List<String> column(AbsListView lv, int id) {
        List<String> t = new ArrayList<>();
        for (View row : rows(lv)) t.add(text(row, id));
        return t;
    }

    private static void tapRow(AbsListView lv, int position) {
        View row = rows(lv).get(position - lv.getFirstVisiblePosition());
        lv.performItemClick(row, position, lv.getAdapter().getItemId(position));
        idleFor(10);
    }

    private static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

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
        waitUntil(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 4);
        assertEquals(List.of("薯片", "可乐", "矿泉水", "食用油"), column(hot, R.id.tv_hotWord));

        search(s, "饼");                                  // part of a name
        assertEquals(List.of("奥利奥夹心饼干", "旺旺雪饼"), column(list, R.id.tv_goodsName));
        search(s, "6902002");                             // item number
        assertEquals(List.of("海天生抽"), column(list, R.id.tv_goodsName));

        search(s, "火星牌罐头");                            // no match: the empty state with the history
        assertEquals("没找到您需要的商品", toast());
        assertEquals(View.GONE, list.getVisibility());
        AbsListView history = s.findViewById(R.id.lv_history);
        assertEquals(View.VISIBLE, s.findViewById(R.id.ll_searchHistory).getVisibility());
        assertEquals(List.of("饼", "6902002"), column(history, R.id.tv_name_recodle));

        tapRow(history, 0);                               // a history entry
        assertEquals(List.of("奥利奥夹心饼干", "旺旺雪饼"), column(list, R.id.tv_goodsName));

        type(s, R.id.et_name, "");
        tapRow(hot, 1);                                   // a hot word from the settings
        assertEquals(List.of("可口可乐"), column(list, R.id.tv_goodsName));

        shadowOf((android.app.Application) app()).grantPermissions(Manifest.permission.CAMERA);
        click(s, R.id.iv_scan);                           // a barcode from the scanner
        Intent scan = shadowOf(s).getNextStartedActivityForResult().intent;
        CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
        ViewGroup scanner = (ViewGroup) capture.getWindow().getDecorView().findViewById(android.R.id.content);
        ViewGroup form = (ViewGroup) scanner.getChildAt(0);
        ((EditText) form.getChildAt(0)).setText("6920658211110");
        ((Button) form.getChildAt(1)).performClick();
        shadowOf(s).receiveResult(scan, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        idleFor(10);
        assertEquals(List.of("旺旺雪饼"), column(list, R.id.tv_goodsName));
    }

    @Test
    public void clearsTheSearchHistory() {
        MainActivity main = start();
        SearchGoodsActivity s = openSearch(main);
        search(s, "可乐");
        search(s, "雪碧");
        assertEquals(2, DataSupport.findAll(Record.class).size());
        s = openSearch(main);                             // the history shows when the screen opens
        assertEquals(List.of("可乐", "雪碧"), column(s.findViewById(R.id.lv_history), R.id.tv_name_recodle));
        click(s, R.id.qingkong);
        assertEquals("确定清空历史搜索吗", text(dialog().getWindow().getDecorView(), R.id.tv_messageUp));
        dialog().findViewById(R.id.tv_right).performClick();
        idleFor(10);
        assertEquals(0, DataSupport.findAll(Record.class).size());
        assertEquals(View.GONE, s.findViewById(R.id.ll_searchHistory).getVisibility());
    }
}
