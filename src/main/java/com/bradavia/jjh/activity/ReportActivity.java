/*
 * Marketing report screen: a list of the twelve month names plus a year label with minus and plus
 * buttons. Tapping a month passes its position to MonthAdapter and redraws the list. Both year
 * buttons parse the current label, adjust it by one, and post the new value to the Handler, which
 * writes it back to tv_year.
 */
package com.bradavia.jjh.activity;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.MonthAdapter;

public class ReportActivity extends BaseActivity {
	private String[] lv_number;
	private String[] lv_sales_str;
	private String[] iv_month1;
	private ListView lv_achievements;
	private LinearLayout ll_dianji;
	private ImageView iv_jian;
	private ImageView iv_jia;
	private TextView tv_year;
	private String year;
	
	/**
	 * The field is named Handler, shadowing the class name. Its messages carry an Integer in obj,
	 * whose toString becomes the label text.
	 */
	Handler Handler=new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {
			tv_year.setText(msg.obj.toString());
		}
	};

	@Override
	protected void setView() {
		setContentView(R.layout.activity_report);
		setTitleText("营销报表");
		setOnback(this);

	}

	@Override
	protected void initView() {
		lv_achievements = (ListView) findViewById(R.id.lv_achievements);
		ll_dianji = (LinearLayout) findViewById(R.id.ll_round);
		iv_jian = (ImageView) findViewById(R.id.iv_jian);
		iv_jia = (ImageView) findViewById(R.id.iv_jia);
		tv_year = (TextView) findViewById(R.id.tv_year);
		iv_month1= new String[] { "一月" ,"二月" ,"三月" ,"四月","五月","六月" ,"七月","八月" ,"九月","十月","十一月","十二月"};

	}

	@Override
	protected void initData() {
		final MonthAdapter monthAdapter = new MonthAdapter(ReportActivity.this, iv_month1);
		lv_achievements.setAdapter(monthAdapter);
		lv_achievements.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				monthAdapter.setSelectIndex(position);
				monthAdapter.notifyDataSetChanged();
			}
		});
		iv_jian.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				year=tv_year.getText().toString();
				// parseInt throws NumberFormatException if tv_year holds anything but an integer.
				int yearValue=Integer.parseInt(year);
				// There is no lower bound, so repeated taps keep decreasing the year.
				yearValue=yearValue-1;
				Message msg =new Message();
				msg.obj=yearValue;
				Handler.sendMessage(msg);
				
			}
		});
		iv_jia.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				year=tv_year.getText().toString();
				int yearValue=Integer.parseInt(year);
				yearValue=yearValue+1;
				// Increments are sent only up to the fixed year in this check, so the plus button
				// stops once the label reaches it.
				if(yearValue<=2016){
					Message msg =new Message();
					msg.obj=yearValue;
					Handler.sendMessage(msg);
				}
			}
		});
		
	}

	@Override
	protected void formatContent() {

	}

}
