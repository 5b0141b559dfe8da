/*
 * Fetches the user agreement with a GET request (request code 100) and shows its "data" text.
 * getNetData checks for a success code by substring match on the raw response. On success it shows
 * the text; otherwise, or if parsing fails, it shows a toast.
 */
package com.bradavia.jjh.activity;

import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;

import org.json.JSONObject;

/**
 * @description: 用户协议
 */

public class UserAgreementActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface {

	private TextView tv_agreementContent;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_useragreement);
		setTitleText("用户协议");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tv_agreementContent = (TextView) findViewById(R.id.tv_agreementContent);
	}

	@Override
	protected void initData() {
		// Request code 100 is passed back to getNetData, which ignores it because this screen
		// makes only one request.
		Asynce_NetWork.asyncHttpGet(Constant.getUserAgreementInfo, this, 100);
	}

	@Override
	protected void formatContent() {
		
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success is detected by searching the raw text for "code":"0" rather than by parsing the
		// field, so the check depends on that exact spacing and quoting.
		if(data.contains("\"code\":\"0\"")) {
			// 请求成功
			try {
				JSONObject json = new JSONObject(data);
				String content = json.getString("data");
				tv_agreementContent.setText(content);
			} catch (Exception e) {
				// This toast appears when "data" is missing or the JSON is malformed, even though
				// the code was 0.
				Tools.showNewToast(this, "内容获取出错");
			}
		}else {
			try {
				JSONObject json = new JSONObject(data);
				// On any other code, the server's "message" is shown; if that field is missing,
				// the generic error toast is shown instead.
				String message = json.getString("message");
				Tools.showNewToast(this, message);
			} catch (Exception e) {
				Tools.showNewToast(this, "内容获取出错");
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(this, "链接失败，请检查网络");
	}

}
