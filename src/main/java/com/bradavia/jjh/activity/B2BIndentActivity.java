/*
 * Shows the B2B orders (Master records) for the one status tab named by the "title" intent extra,
 * and lets the user narrow them by order number. On every start and on pull-to-refresh,
 * searchMasterOrder posts the newest stored modifyDate to the server. Each returned order replaces
 * any stored row with the same order number in the LitePal store. Whether the reply parses, fails
 * to parse or the request fails, getMasters reloads and selects rows by title on a pool thread.
 * Its handler then reruns the keyword filter and rebuilds the adapter.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2BIndentAdapter;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class B2BIndentActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface{

    private ListView lv_buyIndent;
    private EditText et_search;
    private B2BIndentAdapter adapter;
    private String title;
    /**过滤后的订单*/
    private List<Master> searchMasters = new ArrayList<>();
    /**
     * Full list for the current title; getMasters replaces it wholesale from a worker thread, and
     * keywordFilterOrders only reads it.
     */
    private List<Master> masters = new ArrayList<>();
    private Gson gson = new Gson();
    /**
     * Created in formatContent; getMasters' background task posts to it, so it must exist before
     * the first network reply is handled.
     */
    private Handler handler;
    private ProgressBar prog;
    private LinearLayout ll_noOrder;
    private SwipeRefreshLayout swipeRefresh;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_b2border);
        setOnback(this);
        title = getIntent().getStringExtra("title");
        setTitleText(title);
    }

    @Override
    protected void initView() {
        lv_buyIndent = (ListView) findViewById(R.id.lv_buyIndent);
        et_search = (EditText) findViewById(R.id.et_search);
        prog = (ProgressBar) findViewById(R.id.prog);
        ll_noOrder = (LinearLayout) findViewById(R.id.ll_noOrder);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);

        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ll_noOrder.setVisibility(View.GONE);
                    searchMasterOrder();
                    // Clearing the text fires afterTextChanged, which refilters the current
                    // masters with an empty keyword and so shows every loaded order until the
                    // refreshed data arrives.
                    et_search.setText("");
            }
        });
    }

    @Override
    protected void initData() {
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                keywordFilterOrders(s.toString().trim());
            }
        });
    }

    /**
     * Rebuilds searchMasters from masters by case-insensitive substring match on the order number.
     * An empty keyword matches every order because contains("") is true; for example "ab12"
     * matches "XAB123".
     */
    private void keywordFilterOrders(String orderNo) {
        searchMasters.clear();
        for(int i=0;i<masters.size();i++){
            Master master = masters.get(i);
            if(master.getOrderNo().toLowerCase().contains(orderNo.toLowerCase())){
                searchMasters.add(master);
            }
        }
        // The filtered list, not masters, is what reaches the adapter.
        setVisible(searchMasters);
    }

    @Override
    protected void formatContent() {
        // Without a Looper argument this Handler binds to the looper of the thread running
        // formatContent; the message content is ignored and only triggers a refilter with the
        // current search text.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                keywordFilterOrders(et_search.getText().toString().trim());
            }
        };
    }

    /**
     * Ends both loading indicators, toggles the empty-order view and installs a fresh adapter on
     * each call rather than updating the old one.
     */
    private void setVisible(List<Master> masters) {
        swipeRefresh.setRefreshing(false);
        prog.setVisibility(View.GONE);
        if(!masters.isEmpty()){
            ll_noOrder.setVisibility(View.GONE);
        }else{
            ll_noOrder.setVisibility(View.VISIBLE);
        }
        adapter = new B2BIndentAdapter(B2BIndentActivity.this,masters);
        lv_buyIndent.setAdapter(adapter);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        try {
            // The reply must hold a "data" array; each element is converted to a Master with Gson.
            JSONObject object1 = new JSONObject(data);
            JSONArray arrays = object1.getJSONArray("data");
            for(int i=0;i<arrays.length();i++){
                JSONObject object = arrays.getJSONObject(i);
                Master master = gson.fromJson(object.toString(), Master.class);
                // Deleting before saving keeps one row per order number, so an order sent again
                // overwrites its older copy.
                DataSupport.deleteAll(Master.class,"orderno = ?",master.getOrderNo());
                master.save();
            }
            getMasters();

        } catch (Exception e) {
            // On a parse error, rows saved before the exception stay in the store and are shown
            // together with the older ones.
            getMasters();
            LogUtils.i("haha", "订单解析错误");
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // A failed request still shows whatever orders are cached locally.
        getMasters();
        Tools.showNewToast(B2BIndentActivity.this, "链接失败，请检查网络");
    }

    @Override
    protected void onStart() {
        super.onStart();
        searchMasterOrder();
    }

    /**
     * 查询B2B订单
     */
    private void searchMasterOrder() {
        // The latest stored modifyDate is sent as the modifyDate parameter; when nothing is stored
        // yet it stays null.
        Master master = DataSupport.order("modifyDate desc").findFirst(Master.class);
        String modifyDate = null;
        if(master != null){
           modifyDate = master.getModifyDate();
        }
        RequestParams params = new RequestParams();
        params.add("token",Constant.getAdmin().getToken());
        params.add("username",Constant.getAdmin().getUsername());
        params.add("platform","1");
        params.add("modifyDate",modifyDate);
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        // Request code 100; the reply comes back through getNetData or requestDefeated.
        Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params, this, 100, this);
    }

    private void getMasters(){
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                // masters is reassigned on the pool thread, and the empty message hands the UI
                // work to the handler.
                masters = setMasters();
                handler.sendEmptyMessage(0);
            }
        });
    }

    /**
     * Picks stored orders by title. For 待付款, orderState "1" with payWay "4", codPayAmt 0 and
     * acctFlag "0" passes the first test; the same order with codPayAmt 50 and approveFlag "0"
     * passes the second. An unknown title yields an empty list.
     */
    private List<Master> setMasters() {
        List<Master> mm = new ArrayList<>();
        List<Master> list = DataSupport.findAll(Master.class);
        if ("待付款".equals(title)) {
            for (Master master : list) {
                if ("1".equals(master.getOrderState())) {//未支付
                    if(("1".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()<=0))
                            && ("0".equals(master.getAcctFlag()) || "3".equals(master.getAcctFlag()))){//在线支付和货到付款盈分通
                        if (!mm.contains(master)) {
                            mm.add(master);
                        }
                    }
                    if(("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()>0))
                            && "0".equals(master.getApproveFlag())){//现金/刷卡/货到付款，等待审核
                        if (!mm.contains(master)) {
                            mm.add(master);
                        }
                    }
                }
            }
        } else if ("待收货".equals(title)) {
            for (Master master : list) {
                if ("1".equals(master.getOrderState())
                        || "2".equals(master.getOrderState())
                        || "3".equals(master.getOrderState())
                        || "6".equals(master.getOrderState())) {//已经支付 //待收货  //拆分单
                    if(("1".equals(master.getPayWay()) || "2".equals(master.getPayWay()) || "3".equals(master.getPayWay())
                            || ("4".equals(master.getPayWay()) && master.getCodPayAmt()<=0) || "5".equals(master.getPayWay()))
                            && ("1".equals(master.getAcctFlag()) || "2".equals(master.getAcctFlag()))){//在线支付、现金、刷卡、货到付款盈分通
                        if (!mm.contains(master)) {
                            mm.add(master);
                        }
                    }
                    if(("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt()>0))
                            && "1".equals(master.getApproveFlag())){//货到付款待审核审核通过
                        if (!mm.contains(master)) {
                            mm.add(master);
                        }
                    }
                }
            }
        } else if ("已完成".equals(title)) {
            // States 7, 8 and 9 appear both here and under 退货单, so such orders show in both tabs.
            mm = DataSupport.where("orderstate = ? or orderstate = ? or orderstate = ? or orderstate = ?",
                    "5", "7", "8", "9").find(Master.class);
        } else if ("已取消".equals(title)) {
            mm = DataSupport.where("orderstate = ?","4").find(Master.class);
        } else if ("退货单".equals(title)) {
            mm = DataSupport.where("orderstate = ? or orderstate = ? or orderstate = ?",
                    "7", "8", "9").find(Master.class);
        } else if("业务员推荐".equals(title)){
            mm = DataSupport.where("sheetSource = ? ","yewuyuan").find(Master.class);
        }
        // Sorts newest first by comparing createDate as text (a null becomes "null"), so the order
        // is chronological only when the strings share one fixed-width format.
        Collections.sort(mm, new Comparator<Master>() {
            @Override
            public int compare(Master arg0, Master arg1) {
                return String.valueOf(arg1.getCreateDate()).compareTo(String.valueOf(arg0.getCreateDate()));
            }
        });
        return mm;
    }
}
