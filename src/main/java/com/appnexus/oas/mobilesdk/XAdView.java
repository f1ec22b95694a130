package com.appnexus.oas.mobilesdk;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration.PLACEMENT_TYPES;
import com.appnexus.oas.mobilesdk.admanager.MediationAdManager;
import com.appnexus.oas.mobilesdk.admanager.XAdManager;
import com.appnexus.oas.mobilesdk.admanager.XCaching;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XGlobalConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IDisplayListener;
import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;
import com.appnexus.oas.mobilesdk.listeners.IMediatedAdEventsListener;
import com.appnexus.oas.mobilesdk.listeners.IUpdateCountdownTimerListener;
import com.appnexus.oas.mobilesdk.model.LinearAdModel;
import com.appnexus.oas.mobilesdk.receiver.HibernationBroadcast;
import com.appnexus.oas.mobilesdk.tracker.XAdTracker;
import com.appnexus.oas.mobilesdk.utilities.Drawables;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;
import com.appnexus.opensdk.AdView;
import com.appnexus.opensdk.ResultCode;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This class is an extension to the RelativeLayout class of the Android SDK
 * that, in the most basic scenario, downloads and displays ads requested using
 * the loadAd() and loadInterstitialAd() methods.<br>
 * The recommended way of using this class is defining the view in your XML
 * layout with the extra attributes like domainName etc. If it is not possible
 * or make sense to include the view in a XML file, this class can also be used
 * programmatically.
 * 
 * 
 */

