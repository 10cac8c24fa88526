// Stand-in for the chat UI library's contact: a user name.
package com.easemob.chatuidemo.domain;

/** A chat contact. */
public class User {
	private final String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
