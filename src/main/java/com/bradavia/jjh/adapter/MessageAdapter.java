/*
 * Renders Notice objects as message rows whose layout depends on the notice type. Types 1 to 3
 * show the detail bar, type 2 adds an activity block, and type 3 adds an order block filled from
 * JSON in the notice content. Type 4 shows the plain content text with the detail bar hidden.
 * getView builds or reuses a Holder and setView fills it; the detail bar's click handler reads
 * yhSheetNo from the content and passes it with the type to MessageActivity.seeDetail.
 */
package com.bradavia.jjh.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradavia.jjh.R;
import com.bradavia.jjh.activity.MessageActivity;
import com.bradavia.jjh.entity.Notice;

import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends BaseAdapter {
	private List<Notice> messages;
	private LayoutInflater inflater; 
	private MessageActivity activity;
	public MessageAdapter(MessageActivity activity, List<Notice> messages) {
		inflater = LayoutInflater.from(activity);
		this.messages = messages;
		this.activity=activity;
	}

	@Override
	public int getCount() {
		return messages.isEmpty() ? 0 : messages.size();
	}

	@Override
	public Object getItem(int position) {
		return messages.isEmpty() ? null : messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Notice message = messages.get(position);
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_message, null);
			holder = new Holder();
			holder.tv_messageTime = (TextView) convertView.findViewById(R.id.tv_messageTime);
			holder.tv_messageTitle = (TextView) convertView.findViewById(R.id.tv_messageTitle);
			holder.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
			// Saves tv_week's padding from the layout once per inflated row. Type 4 overwrites
			// this padding, and a reused row must get it back for types 1 to 3.
			holder.weekPadding = new int[] {holder.tv_week.getPaddingLeft(), holder.tv_week.getPaddingTop(),
					holder.tv_week.getPaddingRight(), holder.tv_week.getPaddingBottom()};
			holder.tv_sheetNo = (TextView) convertView.findViewById(R.id.tv_sheetNo);
			holder.tv_fhTime = (TextView) convertView.findViewById(R.id.tv_fhTime);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_tel = (TextView) convertView.findViewById(R.id.tv_tel);
			holder.tv_text = (TextView) convertView.findViewById(R.id.tv_text);
			holder.iv_picture = (ImageView) convertView.findViewById(R.id.iv_picture);
			holder.ll_order=(LinearLayout) convertView.findViewById(R.id.ll_order);
			holder.ll_activity=(LinearLayout) convertView.findViewById(R.id.ll_activity);
			holder.v_grayLine=(View) convertView.findViewById(R.id.v_grayLine);
			holder.rl_seeDetail=(RelativeLayout) convertView.findViewById(R.id.rl_seeDetail);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		setView(holder,message);
		return convertView;
	}

	private void setView(Holder holder, final Notice message) {
		holder.tv_messageTime.setText(message.getCreateDate());
		holder.tv_messageTitle.setText(message.getTitle());
		
		String type = message.getNoticeType();
		// Restores what type 4 hides or alters before the per-type branches run, so a recycled row
		// that last showed a type 4 notice is put back.
		if ("1".equals(type) || "2".equals(type) || "3".equals(type)) {
			holder.v_grayLine.setVisibility(View.VISIBLE);
			holder.rl_seeDetail.setVisibility(View.VISIBLE);
			holder.tv_week.setPadding(holder.weekPadding[0], holder.weekPadding[1], holder.weekPadding[2], holder.weekPadding[3]);
		}
		// Any type other than 1 to 4 leaves ll_order, ll_activity and the detail bar as the
		// recycled row last had them.
		if ("1".equals(message.getNoticeType())) {
			holder.ll_order.setVisibility(View.GONE);
			holder.ll_activity.setVisibility(View.GONE);
		} else if ("2".equals(message.getNoticeType())) {
			holder.ll_order.setVisibility(View.GONE);
			holder.ll_activity.setVisibility(View.VISIBLE);
		}else if ("3".equals(message.getNoticeType())) {
			holder.ll_order.setVisibility(View.VISIBLE);
			holder.ll_activity.setVisibility(View.GONE);
			// If the content fails to parse or lacks a key, the exception is swallowed. Fields set
			// before the failing key keep their new text, and the rest keep the recycled row's
			// text.
			try {
				// Backslashes are stripped before parsing, so content such as {\"weekDay\":\"x\"}
				// becomes {"weekDay":"x"}.
				String content = message.getContent().replace("\\", "");
				JSONObject object = new JSONObject(content);
				holder.tv_week.setText(object.getString("weekDay")+"");
				holder.tv_sheetNo.setText(object.getString("sheetNo")+"");
				holder.tv_fhTime.setText(object.getString("fhTime")+"");
				holder.tv_name.setText(object.getString("name")+"");
				holder.tv_tel.setText(object.getString("phone")+"");
			} catch (Exception e) {}
		}else if ("4".equals(message.getNoticeType())) {
			holder.ll_order.setVisibility(View.GONE);
			holder.ll_activity.setVisibility(View.GONE);
			holder.v_grayLine.setVisibility(View.GONE);
			holder.rl_seeDetail.setVisibility(View.GONE);
			holder.tv_week.setText(message.getContent());
			holder.tv_week.setPadding(0, 0, 0, 10);
		}
		
		// A new listener replaces the old one on each bind, so a click always uses the notice now
		// shown in this row.
		holder.rl_seeDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String data="";
				// The finally block calls seeDetail even when parsing fails, passing an empty
				// string as the sheet number. Type 4 rows hide this bar, so they never reach it.
				try {
					String content = message.getContent().replace("\\", "");
					JSONObject object = new JSONObject(content);
					 data = object.getString("yhSheetNo")+"";
				} catch (Exception e) {
				}finally{
					activity.seeDetail(message.getNoticeType(),data);
				}
			}
		});
	}

	/**
	 * Holds the views looked up once per inflated row, plus tv_week's original padding.
	 */
	class Holder {
		private TextView tv_messageTime;
		private TextView tv_week;
		private TextView tv_sheetNo;
		private TextView tv_fhTime;
		private TextView tv_name;
		private TextView tv_tel;
		private TextView tv_text;
		private TextView tv_messageTitle;
		private ImageView iv_picture;
		private View v_grayLine;
		private LinearLayout ll_order;
		private LinearLayout ll_activity;
		private RelativeLayout rl_seeDetail;
		private int[] weekPadding;
		}
}
