package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.os.Bundle;
import android.webkit.JavascriptInterface;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.listeners.IMRAIDStateListener;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.net.URI;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.json.JSONObject;

/**
 * Bridge exposed to creative JavaScript as window.XMraidWebView. The WebView invokes these methods
 * on its own background thread, not the UI thread. Each one forwards to the listener.
 */
public final class XMraidJsInterface {

	private final XAdView adView;
	private final String JAVASCRIPT_METHOD_PREFIX = "XMraidWebView";
	private final XMraidWebView webView;
	IMRAIDStateListener mraidStateListener;
	private List<NameValuePair> orientationProperties = null;
	private final Object orientationSyncObject = new Object();
	public List<NameValuePair> expandProperties = null;
	private final Object expandSyncObject = new Object();
	private List<NameValuePair> resizeProperties = null;
	private final Object resizeSyncObject = new Object();

	public XMraidJsInterface(XAdView adView, XMraidWebView adWebView) {
		this.adView = adView;
		this.webView = adWebView;
		// The web view must implement IMRAIDStateListener, or this cast throws ClassCastException.
		mraidStateListener = (IMRAIDStateListener) webView;
		// This name must match the one used by the script injected in onPageFinished.
		this.webView.addJavascriptInterface(this, JAVASCRIPT_METHOD_PREFIX);
		//Binding 'XMraidJsInterface' object with 'webView' object.
	}

	/**
	 * Process recognized parameters assuming that a MRAID dialog box was
	 * successfully opened. Each parameter is read when it is present; a
	 * missing parameter is skipped.
	 * 
	 * @param parameters
	 */
	@JavascriptInterface
	private Bundle calendarParameteresToDataBundle(JSONObject parameters) {
		// Each has() check below tests the key read in that step. getString throws when its
		// key is absent, which jumps to the catch. Entries already put are kept and returned.
		Bundle calendarData = new Bundle();
		if (parameters != null) {
			try {
				String key = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(
						XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.DESCRIPTION);
				if (parameters.has(key)) {
					calendarData.putString(key, parameters.getString(key));
				} 

				// The location is read whenever it is present.
				key = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(
						XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.LOCATION);
				if (parameters.has(key)) {
					calendarData.putString(key, parameters.getString(key));
				} 

				key = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(
						XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.START);
				if (parameters.has(key)) {
					calendarData.putString(key, parameters.getString(key));
				}

				key = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(
						XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.END);
				if (parameters.has(key)) {
					calendarData.putString(key, parameters.getString(key));
				}

				String summaryKey = XMraidConfiguration.get_CALENDAR_EVENT_PARAMETERS_name(
						XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.SUMMARY);
				if (parameters.has(summaryKey)) {
					String summary = parameters.getString(summaryKey);
					if (summary == null) {
						summary = "summary"; // TODO Do we want a hard-coded value
												// for this?
					}
					calendarData.putString(summaryKey, summary);
				}
			} catch (Exception e) {
				// parameters is known to be non-null inside this branch, so toString cannot throw
				// here.
				XLogUtil.d("JavascriptInterface", 
						"Exception processing calendar event properties from javascript: " + e.getMessage() + " using: "
								+ parameters.toString());
			}
		}
		return calendarData;
	}	
	
	/**
	 * Takes in orientationProperties which was previously set by the creative
	 * and creates a Bundle from its name/value pairs.
	 */
	private Bundle convertOrientationProperties(List<NameValuePair> orientationProperties2) {
		
		Bundle hashMap = new Bundle();
		// Pairs with a null name are skipped. Null values are kept.
		if (orientationProperties2 != null) {
			for (NameValuePair nvPair : orientationProperties2) {
				if (nvPair != null && nvPair.getName() != null) {
					hashMap.putString(nvPair.getName(), nvPair.getValue());
				}
			}
		}
		return hashMap;
	}

