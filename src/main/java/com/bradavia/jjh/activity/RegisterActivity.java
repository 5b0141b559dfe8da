/*
 * Registration screen for a new shop account: the user fills in the shop and owner details, picks
 * an area from a server-supplied list, and submits. At start it may launch LocationService, whose
 * handler message -100 fills in the detail address and coordinates and then stops the service. It
 * also requests the area list, with request code 200. getNetData routes each response by its
 * request code: 200 fills branchAreas, and 100 is the registration reply. The shared Handler also
 * changes the shop type on messages 100 and 400. The area wheel dialog writes the chosen item into
 * branchArea, and register() reads it from there.
 */
package com.bradavia.jjh.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.BranchArea;
import com.bradavia.jjh.service.LocationService;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.PermissionsUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;
import com.bradavia.jjh.view.WheelView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 新用户注册界面
 */
public class RegisterActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {
    private EditText et_branchName;
    private EditText et_detailAdress;
    private EditText et_name;
    private EditText et_tel;

    @ViewInject(R.id.bt_register)
    private Button bt_register;

    @ViewInject(R.id.tv_branchClsno)
    private TextView tv_branchClsno;

    private List<BranchArea> branchAreas = new ArrayList<BranchArea>();

    @ViewInject(R.id.tv_branchType)
    private TextView tv_branchType;

    /**
     * Holds the "property" value sent on register: "9" matches the 订货商 label and "8" matches 加盟店.
     * It starts as "9", so that is what gets sent if the type row is never touched.
     */
    private String branchType = "9";
    private CheckBox cb_isRead;
    private Intent intent;
    /**
     * Stays null until a location fix arrives, so register() then sends an empty address, and
     * likewise for x and y.
     */
    private String location;
    private String x, y;

    @Override
    protected void setView() {
        View view = View.inflate(this, R.layout.activity_register, null);
        ViewUtils.inject(this, view);
        setContentView(view);
        setTitleText("新用户注册");
        setOnback(this);
    }

