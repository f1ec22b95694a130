/*
 * Builds the push configuration from app string and integer resources plus device build
 * information, and adds the GCM project id used by the agent.
 */
package com.daldalor.cardipush.android;

import android.content.Context;

import com.daldalor.cardipush.client.impl.base.CardiPushBaseConfig;

public class CardiPushAndroidConfig extends CardiPushBaseConfig {

	private String gcmProjectId;

	public CardiPushAndroidConfig(Context context) {
		setApplicationId(getParam(context, R.string.cardipush_applicationId));
		setBaseUrl(getParam(context, R.string.cardipush_baseUrl));
		setAppName(getParam(context, R.string.cardipush_applicationName));
		setAppVersion(getParam(context, R.string.cardipush_applicationVersion));
		setOsVersion(android.os.Build.VERSION.RELEASE);
		setDeviceModel(android.os.Build.MANUFACTURER + "/"
				+ android.os.Build.MODEL);
		setGcmProjectId(getParam(context, R.string.cardipush_gcmProjectId));
		setRequestsTimeout(context.getResources().getInteger(
				R.integer.cardipush_requestsTimeout));
	}

	/**
	 * Blank resources and the placeholder "should.have.been.changed" both become null. configure()
	 * then rejects an unset required value and treats an unset GCM project id as absent.
	 */
	private String getParam(Context context, int resourceId) {
		String str = context.getString(resourceId);
		if (str == null || str.trim().length() == 0
				|| "should.have.been.changed".equals(str))
			return null;
		return str;
	}

	public String getGcmProjectId() {
		return gcmProjectId;
	}

	public void setGcmProjectId(String gcmProjectId) {
		this.gcmProjectId = gcmProjectId;
	}

}
