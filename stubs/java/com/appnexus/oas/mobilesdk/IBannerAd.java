// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

public interface IBannerAd {
	void onBannerAdExpand(XAdView adView);
	void onBannerClosed();
	void onBannerResize(int width, int height);
}
