/*
 * Shows one account-flow record, passed as the serializable "flow" extra: its net amount, memo,
 * creation date and sheet number.
 */
package com.bradavia.jjh.activity;

import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.AccountFlow;
import com.bradavia.jjh.utils.Tools;

public class RechargeDetailActivity extends BaseActivity {
	private TextView td_momo, tv_creatdata, tv_sheet_no, td_money;
	private AccountFlow accFlow;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_rechargedetail);
		setTitleText("储值明细");
		setOnback(this);
		// accFlow is read in setView, so it is ready before initData uses it; if the extra is
		// absent, accFlow is null and initData's first call throws.
		accFlow = (AccountFlow) getIntent().getSerializableExtra("flow");
	}

	@Override
	protected void initView() {
		td_money = (TextView) findViewById(R.id.tv_money);
		td_momo = (TextView) findViewById(R.id.tv_momo);
		tv_creatdata = (TextView) findViewById(R.id.tv_creatdata);
		tv_sheet_no = (TextView) findViewById(R.id.tv_sheet_no);
	}

	@Override
	protected void initData() {
		// Net amount is busiAmt minus busiFrozenAmt, passed through Tools.getDouble2; for example,
		// 100 − 30 gives 70 before that call.
		double money = Tools.getDouble2(accFlow.getBusiAmt()-accFlow.getBusiFrozenAmt());
		td_money.setText(money + "");
		td_momo.setText(accFlow.getMemo());
        tv_creatdata.setText(accFlow.getCreateDate());
        tv_sheet_no.setText(accFlow.getSheetNo());
	}

	@Override
	protected void formatContent() {

	}

}