public class XAdView extends RelativeLayout implements IReceiveAd,
		IHibernationListener, IUpdateCountdownTimerListener {
	/** The Constant CLOSE_BUTTON_ID. */
	public static final int CLOSE_BUTTON_ID = 1102;
	/** The TAG. */
	private String TAG = this.getClass().getSimpleName();
	/** Context through which API's can be called. */
	private Context context;
	/** Context through which API's can be called. */
	private Context interstitialContext;
	/** The Timer for refreshing the ads at a particular interval. */
	private Timer reloadTimer;
	/** Task which will run in a timer. */
	private TimerTask reloadTask;
	/** The Handler for handling controls by different threads. */
	private Handler handler;
	/** The XAd manager to handle the ad requests. */
	private XAdManager mXAdManager = null;
	/** The object of the listener. */
	private IReceiveAd adListener;
	/** The object for interstitial display listener. */
	protected IDisplayListener interstitialDisplayListener;
	/**
	 * The object of the {@link IVideoAd}.
	 */
	private IVideoAd videoAdListener;
	/**
	 * Listener of the class {@link IAdClickListener}.
	 */
	private IAdClickListener adClickListener;
	/**
	 * Listener of the class {@link IBannerAd}
	 */
	private IBannerAd bannerAdEventsListener;
	/**
	 * Listener of the class {@link IHandleClickToAction}
	 */
	private IHandleClickToAction adClickToActionListener;
	/** The {@link MediationAdManager} object. */
	MediationAdManager mediationAdManager;
	/** Boolean variable to determine focus of the instance is active or not. */
	private boolean isFocused = true;
	/** The parameters to include the keyword details in ad request. */
	private String keywordParams;
	/** The parameters to include the query details in ad request. */
	private String queryParams;
	/** The name of the page where the view is displayed. */
	private String pageName;
	/** The category of the view's placement. */
	private String adPosition;
	/** The domain name. */
	private String domainName;
	/**
	 * The object of XAdSlotConfiguration which stores all the slot configurable
	 * settings.
	 */
	private XAdSlotConfiguration adSlotConfiguration;
	/** To determine whether view is initiated by layout or not. */
	public boolean isInitializedInLayout;
	/** The default width of the Ad View. */
	private int defaultWidth = 0;
	/** The default height of the Ad View. */
	private int defaultHeight = 0;

	/** The layout width of the Ad View. */
	public int layoutWidth = 0;
	/** The layout height of the Ad View. */
	public int layoutHeight = 0;
	/**
	 * The VideoView displayed when video ad is requested.
	 */
	private VideoView videoView;
	/**
	 * The VideoPausePosition controls the pause position of video.
	 */
	private int videoPausePosition;

	/**
	 * Object of TextView to show the countdown timer
	 */

	private TextView countdownTimerText;
	/**
	 * Placement Type to determine whether banner or interstitial.
	 */
	private PLACEMENT_TYPES placementType;
	/**
	 * TextView to display the close button.
	 */
	private TextView closebutton;
	/** {@link BroadcastReceiver} object to detect and handle hibernation. */
	private BroadcastReceiver mReceiver;
	/**
	 * {@link XVideoAdController} object to control the functionalities of
	 * the video ad.
	 */
	private XVideoAdController videoAds;
	/**
	 * Boolean variable which prevents ad calls when visibility of XAdView is
	 * set gone at the time of loading.
	 */
	private boolean isfirstTimeDisplay;

	/**
	 * Instantiates a new XAdView class using XML layout declaration and sets
	 * the required attributes. The user should either use this constructor or
	 * use non-parametrized constructor and programmatically configure the
	 * XAdView.
	 * 
	 * @param context
	 *            the context
	 * @param attrs
	 *            the attributes
	 */
	public XAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Keeps onWindowVisibilityChanged from restarting refresh on the first VISIBLE.
		isfirstTimeDisplay = true;
		// Views created from a layout skip the no-parent warning in loadAd.
		isInitializedInLayout = true;
		this.context = context;
		handler = new Handler();
		adSlotConfiguration = new XAdSlotConfiguration();

		if (attrs != null) {
			pageName = attrs
					.getAttributeValue(
							"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
							"pageName");
			adPosition = attrs
					.getAttributeValue(
							"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
							"adPosition");
			domainName = attrs
					.getAttributeValue(
							"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
							"domainName");
			queryParams = attrs
					.getAttributeValue(
							"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
							"queryParams");
			keywordParams = attrs
					.getAttributeValue(
							"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
							"keywordParams");
			setAdSlotConfigurationFromLayout(attrs);

			// The refresh interval has to come from the layout before this branch. 0 loads once;
			// any other value goes to scheduleAdRefresh.
			if (adSlotConfiguration.getBannerRefreshInterval() == 0)
				loadAd(domainName, pageName, adPosition, queryParams,
						keywordParams);
			else
				scheduleAdRefresh(PLACEMENT_TYPES.INLINE);
		}
		// Added in every constructor, so clearAdView and releaseChild can rely on its id.
		addCloseButton();
		XLogUtil.d(TAG, "XAdView Initialized by layout");
	}

	/**
	 * Instantiates a new XAdView class programmatically. By default, the
	 * layout size is set to wrap content, which is measured as 320 x 50 dp.
	 * However, the user can change the size of the XAdView by using its
	 * LayoutParams. This feature can be used to declare a XAdView to be hidden
	 * at the time of initialization by setting its size to zero. The user
	 * should either use all-parametrized constructor or use parametrized
	 * constructor and programmatically configure the XAdView.
	 * 
	 * @param context
	 *            the context
	 * @param adListener
	 *            the IReceiveAd listener
	 */
	public XAdView(Context context, IReceiveAd adListener) {
		super(context);
		this.adListener = adListener;
		this.context = context;
		handler = new Handler();
		adSlotConfiguration = new XAdSlotConfiguration();

		// Goes through the overridden setLayoutParams, which records the default size and applies
		// the 320 x 50 dp fallback once laid out.
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		isfirstTimeDisplay = true;
		addCloseButton();
		XLogUtil.d(TAG, "XAdView Initialized by Application");
	}

	public XAdView(android.app.Activity activity, String pageName, String adPosition, String domainName, String queryParams) {
		this(activity, (IReceiveAd) null);
		this.pageName = pageName;
		this.adPosition = adPosition;
		this.domainName = domainName;
		this.queryParams = queryParams;
	}

	public void displayAd() {
		loadAd(domainName, pageName, adPosition, queryParams, keywordParams);
	}

	public void reCalldisplayAd(boolean retry) {
		displayAd();
	}

	public void setAutoRefreshInterval(int seconds) {
		adSlotConfiguration.setBannerRefreshInterval(seconds);
	}

	public void addListener(final XAdViewListener listener) {
		setAdListener(new IReceiveAd() {
			public void xAdLoaded(View view) { listener.onAdReady(XAdView.this, true); }
			public void xAdFailed(View view, XAdException e) { listener.onAdRequestFailed(XAdView.this, false); }
			public boolean xAdShouldDisplay(View view, WebView webView, String adUrl) { return true; }
		});
	}

	/**
	 * Instantiates a new XAdView class for Interstitial Ad dialog.
	 * 
	 * @param context
	 *            Context of the view.
	 * @param internalContext
	 *            {@link Context} object of the interstitial ad dialog.
	 * @param adListener
	 *            {@link IReceiveAd} listener.
	 */
	protected XAdView(Context context, Context internalContext,
			IReceiveAd adListener) {
		super(context);

		this.adListener = adListener;
		this.context = context;
		// Passed to every XAdManager; the other constructors leave it null.
		this.interstitialContext = internalContext;
		handler = new Handler();
		adSlotConfiguration = new XAdSlotConfiguration();

		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		isfirstTimeDisplay = true;
		addCloseButton();
		XLogUtil.d(TAG, "AdView Initialized by interstitial ad dialog");
	}

	/**
	 * Method to create and display a default close button.
	 */
	private void addCloseButton() {
		LayoutParams params = new LayoutParams(
				XUtility.getSizeInDP(context, 50),
				XUtility.getSizeInDP(context, 50));

		closebutton = new TextView(getContext());
		closebutton.setTextSize(17);
		closebutton.setTypeface(null, Typeface.BOLD);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closebutton.setLayoutParams(params);
		closebutton.setId(CLOSE_BUTTON_ID);
		closebutton.setVisibility(View.GONE);

		addView(closebutton);
	}

	/**
	 * Method to create and display a timer which gives player position and
	 * video's remaining time.
	 */
	private void addCountdownTimerTextView() {
		countdownTimerText = new TextView(getContext());
		countdownTimerText.setTextSize(17);
		countdownTimerText.setTypeface(null, Typeface.BOLD);
		countdownTimerText.setLayoutParams(XUtility
				.getTimerPosition(adSlotConfiguration));
		countdownTimerText.setVisibility(View.GONE);
		addView(countdownTimerText);
	}

	/**
	 * Method to return whether the mediation is possible or not.
	 * 
	 * @return <code>true</code> If there is enough data to mediate banner in
	 *         MediatedAdView or Interstitial in MediatedInterstitialAdView.
	 *         and vice versa
	 */
	private boolean canMediate() {

		/*
		 * Controls whether XAdSlotConfiguration is explicitly allow or
		 * disallows mediation
		 */
		if ((adSlotConfiguration.getMediationEnabledValue() == 1 || adSlotConfiguration
				.getMediationEnabledValue() == -1)
				&& (adSlotConfiguration.getMediationEnabledValue() != 0
						&& XGlobalConfiguration.getInstance()
								.getGlobalMediationEnabled() == 1
						|| adSlotConfiguration.getMediationEnabledValue() == 1
						&& XGlobalConfiguration.getInstance()
								.getGlobalMediationEnabled() != 1)) {

			/* Checks if Placement ID is provided */
			if ((adSlotConfiguration.getMediationPlacementId() != null && adSlotConfiguration
					.getMediationPlacementId().trim().length() != 0)) {

				/*
				 * Checks the Placement ID again in case of MediatedAdView
				 */
				if ((placementType == PLACEMENT_TYPES.INLINE)
						&& (adSlotConfiguration.getMediationPlacementId() == null || adSlotConfiguration
								.getMediationPlacementId().trim().length() == 0)) {
					XLogUtil.e("Mediation",
							"Cannot Mediate. Please provide banner width and height to start receiving mediated ads.");
					return false;
				}

				/* Checks if AppNexus SDK is not integrated with project */
				try {
					// The class is probed by name, so a missing library is reported and mediation
					// is declined here.
					Class.forName("com.appnexus.opensdk.BannerAdView");

				} catch (ClassNotFoundException cnfe) {
					XLogUtil.e(TAG, "Missing Mediation Classes. AppNexus library is not integrated. Please integrate AppNexus library to start receiving mediated ads.");
					return false;
				}
				return true;
			} else {
				XLogUtil.e("Mediation",
						"Cannot Mediate. Please provide placement id to start receiving mediated ads.");
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Method to pause the Webview threads.
	 */
	private void clearWebViewThreads(WebView webView) {
		try {
			// Any reflection failure is only logged; the caller removes and destroys the WebView
			// either way.
			Class<?> c = Class.forName("android.webkit.WebView"); //$NON-NLS-1$
			Method m = c.getMethod("onPause", (Class<?>[]) null); //$NON-NLS-1$
			m.invoke(webView, (Object[]) null);
			XLogUtil.d(TAG,"XADView: Webview Threads stopped.");
		} catch (ClassNotFoundException e) {
			XLogUtil.e(TAG,"Exception: "+ e.getMessage());
		} catch (NoSuchMethodException e) {
			XLogUtil.e(TAG,"Exception: "+ e.getMessage());
		} catch (InvocationTargetException e) {
			XLogUtil.e(TAG,"Exception: "+e.getMessage());
		} catch (IllegalAccessException e) {
			XLogUtil.e(TAG,"Exception: "+e.getMessage());
		} catch (Exception e) {
			XLogUtil.e(TAG,"Exception: "+e.getMessage());
		}
	}

	/**
	 * Static method to retrieve the SDK version.
	 * 
	 * @return the SDK version
	 */
	public static String getSDKVersion() {
		return "2.2.2";
	}

	/**
	 * Method to initialize and start receiver, so that its functionality can be
	 * used to detect and handle hibernation.
	 */
	private void registerForBroadCast() {
		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_MAIN);
			mReceiver = new HibernationBroadcast(this);
			// Stays registered until unregisterReceiver runs; destroy, a failure and a GONE window
			// all call it.
			context.registerReceiver(mReceiver, intentFilter);
			XLogUtil.d(TAG,"XAdView: Receiver Registered: ");
		} catch (Exception e) {
			XLogUtil.e(TAG,"Receiver Registration Exception: "+e.getMessage());
		}
	}

	/**
	 * 
	 * @param i
	 *            Retrieves the imageview and webview, removes them from parent
	 *            view and clears it from memory
	 */
	private void releaseChild(int i) throws Exception {

		// After a WebView at index i is removed, index i holds the next child, so the check below
		// looks at that one.
		if (getChildAt(i) instanceof WebView) {
			WebView webview = (WebView) getChildAt(i);
			clearWebViewThreads(webview);
			removeViewAt(i);
			webview.destroy();
			webview = null;
			XLogUtil.d(TAG, "XADView: Webview destroyed and cleared from memory.");
		}

		if (getChildAt(i) != null) {
			// The close button is never removed; the same button serves every ad.
			if (getChildAt(i).getId() != CLOSE_BUTTON_ID) {

				View v = getChildAt(i);
				removeViewAt(i);
				if (v instanceof ImageView) {
					ImageView imageView = (ImageView) v;
					imageView.setImageBitmap(null);
					imageView = null;
					XLogUtil.d(TAG,"XADView: Imageview cleared from memory.");
				}
			}
		}
	}

	/**
	 * Requests a Mediated Ad. The Ad View listens to events thrown and release
	 * already present view.
	 * 
	 * @throws Exception
	 *             Exception.
	 */
	private void requestMediatedAds() throws Exception {

		/* Unregister receiver */
		unregisterReceiver();

		/*
		 * Destroys MediatedAdView with every ad request and creates a new
		 * MediatedAdView to request Ad
		 */

		if (mediationAdManager != null) {
			// The previous mediated view is destroyed before each request, so at most one exists.
			mediationAdManager.destroyMediatedAdView();
		}
		mediationAdManager = new MediationAdManager();

		/*
		 * Calls events associated with Banner and Interstitial events
		 */
		IMediatedAdEventsListener mediatedAdEventsListener = new IMediatedAdEventsListener() {

			@Override
			public void onMediatedAdClosed(AdView mediatedAdView) {
				if (bannerAdEventsListener != null) {
					bannerAdEventsListener.onBannerClosed();
				}
			}

			@Override
			public void onMediatedAdCollapsed(AdView mediatedAdView) {
				if (bannerAdEventsListener != null) {
					bannerAdEventsListener.onBannerClosed();
				}
			}

			@Override
			public void onMediatedAdExpanded(AdView mediatedAdView) {
				XLogUtil.d("","onMediatedAdExpanded");
				if (bannerAdEventsListener != null) {
					bannerAdEventsListener.onBannerAdExpand(XAdView.this);
				}
			}

			@Override
			public void onMediatedAdClicked(AdView mediatedAdView) {
				if (adClickListener != null) {
					adClickListener.onBrowserOpen(XAdView.this);
				}
			}

			@Override
			public void onMediatedAdLoaded(AdView mediatedAdView) {
				if (adListener != null) {
					adListener.xAdLoaded(XAdView.this);
				}
			}

			@Override
			public void onMediatedAdFailed(AdView view, ResultCode errorCode) {

				String logMessage = null;
				if (errorCode == null) {
					logMessage = "Mediated Call to loadAd failed";
					XLogUtil.d("", logMessage);
				} else {
					logMessage = "Mediated Ad request failed: "
							+ errorCode;
					XLogUtil.d("", logMessage);
				}

				// The view is cleared and the placeholder shown only when an ad listener is set.
				if (adListener != null) {
					clearAdView();
					setPlaceholderImage();
					// Uses the result code text, or the log message when no code was given.
					adListener.xAdFailed(XAdView.this, new XAdException(
							errorCode != null ? errorCode.toString() : logMessage));
				}
			}
		};

		mediationAdManager.requestMediatedAd(this, placementType, context,
				mediatedAdEventsListener,adSlotConfiguration);
	}

	/**
	 * Resets the Layout Param of the view to its default value.
	 */
	private void resetLayoutParams() {

		try {
			if (getLayoutParams() != null) {
				// Restores the size recorded by setLayoutParams and the first layout; any error is
				// ignored.
				getLayoutParams().height = defaultHeight;
				getLayoutParams().width = defaultWidth;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Method to initialize and start the Ad Refresh Process for banner and
	 * interstitial ads. The refresh interval comes from the xml attribute
	 * refreshInterval or from the slot configuration.
	 * 
	 * @param placementType
	 *            The type of ad which has to be refreshed.
	 * 
	 */
	private void scheduleAdRefresh(final PLACEMENT_TYPES placementType) {
		synchronized (this) {
			try {

				// A cancelled Timer can never schedule again, so the old one is discarded and a
				// fresh one is created below.
				clearTimer();
				if (reloadTimer == null) {
					reloadTimer = new Timer();
				}

				cancelTask();

				/*
				 * Schedule to refresh the ad view at particular interval of
				 * time
				 */
				TimerTask adReloadTask = new TimerTask() {
					@Override
					public void run() {
						// The TimerTask runs on the Timer's own thread; posting moves loadAd onto
						// the thread that created the handler in the constructor.
						handler.post(new Runnable() {
							@Override
							public void run() {
								// isFocused is read on every tick, so ticks while unfocused skip
								// their load without stopping the timer.
								if (isFocused) {
									loadAd(domainName, pageName, adPosition,
											queryParams, keywordParams,
											placementType);
								}
							}
						});
					}
				};

				// With an interval of zero or less nothing is scheduled, so no request is sent
				// from here.
				if (adSlotConfiguration.getBannerRefreshInterval() > 0.0)
					reloadTimer.scheduleAtFixedRate(adReloadTask, 0, (int) adSlotConfiguration.getBannerRefreshInterval() * 1000);
				reloadTask = adReloadTask;

			} catch (Exception e) {
				e.printStackTrace();
				XLogUtil.e(TAG,"Exception :::"+e.getMessage());
			}
		}
	}

	/**
	 * Method to set slot configuration by using attributes.
	 * 
	 * @param attrs
	 *            AttributeSet by which attribute is retrieved.
	 */
	private void setAdSlotConfigurationFromLayout(AttributeSet attrs) {

		// Layout defaults: refresh 0 (no refresh), open in browser and scale on, COPPA, RTB,
		// aspect ratio and mediation off.
		int refreshInterval = attrs
				.getAttributeIntValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"refreshInterval", 0);

		boolean openInBrowser = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"openInBrowser", true);

		boolean coppaEnabled = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"coppaEnabled", false);

		boolean scale = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"scale", true);

		boolean rtb = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"rtb", false);

		boolean maintainAspectRatio = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"maintainAspectRatio", false);

		boolean mediationEnabled = attrs
				.getAttributeBooleanValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"mediationEnabled", false);

		// May be null when the attribute is absent; canMediate then declines mediation.
		String mediationPlacementId = attrs.getAttributeValue(
				"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
				"mediationPlacementId");

		// The mediated banner size defaults to 320 x 50.
		int mediatedBannerWidth = attrs
				.getAttributeIntValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"mediatedBannerWidth", 320);

		int mediatedBannerHeight = attrs
				.getAttributeIntValue(
						"http://schemas.android.com/apk/lib/com.appnexus.oas.mobilesdk",
						"mediatedBannerHeight", 50);

		adSlotConfiguration.setBannerRefreshInterval(refreshInterval);
		adSlotConfiguration.setOpenInExternalBrowser(openInBrowser);
		adSlotConfiguration.setCOPPA(coppaEnabled);
		adSlotConfiguration.setScalable(scale);
		adSlotConfiguration.setRTB(rtb);
		adSlotConfiguration.setMaintainAspectRatio(maintainAspectRatio);
		adSlotConfiguration.setMediationEnabled(mediationEnabled);
		adSlotConfiguration.setMediationPlacementId(mediationPlacementId);
		adSlotConfiguration.setMediatedBannerSize(mediatedBannerWidth,
				mediatedBannerHeight);

		/*
		 * Prints the attributes which are set in layout with their respective
		 * values.
		 */
		XLogUtil.i(TAG,
				"XAdView Parameters - RefreshInterval: "
						+ refreshInterval
						+ "\nOpenInExternalBrowser: "
						+ openInBrowser
						+ "\nScale: "
						+ scale
						+ "\nRTB: "
						+ rtb
						+ "\nQueryParameters: "
						+ queryParams
						+ "\nKeywordParameters: "
						+ keywordParams
						+ "\nMaintainAspectRatio: " + maintainAspectRatio);

		XLogUtil.i(TAG,

				"Mediation Parameters - isMediationEnabled: "
						+ mediationEnabled + "\nMediationPlacementId: "
						+ mediationPlacementId + "\nMediatedBannerWidth: "
						+ mediatedBannerWidth + "\nMediatedBannerHeight: "
						+ mediatedBannerHeight);

	}

	/**
	 * Method to set the drawables of closeButton
	 * 
	 * @param drawable
	 *            The drawable to be set as background in closeButton .
	 */
	@SuppressLint("NewApi")
	private void setCloseButtonImage(Drawable drawable) {
		// setBackground exists from API 16; older releases use the deprecated call. A null
		// drawable removes the background.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
			closebutton.setBackground(drawable);
		} else {
			closebutton.setBackgroundDrawable(drawable);
		}

	}

	/**
	 * Method to display placeholder image after ad request is failed.
	 */
	private void setPlaceholderImage() {
		// Nothing is added unless a background image is configured. It is an ImageView, so the
		// next clearAdView removes it.
		if (adSlotConfiguration.getBackgroundImage() != null) {
			ImageView background = new ImageView(context);
			LayoutParams backGroundLayoutParams = new LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			backGroundLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
			background.setLayoutParams(backGroundLayoutParams);
			background.setImageDrawable(adSlotConfiguration.getBackgroundImage());
			addView(background);
			requestLayout();
		}
	}

	/**
	 * Method to cancel the timer task.
	 */
	void cancelTask() {
		if (reloadTask != null) {
			XLogUtil.d(TAG,
					"XAdView: cancelTask () ::: timer task cancelled");
			reloadTask.cancel();
			reloadTask = null;
		}
	}

	/**
	 * The clearAdView() clears and removes all the js, imageview from memory.
	 * 
	 */

	public void clearAdView() {

		try {
			for (int j = 0; j < getChildCount(); j++) {
				releaseChild(j);
			}
			// The close button is found by its id. Any exception in this block is swallowed, and
			// the layout reset after the try still runs.
			View view = findViewById(CLOSE_BUTTON_ID);
			view.setVisibility(View.GONE);
			view = null;

			XLogUtil.d(TAG, "XAdView: Ad View cleared from memory");

			destroyMediatedAdView();

		} catch (Exception e) {
		}
		/* reset the Height and Width of the view */
		resetLayoutParams();
	}

	/**
	 * Clears and releases the timers used for refresh as well as hibernation.
	 */
	public void clearTimer() {
		try {
			if (reloadTimer != null) {
				// Nulling the timer forces scheduleAdRefresh to create a new one.
				reloadTimer.purge();
				reloadTimer.cancel();
				reloadTimer = null;
			}
		} catch (Exception e) {
			XLogUtil.e(TAG,
					"Error while clearing timers: "
							+ e.getMessage());
		}
	}

	/**
	 * Destroys this XAdview instance along with all the timers and ads it
	 * generated.
	 */
	public void destroy() {
		try {
			// Stops the receiver and refresh, clears the views, then drops the listeners. They
			// must be set again before this view reports events to them. Exceptions are swallowed.
			unregisterReceiver();
			cancelTask();
			clearTimer();
			clearAdView();
			setAdListener(null);
			setAdClickListener(null);
			setAdClickToActionListener(null);
			setVideoAdListener(null);
			XLogUtil.i(TAG, "--->> XAdView Destroyed <<---");
		} catch (Exception e) {
		}

	}

	/**
	 * Destroys existing MediatedAdView.
	 */
	public void destroyMediatedAdView() {
		if (mediationAdManager != null) {
			mediationAdManager.destroyMediatedAdView();
			mediationAdManager = null;
		}
	}

	/**
	 * Returns the {@link XAdSlotConfiguration} object.
	 * 
	 * @return the {@link XAdSlotConfiguration} object.
	 */
	public XAdSlotConfiguration getAdSlotConfiguration() {
		return adSlotConfiguration;
	}

	/**
	 * Method to get the default height for xadview.
	 * @return default height.
	 */
	
	public int getDefaultHeight() {
		return defaultHeight;
	}

	/**
	 * Method to get the default width for xadview.
	 * @return default width.
	 */
	
	public int getDefaultWidth() {
		return defaultWidth;
	}

	/**
	 * Downloads and displays ad with the specified parameters. Even though the
	 * parameters are optional, please do provide them (particularly the domain
	 * name) to ensure that ads shown in your application are specific to your
	 * requirements.
	 * 
	 * @param domainName
	 *            the value of the domainName parameter of the ad request
	 * @param pageName
	 *            the value of the pageName parameter of the ad request
	 * @param adPosition
	 *            the value of the adPosition parameter of the ad request
	 * @param queryParams
	 *            the query parameters to be included in the ad request;
	 *            multiple query parameters should be separated using &
	 * @param keywordParams
	 *            the keyword parameters to be included in the ad request
	 *            multiple keywords should be separated using commas; Example:
	 *            Key1=Value1,Key2=Value2
	 */
	public void loadAd(String domainName, String pageName, String adPosition,
			String queryParams, String keywordParams) {
		this.domainName = domainName;
		this.pageName = pageName;
		this.adPosition = adPosition;
		this.queryParams = queryParams;
		this.keywordParams = keywordParams;

		// An interval of 0 means a single request now. Any other value goes to scheduleAdRefresh,
		// which only schedules a positive interval, so a negative interval sends no request.
		if (adSlotConfiguration.getBannerRefreshInterval() == 0)
			loadAd(domainName, pageName, adPosition, queryParams, keywordParams, PLACEMENT_TYPES.INLINE);
		else
			scheduleAdRefresh(PLACEMENT_TYPES.INLINE);
	}

	/**
	 * Load ad with the specified parameters.Internal Method used for
	 * loadAd(String domainName, String pageName, String adPosition, String
	 * queryParams, String keywordParams) and loadInterstitialAd request.
	 * 
	 * @param domainName
	 *            the value of the domainName parameter of the ad request
	 * @param pageName
	 *            the value of the pageName parameter of the ad request
	 * @param adPosition
	 *            the value of the adPosition parameter of the ad request
	 * @param queryParams
	 *            the query parameters to be included in the ad request;
	 *            multiple query parameters should be separated using &
	 * @param keywordParams
	 *            the keyword parameters to be included in the ad request
	 *            multiple keywords should be separated using commas;
	 * @param placementType
	 *            The type of ad view
	 */

	protected void loadAd(String domainName, String pageName, String adPosition,
			String queryParams, String keywordParams, PLACEMENT_TYPES placementType) {
		// Only a warning; the request is sent anyway.
		if (getParent() == null && isInitializedInLayout == false) {
			XLogUtil.w(TAG,"Warning: XAdView does not have a parent. Please add XAdView in the main layout.");
		}
		this.placementType = placementType;
		// A new manager is created per request, and the listeners are copied now. Setter calls
		// made afterwards reach only the next request.
		mXAdManager = new XAdManager(context, this, this, placementType,
				getAdSlotConfiguration(), interstitialContext);
		mXAdManager.setAdClickListener(adClickListener);
		mXAdManager.setBannerAdEventsListener(bannerAdEventsListener);
		mXAdManager.setAdClickToActionListener(adClickToActionListener);
		// The "@" prefix goes on the local copy only. The field keeps the bare value, so repeated
		// loads from the refresh timer or from screen-on never stack prefixes.
		adPosition = "@" + adPosition;
		mXAdManager.sendAdRequest(domainName, pageName, adPosition,
				queryParams, keywordParams, 3);
	}

	/**
	 * Load Interstitial ad request .
	 * 
	 * @param domainName
	 *            the value of the domainName parameter of the ad request
	 * @param pageName
	 *            the value of the pageName parameter of the ad request
	 * @param adPosition
	 *            the value of the adPosition parameter of the ad request
	 * @param queryParams
	 *            the query parameters to be included in the ad request;
	 *            multiple query parameters should be separated using &
	 * @param keywordParams
	 *            the keyword parameters to be included in the ad request
	 *            multiple keywords should be separated using commas;
	 */
	protected void loadInterstitialAd(String domainName, String pageName,
			String adPosition, String queryParams, String keywordParams) {
		this.domainName = domainName;
		this.pageName = pageName;
		this.adPosition = adPosition;
		this.queryParams = queryParams;
		this.keywordParams = keywordParams;

		if (adSlotConfiguration.getBannerRefreshInterval() == 0)
			loadAd(domainName, pageName, adPosition, queryParams, keywordParams, PLACEMENT_TYPES.INTERSTITIAL);
		else
			scheduleAdRefresh(PLACEMENT_TYPES.INTERSTITIAL);
	}

	/**
	 * {@inheritDoc}
	 * 
	 */

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Destroys the view when it is detached from the window.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		XLogUtil.d(TAG,"XAdView: onDetachedFromWindow");
		// Detaching from the window fully destroys the view, including its listeners.
		destroy();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onDisplayCloseButton() {

		// countdownTimerText is created only when a video ad passes through xAdLoaded, so this
		// callback requires a loaded video ad.
		countdownTimerText.setText("");
		countdownTimerText.setVisibility(View.GONE);
		closebutton.setVisibility(View.VISIBLE);

		// The close image is set only now; xAdLoaded cleared the background for video ads.
		setCloseButtonImage(Drawables.CLOSE.decodeImage(getContext()));
		closebutton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View clickedView) {
				trackSkipEvent();
				if (videoAdListener != null) {
					videoAdListener.onPrerollAdFinished();
				}
			}
		});
		// Keeps the button above the video and the countdown text.
		closebutton.bringToFront();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onScreenDisplayOff() {
		XLogUtil.e(TAG, "onScreenDisplayOff");
		if (videoAds != null) {
			videoAds.pause();
			videoAds.isScreenDisplayOff = true;
		} else {
			// Only non-video banners are cleared; interstitial content is kept.
			if (placementType != PLACEMENT_TYPES.INTERSTITIAL) {
				clearAdView();
			}
		}

		cancelTask();
		clearTimer();

		// Marks the view as hidden once, so the next window VISIBLE restarts refresh and registers
		// the receiver again.
		isfirstTimeDisplay = false;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onScreenDisplayOn() {
		XLogUtil.d(TAG, "onScreenDisplayOn ");

		// Restores the size recorded by setLayoutParams and the first layout pass. Layout params
		// must already be set here.
		getLayoutParams().width = getDefaultWidth();
		getLayoutParams().height = getDefaultHeight();

		// Without a video, a banner either restarts refresh or reloads once; an interstitial is
		// reloaded only through refresh. With a video, only the screen-off flag is cleared.
		if (videoAds == null) {
			if (adSlotConfiguration.getBannerRefreshInterval() > 0)
				scheduleAdRefresh(placementType);
			else {
				if (placementType != PLACEMENT_TYPES.INTERSTITIAL)
					loadAd(domainName, pageName, adPosition, queryParams,
							keywordParams, placementType);
			}
		} else {
			videoAds.isScreenDisplayOff = false;
		}

		isFocused = true;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onUpdateCountdownTimer(String remainingTime) {
		countdownTimerText.setVisibility(View.VISIBLE);
		countdownTimerText.setText(remainingTime + "  ");
		countdownTimerText.bringToFront();
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		XLogUtil.i(TAG, "onVisibilityChanged: " + visibility);
		if (visibility == View.GONE) {
			// INVISIBLE leaves isFocused unchanged.
			isFocused = false;
		} else if (visibility == View.VISIBLE) {
			isFocused = true;
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void onWindowFocusChanged(boolean hasWindowFocus) {
		super.onWindowFocusChanged(hasWindowFocus);
		XLogUtil.d("onVisibilityChanged", "hasWindowFocus: "
				+ hasWindowFocus);
		// Losing window focus makes refresh ticks skip their load until focus returns.
		isFocused = hasWindowFocus;
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		XLogUtil.d(TAG, "onWindowVisibilityChanged: " + visibility);
		XLogUtil.d(TAG,"isfirstTimeDisplay: "+ isfirstTimeDisplay);
		// Only GONE and VISIBLE are handled; INVISIBLE leaves refresh, receiver and video as they
		// are.
		if (visibility == View.GONE) {
			cancelTask();
			clearTimer();
			unregisterReceiver();
			isfirstTimeDisplay = false;
			if (videoView != null) {
				videoView.pause();
				videoPausePosition = videoView.getCurrentPosition();
			}
		} else if (visibility == View.VISIBLE) {

			// isfirstTimeDisplay is false only after the window went GONE or the screen turned
			// off. On the first VISIBLE, the constructor or loadAd has already started loading, so
			// nothing is restarted.
			if (!isfirstTimeDisplay) {
				if (adSlotConfiguration.getBannerRefreshInterval() > 0) {
					scheduleAdRefresh(placementType);
				}

				if (mReceiver == null) {
					registerForBroadCast();
				}

				if (videoView != null) {
					videoView.resume();
					// resume followed by seekTo restores the position saved when the window went
					// GONE, in milliseconds.
					videoView.seekTo(videoPausePosition);
				}
			}
		}
	}

	/**
	 * Set the listener of the class {@link IReceiveAd}.
	 * 
	 * @param listener
	 */
	public void setAdListener(IReceiveAd listener) {
		this.adListener = listener;
	}

	/**
	 * Set the listener of the class {@link IAdClickListener}.
	 * 
	 * @param listener
	 */
	public void setAdClickListener(IAdClickListener listener) {
		this.adClickListener = listener;
	}

	/**
	 * Set the listener of the class {@link IHandleClickToAction}.
	 * 
	 * @param listener
	 */
	public void setAdClickToActionListener(IHandleClickToAction listener) {
		this.adClickToActionListener = listener;
	}

	/**
	 * Set the listener of the class {@link IBannerAd}.
	 * 
	 * @param listener
	 */
	public void setBannerAdEventsListener(IBannerAd listener) {
		this.bannerAdEventsListener = listener;
	}

	/**
	 * Sets the listener of the class {@link IDisplayListener}.
	 * 
	 * @param listener
	 */
	protected void setInterstitialDisplayListener(IDisplayListener listener) {
		this.interstitialDisplayListener = listener;
	}

	/**
	 * Stores the given size as default size and measures the real size once
	 * the layout is done; wrap content falls back to 320 x 50 dp.
	 */

	@SuppressLint("NewApi")
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		super.setLayoutParams(params);

		// Stores the requested values, which may be WRAP_CONTENT or MATCH_PARENT, until the first
		// layout replaces the defaults.
		if (params != null) {
			defaultHeight = params.height;
			defaultWidth = params.width;
			layoutHeight = params.height;
			layoutWidth = params.width;
		}

		// Each call adds a one-shot listener. It removes itself on the first layout pass, then
		// replaces the defaults with the measured size.
		ViewTreeObserver.OnGlobalLayoutListener listener = new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				// removeOnGlobalLayoutListener exists from API 16; older releases only have the
				// deprecated name.
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
					getViewTreeObserver().removeOnGlobalLayoutListener(this);
				} else {
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
				XLogUtil.d(TAG, "Measured Height - "
						+ getMeasuredHeight());
				defaultWidth = getMeasuredWidth();
				defaultHeight = getMeasuredHeight();

				// WRAP_CONTENT falls back to 320 x 50 dp. A fixed size or MATCH_PARENT keeps the
				// measured value.
				if (layoutWidth == LayoutParams.WRAP_CONTENT) {
					defaultWidth = XUtility.getSizeInDP(context,
							320);
				}

				if (layoutHeight == LayoutParams.WRAP_CONTENT) {
					defaultHeight = XUtility
							.getSizeInDP(
									context,
									50);
				}
			}
		};

		getViewTreeObserver().addOnGlobalLayoutListener(listener);
	}

	/**
	 * Set the listener of the class {@link IVideoAd}.
	 * 
	 * @param videoAdListener
	 */
	public void setVideoAdListener(IVideoAd videoAdListener) {
		this.videoAdListener = videoAdListener;

	}

	/**
	 * Track event of Skip.
	 */
	protected void trackSkipEvent() {
		/*Checks if list of XCaching to be null or not.*/
		if ((XCaching.getInstance().linearAdModelArrayList != null)
				&& (XCaching.getInstance().linearAdModelArrayList.size() > 0)) {
			XLogUtil.d("handleCloseButton",
					"handleCloseButton");
			// Uses the first cached linear ad. Nothing is pinged when the list is null or empty.
			LinearAdModel model = XCaching.getInstance().linearAdModelArrayList
					.get(0);
			XAdTracker tracker = new XAdTracker(getAdSlotConfiguration());
			tracker.pingOnBackgroundThread(
					XUtility.getVastEventURLList(
							model.getTrackingEventArrayList(),
							"skip"), context);
		}
	}

	/**
	 * Method to unregister the receiver and set its value to null.
	 */
	protected void unregisterReceiver() {
		try {
			if (context != null && mReceiver != null) {
				// Nulling mReceiver lets later displays register again. Exceptions from
				// unregistering are only logged.
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
				XLogUtil.d(TAG, "XAdView: UnregisterReceiver");
			}
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception: "+e.getMessage());
		}
	}

	/**
	 * {@inheritDoc}
	 * 
	 */
	@Override
	public void xAdFailed(final View view, final XAdException xAdError) {
		// The work is posted, so view changes and mediation run on the handler's thread whatever
		// thread reports the failure. The receiver is unregistered right away, before the posted
		// work runs.
		handler.post(new Runnable() {
			@Override
			public void run() {
				// canMediate allows mediation when the slot value is 1, or when it is -1 and the
				// global value is 1. A slot value of 0 or any other value declines it. A non-blank
				// mediation placement id and the opensdk BannerAdView class are also required.
				if (canMediate()) {
					try {
						// If the mediated request throws, the same placeholder and failure path as
						// without mediation is used, with the original error.
						requestMediatedAds();
					} catch (Exception e) {

						XLogUtil.e(TAG,
								"Exception in requesting Mediated ads "
										+ e.getMessage());
						clearAdView();
						setPlaceholderImage();
						if (adListener != null) {
							adListener.xAdFailed(XAdView.this, xAdError);
						}
					}
				} else {

					clearAdView();
					setPlaceholderImage();

					if (adListener != null) {
						adListener.xAdFailed(XAdView.this, xAdError);
					}
				}

			}
		});
		unregisterReceiver();
	}

	/**
	 * Method to display the ad into the view. A video view is handed to the
	 * {@link XVideoAdController}; for other views the close button image is
	 * set and shown for interstitial image ads.
	 * 
	 * @param view
	 *            View to be displayed.
	 */

	@Override
	public void xAdLoaded(View view) {
		try {
			// Removes the previous ad and hides the close button; the button itself is kept.
			clearAdView();
			if (view instanceof VideoView) {
				setBackgroundColor(Color.BLACK);
				videoView = (VideoView) view;
				videoAds = new XVideoAdController(videoAdListener, XAdView.this,
						adClickListener);
				if (adListener != null) {
					adListener.xAdLoaded(XAdView.this);
				}

				// Added before playback is set up, so countdown updates have a view to write to.
				addCountdownTimerTextView();
				videoAds.showInterstitialVideoAd(context, (VideoView) view, this,
						PLACEMENT_TYPES.INTERSTITIAL, getAdSlotConfiguration());
				videoAds.setUpdateCountdownTimerListener(XAdView.this);
				// For video, the close button stays hidden with no background until
				// onDisplayCloseButton sets the close image.
				setCloseButtonImage(null);
				return;
			}

			videoAds = null;
			videoView = null;
			setCloseButtonImage(Drawables.CLOSE.decodeImage(getContext()));

			// Only interstitial image ads show the close button at once. Other views get the image
			// but the button stays hidden.
			if (view instanceof ImageView
					&& placementType == PLACEMENT_TYPES.INTERSTITIAL) {
				closebutton.setVisibility(View.VISIBLE);
			}

			if (adListener == null) {
				return;
			}
			adListener.xAdLoaded(XAdView.this);
		} catch (Exception e) {
			XLogUtil.e(TAG, "xAdLoaded: Exception: "+e.getMessage());
		}

	}

	/**
	 * Method called just before the view is ready to be displayed.Adds the
	 * desired view into the XAdView. Returns whether the xadview should be
	 * added into the parent view or not.
	 * 
	 * @param adViewComponent
	 *            view to be displayed.
	 * @return true if ad should be added to the view.
	 */
	@Override
	public boolean xAdShouldDisplay(View adViewComponent, WebView webView,
			String responseString) {
		Boolean shouldDisplay = true;
		// Without a listener the ad is always displayed.
		if (adListener != null) {
			shouldDisplay = adListener.xAdShouldDisplay(XAdView.this, webView,
					responseString);
		}
		if (shouldDisplay) {
			try {
				// Index 0 puts the ad below the close button and any countdown text, which stay on
				// top.
				addView(adViewComponent, 0);

				// A null mReceiver stands for "not registered", so the receiver is registered only
				// once across displays.
				if (mReceiver == null) {
					registerForBroadCast();
				}
				
				if(interstitialDisplayListener!=null){
					interstitialDisplayListener.isReadyToDisplay(adViewComponent, false);
				}
				mXAdManager.handleTrackingRequest();
			} catch (Exception e) {
				XLogUtil.e(TAG,
						"Exception Displaying ad: " + e.getMessage());
			}

		} else {
			// A veto goes through the failure path, so mediation may still be tried.
			xAdFailed(XAdView.this,
					new XAdException("Rendering of ad interrupted by publisher."));
		}

		return shouldDisplay;
	}
}
