package com.daldalor.cardipush.client;

/**
 * Callbacks from the agent for registration, incoming messages, message actions and numbered
 * events. The message and action callbacks return a boolean.
 */
public interface CardiPushListener {

	public void onRegistered(CardiPushAgent api);

	public boolean onMessage(CardiPushAgent api, CardiPushMessage message);

	public boolean onAction(CardiPushAgent api, CardiPushMessage message, String action);

	public void onEvent(CardiPushAgent api, int eventType, String message);
}
