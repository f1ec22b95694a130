/*
 * Hosts ad creative in a WebView with JavaScript enabled and no caching. When MRAID is supported,
 * it also creates a JS bridge, exposed to the page as window.XMraidWebView, and an MRAID
 * configuration object. The mraidLoaded flag is set from the bridge and cleared by resetForNewAd.
 * injectJavaScript runs scripts only while that flag is true. After each non-redirect page finish,
 * the inner WebViewClient pushes placement, size, position and viewability into the configuration
 * and fires the ready event. It then asks the page to send its HTML back through the bridge.
 * Clicked navigations go to browser hooks that subclasses override.
 */
package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

@SuppressLint("SetJavaScriptEnabled")
public class XMraidWebView extends WebView {

	/**
	 * This static counter is shared by every instance and seeded from the clock. Each new view
	 * takes the next value, cast to int, which keeps only the low 32 bits.
	 */
	private static long viewId = System.currentTimeMillis();
	private final boolean isMRAIDSupported;
	private boolean mraidLoaded = false;
	private Object mraidLoadSync = new Object();
	private String TAG = this.getClass().getSimpleName();
	private XMraidConfiguration xMRAIDProperties;
	protected XAdView adViewContainer;
	protected boolean isClicked;
	protected String webData;
	protected XMraidJsInterface javascriptInterface;
	protected int defaultHeight = 0;
	protected int defaultWidth = 0;

	public XMraidWebView(XAdView context, boolean isMRAIDSupported, XMraidConfiguration.PLACEMENT_TYPES type) {
		super(context.getContext());
		this.webData = "";
		setId(getIdForView());
		this.adViewContainer = context;
		this.isMRAIDSupported = isMRAIDSupported;
		setWebviewClient(context);
		setWebviewSettings();
		setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		// When MRAID is not supported, javascriptInterface and xMRAIDProperties stay null, and
		// their getters return null.
		if (this.isMRAIDSupported) {
			this.javascriptInterface = new XMraidJsInterface(context, this);
			this.xMRAIDProperties = new XMraidConfiguration(context, this, type);
		}
	}

	private int getIdForView() {
		synchronized (this) {
			viewId = viewId + 1;
			return (int) viewId;
		}
	}

	/**
	 * Sets WebviewClient to process page events
	 */
	private void setWebviewClient(XAdView context) {
		setWebChromeClient(new AdWebChromeClient());
		setWebViewClient(new AdWebViewClient(context.getContext()));
	}

	/**
	 * Extend Webview settings for compatibility with Android and MRAID
	 * requirements
	 */
	@SuppressLint("NewApi")
	private void setWebviewSettings() {
		WebSettings settings = getSettings();
		settings.setJavaScriptEnabled(true);
		// Passwords and form data are not saved, and LOAD_NO_CACHE fetches every resource from the
		// network.
		settings.setSavePassword(false);
		settings.setSaveFormData(false);
		settings.setSupportZoom(false);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		// setMediaPlaybackRequiresUserGesture exists only from API 17. Passing false lets creative
		// media start without a tap.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
	}

	/**
	 * @return the javascriptInterface
	 */
	public XMraidJsInterface getJavascriptInterface() {
		return javascriptInterface;
	}

	public boolean getMraidLoaded() {
		synchronized (mraidLoadSync) {
			return mraidLoaded;
		}
	}

	/**
	 * @return the xMRAIDProperties
	 */
	public XMraidConfiguration getXMRAIDProperties() {
		return xMRAIDProperties;
	}

	/**
	 * Scripts are dropped, not queued, when MRAID is unsupported or not yet loaded. The caller
	 * must wait for the bridge's loaded callback before injecting.
	 */
	public void injectJavaScript(String javascript) {
		synchronized (this) {
			try {
				if (isMRAIDSupported) {
					if (getMraidLoaded()) {
						XLogUtil.i("injectJavascript", javascript);
						XUtility.evaluateJavascript(this, javascript);
					} else {
						XLogUtil.d("injectJavascript", "MRAID not loaded");
					}
				} else {
					XLogUtil.d("injectJavascript", "disabled, skipping");
				}
			} catch (Exception exp) {
				XLogUtil.d("injectJavascript - exception", "Exception: " + exp.getMessage());
			}
		}
	}

