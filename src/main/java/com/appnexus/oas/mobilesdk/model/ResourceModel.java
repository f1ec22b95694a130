/*
 * Holds a creative's type and its content in up to three forms (static, iframe and HTML) as
 * independent Strings. Nothing keeps them consistent, so more than one or none may be set, and
 * each reads null until set.
 */
package com.appnexus.oas.mobilesdk.model;

public class ResourceModel {
	private String creativeType,staticResource,iFrameResource,htmlResource;

	public String getCreativeType() {
		return creativeType;
	}

	public String getHtmlResource() {
		return htmlResource;
	}

	public String getStaticResource() {
		return staticResource;
	}

	public String getiFrameResource() {
		return iFrameResource;
	}

	public void setCreativeType(String creativeType) {
		this.creativeType = creativeType;
	}

	public void setHtmlResource(String htmlResource) {
		this.htmlResource = htmlResource;
	}

	public void setStaticResource(String staticResource) {
		this.staticResource = staticResource;
	}

	public void setiFrameResource(String iFrameResource) {
		this.iFrameResource = iFrameResource;
	}
	
}
