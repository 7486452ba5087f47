/*
 * Immutable chat contact: a user name with a nickname, both fixed at construction.
 */
package com.sd.soundapp.chat.domain;

//聊天联系人
public class User {
	private String username;
	private String nick;

	public User(String username, String nick) {
		this.username = username;
		this.nick = nick;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}
}
