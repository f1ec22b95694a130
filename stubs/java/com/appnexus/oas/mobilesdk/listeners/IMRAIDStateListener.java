// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.listeners;

import android.os.Bundle;

import org.apache.http.NameValuePair;

import java.util.List;

public interface IMRAIDStateListener {
	void onCalendarOpen(Bundle data);
	void onClose();
	void onExpand(List<NameValuePair> expandProperties);
	void onExpandPropertiesSet(List<NameValuePair> expandProperties);
	void onHTMLPageFinished(String html);
	void onLoaded();
	void onOpen(String url);
	void onOrientationChange(List<NameValuePair> orientationProperties);
	void onPlayVideo(String uri);
	void onResize(List<NameValuePair> resizeProperties);
	void onStorePicture(String url);

	interface FeatureSupportHandler {
	}
}
