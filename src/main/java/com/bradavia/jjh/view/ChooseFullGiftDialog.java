/*
 * Shows a dialog sized to 80% of the display in both directions. It lists the entries of the
 * static ShoppingCarFullGift.fullGifts grouped by title and starts payment when confirmed.
 * initData groups the shared list into a TreeMap, so the groups come out in title order. The
 * groups, one list per title, go with the order price to SelectFullGiftAdapter.
 */
package com.bradavia.jjh.view;

import android.app.AlertDialog;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.ShoppingCarActivity;
import com.bradavia.jjh.adapter.SelectFullGiftAdapter;
import com.bradavia.jjh.control.ShoppingCarFullGift;
import com.bradavia.jjh.entity.FullGift;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ChooseFullGiftDialog {
	private ShoppingCarActivity activity;
	private double orderPrice;
	
	public ChooseFullGiftDialog(ShoppingCarActivity activity, double orderPrice) {
		this.activity = activity;
		this.orderPrice = orderPrice;
	}
	
	public void showDialog(){
		View view = View.inflate(activity, R.layout.dialog_choose_fullgift, null);
		final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
		alertDialog.show();
		WindowManager windowManager = activity.getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();  
		lp.width = (int)(display.getWidth() * 0.8); //设置宽度  
		lp.height = (int)(display.getHeight() * 0.8); 
		alertDialog.getWindow().setAttributes(lp);
		alertDialog.getWindow().setContentView(view);
		
		TextView sure = (TextView) view.findViewById(R.id.sure);
		sure.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Confirming calls goPay on the cart activity first, then closes the dialog.
				activity.goPay();
				alertDialog.dismiss();
			}
		});
		ListView lv_listFullGift = (ListView) view.findViewById(R.id.lv_listFullGift);
		List<List<FullGift>> listFullGifts = new ArrayList<List<FullGift>>();
		TreeMap<String, List<FullGift>> fullGiftMap = initData();
		// Walks the keys in sorted title order, so each adapter item is one title's list of gifts.
		Iterator<String> it = fullGiftMap.keySet().iterator();
		while (it.hasNext()) {
			String key = it.next();
			listFullGifts.add(fullGiftMap.get(key));
		}
		SelectFullGiftAdapter adapter = new SelectFullGiftAdapter(listFullGifts,activity,orderPrice);
		lv_listFullGift.setAdapter(adapter);
	}

	/**
	 * Builds title-to-gifts lists in which entries sharing a title keep their order from
	 * fullGifts, e.g. titles A, B, A give {A:[1st, 3rd], B:[2nd]}.
	 */
	private TreeMap<String, List<FullGift>> initData() {
		TreeMap<String, List<FullGift>> fullGiftMap = new TreeMap<String, List<FullGift>>();
		for (int i = 0; i < ShoppingCarFullGift.fullGifts.size(); i++) {
			FullGift pdm = ShoppingCarFullGift.fullGifts.get(i);
			if (!fullGiftMap.containsKey(pdm.getTitle())) {
				fullGiftMap.put(pdm.getTitle(), new ArrayList<FullGift>());
			}
			fullGiftMap.get(pdm.getTitle()).add(pdm);
		}
		return fullGiftMap;
	}
}
