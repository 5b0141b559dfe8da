/*
 * Handles sign-in and the first data sync before the main screen opens. A login click builds the
 * server base URLs from saved preferences and posts the credentials. userLogin_callback then
 * stores the returned admin, branch and delivery-branch records and requests common settings (code
 * 900); that callback calls download() whether it succeeds or fails. download() always requests
 * goods classes, and only when no earlier download is recorded does it also page through goods and
 * fetch merchant and customer orders. Each response is parsed on a pool thread, sets its flag in
 * isb and calls open(), which starts MainActivity once the expected flags are set.
 */
package com.bradavia.jjh.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.igexin.sdk.PushManager;
import com.loopj.android.http.RequestParams;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.exceptions.InvalidDataException;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Admin;
import com.bradavia.jjh.entity.Branch;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.MyUrl;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.entity.SystemSeting;
import com.bradavia.jjh.entity.YhBranch;
import com.bradavia.jjh.utils.ActivityCollector;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.utils.VersionUpdate;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class LoginActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {
    private Gson gson;
    /**
     * Sync completion flags: index 0 goods classes, 1 goods (set after the last page), 2 merchant
     * orders, 3 customer orders. Failures in requestDefeated set them too, so open() is not
     * blocked by a failed request.
     */
    private boolean isb[] = new boolean[4];
    private VersionUpdate versionUpdate;
    private String serviceUrl;
    private CheckBox cb_isRead;
    private Button bt_login;
    private RelativeLayout jindu;
    private TextView jindu_text;
    private EditText et_passWord, et_tel;
    private SharedPreferences sp_user;
    private SharedPreferences sp_download;
    private SharedPreferences.Editor ed_download;
    /**
     * Copy of the "isDownlaod" preference read in download(): true means an earlier login already
     * ran the full sync, so only goods classes are fetched this time.
     */
    private Boolean isFirst;
    private boolean isTelNull = true, isCodeNull = true;
    private Handler handler;
    /**
     * Time in milliseconds of the last back press that showed the exit toast, compared in
     * onKeyDown.
     */
    private long count;
    /**
     * Set by handler message 3 before it re-posts the login; while true, userLogin_callback skips
     * the password check and goes straight to the settings request.
     */
    private boolean Change;
    private String deviceId = null;
    /**
     * Counts login replies with code 1; once it is above zero, the login click sends the current
     * time in place of the push client id as deviceId.
     */
    private int loginCount = 0;
    /**
     * Page index for the goods request, raised by one each time a full page arrives.
     */
    private int pageIndext = 0;
    /**
     * Page size sent with each goods request; a reply with at least this many rows means another
     * page is requested.
     */
    private int pageSize = 2000;
    /**
     * Guards open() so MainActivity is started at most once per download() run; download() clears
     * it inside a synchronized block to match open().
     */
    private boolean isOpened = false;

    @Override
    protected void setView() {
        // The push SDK is initialised here, before any view exists, so the client id may already
        // be available when login reads it.
        PushManager.getInstance().initialize(this);
        setContentView(R.layout.activity_login);
        setTitleText(getResources().getString(R.string.app_name));
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Clears every notification this app has posted.
        manager.cancelAll();
    }

    @Override
    protected void initView() {
        LinearLayout layout = (LinearLayout) findViewById(R.id.ll_userAgreement);
        cb_isRead = (CheckBox) findViewById(R.id.cb_isRead);
        TextView tv_userAgreement = (TextView) findViewById(R.id.tv_userAgreement);
        tv_userAgreement.setOnClickListener(this);
        ImageView set = (ImageView) findViewById(R.id.indent_set);
        set.setOnClickListener(this);
        TextView tv_forget = (TextView) findViewById(R.id.tv_forget);
        tv_forget.setOnClickListener(this);
        TextView tv_upData = (TextView) findViewById(R.id.tv_upData);
        tv_upData.setOnClickListener(this);
        ImageView iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.GONE);
        TextView tv_versionsNo = (TextView) findViewById(R.id.tv_versionsNo);
        tv_versionsNo.setText("当前版本:" + Tools.getAppVerson(this));
        TextView tv_register = (TextView) findViewById(R.id.tv_register);
        tv_register.setOnClickListener(this);
//如果是13的客户隐藏注册按钮
        if ("2".equals(Constant.client)) {
            tv_register.setVisibility(View.GONE);
        }
        LinearLayout ll_companyMessage = (LinearLayout) findViewById(R.id.ll_companyMessage);
//如果是13的客户显示公司信息
        if ("2".equals(Constant.client)) {
            ll_companyMessage.setVisibility(View.VISIBLE);
        }
//用户名
        et_tel = (EditText) findViewById(R.id.et_tel);
        // Each watcher records whether its field is empty and calls isClick(), so the login button
        // is enabled only while both fields hold text.
        et_tel.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isTelNull = s.length() == 0 ? true : false;
                isClick();

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
//密码
        et_passWord = (EditText) findViewById(R.id.et_passWord);
        et_passWord.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isCodeNull = s.length() == 0 ? true : false;
                isClick();
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        bt_login = (Button) findViewById(R.id.bt_login);
        bt_login.setOnClickListener(this);
        jindu = (RelativeLayout) findViewById(R.id.jindu);
        jindu_text = (TextView) findViewById(R.id.prog_text);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.indent_set:
                openActivity(SetInterActivity.class, null);
                break;
            case R.id.tv_userAgreement:
                openActivity(UserAgreementActivity.class, null);
                break;
            case R.id.tv_upData:
//检查版本
                Asynce_NetWork.asyncHttpGet(Constant.getVersion, this, 800);
                break;
            case R.id.tv_forget:
                Intent findPasswordIntent = new Intent(this, FindPasswordActivity.class);
                findPasswordIntent.putExtra("tel", et_tel.getText().toString());
                // The current phone text is passed on; onActivityResult refills both fields when
                // result code 100 comes back.
                startActivityForResult(findPasswordIntent, 100);
                break;
            case R.id.tv_register:
                Intent registerIntent = new Intent(this, RegisterActivity.class);
                startActivityForResult(registerIntent, 0);

                break;
            case R.id.bt_login:
//阅读用户协议
                if (!cb_isRead.isChecked()) {
                    Tools.showNewToast(this, "请先阅读《用户协议》");
                    return;
                }

                Constant.appBaseUrl = "http://" + sp_user.getString("url", serviceUrl) + "/app/app!";
                Constant.baseUrl = "http://" + sp_user.getString("url", serviceUrl);
//给appBaseUrl 赋值
                DataSupport.deleteAll(MyUrl.class);
                new MyUrl(Constant.appBaseUrl, Constant.baseUrl).save();
                Constant.setUrl(Constant.appBaseUrl);
//获取推送ID
                if (TextUtils.isEmpty(deviceId)) {
                    for (int i = 0; i < 10; i++) {
                        deviceId = PushManager.getInstance().getClientid(this);
                        if (!TextUtils.isEmpty(deviceId)) {
                            break;
                        }
                    }

                }
                RequestParams params = new RequestParams();
                params.add("username", et_tel.getText().toString().trim());
                params.add("password", et_passWord.getText().toString().trim());
                params.add("loginVersion", Tools.getAppVerson(this));
                if (loginCount > 0) {
                    params.add("deviceId", System.currentTimeMillis() + "");
                } else {
                    params.add("deviceId", deviceId);
                }

                LogUtils.i("LoginActivity", "deviceId-----" + deviceId);
//发送请求登录
                Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, this, 100, this);
                // Message 1 shows the progress overlay; every login outcome in userLogin_callback
                // and requestDefeated code 100 hides it again with message 2.
                handler.sendEmptyMessage(1);
                break;
            default:
                break;
        }
    }

    @Override
    protected void initData() {
        // initData reads the default service URL before anything else so the login click and
        // userLogin_callback have a fallback when the "url" preference is missing.
        serviceUrl = Constant.getServiceUrl();
        GsonBuilder gsonBuilder = new GsonBuilder();
//对象转换gson
        gsonBuilder.setExclusionStrategies(new ExclusionStrategy() {
            @Override
            public boolean shouldSkipField(FieldAttributes f) {
                return f.getName().contains("itemDetails");
            }

            @Override
            public boolean shouldSkipClass(Class<?> clazz) {
                return false;
            }
        });
        gson = gsonBuilder.create();
        versionUpdate = new VersionUpdate(this);
        sp_user = getSharedPreferences("user", MODE_PRIVATE);
        sp_download = getSharedPreferences("downloadGoodsCls", MODE_PRIVATE);
        ed_download = sp_download.edit();
        // Fills the fields with the last saved credentials, which also runs the text watchers and
        // so sets the button state.
        et_tel.setText(sp_user.getString("user", ""));
        et_passWord.setText(sp_user.getString("passWord", ""));


    }

    @Override
    protected void formatContent() {
        // The Handler created here is built with no arguments, so it runs messages on the thread
        // that calls formatContent. It shows (1) or hides (2) the progress overlay, opens password
        // change (100), asks for the next goods page (200), logs in again (3) or requests settings
        // (400).
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        jindu.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        jindu.setVisibility(View.GONE);
                        break;
                    case 100:
//修改密码
                        jindu.setVisibility(View.GONE);
                        Intent changePassWordIntent = new Intent(LoginActivity.this, ChangePassWordActivity.class);
                        startActivity(changePassWordIntent);
                        break;
                    case 200:
                        // arg1 carries the page index set in downloadGoods; a null date leaves
                        // modifyDate empty.
                        searchItem(null, msg.arg1);
                        break;
                    case 3:
//密碼
                        Change = true;
                        handler.sendEmptyMessage(2);
                        RequestParams params = new RequestParams();
                        params.add("username", et_tel.getText().toString().trim());
                        params.add("password", et_passWord.getText().toString().trim());
                        params.add("loginVersion", Tools.getAppVerson(LoginActivity.this));
                        // When no push id was obtained in this session, the id stored under
                        // "deviceId" in the user preferences is used.
                        params.add("deviceId", deviceId == null ? sp_user.getString("deviceId", deviceId) : deviceId);
                        Asynce_NetWork.asyncHttpPost(Constant.userLogin, params, LoginActivity.this, 100, LoginActivity.this);
                        // The overlay is hidden and shown again around the re-posted login, so it
                        // stays visible while that request is pending.
                        handler.sendEmptyMessage(1);
                        break;
                    case 400:
                        RequestParams params1 = new RequestParams();
                        params1.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
                        Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, params1, LoginActivity.this, 900, LoginActivity.this);
                        break;
                }
            }
        };
    }

    @Override
    public void getNetData(int requestCode, final String data) {
//账号登录 回调
        if (requestCode == 100) {
            // Request codes route the replies: 100 login, 900 settings, 300 goods classes, 200
            // goods pages, 400 merchant orders, 500 customer orders, 800 version check.
            userLogin_callback(data);
        }
        if (requestCode == 900) {
            try {
                JSONObject jsonObj = new JSONObject(data);
                JSONObject jsonObject = jsonObj.getJSONObject("data");
                // The "data" object becomes the global settings and replaces every stored
                // SystemSeting row; a parse error is ignored.
                Constant.setSystemSeting(gson.fromJson(jsonObject.toString(), SystemSeting.class));
                DataSupport.deleteAll(SystemSeting.class);
                Constant.getSystemSeting().save();
            } catch (Exception e) {
            } finally {
                // The finally block runs even if parsing fails, so the URL is reset and the sync
                // starts in every case.
                Constant.setUrl(Constant.appBaseUrl);
                download();
            }
        }
//商品类别 回调
        if (requestCode == 300) {
            jindu_text.setText("正在同步商品类别...");
            // The four sync callbacks update the progress text on the calling thread and do the
            // parsing and database writes on the pool, so they may finish in any order; open() is
            // synchronized for that reason.
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    downloadGoodsCls(data);
                }
            });
        }
