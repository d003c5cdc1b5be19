/*
 * A vertical LinearLayout that wraps one AdapterView between a hidden header label and a hidden
 * footer label. While no refresh is running, a drag that starts with the list at its top (pulling
 * down) or at its bottom (pulling up) is taken over. Releasing it past PULL_DISTANCE pixels shows
 * the matching label and calls that listener. Further pulls are ignored until the owner calls
 * onHeaderRefreshComplete or onFooterRefreshComplete.
 */
package cn.mivanix.android.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器: 包着一个列表, 列表在顶部时下拉触发 header 刷新, 在底部时上拉触发 footer 刷新
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_DISTANCE = 60;

	private final TextView header;
	private final TextView footer;
	private AdapterView<?> adapterView;
	private OnHeaderRefreshListener headerListener;
	private OnFooterRefreshListener footerListener;
	/**
	 * Set on every ACTION_DOWN, because the release is measured against it. These are screen
	 * coordinates, so they do not depend on this view's position.
	 */
	private float downY;
	private boolean refreshing = false;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = makeLabel(context);
		footer = makeLabel(context);
	}

	private static TextView makeLabel(Context context) {
		TextView label = new TextView(context);
		label.setGravity(Gravity.CENTER);
		label.setVisibility(GONE);
		return label;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after inflation so they wrap the XML children: the header at index 0, the footer
		// last.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		// If several children are AdapterViews, the last one found is used.
		for (int i = 0; i < getChildCount(); i++) {
			if (getChildAt(i) instanceof AdapterView) {
				adapterView = (AdapterView<?>) getChildAt(i);
			}
		}
	}

	/**
	 * 列表在顶端 (底端) 时, 手指一动就接管手势: 列表一开始滚动就不再让父布局拦截
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			downY = e.getRawY();
		} else if (e.getAction() == MotionEvent.ACTION_MOVE && !refreshing) {
			float dy = e.getRawY() - downY;
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Touch slop filters out taps. With a slop of 16 px, a 20 px downward move at the top
			// is taken over, while a 10 px move stays with the list. Here && binds tighter than
			// ||.
			return dy > slop && atTop() || dy < -slop && atBottom();
		}
		return false;
	}

	/**
	 * 接管的手势拉过 PULL_DISTANCE 后松手时刷新
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_UP && !refreshing) {
			float dy = e.getRawY() - downY;
			if (dy > PULL_DISTANCE) {
				headerRefresh();
			} else if (dy < -PULL_DISTANCE) {
				footerRefresh();
			}
		}
		// Consumes every event so that the rest of a taken-over gesture keeps arriving here.
		return true;
	}

	private boolean atTop() {
		// A missing or empty list counts as both at the top and at the bottom, so any pull on it
		// refreshes.
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		return adapterView.getFirstVisiblePosition() == 0 && adapterView.getChildAt(0).getTop() >= adapterView.getPaddingTop();
	}

	private boolean atBottom() {
		if (adapterView == null || adapterView.getChildCount() == 0) {
			return true;
		}
		View last = adapterView.getChildAt(adapterView.getChildCount() - 1);
		// The last adapter position is on screen and its bottom edge lies within the list's
		// height.
		return adapterView.getLastVisiblePosition() == adapterView.getCount() - 1 && last.getBottom() <= adapterView.getHeight();
	}

	private void headerRefresh() {
		refreshing = true;
		header.setVisibility(VISIBLE);
		if (headerListener != null) {
			headerListener.onHeaderRefresh(this);
		}
	}

	private void footerRefresh() {
		refreshing = true;
		footer.setText("加载中...");
		footer.setVisibility(VISIBLE);
		if (footerListener != null) {
			footerListener.onFooterRefresh(this);
		}
	}

	public void onHeaderRefreshComplete() {
		refreshing = false;
		header.setVisibility(GONE);
	}

	public void onFooterRefreshComplete() {
		refreshing = false;
		footer.setVisibility(GONE);
	}

	/**
	 * 下拉时 header 显示的文字
	 */
	public void setLastUpdated(String lastUpdated) {
		header.setText(lastUpdated);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		footerListener = listener;
	}

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		void onFooterRefresh(PullToRefreshView view);
	}
}
