package com.alvotia.julp.adapter;

import android.view.View;

import java.util.List;

/**
 * Named by the guide screen only; the pages are WelcomeAdapter's.
 */
public class WelcomeViewPagerAdapter extends WelcomeAdapter {

	public WelcomeViewPagerAdapter(List<View> views) {
		super(views);
	}
}
