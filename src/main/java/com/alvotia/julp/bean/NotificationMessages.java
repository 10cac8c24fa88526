package com.alvotia.julp.bean;

import android.content.Context;

/**
 * Whether a user has an unread pushed message for a customer, kept in preferences.
 */
public class NotificationMessages {

	private static final String FILE = "notification_messages";

	/** True while userId has an unread pushed message for customerId. */
	public boolean getIsReaded(Context context, String userId, String customerId) {
		return context.getSharedPreferences(FILE, Context.MODE_PRIVATE)
				.getBoolean(userId + "_" + customerId, false);
	}

	public static void setIsReaded(Context context, String userId, String customerId, boolean unread) {
		context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit()
				.putBoolean(userId + "_" + customerId, unread).commit();
	}
}
