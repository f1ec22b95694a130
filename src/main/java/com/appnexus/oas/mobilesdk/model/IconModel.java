/*
 * Stores one icon's attributes as nine String properties plus a ResourceModel for its creative,
 * with plain getters and setters and no parsing. Position, size, duration and offset stay text and
 * read null until set.
 */
package com.appnexus.oas.mobilesdk.model;

public class IconModel {
	private String program,duration,offset,xPosition,yPosition,width,height,apiFramework,iconViewTracking;
	/**
	 * The resource starts null, so readers check it before using its content.
	 */
	private ResourceModel resource = null;
	
	public String getApiFramework() {
		return apiFramework;
	}
	public String getDuration() {
		return duration;
	}
	public String getHeight() {
		return height;
	}
	public String getIconViewTracking() {
		return iconViewTracking;
	}
	public String getOffset() {
		return offset;
	}
	public String getProgram() {
		return program;
	}
	public ResourceModel getResource() {
		return resource;
	}
	public String getWidth() {
		return width;
	}
	/**
	 * The accessors for xPosition and yPosition keep the lowercase x and y (getxPosition,
	 * setyPosition), and lookups of the property by name must match that spelling.
	 */
	public String getxPosition() {
		return xPosition;
	}
	public String getyPosition() {
		return yPosition;
	}
	public void setApiFramework(String apiFramework) {
		this.apiFramework = apiFramework;
	}
	public void setDuration(String duration) {
		this.duration = duration;
	}
	public void setHeight(String height) {
		this.height = height;
	}
	public void setIconViewTracking(String iconViewTracking) {
		this.iconViewTracking = iconViewTracking;
	}
	public void setOffset(String offset) {
		this.offset = offset;
	}
	public void setProgram(String program) {
		this.program = program;
	}
	public void setResource(ResourceModel resource) {
		this.resource = resource;
	}
	public void setWidth(String width) {
		this.width = width;
	}
	public void setxPosition(String xPosition) {
		this.xPosition = xPosition;
	}
	public void setyPosition(String yPosition) {
		this.yPosition = yPosition;
	}
}
