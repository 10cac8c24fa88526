// Stand-in for the chat SDK group: just an id.
package com.easemob.chat;

/** A chat group. */
public class EMGroup {
	private final String groupId;

	public EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
