// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.listeners;

import android.graphics.Bitmap;

import com.appnexus.oas.mobilesdk.errorhandler.XAdException;

public interface IFileDownloadListener {
	void onDownloadSucceeded(Bitmap bitmap);
	void onDownloadFailed(XAdException exception);
}
