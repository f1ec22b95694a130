// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

import android.content.Context;

public class InterstitialAdView extends AdView {
	public InterstitialAdView(Context context) {
		super(context);
	}

	public void addCustomKeywords(String key, String value) {
	}

	public int show() {
		return -1;
	}
}
