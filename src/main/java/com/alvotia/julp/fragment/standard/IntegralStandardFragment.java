package com.alvotia.julp.fragment.standard;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvotia.julp.base.BaseFragment;

/** The second page of the points explanation: a plain page. */
public class IntegralStandardFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return new View(getActivity());
	}
}
