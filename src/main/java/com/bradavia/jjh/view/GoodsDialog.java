/*
 * Shows a non-cancelable dialog listing the stored goods whose parentItemNo equals this goods'
 * item number. The list is driven by SpecificationsGoodsAdapter, which receives the caller's
 * count, price and total TextViews. When no such rows exist, a placeholder text replaces the list.
 * The finish button sums the child goods' buy counts into the parent goods and closes the dialog.
 */
package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.adapter.SpecificationsGoodsAdapter;
import com.bradavia.jjh.entity.Goods;

import java.util.List;

import org.litepal.crud.DataSupport;

/**
 * 展出商品规格操作的Dialog
 * @classname GoodsDialog
 *
 */
public class GoodsDialog {
	private Goods goods;
	private Activity activity;
	/**
	 * Views owned by the calling screen; this class only passes them on to
	 * SpecificationsGoodsAdapter.
	 */
	private TextView tv_buyCount;
	private TextView tv_jian;
	private TextView tv_allPrice;
	private TextView tv_allCount;
	/**
	 * Passed unchanged to the adapter.
	 */
	private int fromActivity;
	private List<Goods> goodses;

	public GoodsDialog(Goods goods, Activity activity, TextView tv_buyCount, TextView tv_jian, TextView tv_allPrice, TextView tv_allCount, int fromActivity) {
		this.goods = goods;
		this.activity = activity;
		this.tv_buyCount = tv_buyCount;
		this.tv_jian = tv_jian;
		this.tv_allPrice = tv_allPrice;
		this.tv_allCount = tv_allCount;
		this.fromActivity = fromActivity;
	}
	
	public void showDialog(){
		final Dialog dialog = new AlertDialog.Builder(activity).create();
		dialog.setCancelable(false);
		View v = LayoutInflater.from(activity).inflate(R.layout.specifications_goods, null);
		dialog.show();
		WindowManager windowManager = activity.getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
		lp.width = (int)(display.getWidth() * 0.8);  
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(v);
		TextView tv_goods_name = (TextView) v.findViewById(R.id.tv_goods_name);
		tv_goods_name.setText(goods.getItemName());
		TextView tv_noGoods = (TextView) v.findViewById(R.id.tv_noGoods);
		ListView lv_specifications = (ListView) v.findViewById(R.id.lv_specifications);
		ViewGroup.LayoutParams params = lv_specifications.getLayoutParams();
		// The list height is fixed at half the display height, e.g. 1920 px gives 960, whatever
		// the row count.
		params.height = (int) (display.getHeight() * 0.5);  // 设置高度
		lv_specifications.setLayoutParams(params);
		
		// Queried through LitePal each time the dialog opens. The result is kept in a field so the
		// finish handler sums the same objects the adapter shows.
		goodses = DataSupport.where("parentItemNo = ?", goods.getItemNo()).find(Goods.class);
		if(goodses.isEmpty()){
			tv_noGoods.setVisibility(View.VISIBLE);
			lv_specifications.setVisibility(View.GONE);
		}else{
			SpecificationsGoodsAdapter adapter = new SpecificationsGoodsAdapter(activity, goodses, tv_buyCount, tv_jian, goods.getItemNo(), tv_allPrice, tv_allCount, fromActivity);
			lv_specifications.setAdapter(adapter);
			tv_noGoods.setVisibility(View.GONE);
			lv_specifications.setVisibility(View.VISIBLE);
		}
		
		LinearLayout ll_button = (LinearLayout) v.findViewById(R.id.ll_button);
		// The layout's button row is hidden and the single finish button is shown instead.
		ll_button.setVisibility(View.GONE);
		TextView tv_finish = (TextView) v.findViewById(R.id.tv_finish);
		tv_finish.setVisibility(View.VISIBLE);
		tv_finish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Children with counts 2, 0 and 3 set the parent to 5; with no children, the
				// parent is set to 0.
				int buyCount = 0;
				for (int i = 0; i < goodses.size(); i++) {
					buyCount += goodses.get(i).getBuyCount();
				}
				goods.setBuyCount(buyCount);
				dialog.dismiss();
			}
		});
	}
	
}
