/*
 * Stores a message id, its raw text and a map of string properties. The map is created on the
 * first setProperty call, so a message with no properties allocates no map.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushMessage;

import java.util.HashMap;
import java.util.Map;

public class CardiPushBaseMessage implements CardiPushMessage {

	private String messageId;
	private Map<String, String> properties = null;
	private String rawMessage;

	public String getMessageId() {
		return this.messageId;
	}

	public String getProperty(String name) {
		// Before any setProperty call the map is null, and every lookup answers null, the same as
		// a missing name.
		if (this.properties == null) {
			return null;
		}
		return this.properties.get(name);
	}

	public String getRawMessage() {
		return this.rawMessage;
	}

	public void setMessageId(String messageId) {
		this.messageId = messageId;
	}

	public void setProperty(String name, String value) {
		if (this.properties == null) {
			this.properties = new HashMap<>();
		}
		// Setting an existing name overwrites its value. A null value is stored and later read
		// back as null.
		this.properties.put(name, value);
	}

	public void setRawMessage(String rawMessage) {
		this.rawMessage = rawMessage;
	}

}
