/*
 * Shows the confirmation after a withdrawal. The bank and amount come from intent extras and are
 * displayed, with a link to the store details screen and a finish button that closes this screen.
 */
package com.bradavia.jjh.activity;

import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.bradavia.jjh.R;

/**
 * 提取金额 完成界面
 */
public class FinishWithDrawActivity extends BaseActivity implements View.OnClickListener{
	
	private String bank,money;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_finishwithdraw);
		setTitleText("储值账户");
		setOnback(this);
		Bundle b =new Bundle();
		b= getIntent().getExtras();
		// Missing extras fall back to an empty bank name and an amount of 0, which is shown as ¥0.
		bank = b.getString("bank","");
		money = b.getString("money","0");
		// Hides the soft keyboard as the screen is set up, after the content view is in place.
		offKeyboard();
	}

	@Override
	protected void initView() {
		TextView tv_stored_detail = (TextView) findViewById(R.id.tv_stored_detail);
		tv_stored_detail.setOnClickListener(this);
		Button btn_finish = (Button) findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(this);
		TextView tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bank.setText(bank);
		TextView tv_money = (TextView) findViewById(R.id.tv_money);
		tv_money.setText("¥"+money);
	}

	@Override
	protected void initData() {
		
	}

	@Override
	protected void formatContent() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stored_detail:
			openActivity(StoreDetailsActivity.class,null);
			break;
		case R.id.btn_finish:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	public void offKeyboard() {
		// peekDecorView returns null before the window's decor exists; in that case there is no
		// window token and nothing is hidden.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
	
}
