/*
 * Keeps at most one floating image view in a static field: createSmallWindow adds it through the
 * given context's window manager and stores it, hidenSmallView only hides it, and
 * removeSmallWindow detaches it and clears the field.
 */
package com.alvotia.julp.widget.utils;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.alvotia.julp.R;

/**
 * The small floating window laid over the screens.
 */
public class MyWindowManager {

	private static View smallWindow;

	/** Lays the window over the given activity; it closes with that activity at the latest. */
	public static void createSmallWindow(Context context) {
		ImageView view = new ImageView(context);
		view.setImageResource(R.drawable.logo_default);
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		// END with CENTER_VERTICAL pins the icon to the trailing edge of the screen, halfway down.
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		windowManager(context).addView(view, params);
		smallWindow = view;
	}

	public static void hidenSmallView(Context context) {
		if (smallWindow != null) {
			smallWindow.setVisibility(View.GONE);
		}
	}

	public static void removeSmallWindow(Context context) {
		if (smallWindow != null) {
			// Clearing the field after removal makes a repeated call skip, since removing a view
			// that is no longer attached would throw.
			windowManager(context).removeView(smallWindow);
			smallWindow = null;
		}
	}

	private static WindowManager windowManager(Context context) {
		return (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}
}
