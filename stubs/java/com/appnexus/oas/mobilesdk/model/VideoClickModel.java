// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class VideoClickModel {
	private String clickThroughURL;
	private ArrayList<ClickTrackingModel> clickTrackingArrayList = new ArrayList<ClickTrackingModel>();

	public String getClickThroughURL() {
		return clickThroughURL;
	}
	public ArrayList<ClickTrackingModel> getClickTrackingArrayList() {
		return clickTrackingArrayList;
	}
}
