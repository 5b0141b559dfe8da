/*
 * Lists the account's stored-value flow entries in pages. Entries arrive through one POST per
 * page, and page numbers start at 0. Each reply is parsed with Gson into AccountFlow objects,
 * which are appended to the flows list that the adapter displays. Pull-down clears the list and
 * reloads page 0. Pull-up moves to the next page, and a failed request steps the page number back.
 */
package com.bradavia.jjh.activity;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.StoreDetailsAdapter;
import com.bradavia.jjh.entity.AccountFlow;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.XListView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 储值明细
 */
public class StoreDetailsActivity extends BaseActivity implements
		Asynce_NetWork.AsynceHttpInterface, XListView.IXListViewListener {

	/**
	 * Shared with the adapter and appended across pages; only onRefresh empties it.
	 */
	private List<AccountFlow> flows = new ArrayList<AccountFlow>();
	@SuppressLint("SimpleDateFormat")
	private DateFormat datef = new SimpleDateFormat("HH:mm:ss");
	private XListView xlv_details;
	private StoreDetailsAdapter adapter;
	private Gson gson = new Gson();
	/**
	 * Zero-based number of the last requested page.
	 */
	private int page = 0;

	@Override
	protected void setView() {
		setContentView(R.layout.activity_storedetails);
		setTitleText("储值明细");
		setOnback(this);
	}

	@Override
	protected void initView() {
		xlv_details = (XListView) findViewById(R.id.xlv_details);
		xlv_details.setPullLoadEnable(true);
		xlv_details.setPullRefreshEnable(true);
		xlv_details.setXListViewListener(this);
	}

	@Override
	protected void initData() {
		adapter = new StoreDetailsAdapter(this, flows);
		xlv_details.setAdapter(adapter);

		getAccountFlow(page);
	}

	/**
	 * 获取储值明细
	 */
	private void getAccountFlow(int page) {
		// The parameter shadows the field; callers always pass the current field value.
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("pageNo", page + "");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.getAccountFlow, params, this,
				100, this);

	}

	@Override
	protected void formatContent() {
		xlv_details.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	public void getNetData(int requestCode, String data) {
		// Any parse failure, including a missing "data" array, is logged and handled as a failed
		// request.
		try {
			JSONObject dt = new JSONObject(data);

			JSONArray arrays = dt.getJSONArray("data");
			// A short page is taken as the last one. For example, 7 rows disables pull-up, but
			// exactly 20 keeps it enabled, so the next load returns 0 rows and disables it then.
			if (arrays.length() < 20) {
				xlv_details.setPullLoadEnable(false);
			}
			for (int i = 0; i < arrays.length(); i++) {
				JSONObject object = arrays.getJSONObject(i);
				AccountFlow act = gson.fromJson(object.toString(),
						AccountFlow.class);
				flows.add(act);
			}
			// Notifies once after all rows of the page are appended.
			adapter.notifyDataSetChanged();
			onLoad();
		} catch (Exception e) {
			e.printStackTrace();
			requestDefeated(requestCode, data);
		}

	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		Tools.showNewToast(getApplication(), "加载失败");
		// Steps back so the next pull-up requests the same page again; page 0 stays at 0.
		if (page > 0) {
			page--;
		}
		onLoad();
	}

	// 下拉刷新
	@Override
	public void onRefresh() {
		// The list is emptied before the request, so a failed refresh leaves it empty.
		flows.clear();
		page = 0;
		getAccountFlow(page);
		// Re-enables pull-up that an earlier short page switched off.
		xlv_details.setPullLoadEnable(true);
	}

	// 上滑自动加载
	@Override
	public void onLoadMore() {
		// Incremented before the request; requestDefeated undoes it on failure.
		page++;
		getAccountFlow(page);
	}

	/**
	 * Stops both indicators, since it does not know which gesture started the load.
	 */
	private void onLoad() {
		xlv_details.stopRefresh();
		xlv_details.stopLoadMore();
		xlv_details.setRefreshTime(datef.format(new Date()));
	}
}
