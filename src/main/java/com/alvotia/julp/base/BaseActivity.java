/*
 * Gives plain activities their shared helpers: opening screens with a slide animation, short
 * toasts, private SharedPreferences reads and writes, a network check, one reused loading dialog
 * and the package version. The static methods open, connected, showLoading and packageVersion hold
 * that logic, so BaseFragment and BaseFragmentActivity run the same code.
 */
package com.alvotia.julp.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.alvotia.julp.R;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Base of the plain activities. The static helpers are shared with BaseFragmentActivity and
 * BaseFragment, which cannot extend this class.
 */
public class BaseActivity extends Activity {

	/**
	 * The shared ImageLoader singleton; WeiKeApplication.onCreate initialises it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Created on the first showLoadingDialog and reused after that, so repeated calls change the
	 * message of one dialog instead of stacking dialogs.
	 */
	private ProgressDialog loadingDialog;

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		open(this, cls, bundle);
	}

	/** Starts cls with the extras in bundle and the left-slide enter animation. */
	static void open(Activity activity, Class<?> cls, Bundle bundle) {
		Intent intent = new Intent(activity, cls);
		if (bundle != null) {
			intent.putExtras(bundle);
		}
		activity.startActivity(intent);
		// Must come right after startActivity so that it applies to this transition.
		activity.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	/** A missing key reads as "". */
	protected String getStringSharePreferences(String file, String key) {
		return getSharedPreferences(file, MODE_PRIVATE).getString(key, "");
	}

	protected void setStringSharedPreferences(String file, String key, String value) {
		// commit writes synchronously, so the value is stored before the caller goes on, for
		// example before LoginActivity finishes.
		getSharedPreferences(file, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	protected boolean getBooleanSharePreferences(String file, String key) {
		// A missing key reads as false.
		return getSharedPreferences(file, MODE_PRIVATE).getBoolean(key, false);
	}

	protected void setBooleanSharedPreferences(String file, String key, boolean value) {
		getSharedPreferences(file, MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	protected boolean isConnNet(Context context) {
		return connected(context);
	}

	static boolean connected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing connectivity service and a missing active network both count as offline.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	protected void showLoadingDialog(String text) {
		loadingDialog = showLoading(this, loadingDialog, text);
	}

	protected void dismissLoadingDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	static ProgressDialog showLoading(Context context, ProgressDialog dialog, String text) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			// Not cancelable, so a back press does not close it; dismissLoadingDialog does.
			dialog.setCancelable(false);
		}
		dialog.setMessage(text);
		dialog.show();
		return dialog;
	}

	protected void defaultFinish() {
		finish();
	}

	/** The manifest's versionCode (code true) or versionName. */
	static Object packageVersion(Context context, boolean code) {
		try {
			android.content.pm.PackageInfo info = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// Boxed as Object so one method serves both results, and callers cast: code true
			// yields an Integer versionCode, which getVersionCode unboxes with (int).
			return code ? (Object) info.versionCode : info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package is not found, the result is 0 or "".
			return code ? (Object) 0 : "";
		}
	}
}
