/*
 * Shows the number of members for the signed-in branch. formatContent shows the spinner and posts
 * the stored token, username, platform "1" and branchNo. Each callback hides the spinner again.
 * The refresh label simply calls formatContent again. Any failure, whether a parse error or a
 * network error, shows 0.
 */
package com.bradavia.jjh.activity;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;

import org.json.JSONObject;

public class VipNoActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface {

	private TextView tv_vipNo;
	private RelativeLayout rl_progress;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_vipno);
		setTitleText("门店会员");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tv_vipNo = (TextView) findViewById(R.id.tv_vipNo);
		rl_progress = (RelativeLayout) findViewById(R.id.rl_progress);
		TextView tv_refresh = (TextView) findViewById(R.id.tv_refresh);
		tv_refresh.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Refresh reuses the same request path, so each tap sends a new POST while the
				// spinner is shown.
				formatContent();
			}
		});
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void formatContent() {
		// 显示加载图标
		rl_progress.setVisibility(View.VISIBLE);
		// 发送网络请求->获取门店会员数量
		RequestParams params = new RequestParams();
		// Constant.getAdmin() must already hold the signed-in user; the token, username and
		// branchNo all come from it.
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Request code 100 is not checked in getNetData because this screen has only one request.
		Asynce_NetWork.asyncHttpPost(Constant.getVipSize, params, this, 100, this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		try {
			JSONObject json = new JSONObject(data);
			JSONObject dataObj = json.getJSONObject("data");
			// The count is read from data.size; for example, {"data":{"size":12}} shows "12".
			int size = dataObj.getInt("size");
			tv_vipNo.setText(size + "");
		} catch (Exception e) {
			// A missing field or malformed JSON shows "0" instead of leaving the old value.
			tv_vipNo.setText("0");
		}
		// 影藏加载图标
		rl_progress.setVisibility(View.GONE);
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// A network failure also resets the count to "0", so a failed refresh does not keep a
		// stale number.
		tv_vipNo.setText("0");
		Tools.showNewToast(getApplication(), "网络链接失败");
		// 影藏加载图标
		rl_progress.setVisibility(View.GONE);
	}

}
