/*
 * Supplies a blank View built on the activity as this page's content; no layout is inflated and no
 * data is loaded.
 */
package com.alvotia.julp.fragment.mainpage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvotia.julp.base.BaseFragment;

/** Home page 3: a plain page. */
public class WKYFindFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