	/**
	 * Calls the MRAID close method to close dialog box
	 */
	@JavascriptInterface
	public void close() {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "close");
			if (mraidStateListener != null) {
				mraidStateListener.onClose();
			}
		}
	}

	/**
	 * Creates a calendar entry from the given JSON parameters.
	 */
	@JavascriptInterface
	public void createCalendarEntry(String parameters) {
	
		XLogUtil.d("JavascriptInterface", "createCalendarEntry");
	
		synchronized (this) {
			try {
				// new JSONObject throws on null or malformed text. The error is only logged and
				// the listener is not called.
				Bundle props = calendarParameteresToDataBundle(new JSONObject(parameters));
				if (mraidStateListener != null) {
					mraidStateListener.onCalendarOpen(props);
				}
			} catch (Exception e) {
				XLogUtil.d("JavascriptInterface", "Exception creating calendar event javascript: " + e.getMessage() + " using: " + parameters);
			}
		}
	}

	/**
	 * Calls MRAID to expand ad in-app using previously set properties.
	 */
	@JavascriptInterface
	public void expand() {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "expand");
			if (mraidStateListener != null) {
				// Passed as is. This is still null if setExpandProperties never parsed
				// successfully.
				mraidStateListener.onExpand(expandProperties);
			}
		}
	}
	
	/**
	 * This method will be called after html content for a webviwed is loaded completely.
	 * @param htmlContent
	 */
	@JavascriptInterface
	public void htmlContentAfterLoading(String htmlContent) {
		XLogUtil.d("JavascriptInterface", " htmlContentAfterLoading method called.");
		// Called by the script injected after every page finish, with the full outerHTML of the
		// page.
		mraidStateListener.onHTMLPageFinished(htmlContent);
	}

	/**
	 * Calls the internal debug logger
	 * 
	 * @param text
	 */
	@JavascriptInterface
	public void log(String text) {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "log message=" + text);
		}
	}

	/**
	 * Called to set flag to true once MRAID is successfully loaded. Required to
	 * occur before other methods will be executed.
	 */
	@JavascriptInterface
	public void mraidLoaded() {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "mraidLoaded");
			// The flag is set before onLoaded, so JavaScript injected from the listener is no
			// longer dropped.
			webView.setMraidLoaded(true);
			if (mraidStateListener != null) {
				mraidStateListener.onLoaded();
			}
		}
	}

	/**
	 * Stub for notification of open method from MRAID.
	 * 
	 * @param uriString
	 *            web address of page to be opened
	 */
	@JavascriptInterface
	public void open(String uriString) {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "open");
			if (uriString != null) {
				if (mraidStateListener != null) {
					mraidStateListener.onOpen(uriString);
				}
			}
		}
	}

	@JavascriptInterface
	public void playVideo(String url) {
		synchronized (this) {
			XLogUtil.d("XMraidWebView", "playVideo: URI: " + url);
			if (mraidStateListener != null) {
				mraidStateListener.onPlayVideo(url);
			}
		}
	}

	/**
	 * Called by the creative to start the resize using the properties
	 * previously set with setResizeProperties(). Fires an error event if no
	 * parameters are set.
	 */
	@JavascriptInterface
	public void resize() {
		// Same lock as setResizeProperties, so a resize never reads a list that is half assigned.
		synchronized (resizeSyncObject) {
			XLogUtil.d("JavascriptInterface", "resize");
			// A null or empty list fires an MRAID error event, and the listener is not called.
			if (resizeProperties == null || resizeProperties.isEmpty()) {
				webView.getXMRAIDProperties().fireErrorEvent("Resize parameters not set", "resize");
			} else {
				if (mraidStateListener != null) {
					mraidStateListener.onResize(resizeProperties);
				}
			}
		}
	}

	/**
	 * Called by the creative to set expandProperties on the app.
	 * 
	 * @param props
	 *            Properties the app should use to configure an ad expansion.
	 */
	@JavascriptInterface
	public void setExpandProperties(String props) {
		synchronized (expandSyncObject) {
			XLogUtil.d("JavascriptInterface", "setExpandProperties: " + props);
			try {
				// props is used as a query string. For example, "width=320&height=50" parses to
				// the pairs width=320 and height=50. Illegal URI characters such as a raw space
				// throw, and the earlier value is kept.
				URI propUri = new URI("http://expand.properties?" + props);
				expandProperties = URLEncodedUtils.parse(propUri, "UTF-8");
				XLogUtil.d("JavascriptInterface", "expandProperties: " + expandProperties.toString());
				if (mraidStateListener != null) {
					mraidStateListener.onExpandPropertiesSet(expandProperties);
				}
			} catch (Exception e) {
				XLogUtil.d("JavascriptInterface", "setExpandProperties Exception :" + e.getMessage());
			}
		}
	}

	/**
	 * Sets the orientation properties with specified properties
	 * 
	 * @param props
	 */
	@JavascriptInterface
	public void setOrientationProperties(String props) {
		synchronized (orientationSyncObject) {
			XLogUtil.d("JavascriptInterface", "setOrientationProperties: " + props);
			try {
				URI propUri = new URI("http://orientation.properties?" + props);
				List<NameValuePair> orientationPropertiesTemp = URLEncodedUtils.parse(propUri, "UTF-8");
				// Stored before the listener runs, so the listener sees the new list.
				this.orientationProperties = orientationPropertiesTemp;
				convertOrientationProperties(orientationProperties);

				if (mraidStateListener != null) {
					mraidStateListener.onOrientationChange(orientationProperties);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}	

	/**
	 * Called by the creative to set resizeProperties on the app. These are used
	 * when resize() is called.
	 * 
	 * @param props
	 *            String to cast to a URI and parse for resize parameters
	 *            conforming to MRAID specifications within an app.
	 */
	@JavascriptInterface
	public void setResizeProperties(String props) {
		synchronized (resizeSyncObject) {
			XLogUtil.d("JavascriptInterface", "setResizeProperties : " + props);
			try {
				URI propUri = new URI("http://resize.properties?" + props);
				// On failure the previous resize properties stay in place.
				resizeProperties = URLEncodedUtils.parse(propUri, "UTF-8");
			} catch (Exception e) {
				XLogUtil.d("setResizeProperties", "Exception setting resize properties from javascript: " + e.getLocalizedMessage());
			}
		}
	}

	/**
	 * Stub for notification of storePicture method from MRAID.
	 * 
	 * @param uriString
	 *            web address of picture to be stored
	 */
	@JavascriptInterface
	public void storePicture(String uriString) {
		synchronized (this) {
			XLogUtil.d("JavascriptInterface", "storePicture");
			if (uriString != null) {
				if (mraidStateListener != null) {
					mraidStateListener.onStorePicture(uriString);

				}
			}
		}
	}

}
