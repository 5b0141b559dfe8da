/*
 * Shows the confirmation of a just-placed order from the JSON in the "data" extra. When the "type"
 * extra is "TL" or "YL", it also posts the sheet number and online amount at once to fetch payment
 * parameters. Each async post carries a request code, and getNetData dispatches on it: 200 and 400
 * pass the reply to the Allinpay or UnionPay SDK, and 300 opens TonglianH5Activity with the raw
 * reply. Code 100, sent by the check-order button, caches the returned order masters locally and
 * opens a detail or receive screen. SDK payment results return through onActivityResult and are
 * shown in a dialog. rl_prograss is the progress overlay that each path shows before a request and
 * hides when the request ends or fails.
 */
package com.bradavia.jjh.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.allinpay.appayassistex.APPayAssistEx;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.unionpay.UPPayAssistEx;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class OrderOkActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {
    /**
     * setText fills sheetNo from the order JSON, and the check-order request sends it later; type
     * selects the payment path in formatContent, and data is the raw order JSON from the intent.
     */
    private String sheetNo, type, data;
    private TextView tv_orderNo, tv_orderDate, tv_orderMoney, tv_orderOK;
    private ImageView iv_orderOK;
    private RelativeLayout rl_prograss;
    private Button btn_toHome, btn_checkOrder;
    /**
     * Holds the moment of the last back press that showed the hint toast; it starts at 0, so the
     * first back press always shows the hint.
     */
    private long time;
    private Gson gson = new Gson();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_orderok);
        setTitleText("下单");
    }

    @Override
    protected void initView() {
        // The back arrow is hidden, which leaves back navigation to onKeyDown below.
        findViewById(R.id.iv_back).setVisibility(View.GONE);
        tv_orderNo = (TextView) findViewById(R.id.tv_orderNo);
        tv_orderDate = (TextView) findViewById(R.id.tv_orderDate);
        tv_orderMoney = (TextView) findViewById(R.id.tv_orderMoney);
        tv_orderOK = (TextView) findViewById(R.id.tv_orderOK);
        iv_orderOK = (ImageView) findViewById(R.id.iv_orderOK);
        rl_prograss = (RelativeLayout) findViewById(R.id.jindu);
        btn_toHome = (Button) findViewById(R.id.btn_toHome);
        btn_toHome.setOnClickListener(this);
        btn_checkOrder = (Button) findViewById(R.id.btn_checkOrder);
        btn_checkOrder.setOnClickListener(this);
    }

    @Override
    protected void initData() {
        type = getIntent().getStringExtra("type");
        data = getIntent().getStringExtra("data");
        // setText writes into the views looked up in initView, so initView has to have run before
        // this.
        setText(data);
    }

    @Override
    protected void formatContent() {
        // Only the "TL" and "YL" types start a payment request; any other type leaves the screen
        // as a plain order confirmation.
        if ("TL".equals(type)) {// 通联支付
            // 传数据给后台生成数据哦
            rl_prograss.setVisibility(View.VISIBLE);
            try {
                // A parse error or a missing key throws, and the catch below hides the overlay and
                // shows a toast; these local sheetNo variables shadow the field that setText
                // fills.
                JSONObject xs = new JSONObject(data).getJSONObject("data");
                String sheetNo = xs.getString("sheetNo");// 单号
                String onlinePayAmt = xs.getString("onlinePayAmt");// 需支付金额
                RequestParams params = new RequestParams();
                params.add("token", Constant.getAdmin().getToken());
                params.add("username", Constant.getAdmin().getUsername());
                params.add("out_trade_no", sheetNo);
                params.add("total", onlinePayAmt);
                params.add("body", getIntent().getStringExtra("goodsName"));
                // Constant.TLPay picks the Allinpay flow: "SDK" asks for native SDK parameters
                // under code 200, and any other value asks for the H5 page under code 300;
                // getNetData tells the replies apart by that code.
                if ("SDK".equals(Constant.TLPay)) {
                    Asynce_NetWork.asyncHttpPost(Constant.getTlSdkPayParameters, params, this, 200, this);
                } else {
                    Asynce_NetWork.asyncHttpPost(Constant.getTlH5PayParameters, params, this, 300, this);
                }
            } catch (Exception e) {
                rl_prograss.setVisibility(View.GONE);
                Tools.showNewToast(getApplication(), "请求通联支付出错");
            }
        } else if ("YL".equals(type)) {// 银联手机支付
            rl_prograss.setVisibility(View.VISIBLE);
            try {
                JSONObject xs = new JSONObject(data).getJSONObject("data");
                String sheetNo = xs.getString("sheetNo");// 单号
                String onlinePayAmt = xs.getString("onlinePayAmt");// 需支付金额
                RequestParams params = new RequestParams();
                params.add("token", Constant.getAdmin().getToken());
                params.add("username", Constant.getAdmin().getUsername());
                params.add("out_trade_no", sheetNo);
                params.add("total", onlinePayAmt);
                params.add("body", getIntent().getStringExtra("goodsName"));
                // Code 400 sends the reply to the UnionPay branch of getNetData.
                Asynce_NetWork.asyncHttpPost(Constant.getUnPayShopParameters, params, this, 400, this);
            } catch (Exception e) {
                rl_prograss.setVisibility(View.GONE);
                Tools.showNewToast(getApplication(), "请求银联支付出错");
            }
        }
    }

    private void setText(String data) {
        try {
            // The order object sits under the "data" key; sheetNo, createDate and realPayAmt must
            // all be present, or the rest of the block is skipped.
            JSONObject order = new JSONObject(data).getJSONObject("data");
            sheetNo = order.getString("sheetNo");
            String createDate = order.getString("createDate");
            String realPayAmt = order.getString("realPayAmt");
            tv_orderNo.setText(sheetNo);
            tv_orderDate.setText(createDate);
            // Example: realPayAmt "35.50" is shown as ¥35.50; the string is displayed as received,
            // with no reformatting.
            tv_orderMoney.setText("¥" + realPayAmt);
            // The success icon, text and check-order button are shown only after every field
            // parses; on any exception the views keep their layout state and sheetNo stays null.
            iv_orderOK.setVisibility(View.VISIBLE);
            tv_orderOK.setVisibility(View.VISIBLE);
            btn_checkOrder.setVisibility(View.VISIBLE);
        } catch (Exception e) {
        }

    }

    @Override
    public void getNetData(int requestCode, String data) {
        // Success is detected by a substring match on "code":"0" in the raw text, so the server
        // must write that pair with no spaces and with the code as a string.
        if (requestCode == 100) {// 查询订单详情
            if (data.contains("\"code\":\"0\"")) {
                try {
                    Master master = null;
                    JSONArray arrays = new JSONObject(data)
                            .getJSONArray("data");
                    // Each returned master replaces any locally saved row with the same order
                    // number (delete, then save), so repeated queries don't duplicate rows; master
                    // ends up holding the last element, which is used for navigation.
                    for (int i = 0; i < arrays.length(); i++) {
                        JSONObject object = arrays.getJSONObject(i);
                        master = gson.fromJson(object.toString(),
                                Master.class);
                        DataSupport.deleteAll(Master.class, "orderno = ?",
                                master.getOrderNo());
                        master.save();
                    }


                    Intent intent;
                    // States "3" and "5" open the receive screen, and any other state opens the
                    // detail screen. An empty array leaves master null, so this check throws, and
                    // the catch below only logs and hides the overlay.
                    if ("3".equals(master.getOrderState()) || "5".equals(master.getOrderState())) {// 客户收货页面
                        intent = new Intent(this, B2BReceiveActivity.class);
                    } else { // 客户时时了解订单详情
                        intent = new Intent(this, B2BOrderDetailActivity.class);
                    }
                    // putExtra with an object compiles only because Master is Serializable or
                    // Parcelable.
                    intent.putExtra("master", master);
                    startActivity(intent);
                    rl_prograss.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("haha", "解析错误");
                    rl_prograss.setVisibility(View.GONE);
                }
            } else {
                Tools.showNewToast(getApplication(), "订单查询失败！");
                rl_prograss.setVisibility(View.GONE);
            }
        } else if (requestCode == 200) {// 获取通联支付参数SDK
            if (data.contains("\"code\":\"0\"")) {
                try {
                    JSONObject payData = new JSONObject(data).getJSONObject("data");
                    // The whole "data" object is passed to the Allinpay SDK as a JSON string; the
                    // payment result comes back in onActivityResult.
                    APPayAssistEx.startPay(this, payData.toString(), "00");
                } catch (Exception e) {
                    Tools.showNewToast(getApplication(), "请求通联支付出错！");
                }
            } else {
                Tools.showNewToast(getApplication(),"请求通联支付出错！");
            }
            // The overlay is hidden on every outcome of this branch, success or failure.
            rl_prograss.setVisibility(View.GONE);
        } else if (requestCode == 300) {// 获取通联支付参数H5
            // This branch has no code check: the raw reply body is passed on as the "html" extra
            // for TonglianH5Activity.
            Intent intent = new Intent(this, TonglianH5Activity.class);
            intent.putExtra("html", data.toString());
            startActivity(intent);
            rl_prograss.setVisibility(View.GONE);
        } else if (requestCode == 400) {// 获取银联支付参数
            if (data.contains("\"code\":\"0\"")) {
                try {
                    // Here "data" is read as a plain string, not as an object as in the Allinpay
                    // branch.
                    String payData = new JSONObject(data).getString("data");
                    LogUtils.i("haha", payData);
                    int ret = UPPayAssistEx.startPay(this, null, null, payData, "00");
                    if (ret == -1) {
                        // 未安装银联支付控件
                        Tools.showNewToast(getApplication(), "未安装支付控件！");
                    }
                } catch (Exception e) {
                    Tools.showNewToast(getApplication(), "银联支付出错！");
                }
            } else {
                Tools.showNewToast(getApplication(), "银联支付出错！");
            }
            rl_prograss.setVisibility(View.GONE);
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // Any failed request, whatever its code, hides the overlay and shows the same
        // network-error toast.
        rl_prograss.setVisibility(View.GONE);
        Tools.showNewToast(getApplication(), "请求失败，请检查网络");
    }

    @Override
    public void onClick(View v) {
        // The overlay is shown for both buttons, but btn_toHome sends no request; onStop hides the
        // overlay once this screen is no longer visible.
        rl_prograss.setVisibility(View.VISIBLE);
        switch (v.getId()) {
            case R.id.btn_toHome:
                openActivity(MainActivity.class, null);
                break;
            case R.id.btn_checkOrder:
                RequestParams params3 = new RequestParams();
                params3.add("token", Constant.getAdmin().getToken());
                params3.add("username", Constant.getAdmin().getUsername());
                params3.add("platform", "1");// 平台编号，默认平台1
                params3.add("modifyDate", null);
                params3.add("sheetNo", sheetNo); // 单号
                params3.add("branchNo", Constant.getAdmin().getBranchNo());
                // The reply comes back to getNetData under code 100; sheetNo is the field filled
                // by setText, and it is null if the order JSON failed to parse.
                Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params3, this, 100, this);
                break;

            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true for the back key consumes it, so the base class's default back handling
        // is not run for it.
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Example: with time at 10000 ms, a press at 12500 ms is 2500 ms later, not over 3000,
            // so it goes home; a press at 14000 ms instead shows the hint again and resets time.
            if (System.currentTimeMillis() - time > 3000) {// 大于三秒
                Tools.showNewToast(this, "再按一次回到首页");
                time = System.currentTimeMillis();
            } else {
                openActivity(MainActivity.class, null);
            }
        } else {
            // Every key event other than a back key-down keeps the base behaviour.
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }

    @Override
    protected void onStart() {
        super.onStart();
        btn_checkOrder.setEnabled(true);
        btn_toHome.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The overlay is hidden whenever the screen stops, for example when openActivity or a
        // payment SDK screen takes over, so it is not still showing on return.
        rl_prograss.setVisibility(View.GONE);
    }

    /**
     * 支付控件返回结果
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        /*************************************************
         * 处理通联支付控件返回的支付结果
         ************************************************/
        if (1356 == requestCode && data != null) {
            // All four fields start null and stay null if the result JSON fails to parse; in that
            // case the payment is reported as failed.
            String payRes = null;
            String payAmount = null;
            String payTime = null;
            String payOrderId = null;
            try {
                JSONObject resultJson = new JSONObject(data.getExtras().getString("result"));
                payRes = resultJson.getString("allinpay_pay_res");
                payAmount = resultJson.getString("payAmount");
                payTime = resultJson.getString("payTime");
                payOrderId = resultJson.getString("payOrderId");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Only the exact value allinpay_pay_success counts as success; anything else,
            // including null from a parse failure, shows the failure dialog.
            if (payRes != null && payRes.equals("allinpay_pay_success")) {
                // 支付成功
                new CustomDialog(this, "支付成功", null, null, "我知道了", null, 0).showDialog();
            }else {
                // 支付失败
                new CustomDialog(this, "支付失败", null, null, "我知道了", null, 0).showDialog();
            }
            rl_prograss.setVisibility(View.GONE);
            LogUtils.d("payResult", "payRes: " + payRes + "  payAmount: " + payAmount + "  payTime: " + payTime + "  payOrderId: " + payOrderId);
        }

        /*************************************************
         * 处理银联手机支付控件返回的支付结果
         ************************************************/
        if (data == null) {
            // With no data there is nothing to read; returning here also skips
            // super.onActivityResult.
            return;
        }
        // This UnionPay check runs for every result that has data, including the 1356 result
        // handled above; when pay_result is absent, str is null, no branch matches and no second
        // dialog appears.
        String str = data.getExtras().getString("pay_result");
        if ("success".equalsIgnoreCase(str)) {
            new CustomDialog(this, "支付成功！", null, null, "我知道了", null, 0).showDialog();
        } else if ("fail".equalsIgnoreCase(str)) {
            new CustomDialog(this, "支付失败！", null, null, "我知道了", null, 0).showDialog();
        } else if ("cancel".equalsIgnoreCase(str)) {
            new CustomDialog(this, "取消支付！", null, null, "我知道了", null, 0).showDialog();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


}
