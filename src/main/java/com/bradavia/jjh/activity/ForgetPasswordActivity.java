/*
 * Gives two recovery routes. One row opens FastLoginActivity and the other opens
 * FindPasswordActivity, and both receive the extras this screen was started with.
 */
package com.bradavia.jjh.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.bradavia.jjh.R;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener{

	@Override
	protected void setView() {
		setContentView(R.layout.activity_forgetpassword);
		setTitleText("忘记密码");
		setOnback(this);
	}

	@Override
	protected void initView() {
		
		RelativeLayout rl_fastLogin = (RelativeLayout) findViewById(R.id.rl_fastLogin);
		rl_fastLogin.setOnClickListener(this);
		RelativeLayout rl_changePassword = (RelativeLayout) findViewById(R.id.rl_changePassword);
		rl_changePassword.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void formatContent() {
		
	}

	/**
	 * 控件点击事件的回调
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_fastLogin:
			Bundle bundle = new Bundle();
			// The extras are forwarded as received, so the next screen gets whatever the caller
			// passed in.
			openActivity(FastLoginActivity.class, getIntent().getExtras());
			break;
		case R.id.rl_changePassword:
			openActivity(FindPasswordActivity.class, getIntent().getExtras());
			break;
		default:
			break;
		}
	}


	

}
