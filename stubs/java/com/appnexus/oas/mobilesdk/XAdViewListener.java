// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

public interface XAdViewListener {
	void onAdReady(XAdView adView, boolean result);
	void onAdRequestFailed(XAdView adView, boolean retry);
}