    @Override
    protected void initView() {
        et_branchName = (EditText) findViewById(R.id.et_branchName);
        et_detailAdress = (EditText) findViewById(R.id.et_detailAdress);
        et_name = (EditText) findViewById(R.id.et_name);
        et_tel = (EditText) findViewById(R.id.et_tel);
        LinearLayout ll_branchType = (LinearLayout) findViewById(R.id.ll_branchType);
        View v_line = findViewById(R.id.v_line);
        // The shop-type row and its divider are shown only when Constant.client is "12". For other
        // clients branchType keeps its default unless message 400 arrives.
        if ("12".equals(Constant.client)) {
            ll_branchType.setVisibility(View.VISIBLE);
            v_line.setVisibility(View.VISIBLE);
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_userAgreement);
        cb_isRead = (CheckBox) findViewById(R.id.cb_isRead);
        findViewById(R.id.tv_userAgreement).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                openActivity(UserAgreementActivity.class, null);
            }
        });
    }


    /**
     * Dispatches on msg.what. -100 and -101 are location success and failure. 100 and 400 set the
     * shop type, and 100 is also sent by getNetData once the areas have loaded.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case -100:
                    String province, city, district;
                    Bundle bundle = msg.getData();
                    // Bundle.getString returns null for a missing key, and concatenating null
                    // would insert the text "null". Each part is therefore turned into "" first.
                    if (TextUtils.isEmpty(bundle.getString("province")))
                        province = "";
                    else province = bundle.getString("province");
                    if (TextUtils.isEmpty(bundle.getString("city")))
                        city = "";
                    else city = bundle.getString("city");
                    if (TextUtils.isEmpty(bundle.getString("district")))
                        district = "";
                    else district = bundle.getString("district");
                    // Joined with no separator; for example province "A", city "B" and an empty
                    // district give "AB". This value is sent as the "address" parameter.
                    location = province + city + district;
                    String street, streetNumber;
                    if (TextUtils.isEmpty(bundle.getString("street"))) street = "";
                    else street = bundle.getString("street");
                    if (TextUtils.isEmpty(bundle.getString("streetNumber")))
                        streetNumber = "";
                    else streetNumber = bundle.getString("streetNumber");
                    String detailAdress = street + streetNumber;
                    // Coordinates are stored as given and may be null. register() replaces null
                    // with "".
                    x = bundle.getString("x");
                    y = bundle.getString("y");
                    LogUtils.i("haha", x + "------" + y);
                    et_detailAdress.setText(detailAdress);
                    // The service is stopped after the first successful fix, so later fixes do not
                    // overwrite what the user types into the detail-address field.
                    stopService(intent);

                    break;
                case -101:
                    Tools.showNewToast(RegisterActivity.this, "定位失败");
                    break;
                case 100:
                    // Because getNetData sends 100 after loading areas, this also resets the type
                    // to 订货商/"9" at that point.
                    tv_branchType.setText("订货商");
                    branchType = "9";
                    break;
                case 400:
                    tv_branchType.setText("加盟店");
                    branchType = "8";
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void initData() {
        PermissionsUtils pu = new PermissionsUtils(this);
        // When location() returns false, the service is started only from
        // onRequestPermissionsResult, for request code 40 with the permission granted.
        if (pu.location()) {
            intent = new Intent(this, LocationService.class);
            LocationService.setHandler(handler);
            startService(intent);
        }
        // Request code 200 makes getNetData parse the reply as the area list. No parameters are
        // sent.
        Asynce_NetWork.asyncHttpPost(Constant.getBaseUrl() + "/app/salesman_app!searchBranchArea.action", null,
                RegisterActivity.this, 200, RegisterActivity.this);
    }

    @Override
    protected void formatContent() {

    }

    @Override
    protected void onStop() {
        super.onStop();
        // intent stays null when location was never started, so the guard avoids stopping a
        // service that was never launched.
        if (intent != null)
            stopService(intent);
    }

    /**
     * Checks run in order and only the first failure is toasted. The phone check only requires
     * exactly 11 characters after trimming; digits are not checked. If every check passes, the
     * form is posted with request code 100.
     */
    private void register() {
        if (!cb_isRead.isChecked()) {
            Tools.showNewToast(this, "请先阅读《用户协议》");
        } else if (TextUtils.isEmpty(et_branchName.getText().toString().trim())) {
            Tools.showNewToast(this, "店铺名称不能为空");
        } else if (TextUtils.isEmpty(et_detailAdress.getText().toString().trim())) {
            Tools.showNewToast(this, "详细地址不能为空");
        } else if (TextUtils.isEmpty(tv_branchClsno.getText().toString().trim())) {
            Tools.showNewToast(this, "店铺区域不能为空");
        } else if (TextUtils.isEmpty(et_name.getText().toString().trim())) {
            Tools.showNewToast(this, "店主姓名不能为空");
        } else if (TextUtils.isEmpty(et_tel.getText().toString().trim())) {
            Tools.showNewToast(this, "手机号码不能为空");
        } else if (!(et_tel.getText().toString().trim().length() == 11)) {
            Tools.showNewToast(this, "手机号码不正确");
        } else {
            RequestParams params = new RequestParams();
            // branchArea is set only by the wheel dialog. The non-empty tv_branchClsno check above
            // relies on that text being filled by the same dialog.
            params.add("branchClsno", branchArea.getBranchClsno());
            params.add("branchName", et_branchName.getText().toString().trim());
            params.add("bossName", et_name.getText().toString().trim());
            params.add("phone", et_tel.getText().toString().trim());
            // The two fields cross over here: "address" gets the located province/city/district
            // text, while "location" (below) gets the typed detail address.
            params.add("address", location == null ? "" : location);
            params.add("platform", "1");
            params.add("property", branchType);
            params.add("x", x == null ? "" : x);
            params.add("y", y == null ? "" : y);
            params.add("location", et_detailAdress.getText().toString().trim());
            Asynce_NetWork.asyncHttpPost(Constant.register, params, RegisterActivity.this, 100,
                    RegisterActivity.this);
        }
    }

    @Override
    public void getNetData(int requestCode, String data) {
        Gson gson = new Gson();
        // Each element of "data" is parsed on its own and appended. If parsing fails, the
        // exception is swallowed: items already added stay, and message 100 is not sent.
        if (requestCode == 200) {
            try {
                JSONObject json = new JSONObject(data);
                JSONArray array = json.getJSONArray("data");
                for (int i = 0; i < array.length(); i++) {
                    branchAreas.add(gson.fromJson(array.get(i).toString(), BranchArea.class));
                }
                handler.sendEmptyMessage(100);
            } catch (Exception e) {
            }
        }
        if (requestCode == 100) {
            // Success is detected by a substring match. It needs "code":"0" exactly, with a string
            // value and no whitespace around the colon.
            if (data.contains("\"code\":\"0\"")) {
                String text1 = "提交成功，请耐心等待审核";
                String text2 = "审核通过后会以短信的方式通知您";
                new CustomDialog(RegisterActivity.this, text1, text2, null, "确定", null, 4000).showDialog();
            } else {
                // The error dialog needs a "message" field. Without one, a plain failure toast is shown.
                try {
                    JSONObject json = new JSONObject(data);
                    String message = json.getString("message");
                    new CustomDialog(RegisterActivity.this, message, null, null, "我知道了", null, 5000).showDialog();
                } catch (Exception e) {
                    Tools.showNewToast(RegisterActivity.this, "注册失败");
                }
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // Failure toasts differ only by request code: 200 means the area list, and anything else
        // is treated as the registration post.
        if (requestCode == 200) {
            Tools.showNewToast(this, "获取区域失败，请检查网络");
            return;
        }
        Tools.showNewToast(this, "注册失败，请检查网络");
    }

    private AlertDialog dialog;
    private String area;
    private BranchArea branchArea;

    @OnClick({R.id.tv_branchClsno, R.id.tv_branchType, R.id.bt_register})
    private void myOnClick(View v) {
        switch (v.getId()) {
            case R.id.tv_branchClsno:
                // The area list fills asynchronously, so a tap before the code-200 reply arrives,
                // or after a failed one, only shows a toast.
                if (!branchAreas.isEmpty()) {
                    showWheelView("请选择店铺区域", branchAreas);
                } else Tools.showNewToast(this, "未找到区域");

                break;
            case R.id.tv_branchType:
                // The handler is passed in so the dialog can post back the type choice.
                // handleMessage maps 100 to 订货商 and 400 to 加盟店.
                new CustomDialog(this, "请选择门店类型", null, "加盟店", "订货商", handler, 7000).showDialog();
                break;
            case R.id.bt_register:
                register();
                break;

            default:
                break;
        }
    }

    /**
     * 展示wheelView
     *
     * @param title       标题
     * @param branchAreas 展示的数据集合
     */
    private void showWheelView(String title, final List<BranchArea> branchAreas) {
        // The wheel shows the area names in list order, so wheel entries and branchAreas line up
        // by position.
        String[] strs = new String[branchAreas.size()];
        for (int i = 0; i < branchAreas.size(); i++) {
            strs[i] = branchAreas.get(i).getBranchClsname();
        }
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view, null);
        WheelView wv = (WheelView) outerView.findViewById(R.id.wheel_view_wv);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(strs));
        wv.setSeletion(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                RegisterActivity.this.area = item;
                // The selected index is treated as one higher than the list position: index 1 maps
                // to branchAreas.get(0).
                branchArea = branchAreas.get(selectedIndex - 1);

            }
        });
        dialog = new AlertDialog.Builder(this)
                .setTitle(title)
                .setView(outerView)
                .show();
        TextView txtSure = (TextView) outerView.findViewById(R.id.txt_sure);
        txtSure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //如果当前的area为空
                if (TextUtils.isEmpty(area)) {
                    // With no scroll event since the dialog opened, area is empty, and this
                    // fallback picks position 1 when there are two or more areas, otherwise
                    // position 0. For example, with three areas it picks the second.
                    if (branchAreas.size() > 1) branchArea = branchAreas.get(1);
                    else branchArea = branchAreas.get(0);
                    area = branchArea.getBranchClsname();
                }
                tv_branchClsno.setText(area);
                // Clearing area makes the next opening of the dialog fall back to the default
                // again unless the wheel is scrolled.
                area = "";
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // Code 40 is treated as the location-permission request. On grant it starts the
            // service the same way initData does.
            case 40:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    intent = new Intent(this, LocationService.class);
                    LocationService.setHandler(handler);
                    startService(intent);
                } else {
                    Tools.showNewToast(this, "权限未打开，无法定位");
                }
                break;
            default:
                break;
        }
    }
}
