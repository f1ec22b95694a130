/*
 * Describes one companion ad as mutable properties. Its dimensions and text attributes are
 * Strings, its creative is one ResourceModel, and it also keeps a click-through address and two
 * lists of tracking entries. Nothing is validated or converted, and every field reads null until
 * it is set.
 */
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class CompanionAdModel {
	private String id;
	private String adSlotId;
	private String width;
	private String height;
	private String expandedWidth;
	private String expandedHeight;
	private String apiFramework;
	private String adParameters;
	private String xmlEncoded;
	private String altText;
	private String assetHeight;
	private String assetWidth;
	/**
	 * Stays null until setResource is called, so readers check it before reading the creative's
	 * type or content.
	 */
	private ResourceModel resource = null;
	private String companionClickThroughURL;
	/**
	 * Both lists start as null rather than empty, so a reader must null-check before iterating.
	 */
	private ArrayList<CompanionClickTrackingModel> companionClickTrackingArrayList = null;
	private ArrayList<TrackingModel> trackingArrayList = null;
	
	public String getAdParameters() {
		return adParameters;
	}
	public String getAdSlotId() {
		return adSlotId;
	}
	public String getAltText() {
		return altText;
	}
	public String getApiFramework() {
		return apiFramework;
	}
	public String getAssetHeight() {
		return assetHeight;
	}
	public String getAssetWidth() {
		return assetWidth;
	}
	/**
	 * The accessor pair is named getCampanionClickThroughURL and setCampanionClickThroughURL while
	 * the field is companionClickThroughURL. Code that looks the property up by name must use the
	 * accessor spelling.
	 */
	public String getCampanionClickThroughURL() {
		return companionClickThroughURL;
	}
	/**
	 * Returns the stored list itself, not a copy, so changes the caller makes to it show up in
	 * this model.
	 */
	public ArrayList<CompanionClickTrackingModel> getCompanionClickTrackingArrayList() {
		return companionClickTrackingArrayList;
	}
	public String getExpandedHeight() {
		return expandedHeight;
	}
	public String getExpandedWidth() {
		return expandedWidth;
	}
	public String getHeight() {
		return height;
	}
	public String getId() {
		return id;
	}
	public ResourceModel getResource() {
		return resource;
	}
	public ArrayList<TrackingModel> getTrackingArrayList() {
		return trackingArrayList;
	}
	public String getWidth() {
		return width;
	}
	public String getXmlEncoded() {
		return xmlEncoded;
	}
	public void setAdParameters(String adParameters) {
		this.adParameters = adParameters;
	}
	public void setAdSlotId(String adSlotId) {
		this.adSlotId = adSlotId;
	}
	public void setAltText(String altText) {
		this.altText = altText;
	}
	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}
	public void setAssetHeight(String assetHeight) {
		this.assetHeight = assetHeight;
	}
	public void setAssetWidth(String assetWidth) {
		this.assetWidth = assetWidth;
	}
	public void setCampanionClickThroughURL(String companionClickThroughURL) {
		this.companionClickThroughURL = companionClickThroughURL;
	}
	/**
	 * Keeps the caller's list reference, so later changes to that list are seen here; null is
	 * accepted.
	 */
	public void setCompanionClickTrackingArrayList(
			ArrayList<CompanionClickTrackingModel> companionClickTrackingArrayList) {
		this.companionClickTrackingArrayList = companionClickTrackingArrayList;
	}
	public void setExpandedHeight(String expandedHeight) {
		this.expandedHeight = expandedHeight;
	}
	public void setExpandedWidth(String expandedWidth) {
		this.expandedWidth = expandedWidth;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setResource(ResourceModel resource) {
		this.resource = resource;
	}
	public void setTrackingArrayList(ArrayList<TrackingModel> trackingArrayList) {
		this.trackingArrayList = trackingArrayList;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setXmlEncoded(String xmlEncoded) {
		this.xmlEncoded = xmlEncoded;
	}
	
	
	
	
}
