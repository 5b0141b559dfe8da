/*
 * Holds one TextView and one ImageView for a list row.
 */
package com.bradavia.jjh.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder{
	TextView wenzi;

	ImageView tupian;

}
