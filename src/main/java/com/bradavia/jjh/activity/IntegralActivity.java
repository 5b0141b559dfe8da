/*
 * Shows the current branch's account balance from Constant.getBranch(), and picks the title and
 * label wording by whether Constant.client equals "1".
 */
package com.bradavia.jjh.activity;

import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Branch;
import com.bradavia.jjh.utils.Constant;

/**
 * 积分
 */
public class IntegralActivity extends BaseActivity {
	@Override
	protected void setView() {
		setContentView(R.layout.activity_integral);
		if ("1".equals(Constant.client)) {
			setTitleText("云币账户");
		} else {
			setTitleText("积分账户");
		}
		setOnback(this);
	}

	@Override
	protected void initView() {
		Branch branch = Constant.getBranch();
		TextView tv_nowIntegral = (TextView) findViewById(R.id.tv_nowIntegral);
		// Appending "" makes the value a String whatever its type, so the CharSequence overload of
		// setText is used rather than one taking a resource id.
		tv_nowIntegral.setText(branch.getNowAccNum() + "");
		
		TextView tv_type = (TextView) findViewById(R.id.tv_type);
		if ("1".equals(Constant.client)) {
			tv_type.setText("当前云币");
		} else {
			tv_type.setText("当前积分");
		}
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void formatContent() {
	}
}
