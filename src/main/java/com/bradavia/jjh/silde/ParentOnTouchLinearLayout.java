package com.bradavia.jjh.silde;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * Row root for swipe-to-delete. Its clickable children would take every touch, so a horizontal
 * move is taken over here: the children get a cancel and this layout's OnTouchListener (set by
 * SideslipDeteleManage) sees the rest of the swipe. Taps still reach the children.
 */
public class ParentOnTouchLinearLayout extends LinearLayout {
	private int touchSlop;
	private float downX, downY;

	public ParentOnTouchLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getRawX();
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = Math.abs(ev.getRawX() - downX);
			float dy = Math.abs(ev.getRawY() - downY);
			if (dx > touchSlop && dx > dy) {
				return true;
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}
}
