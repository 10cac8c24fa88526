// Stand-in for the chat SDK manager: connection listeners and conversations, in memory.
package com.easemob.chat;

import com.easemob.EMConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Chat manager. */
public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();
	private final List<EMConnectionListener> listeners = new ArrayList<EMConnectionListener>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addConnectionListener(EMConnectionListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeConnectionListener(EMConnectionListener listener) {
		listeners.remove(listener);
	}

	/** A copy of the connection listeners. */
	synchronized List<EMConnectionListener> connectionListeners() {
		return new ArrayList<EMConnectionListener>(listeners);
	}

	/** The conversation with a user or group, created empty on first use. */
	public synchronized EMConversation getConversation(String username) {
		EMConversation c = conversations.get(username);
		if (c == null) {
			c = new EMConversation();
			conversations.put(username, c);
		}
		return c;
	}

	/** Stand-in extra: forgets every conversation (used by HXSDKHelper.logout). */
	public synchronized void clearConversations() {
		conversations.clear();
	}
}
