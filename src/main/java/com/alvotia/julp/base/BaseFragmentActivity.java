/*
 * Gives FragmentActivity screens the BaseActivity helpers by delegating to its static methods, and
 * can overlay a guide image. setGuideResId must be called before showGuideImage, which adds a
 * full-window ImageView to the decor view; a tap on that image removes it again.
 */
package com.alvotia.julp.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Base of the activities that hold support fragments. Besides the BaseActivity helpers it can lay
 * a guide image over the whole window until it is tapped.
 */
public class BaseFragmentActivity extends FragmentActivity {

	/**
	 * Drawable id of the guide image; it stays 0 until setGuideResId is called.
	 */
	private int guideResId;

	protected void openActivity(Class<?> cls) {
		openActivity(cls, null);
	}

	protected void openActivity(Class<?> cls, Bundle bundle) {
		BaseActivity.open(this, cls, bundle);
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected String getStringSharePreferences(String file, String key) {
		return getSharedPreferences(file, MODE_PRIVATE).getString(key, "");
	}

	protected void setStringSharedPreferences(String file, String key, String value) {
		getSharedPreferences(file, MODE_PRIVATE).edit().putString(key, value).commit();
	}

	protected boolean getBooleanSharePreferences(String file, String key) {
		return getSharedPreferences(file, MODE_PRIVATE).getBoolean(key, false);
	}

	protected void setBooleanSharedPreferences(String file, String key, boolean value) {
		getSharedPreferences(file, MODE_PRIVATE).edit().putBoolean(key, value).commit();
	}

	protected int getVersionCode() {
		return (int) BaseActivity.packageVersion(this, true);
	}

	protected String getVersionName() {
		// With code false, packageVersion returns the versionName String, or "" if the package is
		// not found.
		return (String) BaseActivity.packageVersion(this, false);
	}

	protected void setGuideResId(int resId) {
		guideResId = resId;
	}

	/** Covers the window with the guide image; a tap removes it. */
	protected void showGuideImage() {
		// The decor view is the window's root, so the image covers everything the window shows,
		// title bar included.
		final ViewGroup root = (ViewGroup) getWindow().getDecorView();
		final ImageView guide = new ImageView(this);
		guide.setImageResource(guideResId);
		// FIT_XY stretches the image to the window's size and ignores its aspect ratio.
		guide.setScaleType(ImageView.ScaleType.FIT_XY);
		guide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener captures this root and this guide, so a tap removes exactly its own
				// overlay, even if showGuideImage ran more than once.
				root.removeView(guide);
			}
		});
		root.addView(guide, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
}
