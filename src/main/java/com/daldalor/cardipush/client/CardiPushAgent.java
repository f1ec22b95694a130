package com.daldalor.cardipush.client;

import java.util.Map;

/**
 * Controls the push agent: starting and stopping it, pausing and resuming delivery, reading the
 * device UUID, adding app info entries and reporting an activated action URL.
 */
public interface CardiPushAgent {

	public void suspendDelivering();

	public void resumeDelivering();

	public String getDeviceUUID();

	public void setAppInfos(Map<String, String> appInfo);

	public void setAppInfo(String key, String value);

	public void start() throws Exception;

	public void stop();
	
	public void sendActionActivation(String actionUrl);
}
