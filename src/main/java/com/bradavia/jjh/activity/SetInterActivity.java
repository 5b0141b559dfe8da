/*
 * Lets the user change the server address: the field opens with the saved "url" preference, or the
 * default service address if none is saved. On confirm, the input is checked, saved to
 * preferences, turned into the global base URLs in Constant and stored as the only MyUrl row, and
 * the screen closes.
 */
package com.bradavia.jjh.activity;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.MyUrl;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import org.litepal.crud.DataSupport;

/**
 * 设置网络地址Activity
 */
public class SetInterActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_b2bUrl;
    private SharedPreferences sp;

    protected void setView() {
        setContentView(R.layout.activity_setinter);
        setTitleText("设置网络地址");
        setOnback(this);
    }

    protected void initView() {
        et_b2bUrl = findViewById(R.id.et_b2bUrl);
        Button btn_sure = findViewById(R.id.btn_sure);
        btn_sure.setOnClickListener(this);
        // The "url" key read below from this "user" file is the same key onClick writes, so the
        // last accepted address reappears next time.
        sp = getSharedPreferences("user", MODE_PRIVATE);
        String b2bUrl = Constant.getServiceUrl();
        // 从SharedPreferences中取出用户上次输入的地址 如果没有则显示默认服务地址
        et_b2bUrl.setText(sp.getString("url",b2bUrl));
    }

    protected void initData() {
    }

    protected void formatContent() {
        String str = "警告! 请不要随意修改本页内容";
        CustomDialog dialog = new CustomDialog(this,str,null,null,"我知道了",null,0);
        dialog.showDialog();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_sure :// 点击了确定
                String url = et_b2bUrl.getText().toString().trim().replace("http://","");
                if (url.length() != 0 && !url.contains("\\")) {
                    // 输入正常
                    SharedPreferences.Editor ed = sp.edit();
                    // 将用户输入的地址存入SharedPreferences
                    ed.putString("url", url);
                    // apply saves in the background, so the statics below are set without waiting
                    // for the disk write.
                    ed.apply();
                    Constant.appBaseUrl = "http://" + url + "/app/app!";
                    Constant.baseUrl = "http://" + url;
                    // Clearing the table first leaves only the new address pair stored.
                    DataSupport.deleteAll(MyUrl.class);
                    MyUrl myUrl = new MyUrl(Constant.appBaseUrl,Constant.baseUrl);
                    myUrl.save();
                    Constant.setUrl(Constant.appBaseUrl);
                    finish();
                } else {
                    Tools.showNewToast(this,"B2B地址输入为空或包含非法字符");
                }
                break;
        }
    }

}
