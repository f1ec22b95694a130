// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk;

import android.view.View;
import android.webkit.WebView;

import com.appnexus.oas.mobilesdk.errorhandler.XAdException;

public interface IReceiveAd {
	void xAdLoaded(View view);
	void xAdFailed(View view, XAdException exception);
	boolean xAdShouldDisplay(View view, WebView webView, String adUrl);
}