//商品 回调
        if (requestCode == 200) {
            jindu_text.setText("正在同步商品...");
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    downloadGoods(data);
                }
            });
        }
//商户订单 回调
        if (requestCode == 400) {
            jindu_text.setText("正在同步商户订单...");
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    downloadB2B(data);
                }
            });
        }
//顾客下单 回调
        if (requestCode == 500) {
            jindu_text.setText("正在同步顾客订单信息...");
            ThreadPoolManager.getInstance().executeTask(new Runnable() {
                @Override
                public void run() {
                    downloadB2C(data);
                }
            });
        }
//更新软件 回调
        if (requestCode == 800) {
            // Only a reply containing code "0" reaches updataApp; any other reply to the version
            // check does nothing.
            if (data.contains("\"code\":\"0\"")) {
                updataApp(data);
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // Every failure hides the overlay first.
        handler.sendEmptyMessage(2);
        switch (requestCode) {
            case 100:
//账号登录
                Tools.showNewToast(getApplication(), "连接服务器失败");
                break;
            case 200:
                // A failed sync still sets its flag and calls open(), so the main screen can open
                // with partial data.
                isb[1] = true;
                open();
                Tools.showNewToast(getApplication(), "商品信息同步失败");
                break;
            case 300:
                isb[0] = true;
                open();
                Tools.showNewToast(getApplication(), "商品分类信息同步失败");
                break;
            case 400:
                isb[2] = true;
                open();
                Tools.showNewToast(getApplication(), "商户定单信息同步失败");
                break;
            case 500:
                isb[3] = true;
                open();
                Tools.showNewToast(getApplication(), "顾客定单信息同步失败");
                break;
            case 600:
                // Code 600 only retries opening the main screen.
                open();
                break;
            case 900:
                // A failed settings request still starts the data sync.
                download();
                break;
        }
    }

    private void userLogin_callback(String data) {
        // The reply's code is matched as text in the raw body: "2" means wrong credentials, "0"
        // success, "1" a failure to retry, and anything else shows the server's "message" field.
        if (data.contains("\"code\":\"2\"")) {
            handler.sendEmptyMessage(2);
            Tools.showNewToast(getApplication(), "用户名或密码不正确");
        } else if (data.contains("\"code\":\"0\"")) {
//关闭软键盘
            View view = getWindow().peekDecorView();
            if (view != null) {
                InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }

//清空购物车
            Constant.buyGoodss.clear();
            Constant.gss.clear();
//如果用户名或者地址换了
            if (!sp_user.getString("user", "").equals(et_tel.getText().toString()) ||   !sp_user.getString("oldUrl", serviceUrl).equals(sp_user.getString("url", serviceUrl)) ) {
                    SharedPreferences.Editor es = sp_user.edit();
                    es.putString("oldUrl", sp_user.getString("url", serviceUrl));
                    es.apply();
//清空账号相关的缓存数据
                ed_download.putBoolean("isDownlaod", false);
                ed_download.commit();
                DataSupport.deleteAll(BuyGoods.class);
                DataSupport.deleteAll(Goods.class);
                DataSupport.deleteAll(ParentGoodsCls.class);
                DataSupport.deleteAll(ChildGoodsCls.class);
                DataSupport.deleteAll(SupcustCls.class);
                DataSupport.deleteAll(Master.class);
                DataSupport.deleteAll(Record.class);
                DataSupport.deleteAll(CollectGoods.class);
                DataSupport.deleteAll(CustomerOrder.class);

            }
            try {
                JSONObject json = new JSONObject(data);
                JSONArray jr = json.getJSONArray("data");
//用户信息
                JSONObject admin = jr.getJSONObject(0).getJSONObject("admin");
                Constant.setAdmin(gson.fromJson(admin.toString(), Admin.class));
                DataSupport.deleteAll(Admin.class);
                Constant.getAdmin().save();
//公司信息
                JSONObject branchs = jr.getJSONObject(1);
                JSONObject branch = branchs.getJSONObject("branch");
                Constant.setBranch(gson.fromJson(branch.toString(), Branch.class));
                DataSupport.deleteAll(Branch.class);
                Constant.getBranch().save();
                JSONObject yhBranch = jr.getJSONObject(2);
                JSONObject yhBranchs = yhBranch.getJSONObject("yhBranch");
                Constant.setYhBranch(gson.fromJson(yhBranchs.toString(), YhBranch.class));
                DataSupport.deleteAll(YhBranch.class);
                Constant.getYhBranch().save();
//神策
                try {
                    JSONObject properties = new JSONObject();
                    properties.put("username", Constant.getAdmin().getUsername());
                    properties.put("branchName", Constant.getAdmin().getBranchName());
                    properties.put("loginTime", Tools.getDate(System.currentTimeMillis()));
                    SensorsDataAPI.sharedInstance(this).track("UserLogin", properties);
                    SensorsDataAPI.sharedInstance(this).track("UserLogin13", properties);
                } catch (InvalidDataException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
                Tools.showNewToast(getApplication(), "数据错误,登录失败");
                handler.sendEmptyMessage(2);
                return;
            }
            SharedPreferences.Editor ed = sp_user.edit();
//判断配送信息是否变化 如果变化清空购物车
            if (!sp_user.getString("defaultYHBranchInfo", "").equals(Constant.getBranch().getDefaultYHBranchInfo())) {
                DataSupport.deleteAll(BuyGoods.class);
                DataSupport.deleteAll(Goods.class);
                ed.putString("defaultYHBranchInfo", Constant.getBranch().getDefaultYHBranchInfo());
                ed.apply();
            }
            // Credentials are saved only after the reply parsed, so a failed parse keeps the
            // previous values.
            ed.putString("user", et_tel.getText().toString());
            ed.putString("passWord", et_passWord.getText().toString());

            ed.commit();
            if (!Change) {
//检测密码是否改变
                if (et_passWord.getText().toString().trim().equals("123456") || et_passWord.getText().toString().trim().equals("1") ||
                        et_passWord.getText().toString().trim().equals("12") || et_passWord.getText().toString().trim().equals("123") ||
                        et_passWord.getText().toString().trim().equals("1234") || et_passWord.getText().toString().trim().equals("12345")) {
                    // For the listed short passwords a change-password dialog is shown instead of
                    // the settings request; handler and code 7000 are passed to CustomDialog.
                    new CustomDialog(this, "请修改密码", null, "取消", "确定", handler, 7000).showDialog();
                } else {
                    RequestParams params = new RequestParams();
                    params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
                    Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, params, this, 900, this);
                }

            } else {
                RequestParams params = new RequestParams();
                params.add("branchNo", Constant.getBranch().getDefaultYHBranchInfo());
                Asynce_NetWork.asyncHttpPost(Constant.getCommonSetting, params, this, 900, this);
            }
        } else if (data.contains("\"code\":\"1\"")) {
            handler.sendEmptyMessage(2);
            // Raising loginCount makes the next login click send a timestamp as deviceId.
            loginCount++;
            Tools.showNewToast(this, "登录失败，请重试");

        } else {

            handler.sendEmptyMessage(2);
            try {
                // The server message is shown if the reply parses and has "message"; otherwise
                // nothing is shown.
                JSONObject json = new JSONObject(data);
                String message = json.getString("message");
                Tools.showNewToast(this, message);
            } catch (Exception e) {

            }


        }
    }

    /**
     * Two cases open MainActivity. On a full sync (isFirst false) all four flags must be set. When
     * data was already downloaded (isFirst true) only the class flag must be set, and the other
     * three must be clear.
     */
    private synchronized void open() {
        if (isOpened) {
            return;
        }
        if (!isFirst && isb[0] && isb[1] && isb[2] && isb[3]) {
            isOpened = true;
            openActivity(MainActivity.class, null);
        } else if (isFirst && isb[0] && !isb[1] && !isb[2] && !isb[3]) {
            isOpened = true;
            openActivity(MainActivity.class, null);
        }
    }

    private void download() {
        // The flag is read before it is set to true below, so the check that follows still sees
        // whether an earlier login had finished the full sync.
        isFirst = sp_download.getBoolean("isDownlaod", false);
        synchronized (this) {
            isOpened = false;
        }
//商品类别
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        // Goods classes are requested on every login, for both the full and the short path.
        Asynce_NetWork.asyncHttpPost(Constant.searchItemCls, params, this, 300, this);
//尚未下载过数据时同步商品和订单
        if (!isFirst) {
            // The flag is committed before the requests complete, so a later login with the same
            // account and server takes the short path even if this sync fails.
            ed_download.putBoolean("isDownlaod", true);
            ed_download.commit();
            // Starts paging at page 0; downloadGoods asks for more pages through handler message
            // 200.
            searchItem(null, 0);
//商户定单信息
            RequestParams cparams = new RequestParams();
            cparams.add("token", Constant.getAdmin().getToken());
            cparams.add("username", Constant.getAdmin().getUsername());
            cparams.add("platform", "1");
            cparams.add("modifyDate", null);
            cparams.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, cparams, this, 400, this);
//顾客定单信息
            RequestParams wparams = new RequestParams();
            wparams.add("token", Constant.getAdmin().getToken());
            wparams.add("username", Constant.getAdmin().getUsername());
            wparams.add("orderState", "");
            wparams.add("branchNo", Constant.getAdmin().getBranchNo());
            Asynce_NetWork.asyncHttpPost(Constant.customerOrder, wparams, this, 500, this);
        }
    }


    public void isClick() {
        // The button is disabled when either field is empty, and the background switches to match.
        if (isCodeNull || isTelNull) {
            bt_login.setClickable(false);
            bt_login.setBackgroundResource(R.drawable.bt_bg_false);
        } else {
            bt_login.setClickable(true);
            bt_login.setBackgroundResource(R.drawable.bt_bg_xml);
        }
    }

