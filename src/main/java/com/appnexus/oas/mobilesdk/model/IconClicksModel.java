/*
 * Holds an icon's click-through address and its list of click-tracking entries. The list starts
 * null, and the setter and getter pass the same reference, so any change to the list is shared.
 */
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class IconClicksModel {
	private String iconClickThrough;
	private ArrayList<IconClickTrackingModel> iconClickTrackingArrayList=null;
	public String getIconClickThrough() {
		return iconClickThrough;
	}
	public ArrayList<IconClickTrackingModel> getIconClickTrackingArrayList() {
		return iconClickTrackingArrayList;
	}
	public void setIconClickThrough(String iconClickThrough) {
		this.iconClickThrough = iconClickThrough;
	}
	public void setIconClickTrackingArrayList(
			ArrayList<IconClickTrackingModel> iconClickTrackingArrayList) {
		this.iconClickTrackingArrayList = iconClickTrackingArrayList;
	}
}
