/*
 * Runs the withdrawal screen. It reads the balance from the launching intent's "balanceMoney"
 * string, shows it, and watches the amount field. The watcher tidies what the user types and turns
 * the withdraw button and the over-limit hint on or off. A confirmed click opens a WithdrawDialog
 * that is given the handler, and the handler then opens FinishWithDrawActivity with the typed
 * amount. formatContent uses et_money, so initView must run before it.
 */
package com.bradavia.jjh.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.WithdrawDialog;

/**
 * 提现
 */
public class WithdrawActivity extends BaseActivity implements View.OnClickListener{

    private EditText et_money;
    private TextView tv_bank;
    private LinearLayout ll_withdrawAll;
    private TextView tv_exceed;
    private Button btn_withdraw;
    /**
     * Upper limit for the typed amount. It is 0 when the extra is missing or cannot be parsed.
     */
    private double balanceMoney;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_withdraw);
        setTitleText("储值账户");
        setOnback(this);
        // The empty Bundle is replaced at once by the intent extras. If there are no extras, the
        // getString call throws, and the catch sets the balance to 0.
        Bundle bundle = new Bundle();
        bundle = getIntent().getExtras();
        try {
            balanceMoney = Tools.getDouble(Double.valueOf(bundle.getString("balanceMoney")));
        }catch (Exception e){
            balanceMoney = 0;
        }
    }

    @Override
    protected void initView() {
        ll_withdrawAll = findViewById(R.id.ll_withdrawAll);
        tv_exceed = findViewById(R.id.tv_exceed);
        TextView tv_stored_detail = findViewById(R.id.tv_stored_detail);
        tv_stored_detail.setOnClickListener(this);
        tv_bank = findViewById(R.id.tv_bank);
        TextView tv_balanceMoney = findViewById(R.id.tv_balanceMoney);
        tv_balanceMoney.setText(balanceMoney + "");
        TextView tv_withdrawAll = findViewById(R.id.tv_withdrawAll);
        tv_withdrawAll.setOnClickListener(this);
        btn_withdraw = findViewById(R.id.btn_withdraw);
        btn_withdraw.setOnClickListener(this);
        // Starts disabled and stays so until the watcher sees a valid amount within the balance.
        btn_withdraw.setEnabled(false);
        et_money = findViewById(R.id.et_money);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void formatContent() {
        et_money.addTextChangedListener(new TextWatcher() {
            // Guards against re-entry: setText inside onTextChanged fires this watcher again, and
            // the flag makes that nested call skip normalizing.
            boolean isChanged = false;
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!isChanged) {
                    if (!TextUtils.isEmpty(s)) {
                        // A leading dot gets a zero, so ".5" becomes "0.5" and the cursor moves to
                        // the end. Later checks see the changed s.
                        if (s.toString().startsWith(".")){
                            s = "0" + s.toString();
                            isChanged = true;
                            et_money.setText(s);
                            et_money.setSelection(s.length());
                            isChanged = false;
                        }
                        if (s.toString().contains(".")) {
                            // Keeps at most two decimals. For "1.234" the digits after the dot are
                            // 5-1-1=3, which is more than 2, so the text is cut at
                            // indexOf(".")+3=4, giving "1.23".
                            if ((s.length() - 1 - s.toString().indexOf(".")) > 2) {
                                s = s.toString().subSequence(0,
                                        s.toString().indexOf(".") + 3);
                                isChanged = true;
                                et_money.setText(s);
                                et_money.setSelection(s.length());
                                isChanged = false;
                            }
                        }
                        // Drops the trailing dot when Tools.hit for "." returns more than 1, as
                        // when a second dot is typed.
                        if (s.toString().endsWith(".")) {
                            if (Tools.hit(s.toString(),".") > 1){
                                s = s.subSequence(0, s.length() - 1);
                                isChanged = true;
                                et_money.setText(s);
                                et_money.setSelection(s.length());
                                isChanged = false;
                            }
                        }
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty or unparseable text leaves money at 0 and marks the amount invalid, so
                // the check below keeps the button off for it.
                double money = 0d;
                boolean invalid = false;
                try {
                    money = Tools.getDouble(Double.valueOf(s.toString().trim()));
                }catch (Exception e){
                    invalid = true;
                    Tools.showNewToast(WithdrawActivity.this, "输入错误");
                }
                // An amount above the balance swaps the withdraw-all row for the over-limit hint.
                // Empty or bad input counts as 0 and shows the row.
                if (money > balanceMoney) {
                    ll_withdrawAll.setVisibility(View.GONE);
                    tv_exceed.setVisibility(View.VISIBLE);
                }else {
                    ll_withdrawAll.setVisibility(View.VISIBLE);
                    tv_exceed.setVisibility(View.GONE);
                }
                // The button is enabled only for non-empty, parseable text that does not exceed
                // the balance.
                if (TextUtils.isEmpty(s) || invalid || money > balanceMoney) {
                    btn_withdraw.setEnabled(false);
                    btn_withdraw.setBackgroundResource(R.drawable.bt_bg_false);
                } else {
                    btn_withdraw.setEnabled(true);
                    btn_withdraw.setBackgroundResource(R.drawable.bt_bg_xml);
                }
            }
        });
    }

    /**
     * Reached through WithdrawDialog. It ignores the message contents and sends the field's
     * current trimmed text as "money", with an empty "bank".
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            offKeyboard();
            Bundle bundle = new Bundle();
            bundle.putString("money",et_money.getText().toString().trim());
            bundle.putString("bank","");
            openActivity(FinishWithDrawActivity.class, bundle);
        };
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_stored_detail:
                openActivity(StoreDetailsActivity.class, null);
                break;
            case R.id.tv_withdrawAll:
                // Fills the field with the whole balance. This fires the watcher, which then
                // enables the button.
                et_money.setText(Tools.getDouble(balanceMoney) + "");
                et_money.setSelection(et_money.length());
                break;
            case R.id.btn_withdraw:
                // Parses without a catch, counting on the button being enabled only while the text
                // parses.
                new WithdrawDialog(this,Double.valueOf(et_money.getText().toString().trim()),handler).showDialog();
                break;
        }
        // Runs after every handled click, including the unknown ids that fall through the switch.
        offKeyboard();
    }

    public void offKeyboard() {
        View view = getWindow().peekDecorView();
        // peekDecorView can return null before the window has a decor view. Hiding is skipped
        // then.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
