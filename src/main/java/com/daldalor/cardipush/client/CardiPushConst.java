package com.daldalor.cardipush.client;

/**
 * SDK and web-service version strings, held as constants.
 */
public class CardiPushConst {

	public final static String SDK_VERSION = "1.0.0-SNAPSHOT";
	public final static String WS_VERSION = "1";
}
