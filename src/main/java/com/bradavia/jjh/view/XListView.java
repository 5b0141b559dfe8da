package com.bradavia.jjh.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bradavia.jjh.R;

/**
 * ListView with pull-to-refresh and load-more. The refresh header is always row 0 (with zero
 * height while idle, also when pull refresh is off), so adapter positions are shifted by one. The
 * load-more footer is the last row; it shows only while pull load is enabled. Scrolling up to the
 * last row, or tapping the footer, starts loading more.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** The finger moves this many pixels for each pixel the header grows. */
	private static final float PULL_RATIO = 1.8f;
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_REFRESHING = 2;

	private IXListViewListener listener;
	private OnScrollListener userScrollListener;
	private int scrollState = SCROLL_STATE_IDLE;
	private float lastY = -1;
	private boolean pulling;

	// header: a row holding a clip whose height grows with the pull; the inflated content keeps its
	// own height and shows its bottom part while the clip is shorter
	private LinearLayout headerClip;
	private View headerContent;
	private TextView headerHint;
	private TextView headerTime;
	private ImageView headerArrow;
	private View headerProgress;
	private int headerHeight;
	private boolean pullRefreshEnable = true;
	private boolean refreshing;
	private ValueAnimator headerAnimator;

	// footer
	private View footerContent;
	private TextView footerHint;
	private View footerProgress;
	private boolean pullLoadEnable;
	private boolean loading;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		super.setOnScrollListener(this);
		LayoutInflater inflater = LayoutInflater.from(context);

		// ListView measures a row of height 0 at its natural height, so the row itself stays
		// wrap_content and the clip inside it gets the fixed visible height.
		LinearLayout headerView = new LinearLayout(context);
		headerClip = new LinearLayout(context);
		headerClip.setOrientation(LinearLayout.VERTICAL);
		headerClip.setGravity(Gravity.BOTTOM);
		View header = inflater.inflate(R.layout.xlistview_header, headerClip, false);
		header.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		headerHeight = header.getMeasuredHeight();
		headerClip.addView(header, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, headerHeight));
		headerView.addView(headerClip, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		headerContent = header.findViewById(R.id.xlistview_header_content);
		headerHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		headerTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		headerArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		headerProgress = header.findViewById(R.id.xlistview_header_progressbar);
		setHeaderState(STATE_NORMAL);
		addHeaderView(headerView, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		footerContent = footer.findViewById(R.id.xlistview_footer_content);
		footerHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footerProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		footerContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setPullLoadEnable(false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		headerContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Shows or hides the footer. Turning it off also ends a load in progress.
	 */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		loading = false;
		if (enable) {
			footerContent.setVisibility(View.VISIBLE);
			setFooterLoading(false);
		} else {
			footerContent.setVisibility(View.GONE);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	/** Hides the header once the refresh has finished. */
	public void stopRefresh() {
		if (refreshing) {
			refreshing = false;
			setHeaderState(STATE_NORMAL);
			animateHeaderTo(0);
		}
	}

	/** Puts the footer back to its idle text once the load has finished. */
	public void stopLoadMore() {
		if (loading) {
			loading = false;
			setFooterLoading(false);
		}
	}

	/** The text shown under the header hint, the time of the last refresh. */
	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	@Override
	public void setOnScrollListener(OnScrollListener l) {
		userScrollListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getRawY();
			pulling = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (lastY == -1) {
				lastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - lastY;
			lastY = ev.getRawY();
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// Pulling down at the top grows the header. The list itself gets a cancel once, so
				// it neither scrolls along nor takes the gesture for a tap on a row.
				if (!pulling) {
					pulling = true;
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.onTouchEvent(cancel);
					cancel.recycle();
				}
				setVisibleHeight(getVisibleHeight() + (int) (deltaY / PULL_RATIO));
				setHeaderState(getVisibleHeight() > headerHeight ? STATE_READY : STATE_NORMAL);
				return true;
			} else if (deltaY < 0 && getLastVisiblePosition() == getCount() - 1) {
				startLoadMore();
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// refresh if pulled beyond the header's own height, else hide the header again
			lastY = -1;
			pulling = false;
			if (!refreshing && getVisibleHeight() > 0) {
				if (pullRefreshEnable && getVisibleHeight() > headerHeight) {
					refreshing = true;
					setHeaderState(STATE_REFRESHING);
					animateHeaderTo(headerHeight);
					if (listener != null) {
						listener.onRefresh();
					}
				} else {
					animateHeaderTo(0);
				}
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
		if (userScrollListener != null) {
			userScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// only a fling reaching the end loads more here; layout passes and pulls do not
		if (scrollState == SCROLL_STATE_FLING && firstVisibleItem + visibleItemCount >= totalItemCount) {
			startLoadMore();
		}
		if (userScrollListener != null) {
			userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	/** Loads more when pull load is on, nothing is loading and the list holds rows of its own. */
	private void startLoadMore() {
		if (!pullLoadEnable || loading || getCount() <= getHeaderViewsCount() + getFooterViewsCount()) {
			return;
		}
		loading = true;
		setFooterLoading(true);
		if (listener != null) {
			listener.onLoadMore();
		}
	}

	/** While loading the progress replaces the hint (查看更多). */
	private void setFooterLoading(boolean isLoading) {
		footerProgress.setVisibility(isLoading ? View.VISIBLE : View.INVISIBLE);
		footerHint.setVisibility(isLoading ? View.INVISIBLE : View.VISIBLE);
	}

	private void setHeaderState(int state) {
		headerArrow.setVisibility(state == STATE_REFRESHING ? View.INVISIBLE : View.VISIBLE);
		headerArrow.setRotation(state == STATE_READY ? 180f : 0f);
		headerProgress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
		if (state == STATE_NORMAL) {
			headerHint.setText(R.string.pull_to_refresh);
		} else if (state == STATE_READY) {
			headerHint.setText(R.string.release_to_refresh);
		} else {
			headerHint.setText(R.string.refreshing);
		}
	}

	private int getVisibleHeight() {
		return headerClip.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		ViewGroup.LayoutParams lp = headerClip.getLayoutParams();
		lp.height = Math.max(0, height);
		headerClip.setLayoutParams(lp);
	}

	private void animateHeaderTo(int height) {
		if (headerAnimator != null) {
			headerAnimator.cancel();
		}
		headerAnimator = ValueAnimator.ofInt(getVisibleHeight(), height);
		headerAnimator.setDuration(250);
		headerAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				ViewGroup.LayoutParams lp = headerClip.getLayoutParams();
				lp.height = (Integer) animation.getAnimatedValue();
				headerClip.setLayoutParams(lp);
			}
		});
		headerAnimator.start();
	}

	/**
	 * 下拉刷新和上拉加载的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
