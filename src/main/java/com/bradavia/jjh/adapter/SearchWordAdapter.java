/*
 * Suggests goods names for a search box. The filter queries the local LitePal database for names
 * containing the typed word and orders them by where the word first appears. The adapter then
 * shows each name with the match in red. The trimmed word is kept in searchWord, which the filter
 * writes and getView and the sort read, so highlighting follows the most recent filter run.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.entity.Goods;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.litepal.crud.DataSupport;

public class SearchWordAdapter extends BaseAdapter implements Filterable {

    /**
     * Replaced wholesale by publishResults. It becomes null when a search finds nothing, which
     * getCount treats as empty.
     */
    private List<String> goodsNames = new ArrayList<>();
    private LayoutInflater inflater;
    private String searchWord;
    private mFilter filter;

    public SearchWordAdapter(Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return (goodsNames == null) ? 0 : goodsNames.size();
    }

    @Override
    public Object getItem(int position) {
        return goodsNames.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.lv_recodle_item, null);
        }

        String goodsName = goodsNames.get(position);
        TextView tv_goodsName = view.findViewById(R.id.tv_name_recodle);

        // indexOf finds only the first occurrence, so only that one is coloured; -1 means no
        // match, and the plain name is shown.
        int start = goodsName.indexOf(searchWord);

        // highlight the matched part of the name in red
        if (start >= 0) {
            int end = start + searchWord.length();
            SpannableStringBuilder style = new SpannableStringBuilder(goodsName);
            // 0xffff0000 is opaque red in ARGB.
            style.setSpan(new ForegroundColorSpan(0xffff0000), start, end, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            tv_goodsName.setText(style);
        } else {
            tv_goodsName.setText(goodsName);
        }

        return view;
    }

    @Override
    public Filter getFilter() {
        // Created once and reused, so repeated getFilter calls share one filter.
        if (filter == null) {
            filter = new mFilter();
        }
        return filter;
    }

    private class mFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence prefix) {

            // Filter runs this off the main thread, so searchWord is written here and later read
            // by getView on the main thread.
            searchWord = prefix.toString().trim();
            FilterResults results = new FilterResults();

            // The LIKE pattern wraps the word in % so it matches anywhere in itemname.
            List<Goods> goodses = DataSupport.where("itemname like ?", "%" + searchWord + "%").find(Goods.class);

            if (!goodses.isEmpty()) {
                // names where the word appears earlier come first
                Collections.sort(goodses, new Comparator<Goods>() {
                    @Override
                    public int compare(Goods goods0, Goods goods1) {
                        // Sorts by the index of the first match, ascending. With the word "ab",
                        // "abc" (index 0) sorts before "xab" (index 1).
                        return goods0.getItemName().indexOf(searchWord) - goods1.getItemName().indexOf(searchWord);
                    }
                });
                List<String> goodsNames = new ArrayList<>();
                for (int i = 0; i < goodses.size(); i++) {
                    goodsNames.add(goodses.get(i).getItemName());
                }
                // When nothing matches, values stays unset and count stays 0.
                results.values = goodsNames;
                results.count = goodsNames.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // A null values leaves goodsNames null. An empty result invalidates the list, while a
            // non-empty one refreshes it.
            goodsNames = (List<String>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
