// Stand-in for the chat SDK: a chat event (carries nothing).
package com.easemob;

/** A chat event. */
public class EMNotifierEvent {
}
