/*
 * Loads the logged-in user's exchange coupons and shows them under three tabs: unused, used and
 * overdue. initData posts request code 100; getNetData matches each coupon and each usage log
 * entry to a local Goods row by itemNo, sorts coupons by their validity window, and then
 * setVisible draws the list for the current type. Tab clicks change type and redraw through
 * setTextView and setVisible, reusing the lists from that single reply without a new request. In
 * the used tab, tapping a row posts request code 200 for that row's order, stores the first
 * returned Master locally and opens a receive screen or a detail screen depending on the order
 * state.
 */
package com.bradavia.jjh.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.SearchExchangeAdapter;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 查询兑换券
 */
public class SearchExchangeActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface,View.OnClickListener{
    private TextView tv_unused;//未使用
    private TextView tv_used;//已使用
    private TextView tv_overdue;//已过期

    private LinearLayout ll_hasExchange;//有兑换券
    private LinearLayout ll_noExchange;//空兑换券

    private RelativeLayout rl_jindu;//进度条

    private ListView lv_exchangeGoods;//兑换商品

    /**
     * All coupons that matched a local Goods row; unusedGoodses and overdueGoodses are filled from
     * this list.
     */
    private List<Goods> goodses = new ArrayList<>();//兑换的商品列表
    private List<Goods> unusedGoodses = new ArrayList<>();//未使用的兑换的商品列表
    /**
     * Built from the "logs" array rather than from the coupons, with one entry per logged use.
     */
    private List<Goods> usedGoodses = new ArrayList<>();//已使用过的兑换的商品列表
    private List<Goods> overdueGoodses = new ArrayList<>();//已过期的兑换的商品列表

    private SearchExchangeAdapter adapter;
    /**
     * Chooses both the list setVisible shows and the mode passed to SearchExchangeAdapter; tab
     * clicks change it.
     */
    private int type = 0;//0,1,2 未使用,已使用,已过期
    /**
     * Shown only for the order lookup (request code 200) and dismissed on every outcome of that
     * request.
     */
    private Dialog dialog;

