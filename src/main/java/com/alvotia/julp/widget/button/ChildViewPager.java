package com.alvotia.julp.widget.button;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * ViewPager that reports a tap (down and up without moving past the touch slop) to a listener.
 */
public class ChildViewPager extends ViewPager {

	/** Receives taps on the pager. */
	public interface OnSingleTouchListener {
		void onSingleTouch();
	}

	private OnSingleTouchListener listener;
	private final int slop;
	private float downX, downY;
	private boolean tap;

	public ChildViewPager(Context context) {
		this(context, null);
	}

	public ChildViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		slop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSingleTouchListener(OnSingleTouchListener listener) {
		this.listener = listener;
	}

	/** Watches every event, even those a page consumes. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			tap = true;
			break;
		case MotionEvent.ACTION_MOVE:
			tap &= Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop;
			break;
		case MotionEvent.ACTION_UP:
			if (tap && Math.abs(ev.getX() - downX) <= slop && Math.abs(ev.getY() - downY) <= slop
					&& listener != null) {
				listener.onSingleTouch();
			}
			tap = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			tap = false;
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
