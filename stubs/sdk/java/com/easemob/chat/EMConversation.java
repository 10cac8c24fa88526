// Stand-in for the chat SDK conversation: only an unread message count.
package com.easemob.chat;

/** A conversation. */
public class EMConversation {
	private int unread;

	public synchronized int getUnreadMsgCount() {
		return unread;
	}

	/** Stand-in extra, in place of the server delivering a message: adds one unread message. */
	public synchronized void receiveMessage() {
		unread++;
	}
}
