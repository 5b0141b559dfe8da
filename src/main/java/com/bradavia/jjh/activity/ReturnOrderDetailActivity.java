/*
 * Shows one return order handed over by the previous screen as the Serializable intent extra
 * "returnMaster". setView reads it, initView fills the header fields and turns operType into a
 * status label, initData parses the order's JSON detail text into ReturnMasterDetail objects, and
 * formatContent binds them to the list. These steps share returnMaster, details and
 * lv_returnGoods, so setView must run before initView, and initView and initData must both run
 * before formatContent. When no extra was supplied, every step skips its work and the screen stays
 * blank.
 */
package com.bradavia.jjh.activity;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.ReturnMasterDetailAdapter;
import com.bradavia.jjh.entity.ReturnMaster;
import com.bradavia.jjh.entity.ReturnMasterDetail;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 退货单详情
 */
public class ReturnOrderDetailActivity extends BaseActivity{

    private ReturnMaster returnMaster;//上一页获取到的退货单参数信息类

    private List<ReturnMasterDetail> details = new ArrayList<>();//退货单详细解析后的列表

    private ListView lv_returnGoods;//退货商品列表

    @Override
    protected void setView() {
        setContentView(R.layout.activity_returnorderdetail);
        setOnback(this);
        setTitleText("退货单详情");
        Intent mintent = getIntent();
        returnMaster = (ReturnMaster) mintent.getSerializableExtra("returnMaster");
    }

    @Override
    protected void initView() {
        TextView tv_returnSheetNo = (TextView) findViewById(R.id.tv_returnSheetNo);//退货单号
        TextView tv_date = (TextView) findViewById(R.id.tv_date);//日期
        TextView tv_time = (TextView) findViewById(R.id.tv_time);//时间
        TextView tv_returnCount = (TextView) findViewById(R.id.tv_returnCount);//退货数量
        TextView tv_returnMoney = (TextView) findViewById(R.id.tv_returnMoney);//退款金额
        TextView tv_returnState = (TextView) findViewById(R.id.tv_returnState);//退货单状态

        if (returnMaster != null) {
            tv_returnSheetNo.setText(returnMaster.getSheetNo());//退货单号
            // createDate is expected in a "yyyy-MM-dd HH:mm:ss" shape: characters 0–9 give the
            // date and 11–18 the time, and a string shorter than 19 characters throws
            // StringIndexOutOfBoundsException.
            tv_date.setText(returnMaster.getCreateDate().substring(0, 10));//创建日期
            tv_time.setText(returnMaster.getCreateDate().substring(11, 19));//创建时间
            tv_returnCount.setText(returnMaster.getSheetQty() + "");//退货数量
            // sheetAmt is parsed with Double.valueOf, so non-numeric text throws
            // NumberFormatException here.
            tv_returnMoney.setText("¥" + Tools.getDouble2(Double.valueOf(returnMaster.getSheetAmt())));//退货金额
            // Codes 2 and 3 share one label; any code outside 2–9 leaves the status text as the
            // layout set it.
            switch (Integer.valueOf(returnMaster.getOperType())) {
                case 2:
                case 3:
                    tv_returnState.setText("退货申请中");
                    break;
                case 4:
                    tv_returnState.setText("退货申请打回");
                    break;
                case 5:
                    tv_returnState.setText("退货申请已审核");
                    break;
                case 6:
                    tv_returnState.setText("已指配司机");
                    break;
                case 7:
                    tv_returnState.setText("退货回收中");
                    break;
                case 8:
                    tv_returnState.setText("退货完成");
                    break;
                case 9:
                    tv_returnState.setText("已取消");
                    break;
            }
            // Assigned only when returnMaster is present, which matches the guard in
            // formatContent, the only other place it is used.
            lv_returnGoods = (ListView) findViewById(R.id.lv_returnGoods);
        }
    }

    @Override
    protected void initData() {
        if (returnMaster != null) {
            //解析退货单数据
            Gson gson = new Gson();
            try {
                // getReturnDetails must hold a JSON array; each element is turned back into text
                // and mapped by Gson. If the array text cannot be parsed, the exception is only
                // logged and details stays empty.
                JSONArray array = new JSONArray(returnMaster.getReturnDetails());
                for (int i = 0; i < array.length(); i++) {
                    ReturnMasterDetail detail = gson.fromJson(array.get(i).toString(), ReturnMasterDetail.class);
                    details.add(detail);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void formatContent() {
        if (returnMaster != null) {
            // An empty list sets no adapter, so the goods list shows no rows.
            if (!details.isEmpty()) {
                ReturnMasterDetailAdapter adapter = new ReturnMasterDetailAdapter(details, this);
                lv_returnGoods.setAdapter(adapter);
            }
        }
    }
}
