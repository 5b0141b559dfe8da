/*
 * Shows an array of hot search words, one text row per entry, with the position as the row id and
 * the word itself as the item.
 */
package com.bradavia.jjh.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bradavia.jjh.R;

/**
 * 类名：HotWordAdapter <br/><br/>
 * 功能：热门搜索词热门Adapter<br/><br/>
 */
public class HotWordAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private String[] hotWords;

	public HotWordAdapter(String[] hotWords, Context context) {
		this.hotWords = hotWords;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// A null array yields no rows.
		return hotWords == null ? 0 : hotWords.length;
	}

	@Override
	public Object getItem(int position) {
		return hotWords[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row from adapter_hotword and ignores convertView.
		View v = inflater.inflate(R.layout.adapter_hotword, null);
		TextView tv = (TextView) v.findViewById(R.id.tv_hotWord);
		tv.setText(hotWords[position]);
		return v;
	}

}
