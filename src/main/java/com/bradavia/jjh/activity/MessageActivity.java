/*
 * Lists the branch's notices, clears them all on request, and opens the order behind an order
 * notice. formatContent posts a list request, and getNetData routes replies by request code: 100
 * list, 200 delete, 300 order lookup; 400 mark-read replies fall through unhandled. After each
 * list load, setVisible marks unread notices as read and switches between the list and the empty
 * view. handler message 100 runs deleteMessage, and message 200 after a successful delete reloads
 * the list, so messages and dialog are shared across these steps.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.MessageAdapter;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.entity.Notice;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CustomDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 消息中心
 */
public class MessageActivity extends BaseActivity implements Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {
	private ListView lv_message;
	private Gson gson = new Gson();
	private List<Notice> messages = new ArrayList<Notice>();
	private LinearLayout ll_noMessage;
	private Dialog dialog;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_message);
		setTitleText("消息中心");
		setOnback(this);
	}

	@Override
	protected void initView() {
		TextView tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setOnClickListener(this);
		
		lv_message = (ListView) findViewById(R.id.lv_message);
		ll_noMessage = (LinearLayout) findViewById(R.id.ll_noMessage);
	}

	@Override
	protected void initData() {
		// Created here because formatContent and seeDetail call show() on it without a null check,
		// so initData must run before either.
		dialog = createLoadingDialog(this, "请稍后...");
	}

	@Override
	protected void formatContent() {
		dialog.show();
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("platform", "1");
		params.add("branchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findNotice, params, this, 100, this);
	}

	@Override
	public void getNetData(int requestCode, String data) {
		if (requestCode == 100) {
			findNotice_callback(data);
		} else if (requestCode == 200) {
			// Success is read from a substring match for "code":"0" in the raw reply rather than
			// from parsed JSON; a match sends handler message 200, which calls formatContent to
			// reload the list.
			if (data.contains("\"code\":\"0\"")) {
				Tools.showNewToast(getApplication(), "消息删除成功");
				handler.sendEmptyMessage(200);
			} else {
				Tools.showNewToast(getApplication(), "消息删除出错");
			}
		} else if (requestCode == 300) {
			searchMasterOrder_callback(data);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplication(), "链接服务器失败，请检查网络");
		if (requestCode == 100) {
			// A failed list load still goes through setVisible, which dismisses the dialog and
			// shows whatever messages were kept from the last successful load.
			setVisible();
		} else if (requestCode == 300) {

			dialog.dismiss();
		}
	}

	private void setVisible() {
		if (dialog != null) {
			dialog.dismiss();
		}

		// Runs on every list display, so showing the list also reports its unread notices as read
		// to the server.
		readAllMessage();

		if (messages.isEmpty()) {
			lv_message.setVisibility(View.GONE);
			ll_noMessage.setVisibility(View.VISIBLE);
		} else {
			lv_message.setVisibility(View.VISIBLE);
			ll_noMessage.setVisibility(View.GONE);
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 100) {
				deleteMessage();
			} else if (msg.what == 200) {
				formatContent();
			}
		};
	};

	// 删除消息
	private void deleteMessage() {
		if (!messages.isEmpty()) {
			StringBuffer sb = new StringBuffer();

			if (!messages.isEmpty()) {
				for (Notice notice : messages) {
					// Every listed notice is sent, read or not. The joined list ends with a comma
					// that is cut below, e.g. "A1,A2," becomes "A1,A2".
					sb.append(notice.getNoticeNo() + ",");
				}
			}

			if (!TextUtils.isEmpty(sb)) {
				String noticeNos = sb.toString().substring(0,
						sb.toString().length() - 1);
				RequestParams params = new RequestParams();
				params.add("username", Constant.getAdmin().getUsername());
				params.add("token", Constant.getAdmin().getToken());
				params.add("platform", "1");
				params.add("receiveNo", Constant.getBranch().getBranchNo());
				params.add("noticeNo", noticeNos);
				// State "2" is sent when clearing; findNotice_callback keeps only states 1 and 3,
				// so cleared notices drop out on the reload.
				params.add("state", "2");
				Asynce_NetWork.asyncHttpPost(Constant.updateNoticeState, params,
						this, 200, this);
			}
		}
	}

	public void seeDetail( final String noticeType, final String data) {
		// Only notice type "3" leads to an order: data is its sheet number, looked up with request
		// code 300; other types just show a not-open toast.
		if ("3".equals(noticeType)) {
			if (TextUtils.isEmpty(data)) {
				Tools.showNewToast(getApplication(), "获取订单号失败");
			}else {
				dialog.show();
				RequestParams params = new RequestParams();
				params.add("token", Constant.getAdmin().getToken());
				params.add("username", Constant.getAdmin().getUsername());
				params.add("platform", "1");
				params.add("sheetNo", data);
				params.add("branchNo", Constant.getAdmin().getBranchNo());
				Asynce_NetWork.asyncHttpPost(Constant.searchMasterOrder, params,
						this, 300, this);
			}
		}else {
			Tools.showNewToast(getApplication(), "暂未开放");
		}

	}

	// 将全部通知设为已读
	private void readAllMessage() {
		if (!messages.isEmpty()) {
			StringBuffer sb = new StringBuffer();

			if (!messages.isEmpty()) {
				for (Notice notice : messages) {
					// messages holds only states 1 and 3, so here only state-1 notices are
					// collected; if none are, no request is sent.
					if ("1".equals(notice.getState())
							|| "0".equals(notice.getState())) {
						sb.append(notice.getNoticeNo() + ",");
					}
				}
			}

			if (!TextUtils.isEmpty(sb)) {
				// Example: A1 (state 1), A2 (state 3), A3 (state 1) build "A1,A3,", trimmed to
				// "A1,A3".
				String noticeNos = sb.toString().substring(0,
						sb.toString().length() - 1);
				RequestParams params = new RequestParams();
				params.add("username", Constant.getAdmin().getUsername());
				params.add("token", Constant.getAdmin().getToken());
				params.add("platform", "1");
				params.add("receiveNo", Constant.getBranch().getBranchNo());
				params.add("noticeNo", noticeNos);
				params.add("state", "3");
				// getNetData has no branch for code 400, so the reply is ignored; a failure only
				// shows the network toast.
				Asynce_NetWork.asyncHttpPost(Constant.updateNoticeState, params,
						this, 400, this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_delete:
			 if (!messages.isEmpty()) {
				 CustomDialog dialog = new CustomDialog(this, "确定清空全部消息？", null, "取消", "确定", handler, 7000);
				 dialog.showDialog();
			}

			break;

		}
	}

	private void searchMasterOrder_callback(String data) {
		try {
			JSONArray arrays = new JSONObject(data).getJSONArray("data");
			// 只处理第一条订单
			if (arrays.length() > 0) {
				JSONObject object = arrays.getJSONObject(0);
				Master master = gson.fromJson(object.toString(), Master.class);
				
				// Stored Master rows with the same order number are removed before saving, so the
				// local table keeps one copy per order.
				DataSupport.deleteAll(Master.class, "orderno = ?",
						master.getOrderNo());
				master.save();

				Intent intent;
				// States 3 and 5 open B2BReceiveActivity and every other state opens
				// B2BOrderDetailActivity, both receiving the Master as the "master" extra.
				if (!"3".equals(master.getOrderState())
						&& !"5".equals(master.getOrderState())) {
					intent = new Intent(MessageActivity.this,
							B2BOrderDetailActivity.class);
				} else {
					intent = new Intent( MessageActivity.this,
							B2BReceiveActivity.class);
				}
				intent.putExtra("master", master);
				startActivity(intent);

			}
		} catch (Exception e) {
			Tools.showNewToast(getApplication(), "查询订单出错");
		} finally{
			dialog.dismiss();
		}
	}

	private void findNotice_callback(String data) {
		messages.clear();
		try {
			JSONArray arrays = new JSONObject(data).getJSONArray("data");
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				Notice notice = gson.fromJson(object.toString(), Notice.class);
				// States 1 and 3 are kept; 3 is the state readAllMessage sends when marking
				// notices read.
				if ("1".equals(notice.getState())
						|| "3".equals(notice.getState())) {
					messages.add(notice);
				}
			}

			if (!messages.isEmpty()) {
				Collections.sort(messages, new Comparator<Notice>() {
					@Override
					public int compare(Notice lhs, Notice rhs) {
						// Compares createDate as strings with rhs first, giving descending order;
						// String.valueOf turns a null date into "null" rather than throwing.
						return String.valueOf(rhs.getCreateDate())
								.compareTo(
										String.valueOf(lhs.getCreateDate()));
					}
				});
				MessageAdapter adapter = new MessageAdapter(this, messages);
				lv_message.setAdapter(adapter);
			}
		} catch (Exception e) {
			// 解析失败时按已取得的消息显示
		} finally{
			// Runs even when parsing throws, so the dialog is dismissed and the view chosen from
			// whatever notices were added before the error.
			setVisible();
		}
	}
}
