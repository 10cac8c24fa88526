package com.alvotia.julp.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import cn.jpush.android.api.JPushInterface;

import com.alvotia.julp.bean.NotificationMessages;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;

/**
 * Push receiver. A pushed message carries {"customerId", "msgType"} in its extras; it is handed on
 * to the screens as com.std.wky.RECEIVE, or as com.std.wcircle.CIRCLERECEIVE for circle messages.
 */
public class MyReceiver extends BroadcastReceiver {

	/** Registers the stored user as the push alias and the current customer as its tag. */
	public static void setAliasAndTags(Context context) {
		SharedPreferences settings = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
		JPushInterface.setAliasAndTags(context, settings.getString("userid", ""),
				Collections.singleton(settings.getString("customerId", "")));
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			return;
		}
		try {
			JSONObject extras = new JSONObject(intent.getStringExtra(JPushInterface.EXTRA_EXTRA));
			String customerId = extras.optString("customerId");
			String msgType = extras.optString("msgType");
			if ("circle".equals(msgType)) {
				context.sendBroadcast(new Intent("com.std.wcircle.CIRCLERECEIVE"));
				return;
			}
			String userId = context.getSharedPreferences("settings", Context.MODE_PRIVATE)
					.getString("userid", "");
			NotificationMessages.setIsReaded(context, userId, customerId, true);
			Intent forward = new Intent("com.std.wky.RECEIVE");
			forward.putExtra("customerId", customerId);
			forward.putExtra("msgType", msgType);
			context.sendBroadcast(forward);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
