/*
 * Shows a non-cancelable message dialog with up to two text lines and up to two buttons; a null
 * text hides that line or button. The constructor only stores settings and showDialog builds the
 * views. The int label chosen by the caller decides what the right button does: send a Handler
 * message, clear LitePal tables, finish the activity, or open another activity. The left button
 * only dismisses, except under label 7000, where it first sends message 400.
 */
package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ChangePassWordActivity;
import com.bradavia.jjh.activity.LoginActivity;
import com.bradavia.jjh.activity.MainActivity;
import com.bradavia.jjh.entity.BuyGoods;
import com.bradavia.jjh.entity.ChildGoodsCls;
import com.bradavia.jjh.entity.CollectGoods;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.entity.ParentGoodsCls;
import com.bradavia.jjh.entity.Record;
import com.bradavia.jjh.entity.SupcustCls;
import com.bradavia.jjh.utils.ActivityCollector;
import com.bradavia.jjh.utils.Constant;

import org.litepal.crud.DataSupport;

public class CustomDialog {
	private Activity activity;
	private String messageUp_text;
	private String messageDown_text;
	private String tv_left_text;
	private String tv_right_text;
	/**
	 * Receives the message codes the buttons send; it must be non-null for any label that sends
	 * one.
	 */
	private Handler handler;
	private int label;

	/**
	 * 构造函数 初始化所有参数
	 * @param activity 上下文
	 * @param messageUp_text 详细消息 在第一行(不需要就传值null)
	 * @param messageDown_text 详细消息 在第二行(不需要就传值null)
	 * @param tv_left_text 左侧关闭按钮(传null不显示这个按钮)
	 * @param tv_right_text 右侧操作按钮(传null不显示这个按钮)
	 * @param handler 子线程通信
	 * @param label 判断Dialog用途 也就是点击右侧按钮做什么事情
	 */
	public CustomDialog(Activity activity, String messageUp_text, String messageDown_text, String tv_left_text, String tv_right_text, Handler handler, int label) {
		this.activity = activity;
		this.messageUp_text = messageUp_text;
		this.messageDown_text = messageDown_text;
		this.tv_left_text = tv_left_text;
		this.tv_right_text = tv_right_text;
		this.handler = handler;
		this.label = label;
	}
	
	public void showDialog(){
		// Without an activity there is no window to attach to, so nothing is shown.
		if (activity == null) {
			return;
		}
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		// Back presses and outside touches do not close the dialog; a button must.
		dialog.setCancelable(false);
		View v = LayoutInflater.from(activity).inflate(R.layout.mydialog, null);
		dialog.show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(v);
		TextView tv_messageUp = (TextView) v.findViewById(R.id.tv_messageUp);
		TextView tv_messageDown = (TextView)v.findViewById(R.id.tv_messageDown);
		TextView tv_right = (TextView) v.findViewById(R.id.tv_right);
		TextView tv_left = (TextView) v.findViewById(R.id.tv_left);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_line);
		// The left button and the divider image appear only when left text is given.
		if(tv_left_text != null){
			tv_left.setVisibility(View.VISIBLE);
			tv_left.setText(tv_left_text);
			iv.setVisibility(View.VISIBLE);
			tv_left.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (label == 7000) {
						handler.sendEmptyMessage(400);
					}
					dialog.dismiss();
				}
			});
		}
		if(tv_right_text != null){
			tv_right.setVisibility(View.VISIBLE);
			tv_right.setText(tv_right_text);
			tv_right.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Labels are matched in this chain; a label no branch matches just dismisses.
					if (label == 1000) {
						DataSupport.deleteAll(Record.class);
						handler.sendEmptyMessage(3);
					}else if(label == 2000){
						// Resets MainActivity.refreshTime and clears Constant.gss before
						// ActivityCollector.exit runs and the login screen opens.
						MainActivity.refreshTime = 0;
						Constant.gss.clear();
						ActivityCollector.exit();
						Intent inte = new Intent(activity,LoginActivity.class);
						activity.startActivity(inte);
					}else if (label == 3000) {
						handler.sendEmptyMessage(0);
					}else if (label == 4000) {
						activity.finish();
					}else if (label == 6000) {
						Intent inte  = new Intent(activity,ChangePassWordActivity.class);
						activity.startActivity(inte);
					}else if (label == 5000) {
						dialog.dismiss();
					}else if (label == 7000) {
						handler.sendEmptyMessage(100);
					}else if (label == 8000) {
						// Deletes every row of the six LitePal entity tables listed here before
						// returning to the login screen.
						DataSupport.deleteAll(BuyGoods.class);
						DataSupport.deleteAll(Goods.class);
						DataSupport.deleteAll(ParentGoodsCls.class);
						DataSupport.deleteAll(ChildGoodsCls.class);
						DataSupport.deleteAll(CollectGoods.class);
						DataSupport.deleteAll(SupcustCls.class);
						ActivityCollector.exit();
						Intent inte = new Intent(activity,LoginActivity.class);
						activity.startActivity(inte);
					}else if(label == 9000){
						// 此处不关闭Dialog
						handler.sendEmptyMessage(0);
						// Returning early skips the dismiss below, so the dialog stays open after
						// message 0 is sent; label 3000 sends the same message but closes.
						return;
					}else if(label == 10000){
						handler.sendEmptyMessage(200);
					}else if(label == 11000){
						handler.sendEmptyMessage(300);
					}
					// Reached for every label except 9000, including labels no branch matches.
					dialog.dismiss();
				}
			});
		}
		// Each message line is made visible only when its text is non-null.
		if(messageUp_text != null){
			tv_messageUp.setVisibility(View.VISIBLE);
			tv_messageUp.setText(messageUp_text);
		}
		if(messageDown_text != null){
			tv_messageDown.setVisibility(View.VISIBLE);
			tv_messageDown.setText(messageDown_text);
		}
	}
}