	protected void openInAppBrowser(String url, Context context) {
		// Does nothing here; subclasses may override.
	}

	protected void openInExternalBrowser(String url, Context context) {
		// Does nothing here; subclasses may override.
	}

	/**
	 * Clearing the flag makes injectJavaScript drop scripts until the next page reports MRAID
	 * loaded again.
	 */
	public void resetForNewAd() {
		synchronized (this) {
			stopLoading();
			clearView();
			setMraidLoaded(false);
		}
	}

	/**
	 * Sets and notifies lock when MRAID is successfully called.
	 * 
	 * @param mraidLoaded
	 */
	public void setMraidLoaded(boolean mraidLoaded) {
		synchronized (this.mraidLoadSync) {
			this.mraidLoaded = mraidLoaded;
			// This wakes one thread waiting on mraidLoadSync, if there is one, after the new value
			// is stored.
			this.mraidLoadSync.notify();
		}
	}

	private final class AdWebChromeClient extends WebChromeClient {
		@Override
		@SuppressLint("NewApi")
		public boolean onConsoleMessage(ConsoleMessage cm) {
			if (cm != null) {
				// Every console message is logged at warning level, whatever its actual level.
				XLogUtil.w(TAG, "JAVASCRIPT ERROR - " + cm.message());
			}
			return super.onConsoleMessage(cm);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			return super.onJsAlert(view, url, message, result);
		}

	}

	/**
	 * Inner Webviewclient for callbacks
	 */
	private final class AdWebViewClient extends WebViewClient {

		private boolean isRedirect;
		private Context context;

		public AdWebViewClient(Context context) {
			// This resets the outer view's click flag, so navigation is treated as a redirect
			// until something sets isClicked.
			isClicked = false;
			this.context = context;
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			XLogUtil.d(TAG, "onPageFinished: isMetaRefresh: " + isRedirect);
			XLogUtil.d(TAG, "isMRAIDSupported: " + isMRAIDSupported);
			// isRedirect is true only when shouldOverrideUrlLoading let a non-click navigation
			// load. MRAID setup is skipped for that page finish.
			if (isRedirect == false) {
				if (isMRAIDSupported) {
					try {
						xMRAIDProperties.setPlacementType();
						xMRAIDProperties.setMaxScreenSize();
						// Both positions use defaultWidth and defaultHeight. These stay 0 unless a
						// subclass or caller sets them before the page finishes.
						xMRAIDProperties.setDefaultPosition(0, 0, defaultWidth, defaultHeight);
						xMRAIDProperties.setCurrentPosition(0, 0, defaultWidth, defaultHeight);
						xMRAIDProperties.setViewable(getVisibility() == VISIBLE);
						xMRAIDProperties.fireReadyEvent();
					}catch(Exception exception) {
						XLogUtil.e("onPageFinished", "Error setting MRAID properties.");
					}
				}
			}
			// Clearing the flag here lets the next page finish run MRAID setup again. The page's
			// HTML is then sent back through the bridge's htmlContentAfterLoading.
			if (isRedirect == true) {
				isRedirect = false;
			}
			//---------------This Code is for retrieving Html data from loaded webview-----------------//
			view.loadUrl("javascript:( function () { " +
					"var resultSrc = document.getElementsByTagName('html')[0].outerHTML; " +
			"window.XMraidWebView.htmlContentAfterLoading(resultSrc);} ) ()");
			//---------------End--------------------------------------------------------------//
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			XLogUtil.d(TAG, "onPageStarted, url: " + url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			XLogUtil.e("XAdWebView", "  onReceivedError" + errorCode + ":" + description);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			XLogUtil.d("shouldOverrideUrlLoading", "isClicked: " + isClicked);
			XLogUtil.d(TAG, "onPage shouldOverrideUrlLoading, url: " + url);

			// A click sends the URL to one of the browser hooks, chosen by the slot configuration.
			// Returning true stops this view from loading it. isClicked is not cleared here.
			if (isClicked) {
				
				if (adViewContainer.getAdSlotConfiguration().isOpenInExternalBrowser()) {
					openInExternalBrowser(url, context);
				} else {
					openInAppBrowser(url, context);
				}
				
				return true;
			}
			// Returning false lets the WebView load the URL itself. The flag marks the coming page
			// finish as a redirect.
			isRedirect = true;
			return false;
		}
	}

}
