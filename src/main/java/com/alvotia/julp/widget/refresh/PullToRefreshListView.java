package com.alvotia.julp.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull-to-refresh wrapper around a ListView. Header and footer are outside the list, so list
 * positions match the adapter's.
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		return new ListView(context);
	}

	/** An empty or not yet laid out list counts as being at its top. */
	@Override
	protected boolean isReadyForPullDown() {
		ListView list = getRefreshableView();
		return list.getChildCount() == 0 || list.getFirstVisiblePosition() == 0
				&& list.getChildAt(0).getTop() >= list.getPaddingTop();
	}

	/** An empty or not yet laid out list counts as being at its bottom. */
	@Override
	protected boolean isReadyForPullUp() {
		ListView list = getRefreshableView();
		int n = list.getChildCount();
		return n == 0 || list.getLastVisiblePosition() == list.getCount() - 1
				&& list.getChildAt(n - 1).getBottom() <= list.getHeight() - list.getPaddingBottom();
	}

	public void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/** Hides the load-more footer. */
	public void removeFootView() {
		footer.setVisibility(View.GONE);
	}
}
