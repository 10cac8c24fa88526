package com.alvotia.julp.widget.refresh;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Vertical layout of a refresh header, a refreshable view and a load-more footer. Pulling down
 * at the top refreshes; pulling up at the bottom or tapping the footer loads more.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/** Receives the start of a refresh (pull down) or a load (pull up or footer click). */
	public interface OnRefreshListener<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private static final String PULL = "下拉刷新", RELEASE = "松开刷新", REFRESHING = "正在刷新...";
	private static final String MORE = "点击加载更多", LOADING = "正在加载...";

	private final LinearLayout header;
	private final TextView headerState, headerTime;
	final TextView footer;
	private final T refreshableView;
	private final int slop, threshold;
	private OnRefreshListener<T> listener;
	private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
	private float downY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		float dp = getResources().getDisplayMetrics().density;
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
		threshold = (int) (50 * dp);
		header = new LinearLayout(context);
		header.setOrientation(VERTICAL);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, (int) (8 * dp), 0, (int) (8 * dp));
		header.setVisibility(GONE);
		headerState = text(context, PULL);
		headerTime = text(context, "");
		header.addView(headerState);
		header.addView(headerTime);
		addView(header, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		refreshableView = createRefreshableView(context, attrs);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		footer = text(context, MORE);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoad();
			}
		});
		addView(footer, LayoutParams.MATCH_PARENT, (int) (45 * dp));
	}

	/** A centred grey text, as the header and footer rows show (XListView's too). */
	public static TextView text(Context context, String s) {
		TextView t = new TextView(context);
		t.setText(s);
		t.setGravity(Gravity.CENTER);
		t.setTextColor(Color.GRAY);
		return t;
	}

	/** Creates the view placed between header and footer. */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** True when the content is scrolled to its top. */
	protected abstract boolean isReadyForPullDown();

	/** True when the content is scrolled to its bottom. */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return refreshableView;
	}

	public void setPullRefreshEnabled(boolean enabled) {
		refreshEnabled = enabled;
	}

	public void setPullLoadEnabled(boolean enabled) {
		loadEnabled = enabled;
	}

	/** Loading on scroll is not supported; loading starts by pulling up or tapping the footer. */
	public void setScrollLoadEnabled(boolean enabled) {
	}

	public void setLastUpdatedLabel(CharSequence label) {
		headerTime.setText(label);
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public void onPullDownRefreshComplete() {
		refreshing = false;
		headerState.setText(PULL);
		header.setVisibility(GONE);
	}

	public void onPullUpRefreshComplete() {
		loading = false;
		footer.setText(MORE);
	}

	private boolean canRefresh() {
		return refreshEnabled && !refreshing && isReadyForPullDown();
	}

	private void startLoad() {
		if (loadEnabled && !loading) {
			loading = true;
			footer.setText(LOADING);
			if (listener != null) {
				listener.onPullUpToRefresh(this);
			}
		}
	}

	/** Takes over a drag that starts a pull, so the content stops scrolling. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			float dy = ev.getY() - downY;
			return dy > slop && canRefresh() || dy < -slop && loadEnabled && !loading && isReadyForPullUp();
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (dy > 0 && canRefresh()) {
				header.setVisibility(VISIBLE);
				headerState.setText(dy > threshold ? RELEASE : PULL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean up = ev.getActionMasked() == MotionEvent.ACTION_UP;
			if (up && dy > threshold && canRefresh()) {
				refreshing = true;
				header.setVisibility(VISIBLE);
				headerState.setText(REFRESHING);
				if (listener != null) {
					listener.onPullDownToRefresh(this);
				}
			} else {
				if (!refreshing) {
					header.setVisibility(GONE);
				}
				if (up && dy < -threshold && isReadyForPullUp()) {
					startLoad();
				}
			}
			break;
		}
		return true;
	}
}
