/*
 * Builds a dashboard of shortcut tiles and order-count badges, and routes taps either to other
 * activities or, through the host activity, to other pages. onCreateView inflates and binds the
 * views; then each onStart sends two network posts, whose replies come back to getNetData tagged
 * with a request code. onStart also runs two background tasks that count locally stored orders
 * into the two five-slot arrays. Each task then posts a message (1 for CustomerOrder counts, 2 for
 * Master counts) to the handler, which copies the counts into the badge views. The host activity
 * must implement FromFragmentAll.
 */
package com.bradavia.jjh.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.AccountCheckingActivity;
import com.bradavia.jjh.activity.B2BIndentActivity;
import com.bradavia.jjh.activity.B2COrderActivity;
import com.bradavia.jjh.activity.CouponActivity;
import com.bradavia.jjh.activity.IntegralActivity;
import com.bradavia.jjh.activity.MessageActivity;
import com.bradavia.jjh.activity.ReturnOrderActivity;
import com.bradavia.jjh.activity.StoreActivity;
import com.bradavia.jjh.activity.WxGoodsManagerActivity;
import com.bradavia.jjh.entity.CustomerOrder;
import com.bradavia.jjh.entity.Master;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ThreadPoolManager;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.CallDialog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * Acts as its own click listener for every tile and as the callback for both network requests,
 * told apart by request codes 100 and 200.
 */
