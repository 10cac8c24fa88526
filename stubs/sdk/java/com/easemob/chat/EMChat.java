// Stand-in for the chat SDK entry point: in memory, no server.
package com.easemob.chat;

import com.easemob.EMConnectionListener;

/** Chat entry point. */
public class EMChat {
	private static final EMChat INSTANCE = new EMChat();

	public static EMChat getInstance() {
		return INSTANCE;
	}

	/** The app is ready: every connection listener of {@link EMChatManager} gets onConnected() on this thread. */
	public void setAppInited() {
		for (EMConnectionListener l : EMChatManager.getInstance().connectionListeners()) {
			l.onConnected();
		}
	}
}
