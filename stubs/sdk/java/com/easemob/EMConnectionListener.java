// Stand-in for the chat SDK: connection state listener.
package com.easemob;

/** Told when the chat connection comes up or goes down. */
public interface EMConnectionListener {
	void onConnected();

	void onDisconnected(int error);
}
