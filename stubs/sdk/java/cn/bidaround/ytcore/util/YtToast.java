// Stand-in for the share SDK toast helper: a short android Toast.
package cn.bidaround.ytcore.util;

import android.content.Context;
import android.widget.Toast;

/** Toast helper. */
public class YtToast {
	public static void showS(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
