/*
 * Describes one non-linear ad as mutable properties: twelve String attributes, a ResourceModel for
 * its creative, and two lists, one of tracking events and one of click-tracking entries. Nothing
 * is parsed, so scalable, maintainAspectRatio and minSuggestedDuration stay as whatever text was
 * set. Every field reads null until its setter runs.
 */
package com.appnexus.oas.mobilesdk.model;

import java.util.ArrayList;

public class NonLinearAdModel {
	private String id,apiFramework,width,height,expandedWidth,expandedHeight,scalable;
	private String maintainAspectRatio,minSuggestedDuration,adParameters,nonLinearClickThroughURL,xmlEncoded;
	private ResourceModel resource = null;
	/**
	 * Both lists start as null, not empty, so readers must null-check them before iterating.
	 */
	private ArrayList<TrackingModel> trackingEventArrayList = null;
	private ArrayList<NonLinearClickTrackingModel> nonLinearClickTrackingArrayList = null;

	public String getAdParameters() {
		return adParameters;
	}
	public String getApiFramework() {
		return apiFramework;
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
	public String getMaintainAspectRatio() {
		return maintainAspectRatio;
	}
	public String getMinSuggestedDuration() {
		return minSuggestedDuration;
	}
	public String getNonLinearClickThroughURL() {
		return nonLinearClickThroughURL;
	}
	public ArrayList<NonLinearClickTrackingModel> getNonLinearClickTrackingArrayList() {
		return nonLinearClickTrackingArrayList;
	}
	public ResourceModel getResource() {
		return resource;
	}
	public String getScalable() {
		return scalable;
	}
	/**
	 * Returns the list held by the model, not a copy, so edits by the caller change this model's
	 * events.
	 */
	public ArrayList<TrackingModel> getTrackingEventArrayList() {
		return trackingEventArrayList;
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
	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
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
	public void setMaintainAspectRatio(String maintainAspectRatio) {
		this.maintainAspectRatio = maintainAspectRatio;
	}
	public void setMinSuggestedDuration(String minSuggestedDuration) {
		this.minSuggestedDuration = minSuggestedDuration;
	}
	public void setNonLinearClickThroughURL(String nonLinearClickThroughURL) {
		this.nonLinearClickThroughURL = nonLinearClickThroughURL;
	}
	public void setNonLinearClickTrackingArrayList(
			ArrayList<NonLinearClickTrackingModel> nonLinearClickTrackingArrayList) {
		this.nonLinearClickTrackingArrayList = nonLinearClickTrackingArrayList;
	}
	public void setResource(ResourceModel resource) {
		this.resource = resource;
	}
	/**
	 * Stored as text, with no check that it holds a boolean value.
	 */
	public void setScalable(String scalable) {
		this.scalable = scalable;
	}
	/**
	 * Stores the reference passed in, which may be null, so later changes to that list appear
	 * here.
	 */
	public void setTrackingEventArrayList(
			ArrayList<TrackingModel> trackingEventArrayList) {
		this.trackingEventArrayList = trackingEventArrayList;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setXmlEncoded(String xmlEncoded) {
		this.xmlEncoded = xmlEncoded;
	}
}
