/*
 * Return-order list with a pull-to-refresh and a sheet-number search box. formatContent posts the
 * user's token, username and branch numbers. getNetData turns each "data" element's "master"
 * object into a ReturnMaster and attaches its "details" array as a JSON string. The full result is
 * cached in returnMasters. Search filters that cache into nowReturnMasters. Every display goes
 * through setViewVisible, which sorts a copy newest-first and builds a fresh adapter.
 */
package com.bradavia.jjh.activity;

import android.graphics.Color;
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
import com.bradavia.jjh.adapter.ReturnOrderAdapter;
import com.bradavia.jjh.entity.ReturnMaster;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 退货单界面
 */
public class ReturnOrderActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
    /**
     * Last loaded orders; search always filters from this list, never from a previous filter
     * result.
     */
    private List<ReturnMaster> returnMasters = new ArrayList<>();
    private List<ReturnMaster> nowReturnMasters = new ArrayList<>();
    /**
     * Reusable sort buffer. masterSoct clears and refills it and returns this same instance.
     */
    private List<ReturnMaster> sortReturnMasters = new ArrayList<>();
    private ListView lv_returnOrder;
    private ReturnOrderAdapter adapter;
    private EditText et_search;
    private LinearLayout ll_noOrder;
    private ProgressBar prog;
    private SwipeRefreshLayout swipeRefresh;
    private Gson gson = new Gson();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_b2border);
        setOnback(this);
        setTitleText("退货单");
    }

    @Override
    protected void initView() {
        lv_returnOrder = (ListView) findViewById(R.id.lv_buyIndent);
        et_search = (EditText) findViewById(R.id.et_search);
        ll_noOrder = (LinearLayout) findViewById(R.id.ll_noOrder);
        prog = (ProgressBar) findViewById(R.id.prog);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setColorSchemeColors(Color.BLUE, Color.WHITE, Color.BLUE, Color.WHITE);
        swipeRefresh.setRefreshing(false);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // The reload request is asynchronous. Clearing the search text then fires
                // afterTextChanged with "", which immediately redisplays the whole cached list
                // until the reply arrives.
                ll_noOrder.setVisibility(View.GONE);
                formatContent();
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
                searchReturnMaster(s.toString().trim());
            }
        });
    }

    @Override
    protected void formatContent() {
        RequestParams params = new RequestParams();
        params.add("token", Constant.getAdmin().getToken());
        params.add("username", Constant.getAdmin().getUsername());
        params.add("platform", "1");
        params.add("dbranchNo", Constant.getBranch().getDefaultYHBranchInfo());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        Asynce_NetWork.asyncHttpPost(Constant.searchReturnOrder, params, this, 100, this);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray array = json.getJSONArray("data");
            // Cleared only after "data" parses. If parsing fails earlier, the old list is kept,
            // and a failure mid-loop leaves a partial list. Either way, finally displays whatever
            // is in returnMasters.
            returnMasters.clear();
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                JSONArray details = object.getJSONArray("details");
                JSONObject master = object.getJSONObject("master");
                ReturnMaster returnMaster = gson.fromJson(master.toString(), ReturnMaster.class);
                returnMaster.setReturnDetails(details.toString());
                returnMasters.add(returnMaster);
            }
        } catch (Exception e) {
            LogUtils.i("haha", "退货单解析出错");
            Tools.showNewToast(getApplication(), "退货单数据解析出错");
        } finally {
            setViewVisible(returnMasters);
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        Tools.showNewToast(getApplication(), "网链接失败,请检查网络");
        // On network failure the previously loaded orders stay on screen, and the spinner is
        // hidden.
        setViewVisible(returnMasters);
    }

    /**
     * @param sheetNo 搜索的条件
     */
    private void searchReturnMaster(String sheetNo) {
        nowReturnMasters.clear();
        for (int i = 0; i < returnMasters.size(); i++) {
            ReturnMaster returnMaster = returnMasters.get(i);
            // Case-insensitive substring match; an empty search term matches every order.
            if (returnMaster.getSheetNo().toLowerCase().contains(sheetNo.toLowerCase())) {
                nowReturnMasters.add(returnMaster);
            }
        }
        setViewVisible(nowReturnMasters);
    }

    private void setViewVisible(List<ReturnMaster> returnMasters) {
        prog.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(false);
        if (returnMasters.isEmpty()) ll_noOrder.setVisibility(View.VISIBLE);
        else ll_noOrder.setVisibility(View.GONE);
        // A new adapter is created on each call, and it is handed the shared sort buffer.
        adapter = new ReturnOrderAdapter(masterSoct(returnMasters), this);
        lv_returnOrder.setAdapter(adapter);
    }

    /**
     * 对订单进行排序
     *
     * @param returnMasters
     * @return 排序后的订单
     */
    private List<ReturnMaster> masterSoct(List<ReturnMaster> returnMasters) {
        sortReturnMasters.clear();
        sortReturnMasters.addAll(returnMasters);
        //对订单按照日期进行排序，最近的放在前面
        Collections.sort(sortReturnMasters, new Comparator<ReturnMaster>() {

            @Override
            public int compare(ReturnMaster lhs, ReturnMaster rhs) {

                // Compares the string forms in reverse order, so "B" sorts before "A". A null date
                // becomes the text "null", which sorts ahead of strings that start with a digit.
                return String.valueOf(rhs.getCreateDate()).compareTo(String.valueOf(lhs.getCreateDate()));
            }
        });
        return sortReturnMasters;
    }
}
