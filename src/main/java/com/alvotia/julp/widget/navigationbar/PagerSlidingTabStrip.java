/*
 * A horizontally scrolling strip with one TextView tab per page title of a ViewPager's adapter.
 * setViewPager links it to the pager: adapter changes rebuild the tabs, and page selection updates
 * current, recolours the tabs and scrolls the selected tab to the centre. onDraw paints an
 * underline, dividers between tabs and an indicator under the current tab. The style setters store
 * values that updateTabs applies or onDraw reads. Values set before setViewPager therefore take
 * effect once the tabs are built.
 */
package com.alvotia.julp.widget.navigationbar;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Row of tabs, one per page title of a ViewPager, with an indicator under the selected tab.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

	private final LinearLayout tabs;
	private final Paint paint = new Paint();
	private ViewPager pager;
	private PagerAdapter adapter;
	/**
	 * Index of the selected page; it drives the tab colour and the indicator.
	 */
	private int current;
	/**
	 * When true, each tab gets width 0 and weight 1, so all tabs share the strip's width equally.
	 */
	private boolean expand;
	private int dividerColor = Color.LTGRAY, indicatorColor = Color.DKGRAY, selectedColor = Color.DKGRAY;
	/**
	 * All in pixels; tabBackground starts at 0, meaning no background.
	 */
	private int underlineHeight, indicatorHeight, textSize, tabBackground, tabPadding;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Rebuilds every tab from the adapter's current count and titles.
			buildTabs();
		}
	};

	/**
	 * Only onPageSelected is handled, so the indicator jumps to a new tab instead of following a
	 * drag.
	 */
	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			current = position;
			updateTabs();
			View tab = tabs.getChildAt(position);
			if (tab != null) {
				// Scrolls so the tab is centred. Example: tab left 400, tab width 100 and strip
				// width 300 give 400 - 100 = 300; HorizontalScrollView clamps values out of range.
				smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
			}
		}
	};

	public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
		super(context, attrs);
		float dp = getResources().getDisplayMetrics().density;
		underlineHeight = (int) (2 * dp);
		indicatorHeight = (int) (4 * dp);
		textSize = (int) (14 * dp);
		tabPadding = (int) (12 * dp);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		setWillNotDraw(false);
		tabs = new LinearLayout(context);
		addView(tabs, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Builds one tab per page and follows the pager's page changes and adapter updates. */
	public void setViewPager(ViewPager pager) {
		// Detaches from the earlier adapter and pager first, so their changes no longer rebuild
		// this strip.
		if (adapter != null) {
			adapter.unregisterDataSetObserver(observer);
		}
		if (this.pager != null) {
			this.pager.removeOnPageChangeListener(pageListener);
		}
		this.pager = pager;
		adapter = pager.getAdapter();
		if (adapter == null) {
			throw new IllegalStateException("ViewPager does not have adapter instance.");
		}
		adapter.registerDataSetObserver(observer);
		pager.addOnPageChangeListener(pageListener);
		buildTabs();
	}

	public void setShouldExpand(boolean expand) {
		this.expand = expand;
		updateTabs();
	}

	public void setDividerColor(int color) {
		dividerColor = color;
		invalidate();
	}

	public void setUnderlineHeight(int px) {
		underlineHeight = px;
		invalidate();
	}

	public void setIndicatorHeight(int px) {
		indicatorHeight = px;
		invalidate();
	}

	/** Text size in pixels. */
	public void setTextSize(int px) {
		textSize = px;
		updateTabs();
	}

	public void setIndicatorColor(int color) {
		indicatorColor = color;
		invalidate();
	}

	public void setSelectedTextColor(int color) {
		selectedColor = color;
		updateTabs();
	}

	/** Background resource of every tab; 0 means none. */
	public void setTabBackground(int resId) {
		tabBackground = resId;
		updateTabs();
	}

	private void buildTabs() {
		tabs.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setSingleLine();
			tab.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(position);
				}
			});
			tabs.addView(tab);
		}
		// Read again after rebuilding, since the pager may not be on the first page.
		current = pager.getCurrentItem();
		updateTabs();
	}

	private void updateTabs() {
		for (int i = 0; i < tabs.getChildCount(); i++) {
			TextView tab = (TextView) tabs.getChildAt(i);
			// New layout params on every update, so a change of expand takes effect on existing
			// tabs.
			tab.setLayoutParams(expand ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
					: new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			tab.setPadding(tabPadding, 0, tabPadding, 0);
			tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			// Unselected tabs are always dark grey; no setter changes that colour.
			tab.setTextColor(i == current ? selectedColor : Color.DKGRAY);
			// Resource 0 clears any background.
			tab.setBackgroundResource(tabBackground);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// onDraw is reached only because the constructor calls setWillNotDraw(false); a ViewGroup
		// skips it otherwise.
		super.onDraw(canvas);
		int h = getHeight(), n = tabs.getChildCount();
		paint.setColor(Color.LTGRAY);
		// The underline is always light grey and spans the tabs' full width, not only the visible
		// part.
		canvas.drawRect(0, h - underlineHeight, tabs.getWidth(), h, paint);
		paint.setColor(dividerColor);
		// n tabs get n - 1 dividers, each 1 pixel wide at a tab's right edge and covering the
		// middle half of the height. Example: h 48 spans 12 to 36.
		for (int i = 0; i < n - 1; i++) {
			int x = tabs.getChildAt(i).getRight();
			canvas.drawRect(x, h / 4f, x + 1, h * 3 / 4f, paint);
		}
		// Guards against current being out of range, for example with no tabs, where n is 0 and
		// current is 0.
		if (current < n) {
			View tab = tabs.getChildAt(current);
			paint.setColor(indicatorColor);
			canvas.drawRect(tab.getLeft(), h - indicatorHeight, tab.getRight(), h, paint);
		}
	}
}
