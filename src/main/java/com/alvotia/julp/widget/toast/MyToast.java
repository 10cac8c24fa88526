/*
 * Builds and shows a short toast whose view is a row holding an icon followed by the text, through
 * one shared instance.
 */
package com.alvotia.julp.widget.toast;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with an icon beside its text.
 */
public class MyToast {

	private static final MyToast INSTANCE = new MyToast();

	public static MyToast getInstance() {
		return INSTANCE;
	}

	/**
	 * makeText sets the text and duration, but setView then replaces the default view with the
	 * icon-and-label row, so the text is set again on that row's own TextView.
	 */
	public void showToast(Context context, String text, int iconRes) {
		Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		LinearLayout layout = new LinearLayout(context);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		ImageView icon = new ImageView(context);
		icon.setImageResource(iconRes);
		TextView label = new TextView(context);
		label.setText(text);
		layout.addView(icon);
		layout.addView(label);
		toast.setView(layout);
		toast.show();
	}
}
