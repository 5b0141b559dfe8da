/*
 * Drives a supplier-browsing view that it does not own: the caller passes in the inflated view and
 * the activity, and zhipei must be called to bind widgets and start loading. Supplier categories
 * come from the local LitePal store and appear as a horizontal strip. Picking a category sends a
 * search request through Asynce_NetWork. Replies are parsed on a pool thread into a fresh list,
 * which is then copied into sup on the main thread. Handler message 2 is the shared end point for
 * success, a non-zero code and a failure: it hides the progress view, publishes sup to
 * Constant.buySup, and picks the list or the empty-state text.
 */
package com.bradavia.jjh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.SupplyActivity;
import com.bradavia.jjh.adapter.Caigou_sup_adapter;
import com.bradavia.jjh.adapter.SupCls_Adapter;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.view.XListView;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

public class RectionActivity implements SupCls_Adapter.MySupItemClickListener, Asynce_NetWork.AsynceHttpInterface,
		XListView.IXListViewListener {
	private View v;
	private Context context;
	private RecyclerView re_parentCls;
	private int position=0;
	private XListView listV;
	private Activity activity;
	private RelativeLayout jindu, rl_supplier;
	private TextView tv_noSupplier;
	private SupCls_Adapter rv_Adapter;// 一级供应商
	private Caigou_sup_adapter sup_Adapter;// 供应链
	private List<Supcust> sup=new ArrayList<>();//供应商
	private List<SupcustCls> parCls;//供应链父级(公共)
	private String index;//所属供应链总编号
	private Gson gson = new Gson();
	/**
	 * Message 2 fans out to 5 for an empty list, or to 3 (create or refresh the adapter) and then
	 * 4 (show the list).
	 */
	Handler handler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case 1:
				jindu.setVisibility(View.VISIBLE);
				rl_supplier.setVisibility(View.GONE);
				break;
			case 2:
				jindu.setVisibility(View.GONE);
				rl_supplier.setVisibility(View.VISIBLE);
				// Stores a reference to this same list, so later changes to sup are seen through
				// Constant.buySup as well.
				Constant.buySup = sup;
				if(sup.isEmpty()){
					handler.sendEmptyMessage(5);
				}else{
					handler.sendEmptyMessage(3);
					handler.sendEmptyMessage(4);
				}
				break;
			case 3: // 供应商列表
				if(context!=null){
					if (sup_Adapter != null) {
						sup_Adapter.notifyDataSetChanged();
					} else {
						sup_Adapter = new Caigou_sup_adapter(sup, context,activity);
						listV.setAdapter(sup_Adapter);
					}
				}
				break;
			case 4:
				tv_noSupplier.setVisibility(View.GONE);
				listV.setVisibility(View.VISIBLE);
				break;
			case 5:
				tv_noSupplier.setVisibility(View.VISIBLE);
				listV.setVisibility(View.GONE);
				break;
			}
		}
	};
	public RectionActivity(Context context,Activity activity,View v) {
		this.v=v;
		this.context=context;
		this.activity=activity;
		if(parCls!=null){
			parCls.clear();
		}else{
			parCls=new ArrayList<SupcustCls>();
		}
		// Loads every stored category row; the "全部" entry is added later by setView.
		parCls.addAll(DataSupport.findAll(SupcustCls.class));
	}

	/**
	 * startView must run first because setView uses re_parentCls. The new adapter highlights row 0
	 * ("全部"), so position and index go back to that row.
	 */
	public void zhipei() {
		startView();
		setView();
		position=0;
		index=parCls.get(0).getSupcustCls();
	}
	private void startView() {
		re_parentCls = (RecyclerView) v.findViewById(R.id.re_parentCls);
		LinearLayoutManager layoutManager = new LinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		re_parentCls.setLayoutManager(layoutManager);	
		listV = (XListView) v.findViewById(R.id.xlv_supplier);
		listV.setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true));
		listV.setPullRefreshEnable(true);
		listV.setPullLoadEnable(false);
		listV.setXListViewListener(this);
		jindu = (RelativeLayout) v.findViewById(R.id.jindu);
		tv_noSupplier = (TextView) v.findViewById(R.id.tv_noSupplier);
		rl_supplier = (RelativeLayout) v.findViewById(R.id.rl_supplier);
		
		// The first request has no condition, so all suppliers load before any category is picked.
		getSearchSupcust(null);
		listV.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent = new Intent(context, SupplyActivity.class);
				// The pull-refresh list puts one row ahead of the data, so position 1 maps to sup
				// index 0.
				intent.putExtra("sup", (Serializable) sup.get(arg2-1));
				context.startActivity(intent);
			}
		});
		tv_noSupplier.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				querySup();
			}
		});
	}

	private void setView() {
		// Inserts "全部" with code "001" only if it is not already first, so repeated zhipei calls
		// add no duplicates; this also guarantees that parCls.get(0) in zhipei succeeds.
		if (parCls.size()==0||!"全部".equals(parCls.get(0).getSupcustName())) {
			parCls.add(0, new SupcustCls("全部","001","0"));
		}
		rv_Adapter = new SupCls_Adapter(context, parCls, this);
		re_parentCls.setAdapter(rv_Adapter);
		} 
	@Override
	public void onItemClick(View view,int position) {
		// A tap on the selected category is ignored, so no duplicate request is sent.
		if (this.position != position) {
			this.position = position;
			rv_Adapter.setSelect(position);
			rv_Adapter.notifyDataSetChanged();
			index=parCls.get(position).getSupcustCls();
			querySup();
		}
	}

	private void getSearchSupcust(String con) { //查询供应商
		// Message 1 shows the progress view and hides the supplier area until message 2 arrives.
		handler.sendEmptyMessage(1);
		RequestParams params = new RequestParams();
		params.add("username", Constant.getAdmin().getUsername());
		params.add("token", Constant.getAdmin().getToken());
		params.add("supcustNo", Constant.getBranch().getDefaultYHBranchInfo());
		params.add("branchNo", Constant.getBranch().getBranchNo());
		params.add("platform", "1");
		params.add("condition", con);
		Asynce_NetWork.asyncHttpPost(Constant.searchSupcust,params, this,101, activity);
	}
	private void querySup() {
		// "001" is the code of the "全部" row, so that row and an empty index both search without a
		// condition.
		if(TextUtils.isEmpty(index)||"001".equals(index)){
			getSearchSupcust(null);
		}else{
			getSearchSupcust(index);
		}
	}

	@Override
	public void getNetData(int requestCode, final String data) {
		// Success is found by a plain substring match on "code":"0" rather than by parsing; any
		// other reply keeps the current rows and just ends loading.
		if(data.contains("\"code\":\"0\"")){
			ThreadPoolManager.getInstance().executeTask(new Runnable() {//网络数据解析
				@Override
				public void run() {
					final List<Supcust> rows = new ArrayList<>();
					try {
						JSONArray json = new JSONObject(data).getJSONArray("data");
						for (int i = 0; i < json.length(); i++) {
							Supcust entity = gson.fromJson(json.getJSONObject(i).toString(),Supcust.class);
							rows.add(entity);
							// Also records each supplier's minimum delivery amount in a shared map
							// keyed by supplier number; a later duplicate number overwrites the
							// earlier one.
							Constant.supllyMinDeliveryMomey.put(entity.getSupcustNo(),entity.getMinDeliveryMomey());
						}
						showRows(rows);
					} catch (Exception e) {
						// On a parse error the rows read so far are still shown, for example 3 of
						// 5 if the fourth entry fails.
						showRows(rows);
						e.printStackTrace();
					}
				}
			});
		}else{
			handler.sendEmptyMessage(2);
		}
	}

	private void showRows(final List<Supcust> rows) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// sup is replaced only on the main thread because the adapter reads it; the worker
				// thread builds its own list instead.
				sup.clear();
				sup.addAll(rows);
				if (sup_Adapter != null) {
					sup_Adapter.notifyDataSetChanged();
				}
				handler.sendEmptyMessage(2);
			}
		});
	}

	@Override
	public void onRefresh() {
		querySup(); // 刷新
		// Stops the pull indicator at once rather than waiting for the reply, and stamps the time,
		// e.g. "14:05:09".
		onLoad();
	}

	@Override
	public void onLoadMore() {
	}
	private void onLoad() {
		listV.stopRefresh();
		listV.stopLoadMore();
		@SuppressLint("SimpleDateFormat") DateFormat datef = new SimpleDateFormat(
				"HH:mm:ss", Locale.getDefault());
		String time = datef.format(new Date());
		listV.setRefreshTime(time);
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		// On failure the earlier rows stay in place; only the loading state ends and the
		// empty-state choice is made again.
		handler.sendEmptyMessage(2);
	}

}
