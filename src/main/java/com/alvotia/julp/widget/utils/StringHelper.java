/*
 * True for null or a string of length zero; a string of spaces counts as not empty.
 */
package com.alvotia.julp.widget.utils;

public class StringHelper {

	public static boolean isNullOrEmpty(String value) {
		return value == null || value.length() == 0;
	}
}
