/*
 * Gson writes the three private fields by name, so renaming a field changes the JSON key; by
 * default Gson leaves out null fields.
 */
package com.evvirio.vchat.api;

import com.google.gson.Gson;

/**
 * 回调消息：类型、文字与附加内容，以JSON（type、message、otherMsg）交给回调
 */
public class JsonMessage {
	private int type;
	private String message;
	private Object otherMsg;

	public JsonMessage(int type, String message, Object otherMsg) {
		this.type = type;
		this.message = message;
		this.otherMsg = otherMsg;
	}

	public String toJson() {
		return new Gson().toJson(this);
	}
}
