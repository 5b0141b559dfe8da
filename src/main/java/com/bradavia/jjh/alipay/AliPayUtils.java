/*
 * Starts an Alipay payment from values supplied by the caller and routes the outcome back to the
 * screen. The constructor stores the order fields. pay appends the signature and sign type to the
 * ready-made orderInfo string, runs the SDK's PayTask on a new thread, and posts the raw result
 * string to mHandler. The handler runs on the thread that created this object: it parses the
 * result, shows a toast for success, pending or failure, and in each case opens OrderOkActivity
 * with the shared Constant.orderMes and the stock type. The object must therefore be built on a
 * thread with a Looper, normally the main thread.
 */
package com.bradavia.jjh.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.bradavia.jjh.activity.OrderOkActivity;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.LogUtils;

public class AliPayUtils implements Asynce_NetWork.AsynceHttpInterface{
	/**
	 * Message code that marks a payment result. handleMessage ignores any other code.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private Activity activity;
	private int stockType;
	private String sign;
	private String body;
	private String subject;
	private String notify_url;
	private String total_fee;
	private String partner;
	private String out_trade_no;
	private String sign_type;
	private String _input_charset;
	private String payment_type;
	private String service;
	private String seller_id;
	private String it_b_pay;
	private String orderInfo;
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				PayResult payResult = new PayResult((String) msg.obj);
				payResult.getResult();
				// The status is compared as text, so a null status falls through to the failure
				// branch.
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {
					Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();

					Intent intent = new Intent(activity, OrderOkActivity.class);
					intent.putExtra("data", Constant.orderMes);
					intent.putExtra("stockType", stockType);
					activity.startActivity(intent);

				} else if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText(activity, "支付结果确认中", Toast.LENGTH_SHORT).show();
					
					Intent intent = new Intent(activity, OrderOkActivity.class);
					intent.putExtra("data", Constant.orderMes);
					intent.putExtra("stockType", stockType);
					activity.startActivity(intent);
					
				} else {
					Toast.makeText(activity, "支付失败", Toast.LENGTH_SHORT).show();
					Intent intent = new Intent(activity, OrderOkActivity.class);
					intent.putExtra("data", Constant.orderMes);
					intent.putExtra("stockType", stockType);
					activity.startActivity(intent);
				}
				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * pay reads only activity, stockType, sign, sign_type and orderInfo. The remaining fields feed
	 * getOrderInfo.
	 */
	public AliPayUtils(Activity activity, int stockType, String sign, String body, String subject, String notify_url, String total_fee, String partner, String out_trade_no, String sign_type, String _input_charset, String payment_type, String service,
			String seller_id, String it_b_pay, String orderInfo) {
		super();
		this.activity = activity;
		this.stockType = stockType;
		this.sign = sign;
		this.body = body;
		this.subject = subject;
		this.notify_url = notify_url;
		this.total_fee = total_fee;
		this.partner = partner;
		this.out_trade_no = out_trade_no;
		this.sign_type = sign_type;
		this._input_charset = _input_charset;
		this.payment_type = payment_type;
		this.service = service;
		this.seller_id = seller_id;
		this.it_b_pay = it_b_pay;
		this.orderInfo = orderInfo;
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void pay() {
		// The request string is orderInfo followed by the quoted signature and sign type. For
		// orderInfo a="1", sign S and sign_type T it becomes a="1"&sign="S"&sign_type="T".
		final String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
				+ getSignType();
		LogUtils.i("haha", orderInfo);
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(activity);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo, true);
				// PayTask.pay blocks until the payment flow ends, so the result string is handed
				// to the handler on the creating thread instead of being used here.
				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * create the order info. 创建订单信息
	 * 
	 */
	@SuppressWarnings("unused")
	private String getOrderInfo() {
		// Builds key="value" pairs joined by & in alphabetical key order, with each value wrapped
		// in double quotes.
		String orderInfo = "_input_charset=\"" + _input_charset + "\""; // 指定应用的编码格式
		orderInfo += "&body=" + "\"" + body + "\""; // 对一笔交易的具体描述信息。
													// 如果是多种商品，请将商品描述以字符串形式拼接到body
		orderInfo += "&it_b_pay=" + "\"" + it_b_pay + "\"";
		orderInfo += "&notify_url=" + "\"" + notify_url + "\""; // 支付宝服务器主动通知商户网站里指定的页面http路径。
																// 根据需要设置
		orderInfo += "&out_trade_no=" + "\"" + out_trade_no + "\"";
		orderInfo += "&partner=" + "\"" + partner + "\""; // 签约合作者身份ID
		orderInfo += "&payment_type=" + "\"" + payment_type + "\"";
		orderInfo += "&seller_id=" + "\"" + seller_id + "\""; // 收款支付宝账号
		orderInfo += "&service=" + "\"" + service + "\"";
		orderInfo += "&subject=" + "\"" + subject + "\"";

		orderInfo += "&total_fee=" + "\"" + total_fee + "\""; // 涉及交易金额的单位，应设置为元（RMB）
																// ，不允许含有除数字外的其他字符。
		return orderInfo;
	}

	/**
	 * get the sign type we use. 获取签名方式
	 * 
	 */
	private String getSignType() {
		// Produces the pair that pay appends after the signature, such as sign_type="T" for a
		// sign_type of T.
		String getSignType = "sign_type=" + "\"" + sign_type + "\"";
		return getSignType;
	}

	@Override
	public void getNetData(int requestCode, String data) {
		
	}

	@Override
	public void requestDefeated(int requestCode, String data) {
		
	}
}
