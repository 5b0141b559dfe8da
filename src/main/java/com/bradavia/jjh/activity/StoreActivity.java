/*
 * Shows the stored-value account of the logged-in admin's branch. initData sends one POST with the
 * admin's token, username and branch number. getNetData fills the balance and minimum-amount views
 * from the reply. Tapping the detail text opens StoreDetailsActivity. The recharge and withdraw
 * buttons are hidden and only show a "not yet available" toast.
 */
package com.bradavia.jjh.activity;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 储值账户
 */
public class StoreActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {

	private TextView tv_balanceMoney;
	private TextView tv_creditMoney;
	/**
	 * Last parsed availableCzAmt; stays 0.0 until a reply with code "0" arrives.
	 */
	private double accout_blance;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_store);
		setTitleText("储值账户");
		setOnback(this);
	}

	@Override
	protected void initView() {
		tv_balanceMoney = (TextView) findViewById(R.id.tv_balanceMoney);
		tv_creditMoney = (TextView) findViewById(R.id.tv_creditMoney);
		TextView tv_stored_detail = (TextView) findViewById(R.id.tv_stored_detail);
		tv_stored_detail.setOnClickListener(this);
		Button btn_recharge = (Button) findViewById(R.id.btn_recharge);
		// Hidden, but the listener is still set, so making it visible again only needs this line
		// changed.
		btn_recharge.setVisibility(View.GONE);
		btn_recharge.setOnClickListener(this);
		Button btn_withdraw = (Button) findViewById(R.id.btn_withdraw);
		btn_withdraw.setOnClickListener(this);
		btn_withdraw.setVisibility(View.GONE);
	}

	@Override
	protected void initData() {
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// Request code 100 is the only code getNetData acts on.
		Asynce_NetWork.asyncHttpPost(Constant.searchAccount, params, this, 100,
				this);
	}

	@Override
	protected void formatContent() {

	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Success is a plain substring test, so a reply with other spacing around "code" is
		// ignored. Since requestDefeated is empty, any failure leaves both views showing their
		// layout text.
		if (requestCode == 100 && data.contains("\"code\":\"0\"")) {
			try {
				JSONObject dt = new JSONObject(data).getJSONObject("data");
				accout_blance = dt.getDouble("availableCzAmt");
				double minCzAmt = dt.getDouble("minCzAmt");
				// Zero or negative amounts keep the layout text; positive values print as Java
				// doubles, e.g. 100 shows as "100.0".
				if (accout_blance > 0) {
					tv_balanceMoney.setText(accout_blance + "");
				}
				if (minCzAmt > 0) {
					tv_creditMoney.setText(minCzAmt + "");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_stored_detail:
			openActivity(StoreDetailsActivity.class, null);
			break;
		case R.id.btn_recharge:// 充值
			Tools.showNewToast(getApplicationContext(), "暂未开通");
			break;
		case R.id.btn_withdraw:// 提现
			Tools.showNewToast(getApplicationContext(), "暂未开通");
			break;
		default:
			break;
		}
	}
}
