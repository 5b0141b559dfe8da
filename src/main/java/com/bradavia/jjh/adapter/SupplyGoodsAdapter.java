/*
 * Shows one supplier's goods as list rows whose plus and minus buttons edit the shared cart list
 * Constant.buyGoodss. For each row, getView swaps in the cart's own Goods instance via getGoods,
 * fills the row through setDate and then wires the buttons. Goods with spec type "2" open a
 * GoodsDialog. Any other goods changes its count through JiaJian, getbuyGoodses syncs the cart,
 * and setVisibly refreshes the count, the minus button and this supplier's total. The cart is
 * static state that every method here reads or writes, and an optional SupAnimListener is told
 * whenever the plus button raises a count.
 */
package com.bradavia.jjh.adapter;

import android.app.Activity;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Constant;
import com.bradavia.jjh.utils.ImageLoad;
import com.bradavia.jjh.utils.JiaJian;
import com.bradavia.jjh.utils.Tools;
import com.bradavia.jjh.view.GoodsDialog;

import java.util.List;

public class SupplyGoodsAdapter extends BaseAdapter{
	private List<Goods> list;
	private Activity context;
	private LayoutInflater lainf;
	/**
	 * May be null, in which case setVisibly leaves the total untouched.
	 */
	private TextView total_moneny;
	/**
	 * Only cart entries with this supplier number count toward the total, so it must be non-null
	 * whenever a total view is given.
	 */
	private String supcustNo;
	public SupplyGoodsAdapter(List<Goods> list, Activity context, TextView tv, 
			String supcustNo) {
		this.context = context;
		this.list = list;
		lainf = LayoutInflater.from(context);
		total_moneny = tv;
		this.supcustNo = supcustNo;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		// If the item is already in the cart, the cart's own object is used, so counts edited
		// through this row are the same counts the cart holds.
		final Goods goods = getGoods(list.get(position));
		Holder holder;
		if(convertView == null) {
			convertView = lainf.inflate(R.layout.adapter_goods, null);
			holder = new Holder();
			holder.tv_goodsName = (TextView) convertView.findViewById(R.id.tv_goodsName);
			holder.tv_itemSize = (TextView) convertView.findViewById(R.id.tv_itemSize);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_salePrice = (TextView) convertView.findViewById(R.id.tv_salePrice);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_replenishing = (TextView) convertView.findViewById(R.id.tv_replenishing);
			holder.tv_stocktype = (TextView) convertView.findViewById(R.id.tv_stocktype);
			holder.tv_stockQty = (TextView) convertView.findViewById(R.id.tv_stockQty);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			holder.ll_changeGoodsNo = (LinearLayout) convertView.findViewById(R.id.ll_changeGoodsNo);
			holder.ll_goodsTextMessage =  (LinearLayout) convertView.findViewById(R.id.ll_goodsTextMessage);
			holder.rl_jiajian =  (RelativeLayout) convertView.findViewById(R.id.rl_jiajian);
			holder.iv_picture =  (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.iv_promotion = (ImageView) convertView.findViewById(R.id.iv_promotion);
			convertView.setTag(holder);
		}else {
			holder = (Holder) convertView.getTag();
		}
		// Setting a listener, even an empty one, makes the view clickable, so taps on that area
		// are consumed rather than passed on; which area this covers depends on the client type.
		if("2".equals(Constant.client)){
			holder.rl_jiajian.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
				}
			});
		}else{
			holder.ll_goodsTextMessage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {   
				}
			});
		}
		setDate(goods, holder, position);
		// A final copy lets the anonymous listeners below capture the holder.
		final Holder holder1 = holder;
		holder.tv_jia.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Spec-type "2" goods choose their variant in the dialog, so the count is not
				// changed here.
				if ("2".equals(goods.getSpecType())) {
					new GoodsDialog(goods, context, holder1.tv_count, holder1.tv_jian, 
							total_moneny, null, 0).showDialog();
					return;
				}
				// The count is saved before the increment so that the animation only runs when
				// JiaJian.jia really raised it.
				int nowCount = goods.getBuyCount();
				JiaJian.jia(goods, context);
				getbuyGoodses(goods.getBuyCount(), goods);
				holder1.tv_count.setText(goods.getBuyCount() + "");
				setVisibly(holder1, goods);
				if(nowCount < goods.getBuyCount() && supAnimListener != null){
					supAnimListener.startAnim(holder1.iv_picture);
				}
			}
		});
		holder.tv_jian.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("2".equals(goods.getSpecType())) {
					new GoodsDialog(goods, context, holder1.tv_count, holder1.tv_jian, 
							total_moneny, null, 0).showDialog();
					return;
				}
				JiaJian.jian(goods, context);
				getbuyGoodses(goods.getBuyCount(), goods);
				holder1.tv_count.setText(goods.getBuyCount() + "");
				setVisibly(holder1, goods);
			}
		});

		return convertView;
	}
	/**
	 * Adds count × price over the cart entries for this supplier and rounds with Tools.getDouble2,
	 * e.g. 2 × 3.5 + 1 × 4.0 gives 11.0.
	 */
	private String getbutGoodsPrice() {
        double money = 0;
        for(int i = 0; i < Constant.buyGoodss.size(); i++){
        	Goods g = Constant.buyGoodss.get(i);
        	if(supcustNo.equals(g.getSupcustNo())){
        		money += g.getBuyCount() * g.getPrice();
        	}
		}
        return "" + Tools.getDouble2(money);
    }
	/**
	 * Does a linear search by item number. Items not in the cart get their count reset to 0, and a
	 * non-positive maximum supply is replaced by Integer.MAX_VALUE.
	 */
	private Goods getGoods(Goods gg){
		boolean isContains = false;
		for(int i = 0; i < Constant.buyGoodss.size(); i++){
			if(Constant.buyGoodss.get(i).getItemNo().equals(gg.getItemNo())){
				gg = Constant.buyGoodss.get(i);
				isContains = true;
				break;
			}
		}
		if(!isContains) gg.setBuyCount(0);
		if (gg.getMaxSupplyQty() <= 0) {
			gg.setMaxSupplyQty(Integer.MAX_VALUE);
		}
		return gg;
		
	}
    /**
     * Matches a cart entry by item number: at count 0 the entry is removed, otherwise it takes the
     * new count. The goods is then appended if it is absent and count > 0.
     */
    private void getbuyGoodses(int count, Goods goods) {
        // An empty cart with a positive count goes straight to the else branch and is added there.
        // The later contains check then finds it, so it is not added twice.
        if(count <= 0 || Constant.buyGoodss.size() != 0){
	    	for(int i = 0; i < Constant.buyGoodss.size();i++){
	    		Goods g1 = Constant.buyGoodss.get(i);
	    		if(g1.getItemNo().equals(goods.getItemNo())){
	    			if(count == 0){
	    				// The loop stops at the first match, so only one entry per item number is
	    				// changed or removed.
	    				Constant.buyGoodss.remove(i--);
	    			}else{
	    				Constant.buyGoodss.get(i).setBuyCount(count);
	    			}
	    			break;
	    		}
	    	}
        }
        else
        	Constant.buyGoodss.add(goods);
        // This covers a non-empty cart without the item, e.g. cart [A] and plus on B at count 1
        // leaves no match in the loop, so B is appended here.
        if (!Constant.buyGoodss.contains(goods) && count > 0) {
        	Constant.buyGoodss.add(goods);
        }
    }
	/**
	 * The total is recomputed from the whole cart on every call instead of being adjusted by the
	 * change.
	 */
	private void setVisibly(Holder holder, Goods goods){
		if (goods.getBuyCount() > 0) {
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_jian.setVisibility(View.VISIBLE);
		} else {
			holder.tv_count.setVisibility(View.GONE);
			holder.tv_jian.setVisibility(View.GONE);
		}
		if (total_moneny != null) {
        	String num = getbutGoodsPrice();
        	total_moneny.setText("¥" + num);
    	}
	}
	/**
	 * Also called by updateSelf, so it rebinds content only and leaves the click listeners alone.
	 */
	private void setDate(Goods goods, Holder holder, int position) {
		holder.tv_goodsName.setText(goods.getItemName());
		holder.tv_itemSize.setText(goods.getItemSize() + "");
		if(goods.getSalePrice() > 0){
			holder.tv_salePrice.setVisibility(View.VISIBLE);
			holder.tv_salePrice.setText("¥" + goods.getSalePrice());
			holder.tv_salePrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		}else{
			holder.tv_salePrice.setVisibility(View.GONE);
		}
		
		// A spec-type "2" row shows the sum over cart entries whose parent item number is this
		// item, e.g. variants with 2 and 3 show 5.
		if ("2".equals(goods.getSpecType())) {
			int count = 0;
			for (int i = 0; i < Constant.buyGoodss.size(); i++) {
				Goods g = Constant.buyGoodss.get(i);
				if (goods.getItemNo().equals(g.getParentItemNo())) {
					count += g.getBuyCount();
				}
			}
			goods.setBuyCount(count);
		}else{
			goods.setBuyCount(goods.getBuyCount());
		}
		holder.tv_count.setText(goods.getBuyCount()+"");
		holder.iv_promotion.setVisibility(View.GONE);
		holder.tv_price.setText("¥" + goods.getPrice());
		// Stock types "0" to "3" get a label and colour, while null or any other value hides the
		// tag.
		if (goods.getStockType() == null) {
			holder.tv_stocktype.setVisibility(View.GONE);
		}else {
			holder.tv_stocktype.setVisibility(View.VISIBLE);
			if (goods.getStockType().equals("0")) {
				holder.tv_stocktype.setText("常温");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.normal));
			}else if (goods.getStockType().equals("1")) {
				holder.tv_stocktype.setText("冷藏");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengcang));
			}else if (goods.getStockType().equals("2")) {
				holder.tv_stocktype.setText("冷冻");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.lengdong));
			}else if (goods.getStockType().equals("3")) {
				holder.tv_stocktype.setText("生鲜");
				holder.tv_stocktype.setTextColor(context.getResources().getColor(R.color.fresh));
			}else {
				holder.tv_stocktype.setVisibility(View.GONE);
			}
		}
		if (goods.getBuyCount() > 0) {
			holder.tv_count.setVisibility(View.VISIBLE);
			holder.tv_jian.setVisibility(View.VISIBLE);
		} else {
			holder.tv_count.setVisibility(View.GONE);
			holder.tv_jian.setVisibility(View.GONE);
		}
		
		// Spec-type "2" goods and goods whose delivery type is not "2" always show the change
		// controls. For delivery type "2", a fill state of "1" or stock ≤ 0 shows the replenishing
		// label instead.
		if("2".equals(goods.getSpecType())){
			holder.tv_replenishing.setVisibility(View.GONE);
			holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
		}else{
			if(!"2".equals(goods.getDeliveryType())){
				holder.tv_replenishing.setVisibility(View.GONE);
				holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
			}else{
				if("1".equals(goods.getFillState()) || goods.getStockQty() <= 0){
					holder.tv_replenishing.setVisibility(View.VISIBLE);
					holder.ll_changeGoodsNo.setVisibility(View.GONE);
				}else{
					holder.tv_replenishing.setVisibility(View.GONE);
					holder.ll_changeGoodsNo.setVisibility(View.VISIBLE);
				}
			}
		}
		// The image URL is taken from imageUrl when set. Otherwise it is built from the first
		// comma-separated entry of picUrl under the base URL and item number, and it stays empty
		// when picUrl is shorter than 7 characters.
		String imageUrl = "";
		if(!TextUtils.isEmpty(goods.getImageUrl())) {
			imageUrl = goods.getImageUrl().replaceAll("-1", "-0");
		}else {
			if (!TextUtils.isEmpty(goods.getPicUrl()) && goods.getPicUrl().length() >= 7) {
				String imgurl = "";
				if (goods.getPicUrl().contains(",")) {
					String [] picurlsq =goods.getPicUrl().split(",");
					imgurl = picurlsq[0];
				} else {
					imgurl = goods.getPicUrl();
				}
				imgurl = imgurl.replaceAll("-1", "-0");
				imageUrl = Constant.getBaseUrl() + "/upload/images/bdItemInfo/" + goods.getItemNo() + "/" + imgurl;
			}
		}
		ImageLoad.getImageCache(imageUrl, holder.iv_picture);
	}
	/**
	 * updateView must be a row made by this adapter because its tag is cast to Holder, and a null
	 * view is ignored.
	 */
	public void updateSelf(View updateView,int index,Goods goods){
		if(updateView != null ){
			Holder holder = (Holder) updateView.getTag();
			setDate(goods,holder,index);
		}
	}
	/**
	 * Left null, no animation runs.
	 */
	private SupAnimListener supAnimListener;
	public interface SupAnimListener{
		void startAnim(ImageView iv);
	}
	public void setSupAnimListener(SupAnimListener supAnimListener) {
		this.supAnimListener = supAnimListener;
	}
	/**
	 * Caches the row's child views so that recycled rows skip findViewById.
	 */
	class Holder {
		ImageView iv_picture;
		TextView tv_goodsName, tv_itemSize, tv_price, tv_replenishing, tv_salePrice, 
			tv_count, tv_jian, tv_jia, tv_stocktype, tv_stockQty;
		LinearLayout ll_changeGoodsNo, ll_goodsTextMessage;
		RelativeLayout rl_jiajian;
		ImageView iv_special, iv_activity, iv_promotion ,iv_hot,iv_new;
	}
}
