/*
 * Shows supplier class names in a RecyclerView and marks one row, the index in select, with blue
 * text, a larger font and a visible indicator view. Taps are passed to the MySupItemClickListener
 * together with the row position. setSelect only stores the new index, so rows show it once they
 * are rebound.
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
import com.bradavia.jjh.entity.SupcustCls;

import java.util.List;

public class SupCls_Adapter extends RecyclerView.Adapter<SupCls_Adapter.ViewHolder> {

    private LayoutInflater mLayoutInflater;
    private List<SupcustCls> list;
    private MySupItemClickListener itemClickListener;
    /**
     * Starts at 0, so the first row is highlighted until setSelect is called.
     */
    private int select=0;
    private Context context;
    public SupCls_Adapter(Context context, List<SupcustCls> list, MySupItemClickListener itemClickListener) {
        mLayoutInflater = LayoutInflater.from(context);
        this.list = list;
        this.itemClickListener = itemClickListener;
        this.context=context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated against the parent but not attached, since RecyclerView attaches it itself.
        View view = mLayoutInflater.inflate(R.layout.adapter_supgoodscls, viewGroup, false);
        ViewHolder holder = new ViewHolder(view, itemClickListener);
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        viewHolder.mTextView.setText(list.get(i).getSupcustName());
        // Both branches set color, size and indicator, so a recycled row never keeps the look of
        // its previous position.
        if(i==select)
        {
            viewHolder.mTextView.setTextColor(context.getResources().getColor(R.color.blue));
            // getDimensionPixelSize already returns pixels, so the pixel unit keeps the size from
            // being scaled again.
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,context.getResources().getDimensionPixelSize(R.dimen.font_size_19));
            viewHolder.v_hblue.setVisibility(View.VISIBLE);
        }
        else
        {
            viewHolder.mTextView.setTextColor(Color.BLACK);
            viewHolder.mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.font_size_17));
            viewHolder.v_hblue.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return list==null?0:list.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView mTextView;
        private MySupItemClickListener mListener;
        private View v_hblue;
        public ViewHolder(View itemView, MySupItemClickListener listener) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.tv_goodsCls);
            v_hblue= itemView.findViewById(R.id.v_hblue);
            mListener = listener;
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // With a null listener, taps are ignored.
            if (mListener != null) {
                mListener.onItemClick(v, getPosition());
            }
        }
    }

    public interface MySupItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Stores the index without notifying the adapter, so already drawn rows keep their old look
     * until they are rebound.
     */
    public void setSelect(int position)
    {
        select=position;
    }
}
