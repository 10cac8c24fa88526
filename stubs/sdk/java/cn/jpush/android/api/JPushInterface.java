// Stand-in for the push SDK: logs the life-cycle calls and keeps alias and tags in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;

/** Push entry point. No server: messages arrive only as broadcasts of {@link #ACTION_MESSAGE_RECEIVED}. */
public class JPushInterface {
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** Extra holding the message's JSON string. */
	public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
	private static final String TAG = "JPushInterface";

	public static void init(Context context) {
		Log.d(TAG, "init");
	}

	public static void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	/** Stores the alias under "alias" and the tags as a string set under "tags" in the preferences file "jpush". */
	public static void setAliasAndTags(Context context, String alias, Set<String> tags) {
		context.getSharedPreferences("jpush", Context.MODE_PRIVATE).edit()
				.putString("alias", alias)
				.putStringSet("tags", tags == null ? null : new HashSet<String>(tags))
				.apply();
	}
}
