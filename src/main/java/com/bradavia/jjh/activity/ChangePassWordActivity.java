/*
 * Lets the logged-in user set a new password through two entry fields. Text watchers on both
 * fields keep two emptiness flags, and isClick turns those flags into the confirm button's
 * clickable state and background. A tap compares the fields; if they match, the stored admin
 * username and the new password are posted with request code 100, and the reply arrives in
 * getNetData or requestDefeated. When the reply contains the success code, the new password is
 * also written to the "user" shared preferences.
 */
package com.bradavia.jjh.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

public class ChangePassWordActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface{

    private EditText et_passWord1,et_passWord2;

    private Button bt_sure;

    /**
     * Both flags start true, so the button stays disabled until each field has received at least
     * one character; only the watchers below change them.
     */
    private boolean isPassWordNull1 = true,isPassWordNull2 = true;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_changepassword);
        setTitleText("修改密码");
        setOnback(this);
    }

    @Override
    protected void initView() {
        et_passWord1 = (EditText) findViewById(R.id.et_passWord1);
        et_passWord2 = (EditText) findViewById(R.id.et_passWord2);
        bt_sure = (Button)findViewById(R.id.bt_sure);
    }

    @Override
    protected void initData() {
        /**
         * 给两次密码输入框设置监听
         */
        et_passWord1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The flag is recomputed from the whole current text on every change, so deleting
                // back to empty sets it again and disables the button.
                isPassWordNull1 = s.length() == 0;
                isClick();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        et_passWord2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                isPassWordNull2 = s.length() == 0;
                isClick();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 监听到两次密码输入框均有内容后才能按提交键
     */
    public void isClick (){
        if(isPassWordNull1 || isPassWordNull2) {
            bt_sure.setClickable(false);
            bt_sure.setBackgroundResource(R.drawable.bt_bg_false);
        } else {
            bt_sure.setClickable(true);
            bt_sure.setBackgroundResource(R.drawable.bt_bg_xml);
        }
    }

    @Override
    protected void formatContent() {
        /**
         * 给提交按钮添加点击事件
         */
        bt_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /**
                 * 判断两次输入的密码是否一致，如果一致就调用setSendNew()方法，
                 * 提交用户名和更改后的新密码至服务器中修改
                 */
                if(!et_passWord1.getText().toString().equals(et_passWord2.getText().toString())) {
                    // Clearing both fields fires the watchers, which set both flags true and
                    // disable the button again before the dialog appears.
                    et_passWord1.setText("");
                    et_passWord2.setText("");
                    new CustomDialog(ChangePassWordActivity.this, "两次密码输入不一致", null, null, "我知道了", null, 0).showDialog();
                    return;
                } else {
                    setSendNew();
                }
            }
        });
        // This call applies the disabled look at start, since no text change has happened yet and
        // both flags are still true.
        isClick();
    }

    private void setSendNew() {
        RequestParams params = new RequestParams();
        params.add("username", Constant.getAdmin().getUsername());
        // The password is read from the first field, which at this point equals the second.
        params.add("password", et_passWord1.getText().toString());
        Asynce_NetWork.asyncHttpPost(Constant.modifyPassword, params, this, 100, this);
    }

    @Override
    public void getNetData(int requestCode, String data) {
        /**
         * 如果修改成功则弹对话框提示并在2秒后自动关闭对话框，否则提示修改失败。
         */
        if (requestCode == 100) {
            // Success is found by a plain substring match on the raw reply, so the reply must
            // contain exactly "code":"0" with no spaces around the colon; any other reply takes
            // the failure branch.
            if (data.contains("\"code\":\"0\"")) {
                // commit writes synchronously, so the new password is stored before the dialog is
                // shown.
                getSharedPreferences("user", MODE_PRIVATE).edit().putString("passWord", et_passWord1.getText().toString()).commit();
                try {
                    new CustomDialog(ChangePassWordActivity.this,
                            "修改成功",
                            null, null,
                            "我知道了", null, 2000).showDialog();
                } catch (Exception e) {		}
                return;
            } else {
                new CustomDialog(ChangePassWordActivity.this,
                        "修改失败",
                        null, null,
                        "我知道了", null, 0).showDialog();
                return;
            }
        }
    }

    @Override
    public void requestDefeated(int requestCode, String data) {
        // Shown for any request code, since this screen sends only request 100.
        Tools.showNewToast(this, "链接服务器失败");
    }
}
