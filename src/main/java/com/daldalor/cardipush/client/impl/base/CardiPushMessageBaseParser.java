/*
 * Turns a JSON push payload into message objects. parseMessage takes either a "messages" array,
 * giving one message per element, or a single object, giving one message. parseOne fills the
 * message from createMessage with each non-blank property, then stores the raw JSON and copies
 * "messageId" into the message id. A subclass that overrides createMessage must still return a
 * CardiPushBaseMessage, or the cast fails.
 */
package com.daldalor.cardipush.client.impl.base;

import com.daldalor.cardipush.client.CardiPushMessage;
import com.daldalor.cardipush.client.CardiPushMessageParser;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardiPushMessageBaseParser implements CardiPushMessageParser {

	private CardiPushMessage parseOne(JSONObject json) throws Exception {
		CardiPushBaseMessage msg = (CardiPushBaseMessage) createMessage(null);
		@SuppressWarnings("unchecked")
		Iterator<String> it = json.keys();
		while (it.hasNext()) {
			String property = it.next();
			String value = json.getString(property);
			// Blank or whitespace-only values are skipped, so {"title":"  "} leaves title unset.
			if (value == null || value.trim().equals("")) {
				continue;
			}
			msg.setProperty(property, value);
		}
		msg.setRawMessage(json.toString());
		msg.setMessageId(msg.getProperty("messageId"));
		return msg;
	}



	/**
	 * Create the message to be parsed. Can be overridden for a specific CardiPushMessage
	 * 
	 * @param rawMessage String with the message to be parsed.
	 * @return CardiPushMessage with the message to be parsed.
	 */
	protected CardiPushMessage createMessage(String rawMessage) {
		return new CardiPushBaseCampaignMessage();
	}



	@Override
	public CardiPushMessage[] parseMessage(String rawJsonMessage) throws Exception {
		if (rawJsonMessage == null) {
			throw new IllegalArgumentException("rawJsonMessage : " + rawJsonMessage);
		}

		CardiPushMessage[] result;
		JSONObject json = new JSONObject(rawJsonMessage);
		// When "messages" is present, other top-level keys are ignored, and an empty array yields
		// a zero-length result.
		if (json.has("messages")) {
			JSONArray array = json.getJSONArray("messages");
			result = new CardiPushMessage[array.length()];
			for (int index = 0; index < array.length(); index++) {
				result[index] = parseOne(array.getJSONObject(index));
			}
		} else {
			result = new CardiPushMessage[1];
			result[0] = parseOne(json);
		}

		return result;
	}

}
