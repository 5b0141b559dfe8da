/*
 * Shows the B2C customer orders for the status tab named by the "title" intent extra. On start, on
 * pull refresh, or when the empty panel is tapped, updateB2C shows the loading state and posts the
 * newest stored modifyDate to the server. A pool thread parses the reply, stores each order with
 * its "items" array as a string, and replaces any row with the same sheetNo. Whether parsing
 * succeeds or the request fails, handler message 4 then reloads from the store, filters by title,
 * and sorts newest first. It then shows the list, or the empty hint through message 3.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.B2COrderAdapter;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.DateUtil;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class B2COrderActivity extends BaseActivity implements XListView.IXListViewListener,
                                                             Asynce_NetWork.AsynceHttpInterface{

    private XListView lv_buyIndent;//订单列表
    /**
     * Shared buffer: getB2C clears and refills it, sort reorders it in place, and the adapter is
     * handed this same instance.
     */
    private List<CustomerOrder> cos = new ArrayList<>();
    private Gson gson = new Gson();
    private RelativeLayout rv_noOrder;
    private ProgressBar progressBar;
    private TextView tv_tishi;
    /**
     * Used only to format the "last refreshed" time shown on the list header.
     */
    private DateFormat date;
    private String title;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_b2corder);
        setOnback(this);
        title = getIntent().getStringExtra("title");
        setTitleText(title);
    }

    @Override
    protected void initView() {
        lv_buyIndent = (XListView) findViewById(R.id.lv_daishouhuo);
        lv_buyIndent.setPullLoadEnable(false);
        lv_buyIndent.setPullRefreshEnable(true);
        lv_buyIndent.setXListViewListener(this);
        rv_noOrder = (RelativeLayout) findViewById(R.id.rv_noOrder);
        progressBar = (ProgressBar) findViewById(R.id.prog);
        tv_tishi = (TextView) findViewById(R.id.tv_tishi);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void formatContent() {
        date = new SimpleDateFormat("HH:mm:ss");
        rv_noOrder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateB2C();
            }
        });
    }

    /**
     * 获取B2C订单
     */
    private List<CustomerOrder> getB2C() {
        cos.clear();
        List<CustomerOrder> coo = DataSupport.findAll(CustomerOrder.class);
        if ("待送货".equals(title)) {
            for (CustomerOrder co : coo) {
                if ("0".equals(co.getType())
                        && "3".equals(co.getTransferType())
                        && "0".equals(co.getOrderState())) {
                    cos.add(co);
                }
            }
        } else if ("待取货".equals(title)) {
            for (CustomerOrder co : coo) {
                if ("0".equals(co.getType())
                        && "1".equals(co.getTransferType())
                        && "0".equals(co.getOrderState())) {
                    cos.add(co);
                }
            }
        } else if ("送货中".equals(title)) {
            for (CustomerOrder co : coo) {
                if ("1".equals(co.getType())
                        && "3".equals(co.getTransferType())) {
                    cos.add(co);
                }
            }
        } else if ("已完成".equals(title)) {
            for (CustomerOrder co : coo) {
                if ("2".equals(co.getType())) {
                    cos.add(co);
                }
            }
        } else if ("已取消".equals(title)) {
            for (CustomerOrder co : coo) {
                if ("4".equals(co.getOrderState())) {
                    cos.add(co);
                }
            }
        }
        return cos;
    }

    /**
     * 按时间逆序排列
     */
    private void sort() {
        // Sorting is skipped for fewer than two orders; passing the arguments as (rhs, lhs) to
        // compareTo puts the latest date first.
        if(!cos.isEmpty() && cos.size() >= 2){
            Collections.sort(cos, new Comparator<CustomerOrder>(){
                @Override
                public int compare(CustomerOrder lhs, CustomerOrder rhs) {
                    Date date1 = DateUtil.stringToDate(lhs.getDate());
                    Date date2 = DateUtil.stringToDate(rhs.getDate());
                    return date2.compareTo(date1);
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        updateB2C();
        // The pull header closes at once while the request is still running; the panel shown by
        // message 1 carries the progress instead.
        onLoad();
    }

    @Override
    public void onLoadMore() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        updateB2C();
    }

    private void onLoad() {
        lv_buyIndent.stopRefresh();
        lv_buyIndent.stopLoadMore();
        lv_buyIndent.setRefreshTime(date.format(new Date()));
    }

    /**
     * 从服务器更新B2C订单
     */
    private void updateB2C() {
        // Message 1 disables the list and shows the progress panel before the request goes out.
        handler.sendEmptyMessage(1);//获取数据时显示加载动画
        CustomerOrder cu = DataSupport.order("modifyDate desc").findFirst(CustomerOrder.class);
        String custDate = null;
        if(cu != null){
            custDate = cu.getModifyDate();
        }
        RequestParams params = new RequestParams();
        params.add("token",Constant.getAdmin().getToken());
        params.add("username",Constant.getAdmin().getUsername());
        // orderState is sent empty, and the state filtering happens locally in getB2C.
        params.add("orderState","");
        params.add("modifyDate",custDate);
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.customerOrder, params, this, 100, this);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        // Parsing and database writes run off the main thread; only the final UI update returns
        // through the handler.
        ThreadPoolManager.getInstance().executeTask(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject object = new JSONObject(data);
                    JSONArray arrays = object.getJSONArray("data");
                    for(int i=0;i<arrays.length();i++){
                        CustomerOrder co = gson.fromJson(arrays.get(i).toString(), CustomerOrder.class);

                        JSONObject o = arrays.getJSONObject(i);
                        JSONArray items = o.getJSONArray("items");
                        // The order's items array is kept as raw JSON text on the entity.
                        co.setItem(items.toString());
                        // Delete-then-save keeps a single stored row per sheetNo.
                        DataSupport.deleteAll(CustomerOrder.class, "sheetno = ?", co.getSheetNo());
                        co.save();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("haha","更新b2c订单解析错误");
                } finally {
                    // The finally block ensures the list is reloaded from the store even when
                    // parsing throws partway, so orders saved before the error still appear.
                    handler.sendEmptyMessage(4);//结束加载动画
                }
            }
        });

    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // A failed request still displays the cached orders.
        handler.sendEmptyMessage(4);//结束加载动画
    }

    /**
     * Built during field initialisation, so it binds to the looper of the thread constructing the
     * activity. It overrides dispatchMessage and calls super first, then switches on what.
     */
    private Handler handler = new Handler(){
        @Override
        public void dispatchMessage(Message msg) {
            super.dispatchMessage(msg);
            switch(msg.what){
                case 1:
                    lv_buyIndent.setEnabled(false);
                    rv_noOrder.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                    tv_tishi.setVisibility(View.GONE);
                    break;
                case 2:
                    rv_noOrder.setVisibility(View.GONE);
                    break;
                case 3:
                    rv_noOrder.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    tv_tishi.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    getB2C();//获取b2c订单
                    sort();//时间逆序
                    // With orders present, the list is re-enabled (it was disabled by message 1)
                    // and given a new adapter over cos.
                    if(cos.size()>0){
                        rv_noOrder.setVisibility(View.GONE);
                        lv_buyIndent.setVisibility(View.VISIBLE);
                        lv_buyIndent.setEnabled(true);
                        B2COrderAdapter adapter = new B2COrderAdapter(B2COrderActivity.this, cos);
                        lv_buyIndent.setAdapter(adapter);
                    }else{
                        lv_buyIndent.setVisibility(View.GONE);
                        // An empty result posts message 3, which swaps the progress bar for the
                        // hint text on the empty panel.
                        handler.sendEmptyMessage(3);
                    }
                    break;
            }
        }
    };
}
