// Stand-in for the Easemob chat SDK's EMChatManager: a chat service inside this process, keeping every
// text message in memory; any user name and password log in. Not the real SDK.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatManager {
	private static final EMChatManager instance = new EMChatManager();
	private final List<EMMessage> messages = new ArrayList<EMMessage>();
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	/** Afterwards connected as userName. */
	public synchronized void login(String userName, String password) {
		currentUser = userName;
	}

	public synchronized boolean isConnected() {
		return currentUser != null;
	}

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	public synchronized void logout() {
		currentUser = null;
	}

	public synchronized void sendTextMessage(String toUser, String text) {
		messages.add(new EMMessage(currentUser, toUser, text));
	}

	/** The current user's messages, oldest first: all of them (withUser null) or those exchanged with withUser. */
	public synchronized List<EMMessage> getMessages(String withUser) {
		List<EMMessage> result = new ArrayList<EMMessage>();
		for (EMMessage m : messages) {
			String other = m.getFrom().equals(currentUser) ? m.getTo()
					: m.getTo().equals(currentUser) ? m.getFrom() : null;
			if (other != null && (withUser == null || withUser.equals(other)))
				result.add(m);
		}
		return result;
	}
}
