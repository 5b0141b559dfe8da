/*
 * Shared helpers for every screen: setting the title text, wiring the back buttons, opening
 * another screen, hiding the soft keyboard and building a spinning loading dialog. The view
 * helpers look up ids in the current content view, so they only take effect after the subclass's
 * setView has set it. Ids absent from a layout are skipped.
 */
package com.bradavia.jjh.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;

/**
 * Base of every screen. onCreate runs setView (setContentView, title bar), initView (find views),
 * initData (load data) and formatContent (fill and show), in that order.
 */
public abstract class BaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView();
		// Each hook relies on the one before it: initView can find views only once setView has set
		// the content view.
		initView();
		initData();
		formatContent();
	}

	protected abstract void setView();

	protected abstract void initView();

	protected abstract void initData();

	protected abstract void formatContent();

	/**
	 * 设置标题栏文字（top_title 中的 tv_title）
	 */
	public void setTitleText(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		// On a layout without tv_title the call does nothing.
		if (tv_title != null) {
			tv_title.setText(title);
		}
	}

	/**
	 * 标题栏的返回按钮关闭 activity。iv_back / tv_back / ll_back 中存在的都会设置。
	 * May be called from a timer thread, so the listeners are set on the UI thread.
	 */
	public void setOnback(final Activity activity) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View.OnClickListener back = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Finishes the activity passed in, which need not be this one.
						activity.finish();
					}
				};
				// One listener is shared by all three ids; any id missing from the layout is
				// skipped.
				int[] ids = { R.id.iv_back, R.id.tv_back, R.id.ll_back };
				for (int id : ids) {
					View v = findViewById(id);
					if (v != null) {
						v.setOnClickListener(back);
					}
				}
			}
		});
	}

	/**
	 * 打开页面，bundle 可为 null；当前页面不关闭
	 */
	public void openActivity(Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(this, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		startActivity(intent);
	}

	/**
	 * 隐藏软键盘
	 */
	public void offKeyboard() {
		// Before the window has a decor view this is null and the keyboard is left as it is.
		View view = getWindow().peekDecorView();
		if (view != null) {
			InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	/**
	 * 加载对话框，返回时尚未显示
	 */
	public Dialog createLoadingDialog(Context context, String msg) {
		View v = LayoutInflater.from(context).inflate(R.layout.alertex_dialog_custom_frame, null);
		ImageView iv_load = (ImageView) v.findViewById(R.id.customFrameLoadImg);
		TextView tv_msg = (TextView) v.findViewById(R.id.customFrameMsg);
		tv_msg.setText(msg);
		// Pivot at the image's centre (0.5 of its own width and height); one turn per 1000 ms,
		// repeated forever at constant speed.
		RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(1000);
		rotate.setRepeatCount(Animation.INFINITE);
		rotate.setInterpolator(new LinearInterpolator());
		iv_load.startAnimation(rotate);

		Dialog dialog = new Dialog(context, R.style.loading_dialog);
		// Touching outside does not close it, but the back key still can, since cancelable is left
		// at its default.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setContentView(v);
		return dialog;
	}
}
