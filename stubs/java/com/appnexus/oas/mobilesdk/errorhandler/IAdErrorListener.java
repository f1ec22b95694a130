// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.errorhandler;

import android.content.Context;

public interface IAdErrorListener {
	void onAdError(Context context, String errorMessage);
	void onAdError(Context context, String errorMessage, int errorCode);
	void onAdError(Context context, Throwable error);
}
