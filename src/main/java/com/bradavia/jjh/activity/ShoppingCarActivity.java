/*
 * Shows the shopping cart as separate orders and takes a chosen order through checks before
 * payment. initData removes repeated items from the global cart list and sorts the lines into a
 * normal list, a cold-chain list and one list per outside supplier. It adds a CarContentView for
 * each group that has lines, and setBottomView totals them. For order types 0 and 1, settling runs
 * verifyGoodses, then a promotion-limit request (code 200), then a stock request (code 300); the
 * replies come back through getNetData and lead to chooseGiftOrPay and goPay. The goodses,
 * orderType and carContentView fields carry the order being settled across these asynchronous
 * steps, while formatContent separately asks (code 100) whether the delivery branch changed.
 */
package com.bradavia.jjh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.CarPopupAdapter;
import com.bradavia.jjh.control.ShoppingCarFullGift;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.FullGift;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.OrderView;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ShoppingCarTools;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CarContentView;
import com.bradavia.jjh.view.ChooseFullGiftDialog;
import com.bradavia.jjh.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 购物车
 */
public class ShoppingCarActivity extends BaseActivity implements
        Asynce_NetWork.AsynceHttpInterface, View.OnClickListener, ShoppingCarFullGift.InFullGift {
    /**
     * Tag passed to LogUtils when a reply cannot be parsed.
     */
    private String TAG = "ShoppingCarActivity";
    private TextView tv_orderCount, tv_allMoney;                        // 底部结算框
    private TextView tv_popup_orderCount, tv_popup_allMoney;            // 订单详情弹框
    private LinearLayout ll_content, ll_noGoods, ll_bottom;
    private ListView lv_popup_order;
    private PopupWindow popup;                                            // 订单详情弹框
    private CarContentView normalView;                                // 正常订单
    private CarContentView rigerationView;                            // 冷链订单
    /**
     * Set by verifyGoodses: 0 is the normal order, 1 the cold-chain order and 2 a supplier order,
     * matching the third CarContentView constructor argument used in initData.
     */
    private int orderType;                                                // 订单类型
    /**
     * The included lines of the order being settled. verifyGoodses replaces this with a fresh
     * list, and the request builders and callbacks read it.
     */
    private List<Goods> goodses;
    private List<OrderView> orderViews = new ArrayList<>();
    /**
     * Holds views in the order they were added (normal, cold chain, then suppliers in map order)
     * and feeds the order-detail popup adapter.
     */
    private List<CarContentView> contentViews = new ArrayList<>();
    /**
     * Gifts picked for the current settlement. verifyGoodses clears this to null, and goPay passes
     * it on.
     */
    private List<FullGift> selectfullGifts;
    /**
     * The order view being settled. It is rebuilt when the stock reply lowers quantities.
     */
    private CarContentView carContentView;
    private Dialog dialog;

    private List<Goods> normalGoodses = new ArrayList<>();        // 常规商品列表
    private List<Goods> refrigerationGoodses = new ArrayList<>();// 冷链商品列表

    /**
     * Keyed by supcustNo and filled only with goods whose state is not 0.
     */
    private ArrayMap<String, List<Goods>> maps = new ArrayMap<>();        // 外埠商品列表
    private ShoppingCarFullGift carFullGift;


    @Override
    protected void setView() {
        setContentView(R.layout.activity_shoppingcar);
        setTitleText("购物车");
        this.setOnback(this);
    }


    @Override
    protected void initView() {
        TextView tv_cleanCar = (TextView) findViewById(R.id.tv_cleanCar);
        tv_cleanCar.setOnClickListener(this);

        ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
        ll_bottom.setOnClickListener(this);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
        tv_orderCount = (TextView) findViewById(R.id.tv_orderCount);
        ll_noGoods = (LinearLayout) findViewById(R.id.ll_noGoods);

        // The popup is built once here; showPopupWindow only refills its texts and list.
        initPopupWindow();
    }

    private void initPopupWindow() {
        View popupView = LayoutInflater.from(this).inflate(R.layout.popup_shoppingcar, null);
        LinearLayout ll_top = (LinearLayout) popupView.findViewById(R.id.ll_top);
        ll_top.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the top strip or any row closes the popup, and the dismiss listener then
                // restores the background.
                if (popup != null) popup.dismiss();
            }
        });

        tv_popup_orderCount = (TextView) popupView.findViewById(R.id.tv_popup_orderCount);
        tv_popup_allMoney = (TextView) popupView.findViewById(R.id.tv_popup_allMoney);

        lv_popup_order = (ListView) popupView.findViewById(R.id.lv_popup_order);
        lv_popup_order.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (popup != null) popup.dismiss();
            }
        });

        popup = new PopupWindow(popupView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setFocusable(true);
        popup.setAnimationStyle(R.style.mypopwindow_anim_style);
        // Undoes the dimming from showPopupWindow, so every way of closing the popup returns the
        // window to full opacity.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                setBackgroundAlpha(1f);
            }
        });
    }

    @Override
    protected void initData() {
        // 去除重复商品
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            // j runs backwards so a removal does not shift the items still to be checked; the
            // first occurrence is kept. For example, itemNos A,B,A,C,B become A,B,C.
            for (int j = Constant.buyGoodss.size() - 1; j > i; j--) {
                if (Constant.buyGoodss.get(i).getItemNo().equals(Constant.buyGoodss.get(j).getItemNo())) {
                    Constant.buyGoodss.remove(j);
                }
            }
        }

        // 装载外埠供应商
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods goods = Constant.buyGoodss.get(i);
            // Local goods get no supplier bucket; only outside-supplier goods are grouped by
            // supcustNo.
            if (goods.getState() == 0)
                continue;

            if (!maps.containsKey(goods.getSupcustNo())) {
                maps.put(goods.getSupcustNo(), new ArrayList<Goods>());
            }
        }
        // 装载商品
        for (int i = 0; i < Constant.buyGoodss.size(); i++) {
            Goods goods = Constant.buyGoodss.get(i);

            // Every line starts included, because verifyGoodses treats ischeck 0 as included.
            goods.setIscheck(0);

            if (goods.getState() == 0) {// 本地商品
                // A stockType of 1, 2 or 3 puts a local line in the cold-chain order; a null value
                // or any other value puts it in the normal order.
                if (goods.getStockType() != null && ("1".equals(goods.getStockType())
                        || "2".equals(goods.getStockType()) || "3".equals(goods.getStockType()))) {
                    refrigerationGoodses.add(goods);
                } else {
                    normalGoodses.add(goods);
                }
            } else {// 外埠商品
                try {
                    // The previous loop created a list for every supcustNo of goods with a
                    // non-zero state, so get finds one here.
                    maps.get(goods.getSupcustNo()).add(goods);
                } catch (Exception e) {}
            }
        }

        // 生成订单
        if (!normalGoodses.isEmpty()) {
            // initView must run before orderView is read and stored.
            normalView = new CarContentView(this, normalGoodses, 0);
            normalView.initView();
            orderViews.add(normalView.orderView);
            ll_content.addView(normalView);
            contentViews.add(normalView);
        }
        if (!refrigerationGoodses.isEmpty()) {
            rigerationView = new CarContentView(this, refrigerationGoodses, 1);
            rigerationView.initView();
            orderViews.add(rigerationView.orderView);
            ll_content.addView(rigerationView);
            contentViews.add(rigerationView);
        }
        // Each supplier with lines becomes its own order, and all of them use type 2.
        for (int i = 0; i < maps.size(); i++) {
            if (!maps.valueAt(i).isEmpty()) {
                CarContentView rectionView = new CarContentView(this, maps.valueAt(i), 2);
                rectionView.initView();
                orderViews.add(rectionView.orderView);
                ll_content.addView(rectionView);
                contentViews.add(rectionView);
            }
        }
        // Totals are computed only after every order view is in place.
        setBottomView();

        // 满赠信息查询
        carFullGift = new ShoppingCarFullGift(this);
        carFullGift.toCartGetInfo();
    }

    // 查询配送中心是否改变
    @Override
    protected void formatContent() {
        // The reply to this request is handled by getBranchInfo_callback under request code 100.
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("platform", "1");
        Asynce_NetWork.asyncHttpPost(Constant.getBranchInfo, params, this, 100, this);
    }

    // 促销商品限购
    private void searchPromotion() {
        // This loading dialog stays up through the stock check and is closed by whichever step
        // ends the chain.
        dialog = createLoadingDialog(this, "请稍后...");
        dialog.setCancelable(true);
        dialog.show();

        RequestParams params1 = new RequestParams();
        params1.add("token", Constant.getAdmin().getToken());
        params1.add("username", Constant.getAdmin().getUsername());
        params1.add("platform", "1");
        params1.add("type", "4");
        // The data field comes from ShoppingCarTools.getData over the included lines; the type and
        // the two branch numbers are sent as given.
        params1.add("data", ShoppingCarTools.getData(goodses));
        params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
        params1.add("dbranchNo", Constant.getBranch().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchPromotion, params1, this, 200, this);
    }

    // 校验库存
    private void validateStock() {
        StringBuffer iteNo = new StringBuffer();
        for (int i = 0; i < goodses.size(); i++) {
            // Only lines with a positive count and deliveryType "2" are stock-checked. Each one is
            // appended as a JSON object followed by a comma.
            if (goodses.get(i).getBuyCount() > 0 && "2".equals(goodses.get(i).getDeliveryType()))
                iteNo.append("{\"itemNo\":\"" + goodses.get(i).getItemNo()
                        + "\",\"yhQty\":\"" + goodses.get(i).getBuyCount() + "\"},");
        }
        String itemNos = iteNo.toString();
        // With nothing to check, skip the request and go straight to choosing gifts or paying.
        if (itemNos.isEmpty()) {// 没有需要校验库存的商品
            if (dialog != null) dialog.dismiss();
            chooseGiftOrPay();
            return;
        }
        // Drops the trailing comma, so "{a},{b}," becomes "{a},{b}", which is then wrapped in
        // brackets for the data field.
        itemNos = itemNos.substring(0, iteNo.length() > 0 ? iteNo.toString().length() - 1 : 0);
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
        params.add("data", "[" + itemNos + "]");
        Asynce_NetWork.asyncHttpPost(Constant.validateStock, params, this, 300, this);
    }

    /**
     * 验证商品并进入结算
     *
     * @param orderType      订单类型
     * @param goodses        商品列表
     * @param carContentView 订单视图
     */
    public void verifyGoodses(int orderType, List<Goods> goodses, CarContentView carContentView) {
        this.orderType = orderType;
        this.goodses = goodses;
        this.carContentView = carContentView;
        if (popup != null && popup.isShowing())
            popup.dismiss();

        if (goodses == null || goodses.isEmpty()) {
            Tools.showNewToast(getApplication(), "未选择商品");
            return;
        }

        // Sums the counts of the included lines. For example, included lines with counts 0 and 0
        // give 0, so the toast appears and nothing is settled.
        int count = 0;
        for (int i = 0; i < goodses.size(); i++) {
            if (goodses.get(i).ischeck == 0)
                count += goodses.get(i).getBuyCount();
        }
        if (count == 0) {
            Tools.showNewToast(getApplication(), "未选择商品");
            return;
        }
        // Only the ticked lines are settled; a gift choice is made anew for each settlement.
        this.goodses = new ArrayList<>();
        for (Goods goods : goodses) {
            if (goods.ischeck == 0) this.goodses.add(goods);
        }
        selectfullGifts = null;

        // Types 0 and 1 go through the promotion and stock checks, while type 2 goes straight to
        // payment and skips the gift choice as well.
        if (1 == orderType || orderType == 0) {
            // 促销商品限购数量验证
            searchPromotion();
        } else if (2 == orderType) {
            goPay();
        }
    }

    public void goPay() {
        Intent intent = new Intent(this, PayActivity.class);
        // Counts every item in the list, which holds the ticked lines only (verifyGoodses).
        int count = 0;
        for (int i = 0; i < goodses.size(); i++) {
            count += goodses.get(i).getBuyCount();
        }
        // countN is the total quantity and countM the order price sent as a string.
        intent.putExtra("countN", count);
        intent.putExtra("countM", ShoppingCarTools.countGoodsesPrice(goodses) + "");
        intent.putExtra("stockType", orderType);    // 订单类型
        intent.putExtra("selectfullGifts", (Serializable) selectfullGifts);// 此处传入选择赠送商品
        // transNo is YH for types 0 and 1 and ZC for type 2.
        if (1 == orderType || orderType == 0) {
            intent.putExtra("transNo", "YH");
        } else if (2 == orderType) {
            intent.putExtra("transNo", "ZC");
        }
        // Supplier orders are grouped by supcustNo, so the first line's value stands for the whole
        // order; an empty list sends an empty string.
        intent.putExtra("supcustNo", goodses.size() > 0 ? goodses.get(0).getSupcustNo() : "");
        intent.putExtra("goodses", (Serializable) goodses);
        startActivity(intent);
    }

    public void setBottomView() {
        // Recomputes from the three groups on every call, counting one order per group that has
        // lines. For example, a normal total of 10.5 plus one supplier total of 20 gives a count
        // of 2 and ¥ followed by Tools.getDouble2(30.5).
        int orderCount = 0;
        double orderPrice = 0.0;
        if (!normalGoodses.isEmpty()) {
            orderCount++;
            orderPrice += ShoppingCarTools.countGoodsesPrice(normalGoodses);
        } else {
            // The orderView of an empty group is dropped from orderViews, but its CarContentView
            // stays in contentViews.
            if (normalView != null && orderViews.contains(normalView.orderView))
                orderViews.remove(normalView.orderView);
        }
        if (!refrigerationGoodses.isEmpty()) {
            orderCount++;
            orderPrice += ShoppingCarTools.countGoodsesPrice(refrigerationGoodses);
        } else {
            if (rigerationView != null && orderViews.contains(rigerationView.orderView))
                orderViews.remove(rigerationView.orderView);
        }
        for (int i = 0; i < maps.size(); i++) {
            if (!maps.valueAt(i).isEmpty()) {
                orderCount++;
                orderPrice += ShoppingCarTools.countGoodsesPrice(maps.valueAt(i));
            }
        }
        tv_allMoney.setText("¥" + Tools.getDouble2(orderPrice));
        tv_orderCount.setText(orderCount + "");

        // With no orders left, all order views are removed and the empty-cart layout replaces the
        // bottom bar.
        if (orderCount == 0) {
            ll_content.removeAllViews();
            ll_noGoods.setVisibility(View.VISIBLE);
            ll_bottom.setVisibility(View.GONE);
        } else {
            ll_noGoods.setVisibility(View.GONE);
            ll_bottom.setVisibility(View.VISIBLE);
        }

        // Redraws the gift layout on the normal and cold-chain views after each recount.
        if (carFullGift != null) {
            carFullGift.setFullGiftLayout(normalView, rigerationView);
        }
    }

    /**
     * 设置满赠商品
     *
     * @param selectfullGifts 选择的满赠商品
     */
    public void setSelectFullGifts(List<FullGift> selectfullGifts) {
        // Because verifyGoodses resets this field, goPay only sends gifts chosen during the
        // current settlement.
        this.selectfullGifts = selectfullGifts;
    }

    @Override
    public void getNetData(int requestCode, String data) {
        // The request codes are 100 for the branch check, 200 for promotion limits and 300 for
        // stock.
        if (requestCode == 100) {
            getBranchInfo_callback(data);
        } else if (requestCode == 200) {
            searchPromotion_callback(data);
        } else if (requestCode == 300) {
            validateStock_callback(data);
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // A failed promotion request does not block settlement and moves on to the stock check. A
        // failed stock request closes the loader and moves on to gifts or payment. Failures of
        // code 100 are ignored.
        if (requestCode == 200) {
            validateStock();
        } else if (requestCode == 300) {// 直接进入结算
            if (dialog != null) dialog.dismiss();
            chooseGiftOrPay();
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cleanCar:  // 清除购物车
                // The confirmation dialog is offered only when the global cart holds lines.
                if (!Constant.buyGoodss.isEmpty()) {// 有商品
                    new CustomDialog(this, "清除购物车", "确定清除购物车吗？", "取消", "确定", handler, 7000).showDialog();
                }
                break;
            case R.id.ll_bottom:
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }

    // 显示订单详情弹框
    public void showPopupWindow(View v) {
        // The popup copies the bottom bar's text instead of recomputing the totals.
        tv_popup_orderCount.setText(tv_orderCount.getText().toString().trim());
        tv_popup_allMoney.setText(tv_allMoney.getText().toString().trim());
        CarPopupAdapter adapter = new CarPopupAdapter(this, contentViews);
        lv_popup_order.setAdapter(adapter);
        // The popup is anchored at the bottom of the window, and the window is then dimmed to 40
        // percent.
        popup.showAtLocation(v, Gravity.BOTTOM, -1, -2);
        setBackgroundAlpha(0.4f);
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Empties all three groups, the global cart and every stored BuyGoods row.
                // setBottomView then finds zero orders and shows the empty layout.
                case 100:
                    normalGoodses.clear();
                    refrigerationGoodses.clear();
                    maps.clear();
                    Constant.buyGoodss.clear();
                    DataSupport.deleteAll(BuyGoods.class);
                    setBottomView();
                    break;
            }
        }
    };

    /**
     * Changes the alpha of this activity's window: 0.4 while the popup shows and 1 after it
     * closes.
     */
    private void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = bgAlpha;
        getWindow().setAttributes(lp);
    }

    /**
     * 检查配送中心是否改变
     *
     * @param data 查询结果
     */
    private void getBranchInfo_callback(String data) {
        // Only replies whose text holds code "0" are parsed. A defaultYHBranchInfo that differs
        // from the stored branch opens a dialog asking the user to log in again.
        if (data.contains("\"code\":\"0\"")) {
            try {
                JSONObject json = new JSONObject(data);
                String defaultYHBranchInfo = json.getJSONObject("data").getString("defaultYHBranchInfo");
                if (!defaultYHBranchInfo.equals(Constant.getBranch().getDefaultYHBranchInfo()))
                    new CustomDialog(this, "配送中心已改变，请重新登录", null, null, "确定", null, 8000).showDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @param data 促销限购查询结果
     */
    private void searchPromotion_callback(String data) {
        // If the data is null or there is no "SD" text, there are no limits to check, so the flow
        // moves on to the stock check.
        if (data.contains("\"data\":null") || !data.contains("SD")) {
            validateStock();
            return;
        }
        try {
            JSONObject object = new JSONObject(data);
            JSONObject json = object.getJSONObject("data");
            JSONArray arraySD = json.getJSONArray("SD");

            StringBuffer sb = new StringBuffer();
            boolean isExceed = false;

            JSONObject ds;
            // For each SD entry, only the first line with the same itemNo is compared, and the
            // break stops the inner search there.
            for (int m = 0; m < arraySD.length(); m++) {
                ds = arraySD.getJSONObject(m);
                for (int n = 0; n < goodses.size(); n++) {
                    Goods goods = goodses.get(n);
                    if (!goods.getItemNo().equals(ds.getString("itemNo")))
                        continue;

                    int alreadyBuyCount = 0;// 已购买该促销商品数量
                    // Both numbers may arrive as decimals, so only the digits before the last '.'
                    // are kept. For example, size "3.0" gives 3 and limitedQty "5.00" gives 5, so
                    // canCount is 2 and a count of 3 exceeds it.
                    if (ds.getString("size").contains("."))// 去除小数点
                        alreadyBuyCount = Integer.parseInt(ds.getString("size")
                                .substring(0, ds.getString("size").lastIndexOf(".")));
                    else
                        alreadyBuyCount = Integer.parseInt(ds.getString("size"));
                    int limitedQty = 0;// 该促销商品每日限购数量
                    if (ds.getString("limitedQty").contains("."))// 去除小数点
                        limitedQty = Integer.parseInt(ds.getString("limitedQty")
                                .substring(0, ds.getString("limitedQty").lastIndexOf(".")));
                    else
                        limitedQty = Integer.parseInt(ds.getString("limitedQty"));
                    int canCount = limitedQty - alreadyBuyCount;

                    if (goods.getBuyCount() > canCount) {
                        sb.append(goods.getItemName() + " 今日限购数量" + limitedQty + " 您已购买" + alreadyBuyCount + "\n");
                        isExceed = true;
                    }
                    break;
                }
            }
            // Any line over its limit stops settlement with one message listing every such line.
            // Otherwise, and also on a parse error, the flow goes on to the stock check.
            if (!isExceed) {
                validateStock();
            } else {
                if (dialog != null) dialog.dismiss();
                new CustomDialog(ShoppingCarActivity.this, sb.toString(), null, null, "我知道了", null, 0).showDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i(TAG, "查询促销限购数量解析错误");
            validateStock();
        }
    }

    private void validateStock_callback(String data) {
        StringBuffer sb = new StringBuffer();
        HashMap<String, Double> hashMap = new HashMap<>();

        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("data");

            for (int i = 0; i < array.length(); i++) {
                String itemNo = array.getJSONObject(i).getString("itemNo");
                double qty = array.getJSONObject(i).getDouble("qty");
                // A negative stock quantity is treated as 0.
                if (qty < 0)
                    qty = 0;
                for (int j = 0; j < goodses.size(); j++) {
                    Goods goods = goodses.get(j);
                    if (!goods.getItemNo().equals(itemNo))
                        continue;

                    // A line whose count is above the stock gets a message, and its available
                    // quantity is stored by itemNo for the adjustment below.
                    if (goods.getBuyCount() > qty) {

                        sb.append(goodses.get(j).getItemName() + " 库存不足，您最多可购买: " + qty + "\n");
                        hashMap.put(goods.getItemNo(), qty);
                    }

                    break;
                }
            }

            if (sb.length() > 0) {
                // Drops the final newline before showing the message.
                String str = sb.toString().substring(0, sb.toString().length() - 1);
                new CustomDialog(this, "库存不足的商品自动修改成为可购买数量", str, null, "我知道", null, 0).showDialog();

                for (Map.Entry<String, Double> entry : hashMap.entrySet()) {
                    for (Goods goods : goodses) {
                        if (goods.getItemNo().equals(entry.getKey())) {
                            // Rounds down to a whole multiple of supplySpec. For example, a
                            // quantity of 25 with a spec of 6 gives 25/6 = 4.17, cast to 4, times
                            // 6 = 24.
                            int buyCount = (int) (entry.getValue() / goods.getSupplySpec()) * goods.getSupplySpec();
                            goods.setBuyCount(buyCount);
                            break;
                        }
                    }
                    // The same rounded count is written to the matching global cart line and saved
                    // to the BuyGoods row with that itemNo.
                    for (int i = 0; i < Constant.buyGoodss.size(); i++) {
                        Goods goods = Constant.buyGoodss.get(i);

                        if (entry.getKey().equals(Constant.buyGoodss.get(i).getItemNo())) {
                            int buyCount = (int) (entry.getValue() / goods.getSupplySpec()) * goods.getSupplySpec();
                            Constant.buyGoodss.get(i).setBuyCount(buyCount);
                            BuyGoods buyGoods = new BuyGoods(entry.getKey(), buyCount);
                            buyGoods.saveOrUpdate("itemNo = ?", entry.getKey());
                            break;
                        }
                    }
                }

                // The order view is rebuilt with the lowered counts, and the method returns
                // without paying, so the user must settle again.
                carContentView.removeAllViews();
                carContentView.initView();
                return;
            }

            // Every checked line is within stock.
            chooseGiftOrPay();
        } catch (Exception e) {
            e.printStackTrace();
            // A reply that cannot be parsed does not block settlement.
            chooseGiftOrPay();
            LogUtils.i(TAG, "校验库存失败!");
        } finally {
            // The finally block closes the loader on every path, including the early return.
            if (dialog != null) dialog.dismiss();
        }
    }

    /**
     * The gift chooser opens when the full gifts apply to this order, otherwise payment opens directly.
     * Gift stockType 0 is every warehouse, 1 the normal (order type 0), 2 the cold one (order type 1).
     */
    private void chooseGiftOrPay() {
        // Only the first full gift's stockType is used. With no gifts it is null, so goPay runs
        // directly.
        String stockType = ShoppingCarFullGift.fullGifts.isEmpty() ? null : ShoppingCarFullGift.fullGifts.get(0).getStockType();
        if ("0".equals(stockType) || String.valueOf(orderType + 1).equals(stockType)) {
            // The gift dialog receives the price of the included lines.
            new ChooseFullGiftDialog(ShoppingCarActivity.this, ShoppingCarTools.countGoodsesPrice(goodses)).showDialog();
        } else {
            goPay();
        }
    }

    @Override
    public void getFullGift(List<FullGift> fullGifts) {

        // Redraws the gift layout on the normal and cold-chain order views; supplier views are not
        // passed.
        carFullGift.setFullGiftLayout(normalView, rigerationView);
    }
}
