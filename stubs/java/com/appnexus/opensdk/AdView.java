// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

import android.content.Context;
import android.widget.FrameLayout;

// No ad network is reached: loadAd reports UNABLE_TO_FILL to the listener.
public abstract class AdView extends FrameLayout {
	public enum GENDER {UNKNOWN, MALE, FEMALE}

	private AdListener adListener;

	public AdView(Context context) {
		super(context);
	}

	public void setPlacementID(String placementID) {
	}

	public void setShouldServePSAs(boolean shouldServePSAs) {
	}

	public void setOpensNativeBrowser(boolean opensNativeBrowser) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void setAge(String age) {
	}

	public void setGender(GENDER gender) {
	}

	public boolean loadAd() {
		if (adListener != null) {
			adListener.onAdRequestFailed(this, ResultCode.UNABLE_TO_FILL);
		}
		return false;
	}

	public void destroy() {
	}
}
