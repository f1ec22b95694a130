package com.daldalor.cardipush.client;

/**
 * Turns one raw message string into an array of messages, and may throw on input it cannot parse.
 */
public interface CardiPushMessageParser{

	public CardiPushMessage[] parseMessage(String message) throws Exception; 
	
}
