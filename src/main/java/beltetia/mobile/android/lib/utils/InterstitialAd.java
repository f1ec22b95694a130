/*
 * Builds an interstitial ad dialog from the activity, domain, page name, interstitial position and
 * query string, and shows it immediately.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;

import com.appnexus.oas.mobilesdk.XInterstitialAdDialog;

public class InterstitialAd {

	public static void displayAd(Activity activity, String pageName, String domaine, String queryString) {
		new XInterstitialAdDialog(activity, domaine, pageName, TF1PubUtils.TF1Position.Intersitiel.getPos(), queryString, null).show();
	}
}
