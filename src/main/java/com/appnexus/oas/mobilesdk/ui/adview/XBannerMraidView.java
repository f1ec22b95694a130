/*
 * Shows an MRAID ad in a WebView, either as an inline banner or as an interstitial, and carries
 * out the ad script's MRAID commands. The constructor stores the listeners and calls setup, which
 * sizes the view, copies mraid.js once, wraps the ad HTML and loads it. MRAID callbacks such as
 * onExpand, onResize, onClose and onOrientationChange post work to a Handler that resizes both
 * this view and adViewContainer and updates the MRAID state. These callbacks share the width,
 * height, isExpanded, isResized, useCustomClose and orientation fields. onOpen and the
 * click-to-action helpers turn URLs into intents, offering each one to the host's
 * IHandleClickToAction before starting it.
 */
package com.appnexus.oas.mobilesdk.ui.adview;

import static android.provider.CalendarContract.EXTRA_EVENT_ALL_DAY;
import static android.provider.CalendarContract.EXTRA_EVENT_BEGIN_TIME;
import static android.provider.CalendarContract.EXTRA_EVENT_END_TIME;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.MailTo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CalendarContract.Events;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.IAdClickListener;
import com.appnexus.oas.mobilesdk.IBannerAd;
import com.appnexus.oas.mobilesdk.IHandleClickToAction;
import com.appnexus.oas.mobilesdk.IReceiveAd;
import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidWebView;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.listeners.IMRAIDStateListener;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowser;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;
import com.appnexus.oas.mobilesdk.utilities.XConstant;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;

/**
 * A WebView that is also its own touch listener and gesture listener, so taps can be recorded
 * while the WebView still handles every touch.
 */
