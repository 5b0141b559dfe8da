/*
 * Shows goods that can be redeemed with vouchers, one row each, with minus and plus controls that
 * change the redeemed quantity. getView binds a recycled row through Holder, then attaches two
 * listeners that change the shared Goods object directly and rewrite that row's remaining-voucher
 * count, quantity, unit price and line total. The unit price comes from one of three branches: a
 * dated promotion whose sheet number starts with "SD", a first-purchase promotion, or the regular
 * price. The same three-branch pricing appears in getView and in both listeners, so a pricing
 * change must be made in all three places.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;
import com.bradavia.jjh.utils.Tools;

import java.util.List;

public class ExchangeGoodsAdapter extends BaseAdapter
{
	private LayoutInflater inflater;
	/**
	 * Held by reference, so rows read and change the caller's own Goods objects.
	 */
	private List<Goods> goodses;
	
	private Context context;
	
	public ExchangeGoodsAdapter(List<Goods> goodses , Context context)
	{
		super();
		this.goodses = goodses;
		this.inflater = LayoutInflater.from(context);
		this.context = context;
	}

	@Override
	public int getCount()
	{
		// Throws if the list is null; an empty list gives 0.
		return this.goodses.isEmpty() ? 0 : this.goodses.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns null for an empty list; otherwise position must be in range or get throws.
		return this.goodses.isEmpty() ? null : this.goodses.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The position doubles as the row id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		final Goods goods = goodses.get(position);
		Holder holder;
		// A null convertView means no row is available for reuse, so one is inflated and its views
		// are cached in a Holder stored as the tag.
		if (convertView == null)
		{
			holder = new Holder();
			convertView = inflater.inflate(R.layout.adapter_exchangegoods, null);
			holder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
			holder.tv_itemNo = (TextView) convertView.findViewById(R.id.tv_itemNo);
			holder.tv_canExchangeCount = (TextView) convertView.findViewById(R.id.tv_canExchangeCount);
			holder.tv_price = (TextView) convertView.findViewById(R.id.tv_price);
			holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
			holder.tv_guige = (TextView) convertView.findViewById(R.id.tv_guige);
			holder.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tv_jian = (TextView) convertView.findViewById(R.id.tv_jian);
			holder.tv_exchangeCount = (TextView) convertView.findViewById(R.id.tv_exchangeCount);
			holder.tv_jia = (TextView) convertView.findViewById(R.id.tv_jia);
			convertView.setTag(holder);
		}
		else
			holder = (Holder) convertView.getTag();
		holder.tv_itemName.setText("" + goods.getItemName());
		holder.tv_itemNo.setText("" + goods.getItemNo());
		holder.tv_guige.setText("" + goods.getItemSize());
		holder.tv_canExchangeCount.setText("可用" + goods.getCanExchange() + "张兑换券");
		// Remaining vouchers are canExchange minus alreadyExchange; for example 5 and 2 show 3.
		holder.tv_count.setText("" + (goods.getCanExchange() - goods.getAlreadyExchange()));
		long timestamp = System.currentTimeMillis();
		long startDate = Tools.getTimestamp(goods.getStartDate());
		long endDate = Tools.getTimestamp(goods.getEndDate());
		
		// The promotion price applies only if the sheet number is non-null, starts with "SD", and
		// now lies within start and end, both inclusive.
		if (goods.getPromotionSheetNo() != null && timestamp >= startDate
				&& timestamp <= endDate && goods.getPromotionSheetNo().startsWith("SD"))
		{
			holder.tv_price.setText("\u00a5" + goods.getPromotionPrice());
			holder.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
		}
		else if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag()))
		{
			// Reached only when the dated branch fails; a non-null first-purchase sheet and
			// buyflag "0" also give the promotion price, with no date check.
			holder.tv_price.setText("\u00a5" + goods.getPromotionPrice());
			holder.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
		}
		else
		{
			holder.tv_price.setText("\u00a5" + goods.getPrice());
			// The line total is unit price times quantity; for example 12.5 × 3 = 37.5, which is
			// then passed to Tools.getDouble2.
			holder.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPrice() * goods.getAlreadyExchange()));
		}
		
		holder.tv_exchangeCount.setText(goods.getAlreadyExchange() + "");
		// A reused row gets new listeners on every bind, so the buttons always act on the goods
		// and holder of the current position.
		final Holder holder1 = holder;
		holder.tv_jian.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// supplySpec is the step size; a value of zero or less is written back into goods
				// as 1 before it is used.
				if (goods.getSupplySpec() <= 0)
				{
					goods.setSupplySpec(1);
				}
				// Decreases only when the result stays at zero or above; with 2 redeemed and a
				// step of 3, nothing changes and no message is shown.
				if (goods.getAlreadyExchange() - goods.getSupplySpec() >= 0)
				{
					goods.setAlreadyExchange(goods.getAlreadyExchange() - goods.getSupplySpec());
					holder1.tv_exchangeCount.setText("" + goods.getAlreadyExchange());
					holder1.tv_count.setText("" + (goods.getCanExchange() - goods.getAlreadyExchange()));
					
					long timestamp = System.currentTimeMillis();
					long startDate = Tools.getTimestamp(goods.getStartDate());
					long endDate = Tools.getTimestamp(goods.getEndDate());
					
					if (goods.getPromotionSheetNo() != null
							&& timestamp >= startDate && timestamp <= endDate
							&& goods.getPromotionSheetNo().startsWith("SD"))
					{
						holder1.tv_price.setText("\u00a5" + goods.getPromotionPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
					}
					else if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag()))
					{
						holder1.tv_price.setText("\u00a5" + goods.getPromotionPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
					}
					else
					{
						holder1.tv_price.setText("\u00a5" + goods.getPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPrice() * goods.getAlreadyExchange()));
					}
				}
			}
		});
		
		holder.tv_jia.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (goods.getSupplySpec() <= 0)
				{
					goods.setSupplySpec(1);
				}
				// Stock is checked before vouchers, so when both limits fail only the stock
				// message shows; for example, with 4 redeemed, a step of 2 and stock of 5, the
				// stock message shows.
				if (goods.getAlreadyExchange() + goods.getSupplySpec() > goods
						.getStockQty())
				{
					Tools.showNewToast(context, "库存不足");
				}
				else if (goods.getAlreadyExchange() + goods.getSupplySpec() > goods
						.getCanExchange())
				{
					Tools.showNewToast(context, "兑换券不足");
				}
				else
				{
					goods.setAlreadyExchange(goods.getAlreadyExchange() + goods.getSupplySpec());
					holder1.tv_count.setText("" + (goods.getCanExchange() - goods.getAlreadyExchange()));
					holder1.tv_exchangeCount.setText("" + goods.getAlreadyExchange());

					long timestamp = System.currentTimeMillis();
					long startDate = Tools.getTimestamp(goods.getStartDate());
					long endDate = Tools.getTimestamp(goods.getEndDate());
					
					if (goods.getPromotionSheetNo() != null
							&& timestamp >= startDate && timestamp <= endDate
							&& goods.getPromotionSheetNo().startsWith("SD"))
					{
						holder1.tv_price.setText("\u00a5" + goods.getPromotionPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
					} 
					else if (goods.getFsPromotionSheetNo() != null && "0".equals(goods.getBuyflag()))
					{
						holder1.tv_price.setText("\u00a5" + goods.getPromotionPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPromotionPrice() * goods.getAlreadyExchange()));
					} 
					else
					{
						holder1.tv_price.setText("\u00a5" + goods.getPrice());
						holder1.tv_money.setText("\u00a5" + Tools.getDouble2(goods.getPrice() * goods.getAlreadyExchange()));
					}
				}
			}
		});
		
		return convertView;
	}
	
	class Holder
	{
		/**
		 * tv_jian and tv_jia are the controls that decrease and increase the quantity.
		 */
		TextView tv_itemName,tv_itemNo,tv_canExchangeCount,tv_price,tv_count,tv_guige,tv_money,tv_jian,tv_exchangeCount,tv_jia;
	}
}
