package com.alvotia.julp.widget.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;

import java.util.Locale;

public class StringUtils {

	/** A size in KB as MB with two decimals, e.g. "2048" gives "2.00MB". */
	public static String KbToMb(String kb) {
		return String.format(Locale.US, "%.2fMB", Double.parseDouble(kb) / 1024);
	}

	/** Free space on external storage, formatted for display. */
	public static String getSDAvailableSize(Context context) {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return Formatter.formatFileSize(context, stat.getAvailableBytes());
	}

	/** True when the text holds a CJK ideograph. */
	public static boolean isHanZi(String text) {
		for (int i = 0; i < text.length(); i++) {
			if (Character.UnicodeScript.of(text.charAt(i)) == Character.UnicodeScript.HAN) {
				return true;
			}
		}
		return false;
	}
}
