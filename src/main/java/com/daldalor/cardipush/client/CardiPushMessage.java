package com.daldalor.cardipush.client;

import java.io.Serializable;

/**
 * A push message with an id, raw text and named properties. It is Serializable so it can travel as
 * an intent extra.
 */
public interface CardiPushMessage extends Serializable {

	public String getMessageId();

	public String getRawMessage();

	public String getProperty(String name);

}
