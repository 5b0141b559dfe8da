/*
 * Offers a grid of fixed recharge amounts, each paired with a discounted price label, and opens
 * RechargeTwoActivity with the chosen amount. initData fills the two lists, and formatContent
 * hands them together to the adapter, so entries at the same index belong together. The click
 * switch maps a grid position to an amount string, so its cases must stay in step with the order
 * of moneys.
 */
package com.bradavia.jjh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.RechargeOneAdapter;
import com.bradavia.jjh.utils.Constant;

import java.util.ArrayList;
import java.util.List;

public class RechargeOneActivity extends BaseActivity {

    private GridView gv_money;
    private List<String> moneys = new ArrayList<String>();
    /**
     * Runs parallel to moneys with the same length; the last entry is empty because the "other
     * amount" cell has no price.
     */
    private List<String> couponMoneys  = new ArrayList<String>();

    @Override
    protected void setView() {
        setContentView(R.layout.activity_recharge1);
        setTitleText("储值账户充值");
        setOnback(this);
    }

    @Override
    protected void initView() {
        gv_money = (GridView) findViewById(R.id.gv_money);
        TextView accountName = (TextView) findViewById(R.id.tv_storedNumber);
        accountName.setText(Constant.getAdmin().getName());
    }

    @Override
    protected void initData() {
        // The order here fixes each grid position, and the switch in formatContent relies on it:
        // position 0 is 200, and position 5 is the free-amount cell.
        moneys.add("200元");
        moneys.add("100元");
        moneys.add("50元");
        moneys.add("30元");
        moneys.add("20元");
        moneys.add("其它金额");
        couponMoneys.add("优惠价198.00元");
        couponMoneys.add("优惠价98.00元");
        couponMoneys.add("优惠价48.00元");
        couponMoneys.add("优惠价28.00元");
        couponMoneys.add("优惠价18.00元");
        couponMoneys.add("");
    }

    @Override
    protected void formatContent() {
        RechargeOneAdapter adapter = new RechargeOneAdapter(moneys, couponMoneys, this);
        gv_money.setAdapter(adapter);
        gv_money.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle pBundle = new Bundle();
                // Any position outside 0–5 leaves the bundle without "money", so the next screen
                // gets no amount.
                switch (position) {
                    case 0:
                        pBundle.putString("money", "200");
                        break;
                    case 1:
                        pBundle.putString("money", "100");
                        break;
                    case 2:
                        pBundle.putString("money", "50");
                        break;
                    case 3:
                        pBundle.putString("money", "30");
                        break;
                    case 4:
                        pBundle.putString("money", "20");
                        break;
                    case 5:
                        // An empty amount makes the next screen's field start blank, so the user
                        // types their own amount.
                        pBundle.putString("money", "");
                        break;
                }

                // RechargeTwoActivity reads the amount back as the "money" extra and pre-fills its
                // input with it.
                openActivity(RechargeTwoActivity.class,pBundle);
            }
        });

    }

}
