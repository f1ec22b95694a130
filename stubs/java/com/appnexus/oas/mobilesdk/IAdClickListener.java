// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

public interface IAdClickListener {
	void onBrowserOpen(XAdView view);
	void onBrowserClose(XAdView view);
	void onLeaveApplication(XAdView view);
}
