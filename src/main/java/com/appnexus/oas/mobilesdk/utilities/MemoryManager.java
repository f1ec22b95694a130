/*
 * Wraps one ActivityManager memory snapshot taken in the constructor and judges low memory against
 * the system threshold raised by ten percent.
 */
package com.appnexus.oas.mobilesdk.utilities;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;

public class MemoryManager {

	private MemoryInfo memoryInfo = new MemoryInfo();
	private ActivityManager activityManager;

	public MemoryManager(Context application) {
		activityManager = (ActivityManager) application
				.getSystemService(Context.ACTIVITY_SERVICE);
		// All getters read this single snapshot; a new MemoryManager is needed for fresh figures.
		activityManager.getMemoryInfo(memoryInfo);
	}

	public Long getAvailableMemory() {
		return memoryInfo.availMem;
	}

	public Long getSDKThreshold(Long centralMemoryThreshold) {
		// Adds ten percent and truncates: a threshold of 200,000,000 bytes gives 220,000,000.
		return (long) (centralMemoryThreshold + (.1 * centralMemoryThreshold));
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public Long getTotalMemory() {
		return memoryInfo.totalMem;
	}

	public Long getThresholdMemory() {
		return memoryInfo.threshold;
	}

	public boolean isOnLowMemory() {
		if (getAvailableMemory() < getSDKThreshold(getThresholdMemory())) {
			return true;
		} else
			return false;
	}
}
