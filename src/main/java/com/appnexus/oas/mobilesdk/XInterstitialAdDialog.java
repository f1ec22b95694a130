package com.appnexus.oas.mobilesdk;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IDisplayListener;
import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;
import com.appnexus.oas.mobilesdk.receiver.HibernationBroadcast;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * XInterstitialAdDialog- This is a dialog building class, which inflates each
 * resource requests that are latched with interstitial slots
 * 
 * 
 */
public class XInterstitialAdDialog extends Dialog implements IVideoAd,
		IBannerAd, IReceiveAd, IHibernationListener, IAdClickListener, IDisplayListener {

	/** For displaying on the interstitial Dialog */
	public final static int INTERSTITIAL_LAYOUT_ID = 1;
	
	/* Keywords, pagename, position required for Interstitial Ad Request*/
	private String domainName, pageName, position, queryParams, keywordParams;
	
	/* Application context */
	private Context context;
	
	/* Instance variable of XAdView */
	private XAdView xAdView;
	
	/**
	 * Taken from the runtime class, so subclasses log under their own name.
	 */
	private String TAG = XInterstitialAdDialog.this.getClass().getSimpleName();

	/* Instance variable of BroadcastReceiver */
	private BroadcastReceiver receiver;

	/* Parent Listener of the view implementing the listener and implemented here */
	private IReceiveAd adListener;
	
	/* Parent Listener of the view implementing the listener and implemented here */
	private IInterstitialAd interstitialAdListener;

	/* Parent Listener of the view implementing the listener and implemented here */
	private IVideoAd videoAdListener;

	/* Parent Listener of the view implementing the listener and implemented here */
	private IAdClickListener adClickListener;

	/* Parent Listener of the view implementing the listener and implemented here */
	private IHandleClickToAction adClickToActionListener;

	/* TimerTask for dismissing Interstitial Ads after certain time */
	private TimerTask videoDismissTask;
	
	/* Timer for dismissing Interstitial Ads after certain time */
	private Timer videoDismissTimer;
	
	/* Handler for dismissing Interstitial Ads after certain time */
	private Handler handler;
	
	/**
	 * Instantiates a new interstitial ad - Sets the interstitial parent
	 * layout, instantiates the interstitial layout id.
	 * 
	 * @param adcontext
	 *            the adcontext (Activity or ApplicationContext)
	 * @param dname
	 *            Domain Name of the incoming request (Optional)
	 * @param pname
	 *            The page name (Optional)
	 * @param aposition
	 *            The position name (Optional)
	 * @param qparams
	 *            The query parameters for the ad call. (Optional)
	 * @param keywords
	 *            The keyword parameters for the ad call. (Optional)
	 * 
	 */
	public XInterstitialAdDialog(Context adcontext, String dname, String pname,
			String aposition, String qparams, String keywords) {
		super(adcontext, android.R.style.Theme_Translucent_NoTitleBar);
		initializeInterstitialView(adcontext, dname, pname, aposition, qparams,
				keywords);

	}

	/**
	 * This cancels only the task and leaves the timer alive. Callers that want no pending
	 * dismissal also clear the timer.
	 */
	private void cancelInterstitialDismissTask() {
		if (null != videoDismissTask) {
			XLogUtil.d(TAG,
					"cancelInterstitialDismissTask () :::Interstitial Dismiss task cancelled");
			videoDismissTask.cancel();
			videoDismissTask = null;

		}

	}

	/**
	 * Clear the interstitial timer if it is not null.
	 */
	private void clearInterstitialDismissTimer() {
		if (null != videoDismissTimer) {
			XLogUtil.d(TAG,
					"clearInterstitialDismissTimer () :::Interstitial Dismiss timer cancelled");
			// A cancelled Timer cannot schedule again, so the field is nulled and
			// scheduleDismissTask creates a fresh one.
			videoDismissTimer.purge();
			videoDismissTimer.cancel();
			videoDismissTimer = null;
		}
	}

	/**
	 * Method to display the interstitial ad
	 * @param view	the xAdView linked to the Interstitial object
	 * @param displayState if this is true, it displays interstitial ad else not
	 * 
	 */		
	private void displayInterstitial(View view, boolean displayState) {
		try {
			// The isShowing guard means repeated ready callbacks neither register the receiver
			// again nor show the dialog twice.
			if (displayState && !super.isShowing()) {
				// The receiver is registered before showing so that screen-off events during
				// display can schedule the dismissal.
				registerForBroadCast();
				super.show();
			}
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception: " + e.getMessage());
			xAdFailed(view, new XAdException("Exception: " + e.getMessage()));
		}
	}

	/**
	 * Used to get the current SDK version.
	 * 
	 * @return SDK version
	 */
	public static String getSDKVersion() {
		return "2.2.2";
	}

	/**
	 * Gets the x ad view.
	 * 
	 * @return the x ad view
	 */
	private XAdView getXAdView() {
		// Each call builds a new view that is wired back to this dialog for video, click, display
		// and banner events.
		XAdView adView = new XAdView(context, getContext(), this);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		adView.setLayoutParams(params);
		adView.setVideoAdListener(this);
		adView.setAdClickListener(this);
		adView.setInterstitialDisplayListener(this);
		adView.setBannerAdEventsListener(this);
		return adView;
	}

	/**
	 * Initialize interstitial view.
	 * 
	 * @param adcontext
	 *            the adcontext
	 * @param dname
	 *            the dname
	 * @param pname
	 *            the pname
	 * @param aposition
	 *            the aposition
	 * @param qparams
	 *            the query parameters
	 * @param keywords
	 *            the keyword parameters
	 */
	private void initializeInterstitialView(Context adcontext, String dname,
			String pname, String aposition, String qparams, String keywords) {
		pageName = pname;
		position = aposition;
		context = adcontext;
		domainName = dname;
		queryParams = qparams;
		keywordParams = keywords;
		handler = new Handler();
		prepareInterstitialView();
		// Every dismissal passes through this listener, so the ad view is released before the
		// close callback is sent.
		setOnDismissListener(new Dialog.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				releaseAdView();
				if (interstitialAdListener != null) {
					interstitialAdListener.onInterstitialAdClose();
				}
			}
		});
	}

	/**
	 * Load the ad to the Interstitial dialog
	 *         
	 */
	private void loadAd() {
		try {
			if (null != xAdView) {
				
				// A child in the layout means an earlier ad was loaded. It is removed and replaced
				// by a fresh view rather than reused.
				if (((RelativeLayout)findViewById(INTERSTITIAL_LAYOUT_ID)).getChildAt(0) != null ) {

					((RelativeLayout)findViewById(INTERSTITIAL_LAYOUT_ID)).removeAllViews();
					xAdView = getXAdView();
				}
				xAdView.setBackgroundColor(Color.TRANSPARENT);
				xAdView.getAdSlotConfiguration().setScalable(false);
				xAdView.getAdSlotConfiguration().setBannerRefreshInterval(0);
				xAdView.setAdClickToActionListener(adClickToActionListener);
				((RelativeLayout)findViewById(INTERSTITIAL_LAYOUT_ID)).addView(xAdView, 0);
				xAdView.loadInterstitialAd(domainName, pageName, position,
						queryParams, keywordParams);
			}
		} catch (Exception e) {

			// Any failure while building or loading is reported through adListener instead of
			// escaping from show().
			XLogUtil.e(TAG, "Exception: " + e.getMessage());

			if (adListener != null) {
				adListener.xAdFailed(xAdView, new XAdException("Exception: "
						+ e.getMessage()));
			}

		}
	}

	/**
	 * Prepare interstitial view.
	 */
	private void prepareInterstitialView() {

		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
			
		RelativeLayout interstitialLayout = new RelativeLayout(getContext());
		interstitialLayout.setId(INTERSTITIAL_LAYOUT_ID);
		interstitialLayout.setBackgroundColor(Color.TRANSPARENT);
		interstitialLayout.setLayoutParams(new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		
        setContentView(interstitialLayout);
		xAdView = getXAdView();
	}

	/**
	 * Broadcast recievers for an event - Screen off, on
	 */
	private void registerForBroadCast() {
		try {
			IntentFilter intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_MAIN);
			// The null check keeps the receiver registered only once. unregisterReceiver resets
			// it, so the next show registers again.
			if(null==receiver){
				receiver = new HibernationBroadcast(this);
				context.registerReceiver(receiver, intentFilter);
			}
			
		} catch (Exception e) {
		}
	}

	/**
	 * Release view - cancel the timers, unregister the broadcast receivers. 
	 *
	 */
	private void releaseAdView() {
		XLogUtil.i(TAG, "releaseAdView ");

		// Timers are stopped first so that no dismiss fires while the views are being cleared.
		cancelInterstitialDismissTask();
		clearInterstitialDismissTimer();
		unregisterReceiver();

		if (null != xAdView) {
			xAdView.unregisterReceiver();
			xAdView.cancelTask();
			xAdView.clearAdView();
			xAdView.clearTimer();
			xAdView.removeAllViews();
		}
	}

	/**
	 * Schedule an interstitial dismiss task
	 * 
	 */
	private void scheduleDismissTask() {
		try {
			XLogUtil.d(TAG, "scheduleInterstitialDismissTask :::");
			// Clearing first leaves at most one pending dismissal. Clearing nulls the timer, so it
			// is always recreated here.
			clearInterstitialDismissTimer();
			if (null == videoDismissTimer) {
				videoDismissTimer = new Timer();
			}
			cancelInterstitialDismissTask();
			TimerTask xDismissTask = new TimerTask() {
				@Override
				public void run() {
					// The Timer runs on its own thread. Posting to the handler created in the
					// constructor moves the dismiss onto that thread's looper, which has to own
					// the dialog.
					handler.post(new Runnable() {

						@Override
						public void run() {

							XLogUtil.i(TAG, "dismissed :::");
							try {
								// The dialog may already be closed by the time the posted runnable
								// runs.
								if (isShowing()) {
									dismiss();
								}
							} catch (Exception e) {

							}
						}
					});
				}
			};

			/*
			 * If the Ad is not dismissed before, it will be dismissed after 20
			 * seconds
			 */
			videoDismissTimer.schedule(xDismissTask, 20 * 1000);
			videoDismissTask = xDismissTask;
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception :::" + e.getMessage());
		}

	}

	/**
	 * Unregister receiver.
	 */
	private void unregisterReceiver() {
		try {
			if (null != receiver) {
				context.unregisterReceiver(receiver);
				receiver = null;
				XLogUtil.d(TAG, "UnregisterReceiver : Interstitial");
			}

		} catch (Exception e) {
			XLogUtil.e(TAG,
					"UnregisterReceiver Exception: " + e.getMessage());
		}
	}

	/**
	 * Destroy mediated adview.
	 */
	public void destroyMediatedAdView()
	{
		if(xAdView!=null){
			xAdView.destroyMediatedAdView();
		}
	}
	
	/**
	 * Gets the x ad slot configuration.
	 * 
	 * @return the x ad slot configuration
	 */
	public XAdSlotConfiguration getAdSlotConfiguration(){
		// Returns null when no ad view exists.
		if(xAdView!=null){
			return xAdView.getAdSlotConfiguration();
		}
		return null;
	}
	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.listeners.IDisplayListener#isReadyToDisplay(android.view.View, boolean)
	 */
	@Override
	public void isReadyToDisplay(View view, boolean adExists) {
		displayInterstitial(view, !adExists);
	}
	
	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IBannerAd#onBannerAdExpand(com.appnexus.oas.mobilesdk.XAdView)
	 */
	@Override
	public void onBannerAdExpand(XAdView adView) {
		// nothing to do now 
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IBannerAd#onBannerClosed()
	 */
	@Override
	public void onBannerClosed() {
		
		XLogUtil.i(TAG, "Interstitial ad closed");
		// When showing, dismiss triggers the listener that sends onInterstitialAdClose; otherwise
		// it is sent here, so the close callback fires either way.
		if (this.isShowing()) {
			this.dismiss();
		} else {
			if (interstitialAdListener != null) {
				interstitialAdListener.onInterstitialAdClose();
			}
			destroyMediatedAdView();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IBannerAd#onBannerResize(int, int)
	 */
	@Override
	public void onBannerResize(int arg0, int arg1) {
		// nothing to do now

	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IAdClickListener#onBrowserClose(com.appnexus.oas.mobilesdk.XAdView)
	 */
	@Override
	public void onBrowserClose(XAdView view) {
		if (adClickListener != null) {
			adClickListener.onBrowserClose(view);
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IAdClickListener#onBrowserOpen(com.appnexus.oas.mobilesdk.XAdView)
	 */
	@Override
	public void onBrowserOpen(XAdView view) {
		if (adClickListener != null) {
			adClickListener.onBrowserOpen(view);
		}
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		XLogUtil.d(TAG, "onDetachedFromWindow");
		// This covers the window going away without a dismiss.
		unregisterReceiver();
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IAdClickListener#onLeaveApplication(com.appnexus.oas.mobilesdk.XAdView)
	 */
	@Override
	public void onLeaveApplication(XAdView view) {

		if (adClickListener != null) {
			adClickListener.onLeaveApplication(view);
			XLogUtil.d(TAG, "onLeaveApplication");
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onMuteVideo()
	 */
	@Override
	public void onMuteVideo() {
		if (videoAdListener != null) {
			videoAdListener.onMuteVideo();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onPrerollAdFinished()
	 */
	@Override
	public void onPrerollAdFinished() {
		XLogUtil.d(XInterstitialAdDialog.this.getClass().getName(),
				"on Ad Finished ");
		// The dialog is dismissed before forwarding, so the caller sees it already closed.
		if (super.isShowing()) {
			dismiss();
		}
		if (videoAdListener != null) {
			videoAdListener.onPrerollAdFinished();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onQuartileFinish(int)
	 */
	@Override
	public void onQuartileFinish(int finishedQuartile) {
		if (videoAdListener != null) {
			videoAdListener.onQuartileFinish(finishedQuartile);
		}
	}

	@Override
	public void onScreenDisplayOff() {
		XLogUtil.d(TAG, "onScreenDisplayOff: ");
		scheduleDismissTask();
	}

	@Override
	public void onScreenDisplayOn() {
		XLogUtil.d(TAG, "onScreenDisplayOn: ");
		cancelInterstitialDismissTask();
		clearInterstitialDismissTimer();
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onUnMuteVideo()
	 */
	@Override
	public void onUnMuteVideo() {
		if (videoAdListener != null) {
			videoAdListener.onUnMuteVideo();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoClick(android.view.MotionEvent)
	 */
	@Override
	public void onVideoClick(MotionEvent arg0) {
		if (videoAdListener != null) {
			videoAdListener.onVideoClick(arg0);
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoPause(long)
	 */
	@Override
	public void onVideoPause(long currentPosition) {
		XLogUtil.d(TAG, " onVideoPause " + currentPosition);
		if (videoAdListener != null) {
			videoAdListener.onVideoPause(currentPosition);
		}

	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoPlay()
	 */
	@Override
	public void onVideoPlay() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlay();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoPlayerEnterFullScreenMode()
	 */
	@Override
	public void onVideoPlayerEnterFullScreenMode() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerEnterFullScreenMode();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoPlayerExitFullScreenMode()
	 */
	@Override
	public void onVideoPlayerExitFullScreenMode() {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerExitFullScreenMode();
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoPlayerRewind(long, long)
	 */
	@Override
	public void onVideoPlayerRewind(long startingPoint, long endingPoint) {
		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerRewind(startingPoint, endingPoint);
		}

	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoResume(long)
	 */
	@Override
	public void onVideoResume(long currentPosition) {
		if (videoAdListener != null) {
			videoAdListener.onVideoResume(currentPosition);
		}

	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IVideoAd#onVideoSkip(long)
	 */
	@Override
	public void onVideoSkip(long currentPosition) {
		if (videoAdListener != null) {
			videoAdListener.onVideoSkip(currentPosition);
		}

	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onWindowFocusChanged(boolean)
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		XLogUtil.d(TAG, "onWindowFocusChanged :" + hasFocus);
		// Losing focus starts the timed dismissal and regaining focus cancels it.
		if (hasFocus) {
			cancelInterstitialDismissTask();
			clearInterstitialDismissTimer();
		} else {
			scheduleDismissTask();
		}
	}

	/**
	 * Sets the ad click listener.
	 * 
	 * @param adClickListener the new ad click listener
	 */
	public void setAdClickListener(IAdClickListener adClickListener) {
		this.adClickListener = adClickListener;
	}

	/**
	 * Sets the x ad event listener - Ad events - load, fail etc is notified using this listener
	 * 
	 * @param receiveAd	the listener to the event
	 */
	public void setAdListener(IReceiveAd receiveAd) {
		this.adListener = receiveAd;
		
	}

	/**
	 * Sets the click to action listener  
	 *
	 * @param clickToAction	click to action listener to the view
	 */
	public void setClickToActionListener(
			IHandleClickToAction clickToAction) {
		this.adClickToActionListener = clickToAction;

	}

	/**
	 * Sets the interstitial ad event listener - Ad events - load, fail etc is notified using this listener
	 * 
	 * @param interstitialAd	the interstitial ad event listener to the view
	 */
	public void setInterstitialAdListener(IInterstitialAd interstitialAd) {
		this.interstitialAdListener = interstitialAd;

	}

	/**
	 * Sets the video ad event listener - Video Ad events - load, fail etc is notified using this listener
	 * 
	 * @param videoTakeOver	the Video Ad listener to the view
	 */
	public void setVideoAdListener(IVideoAd videoTakeOver) {
		this.videoAdListener = videoTakeOver;

	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#show()
	 */
	@Override
	public void show() {
		// show() only starts loading. The dialog becomes visible later, through isReadyToDisplay
		// and displayInterstitial.
		loadAd();
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IReceiveAd#xAdFailed(android.view.View, com.appnexus.oas.mobilesdk.errorhandler.XAdException)
	 */
	@Override
	public void xAdFailed(View view, XAdException exception) {

		// This works whether or not the dialog was shown, since unregisterReceiver skips a null
		// receiver.
		unregisterReceiver();
		if (super.isShowing()) {
			dismiss();
		}
		if (adListener != null) {
			adListener.xAdFailed(view, exception);
		}

	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IReceiveAd#xAdLoaded(android.view.View)
	 */
	@Override
	public void xAdLoaded(View view) {
		if (adListener != null) {
			adListener.xAdLoaded(view);
		}
	}

	/* (non-Javadoc)
	 * @see com.appnexus.oas.mobilesdk.IReceiveAd#xAdShouldDisplay(android.view.View, android.webkit.WebView, java.lang.String)
	 */
	@Override
	public boolean xAdShouldDisplay(View view, WebView webView, String adUrl) {
		// Display defaults to true when no adListener is set.
		boolean shouldDisplay = true;
		if (adListener != null) {
			shouldDisplay = adListener.xAdShouldDisplay(view, webView, adUrl);
		}
		// With no web view, the transparent layout gets a black backdrop.
		if (null == webView) {
			findViewById(INTERSTITIAL_LAYOUT_ID).setBackgroundColor(
					Color.BLACK);
		}
		return shouldDisplay;
	}

	
}
