/*
 * Shows a phone-and-code login screen. The phone number can arrive as the "tel" extra, two text
 * watchers track whether each field is empty, and isClick makes the confirm button clickable only
 * when both fields hold text. The send-code button first checks for an 11-character number, then
 * disables itself and starts a Timer whose task posts to the handler once a second. The handler
 * counts down on the UI thread and restores the button when the count runs out, and onDestroy
 * stops the timer and drops any queued messages.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.bradavia.jjh.R;
import com.bradavia.jjh.view.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 快速登陆
 */
public class FastLoginActivity extends BaseActivity implements View.OnClickListener{

	private String tel;
	private EditText et_tel,et_code;
	private Button bt_sendCode,bt_sure;
	/**
	 * Seconds left in the resend countdown; it is reset to 60 when it reaches zero, so the next
	 * time() starts a full minute.
	 */
	private int count = 60;
	private boolean isTelNull = true;
	private boolean isCodeNull = true;
	
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		// Runs on the main thread for each timer tick. With count at 60, the first tick, scheduled
		// with no delay, shows 59, and the tick that brings it to 0 makes the button clickable
		// again, so it comes back after about 59 seconds.
		public void handleMessage(Message msg) {
			count--;
			if (count > 0) {
				bt_sendCode.setText(count+"秒后重试");
			} else {
				bt_sendCode.setText("发送验证码");
				bt_sendCode.setClickable(true);
				bt_sendCode.setBackgroundResource(R.drawable.bt_bg_xml);
				t.cancel();
				count = 60;
			}
		};
	};
	private Timer t;
	@Override
	protected void setView() {
		setContentView(R.layout.activity_fastlogin);
		setTitleText("快捷登录");
		setOnback(this);
		Bundle b = new Bundle();
		b = this.getIntent().getExtras();
		// A null tel leaves isTelNull true; any non-null value, even an empty one, marks the phone
		// field as filled.
		tel = b.getString("tel");
		if (tel == null) {
			tel = "";
		}else{
			isTelNull =false;
		}
	}

	@Override
	protected void initView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_tel.setText(tel);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_sendCode = (Button) findViewById(R.id.bt_sendCode);
		bt_sendCode.setOnClickListener(this);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		isClick();
	}
	/**
	 * Confirm is clickable only when neither flag reports an empty field; this runs once from
	 * initView and again after every text change.
	 */
	public void isClick(){
		if(isCodeNull||isTelNull){
			bt_sure.setClickable(false);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_false);
		}else{
			bt_sure.setClickable(true);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_xml);
		}
	}

	@Override
	protected void initData() {
		et_tel.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isTelNull = s.length()==0;
				isClick();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isCodeNull = s.length()==0;
				isClick();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
	}

	@Override
	protected void formatContent() {

	}
	
	public void time(){
		t = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		// Delay 0 and period 1000 ms give an immediate first tick and then one per second; the
		// Timer thread only posts messages and leaves view updates to the handler.
		t.schedule(tt, 0, 1000);
	}

	@Override
	protected void onDestroy() {
		if (t != null) {
			t.cancel();
		}
		// Clearing queued ticks after cancelling the timer keeps handleMessage from touching the
		// views of a destroyed activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_sure:
			// Only the length is checked here, so any 11-character input passes.
			if (et_tel.getText().length()!=11){
				new CustomDialog(FastLoginActivity.this, "手机号输入错误", null, null, "我知道了", null, 0).showDialog();
			} else {
				Bundle b = new Bundle();
				b.putString("tel", et_tel.getText().toString());
				openActivity(FastLoginActivity.class,b);
			}
			break;
		case R.id.bt_sendCode:
			if (et_tel.getText().length()!=11){
				new CustomDialog(FastLoginActivity.this, "手机号输入错误", null, null, "我知道了", null, 0).showDialog();
			}else{
				bt_sendCode.setClickable(false);
				bt_sendCode.setBackgroundResource(R.drawable.bt_bg_false);
				time();
			}
			break;

		default:
			break;
		}
	}
}
