// Stand-in for the chat SDK: chat event listener.
package com.easemob;

/** Chat events. */
public interface EMEventListener {
	void onEvent(EMNotifierEvent event);
}
