/*
 * Gives support fragments the same helpers as BaseActivity by running them against getActivity(),
 * so call them only while the fragment is attached to an activity.
 */
package com.alvotia.julp.base;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.Toast;

/**
 * Base of the support fragments: the BaseActivity helpers, run against the host activity.
 */
public class BaseFragment extends Fragment {

	/**
	 * One dialog per fragment, reused by each showLoadingDialog call.
	 */
	private ProgressDialog loadingDialog;

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		BaseActivity.open(getActivity(), cls, bundle);
	}

	protected void showToast(String text) {
		Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
	}

	protected String getStringSharePreferences(String file, String key) {
		// A missing key reads as ""; the boolean getter below reads false instead.
		return getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
	}

	protected void setStringSharedPreferences(String file, String key, String value) {
		getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putString(key, value).commit();
	}

	protected boolean getBooleanSharePreferences(String file, String key) {
		return getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, false);
	}

	protected void setBooleanSharedPreferences(String file, String key, boolean value) {
		getActivity().getSharedPreferences(file, Context.MODE_PRIVATE).edit()
				.putBoolean(key, value).commit();
	}

	/**
	 * Checks the network through the given fragment's activity, which need not be this fragment's.
	 */
	protected boolean isConnNet(Fragment fragment) {
		return BaseActivity.connected(fragment.getActivity());
	}

	protected void showLoadingDialog(String text) {
		loadingDialog = BaseActivity.showLoading(getActivity(), loadingDialog, text);
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	protected int getVersionCode() {
		// packageVersion returns an Integer when code is true, so the cast unboxes it; the result
		// is 0 if the package is not found.
		return (int) BaseActivity.packageVersion(getActivity(), true);
	}
}
