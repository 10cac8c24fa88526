// Stand-in for the analytics SDK: every call only writes a log line.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/** Page and event statistics; nothing is sent anywhere. */
public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onPageStart(String page) {
		Log.d(TAG, "onPageStart " + page);
	}

	public static void onPageEnd(String page) {
		Log.d(TAG, "onPageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume " + context);
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause " + context);
	}

	public static void onEvent(Context context, String eventId, String label) {
		Log.d(TAG, "onEvent " + eventId + " " + label);
	}

	public static void onKillProcess(Context context) {
		Log.d(TAG, "onKillProcess");
	}
}