    private Gson gson = new Gson();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_search_exchange);
        setOnback(this);
    }

    @Override
    protected void initView() {
        dialog = createLoadingDialog(this, "请稍后...");
        tv_unused = (TextView) findViewById(R.id.tv_unused);
        tv_unused.setOnClickListener(this);
        tv_used = (TextView) findViewById(R.id.tv_used);
        tv_used.setOnClickListener(this);
        tv_overdue = (TextView) findViewById(R.id.tv_overdue);
        tv_overdue.setOnClickListener(this);
        ll_hasExchange = (LinearLayout) findViewById(R.id.ll_hasExchange);
        ll_noExchange = (LinearLayout) findViewById(R.id.ll_noExchange);
        rl_jindu = (RelativeLayout) findViewById(R.id.rl_jindu);
        lv_exchangeGoods = (ListView) findViewById(R.id.lv_exchangeGoods);
    }

    @Override
    protected void initData() {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        // Request code 100 sends the reply to the coupon branch of getNetData or requestDefeated.
        Asynce_NetWork.asyncHttpPost(Constant.getOrderMeetingCoupons, params, this, 100, this);
    }

    @Override
    protected void formatContent() {
        lv_exchangeGoods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //跳转到使用过的兑换券的订单界面
                if (type == 1) {
                    // Only the used tab reacts to taps, because only then does the adapter hold
                    // usedGoodses, so position indexes that list.
                    dialog.show();
                    String sheetNo = usedGoodses.get(position).getSheetNo();
                    RequestParams params = new RequestParams();
                    params.add("token", Constant.getAdmin().getToken());
                    params.add("username", Constant.getAdmin().getUsername());
                    params.add("platform", "1");
                    params.add("sheetNo", sheetNo);
                    params.add("branchNo", Constant.getAdmin().getBranchNo());
                    // Request code 200 sends the reply to the order branch of getNetData.
                    Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, SearchExchangeActivity.this, 200, SearchExchangeActivity.this);
                }
            }
        });
    }

    @Override
    public void getNetData(int requestCode, String data) {
        if (requestCode == 100) {
            try {
                JSONObject json = new JSONObject(data);
                JSONObject object = json.getJSONObject("data");
                JSONArray array = object.getJSONArray("coupons");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject omc = array.getJSONObject(i);
                    String itmeNo = omc.getString("itemNo");//商品编号
                    int canExchange = omc.getInt("couponsQnty");//能兑换的数量
                    int alreadyExchange = omc.getInt("alreadyQnty");//已经兑换的数量
                    String validStartDate = omc.getString("validStartDate");//有效期开始时间
                    String validEndDate = omc.getString("validEndDate");//有效期结束时间
                    // A coupon whose itemNo has no local Goods row is dropped and appears in no
                    // tab.
                    Goods goods = DataSupport.where("itemno=?", itmeNo).findFirst(Goods.class);
                    if (goods != null) {
                        goods.setCanExchange(canExchange);
                        goods.setAlreadyExchange(alreadyExchange);
                        goods.setValidEndDate(validEndDate);
                        goods.setValidStartDate(validStartDate);
                        goodses.add(goods);
                    }
                }

                //判断兑换券是否使用、是否过期
                long timestamp = System.currentTimeMillis();
                // Both ends of the window are inclusive. With start 1000 and end 2000, now 2000
                // goes to unused and now 2001 goes to overdue. Now 999 is in neither list, so a
                // coupon that is not yet valid is shown in no tab.
                for (int i = 0; i < goodses.size(); i++) {
                    long startDate = Tools.getTimestamp(goodses.get(i).getValidStartDate());
                    long endDate = Tools.getTimestamp(goodses.get(i).getValidEndDate());
                    if (timestamp <= endDate && timestamp >= startDate) {
                        unusedGoodses.add(goodses.get(i));
                    } else if (timestamp > endDate) {
                        overdueGoodses.add(goodses.get(i));
                    }
                }

                // Each log entry stands for one use and carries the order sheetNo used later for
                // the tap lookup, so the same item can appear several times.
                JSONArray logs = object.getJSONArray("logs");
                for (int i = 0; i < logs.length(); i++) {
                    JSONObject omc = logs.getJSONObject(i);
                    String itmeNo = omc.getString("itemNo");//商品编号
                    int buyQty = omc.getInt("buyQty");//兑换券使用的数量
                    String createDate = omc.getString("createDate");//兑换时间
                    String sheetNo = omc.getString("sheetNo");//兑换到的订单号
                    Goods goods = DataSupport.where("itemno=?", itmeNo).findFirst(Goods.class);
                    if (goods != null) {
                        goods.setBuyQty(buyQty);
                        goods.setSheetNo(sheetNo);
                        goods.setCreateDate(createDate);
                        usedGoodses.add(goods);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.i("haha", "兑换券查询错误");
            } finally {
                setVisible();
            }
        }else if(requestCode==200){
            try {
                JSONObject json = new JSONObject(data);
                JSONArray arrays = json.getJSONArray("data");
                //只取第一条订单
                if (arrays.length() > 0) {
                    JSONObject object = arrays.getJSONObject(0);
                    Master master = gson.fromJson(object.toString(), Master.class);
                    // Removing rows with the same orderNo before saving keeps one stored copy per
                    // order.
                    DataSupport.deleteAll(Master.class, "orderno = ?", master.getOrderNo());
                    master.save();//保存对象到数据库
                    Intent intent;
                    // Order state "3" or "5" opens B2BReceiveActivity; any other state, for
                    // example "4", opens B2BOrderDetailActivity.
                    if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {
                        intent = new Intent(this, B2BReceiveActivity.class);
                    } else {
                        intent = new Intent(this, B2BOrderDetailActivity.class);
                    }
                    intent.putExtra("master", master);
                    startActivity(intent);
                }
                dialog.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
                dialog.dismiss();
                Tools.showNewToast(getApplication(), "查询订单出错");
                LogUtils.i("haha", "订单解析错误");
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // This toast appears for both request codes, so a failed order lookup shows it together
        // with the order error toast, and the current tab is redrawn in both cases.
        Tools.showNewToast(getApplication(), "兑换券查询失败，请检查网络");
        setVisible();
        if(requestCode==200){
            dialog.dismiss();
            Tools.showNewToast(getApplication(), "查询订单出错");
        }

    }

    /**
     * 设置显示和布局
     */
    private void setVisible() {
        // An empty list shows the ll_noExchange placeholder; otherwise a fresh adapter is built
        // for that list on each call. A type outside 0–2 changes nothing.
        if (type == 0) {//未使用
            if (unusedGoodses.isEmpty()) {
                ll_hasExchange.setVisibility(View.GONE);
                ll_noExchange.setVisibility(View.VISIBLE);
            } else {
                ll_hasExchange.setVisibility(View.VISIBLE);
                lv_exchangeGoods.setVisibility(View.VISIBLE);
                ll_noExchange.setVisibility(View.GONE);
                rl_jindu.setVisibility(View.GONE);
                adapter = new SearchExchangeAdapter(this, unusedGoodses, type);
                lv_exchangeGoods.setAdapter(adapter);
            }
        } else if (type == 1) {//已使用
            if (usedGoodses.isEmpty()) {
                ll_hasExchange.setVisibility(View.GONE);
                ll_noExchange.setVisibility(View.VISIBLE);
            } else {
                ll_hasExchange.setVisibility(View.VISIBLE);
                lv_exchangeGoods.setVisibility(View.VISIBLE);
                ll_noExchange.setVisibility(View.GONE);
                rl_jindu.setVisibility(View.GONE);
                adapter = new SearchExchangeAdapter(this, usedGoodses, type);
                lv_exchangeGoods.setAdapter(adapter);
            }
        } else if (type == 2) {//已过期
            if (overdueGoodses.isEmpty()) {
                ll_hasExchange.setVisibility(View.GONE);
                ll_noExchange.setVisibility(View.VISIBLE);
            } else {
                ll_hasExchange.setVisibility(View.VISIBLE);
                lv_exchangeGoods.setVisibility(View.VISIBLE);
                ll_noExchange.setVisibility(View.GONE);
                rl_jindu.setVisibility(View.GONE);
                adapter = new SearchExchangeAdapter(this, overdueGoodses, type);
                lv_exchangeGoods.setAdapter(adapter);
            }
        }

    }

    /**
     * type代表未使用、已使用、已过期
     */
    private void setTextView() {
        // The selected tab gets its "_click" background and R.color.blue text, and the other two
        // get their plain background and R.color.bai.
        if (type == 0) {
            tv_unused.setBackgroundResource(R.drawable.store_list_table_left_click);
            tv_unused.setTextColor(getResources().getColor(R.color.blue));
            tv_used.setBackgroundResource(R.drawable.store_list_table_center);
            tv_used.setTextColor(getResources().getColor(R.color.bai));
            tv_overdue.setBackgroundResource(R.drawable.store_list_table_right);
            tv_overdue.setTextColor(getResources().getColor(R.color.bai));
        } else if (type == 1) {
            tv_unused.setBackgroundResource(R.drawable.store_list_table_left);
            tv_unused.setTextColor(getResources().getColor(R.color.bai));
            tv_used.setBackgroundResource(R.drawable.store_list_table_center_click);
            tv_used.setTextColor(getResources().getColor(R.color.blue));
            tv_overdue.setBackgroundResource(R.drawable.store_list_table_right);
            tv_overdue.setTextColor(getResources().getColor(R.color.bai));
        } else if (type == 2) {
            tv_unused.setBackgroundResource(R.drawable.store_list_table_left);
            tv_unused.setTextColor(getResources().getColor(R.color.bai));
            tv_used.setBackgroundResource(R.drawable.store_list_table_center);
            tv_used.setTextColor(getResources().getColor(R.color.bai));
            tv_overdue.setBackgroundResource(R.drawable.store_list_table_right_click);
            tv_overdue.setTextColor(getResources().getColor(R.color.blue));
        }
    }

    @Override
    public void onClick(View v) {
        // Ids other than the three tabs leave type unchanged, but the tabs and the list are still
        // redrawn. Before the code 100 reply arrives, every tab shows the empty placeholder.
        switch (v.getId()) {
            case R.id.tv_overdue:
                type = 2;
                break;
            case R.id.tv_unused:
                type = 0;
                break;
            case R.id.tv_used:
                type = 1;
                break;
        }
        setTextView();
        setVisible();
    }
}
