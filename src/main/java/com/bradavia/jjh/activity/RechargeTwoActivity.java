/*
 * Second recharge step: pre-fills the amount from the "money" extra and lets the user pick one of
 * two payment rows, marked by checked or unchecked backgrounds. count holds the selected index
 * into both iv and payway, so the order of those two lists must match the values that onClick
 * assigns. The confirm button only shows a toast.
 */
package com.bradavia.jjh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;

import java.util.ArrayList;
import java.util.List;

public class RechargeTwoActivity extends BaseActivity implements View.OnClickListener {

    private EditText et_money;
    private String money;
    /**
     * Index 0 starts selected, matching count = 0, though no background is set on iv until the
     * first click.
     */
    private boolean[] payway = {true, false};
    private ImageView iv_back;
    private List<ImageView> iv;
    private int count = 0;

    @Override
    protected void setView() {
        setContentView(R.layout.activity_recharge2);
        setTitleText("储值账户充值");
        setOnback(this);
        money = getIntent().getStringExtra("money");
    }

    @Override
    protected void initView() {
        iv_back = (ImageView) findViewById(R.id.iv_alipay);
        et_money = (EditText) findViewById(R.id.et_money);
        LinearLayout ll_weixinzhifu = (LinearLayout) findViewById(R.id.ll_weixinzhifu);
        ll_weixinzhifu.setOnClickListener(this);
        LinearLayout ll_alipayzhifu = (LinearLayout) findViewById(R.id.ll_alipayzhifu);
        ll_alipayzhifu.setOnClickListener(this);
        Button confirm = (Button) findViewById(R.id.queding);
        confirm.setOnClickListener(this);
        TextView accountName = (TextView) findViewById(R.id.tv_storedNumber);
        accountName.setText(Constant.getAdmin().getName());
        // List order is the selection index: 0 for the ll_weixinzhifu row, 1 for the
        // ll_alipayzhifu row.
        iv = new ArrayList<>();
        iv.add((ImageView)findViewById(R.id.iv_weixin));
        iv.add((ImageView)findViewById(R.id.iv_alipay));
    }

    @Override
    protected void initData() {
        et_money.setText(money);
    }

    @Override
    protected void formatContent() {


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_weixinzhifu:
                count = 0;
                break;
            case R.id.ll_alipayzhifu:
                count = 1;
                break;
            case R.id.queding:
                Tools.showNewToast(RechargeTwoActivity.this, "功能正在完善");
                break;
        }
        // Runs after every click, including confirm, which re-applies the current selection
        // unchanged.
        setPayway();
    }

    /**
     * Clears every mark, then marks only count; for example, count 1 gives payway {false, true}
     * and a checked background on iv_alipay alone.
     */
    private void setPayway() {
        for (ImageView aIv : iv) {
            aIv.setBackgroundResource(R.drawable.unchecked);
        }
        for (int i = 0; i < payway.length; i++) {
            payway[i] = false;
        }
        // count must be 0 or 1, because payway and iv each hold exactly two entries.
        payway[count] = true;
        iv.get(count).setBackgroundResource(R.drawable.checked);
    }
}
