/*
 * Shows a list of suppliers with logo, name, phone, minimum delivery amount and business scope.
 * getView reuses rows through a Holder, and setData fills them in. Tapping the phone number opens
 * a CallDialog on the given Activity, but only when the number is not blank.
 */
package com.bradavia.jjh.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Supcust;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.view.CallDialog;

import java.util.List;

public class Caigou_sup_adapter extends BaseAdapter{
	private List<Supcust> list;
	private LayoutInflater layoutInfa;
	private Activity activity;
	/**
	 * Reused scratch builder; each setData call replaces it.
	 */
	private SpannableStringBuilder span;
	/**
	 * One red span instance is shared by the scope text of every row.
	 */
	private ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
	/**
	 * The Context is used only for inflating; the Activity is kept for the call dialog.
	 */
	public Caigou_sup_adapter(List<Supcust> list,Context context,Activity activity){
		this.list=list;
		this.activity=activity;
		this.layoutInfa=LayoutInflater.from(context);
	}
	@Override
	public int getCount() {
		return list==null ? 0 : list.size();
	}
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder=null;
		final Supcust sup = list.get(position);
		if(convertView==null){
			convertView=layoutInfa.inflate(R.layout.caigou_sup, null);
			holder=new Holder();
			holder.sup_name=(TextView)convertView.findViewById(R.id.sup_name);
			holder.sup_tel=(TextView)convertView.findViewById(R.id.sup_tel);
			holder.qs_price=(TextView)convertView.findViewById(R.id.qs_price);
			holder.fanwei=(TextView)convertView.findViewById(R.id.fanwei);
			holder.noSup=(ImageView)convertView.findViewById(R.id.sup_iamge);
			convertView.setTag(holder);
		}else{
			holder=(Holder)convertView.getTag();
		}
		//供货商
		setData(sup, holder);
		// The listener is set again on each bind, so a recycled row dials the supplier it now
		// shows.
		holder.sup_tel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This is the same blank test setData uses, so a hidden phone view also ignores
				// taps.
				if(sup.getSupTel()!=null && sup.getSupTel().trim().length()>0){
					new CallDialog(activity, sup.getSupcustName(), null,
							sup.getSupTel()).showDialog();
				}
	
			}
		});
		
		return convertView;
	}
	//为每一个子项绑定数据
	private void setData(Supcust sup,Holder holder){
		//供货商
		
		String urlpath = "";
		// A full imageUrl wins; otherwise picUrl is added to the supplier image folder.
		if(!TextUtils.isEmpty(sup.getImageUrl())) {
			urlpath = sup.getImageUrl();
			
		} else {
			urlpath = Constant.getBaseUrl() + "/upload/images/supcust/"
					+ sup.getPicUrl();
		}
		ImageLoad.getImageCache(urlpath, holder.noSup);
		holder.sup_name.setText(sup.getSupcustName());
		if(sup.getSupTel()==null || sup.getSupTel().trim().length()==0){
			// INVISIBLE keeps the phone's space in the layout, so rows without a phone keep the
			// same alignment.
			holder.sup_tel.setVisibility(View.INVISIBLE);
		}else{
			holder.sup_tel.setVisibility(View.VISIBLE);
			holder.sup_tel.setText(sup.getSupTel());
		}
		holder.qs_price.setText(""+sup.getMinDeliveryMomey());
		if(sup.getItemClsName()!=null && sup.getItemClsName().trim().length()!=0){
			holder.fanwei.setText("经营范围: "+sup.getItemClsName());
		}else{
			holder.fanwei.setText("经营范围: 暂无");
		}
		// The text is read back after setText, so the span covers whichever of the two scope
		// strings was set.
		span = new SpannableStringBuilder(holder.fanwei.getText().toString());
		// Characters 0 to 5 are the four-character label and its colon, so only "经营范围:" turns red;
		// the space and the value keep their normal color.
		span.setSpan(redSpan, 0, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		holder.fanwei.setText(span);
	}
	/**
	 * 供应商对象
	 *
	 */
	class Holder {
		TextView sup_name;
		TextView qs_price;
		TextView sup_tel;
		ImageView noSup;

		TextView fanwei;
	}
	
}
