package com.alvotia.julp.widget.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alvotia.julp.widget.refresh.PullToRefreshBase;

/**
 * ListView with a pull-to-refresh header row (position 0) and a load-more footer row.
 */
public class XListView extends ListView {

	/** Receives pull-down refreshes and load-more requests. */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String PULL = "下拉刷新", RELEASE = "松开刷新", REFRESHING = "正在刷新...";
	private static final String MORE = "查看更多", LOADING = "正在加载...";

	private final TextView headerState, headerTime, footerText;
	private final int threshold;
	private IXListViewListener listener;
	private boolean refreshEnabled = true, loadEnabled, footVisible = true, refreshing, loading;
	private float downY = Float.NaN;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		threshold = (int) (50 * getResources().getDisplayMetrics().density);
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.VERTICAL);
		headerState = PullToRefreshBase.text(context, PULL);
		headerTime = PullToRefreshBase.text(context, "");
		header.addView(headerState);
		header.addView(headerTime);
		showHeader(GONE);
		addHeaderView(header, null, false);
		// The footer row stays; only its content is hidden, so the row collapses.
		LinearLayout footer = new LinearLayout(context);
		footerText = PullToRefreshBase.text(context, MORE);
		footer.addView(footerText, LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (45 * getResources().getDisplayMetrics().density));
		OnClickListener load = new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		};
		footer.setOnClickListener(load);
		footerText.setOnClickListener(load);
		addFooterView(footer, null, false);
		updateFooter();
	}

	private void showHeader(int visibility) {
		headerState.setVisibility(visibility);
		headerTime.setVisibility(visibility);
	}

	private void updateFooter() {
		footerText.setVisibility(loadEnabled && footVisible ? VISIBLE : GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		refreshEnabled = enable;
	}

	/** Disabling also hides the footer. */
	public void setPullLoadEnable(boolean enable) {
		loadEnabled = enable;
		updateFooter();
	}

	public void setFootViewVisible(boolean visible) {
		footVisible = visible;
		updateFooter();
	}

	public void setRefreshTime(String time) {
		headerTime.setText(time);
	}

	public void stopRefresh() {
		refreshing = false;
		headerState.setText(PULL);
		showHeader(GONE);
	}

	public void stopLoadMore() {
		loading = false;
		footerText.setText(MORE);
	}

	private void startLoadMore() {
		if (loadEnabled && !loading) {
			loading = true;
			footerText.setText(LOADING);
			if (listener != null) {
				listener.onLoadMore();
			}
		}
	}

	/** An empty or not yet laid out list counts as being at its top. */
	private boolean atTop() {
		return getChildCount() == 0
				|| getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop();
	}

	/** An empty or not yet laid out list counts as being at its bottom. */
	private boolean atBottom() {
		int n = getChildCount();
		return n == 0 || getLastVisiblePosition() == getCount() - 1
				&& getChildAt(n - 1).getBottom() <= getHeight() - getPaddingBottom();
	}

	/** Records the start of a drag that a row may take the down event of. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float y = ev.getY();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN || Float.isNaN(downY)) {
			downY = y;
		}
		float dy = y - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (!atTop() && !atBottom()) {
				// The list is scrolling: a pull is measured from where it reaches an end.
				downY = y;
			} else if (dy > 0 && refreshEnabled && !refreshing && atTop()) {
				showHeader(VISIBLE);
				headerState.setText(dy > threshold ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dy > threshold && refreshEnabled && !refreshing && atTop()) {
				refreshing = true;
				showHeader(VISIBLE);
				headerState.setText(REFRESHING);
				if (listener != null) {
					listener.onRefresh();
				}
			} else if (dy < -threshold && atBottom()) {
				startLoadMore();
			}
			// fall through
		case MotionEvent.ACTION_CANCEL:
			if (!refreshing) {
				showHeader(GONE);
			}
			downY = Float.NaN;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
