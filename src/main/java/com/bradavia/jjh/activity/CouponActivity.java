/*
 * Shows the signed-in account's coupons in three tabs by status and lets the user check a coupon
 * code. initView sets up the tabs and posts the first coupon query, and getNetData parses each
 * reply into the shared cos list and passes it to the handle Handler. handleMessage then fills the
 * unused-tab list and the three tab counts. A successful code check (request 200) makes the
 * Handler send the query again as request 300, which replaces cos before the tabs are redrawn.
 * count holds the selected tab index, 0 to 2, and indexes tvs, ivs and lvs together, so those
 * three lists must keep the same tab order.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.CouponAdapter;
import com.bradavia.jjh.entity.Coupons;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/*
* 优惠券
* 状态 * 已领取未使用2
*		* 已领取已使用3
*		* 已过期0
* */
public class CouponActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface {

    /**
     * Tab titles, tab icons and tab lists are each added in the order unused, used, expired, so
     * index i in one list pairs with index i in the others and with count.
     */
    private List<TextView> tvs = new ArrayList<>();//tv组
    private List<ImageView> ivs = new ArrayList<>();//Iv组
    private List<ListView> lvs = new ArrayList<>();//lv组
    private EditText et_couponCode;
    private LinearLayout ll_isNull;//是否有数据
    private TextView ts1;
    private TextView ts2;
    /**
     * Every coupon from the last query; query() filters it by status string for each tab.
     */
    private List<Coupons> cos = new ArrayList<>();
    /**
     * Read after a reload so the Handler reopens the tab that was open: 1 replays a click on
     * ll_useYes and 2 on ll_overdue.
     */
    private int count = 0;//当前选择的栏目的id
    /**
     * Created in initData; getNetData posts parsed results here, so list and label updates happen
     * in handleMessage.
     */
    private Handler handle;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_coupon);
        setTitleText("优惠劵");
        setOnback(this);
    }

    @Override
    protected void initView() {
        //输入框
        et_couponCode = (EditText) findViewById(R.id.et_couponCode);
        //验证按钮
        TextView tv_verification = (TextView) findViewById(R.id.tv_verification);
        tv_verification.setOnClickListener(this);
        //是否有数据
        ll_isNull = (LinearLayout) findViewById(R.id.ll_isNull);
        //提示文字
        ts1 = (TextView) findViewById(R.id.tishi1);
        ts2 = (TextView) findViewById(R.id.tishi2);
        //3个栏目
        LinearLayout ll_useNo = (LinearLayout) findViewById(R.id.ll_useNo);
        ll_useNo.setOnClickListener(this);
        LinearLayout ll_useYes = (LinearLayout) findViewById(R.id.ll_useYes);
        ll_useYes.setOnClickListener(this);
        LinearLayout ll_overdue = (LinearLayout) findViewById(R.id.ll_overdue);
        ll_overdue.setOnClickListener(this);
        //获取控件
        tvs.add((TextView) findViewById(R.id.tv_useNo));
        tvs.add((TextView) findViewById(R.id.tv_useYes));
        tvs.add((TextView) findViewById(R.id.tv_overdue));
        //ivs
        ivs.add((ImageView) findViewById(R.id.iv_useNo));
        ivs.add((ImageView) findViewById(R.id.iv_useYes));
        ivs.add((ImageView) findViewById(R.id.iv_overdue));
        //listviews
        lvs.add((ListView) findViewById(R.id.lv_useNo));
        lvs.add((ListView) findViewById(R.id.lv_useYes));
        lvs.add((ListView) findViewById(R.id.lv_overdue));

        //查询该账号的所有优惠券
        Boolean nb = Tools.isNetworkAvailable(this);
        // Being offline only shows a toast; the query below is still attempted.
        if (nb == false) {
            Tools.showNewToast(getApplication(), "网络连接异常");
        }
        // Without a signed-in admin no request is sent, and a re-login dialog is shown instead.
        if (Constant.getAdmin() != null) {
            RequestParams params = new RequestParams();
            params.add("token", Constant.getAdmin().getToken());
            params.add("username", Constant.getAdmin().getUsername());
            params.add("platform", "1");
            params.add("branchNo", Constant.getAdmin().getBranchNo());
            // Request code 100 routes the reply to the first-load branch of getNetData.
            Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, this, 100, this);
        } else
            new CustomDialog(this, null, "请重新登录", null, "重新登录", null, 2000).showDialog();

    }

    /**
     * Resets every tab to unselected: gray title, deselected icon and hidden list. onClick calls
     * it before a tab switch and then marks the tab at count.
     */
    private void initColor() {
        for (TextView tv : tvs) {
            tv.setTextColor(getResources().getColor(R.color.gray));
        }
        for (ImageView view : ivs) {
            view.setSelected(false);
        }
        for (ListView view : lvs) {
            view.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 1 carries the full coupon list. Only the unused tab gets its adapter here;
                // the used and expired tabs get only their counts and bind their lists when
                // clicked.
                if (msg.what == 1) {//获取优惠劵列表成功
                    cos = (List<Coupons>) msg.obj;
                    //0
                    if (query(cos, "2").size() > 0) {
                        CouponAdapter adapter = new CouponAdapter(CouponActivity.this, query(cos, "2"));
                        tvs.get(0).setText("未使用(" + query(cos, "2").size() + ")");
                        lvs.get(0).setAdapter(adapter);
                        setViewVisiblity(0);
                        ll_isNull.setVisibility(View.GONE);
                    }else{
                        tvs.get(0).setText("未使用("+0+")");
                        lvs.get(0).setVisibility(View.GONE);
                        lvs.get(1).setVisibility(View.GONE);
                        lvs.get(2).setVisibility(View.GONE);
                        ll_isNull.setVisibility(View.VISIBLE);
                        ts1.setText("券到用时方恨少");
                        ts2.setText("您还没有可用的优惠劵哦");
                    }
                    //1
                    if (query(cos, "3").size() > 0) {
                        tvs.get(1).setText("已使用(" + query(cos, "3").size() + ")");
                    }
                    //2
                    if (query(cos, "0").size() > 0) {
                        tvs.get(2).setText("已过期(" + query(cos, "0").size() + ")");
                    }
                    // After a reload, replays the click on the tab that was open, so its list and
                    // title are rebuilt from the new cos.
                    if (count != 0) {
                        onClick(findViewById(count == 1 ? R.id.ll_useYes : R.id.ll_overdue));
                    }
                } else if (msg.what == 2) {//验证优惠劵成功
                    //刷新数据
                    RequestParams params = new RequestParams();
                    params.add("token", Constant.getAdmin().getToken());
                    params.add("username", Constant.getAdmin().getUsername());
                    params.add("platform", "1");
                    params.add("branchNo", Constant.getAdmin().getBranchNo());
                    Asynce_NetWork.asyncHttpPost(Constant.searchSupplyCoupons, params, CouponActivity.this, 300, CouponActivity.this);
                }
            }
        };
        // Tab 0 starts highlighted, matching count's initial value of 0.
        tvs.get(0).setTextColor(getResources().getColor(R.color.blue_text));
        ivs.get(0).setSelected(true);
    }

    @Override
    protected void formatContent() {

    }

    @Override
    public void onClick(View v) {
        // The verify button leaves the tab highlighting alone; every other click clears all tabs
        // first.
        if (v.getId() != R.id.tv_verification) initColor();
        switch (v.getId()) {
            case R.id.tv_verification://验证优惠券
                // The trimmed input is sent as couponsNo even when it is empty.
                String code = et_couponCode.getText().toString().trim();
                if (Constant.getAdmin() == null) {
                    new CustomDialog(this, null, "请重新登录", null, "重新登录", null, 2000).showDialog();
                    // break skips the request, but execution still reaches the highlight code
                    // after the switch, which marks the tab at count again.
                    break;
                }
                RequestParams params2 = new RequestParams();
                params2.add("token", Constant.getAdmin().getToken());
                params2.add("username", Constant.getAdmin().getUsername());
                params2.add("platform", "1");
                params2.add("couponsNo", code);
                params2.add("branchNo", Constant.getAdmin().getBranchNo());
                Asynce_NetWork.asyncHttpPost(Constant.verifySupplyCoupons, params2, this, 200, this);
                break;
            case R.id.ll_useNo://未使用
                count = 0;
                // The tab's list is rebuilt from cos on every click, so it reflects the latest
                // query.
                if (query(cos, "2").size() > 0) {
                    CouponAdapter adapter = new CouponAdapter(CouponActivity.this, query(cos, "2"));
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("未使用(" + query(cos, "2").size() + ")");
                    setViewVisiblity(0);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(0).setText("未使用(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("券到用时方恨少");
                    ts2.setText("您还没有可用的优惠劵哦");
                }
                break;
            case R.id.ll_useYes://已使用
                count = 1;
                if (query(cos, "3").size() > 0) {
                    CouponAdapter adapter = new CouponAdapter(CouponActivity.this, query(cos, "3"));
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("已使用(" + query(cos, "3").size() + ")");
                    setViewVisiblity(1);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(count).setText("已使用(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("");
                    ts2.setText("没有已使用的优惠券");
                }
                break;
            case R.id.ll_overdue://已过期
                count = 2;
                if (query(cos, "0").size() > 0) {
                    CouponAdapter adapter = new CouponAdapter(CouponActivity.this, query(cos, "0"));
                    lvs.get(count).setAdapter(adapter);
                    tvs.get(count).setText("已过期(" + query(cos, "0").size() + ")");
                    setViewVisiblity(2);
                    ll_isNull.setVisibility(View.GONE);
                } else {
                    tvs.get(count).setText("已过期(0)");
                    ll_isNull.setVisibility(View.VISIBLE);
                    ts1.setText("");
                    ts2.setText("没有已过期的优惠券");
                }
                break;
            default:
                break;
        }
        // Runs for every click, including the verify button, so the tab at count is always
        // highlighted afterwards.
        tvs.get(count).setTextColor(getResources().getColor(R.color.blue_text));
        ivs.get(count).setSelected(true);
    }


    @Override
    public void getNetData(int requestCode, String data) {
        switch (requestCode) {
            case 100://获取所有的优惠券
                // Success is recognised by the literal substring "code":"0" in the raw reply
                // before any JSON parsing.
                if (data.contains("\"code\":\"0\"")) {
                    Gson gson = new Gson();
                    try {
                        // Each element of the data array is turned back into a JSON string, and
                        // Gson maps it to a Coupons object.
                        JSONArray array = new JSONObject(data).getJSONArray("data");
                        // Appends to cos without clearing it; case 300 clears first.
                        for (int i = 0; i < array.length(); i++) {
                            String str = array.get(i).toString();
                            cos.add(gson.fromJson(str, Coupons.class));
                        }
                        Message mess = new Message();
                        mess.what = 1;//优惠券适配器
                        // The message carries the same list object as cos, so the Handler's
                        // assignment leaves cos pointing at that list.
                        mess.obj = cos;
                        handle.sendMessage(mess);

                    } catch (Exception e) {

                    }
                }
                break;
            case 200://验证优惠券
                if (data.contains("\"code\":\"0\"")) {
                    Tools.showNewToast(getApplication(), "该优惠券可使用");
                    Message me = new Message();
                    me.what = 2;//刷新优惠券
                    handle.sendMessage(me);

                } else if (data.contains("\"code\":\"-1\"")) {
                    Tools.showNewToast(getApplication(), "该优惠券不可使用");
                }
                break;
            case 300://重新获取所有的优惠券
                if (data.contains("\"code\":\"0\"")) {
                    Gson gson = new Gson();
                    try {
                        JSONArray array = new JSONObject(data).getJSONArray("data");
                        // Cleared only after the JSON and its data array have been read, so a
                        // reply without data leaves the old list in place.
                        cos.clear();
                        for (int i = 0; i < array.length(); i++) {
                            String str = array.get(i).toString();
                            cos.add(gson.fromJson(str, Coupons.class));
                        }
                        Message mess = new Message();
                        mess.what = 1;//优惠券适配器
                        mess.obj = cos;
                        handle.sendMessage(mess);

                    } catch (Exception e) {

                    }
                }
                break;
            default:
                break;
        }
    }


    @Override
    public void requestDefeated(int requestCode, String data) {

    }

    //筛选优惠券
    private List<Coupons> query(List<Coupons> cs, String starts) {
        List<Coupons> new_coup = new ArrayList<>();
        for (Coupons coupons : cs) {
            if (starts.equals(coupons.getStatus())) {
                new_coup.add(coupons);
            }
        }
        return new_coup;
    }

    //设置显示
    private void setViewVisiblity(int i) {
        switch (i) {
            case 0:
                lvs.get(0).setVisibility(View.VISIBLE);
                lvs.get(1).setVisibility(View.GONE);
                lvs.get(2).setVisibility(View.GONE);
                break;
            case 1:
                lvs.get(0).setVisibility(View.GONE);
                lvs.get(1).setVisibility(View.VISIBLE);
                lvs.get(2).setVisibility(View.GONE);
                break;
            case 2:
                lvs.get(0).setVisibility(View.GONE);
                lvs.get(1).setVisibility(View.GONE);
                lvs.get(2).setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }
}