public class FragmentAll extends Fragment implements Asynce_NetWork.AsynceHttpInterface, View.OnClickListener {
	/**
	 * Badge text views are filled from the count arrays; tv_tel and tv_name are filled only by the
	 * reply to request 100.
	 */
	private TextView tv_b2c_dsh, tv_b2c_dqh, tv_b2c_shz, tv_b2c_ywc, tv_b2c_yqx, tv_b2b_dfk, tv_b2b_dsh, tv_b2b_ywc, tv_b2b_thd, tv_b2b_yqx, tv_name, tv_tel, tv_seeOrder;
	/**
	 * Reused by each tile tap; only the most recently launched intent is held.
	 */
	private Intent intent;
	private LinearLayout ll_ywy, ll_tel;
	/**
	 * Index 0..4 matches the five B2B badges in handler order; written on a pool thread and read
	 * on the handler's thread after message 2 arrives.
	 */
	private int[] b2bOrderNumber = new int[5];
	/**
	 * Index 0..4 matches the five B2C badges; filled off the main thread and read only after
	 * message 1.
	 */
	private int[] b2cOrderNumber = new int[5];
	/**
	 * Set by a cast in onCreateView, so a host activity that does not implement FromFragmentAll
	 * fails there with ClassCastException.
	 */
	private FromFragmentAll mainActivity;
	private ImageView iv_message;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The null root means the layout's own root params are not applied against container.
		View v = inflater.inflate(R.layout.fragment_all, null);
		// Views must be bound here before onStart runs, because onStart touches iv_message at
		// once.
		initView(v);
		mainActivity = (FromFragmentAll) getActivity();
		return v;
	}

	private void initView(View v) {
		ImageView iv = (ImageView) v.findViewById(R.id.iv_back);
		// The back arrow is hidden, since this screen is a top-level page.
		iv.setVisibility(View.GONE);
		TextView tv = (TextView) v.findViewById(R.id.tv_title);
		tv.setText("全部功能");
		iv_message = (ImageView) v.findViewById(R.id.iv_message);
		iv_message.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Tools.setOpenActivity(getActivity(), MessageActivity.class);
			}
		});
		ll_ywy = (LinearLayout) v.findViewById(R.id.ll_ywy);
		ll_tel = (LinearLayout) v.findViewById(R.id.ll_tel);
		ll_tel.setOnClickListener(this);
		tv_name = (TextView) v.findViewById(R.id.tv_name);
		tv_seeOrder = (TextView) v.findViewById(R.id.tv_seeOrder);
		tv_seeOrder.setOnClickListener(this);
		tv_tel = (TextView) v.findViewById(R.id.tv_tel);
		FrameLayout fl_b2c_dsh = (FrameLayout) v.findViewById(R.id.fl_b2c_dsh);
		fl_b2c_dsh.setOnClickListener(this);
		FrameLayout fl_b2c_dqh = (FrameLayout) v.findViewById(R.id.fl_b2c_dqh);
		fl_b2c_dqh.setOnClickListener(this);
		FrameLayout fl_b2c_shz = (FrameLayout) v.findViewById(R.id.fl_b2c_shz);
		fl_b2c_shz.setOnClickListener(this);
		FrameLayout fl_b2c_ywc = (FrameLayout) v.findViewById(R.id.fl_b2c_ywc);
		fl_b2c_ywc.setOnClickListener(this);
		FrameLayout fl_b2c_yqx = (FrameLayout) v.findViewById(R.id.fl_b2c_yqx);
		fl_b2c_yqx.setOnClickListener(this);
		tv_b2c_dsh = (TextView) v.findViewById(R.id.tv_b2c_dsh);
		tv_b2c_dqh = (TextView) v.findViewById(R.id.tv_b2c_dqh);
		tv_b2c_shz = (TextView) v.findViewById(R.id.tv_b2c_shz);
		tv_b2c_ywc = (TextView) v.findViewById(R.id.tv_b2c_ywc);
		tv_b2c_yqx = (TextView) v.findViewById(R.id.tv_b2c_yqx);
		LinearLayout ll_stockManage = (LinearLayout) v.findViewById(R.id.ll_stockManage);
		ll_stockManage.setOnClickListener(this);
		LinearLayout ll_goodsManage = (LinearLayout) v.findViewById(R.id.ll_goodsManage);
		ll_goodsManage.setOnClickListener(this);
		LinearLayout ll_billChecking = (LinearLayout) v.findViewById(R.id.ll_billChecking);
		ll_billChecking.setOnClickListener(this);
		LinearLayout ll_gkpj = (LinearLayout) v.findViewById(R.id.ll_gkpj);
		ll_gkpj.setOnClickListener(this);
		LinearLayout ll_yybb = (LinearLayout) v.findViewById(R.id.ll_yybb);
		ll_yybb.setOnClickListener(this);
		LinearLayout ll_wxsy = (LinearLayout) v.findViewById(R.id.ll_wxsy);
		ll_wxsy.setOnClickListener(this);
		FrameLayout fl_b2b_dfk = (FrameLayout) v.findViewById(R.id.fl_b2b_dfk);
		fl_b2b_dfk.setOnClickListener(this);
		FrameLayout fl_b2b_dsh = (FrameLayout) v.findViewById(R.id.fl_b2b_dsh);
		fl_b2b_dsh.setOnClickListener(this);
		FrameLayout fl_b2b_ywc = (FrameLayout) v.findViewById(R.id.fl_b2b_ywc);
		fl_b2b_ywc.setOnClickListener(this);
		FrameLayout fl_b2b_yqx = (FrameLayout) v.findViewById(R.id.fl_b2b_yqx);
		fl_b2b_yqx.setOnClickListener(this);
		FrameLayout fl_b2b_thd = (FrameLayout) v.findViewById(R.id.fl_b2b_thd);
		fl_b2b_thd.setOnClickListener(this);
		tv_b2b_dfk = (TextView) v.findViewById(R.id.tv_b2b_dfk);
		tv_b2b_dsh = (TextView) v.findViewById(R.id.tv_b2b_dsh);
		tv_b2b_ywc = (TextView) v.findViewById(R.id.tv_b2b_ywc);
		tv_b2b_yqx = (TextView) v.findViewById(R.id.tv_b2b_yqx);
		tv_b2b_thd = (TextView) v.findViewById(R.id.tv_b2b_thd);
		LinearLayout ll_tp = (LinearLayout) v.findViewById(R.id.ll_tp);
		ll_tp.setOnClickListener(this);
		LinearLayout ll_zp = (LinearLayout) v.findViewById(R.id.ll_zp);
		ll_zp.setOnClickListener(this);
		LinearLayout ll_hotActivity = (LinearLayout) v.findViewById(R.id.ll_hotActivity);
		ll_hotActivity.setOnClickListener(this);
		LinearLayout ll_accountBalance = (LinearLayout) v.findViewById(R.id.ll_accountBalance);
		ll_accountBalance.setOnClickListener(this);
		LinearLayout ll_integral = (LinearLayout) v.findViewById(R.id.ll_integral);
		ll_integral.setOnClickListener(this);
		LinearLayout ll_coupon = (LinearLayout) v.findViewById(R.id.ll_coupon);
		ll_coupon.setOnClickListener(this);
		TextView tv_integral = (TextView) v.findViewById(R.id.tv_integral);
		// When Constant.client is "1", the integral tile gets a different caption; any other value
		// keeps the caption from the layout.
		if ("1".equals(Constant.client)) {
			tv_integral.setText("我的云币");
		}
	}

	/**
	 * Shows a count as a badge, or hides the badge when the count is zero or negative; for
	 * example, 3 shows "3" and 0 sets GONE.
	 */
	private void setCircleTextView(int number, TextView tv) {
		if (number > 0) {
			tv.setText(number + "");
			tv.setVisibility(View.VISIBLE);
		} else {
			tv.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_tel:
			// The phone text is empty until request 100 succeeds, so a tap before then does
			// nothing.
			if (!TextUtils.isEmpty(tv_tel.getText().toString())) {
				new CallDialog(getActivity(), tv_name.getText().toString(), null, tv_tel.getText().toString()).showDialog();
			}
			break;
		case R.id.tv_seeOrder:// 业务员推荐
			// All five B2C tiles and the B2B status tiles open the same activity per channel,
			// differing only in the "title" extra.
			intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "业务员推荐");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2c_dsh:
			intent = new Intent(getActivity(), B2COrderActivity.class);
			intent.putExtra("title", "待送货");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2c_dqh:
			intent = new Intent(getActivity(), B2COrderActivity.class);
			intent.putExtra("title", "待取货");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2c_shz:
			intent = new Intent(getActivity(), B2COrderActivity.class);
			intent.putExtra("title", "送货中");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2c_ywc:
			intent = new Intent(getActivity(), B2COrderActivity.class);
			intent.putExtra("title", "已完成");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2c_yqx:
			intent = new Intent(getActivity(), B2COrderActivity.class);
			intent.putExtra("title", "已取消");
			getActivity().startActivity(intent);
			break;
		// These tiles only show a toast and open nothing.
		case R.id.ll_stockManage:
			Tools.showNewToast(getActivity(), "功能正在完善");
			break;
		case R.id.ll_goodsManage:
			Tools.setOpenActivity(getActivity(), WxGoodsManagerActivity.class);
			break;
		case R.id.ll_billChecking:
			Tools.setOpenActivity(getActivity(), AccountCheckingActivity.class);
			break;
		case R.id.ll_gkpj:
			Tools.showNewToast(getActivity(), "功能正在完善");
			break;
		case R.id.ll_yybb:
			Tools.showNewToast(getActivity(), "功能正在完善");
			break;
		case R.id.ll_wxsy:
			Tools.showNewToast(getActivity(), "功能正在完善");
			break;
		case R.id.fl_b2b_dfk:
			intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "待付款");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2b_dsh:
			intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "待收货");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2b_ywc:
			intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "已完成");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2b_yqx:
			intent = new Intent(getActivity(), B2BIndentActivity.class);
			intent.putExtra("title", "已取消");
			getActivity().startActivity(intent);
			break;
		case R.id.fl_b2b_thd:
			Tools.setOpenActivity(getActivity(), ReturnOrderActivity.class);
			break;
		case R.id.ll_tp:
			// The page and type pairs go to the host: (1,1) here, (1,2) for ll_zp and (0,0) for
			// ll_hotActivity.
			mainActivity.toFragment(1, 1);
			break;
		case R.id.ll_zp:
			mainActivity.toFragment(1, 2);
			break;
		case R.id.ll_hotActivity:
			mainActivity.toFragment(0, 0);
			break;
		case R.id.ll_accountBalance:
			Tools.setOpenActivity(getActivity(), StoreActivity.class);
			break;
		case R.id.ll_integral:
			Tools.setOpenActivity(getActivity(), IntegralActivity.class);
			break;
		case R.id.ll_coupon:
			Tools.setOpenActivity(getActivity(), CouponActivity.class);
			break;
		}
	}

	/**
	 * Runs on every start, so counts and the message icon are refreshed each time the screen
	 * returns to the foreground.
	 */
	@Override
	public void onStart() {
		super.onStart();
		RequestParams params = new RequestParams();
		params.add("token", Constant.getAdmin().getToken());
		params.add("username", Constant.getAdmin().getUsername());
		params.add("platform", "1");
		params.add("branchNo", Constant.getAdmin().getBranchNo());
		// The reply arrives in getNetData with requestCode 100.
		Asynce_NetWork.asyncHttpPost(Constant.findSalesManInfo, params, this, 100, getActivity());
		// Resets the icon first, so an earlier "has messages" image is cleared unless reply 200
		// finds a matching notice again.
		iv_message.setImageResource(R.drawable.message_no);
		RequestParams params1 = new RequestParams();
		params1.add("username", Constant.getAdmin().getUsername());
		params1.add("token", Constant.getAdmin().getToken());
		params1.add("platform", "1");
		// This uses Constant.getBranch(), while the first request takes branchNo from
		// Constant.getAdmin().
		params1.add("branchNo", Constant.getBranch().getBranchNo());
		Asynce_NetWork.asyncHttpPost(Constant.findNotice, params1, this, 200, getActivity());
		// Both counting tasks read the local database off the main thread. The handler message is
		// sent only after counting finishes, so the handler sees complete arrays.
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				getB2COrderCount();
				handler.sendEmptyMessage(1);
			}
		});
		ThreadPoolManager.getInstance().executeTask(new Runnable() {
			@Override
			public void run() {
				getB2BOrderCount();
				handler.sendEmptyMessage(2);
			}
		});
	}

	/**
	 * Resets the five counters, then classifies each locally stored Master by order state, pay
	 * way, account flag and approval flag. In slots 0 and 1, the two pay-way branches exclude each
	 * other (pay way 4 splits on codPayAmt <= 0 versus > 0). Slot 0 needs account flag 0 or 3, or
	 * approval 0. Slot 1 needs account flag 1 or 2, or approval 1. So a state-1 order adds to at
	 * most one of those slots. States 7, 8 and 9 add to both slot 2 and slot 4. For example, a
	 * state-8 order raises both.
	 */
	private void getB2BOrderCount() {
		b2bOrderNumber[0] = 0;// 待付款
		b2bOrderNumber[1] = 0;// 待收货
		b2bOrderNumber[2] = 0;// 已完成
		b2bOrderNumber[3] = 0;// 已取消
		b2bOrderNumber[4] = 0;// 退货
		List<Master> masters = DataSupport.findAll(Master.class);
		// An empty or null table leaves all counters at zero, which hides every badge.
		if (masters != null && !masters.isEmpty()) {
			for (Master master : masters) {
				if ("1".equals(master.getOrderState())) {// 待付款
					if (("1".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() <= 0)) && ("0".equals(master.getAcctFlag()) || "3".equals(master.getAcctFlag()))) {
						b2bOrderNumber[0]++;
					}
					if (("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() > 0)) && "0".equals(master.getApproveFlag())) {
						b2bOrderNumber[0]++;
					}
				}
				if ("1".equals(master.getOrderState()) || "2".equals(master.getOrderState()) || "3".equals(master.getOrderState()) || "6".equals(master.getOrderState())) {// 待收货
					if (("1".equals(master.getPayWay()) || "2".equals(master.getPayWay()) || "3".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() <= 0) || "5".equals(master.getPayWay())) && ("1".equals(master.getAcctFlag()) || "2".equals(master.getAcctFlag()))) {
						b2bOrderNumber[1]++;
					}
					if (("0".equals(master.getPayWay()) || ("4".equals(master.getPayWay()) && master.getCodPayAmt() > 0)) && "1".equals(master.getApproveFlag())) {
						b2bOrderNumber[1]++;
					}
				}
				if ("5".equals(master.getOrderState()) || "7".equals(master.getOrderState()) || "8".equals(master.getOrderState()) || "9".equals(master.getOrderState())) {// 已完成
					b2bOrderNumber[2]++;
				}
				if ("4".equals(master.getOrderState())) {// 已取消
					b2bOrderNumber[3]++;
				}
				if ("7".equals(master.getOrderState()) || "8".equals(master.getOrderState()) || "9".equals(master.getOrderState())) {
					b2bOrderNumber[4]++;
				}
			}
		}
	}

	/**
	 * Resets the five counters, then tests each CustomerOrder against every slot independently.
	 * One order can raise more than one slot: for example, type "2" with orderState "4" adds to
	 * both slot 3 and slot 4.
	 */
	private void getB2COrderCount() {
		b2cOrderNumber[0] = 0;// 待送货
		b2cOrderNumber[1] = 0;// 待取货
		b2cOrderNumber[2] = 0;// 送货中
		b2cOrderNumber[3] = 0;// 已完成
		b2cOrderNumber[4] = 0;// 已取消
		List<CustomerOrder> customerOrders = DataSupport.findAll(CustomerOrder.class);
		if (customerOrders != null && !customerOrders.isEmpty()) {
			for (CustomerOrder co : customerOrders) {
				if ("0".equals(co.getType()) && "3".equals(co.getTransferType()) && "0".equals(co.getOrderState())) {// 待送货
					b2cOrderNumber[0]++;
				}
				if ("0".equals(co.getType()) && "1".equals(co.getTransferType()) && "0".equals(co.getOrderState())) {// 待取货
					b2cOrderNumber[1]++;
				}
				if ("1".equals(co.getType()) && "3".equals(co.getTransferType())) {// 送货中
					b2cOrderNumber[2]++;
				}
				if ("2".equals(co.getType())) {// 已完成
					b2cOrderNumber[3]++;
				}
				if ("4".equals(co.getOrderState())) {// 已取消
					b2cOrderNumber[4]++;
				}
			}
		}
	}

	/**
	 * Created with the fragment, so it handles messages on that thread's looper. It only copies
	 * array values into views and never recounts.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				setCircleTextView(b2cOrderNumber[0], tv_b2c_dsh);
				setCircleTextView(b2cOrderNumber[1], tv_b2c_dqh);
				setCircleTextView(b2cOrderNumber[2], tv_b2c_shz);
				setCircleTextView(b2cOrderNumber[3], tv_b2c_ywc);
				setCircleTextView(b2cOrderNumber[4], tv_b2c_yqx);
			} else if (msg.what == 2) {
				setCircleTextView(b2bOrderNumber[0], tv_b2b_dfk);
				setCircleTextView(b2bOrderNumber[1], tv_b2b_dsh);
				setCircleTextView(b2bOrderNumber[2], tv_b2b_ywc);
				setCircleTextView(b2bOrderNumber[3], tv_b2b_yqx);
				setCircleTextView(b2bOrderNumber[4], tv_b2b_thd);
			}
		};
	};

	/**
	 * Replies from both onStart requests arrive here; requestCode picks the branch.
	 */
	@Override
	public void getNetData(int requestCode, String result) {
		if (requestCode == 100) {
			// Any parse error is swallowed. If "data" is missing, ll_ywy is not changed by this
			// call. If only name or phone is missing, the section is already visible but partly
			// filled.
			try {
				JSONObject object = new JSONObject(result).getJSONObject("data");
				ll_ywy.setVisibility(View.VISIBLE);
				tv_name.setText(object.getString("name"));
				tv_tel.setText(object.getString("phone"));
			} catch (Exception e) {
			}
		} else if (requestCode == 200) {// 查询消息
			// A substring test on the raw text gates parsing. Only a reply whose text contains
			// "code":"0" exactly in that spacing is examined.
			if (result.contains("\"code\":\"0\"")) {
				try {
					JSONArray arrays = new JSONObject(result).getJSONArray("data");
					for (int i = 0; i < arrays.length(); i++) {
						JSONObject object = arrays.getJSONObject(i);
						String state = object.getString("state");
						// The first notice with state "1" or "0" switches the icon and stops the
						// scan. If none matches, the icon stays as reset in onStart.
						if ("1".equals(state) || "0".equals(state)) {
							iv_message.setImageResource(R.drawable.message_yes);
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Does nothing on failure, so the message icon keeps the image set in onStart and the badges
	 * still come from the local counts.
	 */
	@Override
	public void requestDefeated(int requestCode, String result) {

	}

	/**
	 * Implemented by the host activity so that tiles can switch pages without this fragment
	 * knowing how pages are held.
	 */
	public interface FromFragmentAll {
		/**
		 * The page and type values are passed through unchanged from the tile that was tapped.
		 */
		public void toFragment(int page, int type);
	}
}
