/*
 * Callback contract for the lifecycle of an ad shown in an opensdk AdView. It covers load,
 * failure, click, expand, collapse and close, and each call carries the AdView involved. Failures
 * also carry a ResultCode.
 */
package com.appnexus.oas.mobilesdk.listeners;

import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

public interface IMediatedAdEventsListener {

	public abstract void onMediatedAdClosed(AdView adView) ;

	public abstract void onMediatedAdLoaded(AdView adView) ;

	public abstract void onMediatedAdFailed(AdView adView,
			ResultCode errorCode) ;

	public abstract void onMediatedAdExpanded(AdView adView);

	public abstract void onMediatedAdCollapsed(AdView adView);

	public abstract void onMediatedAdClicked(AdView adView);

}
