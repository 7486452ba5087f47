// Stand-in for the Easemob chat SDK's EMMessage: a text message between two chat user ids. Not the real SDK.
package com.easemob.chat;

public class EMMessage {
	private final String from, to, text;

	EMMessage(String from, String to, String text) {
		this.from = from;
		this.to = to;
		this.text = text;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public String getText() {
		return text;
	}
}
