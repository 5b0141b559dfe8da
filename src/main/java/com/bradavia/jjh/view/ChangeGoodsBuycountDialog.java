/*
 * Shows a dialog where the user edits one goods item's buy count, then reports the final count
 * through a ChangeGoodsInterface callback. The two image buttons and the confirm button each read
 * the EditText, treat blank as 0, and write back the value a JiaJian call returns. On confirm,
 * goods with delivery type "2" and a positive count trigger a POST to Constant.validateStock, and
 * the callback is deferred to getNetData or requestDefeated. Every other case calls back at once.
 * The et_buyCount field outlives showDialog, so those network callbacks can reread the typed count
 * after the dialog has closed.
 */
package com.bradavia.jjh.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Asynce_NetWork;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeGoodsBuycountDialog implements Asynce_NetWork.AsynceHttpInterface {
	private Goods goods;
	private Activity activity;
	private EditText et_buyCount;
	/**
	 * Called with the final count, either directly on confirm or later from one of the network
	 * callbacks.
	 */
	private ChangeGoodsInterface changeGoodsInterface;

	public ChangeGoodsBuycountDialog(Goods goods, Activity activity,ChangeGoodsInterface changeGoodsInterface) {
		this.goods = goods;
		this.activity = activity;
		this.changeGoodsInterface = changeGoodsInterface;
	}
	
	public void showDialog(){
		final Dialog dialog = new Dialog(activity);
		dialog.setCancelable(true);
		View v = LayoutInflater.from(activity).inflate(R.layout.dialog_change_goods_buycount, null);
		// A fully transparent window background, so only the inflated layout is drawn.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Sizing happens after show(); the width becomes 70% of the display width, e.g. 1080 px
		// gives 756.
		dialog.show();
		WindowManager windowManager = activity.getWindowManager();  
		Display display = windowManager.getDefaultDisplay();  
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();  
		lp.width = (int)(display.getWidth() * 0.7);  
		dialog.getWindow().setAttributes(lp);
		dialog.getWindow().setContentView(v);
		ImageView iv_jian = (ImageView) v.findViewById(R.id.iv_jian);
		ImageView iv_jia = (ImageView) v.findViewById(R.id.iv_jia);
		et_buyCount = (EditText) v.findViewById(R.id.et_buyCount);
		TextView tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
		TextView tv_sure = (TextView) v.findViewById(R.id.tv_sure);
		et_buyCount.setText(goods.getBuyCount()+"");
		// Puts the cursor after the last digit, so further typing appends to the count.
		et_buyCount.setSelection(et_buyCount.getText().toString().length());
		iv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_buycount = et_buyCount.getText().toString().trim();
				// A cleared field counts as 0, so the number parse gets a value.
				if(TextUtils.isEmpty(str_buycount)){
					str_buycount = "0";
				}
				int buyCount = Integer.valueOf(str_buycount);
				et_buyCount.setText(JiaJian.jian(goods, activity,buyCount) + "");
				et_buyCount.setSelection(et_buyCount.getText().toString().length());
			}
		});
		iv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str_buycount = et_buyCount.getText().toString().trim();
				if(TextUtils.isEmpty(str_buycount)){
					str_buycount = "0";
				}
				int buyCount = Integer.valueOf(str_buycount);
				et_buyCount.setText(JiaJian.jia(goods, activity,buyCount) + "");
				et_buyCount.setSelection(et_buyCount.getText().toString().length());
			}
		});
		tv_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		tv_sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the soft keyboard before the dialog closes; peekDecorView returns null if
				// the activity window has no decor yet.
				View view = activity.getWindow().peekDecorView();
				if (view != null) {
				    InputMethodManager inputmanger = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
				    inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
				} 
				String str_imputCount = et_buyCount.getText().toString().trim();
				if(TextUtils.isEmpty(str_imputCount)){
					str_imputCount = "0";
				}
				int inputCount = Integer.parseInt(str_imputCount);
				// JiaJian.insert returns the count it accepts for the typed value. The field is
				// overwritten with it, and a toast tells the user the corrected count when the two
				// differ.
				int buyCount = JiaJian.insert(goods, inputCount, activity);
				et_buyCount.setText(buyCount + "");
				if(inputCount != buyCount){
					Tools.showNewToast(activity, "根据此商品订货规格，商品数量应为" + buyCount);
				}
				// Only delivery type "2" with a positive count is checked against stock remotely,
				// using request code 100; the callback then waits for the response.
				if(buyCount > 0 && "2".equals(goods.getDeliveryType())){
					String data = "[{\"itemNo\":\"" + goods.getItemNo() + "\",\"yhQty\":\""+ goods.getBuyCount()+"\"}]";
				    RequestParams params = new RequestParams();
				    params.add("token",Constant.getAdmin().getToken());
				    params.add("username",Constant.getAdmin().getUsername());
				    params.add("platform","1");
				    params.add("branchNo",Constant.getBranch().getDefaultYHBranchInfo());
				    params.add("data",data);
				    Asynce_NetWork.asyncHttpPost(Constant.validateStock,params,ChangeGoodsBuycountDialog.this,100,activity);
				}else{
					changeGoodsInterface.onChange(buyCount);
				}
				// The dialog closes even while the stock request is pending, so the network
				// callbacks work from the retained et_buyCount field.
				dialog.dismiss();
			}
		});
	}

	@Override
	public void getNetData(int requestCode, String response) {
		String str_imputCount = et_buyCount.getText().toString().trim();
		if(TextUtils.isEmpty(str_imputCount)){
			str_imputCount = "0";
		}
		int inputCount = Integer.parseInt(str_imputCount);
		int buyCount = inputCount;
		try {
			JSONObject jso = new JSONObject(response);
			JSONArray arr = jso.getJSONArray("data");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = arr.getJSONObject(i);
				int qty = object.getInt("qty");
				if(inputCount>qty){
					buyCount = qty/goods.getSupplySpec()*goods.getSupplySpec();
					// Records the rounded limit on the goods as its max supply quantity before
					// insert runs.
					goods.setMaxSupplyQty(buyCount);
					buyCount = JiaJian.insert(goods, buyCount, activity);
					Tools.showNewToast(activity.getApplication(), " 库存不足或者超过限购，您最多可购买: " + buyCount);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			changeGoodsInterface.onChange(buyCount);
		}
	}

	@Override
	public void requestDefeated(int requestCode, String error) {
		String str_imputCount = et_buyCount.getText().toString().trim();
		if(TextUtils.isEmpty(str_imputCount)){
			str_imputCount = "0";
		}
		int buyCount = Integer.parseInt(str_imputCount);
		changeGoodsInterface.onChange(buyCount);
	}

	public interface ChangeGoodsInterface{
		void onChange(int buycount);
	}
	
}
