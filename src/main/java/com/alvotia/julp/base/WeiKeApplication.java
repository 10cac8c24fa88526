/*
 * Sets up the process once. onCreate stores the instance for getInstance, initialises Universal
 * Image Loader with defaults, JPush and the chat helper, and records whether the chat SDK started
 * in Constants.isInitSuccess. Activities register through addActivity so that exit can finish them
 * all, while logout and getContactList pass through to HXSDKHelper.
 */
package com.alvotia.julp.base;

import android.app.Activity;
import android.app.Application;

import cn.jpush.android.api.JPushInterface;

import com.alvotia.julp.widget.utils.Constants;
import com.easemob.EMCallBack;
import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chatuidemo.domain.User;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The application: starts the image loader, push and chat, and keeps the open activities so that
 * exit() can close them all.
 */
public class WeiKeApplication extends Application {

	/**
	 * Null until onCreate runs.
	 */
	private static WeiKeApplication instance;
	/**
	 * Grows with each addActivity; only exit empties it.
	 */
	private final List<Activity> activities = new ArrayList<Activity>();

	public static WeiKeApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		Constants.isInitSuccess = HXSDKHelper.getInstance().onInit(this);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/** Finishes every added activity. */
	public void exit() {
		for (Activity activity : activities) {
			activity.finish();
		}
		// Cleared after the loop, so a second exit does not finish the same activities again.
		activities.clear();
	}

	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		HXSDKHelper.getInstance().logout(unbindDeviceToken, callback);
	}

	public Map<String, User> getContactList() {
		return HXSDKHelper.getInstance().getContactList();
	}
}
