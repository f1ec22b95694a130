package com.daldalor.cardipush.client;

/**
 * Produces a new identifier as a string.
 */
public interface CardiPushUUIDGenerator {

	public String generate();

}