//商品类别的数据
    private void downloadGoodsCls(String data) {
        // On code "0" the three class tables are cleared and refilled from "firstCls", "secondCls"
        // and "supcustCls". A JSON error after clearing leaves the rows saved so far.
        if (data.contains("\"code\":\"0\"")) {
            DataSupport.deleteAll(ParentGoodsCls.class);
            DataSupport.deleteAll(ChildGoodsCls.class);
            DataSupport.deleteAll(SupcustCls.class);
            try {
                JSONObject jsonOb = new JSONObject(data);
                JSONObject goodsCls = jsonOb.getJSONObject("data");
                JSONArray firstCls = goodsCls.getJSONArray("firstCls");
                List<ParentGoodsCls> pgcs = new ArrayList<ParentGoodsCls>();
                for (int i = 0; i < firstCls.length(); i++) {
                    String clsName = firstCls.getJSONObject(i).getString("clsName");
                    String clsNo = firstCls.getJSONObject(i).getString("clsNo");
                    pgcs.add(new ParentGoodsCls(clsName, clsNo));
                }
                DataSupport.saveAll(pgcs);
                JSONArray secondCls = goodsCls.getJSONArray("secondCls");
                List<ChildGoodsCls> cgcs = new ArrayList<ChildGoodsCls>();
                for (int i = 0; i < secondCls.length(); i++) {
                    String clsName = secondCls.getJSONObject(i).getString("clsName");
                    String clsNo = secondCls.getJSONObject(i).getString("clsNo");
                    cgcs.add(new ChildGoodsCls(clsName, clsNo));
                }
                DataSupport.saveAll(cgcs);
                JSONArray sups = goodsCls.getJSONArray("supcustCls");
                List<SupcustCls> sus = new ArrayList<SupcustCls>();
                for (int i = 0; i < sups.length(); i++) {
                    sus.add(new SupcustCls(sups.getJSONObject(i).getString("supcustName"), sups.getJSONObject(i).getString("supcustCls"), sups.getJSONObject(i).getString("sortNo")));
                }
                DataSupport.saveAll(sus);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Flag 0 is set whether the reply succeeded, failed or had bad JSON, so open() always
            // gets a chance to run.
            isb[0] = true;
            open();
        } else {
            isb[0] = true;
            open();
        }
    }



    private void downloadGoods(String data) {
        // goodsSize stays 0 when parsing fails, which ends paging and marks goods as done.
        int goodsSize = 0;
        List<Goods> goodses = new ArrayList<Goods>();
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jr = json.getJSONArray("data");
            goodsSize = jr.length();
            LogUtils.i("haha", "商品数量" + goodsSize);
            for (int i = 0; i < jr.length(); i++) {
                Goods goods;
                JSONObject ja = jr.getJSONObject(i);
                goods = gson.fromJson(ja.toString(), Goods.class);
                // The itemDetails array is copied as a JSON string only when the raw object holds
                // a non-empty array start; Gson skips that field.
                if(ja.toString().contains("\"itemDetails\":[")){
                    goods.setItemDetails(ja.getJSONArray("itemDetails").toString());
                }
                // Only rows with pubStatus "0" and a deliveryType other than "1" are stored; the
                // page size check below still counts every row received.
                if ("0".equals(goods.getPubStatus()) && !"1".equals(goods.getDeliveryType())) {
                    goodses.add(goods);
                }
            }
            DataSupport.saveAll(goodses);
        } catch (Exception e) {

            e.printStackTrace();
            LogUtils.i("haha", "商品信息同步解析错误");
        }

//满一页时继续请求下一页
        if (goodsSize >= pageSize) {
            pageIndext++;
            Message message = new Message();
            message.what = 200;
            message.arg1 = pageIndext;
            handler.sendMessage(message);
        } else {
            isb[1] = true;

            open();
        }
    }

    private void downloadB2B(String data) {
        if (data.contains("\"code\":\"0\"")) {
            // Merchant orders are kept only if their modify date is later than the timestamp
            // Tools.getTimestamp gives for Tools.getDate().
            long beforeTime = Tools.getTimestamp(Tools.getDate());
            List<Master> masters = new ArrayList<Master>();
            try {
                Master master;
                JSONObject json = new JSONObject(data);
                JSONArray jr = json.getJSONArray("data");
                for (int i = 0; i < jr.length(); i++) {
                    JSONObject ja = jr.getJSONObject(i);

                    master = gson.fromJson(ja.toString(), Master.class);

//只保留修改时间晚于beforeTime的订单
                    if (Tools.getTimestamp(master.getModifyDate()) > beforeTime) {
                        masters.add(master);
                    }
                }
                // Rows are saved only when the whole array parses; any exception drops the batch,
                // and flag 2 is still set below.
                DataSupport.saveAll(masters);
            } catch (Exception e) {
                LogUtils.i("haha", "同步订单信息解析错误");
            }

            isb[2] = true;

            open();
        } else {
            isb[2] = true;

            open();
        }
    }

    private void downloadB2C(String data) {
        if (data.contains("\"code\":\"0\"")) {
            long beforeTime = Tools.getTimestamp(Tools.getDate());
            List<CustomerOrder> cos = new ArrayList<CustomerOrder>();
            try {

                JSONObject json = new JSONObject(data);
                JSONArray arrays = json.getJSONArray("data");

                for (int j = 0; j < arrays.length(); j++) {

                    // Each order's "items" array is kept as a JSON string on the order, and an
                    // order without "items" makes the whole batch fail.
                    CustomerOrder co = gson.fromJson(arrays.get(j).toString(), CustomerOrder.class);
                    JSONArray items = arrays.getJSONObject(j).getJSONArray("items");
                    co.setItem(items.toString());
//只保留修改时间晚于beforeTime的订单
                    if (Tools.getTimestamp(co.getModifyDate()) > beforeTime) {
                        cos.add(co);
                    }

                }
                // As with merchant orders, one bad element discards every customer order in this
                // reply.
                DataSupport.saveAll(cos);
            } catch (Exception e) {
                LogUtils.i("haha", "顾客订单解析错误");
            }

            isb[3] = true;

            open();
        } else {
            isb[3] = true;

            open();
        }

    }


