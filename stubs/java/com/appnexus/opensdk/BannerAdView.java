// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

import android.content.Context;

public class BannerAdView extends AdView {
	public BannerAdView(Context context) {
		super(context);
	}

	public void setAdSize(int width, int height) {
	}

	public void setAutoRefreshInterval(int interval) {
	}
}
