// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

public interface AdListener {
	void onAdLoaded(AdView adView);
	void onAdRequestFailed(AdView adView, ResultCode resultCode);
	void onAdExpanded(AdView adView);
	void onAdCollapsed(AdView adView);
	void onAdClicked(AdView adView);
}
