/*
 * Formats the current date with a fixed US locale so the digits stay ASCII whatever the device
 * locale is.
 */
package com.alvotia.julp.widget.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTimeHelper {

	/** Today as yyyy-MM-dd. */
	public static String systemTimeNYRNew() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}
}
