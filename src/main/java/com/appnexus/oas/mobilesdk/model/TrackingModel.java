/*
 * Pairs an event name with a URL as two plain Strings, both null until set.
 */
package com.appnexus.oas.mobilesdk.model;

public class TrackingModel {
	private String event;
	private String URL;
	public String getEvent() {
		return event;
	}
	public void setEvent(String event) {
		this.event = event;
	}
	public String getURL() {
		return URL;
	}
	public void setURL(String uRL) {
		URL = uRL;
	}
	
	
}
