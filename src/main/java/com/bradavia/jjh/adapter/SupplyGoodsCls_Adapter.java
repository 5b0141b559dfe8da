/*
 * Lists goods category names in a RecyclerView, drawing the row at index select in blue at the
 * larger font size and every other row in black at the smaller size. Each ViewHolder forwards taps
 * to the shared MyItemClickListener with its position. setSelect only stores the index, so the
 * caller must notify the adapter before the highlight moves.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.SupplyGoodsCls;

import java.util.List;

public class SupplyGoodsCls_Adapter extends RecyclerView.Adapter<SupplyGoodsCls_Adapter.ViewHolder>{

    private MyItemClickListener itemClickListener;
    private LayoutInflater mLayoutInflater;
    private List<SupplyGoodsCls> list;
    private Context context;
    /**
     * It starts at 0, so the first category is highlighted until setSelect is called.
     */
    private int select = 0;
    public SupplyGoodsCls_Adapter(Context context, List<SupplyGoodsCls> list, MyItemClickListener itemClickListener) {
        this.mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = mLayoutInflater.inflate(R.layout.adapter_supgoodscls, viewGroup, false);
        // Every holder gets the same listener, which receives the tapped view and its position.
        ViewHolder holder = new ViewHolder(view, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.mTextView.setText(list.get(i).getItemClsname());
        // Both branches set colour and size, so a recycled holder never keeps an old highlight.
        if(i == select){
        	viewHolder.mTextView.setTextColor(context.getResources().getColor(R.color.blue));
        	viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        			context.getResources().getDimensionPixelSize(R.dimen.font_size_19));
        }else{
        	viewHolder.mTextView.setTextColor(Color.BLACK);
        	viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
        			context.getResources().getDimensionPixelSize(R.dimen.font_size_17));
        }
    }

    @Override
    public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    /**
     * Only stores the index; rows redraw after a notify call.
     */
    public void setSelect(int select){
    	this.select = select;
    }
    public interface MyItemClickListener {
        void onItemClick(View view, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        private MyItemClickListener mListener;

        public ViewHolder(View itemView, MyItemClickListener listener) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_goodsCls);
            this.mListener = listener;
            itemView.setOnClickListener(this);
        }

		@Override
        public void onClick(View v) {
            if (mListener != null) {
                // A null listener makes taps do nothing.
                mListener.onItemClick(v, getPosition());
            }
        }
    }
}
