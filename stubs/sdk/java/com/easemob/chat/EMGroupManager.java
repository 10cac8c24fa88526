// Stand-in for the chat SDK group manager: groups and listeners in memory.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;

import java.util.ArrayList;
import java.util.List;

/** Group manager. Listeners are kept but never called: no group events happen without a server. */
public class EMGroupManager {
	private static final EMGroupManager INSTANCE = new EMGroupManager();
	private final List<EMGroupChangeListener> listeners = new ArrayList<EMGroupChangeListener>();
	private final List<EMGroup> groups = new ArrayList<EMGroup>();

	public static EMGroupManager getInstance() {
		return INSTANCE;
	}

	public synchronized void addGroupChangeListener(EMGroupChangeListener listener) {
		listeners.add(listener);
	}

	public synchronized void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	/** A copy of the groups. */
	public synchronized List<EMGroup> getAllGroups() {
		return new ArrayList<EMGroup>(groups);
	}

	/** Stand-in extra, the way to have a group: adds one with this id. */
	public synchronized void createGroup(String groupId) {
		groups.add(new EMGroup(groupId));
	}
}