public class XBannerMraidView extends XMraidWebView implements
		IMRAIDStateListener, GestureDetector.OnGestureListener,
		GestureDetector.OnDoubleTapListener, View.OnTouchListener {

	/**
	 * Log tag taken from the runtime class, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();

	/**
	 * View id of the ad container's close button.
	 */
	private static final int CLOSE_BUTTON_ID = 1102;

	/**
	 * Chooses between the interstitial (full screen) and inline paths in setup, onExpand,
	 * onExpandPropertiesSet, onLoaded and showAlertDialog.
	 */
	private XMraidConfiguration.PLACEMENT_TYPES placementType;
	/**
	 * Set by onExpand and cleared only by setBackToDefaultState; while true, a close restores the
	 * default size instead of hiding the ad, and layout passes resize the view to the screen.
	 */
	private boolean isExpanded;

	/**
	 * Last size parsed from expand or resize properties, already passed through getSizeInDP. Both
	 * keep their old values when a later command leaves a key out; 0 means no expand height has
	 * been set.
	 */
	private int width = 0, height = 0;
	/**
	 * Set by onResize and cleared by setBackToDefaultState; like isExpanded, it makes a close
	 * restore the default size.
	 */
	private boolean isResized;

	/**
	 * Stored as text from the expand properties; any value other than "false" (case ignored) hides
	 * the container's own close button.
	 */
	private String useCustomClose = "false";
	/**
	 * Raw orientation properties from the ad; an empty string counts as "allow change" in
	 * onOrientationChange.
	 */
	private String allowOrientationChange = "";
	private String forceOrientation = "";

	private IBannerAd bannerAdEventsListener;
	private IAdClickListener adClickListener;
	private IReceiveAd adListener;
	private IHandleClickToAction adClickToActionListener;
	private Context context;
	/**
	 * Context used for the store-picture dialog when the placement is interstitial; all other work
	 * uses context.
	 */
	private Context interstitialContext;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that built the view;
	 * every layout change below goes through it.
	 */
	private Handler handler;
	private GestureDetectorCompat mDetector;
	private XAdSlotConfiguration xAdSlotConfiguration;

	/**
	 * Fixed head markup added to every page: a non-zoomable device-width viewport and a body with
	 * no margin or padding.
	 */
	private static final String defaultViewport = "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,user-scalable=no\"/>";
	private static final String defaultBody = "<style>body{margin: 0px; padding: 0px;}</style>";

	/**
	 * Tried in order by parseDate: first the form with seconds, then the one without.
	 */
	private static final String[] DATE_FORMATS = new String[] {
			"yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy-MM-dd'T'HH:mmZZZZZ" };
	/**
	 * Static, so mraid.js is copied once and every later instance reuses the same path in its
	 * script tag.
	 */
	private static String scriptPath = null;

	/**
	 * Set when a browser is opened and cleared in onWindowVisibilityChanged, so onBrowserClose
	 * fires once when the window shows again.
	 */
	private boolean isInBrowserLaunched = false;

	/**
	 * Matches a meta-refresh html tag.
	 */
	private static final String META_REFRESH_REGEX_1 = "<\\s*?meta\\s+?"
			+ "http-equiv\\s*?=\\s*?\"refresh\"\\s*?" + "content\\s*?=\\s*?\""
			+ "[0-9]+?\\s*?" + ";\\s*?" + "url\\s*?=\\s*?" + "(.+?)\""
			+ "\\s*?>";

	/**
	 * Matches a META-refresh html tag when keys are interchanged, The only
	 * difference is http-equiv and content attribute
	 */
	private static final String META_REFRESH_REGEX_2 = "<\\s*?meta\\s+?"
			+ "content\\s*?=\\s*?\"" + "[0-9]+?\\s*?" + ";\\s*?" + "url\\s*?="
			+ "\\s*?" + "(.+?)\"\\s*?" + "http-equiv\\s*?=\\s*?\"refresh\"\\s*?"
			+ ">";

	/**
	 * Stores the listeners and both contexts, then hooks up gesture detection before setup runs.
	 * setup reads webData and the close button, so webData must be assigned before it is called.
	 */
	@SuppressWarnings("deprecation")
	public XBannerMraidView(Context context, Context interstitialContext,
			XAdView adView, String html,
			XMraidConfiguration.PLACEMENT_TYPES placementType,
			IBannerAd bannerAdEventsListener, IAdClickListener adClickListener,
			XAdSlotConfiguration xAdSlotConfiguration,
			IReceiveAd adReceiveListener,
			IHandleClickToAction adClickToActionListener,
			String landingPageUrl) {

		// The true argument and placement type go to the XMraidWebView constructor;
		// adViewContainer, webData and defaultWidth/defaultHeight used below come from that
		// superclass.
		super(adView, true, placementType);
		this.context = context;
		this.interstitialContext = interstitialContext;
		this.placementType = placementType;
		this.bannerAdEventsListener = bannerAdEventsListener;
		this.adClickListener = adClickListener;
		this.xAdSlotConfiguration = xAdSlotConfiguration;
		this.adListener = adReceiveListener;
		this.adClickToActionListener = adClickToActionListener;

		handler = new Handler();
		this.webData = html;

		setOnTouchListener(this);
		// The detector receives events from onTouch and calls back into the gesture methods of
		// this class.
		mDetector = new GestureDetectorCompat(context, this);
		mDetector.setOnDoubleTapListener(this);

		setup(context, adView, placementType, landingPageUrl);
	}

	/**
	 * Makes the WebView behave like a fixed ad surface with no scroll bars and no zoom, laid out
	 * as one column at overview width.
	 */
	@SuppressLint("NewApi")
	private void disableScrollingAndZoom() {

		this.setHorizontalScrollBarEnabled(false);
		this.setHorizontalScrollbarOverlay(false);
		this.setVerticalScrollBarEnabled(false);
		this.setVerticalScrollbarOverlay(false);
		this.getSettings().setSupportZoom(false);
		this.getSettings().setLoadWithOverviewMode(true);
		this.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		// setMediaPlaybackRequiresUserGesture exists only on newer API levels, so on older devices
		// the default is left in place.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			this.getSettings().setMediaPlaybackRequiresUserGesture(false);
		}
	}

	/**
	 * Shows or hides the container's default close button to match useCustomClose. It is called
	 * after expand, resize, expand-property changes and load, and bringToFront keeps the button
	 * above the resized WebView. If the container has no view with this id, nothing happens.
	 */
	private void handleCustomClose(int closeButtonId) {
		View closeButtonView = adViewContainer.findViewById(closeButtonId);
		if (closeButtonView != null) {
			if (!useCustomClose.equalsIgnoreCase("false")) {
				closeButtonView.setVisibility(View.INVISIBLE);
				closeButtonView.setBackgroundColor(Color.TRANSPARENT);
				closeButtonView.setClickable(true);
				closeButtonView.bringToFront();
			} else {
				closeButtonView.setVisibility(View.VISIBLE);
				closeButtonView.bringToFront();
			}
		}
	}

	/**
	 * Wires the container's close button. A click hides it with GONE and then runs the same close
	 * logic as an MRAID close() call. Exceptions from lookup or wiring are only logged.
	 */
	private void initializeCloseButton(int closeButtonId) {
		try {
			final View closeButtonView = adViewContainer
					.findViewById(closeButtonId);

			if (closeButtonView != null) {
				closeButtonView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						XLogUtil.d(TAG,
								"AdContainer's close button click event");
						if (closeButtonView != null) {
							closeButtonView.setVisibility(View.GONE);
							handleCloseAction();
						}
					}
				});
			}
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * A close either undoes an expand or resize, or, when the ad is in its default state, hides
	 * the ad entirely.
	 */
	private void handleCloseAction() {
		if (isExpanded || isResized) {
			setBackToDefaultState();
		} else {
			closeAd();
		}
	}

	/**
	 * Head markup placed after the mraid.js script tag in injectBodyIntoHtml.
	 */
	private String getInjectionHeaderCode() {

		return defaultViewport + defaultBody;
	}

	@SuppressLint("NewApi")
	private void hideActionBar() {
		// The action bar is left untouched.
	}

	@SuppressLint("NewApi")
	private void showActionBar() {
		// The action bar is left untouched.
	}

	/**
	 * Copies allowOrientationChange and forceOrientation from matching property names and ignores
	 * all other names. A repeated name keeps the last value, and null entries or names are
	 * skipped.
	 */
	private void parseOrientationProperties(
			List<NameValuePair> orientationProperties) {
		for (NameValuePair nvp : orientationProperties) {
			if (nvp != null && nvp.getName() != null) {
				if (nvp.getName()
						.compareTo(
								XMraidConfiguration.getOrientationProperties(XMraidConfiguration.ORIENTATION_PROPERTIES.ALLOW_ORIENTATION_CHANGE)) == 0) {
					this.allowOrientationChange = nvp.getValue();
				} else if (nvp.getName()
						.compareTo(
								XMraidConfiguration.getOrientationProperties(XMraidConfiguration.ORIENTATION_PROPERTIES.FORCE_ORIENTATION)) == 0) {
					this.forceOrientation = nvp.getValue();
				}
			}
		}
	}

	/**
	 * Fills height, width and useCustomClose from the expand properties. Sizes go through
	 * getValueFromNVP, and a null list leaves all three unchanged.
	 */
	private void parseExpandProperties(List<NameValuePair> expandProperties) {
		if (expandProperties != null) {
			for (NameValuePair nvp : expandProperties) {
				if (nvp != null && nvp.getName() != null) {
					if (nvp.getName().compareTo(
							XMraidConfiguration.getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.HEIGHT)) == 0) {
						height = getValueFromNVP(nvp);
					} else if (nvp.getName().compareTo(
							XMraidConfiguration.getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.WIDTH)) == 0) {
						width = getValueFromNVP(nvp);
					} else if (nvp
							.getName()
							.compareTo(XMraidConfiguration.getExpandProperties(XMraidConfiguration.MRAID_EXPAND_PROPERTIES.USE_CUSTOM_CLOSE)) == 0) {
						useCustomClose = nvp.getValue();
					}
				}
			}
		}
	}

	/**
	 * Parses the value as a double, truncates it, and converts it with getSizeInDP. For example,
	 * "250.7" becomes 250 before conversion. A null or non-numeric value goes in as 0.
	 */
	private int getValueFromNVP(NameValuePair nvp) {
		String value = nvp.getValue();
		int sizeInt = 0;
		if (value != null) {
			try {
				sizeInt = (int) Double.parseDouble(value.trim());
			} catch (NumberFormatException e) {
				XLogUtil.e(TAG, "Exception: " + e.getMessage());
			}
		}

		XLogUtil.i(TAG, "value :" + value);
		return XUtility.getSizeInDP(context, sizeInt);
	}

	/**
	 * Hides the ad by driving both this view and its container to 0×0 and setting the MRAID state
	 * to HIDDEN on the handler thread. onBannerClosed is called right away on the caller's thread,
	 * so it can run before the resize does.
	 */
	private void closeAd() {
		XLogUtil.i(TAG, "Close Ad");
		handler.post(new Runnable() {
			@Override
			public void run() {

				getXMRAIDProperties().setState(
						XMraidConfiguration.MRAID_STATES.HIDDEN);
				getXMRAIDProperties().setCurrentPosition(0, 0, 0, 0);

				getLayoutParams().height = 0;
				getLayoutParams().width = 0;

				adViewContainer.getLayoutParams().height = 0;
				adViewContainer.getLayoutParams().width = 0;

				requestLayout();
			}
		});

		if (bannerAdEventsListener != null) {
			bannerAdEventsListener.onBannerClosed();
		}
	}

	/**
	 * Grows the inline ad on the handler thread. With no usable height it fills the screen;
	 * otherwise it uses the parsed width and height. It then sets the EXPANDED state and refreshes
	 * the close button. onBannerAdExpand is called immediately rather than after the posted
	 * resize.
	 */
	private void expand(final List<NameValuePair> expandProperties) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				hideActionBar();

				// An empty or missing list only raises an MRAID error event; the expand still goes
				// on using any size left over from earlier commands.
				if (expandProperties == null || expandProperties.isEmpty()) {
					getXMRAIDProperties().fireErrorEvent(
							"Expand parameters not set", "expand");
				}

				parseExpandProperties(expandProperties);

				// A height still at 0 means no size was given, so the view and the container take
				// the full screen width and the placement's screen height.
				if (height == 0) {
					getLayoutParams().height = XDeviceInformation
							.getScreenHeight(context, placementType);
					getLayoutParams().width = XDeviceInformation
							.getScreenWidth(context);
					XLogUtil.i(TAG, "width : " + getLayoutParams().width);
					XLogUtil.i(TAG, "height : " + getLayoutParams().height);

					adViewContainer.getLayoutParams().height = XDeviceInformation
							.getScreenHeight(context, placementType);
					adViewContainer.getLayoutParams().width = XDeviceInformation
							.getScreenWidth(context);
				} else {
					getLayoutParams().height = height;
					getLayoutParams().width = width;

					adViewContainer.getLayoutParams().height = height;
					adViewContainer.getLayoutParams().width = width;
				}

				getXMRAIDProperties().setState(
						XMraidConfiguration.MRAID_STATES.EXPANDED);
				handleCustomClose(CLOSE_BUTTON_ID);
				requestLayout();
			}
		});

		if (bannerAdEventsListener != null) {
			bannerAdEventsListener.onBannerAdExpand(adViewContainer);
		}

	}

	/**
	 * Copies mraid.js to the asset directory the first time any instance needs it, and records the
	 * path for the script tag.
	 */
	private void setScriptPath() {
		synchronized (this) {
			if (scriptPath == null) {
				scriptPath = XUtility.copyTextFromJarIntoAssetDir(context,
						"mraid.js", "/script/mraid.js");
			}
		}
	}

	/**
	 * Sizes and loads the ad. An interstitial is centred at full-screen size, and its screen size
	 * becomes its default size. An inline ad sits at top centre using the container's default
	 * size. The order matters: the script path must exist before the HTML is wrapped, and the
	 * close button is wired before the page loads.
	 */
	private void setup(Context context, XAdView adView,
			XMraidConfiguration.PLACEMENT_TYPES placementType, String landingPageUrl) {
		this.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams rllayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
			XLogUtil.i(TAG, "INTERSTITIAL");

			rllayoutParams.height = LayoutParams.MATCH_PARENT;
			rllayoutParams.width = LayoutParams.MATCH_PARENT;
			rllayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			this.defaultWidth = XDeviceInformation.getScreenWidth(context);
			this.defaultHeight = XDeviceInformation.getScreenHeight(context,
					placementType);

		} else {

			XLogUtil.i(TAG, "INLINE ");

			rllayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			rllayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			this.defaultHeight = adViewContainer.getDefaultHeight();
			this.defaultWidth = adViewContainer.getDefaultWidth();

			// A WRAP_CONTENT ad view or a missing container size falls back to 320 by 50 through
			// getSizeInDP, each side checked on its own.
			if (adView.getLayoutParams().height == LayoutParams.WRAP_CONTENT
					|| this.defaultHeight == 0) {
				this.defaultHeight = XUtility.getSizeInDP(context, 50);
			}
			if (adView.getLayoutParams().width == LayoutParams.WRAP_CONTENT
					|| this.defaultWidth == 0) {
				this.defaultWidth = XUtility.getSizeInDP(context, 320);
			}

			rllayoutParams.height = this.defaultHeight;
			rllayoutParams.width = this.defaultWidth;
		}

		setScriptPath();
		disableScrollingAndZoom();
		this.setLayoutParams(rllayoutParams);
		String newHtml = injectBodyIntoHtml(false, webData);
		initializeCloseButton(CLOSE_BUTTON_ID);
		// landingPageUrl is the base URL, so relative links and resources in the ad resolve
		// against it.
		this.loadDataWithBaseURL(landingPageUrl, newHtml, "text/html", "UTF-8",
				null);
	}

	/**
	 * Passes straight to the WebView; overriding it leaves a single place to intercept URL loads.
	 */
	@Override
	public void loadUrl(String url) {
		super.loadUrl(url);
	}

	public String injectBodyIntoHtml(boolean isMRaid, String html) {
		StringBuffer sb = new StringBuffer("<html><head>");

		sb.append("<script src=\"file://").append(scriptPath)
				.append("\" type=\"text/javascript\"></script>");

		sb.append(getInjectionHeaderCode());

		sb.append("</head><body>");

		if ((!isMRaid) && (html != null)) {
			sb.append(html);
		}

		sb.append("</body></html>");

		return sb.toString();
	}

	/**
	 * MRAID close() from the ad, handled the same way as a tap on the container's close button.
	 */
	public void onClose() {
		XLogUtil.d(TAG, "MRAID close event");
		handleCloseAction();
	}

	/**
	 * Restores the default size on the handler thread. If the container is MATCH_PARENT, the
	 * default is re-read from its measured size, since the parent may have changed. It then clears
	 * the expand and resize flags, frees the orientation back to the sensor, reports state DEFAULT
	 * with matching default and current positions, and fires a size-change event.
	 */
	private void setBackToDefaultState() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				try {
					if (adViewContainer.layoutWidth == LayoutParams.MATCH_PARENT) {
						defaultWidth = adViewContainer.getMeasuredWidth();
					}
					if (adViewContainer.layoutHeight == LayoutParams.MATCH_PARENT) {
						defaultHeight = adViewContainer.getMeasuredHeight();
					}
					isExpanded = false;
					isResized = false;

					XLogUtil.d(TAG, "setBackToDefaultState: " + defaultWidth
							+ ", " + defaultHeight);
					showActionBar();

					forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

					getXMRAIDProperties().setState(
							XMraidConfiguration.MRAID_STATES.DEFAULT);
					getXMRAIDProperties().setDefaultPosition(0, 0, defaultWidth,
							defaultHeight);

					getXMRAIDProperties().setCurrentPosition(0, 0, defaultWidth,
							defaultHeight);

					getXMRAIDProperties().fireSizeChangeEvent(defaultWidth,
							defaultHeight);

				} catch (Exception e) {
					XLogUtil.e(TAG,
							"Close Ad Exception: " + e.getMessage());
				}

				// The resize sits outside the try, so the view shrinks back even if updating the
				// MRAID properties threw.
				getLayoutParams().height = defaultHeight;
				getLayoutParams().width = defaultWidth;

				adViewContainer.getLayoutParams().height = defaultHeight;
				adViewContainer.getLayoutParams().width = defaultWidth;

				requestLayout();
			}
		});
		// onBannerClosed fires on the caller's thread, possibly before the posted restore has run.
		if (bannerAdEventsListener != null) {
			bannerAdEventsListener.onBannerClosed();
		}
	}

	/**
	 * Marks the ad as expanded for both placement types, but only inline ads are resized; an
	 * interstitial already fills the screen.
	 */
	public void onExpand(List<NameValuePair> expandProperties) {
		XLogUtil.i(TAG, "onExpand: " + expandProperties);

		isExpanded = true;
		if (placementType != XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
			expand(expandProperties);
		}
	}

	@Override
	public void onExpandPropertiesSet(final List<NameValuePair> expandProperties) {
		XLogUtil.i(TAG, "onExpandPropertiesSet");
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
					parseExpandProperties(expandProperties);
					handleCustomClose(CLOSE_BUTTON_ID);
				}
			}
		});
	}

	/**
	 * Opens the URL through openUrl's scheme dispatch, then frees the orientation to follow the
	 * sensor. Any exception is dropped.
	 */
	public void onOpen(String url) {
		try {
			openUrl(url);
			forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		} catch (Exception e) {
		}
	}

	/**
	 * Resizes to the width and height in the properties on the handler thread, marks the state
	 * RESIZED and reports the new size to onBannerResize. Keys that are missing leave the previous
	 * width or height in place.
	 */
	public void onResize(final List<NameValuePair> resizeProperties) {

		XLogUtil.i(TAG, "On Banner resize");

		handler.post(new Runnable() {
			@Override
			public void run() {
				getXMRAIDProperties().setState(
						XMraidConfiguration.MRAID_STATES.RESIZED);
				isResized = true;

				for (NameValuePair nvp : resizeProperties) {
					if (nvp != null && nvp.getName() != null) {
						if (nvp.getName().compareTo(
								XMraidConfiguration.getResizeProperties(XMraidConfiguration.RESIZE_PROPERTIES.HEIGHT)) == 0) {
							height = getValueFromNVP(nvp);
						} else if (nvp.getName().compareTo(
								XMraidConfiguration.getResizeProperties(XMraidConfiguration.RESIZE_PROPERTIES.WIDTH)) == 0) {
							width = getValueFromNVP(nvp);
						}
					}
				}

				getLayoutParams().height = height;
				getLayoutParams().width = width;
				XLogUtil.i(TAG, "On banner resize - height: " + height);

				adViewContainer.getLayoutParams().height = height;
				adViewContainer.getLayoutParams().width = width;

				handleCustomClose(CLOSE_BUTTON_ID);
				requestLayout();

				if (bannerAdEventsListener != null) {
					bannerAdEventsListener.onBannerResize(width, height);
				}
			}
		});
	}

	/**
	 * When not expanded, a configuration change lets this view fill its parent. The container is
	 * also set to MATCH_PARENT, but only on the sides where it was declared MATCH_PARENT.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		XLogUtil.d(TAG, "onConfigurationChanged");
		if (!isExpanded) {

			if (adViewContainer.layoutWidth == LayoutParams.MATCH_PARENT) {
				getLayoutParams().width = LayoutParams.MATCH_PARENT;
				this.setLayoutParams(getLayoutParams());

				adViewContainer.getLayoutParams().width = LayoutParams.MATCH_PARENT;
			} else {
				getLayoutParams().width = LayoutParams.MATCH_PARENT;
				this.setLayoutParams(getLayoutParams());
			}

			if (adViewContainer.layoutHeight == LayoutParams.MATCH_PARENT) {
				getLayoutParams().height = LayoutParams.MATCH_PARENT;
				this.setLayoutParams(getLayoutParams());

				adViewContainer.getLayoutParams().height = LayoutParams.MATCH_PARENT;
			} else {
				getLayoutParams().height = LayoutParams.MATCH_PARENT;
				this.setLayoutParams(getLayoutParams());
			}

			requestLayout();

			// The 100 ms delay gives the requested layout pass time to run before the measured
			// size is read. That size is then reported to the ad and stored as the new default,
			// which setBackToDefaultState later restores.
			handler.postDelayed(new Runnable() {
				public void run() {
					getXMRAIDProperties().setCurrentPosition(0, 0,
							getMeasuredWidth(), getMeasuredHeight());
					getXMRAIDProperties().fireSizeChangeEvent(
							getMeasuredWidth(), getMeasuredHeight());
					defaultWidth = getMeasuredWidth();
					defaultHeight = getMeasuredHeight();
				}
			}, 100);

		}
	}

	/**
	 * Called when the page has loaded. It hands device features to the MRAID properties, and for
	 * interstitials it applies the close-button setting, since these have no expand step.
	 */
	public void onLoaded() {
		XLogUtil.i(TAG, "onLoaded ");
		handler.post(new Runnable() {

			@Override
			public void run() {
				getXMRAIDProperties().setDeviceFeatures(context);

				if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
					handleCustomClose(CLOSE_BUTTON_ID);
				}

			}
		});
	}

	/**
	 * Runs on every layout pass through onLayout. It refreshes the maximum screen size, and while
	 * expanded it reports the full screen size and orientation to the ad. It then sizes this view
	 * and the container to the screen layout dimensions, anchored at top centre.
	 */
	@SuppressLint("NewApi")
	protected void handleOrientationChange() {
		int orientation = context.getResources().getConfiguration().orientation;
		XLogUtil.i(TAG, "---- handleOrientationChange isExpanded "
				+ isExpanded);
		getXMRAIDProperties().setMaxScreenSize();

		if (isExpanded) {
			getXMRAIDProperties().setCurrentPosition(0, 0,
					XDeviceInformation.getScreenWidth(context),
					XDeviceInformation.getScreenHeight(context, placementType));

			getXMRAIDProperties().fireSizeChangeEvent(
					XDeviceInformation.getScreenWidth(context),
					XDeviceInformation.getScreenHeight(context, placementType));

			getXMRAIDProperties().setOrientation(orientation);

			int screenWidthInPixels = XDeviceInformation
					.getScreenLayoutWidth(context);
			int screenHeightInPixels = XDeviceInformation
					.getScreenLayoutHeight(context);

			XLogUtil.e(TAG, "---- Width in dp " + screenWidthInPixels);
			XLogUtil.e(TAG, "---- Height in dp " + screenHeightInPixels);

			getLayoutParams().width = screenWidthInPixels;
			getLayoutParams().height = screenHeightInPixels;

			adViewContainer.getLayoutParams().width = screenWidthInPixels;
			adViewContainer.getLayoutParams().height = screenHeightInPixels;

			((RelativeLayout.LayoutParams) this.getLayoutParams())
					.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			((RelativeLayout.LayoutParams) this.getLayoutParams())
					.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}
	}

	/**
	 * Applies the ad's orientation properties on the handler thread. When allowOrientationChange
	 * is "false", the screen locks to landscape if forceOrientation is "landscape" and to portrait
	 * for any other value. Any other setting hands orientation back to the sensor. Values missing
	 * from this call keep those from earlier calls.
	 */
	public void onOrientationChange(final List<NameValuePair> orientationProperties) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				parseOrientationProperties(orientationProperties);

				if (allowOrientationChange != null && allowOrientationChange.equalsIgnoreCase("false")) {
					if(forceOrientation != null && forceOrientation.equalsIgnoreCase("landscape")){
						forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					} else {
						forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					}
				} else{
					forceOrientationChange(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				}
				
				XLogUtil.d(TAG, "onOrientationChange    allowOrientationChange: " + allowOrientationChange + " || forceOrientation: " + forceOrientation);
			}
		});
	}

	/**
	 * Changes orientation only when context is an Activity; any other context throws
	 * ClassCastException, which is swallowed.
	 */
	@SuppressLint("InlinedApi")
	private void forceOrientationChange(int value) {
		try {
			((Activity) this.context).setRequestedOrientation(value);
		} catch (ClassCastException e) {

		}
	}

	/**
	 * Opens the landing page in the SDK's own browser activity. The material-design variant is
	 * used when the AppCompat ActionBarActivity class is found at runtime, and XInAppBrowser
	 * otherwise. onBrowserOpen fires before the start, and the flag set with it lets
	 * onWindowVisibilityChanged report the close.
	 */
	protected void openInAppBrowser(String landingPageUrl, Context ctx) {
		Class<?> activity = XInAppBrowser.class;
		try {
			Class.forName("android.support.v7.app.ActionBarActivity");
			// If ActionBarActivity class is available, that means AppCompat
			// library is present
			activity = XInAppBrowserMaterialDesign.class;
		} catch (ClassNotFoundException e) {
			XLogUtil.i(TAG,
					"ActionBarActivity Not found -- Will try XInAppBrowser class");
		}

		try {
			if (adClickListener != null) {
				adClickListener.onBrowserOpen(adViewContainer);
				XLogUtil.d(TAG, "onBrowserOpen");
				isInBrowserLaunched = true;
			}

			Intent intent = new Intent(ctx, activity);
			// NEW_TASK is needed because ctx may not be an Activity.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("landingPageUrl", landingPageUrl);
			ctx.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			XLogUtil.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Sends the URL to whichever app handles ACTION_VIEW. onBrowserOpen fires before the start and
	 * onLeaveApplication after it. ActivityNotFoundException is not caught here; it reaches
	 * openUrl's catch.
	 */
	protected void openInExternalBrowser(String landingPageUrl, Context ctx) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(landingPageUrl));

		if (adClickListener != null) {
			adClickListener.onBrowserOpen(adViewContainer);
			XLogUtil.d(TAG, "onBrowserOpen");
			isInBrowserLaunched = true;
		}

		ctx.startActivity(intent);

		if (adClickListener != null) {
			adClickListener.onLeaveApplication(adViewContainer);
			XLogUtil.d(TAG, "onLeaveApplication");
		}
	}

	/**
	 * Asks the user before saving a picture. Interstitials build the dialog on interstitialContext
	 * and inline ads on context. Yes posts a StorePicture task for the URL; No just cancels.
	 */
	protected void showAlertDialog(final String url) {
		AlertDialog.Builder dialog;
		if (placementType == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL) {
			dialog = new AlertDialog.Builder(interstitialContext);
		} else {
			dialog = new AlertDialog.Builder(context);
		}
		dialog.setMessage(XUtility.getLocal("STRING_ACTION_POPUP_MSG"));
		dialog.setPositiveButton(XUtility.getLocal("STRING_YES_BTN"),
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {

						handler.post(new Runnable() {
							@Override
							public void run() {
								new XUtility.StorePicture(
										context)
										.execute(url
												.toString());
							}
						});
					}
				});
		dialog.setNegativeButton(XUtility.getLocal("STRING_NO_BTN"),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		dialog.show();
	}

	/**
	 * MRAID storePicture() entry point. Failures while building or showing the dialog are logged
	 * rather than thrown back to the bridge.
	 */
	public void onStorePicture(String url) {
		XLogUtil.d(TAG, "onStorePicture()" + url);
		try {
			showAlertDialog(url);
		} catch (Exception e) {
			XLogUtil.e(TAG,
					"Exception storing picture: " + e.getMessage());
		}
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event) {
		return false;
	}

	/**
	 * A double tap counts as a click; returning false leaves the event to the WebView.
	 */
	@Override
	public boolean onDoubleTap(MotionEvent event) {
		isClicked = true;
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent event) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent event) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent event) {
	}

	/**
	 * Records a click through the inherited isClicked flag without consuming the tap, so links in
	 * the page still work.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		isClicked = true;
		XLogUtil.d(TAG, "onSingleTapUp: " + isClicked);
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent event) {
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	/**
	 * Feeds every touch to the gesture detector and returns false, so the WebView still scrolls,
	 * clicks and handles focus as usual.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		mDetector.onTouchEvent(event);
		return false;
	}

	/**
	 * MRAID playVideo() entry point; a null URI is ignored.
	 */
	public void onPlayVideo(String uri) {
		if (uri != null)
			openInNativeVideoPlayer(uri);
	}

	private void openInNativeVideoPlayer(String videoUrl) {
		try {
			XLogUtil.i(TAG, "openInNativeVideoPlayer " + videoUrl);
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.parse(videoUrl), "video/*");
			context.startActivity(intent);
		} catch (Exception e) {
			XLogUtil.e(TAG,
					"Error while opening native video player - "
							+ e.getMessage());
		}
	}

	/**
	 * onLeaveApplication fires before the calendar intent is built, so it is reported even if
	 * creating the event fails later.
	 */
	public void onCalendarOpen(final Bundle data) {
		if (adClickListener != null) {
			adClickListener.onLeaveApplication(adViewContainer);
			XLogUtil.d(TAG, "onLeaveApplication");
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				createCalendarEvent(data);
			}
		});
	}

	/**
	 * Reads the event fields from the bundle and creates the event. A missing description or
	 * location becomes "", a missing summary becomes "summary", and a missing start or end stops
	 * with a message. Returns null on success and an error message otherwise, as
	 * createCalendarInteractive does.
	 */
	public String createCalendarEvent(Bundle data) {
		try {
			String description = data.getString(XMraidConfiguration
					.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.DESCRIPTION));
			XLogUtil.d(TAG, "description:" + description);
			if (description == null)
				description = "";

			String summary = data.getString(XMraidConfiguration
					.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.SUMMARY));
			XLogUtil.d(TAG, "summary:" + summary);
			if (summary == null)
				summary = "summary";

			String location = data.getString(XMraidConfiguration
					.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.LOCATION));
			XLogUtil.d(TAG, "location:" + location);
			if (location == null)
				location = "";
			String start = data.getString(XMraidConfiguration
					.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.START));
			XLogUtil.d(TAG, "start:" + start);

			if (start == null) {
				XLogUtil.d(TAG, "createCalendar START:" +
						"Missing calendar event start date/time, cannot continue");
				return "Missing calendar event start date/time, cannot continue";
			}

			String end = data.getString(XMraidConfiguration
					.get_CALENDAR_EVENT_PARAMETERS_name(XMraidConfiguration.CALENDAR_EVENT_PARAMETERS.END));
			XLogUtil.d(TAG, "end:" + end);
			if (end == null) {
				XLogUtil.d(TAG, "createCalendar END:" +
						"Missing calendar event end date/time, cannot continue");
				return "Missing calendar event end date/time, cannot continue";
			}

			return createCalendarInteractive(description, location, summary,
					start, end);
		} catch (Exception e) {
			String error = "Error getting parameters for calendar event: "
					+ e.getMessage();
			XLogUtil.e(TAG, "createCalendar Exception:" + error);
			return error;
		}
	}

	/**
	 * Tries each DATE_FORMATS pattern in turn and returns the first parse that succeeds. If none
	 * parses, it returns null.
	 */
	private Date parseDate(String isoDate) {
		Date result = null;
		int i = 0;
		while (result == null && i < DATE_FORMATS.length) {
			try {
				result = new SimpleDateFormat(DATE_FORMATS[i]).parse(isoDate);
			} catch (ParseException e) {
				// Try the next one
				e.printStackTrace();
			}
			i++;
		}
		return result;
	}

	/**
	 * Builds a calendar intent: ACTION_INSERT on Events.CONTENT_URI from Ice Cream Sandwich on,
	 * ACTION_EDIT with the event item type before that. The host listener may claim the intent by
	 * returning true; otherwise it is started here. A date parseDate cannot read gives null, and
	 * the getTime() call then throws into the catch, which returns the error text.
	 */
	@SuppressLint("NewApi")
	public String createCalendarInteractive(String description,
			String location, String summary, String start, String end) {
		try {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {

				Intent intent = new Intent(Intent.ACTION_INSERT)
						.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
						.setData(Events.CONTENT_URI)
						.putExtra(EXTRA_EVENT_BEGIN_TIME,
								parseDate(start).getTime())
						.putExtra(EXTRA_EVENT_END_TIME,
								parseDate(end).getTime())
						.putExtra(Events.TITLE, summary)
						.putExtra(Events.DESCRIPTION, description)
						.putExtra(Events.EVENT_LOCATION, location);
				if (adClickToActionListener == null
						|| !adClickToActionListener.shouldHandleClickToAction(
								XConstant.ACTION_TYPE.CALENDAR, intent)) {
					context.startActivity(intent);
				}
			} else {
				Intent intent = new Intent(Intent.ACTION_EDIT);
				intent.setType("vnd.android.cursor.item/event");
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra(Events.DESCRIPTION, description);
				intent.putExtra(Events.EVENT_LOCATION, location);
				intent.putExtra(EXTRA_EVENT_BEGIN_TIME,
						parseDate(start).getTime());
				intent.putExtra(EXTRA_EVENT_END_TIME, parseDate(end).getTime());
				intent.putExtra(Events.TITLE, summary);
				if (adClickToActionListener == null
						|| !adClickToActionListener.shouldHandleClickToAction(
								XConstant.ACTION_TYPE.CALENDAR, intent)) {
					context.startActivity(intent);
				}
			}
		} catch (Exception e) {
			String error = "Error creating calendar: " + e.getMessage();
			XLogUtil.d(TAG, error);
			return error;
		}
		return null;
	}

	/**
	 * Every layout pass re-applies the expanded sizing and MRAID screen values through
	 * handleOrientationChange.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		handleOrientationChange();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		XLogUtil.d("XBannerMraidView", "onVisibilityChanged: " + visibility);
	}

	/**
	 * A window becoming VISIBLE again after a browser was launched is taken as the return from
	 * that browser. onBrowserClose fires once, and the flag is cleared only when a listener is
	 * present.
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		XLogUtil.d("XBannerMraidView", "onWindowVisibilityChanged: "
				+ visibility);

		if (isInBrowserLaunched && visibility == View.VISIBLE) {

			if (adClickListener != null) {
				adClickListener.onBrowserClose(adViewContainer);
				XLogUtil.d(TAG, "onBrowserClose::::::onWindowVisibilityChanged");
				isInBrowserLaunched = false;
			}
		}
	}

	/**
	 * substring(4) drops the four characters of the "sms:" prefix, leaving the address for the SMS
	 * app. The host listener may take over; otherwise the app starts and onLeaveApplication fires.
	 */
	private void openSMSapp(final String url, Uri uriUrl) {
		XLogUtil.d(TAG, "sms" + uriUrl.getScheme().toString());
		Intent intentSMS = new Intent(Intent.ACTION_VIEW);
		intentSMS.setType("vnd.android-dir/mms-sms");
		intentSMS.putExtra("address", url.substring(4));
		intentSMS.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (adClickToActionListener == null
				|| !adClickToActionListener.shouldHandleClickToAction(
						XConstant.ACTION_TYPE.SMS, intentSMS)) {
			context.startActivity(intentSMS);
			if (adClickListener != null) {
				adClickListener.onLeaveApplication(adViewContainer);
				XLogUtil.d(TAG, "onLeaveApplication");
			}
		}
	}

	/**
	 * Splits the mailto URL with MailTo and fills a plain-text send intent. To and CC each go into
	 * a one-element array. The host listener may claim it; otherwise it starts and
	 * onLeaveApplication fires.
	 */
	private void openEmailClient(final String url, Uri uriUrl) {
		XLogUtil.d(TAG, "mailto:" + uriUrl.getScheme().toString());
		MailTo mt = MailTo.parse(url);

		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_EMAIL, new String[] { mt.getTo() });
		i.putExtra(Intent.EXTRA_SUBJECT, mt.getSubject());
		i.putExtra(Intent.EXTRA_CC, new String[] { mt.getCc() });
		i.putExtra(Intent.EXTRA_TEXT, mt.getBody());
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (adClickToActionListener == null
				|| !adClickToActionListener.shouldHandleClickToAction(
						XConstant.ACTION_TYPE.EMAIL, i)) {
			context.startActivity(i);
			if (adClickListener != null) {
				adClickListener.onLeaveApplication(adViewContainer);
				XLogUtil.d(TAG, "onLeaveApplication");
			}
		}
	}

	/**
	 * Opens the dialer with the number filled in but not called. It follows the same
	 * host-listener-then-start pattern as the other helpers.
	 */
	private void openPhoneApp(Uri uriUrl) {
		XLogUtil.d(TAG, "tel" + uriUrl.getScheme().toString());
		Intent intentCall = new Intent(Intent.ACTION_DIAL);
		intentCall.setData(uriUrl);
		intentCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		XLogUtil.d(TAG, "adClickToActionListener "
				+ this.adClickToActionListener);
		if (adClickToActionListener == null
				|| !adClickToActionListener.shouldHandleClickToAction(
						XConstant.ACTION_TYPE.TEL, intentCall)) {
			context.startActivity(intentCall);
			if (adClickListener != null) {
				adClickListener.onLeaveApplication(adViewContainer);
				XLogUtil.d(TAG, "onLeaveApplication");
			}
		}
	}

	/**
	 * "app:" URLs are only offered to the host listener; without a listener, or if it declines,
	 * nothing is started.
	 */
	private void openApplicationActivity(Uri uriUrl) {
		Intent appIntent = new Intent();
		appIntent.setData(uriUrl);
		if (adClickToActionListener != null) {
			adClickToActionListener.shouldHandleClickToAction(
					XConstant.ACTION_TYPE.APP, appIntent);
		}
	}

	private void openPlaystoreApp(Uri uriUrl) {
		XLogUtil.d(TAG, "market:" + uriUrl);
		String tmp = uriUrl.toString();
		String result;
		XLogUtil.d(TAG, "index:" + tmp.indexOf("id") + 3);
		result = tmp.substring(tmp.indexOf("id") + 3, tmp.length());
		XLogUtil.d(TAG, "market:" + result);

		Intent intentPlaystore = new Intent(Intent.ACTION_VIEW);
		try {
			intentPlaystore.setData(Uri.parse(uriUrl.toString()));
			intentPlaystore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} catch (ActivityNotFoundException anfe) {
			intentPlaystore.setData(Uri.parse("http://play.google.com/store/"
					+ "apps/details?id="
					+ tmp.substring(tmp.indexOf("id") + 3, tmp.length())));
			intentPlaystore.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		if (adClickToActionListener == null
				|| !adClickToActionListener.shouldHandleClickToAction(
						XConstant.ACTION_TYPE.MARKET, intentPlaystore)) {
			try {
				context.startActivity(intentPlaystore);
			} catch (ActivityNotFoundException anfe) {
				intentPlaystore.setData(Uri.parse("http://play.google.com/store/"
						+ "apps/details?id=" + result));
				context.startActivity(intentPlaystore);
			}
			if (adClickListener != null) {
				adClickListener.onLeaveApplication(adViewContainer);
				XLogUtil.d(TAG, "onLeaveApplication");
			}
		}
	}

	private void openUrl(final String url) {
		String tempUrl = url;
		try {
			tempUrl = URLDecoder.decode(url, "UTF-8");
			XLogUtil.d(TAG, "URL:" + tempUrl.toString());
			Uri uriUrl = Uri.parse(tempUrl);

			if (uriUrl.getScheme() == null) {
				tempUrl = "http://" + tempUrl;
				uriUrl = Uri.parse(tempUrl);
			}
			XLogUtil.d(TAG,
					"OPEN_URL:" + uriUrl.getScheme().toString());

			if (uriUrl.getScheme().equalsIgnoreCase("mailto")) {
				openEmailClient(tempUrl, uriUrl);
			} else if (uriUrl.getScheme().equalsIgnoreCase("sms")) {
				openSMSapp(tempUrl, uriUrl);
			} else if (uriUrl.getScheme().equalsIgnoreCase("tel")) {
				openPhoneApp(uriUrl);
			} else if (uriUrl.getScheme().equalsIgnoreCase("market")) {
				openPlaystoreApp(uriUrl);
			} else if (uriUrl.getScheme().equalsIgnoreCase("app")) {
				openApplicationActivity(uriUrl);
			} else {
				if (xAdSlotConfiguration.isOpenInExternalBrowser()) {
					openInExternalBrowser(tempUrl, context);
				} else {
					openInAppBrowser(tempUrl, context);
				}
				// Set even when no click listener exists, so onWindowVisibilityChanged will later
				// try to report the browser closing.
				isInBrowserLaunched = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			XLogUtil.e("Open URL", "url=" + tempUrl + "\nError=" + e.getMessage());
			return;
		}
	}

	/**
	 * A page carrying a meta-refresh redirect is not reported. Only pages without one reach
	 * xAdShouldDisplay, posted to the handler thread with this view as both view and ad.
	 */
	@Override
	public void onHTMLPageFinished(final String html) {
		if (isMetaRefreshPresent(html)) {
			return;
		}

		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null) {
					adListener.xAdShouldDisplay(XBannerMraidView.this,
							XBannerMraidView.this, html);
				}
			}
		});
	}

	/**
	 * Runs both patterns, ignoring case, and reports whether either finds a tag, which covers both
	 * orders of http-equiv and content. A null html throws inside the try and counts as no
	 * refresh.
	 */
	private boolean isMetaRefreshPresent(String html) {
		boolean result1 = false;
		boolean result2 = false;
		try {
			Matcher m = Pattern.compile(META_REFRESH_REGEX_1,
					Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(html);

			/* Regex 2 for META-REFRESH tag when keys are interchanged */
			Matcher m2 = Pattern.compile(META_REFRESH_REGEX_2,
					Pattern.MULTILINE | Pattern.CASE_INSENSITIVE).matcher(html);

			result1 = m.find();
			result2 = m2.find();

			XLogUtil.i(TAG, "META-REFRESH PRESENT >> "
					+ result1);
			XLogUtil.i(TAG,
					"META-REFRESH PRESENT INTERCHANGED ATTRIBUTES >> " + result2);
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception: " + e.getMessage());
			return false;
		}

		return result1 || result2;
	}
}
