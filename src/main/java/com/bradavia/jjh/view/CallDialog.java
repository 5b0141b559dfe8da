package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.bradavia.jjh.R;

/**
 * Shows a contact (name, an optional second line, phone number) with a cancel and a call button (tv_left, tv_right); the call button opens the
 * dialer with the number filled in.
 */
public class CallDialog {
	private Activity activity;
	private String name_text;
	private String second_text;
	private String phone;

	/**
	 * @param activity 上下文
	 * @param name_text 名称 在第一行
	 * @param second_text 第二行(不需要就传null或"")
	 * @param phone 电话号码
	 */
	public CallDialog(Activity activity, String name_text, String second_text, String phone) {
		this.activity = activity;
		this.name_text = name_text;
		this.second_text = second_text;
		this.phone = phone;
	}

	public void showDialog() {
		// Without an activity nothing is shown, as in CustomDialog.
		if (activity == null) {
			return;
		}
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_call, null);
		dialog.show();
		WindowManager windowManager = activity.getWindowManager();
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.width = (int) (display.getWidth() * 0.8); // 设置宽度
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(v);
		TextView dia_storeName = (TextView) v.findViewById(R.id.dia_storeName);
		TextView dia_storeBossName = (TextView) v.findViewById(R.id.dia_storeBossName);
		TextView dia_storeBossTel = (TextView) v.findViewById(R.id.dia_storeBossTel);
		TextView tv_left = (TextView) v.findViewById(R.id.tv_left);
		TextView tv_right = (TextView) v.findViewById(R.id.tv_right);
		dia_storeName.setText(name_text);
		if (TextUtils.isEmpty(second_text)) {
			dia_storeBossName.setVisibility(View.GONE);
		} else {
			dia_storeBossName.setText(second_text);
		}
		dia_storeBossTel.setText(phone);
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL only fills in the dialer, so no call permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
				activity.startActivity(intent);
				dialog.dismiss();
			}
		});
	}
}