//更新app
    private void updataApp(String data) {
        try {
            JSONObject json = new JSONObject(data);
            JSONArray jr = json.getJSONArray("data");
            // Entries 0, 1 and 2 of "data" hold the version name, the update message and the
            // download URL in their "value" fields.
            String visitionName = jr.getJSONObject(0).getString("value");
            String upDateMessage = jr.getJSONObject(1).getString("value");
            String upDateUrl = jr.getJSONObject(2).getString("value");
            // An exact string match with the installed version means no update; any other value,
            // older or newer, starts the update.
            if (Tools.getAppVerson(this).equals(visitionName)) {
                new CustomDialog(this, "已经是最新版本", null, null, "我知道了", null, 0).showDialog();
            } else {
                versionUpdate.upDataApp(upDateUrl, upDateMessage);
            }

        } catch (Exception e) {
            // A reply that cannot be parsed is also reported as already up to date.
            new CustomDialog(this, "已经是最新版本", null, null, "我知道了", null, 0).showDialog();
        }
    }

    //    返回按钮
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
//        判断返回按钮
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Double press to exit: a press more than 3000 ms after the last shows the toast and
            // is consumed. A second press within 3000 ms, for example 2000 ms later, closes every
            // activity and ends the process.
            if (System.currentTimeMillis() - count > 3000) {
                Tools.showNewToast(getApplication(), "再按一次退出");
                count = System.currentTimeMillis();
                return true;
            } else {
                ActivityCollector.exit();
                System.exit(0);
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    //跳转页面返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Only result code 100 refills the fields; setText also runs the text watchers before
            // the button state is set here.
            if (resultCode == 100) {
                String tel = data.getStringExtra("tel");
                String password = data.getStringExtra("password");
                et_tel.setText(tel);
                et_passWord.setText(password);
                // This check disables the button only when both values are empty, unlike isClick,
                // which needs both to be filled. A null data intent throws and the exception is
                // ignored.
                if (TextUtils.isEmpty(tel) && TextUtils.isEmpty(password)) {
                    bt_login.setClickable(false);
                    bt_login.setBackgroundResource(R.drawable.bt_bg_false);
                } else {
                    bt_login.setClickable(true);
                    bt_login.setBackgroundResource(R.drawable.bt_bg_xml);
                }
            }
        } catch (Exception e) {

        }

    }

    //分页请求商品
    private void searchItem(String date, int i) {
//商品
        RequestParams params = new RequestParams();
        // Each page request carries the admin's name, token and branch from the login reply, so
        // Constant.getAdmin() must already be set.
        params.add("username", Constant.getAdmin().getUsername());
        params.add("token", Constant.getAdmin().getToken());
        params.add("branchNo", Constant.getAdmin().getBranchNo());
        params.add("platform", "1");
        params.add("condition", null);
        params.add("pageIndex", i + "");
        params.add("pageSize", pageSize + "");
        params.add("modifyDate", date);
        // Every page comes back under request code 200, where downloadGoods decides whether to ask
        // for the next one.
        Asynce_NetWork.asyncHttpPost(Constant.itemSearch, params, this, 200, this);
    }
}
