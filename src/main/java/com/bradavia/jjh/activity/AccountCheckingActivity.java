/*
 * Shows a branch's cash-register bills split into four states, lets the user page between the
 * states with two arrows, and sends a reconciliation request for one selected unreconciled bill.
 * QuerySettlementBill fetches all four lists in one GET (request code 100). getNetData parses them
 * into the four lists and calls setXLV, which draws the list chosen by count along with its money
 * total. Tapping a row stores its index in location, and the confirm button posts that bill
 * (request code 200); on success the bills are fetched again. UI changes made from the network
 * callbacks go through mHandler by message number.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.XLV_Bill;
import com.bradavia.jjh.entity.Bill;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 收银对账
 * 
 */
public class AccountCheckingActivity extends BaseActivity implements View.OnClickListener, Asynce_NetWork.AsynceHttpInterface, XListView.IXListViewListener {
	private String TAG = "AccountCheckingActivity";
	private DateFormat datef;
	private XListView xlv_bill;
	private XLV_Bill adapter;
	private String time;
	private TextView tv_money, tv_billState, tv_billCls, tv_noBill, tv_account_settle;
	private RelativeLayout newProg; // 进度条
	/**
	 * location holds either this value or a zero-based index into the list on screen.
	 */
	private int DEFAULT_VALUES = -1; // 用来标记未选中账单的位置
	/**
	 * Index of the current state in billClses, kept in 0..3 by onClick and used by setXLV to pick
	 * the list.
	 */
	private int count = 0;
	private String[] billClses;
	private List<Bill> waitSettle_billes = new ArrayList<Bill>();// 待结算
	private List<Bill> checking_billes = new ArrayList<Bill>();// 未对账
	private List<Bill> checked_billes = new ArrayList<Bill>();// 已对账
	private List<Bill> settled_billes = new ArrayList<Bill>();// 已结算
	/**
	 * Zero-based row selected in the list on screen; SureAccount reads it as an index into
	 * checking_billes, the only list that shows the confirm button.
	 */
	private int location = DEFAULT_VALUES;
	/**
	 * Message numbers: 1 shows the progress overlay, 2 hides it and ends the pull-to-refresh, 3
	 * swaps the list for the empty text, 4 re-enables the confirm button that onClick disables.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				newProg.setVisibility(View.VISIBLE);
				break;
			case 2:
				newProg.setVisibility(View.GONE);
				onLoad();
				break;
			case 3:
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				break;
			case 4:// 对账请求返回后重新激活确认按钮
				tv_account_settle.setEnabled(true);
				break;
			}
		};
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_accountchecking);
		setTitleText("收银对账");
		setOnback(this);
	}

	@Override
	protected void initView() {
		// 日结汇总左右箭头
		ImageView iv_left = (ImageView) findViewById(R.id.iv_left);
		iv_left.setOnClickListener(this);
		ImageView iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setOnClickListener(this);
		// 合计
		tv_money = (TextView) findViewById(R.id.tv_money);
		// 账单类型，待结算，未对账，已对账，已结算
		tv_billState = (TextView) findViewById(R.id.tv_billState);
		// 标题显示的账单
		tv_billCls = (TextView) findViewById(R.id.tv_billCls);
		// 无数据显示
		tv_noBill = (TextView) findViewById(R.id.tv_noBill);
		// 未对账状态时的对账button
		tv_account_settle = (TextView) findViewById(R.id.tv_account_settle);
		tv_account_settle.setOnClickListener(this);
		// 结算列表
		xlv_bill = (XListView) findViewById(R.id.xlv_bill);
		// Only pull-to-refresh is used; all bills come in one response, so load-more stays off and
		// onLoadMore is empty.
		xlv_bill.setPullLoadEnable(false);
		xlv_bill.setPullRefreshEnable(true);
		xlv_bill.setXListViewListener(this);
		// 进度条
		newProg = (RelativeLayout) findViewById(R.id.newProg);
	}

	@Override
	protected void initData() {
		// The order must match the case numbers in setXLV and the JSON keys read in getNetData:
		// waitSettle, checking, checked, settled.
		billClses = new String[] { "待结算", "未对账", "已对账", "已结算" };// 账单状态
		// 从服务器获取账单数据
		QuerySettlementBill();
		// Progress stays visible until getNetData or requestDefeated sends message 2.
		mHandler.sendEmptyMessage(1);
		// 从系统中获取时间
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		xlv_bill.setRefreshTime(time);
	}

	@Override
	protected void formatContent() {
		xlv_bill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping the selected row again clears the selection; e.g. with row index 2
				// selected, tapping position 3 sets location back to -1.
				if (location == position - 1) {
					location = DEFAULT_VALUES;
				} else {
					location = position - 1; // 这里位置减一才为当前点击item的真正位置
				}
				// The adapter is given the index so it can colour that row; -1 means no row.
				adapter.SetPositionColor(location);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * Ends both list animations and stamps the refresh header with the current time.
	 */
	private void onLoad() {
		xlv_bill.stopRefresh();
		xlv_bill.stopLoadMore();
		datef = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
		time = datef.format(new Date());
		xlv_bill.setRefreshTime(time);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Adding the length before subtracting keeps the result non-negative: with count 0 and
			// four states, (0 + 4 - 1) % 4 = 3, so left wraps to the last state.
			count = (count + billClses.length - 1) % billClses.length;
			// The selection is dropped on every page change because row indexes belong to the
			// previous list.
			location = DEFAULT_VALUES;
			setXLV();
			break;
		case R.id.iv_right:
			count++;
			// Right wraps the other way: from 3, 4 % 4 = 0.
			count = count % billClses.length;
			location = DEFAULT_VALUES;
			setXLV();
			break;
		case R.id.tv_account_settle:// 对账
			// The button stays disabled until message 4, which SureAccount, getNetData and
			// requestDefeated all send, so a second tap cannot post another request while one is
			// pending.
			tv_account_settle.setEnabled(false);
			SureAccount();
			break;
		}
	}

	/**
	 * Redraws the screen for the state in count: it sets both titles, sums getSheetAmt over that
	 * state's bills into tv_money, and builds a new adapter over the list. An empty list hides the
	 * list view, shows tv_noBill and shows a total of 0.
	 */
	public void setXLV() {
		int countabs = Math.abs(count);
		// 标题显示的账单状态
		tv_billState.setText(billClses[countabs]);
		// 标题旁边的账单类型
		tv_billCls.setText(billClses[countabs] + "账单");
		double allMoney = 0;
		// Only case 1 (unreconciled) shows it again, and only when that list has bills.
		tv_account_settle.setVisibility(View.GONE); // 先隐藏对账按钮
		switch (countabs) {
		case 0:
			if (!waitSettle_billes.isEmpty()) {
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < waitSettle_billes.size(); i++) {
					allMoney += waitSettle_billes.get(i).getSheetAmt();
				}
				tv_money.setText("" + Tools.getDouble2(allMoney));
				adapter = new XLV_Bill(this, waitSettle_billes);
				xlv_bill.setAdapter(adapter);
			} else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money.setText("" + Tools.getDouble2(allMoney));
			}
			// setBill(true) is passed only for the pending-settlement state. When the list was
			// empty no new adapter is made, so the flag goes to the adapter left from an earlier
			// state, if there is one.
			if (adapter != null) {
				adapter.setBill(true);
			}
			break;
		case 1:
			if (!checking_billes.isEmpty()) {
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < checking_billes.size(); i++) {
					allMoney += checking_billes.get(i).getSheetAmt();
				}
				tv_money.setText("" + Tools.getDouble2(allMoney));
				tv_account_settle.setVisibility(View.VISIBLE);// 显示对账按钮
				adapter = new XLV_Bill(this, checking_billes);
				xlv_bill.setAdapter(adapter);
			} else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money.setText("" + Tools.getDouble2(allMoney));
			}
			if (adapter != null) {
				adapter.setBill(false);
			}
			break;
		case 2:
			if (!checked_billes.isEmpty()) {
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < checked_billes.size(); i++) {
					allMoney += checked_billes.get(i).getSheetAmt();
				}
				tv_money.setText("" + Tools.getDouble2(allMoney));
				adapter = new XLV_Bill(this, checked_billes);
				xlv_bill.setAdapter(adapter);
			} else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money.setText("" + Tools.getDouble2(allMoney));
			}
			if (adapter != null) {
				adapter.setBill(false);
			}
			break;
		case 3:
			if (!settled_billes.isEmpty()) {
				xlv_bill.setVisibility(View.VISIBLE);
				tv_noBill.setVisibility(View.GONE);
				for (int i = 0; i < settled_billes.size(); i++) {
					allMoney += settled_billes.get(i).getSheetAmt();
				}
				tv_money.setText("" + Tools.getDouble2(allMoney));
				adapter = new XLV_Bill(this, settled_billes);
				xlv_bill.setAdapter(adapter);
			} else {
				xlv_bill.setVisibility(View.GONE);
				tv_noBill.setVisibility(View.VISIBLE);
				tv_money.setText("" + Tools.getDouble2(allMoney));
			}
			if (adapter != null) {
				adapter.setBill(false);
			}
			break;
		}

	}

	/**
	 * 向服务器发送对账请求
	 */
	public void SureAccount() {
		// With nothing selected no request is sent; message 4 re-enables the button that onClick
		// disabled.
		if (location == DEFAULT_VALUES) {
			mHandler.sendEmptyMessage(4);
			Tools.showNewToast(this, "请选择结算的单号！");
		} else {
			String queryBillInfo = Constant.getBaseUrl() + "/master/branch_payapp_master!checkBill.action";
			RequestParams params = new RequestParams();
			// location indexes checking_billes because the confirm button is only visible in the
			// unreconciled state, and location resets on every state change and every reload.
			params.add("sheetNo", checking_billes.get(location).getSheetNo());
			params.add("operId", checking_billes.get(location).getOperId());
			// The reply arrives in getNetData or requestDefeated with code 200.
			Asynce_NetWork.asyncHttpPost(queryBillInfo, params, this, 200, this);
		}
	}

	/**
	 * 请求账单信息网络地址
	 */
	private void QuerySettlementBill() {
		// The branch number comes from the logged-in admin held by Constant; the reply is routed
		// with code 100.
		String url = Constant.getBaseUrl() + "/master/branch_payapp_master!queryBillInfo.action?branchNo=" + Constant.getAdmin().getBranchNo();
		Asynce_NetWork.asyncHttpGet(url, this, 100);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Every reply first hides the progress overlay and ends the refresh, whichever request it
		// answers.
		mHandler.sendEmptyMessage(2);
		Gson gson = new Gson();
		switch (requestCode) {
		case 100:
			Bill bill;
			JSONObject json = null;
			JSONArray waitSettle;
			JSONArray checking;
			JSONArray checked;
			JSONArray settled;
			try {
				json = new JSONObject(data);
				// A null data field is detected by text match. The break leaves the switch, so the
				// lists, the selection and setXLV's output keep their earlier contents and only
				// the empty view is shown.
				if (data.contains("\"data\":null")) {
					mHandler.sendEmptyMessage(3);
					break;
				} else {
					// All four lists are cleared before parsing, so a refresh replaces them rather
					// than appending. If parsing throws partway, the catch empties them again so
					// setXLV below shows no partial data.
					waitSettle_billes.clear();
					checking_billes.clear();
					checked_billes.clear();
					settled_billes.clear();
					// 获取json中的各类账单列表
					waitSettle = json.getJSONArray("waitSettle");
					for (int i = 0; i < waitSettle.length(); i++) {
						bill = gson.fromJson(waitSettle.getJSONObject(i).toString(), Bill.class);
						waitSettle_billes.add(bill);
					}

					checking = json.getJSONArray("checking");
					for (int i = 0; i < checking.length(); i++) {
						bill = gson.fromJson(checking.getJSONObject(i).toString(), Bill.class);
						checking_billes.add(bill);
					}

					checked = json.getJSONArray("checked");
					for (int i = 0; i < checked.length(); i++) {
						bill = gson.fromJson(checked.getJSONObject(i).toString(), Bill.class);
						checked_billes.add(bill);
					}

					settled = json.getJSONArray("settled");
					for (int i = 0; i < settled.length(); i++) {
						bill = gson.fromJson(settled.getJSONObject(i).toString(), Bill.class);
						settled_billes.add(bill);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LogUtils.i(TAG, "解析错误");
				waitSettle_billes.clear();
				checking_billes.clear();
				checked_billes.clear();
				settled_billes.clear();
				Tools.showNewToast(AccountCheckingActivity.this, getResources().getString(R.string.visit_http_fail));
			}
			// After a parse, whether it succeeded or failed, the selection is reset because rows
			// may have moved, and the current state is redrawn.
			location = DEFAULT_VALUES;
			setXLV();
			break;
		case 200:// 返回对账
			// The result is read by substring match on the raw text: code 0 means success and code
			// -1 an unknown bill number. Any other code only re-enables the button.
			if (data.contains("\"code\":\"0\"")) {
				// 此时说明请求成功，再次加载账单信息，刷新账单
				QuerySettlementBill();
				Tools.showNewToast(AccountCheckingActivity.this, "对账成功！");
			} else if (data.contains("\"code\":\"-1\"")) {// 账单号不存在
				Tools.showNewToast(this, "该账单号不存在！");
			}
			mHandler.sendEmptyMessage(4);
			break;
		default:
			break;
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		mHandler.sendEmptyMessage(2);
		mHandler.sendEmptyMessage(4);
		// Without a network only the network toast shows; with one, a failed bill query also
		// switches to the empty view.
		if (!Tools.isNetworkAvailable(this)) {
			Tools.showNewToast(this, "网络异常！");
		} else {
			switch (requestCode) {
			case 100:
				mHandler.sendEmptyMessage(3);
				Tools.showNewToast(AccountCheckingActivity.this, getResources().getString(R.string.visit_http_fail));
				break;
			case 200:// 对账请求失败时，恢复确认按钮的可点击（上面的 4）
				Tools.showNewToast(AccountCheckingActivity.this, getResources().getString(R.string.visit_http_fail));
				break;
			}
		}
	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh reuses the full query; its reply reaches getNetData, which ends the
		// refresh through message 2.
		QuerySettlementBill();
	}

	@Override
	public void onLoadMore() {
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
