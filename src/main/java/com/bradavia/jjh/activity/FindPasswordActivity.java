/*
 * Resets an account password from a phone number, a new password typed twice and an SMS code, and
 * the confirm control is enabled only while all four fields hold text. Tapping send-code checks
 * the phone, starts a one-second countdown through the Timer and handler, and posts a request
 * tagged 100; getNetData keeps the returned code in the code field. Tapping confirm checks the
 * phone, checks that both passwords match and that the typed code equals the stored one, then
 * posts a request tagged 200. A failed or refused code request resets the send-code control
 * through handler message 2.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 找回密码
 */
public class FindPasswordActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface{

	private EditText et_tel,et_passWord1,et_passWord2,et_code;
	private TextView bt_sure,tv_sendCode;
	private boolean isTelNull = true;
	private boolean isPassWordNull1 = true;
	private boolean isPassWordNull2 = true;
	private boolean isVerificationCodeNull = true;
	/**
	 * Countdown seconds; message 2 puts it back to 60 so the next countdown starts full.
	 */
	private int count = 60;
	/**
	 * code stays null until a request 100 succeeds, so confirm reports a wrong code if none has
	 * been fetched yet.
	 */
	private String tel,code;
	private Timer t;
	@SuppressLint("HandlerLeak") 
	private Handler handler = new Handler() {
		// Message 1 is a timer tick, 2 ends the countdown, and 100 hands tel and password back to
		// the caller with result code 100 and closes the screen.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				count--;
				if (count > 0) {
					tv_sendCode.setText(count+"秒后重试");
				} else {
					// Ending through message 2 lets the same reset run when the code request
					// fails.
					handler.sendEmptyMessage(2);
				}
				break;
			case 2:
				tv_sendCode.setText("发送验证码");
				tv_sendCode.setEnabled(true);
				tv_sendCode.setBackgroundResource(R.drawable.bt_bg_xml);
				// t is set by time() before any code request is posted, so each path that sends
				// message 2 has a timer to cancel.
				t.cancel();
				count = 60;
				break;
			case 100:
				Intent intent = new Intent();
				intent.putExtra("tel", et_tel.getText().toString());
				intent.putExtra("password", et_passWord1.getText().toString());
				setResult(100, intent);
				finish();
				break;
			default:
				break;
			}
		};
	};
	public void time(){
		t = new Timer();
		TimerTask tt = new TimerTask() {

			@Override
			public void run() {
				handler.sendEmptyMessage(1);
			}
		};
		// The first tick comes at once and then one every 1000 ms: a count of 60 shows 59
		// immediately, and the reset arrives on the sixtieth tick, about 59 seconds later.
		t.schedule(tt, 0, 1000);
	}
	@Override
	protected void onDestroy() {
		if (t != null) {
			t.cancel();
		}
		// Drops pending ticks so none of them reach the views after destroy.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
	@Override
	protected void setView() {
		setContentView(R.layout.activity_findpassword);
		setTitleText("找回密码");
		setOnback(this);
		tel = this.getIntent().getStringExtra("tel");
		if (tel == null) {
			tel = "";
		}
	}
	@Override
	protected void initView() {
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_passWord1 = (EditText) findViewById(R.id.et_passWord1);
		et_passWord2 = (EditText) findViewById(R.id.et_passWord2);
		et_code = (EditText) findViewById(R.id.et_code);
		bt_sure = (TextView) findViewById(R.id.bt_sure);
		bt_sure.setEnabled(false);
		tv_sendCode = (TextView) findViewById(R.id.tv_sendCode);
	}

	@Override
	protected void initData() {
		// A prefilled tel is shown and counted as filled only when Tools.isNumeric accepts it;
		// otherwise the field starts empty and isTelNull stays true.
		if (Tools.isNumeric(tel)) {
			et_tel.setText(tel);
			isTelNull = false;
		}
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
		et_passWord1.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				isPassWordNull1 = s.length()==0;
				isClick();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		et_passWord2.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				isPassWordNull2 = s.length()==0;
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
				isVerificationCodeNull = s.length()==0;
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
	public void isClick(){
		// Any one empty field disables confirm; this runs after each keystroke in any of the four
		// fields.
		if (isPassWordNull1||isPassWordNull2||isTelNull||isVerificationCodeNull) {
			bt_sure.setEnabled(false);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_false);
		}else{
			bt_sure.setEnabled(true);
			bt_sure.setBackgroundResource(R.drawable.bt_bg_xml);
		}
	}

	@Override
	protected void formatContent() {
		tv_sendCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The phone is valid only when it is exactly 11 characters and the trimmed text
				// passes Tools.isNumeric.
				if(et_tel.getText().length()!=11||!Tools.isNumeric(et_tel.getText().toString().trim())){
					new CustomDialog(FindPasswordActivity.this, "手机号输入错误", null, null, "我知道了", null, 0).showDialog();
				} else {
					// The control is disabled and the countdown started before the reply arrives,
					// so repeat taps are ignored while the request is pending.
					tv_sendCode.setEnabled(false);
					tv_sendCode.setBackgroundResource(R.drawable.bt_bg_false);
					time();
					RequestParams params1 = new RequestParams();
					params1.add("phone", et_tel.getText().toString());
					params1.add("type", "2");
					Asynce_NetWork.asyncHttpPost(Constant.getVerifyCode, params1, FindPasswordActivity.this, 100, FindPasswordActivity.this);
				}
			}
		});
		bt_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(et_tel.getText().length()!=11||!Tools.isNumeric(et_tel.getText().toString().trim())){
					new CustomDialog(FindPasswordActivity.this, "手机号输入错误", null, null, "我知道了", null, 0).showDialog();
				} else {
					if(!(et_passWord1.getText().toString()).equals(et_passWord2.getText().toString())){
						new CustomDialog(FindPasswordActivity.this, "两次密码输入不一致", null, null, "我知道了", null, 0).showDialog();
					}else{
						String eCode = et_code.getText().toString().trim()+"";
						// The typed code is compared with the one from the last successful request
						// 100; a null code never matches.
						if (!eCode.equals(code)) {
							new CustomDialog(FindPasswordActivity.this, "验证码输入错误", null, null, "我知道了", null, 0).showDialog();
						}else{
							RequestParams params3 = new RequestParams();
							params3.add("username", et_tel.getText().toString());
							params3.add("password", et_passWord1.getText().toString());
							// The phone number typed is sent as the username.
							Asynce_NetWork.asyncHttpPost(Constant.modifyPassword, params3, FindPasswordActivity.this, 200, FindPasswordActivity.this);
						}
					}
				}
			}
		});
	}
	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode == 100) {
			// Success is detected by the literal substring "code":"0" in the raw reply, before any
			// JSON parsing.
			if(data.contains("\"code\":\"0\"")){
				try {
					JSONObject j =new JSONObject(data);
					// The code comes from the reply's data field and is kept for the check made
					// when confirm is tapped.
					code = j.getString("data");
				} catch (Exception e) {
					Tools.showNewToast(this, "验证码获取出错");
				}
			}else{
				// A refused request ends the countdown at once so the user can ask for a code
				// again.
				handler.sendEmptyMessage(2);
				try {
					JSONObject j =new JSONObject(data);
					String message = j.getString("message");
					Tools.showNewToast(this, message);
				} catch (Exception e) {
					Tools.showNewToast(this, "验证码获取出错");
				}
			}
		} else if (requestCode == 200) {
			if(data.contains("\"code\":\"0\"")){
				try {
					// The handler is passed to the dialog; handler case 100 is the path that
					// returns tel and password to the caller.
					CustomDialog d = new CustomDialog(FindPasswordActivity.this, "修改成功", null, null, "去登录",handler, 7000);
					d.showDialog();
				} catch (Exception e) {
					
				}
			}else{
				try {
					JSONObject j =new JSONObject(data);
					String message = j.getString("message");
					Tools.showNewToast(this, message);
				} catch (Exception e) {
					Tools.showNewToast(this, "密码修改出错");
				}
			}
		}
	}
	@Override
	public void requestDefeated(int requestCode, String data) {
		if (requestCode == 100) {
			// A failed code request also resets the send-code control, while a failed password
			// change only shows a toast.
			Tools.showNewToast(this, "验证码获取失败，请重试");
			handler.sendEmptyMessage(2);
		}else if(requestCode == 200) {
			Tools.showNewToast(this, "密码修改失败");
		}
	}
}
