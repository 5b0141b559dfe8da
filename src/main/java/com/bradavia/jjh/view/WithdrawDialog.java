/*
 * Shows a non-cancelable dialog with the withdrawal amount and six dot images that track how many
 * characters are typed into the password field. At six characters it sends message 0 to the
 * caller's Handler and closes; the cancel text only closes it.
 */
package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入密码弹窗  确认提现
 * 
 */
public class WithdrawDialog {
	private Activity activity;
	private double money;
	private Handler handler;
	
	/**
	 * Stores the context activity, the amount and the Handler to notify. The amount is shown as
	 * "¥" plus the double's default string form, so 12.5 shows ¥12.5. Nothing appears until
	 * showDialog is called.
	 */
	public WithdrawDialog(Activity aty,double money,Handler handler) {
		this.activity = aty;
		this.money = money;
		this.handler = handler;
	}
	
	public void showDialog(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setCancelable(false);
		View v = LayoutInflater.from(activity).inflate(R.layout.withdraw_dialog, null);
		final AlertDialog alert = dialog.create();
		alert.setView(v);
		alert.show();
		
		TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alert.dismiss();
			}
		});
		
		TextView tv_money = (TextView) v.findViewById(R.id.tv_money);
		tv_money.setText("¥"+money);
		
		// List order matters: index i holds the dot lit for the (i+1)th typed character.
		final List<ImageView> ivs = new ArrayList<ImageView>();
		ivs.add((ImageView) v.findViewById(R.id.iv_1));
		ivs.add((ImageView) v.findViewById(R.id.iv_2));
		ivs.add((ImageView) v.findViewById(R.id.iv_3));
		ivs.add((ImageView) v.findViewById(R.id.iv_4));
		ivs.add((ImageView) v.findViewById(R.id.iv_5));
		ivs.add((ImageView) v.findViewById(R.id.iv_6));
		
		final EditText et_password = (EditText) v.findViewById(R.id.et_password);
		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Every change hides all six dots and then lights the first s.length() of them;
				// deleting from four characters to three leaves dots 1-3 visible and 4-6 hidden.
				for (ImageView image : ivs) {
					image.setVisibility(View.INVISIBLE);
				}
				for (int i = 0; i < s.length(); i++) {
					ivs.get(i).setVisibility(View.VISIBLE);
				}
				et_password.setSelection(s.length());
				// The handler gets only what=0; the typed digits are never passed on.
				if (s.length() == 6) {
					handler.sendEmptyMessage(0);
					alert.dismiss();
				}
				
			}
		});
	}

}
