// Stand-in for the chat helper library: sync flags, group fetch, logout and contacts, all in memory.
package com.easemob.applib.controller;

import android.content.Context;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.domain.User;

import java.util.LinkedHashMap;
import java.util.Map;

/** Chat helper. Contacts and the blacklist live in memory, so they always count as synced. */
public class HXSDKHelper {
	private static final String TAG = "HXSDKHelper";
	private static final HXSDKHelper INSTANCE = new HXSDKHelper();
	private final Map<String, User> contacts = new LinkedHashMap<String, User>();
	private volatile boolean inited;
	private volatile boolean groupsSynced;

	public static HXSDKHelper getInstance() {
		return INSTANCE;
	}

	/** Marks the SDK initialised; always succeeds. */
	public boolean onInit(Context context) {
		inited = true;
		return true;
	}

	/** The flag last given to {@link #noitifyGroupSyncListeners(boolean)}. */
	public boolean isGroupsSyncedWithServer() {
		return groupsSynced;
	}

	public boolean isContactsSyncedWithServer() {
		return true;
	}

	public boolean isBlackListSyncedWithServer() {
		return true;
	}

	public void notifyForRecevingEvents() {
		Log.d(TAG, "ready for events, inited " + inited);
	}

	public void noitifyGroupSyncListeners(boolean success) {
		groupsSynced = success;
	}

	/** Always succeeds, on this thread; the groups are those in EMGroupManager. */
	public void asyncFetchGroupsFromServer(EMCallBack callback) {
		callback.onSuccess();
	}

	/** Clears the contacts and conversations, then calls onSuccess if callback is not null. */
	public void logout(boolean unbindDeviceToken, EMCallBack callback) {
		contacts.clear();
		EMChatManager.getInstance().clearConversations();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** The contacts by user name (the live map; use it on the main thread). */
	public Map<String, User> getContactList() {
		return contacts;
	}

	/** Stand-in extra: adds a contact, keyed by user name. */
	public void addContact(User user) {
		contacts.put(user.getUsername(), user);
	}
}
