/*
 * Lets the user pick a coupon to apply to an order. The order total and the bundled-goods total
 * arrive as intent extras. The coupon list is requested with the logged-in admin's token, username
 * and branch, and getNetData keeps coupons with status "2" in cos before signalling the handler,
 * which shows either the list or the empty layout. Tapping a coupon whose minimum spend is met
 * returns it to the caller with result code 101 and closes the screen.
 */
package com.bradavia.jjh.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.ChoiceCouponAdapter;
import com.bradavia.jjh.entity.Coupons;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoiceCouponsActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

    private ListView lv;

    private LinearLayout ll_isNull;

    private double sheetAmt,bundleGoodsAmt;

    private List<Coupons> cos = new ArrayList<Coupons>();

    /**
     * Only whether cos is empty matters here; the message content is ignored.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            if (cos.isEmpty()) {
                lv.setVisibility(View.GONE);
                ll_isNull.setVisibility(View.VISIBLE);
            } else {
                ChoiceCouponAdapter adapter = new ChoiceCouponAdapter(ChoiceCouponsActivity.this, cos, sheetAmt,bundleGoodsAmt);
                lv.setAdapter(adapter);
            }
        };
    };

    @Override
    protected void setView() {
        setContentView(R.layout.activity_choicecoupons);
        setTitleText("选择优惠劵");
        setOnback(this);
        // Missing extras default to 0, so no coupon with a positive limit amount can be chosen.
        sheetAmt = getIntent().getDoubleExtra("sheetAmt", 0);
        bundleGoodsAmt = getIntent().getDoubleExtra("bundleGoodsAmt", 0);
    }

    @Override
    protected void initView() {
        lv = (ListView) findViewById(R.id.lv_coupon);
        ll_isNull = (LinearLayout) findViewById(R.id.ll_isNull);
    }

    @Override
    protected void initData() {

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // For bundle coupons the bundled goods are left out of the qualifying amount: with
                // sheetAmt 100, bundleGoodsAmt 30 and limitAmt 80, 100 - 30 - 80 = -10, so the tap
                // is ignored and the screen stays open.
                if("1".equals(cos.get(position).getBundling())){
                    if((sheetAmt-bundleGoodsAmt-cos.get(position).getLimitAmt())>=0){
                        Intent data = new Intent(ChoiceCouponsActivity.this, PayActivity.class);
                        data.putExtra("coupons", (Serializable) cos.get(position));
                        setResult(101, data);

                        ChoiceCouponsActivity.this.finish();
                    }
                }else{
                    // Other coupons are checked against the whole order: with sheetAmt 100 and
                    // limitAmt 80 the difference is 20, so the coupon is returned.
                    if((sheetAmt-cos.get(position).getLimitAmt())>=0){
                        Intent data = new Intent(ChoiceCouponsActivity.this, PayActivity.class);
                        data.putExtra("coupons", (Serializable) cos.get(position));
                        setResult(101, data);

                        ChoiceCouponsActivity.this.finish();
                    }
                }
            }
        });
    }

    @Override
    protected void formatContent() {
        // Without a logged-in admin no request is sent and the list is never filled.
        if (Constant.getAdmin() != null) {
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 100, this);
        } else {
            new CustomDialog(this,
                    null, "请重新登录",
                    null, "重新登录", null, 2000).showDialog();
            return;
        }
    }

    @Override
    public void getNetData(int requestCode, String data) {
        // The reply is matched as a raw substring; when it lacks "code":"0" the handler is never
        // signalled, so neither the list nor the empty layout is shown.
        if (data.contains("\"code\":\"0\"")) {
            Gson gson = new Gson();
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray array = jsonObject.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    String json = array.get(i).toString();
                    Coupons cop = gson.fromJson(json, Coupons.class);
                    // Coupons with any other status are dropped without notice.
                    if("2".equals(cop.getStatus())){
                        cos.add(cop);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                LogUtils.i("TAG", "优惠券解析出错");
            }finally {
                // Placed in finally so the screen still updates when parsing stops partway,
                // showing the coupons added before the error.
                handler.sendEmptyMessage(0);
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        Tools.showNewToast(this, "链接失败");
    }
}
