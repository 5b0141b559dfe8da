/*
 * Lists the twelve months in a ListView whose adapter highlights the tapped row, and lets the user
 * step a year shown in a TextView down or up. Both buttons read the current year text, compute the
 * new value and post it to the handler, which writes it back to the same text view.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.ProceedsAdapter;

public class ProceedsActivity extends BaseActivity {
	private TextView tv_shouyi_year;
	private ImageView iv_shouyi_jian, iv_shouyi_jia;
	/**
	 * Each label becomes one row of the adapter, so the row position equals the month index
	 * starting from 0.
	 */
	private String[] iv_month1 = { "一月", "二月", "三月", "四月", "五月", "六月", "七月", "八月",
			"九月", "十月", "十一月", "十二月" };
	private String year;
	private ListView lv_proceeds;
	private ProceedsAdapter proceedsAdapter;

    @Override
	protected void setView() {
		setContentView(R.layout.activity_proceeds);
		setTitleText("网销收益");
		setOnback(this);
	}

	@Override
	protected void initView() {
		lv_proceeds = (ListView) findViewById(R.id.lv_proceeds);
		iv_shouyi_jian = (ImageView) findViewById(R.id.iv_shouyi_jian);
		iv_shouyi_jia = (ImageView) findViewById(R.id.iv_shouyijia);
		tv_shouyi_year = (TextView) findViewById(R.id.tv_shouyi_year);
		proceedsAdapter = new ProceedsAdapter(this, iv_month1);
		lv_proceeds.setAdapter(proceedsAdapter);
	}

	@Override
	protected void initData() {
		lv_proceeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				proceedsAdapter.setSelectIndex(position);
				proceedsAdapter.notifyDataSetChanged();
			}
		});

		iv_shouyi_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text must hold a plain integer, or parseInt throws NumberFormatException;
				// stepping down has no lower bound.
				year = tv_shouyi_year.getText().toString();
				int i = Integer.parseInt(year);
				i = i - 1;
				Message msg = new Message();
				msg.obj = i;
				handler.sendMessage(msg);
			}
		});
		iv_shouyi_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				year = tv_shouyi_year.getText().toString();
				int i = Integer.parseInt(year);
				i = i + 1;
				// Upper bound: from "2016", 2016 + 1 = 2017 fails the check, so no message is sent
				// and the year stays at 2016.
				if (i <= 2016) {
					Message msg = new Message();
					msg.obj = i;
					handler.sendMessage(msg);
				}
			}
		});

	}

	@Override
	protected void formatContent() {

	}

	/**
	 * new Handler() binds to the looper of the thread that constructs the activity, so the text
	 * update runs on a later pass of that loop.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj holds the boxed Integer, and concatenating it with "" turns it back into
			// text.
			tv_shouyi_year.setText(msg.obj + "");
		}

	};
}
