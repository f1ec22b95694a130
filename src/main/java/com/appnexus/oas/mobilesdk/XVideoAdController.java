/*
 * Drives playback of a VAST linear video ad inside a host VideoView and RelativeLayout, either as
 * a pre-roll requested through XAdManager or as an interstitial built from the ad already held in
 * XCaching. Both paths wire the VideoView callbacks, then initializeVideoPlayer creates the
 * tracker and the control bar and starts a 50 ms progress loop on the handler; that loop drives
 * the skip countdown and the quartile pings. onPrepared reads the duration and derives the skip
 * offset, so the countdown and quartile logic only act once it has run. A click opens a browser
 * and sets isFromBrowser, which the SurfaceHolder callbacks read to resume or dismiss when the
 * user returns. A skip, the screen-off timer and pre-roll completion or error reach
 * resetVideoView, which clears the cache and drops the tracker and listener.
 */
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
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector.OnDoubleTapListener;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.VideoView;

import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration.PLACEMENT_TYPES;
import com.appnexus.oas.mobilesdk.admanager.XAdManager;
import com.appnexus.oas.mobilesdk.admanager.XCaching;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.configuration.XGlobalConfiguration;
import com.appnexus.oas.mobilesdk.errorhandler.XAdException;
import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;
import com.appnexus.oas.mobilesdk.listeners.IUpdateCountdownTimerListener;
import com.appnexus.oas.mobilesdk.model.LinearAdModel;
import com.appnexus.oas.mobilesdk.receiver.HibernationBroadcast;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;
import com.appnexus.oas.mobilesdk.tracker.XAdTracker;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowser;
import com.appnexus.oas.mobilesdk.ui.custom.XInAppBrowserMaterialDesign;
import com.appnexus.oas.mobilesdk.ui.custom.XVideoControllerView;
import com.appnexus.oas.mobilesdk.utilities.Drawables;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.Timer;
import java.util.TimerTask;

/**
 * XVideoAdController acts as a bridge between a VideoView and the ad framework. It requests VAST video ads
 * and plays them as pre-roll or interstitial ads, reporting the results through IReceiveAd and IVideoAd.
 */
public class XVideoAdController implements OnCompletionListener,
		XVideoControllerView.IMediaPlayerControl, IReceiveAd, OnPreparedListener, OnClickListener,
		OnTouchListener, IHibernationListener, OnGestureListener,
		OnDoubleTapListener {
	/**
	 * Taken from the runtime class name, so a subclass logs under its own name.
	 */
	private String TAG = this.getClass().getSimpleName();
	private IVideoAd videoAdListener;
	private IReceiveAd adListener;
	private Context context;
	private VideoView videoView;
	private XAdManager mXAdManager = null;
	/**
	 * Captured in requestPrerollAd and again each time the video expands to full screen;
	 * collapseVideoView and resetVideoLayoutParams put it back.
	 */
	private LayoutParams originalLayoutParams;

	private RelativeLayout relativeLayout;
	/**
	 * Id the VideoView had when the ad was set up. initializeVideoPlayer sets it back so that the
	 * rules anchoring the countdown, close button and control bar to videoView.getId() keep
	 * pointing at the video.
	 */
	private int originalVideoId;

	// videoView length
	private double videoLength;

	/**
	 * Keeps the progress runnable rescheduling itself; stopProgressChecker and the reset methods
	 * clear it, and the loop then ends on its next run.
	 */
	private boolean isVideoProgressShouldBeChecked;
	/**
	 * Period of the progress loop in milliseconds, so positions are sampled about twenty times a
	 * second.
	 */
	private static final long VIDEO_PROGRESS_TIMER_CHECKER_DELAY = 50;
	/**
	 * Fractions of videoLength that playback must pass, not just reach, before firstQuartile,
	 * midpoint and thirdQuartile are pinged.
	 */
	private static final float FIRST_QUARTER_MARKER = 0.25f;
	private static final float MID_POINT_MARKER = 0.5f;
	private static final float THIRD_QUARTER_MARKER = 0.75f;

    private IUpdateCountdownTimerListener updateCountdownTimerListener;

      /* video controllers variables */
	private XVideoControllerView videoControllerView;
	private boolean isPaused;
	private boolean isFullscreen;
	private boolean isMute;

	/**
	 * Each flag makes its quartile ping and its onQuartileFinish callback fire once for the ad.
	 */
	private boolean isFirstMarkHit;
	private boolean isSecondMarkHit;
	private boolean isThirdMarkHit;

	// XAdTracker to ping the tracking URLs
	private XAdTracker adTracker;
	// video variables
	private MediaPlayer mediaPlayer;
	private Runnable videoProgressCheckerRunnable;
	/**
	 * Last whole second of playback that the progress loop handled. A countdown tick happens only
	 * when the current second rises above it, so the countdown moves once per second however often
	 * the loop runs.
	 */
	private int updateCounter;
	/**
	 * Playback position in milliseconds, saved on each countdown tick and on a video click;
	 * resumeVideoAd seeks back to it when the surface comes back.
	 */
	private int videoPausePosition;
	/**
	 * Created when the controller is constructed, so it posts to that thread's Looper; timer and
	 * ad manager callbacks hop onto it before they touch views.
	 */
	private Handler handler = new Handler();
	/**
	 * True from playPrerollAd until a reset; handlePrerollFinish only tears the ad down while it
	 * is set.
	 */
	private boolean isPreroll;
	private IAdClickListener adClickListener;

	/**
	 * Fallback for SKIP_OFFSET when no skip offset applies; as a fraction of the video length it
	 * lies past the end of the video.
	 */
	private static final float SKIP_OFFSET_DEFAULT = 1.1f;
	/**
	 * Static, so the last value computed is shared by every controller instance in the process;
	 * calculateSkipOffset sets it as a fraction of the video length.
	 */
	private static float SKIP_OFFSET = SKIP_OFFSET_DEFAULT;

	/**
	 * Raw skip offset text, taken from the VAST linear ad or else built from the slot
	 * configuration; null or empty means no skip button is shown and the countdown only runs out.
	 */
	private String parsedSkipOffset;

	/**
	 * Whole seconds left before skipping is allowed; the countdown methods show it and lower it by
	 * one on each tick.
	 */
	private int skipOffsetValue;

	// Linear ad currently being played
	private LinearAdModel linearAdModel;

	private Intent inAppBrowserIntent;

	private TextView skipButton;

	private TextView countdownTimerTextView;

	/**
	 * Selects the interstitial countdown through updateCountdownTimerListener instead of the
	 * in-view pre-roll countdown and skip button, which are created only on the pre-roll path.
	 */
	public boolean isVastInterstitial;

	private XAdSlotConfiguration xAdSlotConfiguration;
	/**
	 * Timer and task that dismiss the ad 20 seconds after the screen goes off. A cancelled Timer
	 * can't take new tasks, so cancelVideoDismissTask drops both.
	 */
	private Timer videoDismissTimer;
	private TimerTask videoDismissTask;

	private BroadcastReceiver mReceiver;
	protected boolean isScreenDisplayOff;

	/**
	 * Set when a click opens a browser. The surface callbacks and onPrepared read it to tell a
	 * return from the browser apart from a first start.
	 */
	private boolean isFromBrowser;

	private GestureDetectorCompat mDetector;

	/**
	 * Static and public, so a skip in one controller is seen by all of them until requestPrerollAd
	 * or showInterstitialVideoAd resets it; mute and unMute do nothing while it is set.
	 */
	public static boolean isSkipped;
	/**
	 * requestPrerollAd leaves this null, so a pre-roll takes the non-interstitial branch in
	 * handleAdFinishScenario.
	 */
	private PLACEMENT_TYPES placementType;
	/**
	 * Records that pauseMusicFromOtherApps took transient audio focus, so resumeMusicFromOtherApps
	 * abandons it only while it is held.
	 */
	private boolean isAudioFocusRequested;

	/**
	 * Focus changes are only logged; playback does not react to losing focus.
	 */
	OnAudioFocusChangeListener audioFocusListener = new OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			XLogUtil.i(TAG, "Focus change: " + focusChange);

		}
	};

	/**
	 * Re-attaches the control bar with rules for the current orientation: pinned to the parent
	 * bottom in landscape, placed below the video in portrait. The view is removed first because
	 * it is added back to the same relativeLayout, and addView throws for a child that already has
	 * a parent.
	 */
	private void adjustMediaContollerLayout() {
		relativeLayout.removeView(videoControllerView);
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		} else {
			params.addRule(RelativeLayout.BELOW, videoView.getId());
		}

		videoControllerView.setLayoutParams(params);
		relativeLayout.addView(videoControllerView);
		videoControllerView.setVisibility(View.VISIBLE);

		// The bar is shown again only while the pre-roll countdown is on screen.
		if (countdownTimerTextView != null && countdownTimerTextView.getVisibility() == View.VISIBLE) {
			videoControllerView.show();
		}
	}

	/**
	 * Turns the skip offset into skipOffsetValue, the whole seconds of countdown, and into the
	 * SKIP_OFFSET fraction. It needs videoLength, so it runs from onPrepared after the duration is
	 * read.
	 */
	private void calculateSkipOffset() {
		XLogUtil.d(TAG, "videoLength: " + videoLength);
		// fetching skipOffset from parsed response
		parsedSkipOffset = linearAdModel.getSkipOffset();
		XLogUtil.d(TAG, "Parsed Skip Offset: " + parsedSkipOffset);
		if (parsedSkipOffset == null) {
			// Fall back to the skip offset of the ad slot configuration
			parsedSkipOffset = getSkipOffsetFromConfiguration();
			XLogUtil.d(TAG, "Skip Offset from configuration: " + parsedSkipOffset);
        }
		if (!XUtility.isNullOrEmpty(parsedSkipOffset) ){
			// A percent value drops its last character and is taken as a share of the rounded
			// length in seconds: "25%" on a 40000 ms video gives SKIP_OFFSET 0.25 and
			// skipOffsetValue (int)(0.25 * 40) = 10.
			if ((parsedSkipOffset.contains("%") == true)) {
				SKIP_OFFSET = ((Float
						.valueOf(parsedSkipOffset.substring(0, parsedSkipOffset.length() - 1) + "") / 100f));
				skipOffsetValue = (int) (SKIP_OFFSET * Math.round(videoLength / 1000f));
				XLogUtil.d(TAG, "Relative skipOffsetValue: " + skipOffsetValue);
			} else {
                // Any other text is read as seconds, so "5" on a 40000 ms video gives
                // skipOffsetValue 5 and SKIP_OFFSET 5000 / 40000 = 0.125. Text that is not a
                // number throws NumberFormatException, which the catch in onPrepared reports as a
                // failed ad.
                double skipOffsetInSeconds = Double.parseDouble(parsedSkipOffset);
				skipOffsetValue = (int)skipOffsetInSeconds;
                setSkipOffset(skipOffsetInSeconds * 1000, videoLength);

				XLogUtil.d(TAG, "Absolute skipOffsetValue: " + skipOffsetValue);
			}
		} else {
			// No skip offset available: the countdown runs for the whole video.
			SKIP_OFFSET = SKIP_OFFSET_DEFAULT;
			// A 40400 ms video rounds to a 40 second countdown.
			skipOffsetValue = (int) Math.round(videoLength / 1000f);

			XLogUtil.d(TAG, "skipOffset default value for this video: "
					+ skipOffsetValue);
		}
	}

	/**
	 * Decides whether a failed pre-roll could be mediated. A slot value of 1 enables mediation
	 * whatever the global setting, -1 defers to the global flag being 1, and any other value
	 * disables it. A blank placement id, or the opensdk BannerAdView class not being present, also
	 * gives false.
	 */
	private boolean canMediate(XAdSlotConfiguration adSlotConfiguration) {
		if ((adSlotConfiguration.getMediationEnabledValue() == 1 || adSlotConfiguration
				.getMediationEnabledValue() == -1)
				&& ((adSlotConfiguration.getMediationEnabledValue() != 0 && XGlobalConfiguration
						.getInstance().getGlobalMediationEnabled() == 1) || (adSlotConfiguration
						.getMediationEnabledValue() == 1 && XGlobalConfiguration
						.getInstance().getGlobalMediationEnabled() != 1))) {
			if (adSlotConfiguration.getMediationPlacementId() == null
					|| adSlotConfiguration.getMediationPlacementId().trim()
							.length() == 0) {
				XLogUtil.e("Mediation",
						"Cannot Mediate. Please provide placement id to start receiving mediated ads.");
				return false;
			}
			try {
				// If 'BannerAdView' class is found we are expecting that the class for full mediated object to be available.
				Class.forName("com.appnexus.opensdk.BannerAdView");
				return true;
			} catch (ClassNotFoundException e) {
				XLogUtil.e(TAG,
						"Cannot Mediate. AppNexus library is not integrated. Please integrate AppNexus library to start receiving mediated ads.");
			}
		}
		return false;
	}

	/**
	 * Stops both the pending dismiss task and its Timer thread. Nulling the fields makes
	 * scheduleVideoDismissTask build a fresh Timer, which it must do because a cancelled Timer
	 * rejects new tasks.
	 */
	private void cancelVideoDismissTask() {
		if (videoDismissTask != null) {
			XLogUtil.d(TAG, "cancelVideoDismissTask () :::Video Dismiss task cancelled");
			videoDismissTask.cancel();
			videoDismissTask = null;

		}
		if (videoDismissTimer != null) {
			videoDismissTimer.purge();
			videoDismissTimer.cancel();
			videoDismissTimer = null;
		}
	}

	/**
	 * Restores the params saved by expandVideoToFullScreen, re-lays the control bar and pings
	 * exitFullscreen. The listener is told even when a step throws, because its call sits outside
	 * the try.
	 */
	private void collapseVideoView() {

		try {
			XLogUtil.d(TAG, "Collapsing video");
			videoView.setLayoutParams(originalLayoutParams);
			refreshVideoViewLayout();
			adjustMediaContollerLayout();
			isFullscreen = false;

			if (adTracker != null) {
				adTracker
				.pingOnBackgroundThread(
						XUtility.getVastEventURLList(
								linearAdModel.getTrackingEventArrayList(), "exitFullscreen"),
								context);
			}
			XLogUtil.d(TAG, "Video Collapsed");
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while collapsing videoview: "
							+ e.getMessage());
		}

		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerExitFullScreenMode();
		}
	}

	/**
	 * Saves the current params for collapseVideoView, then fills and centres the video in
	 * relativeLayout and pings the fullscreen event.
	 */
	private void expandVideoToFullScreen() {
		try {
			originalLayoutParams = (LayoutParams) videoView
					.getLayoutParams();
			LayoutParams layoutparams = new LayoutParams(
					LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			layoutparams.addRule(RelativeLayout.CENTER_IN_PARENT);
			videoView.setLayoutParams(layoutparams);
			refreshVideoViewLayout();
			adjustMediaContollerLayout();
			isFullscreen = true;

			if (adTracker != null) {
				adTracker
				.pingOnBackgroundThread(
						XUtility.getVastEventURLList(
								linearAdModel.getTrackingEventArrayList(), "fullscreen"),
								context);
			}
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while expanding videoview: "
							+ e.getMessage());
		}

		if (videoAdListener != null) {
			videoAdListener.onVideoPlayerEnterFullScreenMode();
		}
	}

    /**
     * Gets the SDK version.
     *
     * @return string SDK version
     */
	public static String getSDKVersion() {
		return "2.2.2";
	}

	/**
	 * Builds skip offset text from the slot configuration for calculateSkipOffset, or returns null
	 * when none applies. A relative value is capped at 100 and an absolute one at the rounded
	 * video length in seconds; past either cap, null makes the countdown cover the whole video. A
	 * negative value is written back to the configuration as 0, so later calls also see 0.
	 */
	private String getSkipOffsetFromConfiguration() {

		int videoLengthInSeconds = (int) Math.round(videoLength / 1000f);

		// -9999 marks a skip offset that was left at its default
		if (getAdSlotConfiguration().getSkipOffset() < 0
				&& getAdSlotConfiguration().getSkipOffset() != -9999) {
			XLogUtil.i(TAG,
					"Skip Offset is less than 0. Setting the default value as 0 seconds");
			// We should set the globalSkipOffset to 0 seconds so that skip will be enabled for the ad immediately
			getAdSlotConfiguration().setSkipOffset(0,
					getAdSlotConfiguration().getSkipOffsetType());
		}

		if ((getAdSlotConfiguration().getSkipOffsetType() == XAdSlotConfiguration.SKIP_OFFSET_TYPE.RELATIVE && getAdSlotConfiguration()
				.getSkipOffset() > 100)
				|| (getAdSlotConfiguration().getSkipOffsetType() == XAdSlotConfiguration.SKIP_OFFSET_TYPE.ABSOLUTE && getAdSlotConfiguration()
						.getSkipOffset() > videoLengthInSeconds)) {
			XLogUtil.i(TAG,"Skip Offset is greater than video length. Setting the total video length as skip offset");
			return null;
		}

        // A value left at -9999 fails this test and gives null; a relative value gets a trailing
        // percent sign.
        if (getAdSlotConfiguration().getSkipOffset() >= 0){

            String offset = String.valueOf(getAdSlotConfiguration().getSkipOffset());
            if (getAdSlotConfiguration().getSkipOffsetType() == XAdSlotConfiguration.SKIP_OFFSET_TYPE.RELATIVE){
                offset = offset + "%";
            }
            return offset;
        }

        return null;
	}

	/**
	 * Places the countdown label from the slot's countdownLabelPosition; a null value, an
	 * unmatched value or any exception falls back to the top right. Bottom positions anchor above
	 * videoControllerView, so before initializeVideoPlayer builds the bar, getId throws and the
	 * catch picks the top right. updatePrerollCountdownTimer recomputes the params on each tick
	 * once the bar exists.
	 */
	private LayoutParams getTimerPosition(
			XAdSlotConfiguration xAdSlotConfiguration) {
		LayoutParams params = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		if (xAdSlotConfiguration.getCountdownLabelPosition() == null) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
			return params;
		}
		try {
			switch (xAdSlotConfiguration.getCountdownLabelPosition()) {
				case TOP_RIGHT:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
					break;
				case TOP_LEFT:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
					break;
				case TOP_CENTER:
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					params.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());
					break;
				case BOTTOM_RIGHT:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ABOVE, videoControllerView.getId());
					break;
				case BOTTOM_CENTER:
					params.addRule(RelativeLayout.ABOVE, videoControllerView.getId());
					params.addRule(RelativeLayout.CENTER_HORIZONTAL);
					break;
				case BOTTOM_LEFT:
					params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					params.addRule(RelativeLayout.ABOVE, videoControllerView.getId());
					break;
				default:
					params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					break;
			}
		} catch (Exception e) {
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		return params;
	}

	/**
	 * Gives back audio focus first, then finishes according to placementType; a pre-roll has it
	 * null, so it takes the first branch.
	 */
	private void handleAdFinishScenario() {
		resumeMusicFromOtherApps();

        if(placementType != PLACEMENT_TYPES.INTERSTITIAL) {
            handlePrerollFinish();
        } else {
            handleInterstitialFinish();
        }

	}
	/**
	 * Posts the complete ping and onPrerollAdFinished to the handler thread; unlike a pre-roll,
	 * the VideoView is not reset here.
	 */
	private void handleInterstitialFinish() {
		XLogUtil.d("onCompletion", "onCompletion VAST Interstitial released");

			handler.post(new Runnable() {

				@Override
				public void run() {
					trackCompleteAdEvent();

					if (videoAdListener != null) {
						videoAdListener.onPrerollAdFinished();
					}
				}
			});
	}
	/**
	 * Wires the VideoView callbacks for the pre-roll. The SurfaceHolder callback runs each time
	 * the surface is created, including when the host view comes back, and then seeks to
	 * videoPausePosition to continue from the saved point.
	 */
	@SuppressLint("NewApi")
	private void handlePrerollCallbacks() {

		videoView.setOnCompletionListener(this);
		videoView.getHolder().addCallback(new SurfaceHolder.Callback() {

			@Override
			public void surfaceChanged(SurfaceHolder holder, int format,
					int width, int height) {
				XLogUtil.d(TAG, "SurfaceChanged: ");
				XLogUtil.d(TAG, "PrerollAd surfaceChanged videoPausePosition: " + videoPausePosition);

			}

			@Override
			public void surfaceCreated(SurfaceHolder holder) {
				XLogUtil.d(TAG, "PrerollAd surfaceCreated ");
				XLogUtil.d(TAG, "Returned from browser? " + isFromBrowser);
				if (isFromBrowser == true) {
					if (adClickListener != null) {
						adClickListener.onBrowserClose(null);
						XLogUtil.d(TAG, "onBrowserClose");

					}

					// After a browser visit, a slot set to dismiss on click ends the ad here,
					// since resetVideoSurface already stopped playback when the browser opened.
					// This callback and the prepared listener are then detached so that later
					// surface events don't restart it.
					if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
						isFromBrowser = false;
						if (videoAdListener != null) {
							videoAdListener.onPrerollAdFinished();
							XLogUtil.d(TAG, "onPrerollAdFinished");
						}
						videoView.setOnPreparedListener(null);
						videoView.getHolder().removeCallback(this);
					} else {
						resumeVideoAd();
					}
				} else {
					resumeVideoAd();
				}
			}

			@Override
			public void surfaceDestroyed(SurfaceHolder holder) {
				resumeMusicFromOtherApps();
				if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
					XCaching.getInstance().clear();
				}
				XLogUtil.d(TAG, "PrerollAd surfaceDestroyed");
			}
		});

		videoView.setOnPreparedListener(this);
		videoView.setOnErrorListener(new OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer player, int what, int extra) {
				XLogUtil.e(TAG, "onError what:" + what);
				XLogUtil.e(TAG, "onError extra:" + extra);
				handleAdFinishScenario();
				// Returning true marks the error as handled, so MediaPlayer does not also call
				// onCompletion and the finish logic runs once.
				return true;
			}
		});
	}

	/**
	 * Waits 100 ms on the handler, then pings complete before resetVideoView. The ping must come
	 * first because the reset drops adTracker, and the ping would then be skipped.
	 */
	private void handlePrerollFinish() {
		if (isPreroll) {
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					trackCompleteAdEvent();

					resetVideoView();
					resetVideoLayoutParams();
					XLogUtil.d("onCompletion",
							"onCompletion Pre-roll ad view is released ");

				}
			}, 100);
		}
	}

	/**
	 * Creates the hidden skip button. Its id 10011 is the one onClick checks, and
	 * updatePrerollCountdownTimer shows it once the countdown reaches zero and the ad has a skip
	 * offset.
	 */
	private void initializeCloseButton() {
		skipButton = new TextView(context);

		skipButton.setId(10011);

		skipButton.setTextSize(20f);
		skipButton.setTypeface(null, Typeface.BOLD);

		LayoutParams params = new LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_TOP, videoView.getId());

		skipButton.setLayoutParams(params);
		setCloseButtonImage(Drawables.CLOSE
				.decodeImage(context));

		relativeLayout.addView(skipButton);

		skipButton.setOnClickListener(this);
		skipButton.setVisibility(View.INVISIBLE);
	}

	/**
	 * Adds the hidden countdown label; updatePrerollCountdownTimer shows it and re-applies its
	 * position each second.
	 */
	private void initializeCountdownTextView() {
		countdownTimerTextView = new TextView(context);

		countdownTimerTextView.setId(10013);

		countdownTimerTextView.setTextSize(20f);
		countdownTimerTextView.setTypeface(null, Typeface.BOLD);

		LayoutParams params = getTimerPosition(xAdSlotConfiguration);
		countdownTimerTextView.setLayoutParams(params);

		relativeLayout.addView(countdownTimerTextView);
		countdownTimerTextView.bringToFront();
		countdownTimerTextView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Opens the first VideoClicks click-through URL in the SDK's browser activity, using the
	 * material design variant when the support v7 ActionBarActivity class is present.
	 * FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an Activity. Any
	 * exception, such as one from an empty click list, is only logged, and the video stays paused
	 * as onSingleTapConfirmed left it.
	 */
	private void openInAppBrowser() {
		try {
			Class<?> openBrowser = XInAppBrowser.class;
			try {
				Class.forName("android.support.v7.app.ActionBarActivity");
				openBrowser = XInAppBrowserMaterialDesign.class;
			} catch (ClassNotFoundException e) {
				XLogUtil.i(TAG, "ActionBarActivity Not found -- Using XInAppBrowser class");
			}

			inAppBrowserIntent = new Intent(context, openBrowser);
			inAppBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			inAppBrowserIntent.putExtra("landingPageUrl", linearAdModel
					.getVideoClicksArrayList().get(0).getClickThroughURL());
			context.startActivity(inAppBrowserIntent);
			// Set only after startActivity returns, so a failed start leaves the surface callbacks
			// on the normal resume path.
			isFromBrowser = true;
			if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
				resetVideoSurface();
			}

			if (adClickListener != null) {
				adClickListener.onBrowserOpen(null);
				XLogUtil.d(TAG, "XVideoAdController: onBrowserOpen");
			}
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception: " + e.getMessage());
		}
	}

	/**
	 * Hands the click-through URL to any app that handles ACTION_VIEW and reports both the browser
	 * opening and leaving the application; an empty URL does nothing.
	 */
	private void openInExternalBrowser(String clickThruURL) {

		if (!XUtility.isNullOrEmpty(clickThruURL)) {
			inAppBrowserIntent = new Intent(Intent.ACTION_VIEW);
			inAppBrowserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			inAppBrowserIntent.setData(Uri.parse(clickThruURL));
			context.startActivity(inAppBrowserIntent);
			isFromBrowser = true;
			if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
				resetVideoSurface();
			}

			if (adClickListener != null) {
				adClickListener.onBrowserOpen(null);
				XLogUtil.d(TAG, "onBrowserOpen");
				adClickListener.onLeaveApplication(null);
				XLogUtil.d(TAG, "onLeaveApplication");
			}

		}
	}

	/**
	 * Transient focus is requested only when another app is playing music.
	 * resumeMusicFromOtherApps abandons it once it has been requested.
	 */
	private void pauseMusicFromOtherApps() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			if (((AudioManager) context.getSystemService(Context.AUDIO_SERVICE))
					.isMusicActive()) {
				((AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE))
						.requestAudioFocus(audioFocusListener,
								AudioManager.STREAM_MUSIC,
								AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
				isAudioFocusRequested = true;
			}
		}

	}

	/**
	 * Picks the media file for the view width, or for the screen width before the view is laid
	 * out, then starts playback. start() runs while isPaused is false, so it sends the start ping,
	 * which reaches the tracker because initializeVideoPlayer creates adTracker before calling
	 * this.
	 */
	private void playPrerollAd() {
		XLogUtil.d(TAG, "Attempting to play pre-roll ad");
		int width = videoView.getWidth();
		if (width == 0) {
			width = XDeviceInformation
					.getScreenWidth(context);
		}
		Uri videoViewURI = Uri.parse(XUtility.getVASTVideoURL(
				linearAdModel.getMediaFilesArrayList(),
				XUtility.getPixelSize(context, width)));
		videoView.setVideoURI(videoViewURI);
		videoView.requestFocus();
		start();
		isPreroll = true;
	}

	/**
	 * Forces the VideoView to re-measure and redraw after its layout params change.
	 */
	private void refreshVideoViewLayout() {
		videoView.requestLayout();
		videoView.forceLayout();
		videoView.postInvalidate();
		videoView.refreshDrawableState();
		videoView.requestFocus();
		videoView.invalidate();
	}

	/**
	 * Listens for screen on and off through a HibernationBroadcast built with this controller. The
	 * receiver is kept in mReceiver so that unregisterReceiver can remove it when the ad ends.
	 */
	private void registerForBroadCast() {
		try {
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_MAIN);
			mReceiver = new HibernationBroadcast(this);
			context.registerReceiver(mReceiver, filter);
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while registering for hibernation broadcast: "
							+ e.getMessage());
		}
	}

	/**
	 * Stops the ad when a click leaves for the browser and the slot dismisses on click. Unlike
	 * resetVideoView, it neither calls onPrerollAdFinished nor drops videoAdListener, because the
	 * surface callback sends that finish when the user comes back.
	 */
	private void resetVideoSurface() {
		try {
			unregisterReceiver();
			videoView.stopPlayback();
			isVideoProgressShouldBeChecked = false;

			// Pre-roll only; the interstitial path does not create these views.
			if(!isVastInterstitial) {
				countdownTimerTextView.setVisibility(View.INVISIBLE);
				skipButton.setVisibility(View.INVISIBLE);
			}
			videoView.requestFocus();
			isPreroll = false;
			isVideoProgressShouldBeChecked = false;
			if (videoControllerView != null) {
				videoControllerView.hide();
			}
			videoView.setOnCompletionListener(null);
			videoView.setOnPreparedListener(null);
			videoView.setOnTouchListener(null);
			XCaching.getInstance().clear();
			videoControllerView = null;
			adTracker = null;
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while reseting video surface: "
							+ e.getMessage());
		}
	}

	/**
	 * Ends the ad and returns audio focus before telling videoAdListener. adTracker and
	 * videoAdListener are nulled last, so later pings are skipped and a second reset sends no
	 * second finish callback. An exception part way is logged and leaves the remaining steps
	 * undone.
	 */
	private void resetVideoView() {

		try {
			unregisterReceiver();
			videoView.stopPlayback();
			if (countdownTimerTextView != null) {
				countdownTimerTextView.setVisibility(View.INVISIBLE);
			}
			if(!isVastInterstitial) {
				skipButton.setVisibility(View.INVISIBLE);
			}
			videoView.requestFocus();
			isPreroll = false;
			isVideoProgressShouldBeChecked = false;
			if (videoControllerView != null) {
				videoControllerView.hide();
			}
			videoView.setOnCompletionListener(null);
			videoView.setOnPreparedListener(null);
			videoView.setOnTouchListener(null);
			resumeMusicFromOtherApps();
			if (videoAdListener != null) {
				videoAdListener.onPrerollAdFinished();
			}
			XCaching.getInstance().clear();
			videoControllerView = null;
			adTracker = null;
			videoAdListener = null;
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while reseting the videoview: "
							+ e.getMessage());
		}
	}

	/**
	 * Abandons focus only if pauseMusicFromOtherApps took it, then clears the flag so that
	 * repeated calls do nothing.
	 */
	private void resumeMusicFromOtherApps() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

			if (isAudioFocusRequested) {
				((AudioManager) context
						.getSystemService(Context.AUDIO_SERVICE))
						.abandonAudioFocus(audioFocusListener);
				isAudioFocusRequested = false;
			}
		}
	}

	/**
	 * Calls videoView directly instead of start(), so no start or resume ping is sent and audio
	 * focus is not requested again.
	 */
	private void resumeVideoAd() {
		XLogUtil.i(TAG, "Resuming Pre-roll ad");
		XLogUtil.d(TAG, "VideoPausePosition: "
				+ videoPausePosition);
		videoView.seekTo(videoPausePosition);
		videoView.requestLayout();
		videoView.start();
	}


	/**
	 * Replaces any pending dismissal with one that fires after 20 seconds. The Timer runs on its
	 * own thread, so the task posts resetVideoView to the handler to touch views on the thread
	 * that owns them.
	 */
	private void scheduleVideoDismissTask() {
		try {
			cancelVideoDismissTask();

			if (videoDismissTimer == null) {
				videoDismissTimer = new Timer();
			}
			videoDismissTask = new TimerTask() {
				@Override
				public void run() {
					handler.post(new Runnable() {

						@Override
						public void run() {
							resetVideoView();
						}
					});
				}
			};
			videoDismissTimer.schedule(videoDismissTask, 20000L);
		} catch (Exception e) {
			XLogUtil.e(TAG, "Exception :::" + e.getMessage());
		}
	}

	@SuppressLint("NewApi")
	private void setCloseButtonImage(Drawable drawable) {
		// setBackground exists from API 16; older devices use setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
			skipButton.setBackground(drawable);
		} else {
			skipButton.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Stores the skip point as a fraction of the length, both in milliseconds; an offset at or
	 * past the end leaves SKIP_OFFSET as it was.
	 */
	private void setSkipOffset(double skipOffset, double videoLength) {
		if (skipOffset < videoLength) {
			SKIP_OFFSET = (float) (skipOffset / videoLength);
		}
	}

	/**
	 * Clearing the flag stops the loop from rescheduling itself, and removeCallbacks drops a run
	 * that is already queued.
	 */
	private void stopProgressChecker() {
		isVideoProgressShouldBeChecked = false;
		handler.removeCallbacks(videoProgressCheckerRunnable);
	}

	/**
	 * Also clears isMute, so a finished ad does not report itself as muted.
	 */
	private void trackCompleteAdEvent() {
		isMute = false;
		if (adTracker != null) {
			adTracker.pingOnBackgroundThread(
					XUtility.getVastEventURLList(
							linearAdModel.getTrackingEventArrayList(),
							"complete"),
							context);
		}
		stopProgressChecker();
	}

	/**
	 * Impression URLs come from the cached ad model, not from linearAdModel.
	 */
	private void trackImpressionURL() {
		if (adTracker != null) {
			adTracker.pingOnBackgroundThread(XCaching.getInstance()
					.getAdModel().getImpressionArrayList(), context);
		}
	}
	/**
	 * The argument only updates updateCounter; progress is the live position in milliseconds
	 * divided by videoLength. At 10500 ms of a 40000 ms video, 0.2625 passes 0.25 and fires
	 * firstQuartile once; a seek past several markers fires each of them on the same run.
	 */
	private void trackQuartileEvents(int currentPosition) {
		try {
			this.updateCounter = currentPosition;
			double currentPercentage = getCurrentPosition() / videoLength;
			if (currentPercentage > FIRST_QUARTER_MARKER && !isFirstMarkHit) {
				isFirstMarkHit = true;
				if (adTracker != null) {
					adTracker.pingOnBackgroundThread(XUtility
							.getVastEventURLList(linearAdModel
									.getTrackingEventArrayList(),
                                    "firstQuartile"), context);
					XLogUtil.i(TAG, "Tracking First Quartile");
				}
				if (videoAdListener != null) {
					videoAdListener.onQuartileFinish(1);
				}
			}
			if (currentPercentage > MID_POINT_MARKER && !isSecondMarkHit) {
				isSecondMarkHit = true;
				if (adTracker != null) {
					adTracker.pingOnBackgroundThread(XUtility
							.getVastEventURLList(linearAdModel
									.getTrackingEventArrayList(),
                                    "midpoint"), context);
					XLogUtil.i(TAG, "Tracking Second Quartile");
				}
				if (videoAdListener != null) {
					videoAdListener.onQuartileFinish(2);
				}
			}
			if (currentPercentage > THIRD_QUARTER_MARKER && !isThirdMarkHit) {
				isThirdMarkHit = true;
				if (adTracker != null) {
					adTracker.pingOnBackgroundThread(XUtility
							.getVastEventURLList(linearAdModel
									.getTrackingEventArrayList(),
                                    "thirdQuartile"), context);
					XLogUtil.i(TAG, "Tracking Third Quartile");
				}
				if (videoAdListener != null) {
					videoAdListener.onQuartileFinish(3);
				}
			}
		} catch (Exception e) {
			XLogUtil.e(TAG,
					"Exception occurred while tracking quartile events: "
							+ e.getMessage());
		}
	}
	/**
	 * Nulls the field after unregistering, so later calls skip it; unregistering a receiver that
	 * isn't registered throws IllegalArgumentException, which is caught and logged.
	 */
	private void unregisterReceiver() {
		try {
			if (mReceiver != null) {
				context.unregisterReceiver(mReceiver);
				mReceiver = null;
			}
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while unregistering the receiver: "
							+ e.getMessage());
		}
	}

	/**
	 * One pre-roll countdown tick per second. It shows skipOffsetValue - 1 before decrementing, so
	 * a value of 5 shows 4, 3, 2, 1 and then blank on the tick that reaches 0. Only then, and only
	 * if a skip offset exists, does the skip button appear and the progress bar become enabled
	 * again.
	 */
	private void updatePrerollCountdownTimer() {
		// Saved on each tick, so a surface recreation resumes within about a second of where
		// playback was.
		videoPausePosition = videoView.getCurrentPosition();
		videoControllerView.progressBar.setEnabled(false);
		countdownTimerTextView
				.setLayoutParams(getTimerPosition(xAdSlotConfiguration));
		countdownTimerTextView.bringToFront();
		countdownTimerTextView.setVisibility(View.VISIBLE);
		skipButton.setVisibility(View.INVISIBLE);
		countdownTimerTextView
				.setText(XUtility.convertIntToHHSS(skipOffsetValue - 1)
						+ "  ");
		skipOffsetValue--;
		
		if (skipOffsetValue <= 0) {
			countdownTimerTextView.setText("");
			if(XUtility.isNullOrEmpty(parsedSkipOffset) == false) {
				skipButton.setVisibility(View.VISIBLE);
				skipButton.bringToFront();
				videoControllerView.progressBar.setEnabled(true);
			}
		}
	}

	/**
	 * Interstitial tick, reported through updateCountdownTimerListener. It shows skipOffsetValue
	 * before decrementing, so 5 shows 5 down to 0, and onDisplayCloseButton is called on every
	 * tick once the value drops below 0, one tick later than the pre-roll skip button.
	 */
	private void updateVastInterstitialCountdownTimer() {
		videoPausePosition = videoView.getCurrentPosition();

		if (updateCountdownTimerListener != null) {
            videoControllerView.progressBar.setEnabled(false);
			updateCountdownTimerListener.onUpdateCountdownTimer(XUtility.convertIntToHHSS(skipOffsetValue));
		}
		skipOffsetValue--;

		if (skipOffsetValue < 0) {
			videoControllerView.progressBar.setEnabled(true);
			if (updateCountdownTimerListener != null) {
				updateCountdownTimerListener.onDisplayCloseButton();
			}
		}
	}

	/* XVideo member methods */

	/**
     *
     * @param videoAdListener VideoAdListener to receive the callback
	 * @param adListener AdListener to receive the callback
	 * @param adClickListener AdClickListener to receive the callback
	 */
	public XVideoAdController(IVideoAd videoAdListener,
			IReceiveAd adListener, IAdClickListener adClickListener) {
		this.videoAdListener = videoAdListener;
		this.adListener = adListener;
		this.adClickListener = adClickListener;
		// The default slot configuration serves pre-rolls; showInterstitialVideoAd replaces it
		// with the one passed in.
		xAdSlotConfiguration = new XAdSlotConfiguration();
	}

	@Override
	public boolean canPause() {
		return true;
	}

	@Override
	public boolean canSeekBackward() {
		return true;
	}

	@Override
	public boolean canSeekForward() {
		return true;
	}

	public XAdSlotConfiguration getAdSlotConfiguration() {
		return xAdSlotConfiguration;
	}

	@Override
	public int getBufferPercentage() {
		return 0;
	}

	@Override
	public int getCurrentPosition() {
		return videoView.getCurrentPosition();
	}

	@Override
	public int getDuration() {
		return videoView.getDuration();
	}

	/**
	 * Starts playback of linearAdModel. It restores the original view id before anything anchors
	 * to it, creates the tracker before playPrerollAd so that the start ping goes out, and builds
	 * the control bar, without which onPrepared attaches nothing. On any exception it reports
	 * xAdFailed and resets.
	 */
	protected void initializeVideoPlayer() {
		XLogUtil.i(TAG, "initializeVideoPlayer");
		try {
			videoView.setId(originalVideoId);
            adTracker = new XAdTracker(xAdSlotConfiguration);
			playPrerollAd();
			isMute = false;
			isVideoProgressShouldBeChecked = true;

			videoControllerView = new XVideoControllerView(context,
					videoView.getId(), relativeLayout);
			videoControllerView.setId(10014);

		} catch (Exception e) {
			String errorString = "Exception occurred while initializing video player - "
					+ e.getMessage();
			XLogUtil.e(TAG, errorString);

			if (adListener != null) { 
			adListener.xAdFailed(null, new XAdException(errorString)); }

			resetVideoView();
			return;
		}
		// Runs every 50 ms while isVideoProgressShouldBeChecked holds, and only reschedules until
		// onPrepared sets videoLength. Positions are whole seconds: at 3400 ms currentPosition is
		// 3, which ticks the countdown if updateCounter is still 2.
		videoProgressCheckerRunnable = new Runnable() {

			@Override
			public void run() {
				if (videoLength > 0) {
					int currentPosition = getCurrentPosition() / 1000;
					if (currentPosition > updateCounter) {
						if (isVastInterstitial) {
							updateVastInterstitialCountdownTimer();
						} else {
							updatePrerollCountdownTimer();
						}
					}
					trackQuartileEvents(currentPosition);
				}
				// Rescheduling is the last step, so clearing the flag from any path ends the loop
				// on its next run.
				if (isVideoProgressShouldBeChecked) {
					handler.postDelayed(videoProgressCheckerRunnable,
							VIDEO_PROGRESS_TIMER_CHECKER_DELAY);
				}
			}
		};
		handler.post(videoProgressCheckerRunnable);
	}

	@Override
	public boolean isFullScreen() {
		return isFullscreen;
	}

	@Override
	public boolean isMute() {
		return isMute;
	}

	@Override
	public boolean isPaused() {
		return isPaused;
	}

	@Override
	public boolean isPlaying() {
		return videoView.isPlaying();
	}

	@Override
	public void mute() {
		// mediaPlayer is set in onPrepared, so muting before preparation does nothing.
		if (mediaPlayer != null && isSkipped == false) {
			XLogUtil.d(TAG, "Muting video");
			isMute = true;
			mediaPlayer.setVolume(0f, 0f);

			if (adTracker != null) {
				adTracker.pingOnBackgroundThread(
						XUtility.getVastEventURLList(
								linearAdModel.getTrackingEventArrayList(),
                                "mute"), context);
			}
			if (videoAdListener != null) {
				videoAdListener.onMuteVideo();
			}
			XLogUtil.d(TAG, "Video Muted");
		}
	}

	/* View.onClickListener methods */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		XLogUtil.i("onClick", "onClick id " + id);

		// Skip button id from initializeCloseButton. The skip ping and onVideoSkip go out before
		// resetVideoView drops the tracker and the listener.
		if (id == 10011) {
			isSkipped = true;

			if (adTracker != null) {
				adTracker.pingOnBackgroundThread(
						XUtility.getVastEventURLList(
								linearAdModel.getTrackingEventArrayList(),
                                "skip"), context);
			}
			if (videoAdListener != null) {
				videoAdListener.onVideoSkip(getCurrentPosition());
			}
			resetVideoView();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		handleAdFinishScenario();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * Can run more than once, for example after the surface is recreated. The first pass attaches
	 * controls and gestures, reads the duration, derives the skip offset and sends impressions.
	 * After a browser visit it only reattaches the controls, adding one second back to
	 * skipOffsetValue instead of recomputing it, and sends no second impression.
	 */
	@Override
	public void onPrepared(MediaPlayer mp) {
		
		
		try {
			XLogUtil.d(TAG, "onPrepared ");
			mediaPlayer = mp;
			// A prepared callback that arrives before initializeVideoPlayer built the bar, or
			// after a reset nulled it, is ignored.
			if (videoControllerView == null) {
				return;
			}
			if (isFromBrowser == false ) {
				videoControllerView.setMediaPlayer(this);
				videoControllerView.setAnchorView(relativeLayout, this);
				videoView.setOnTouchListener(this);
				mDetector = new GestureDetectorCompat(context, this);
				mDetector.setOnDoubleTapListener(this);
				videoControllerView.show();
				videoView.bringToFront();
				videoControllerView.bringToFront();
				videoLength = videoView.getDuration();
				videoView.setBackgroundColor(Color.TRANSPARENT);

				calculateSkipOffset();

				videoControllerView.pause.setImageDrawable(Drawables.PAUSE.decodeImage(context));
				videoControllerView.requestLayout();

				
				trackImpressionURL();
				XLogUtil.d(TAG, "onPrepared skipOffsetValue " + skipOffsetValue);

            } else {
				skipOffsetValue += 1;
				videoControllerView.setMediaPlayer(this);
				videoControllerView.show();
				if (videoControllerView.pause == null) {
					return;
                }
				videoControllerView.pause
						.setImageDrawable(Drawables.PAUSE
								.decodeImage(context));
				videoControllerView.requestLayout();

			}
		} catch (Exception e) {
			e.printStackTrace();
			String errorString = "Exception occurred while preparing video player - "
					+ e.getMessage();
			XLogUtil.e(TAG, errorString);
			resetVideoView();

			if (adListener != null) {
				adListener.xAdFailed(videoView, new XAdException(errorString));
			}
			return;
		}

	}

	/**
	 * Pauses, which also sends a pause ping, and arms the 20 second dismissal.
	 */
	@Override
	public void onScreenDisplayOff() {
		isScreenDisplayOff = true;
		XLogUtil.i("", "onScreenDisplayOff");
		if (videoView != null && videoControllerView != null) {
			pause();
		}
		scheduleVideoDismissTask();
	}

	/**
	 * Cancels the dismissal but leaves the video paused, switching the button to the play icon so
	 * the user restarts playback.
	 */
	@Override
	public void onScreenDisplayOn() {
		XLogUtil.i("", "onScreenDisplayOn");
		if (videoView != null && videoControllerView != null) {
			videoControllerView.pause.setImageDrawable(Drawables.PLAY
					.decodeImage(context));
		}
		isScreenDisplayOff = false;
		cancelVideoDismissTask();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	/**
	 * Acts only while adTracker exists, that is between initializeVideoPlayer and a reset. It
	 * sends click tracking, and when the ad has a click-through it pauses, saves the position and
	 * opens the external or the in-app browser according to the slot setting. It returns false in
	 * every case.
	 */
	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		
		
		if (adTracker != null) {
			if (videoAdListener != null) {
				videoAdListener.onVideoClick(e);
			}
			XLogUtil.i(TAG, "on Single Tap Confirmed");

			adTracker.pingOnBackgroundThread(
					XUtility.getVastClickURLList(), context);

			try {
				if (linearAdModel.getVideoClicksArrayList() != null
						&& linearAdModel.getVideoClicksArrayList().size() > 0) {
					if (videoView.isPlaying()) {
						videoView.pause();
					}
					videoPausePosition = getCurrentPosition();
					XLogUtil.d("onTouch",
							"On Video Click isOpenInExternalBrowser "
									+ xAdSlotConfiguration
											.isOpenInExternalBrowser());
					if (xAdSlotConfiguration.isOpenInExternalBrowser()) {
						openInExternalBrowser(linearAdModel.getVideoClicksArrayList().get(0).getClickThroughURL());
					} else {
						openInAppBrowser();
					}
				}
			} catch (Exception ex) {
				XLogUtil.e(TAG,
								"Exception occurred while clicking the video - "
										+ ex.getMessage());
				return false;
			}
		}
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Consumes every touch on the video and lets the gesture detector turn it into a confirmed
	 * single tap.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		mDetector.onTouchEvent(event);
		return true;
	}

	/**
	 * Pausing gives back audio focus so other apps' music can continue; start may take it again.
	 */
	@Override
	public void pause() {
		videoView.pause();
		resumeMusicFromOtherApps();
		isPaused = true;
		
		if (adTracker != null) {
			adTracker.pingOnBackgroundThread(
					XUtility.getVastEventURLList(
							linearAdModel.getTrackingEventArrayList(),
                            "pause"), context);
		}
		
		if (videoAdListener != null) {
			videoAdListener.onVideoPause(getCurrentPosition());
		}
	}

	/*Public API to request the preroll video ad.*/
	public void requestPrerollAd(Context context, VideoView videoView,
			RelativeLayout rootView, String publisherId, String placementId,
			String supplyAdId, String size, String extroParams) {

	 
			try {
				// Saves the video's id and params before anything changes them, then builds the
				// skip and countdown views and the callbacks so that they exist when xAdLoaded
				// arrives. The ad id gets an "@" prefix before the request, and the screen
				// receiver is registered after it. Any exception is reported through xAdFailed.
				this.context = context;
				this.videoView = videoView;
				this.relativeLayout = rootView;
				this.isVastInterstitial = false;

				isSkipped = false;
                this.isFromBrowser = false;
				this.originalVideoId = videoView.getId();
				this.originalLayoutParams = (LayoutParams) videoView.getLayoutParams();

				initializeCloseButton();

				initializeCountdownTextView();

				handlePrerollCallbacks();

				mXAdManager = new XAdManager(context, this, null, PLACEMENT_TYPES.PREROLL, xAdSlotConfiguration, null);
				supplyAdId = "@" + supplyAdId;
				mXAdManager.sendAdRequest(publisherId, placementId, supplyAdId,
						size, extroParams, 2);

				registerForBroadCast();

			} catch (Exception e) {
				String errorString = "An Exception occurred while initiating preroll request - "
						+ e.getMessage();
			XLogUtil.e(TAG, errorString);
			if (adListener != null) { 
			adListener.xAdFailed(null, new XAdException(errorString)); 
			}
			}
	
		
	}

	/**
	 * Puts back the params captured in requestPrerollAd or before the last expansion to full
	 * screen.
	 */
	protected void resetVideoLayoutParams() {
		try {
			XLogUtil.d(TAG,
					"Resetting layout parameters of videoview :"
							+ originalLayoutParams.width);
			if (originalLayoutParams != null) {
				videoView.setLayoutParams(originalLayoutParams);
			}
			refreshVideoViewLayout();
		} catch (Exception e) {
			XLogUtil.e(
					TAG,
					"Exception occurred while restoring the original layout parameters of videoView: "
							+ e.getMessage());
		}
	}

	/**
	 * Only pings and reports; it does not move playback, and it does nothing while the video is
	 * paused. The current position is passed for both arguments.
	 */
	@Override
	public void rewind() {
		if (videoView.isPlaying()) {
			if (adTracker != null) {
				adTracker.pingOnBackgroundThread(
						XUtility.getVastEventURLList(
								linearAdModel.getTrackingEventArrayList(),
                                "rewind"), context);
			}
			if (videoAdListener != null) {
				videoAdListener.onVideoPlayerRewind(getCurrentPosition(),
						getCurrentPosition());
			}
		}
	}

	@Override
	public void seekTo(int i) {
		videoView.seekTo(i);
	}

    public void setUpdateCountdownTimerListener(IUpdateCountdownTimerListener updateCountdownTimerListener) {
        this.updateCountdownTimerListener = updateCountdownTimerListener;
    }

	/**
	 * Interstitial setup for an ad already in XCaching. It wires the same VideoView callbacks as
	 * the pre-roll but creates no skip or countdown views; updateCountdownTimerListener takes
	 * their role. With a cached linear ad, it asks adListener whether to show it, passing the
	 * chosen media URL, and then either resets or starts the player. With no cached ad it only
	 * wires the callbacks.
	 */
	protected void showInterstitialVideoAd(final Context context,
			final VideoView videoView, final RelativeLayout rootView, PLACEMENT_TYPES placementType,
			XAdSlotConfiguration xAdSlotConfiguration) {

		this.originalVideoId = videoView.getId();
		this.placementType = placementType;
		this.context = context;
		this.videoView = videoView;
		this.relativeLayout = rootView;
		this.xAdSlotConfiguration = xAdSlotConfiguration;
		this.isVastInterstitial = true;

		isSkipped = false;
        this.isFromBrowser = false;

		this.videoView.setOnCompletionListener(this);
        this.videoView.getHolder().addCallback(new SurfaceHolder.Callback() {

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format,
                                       int width, int height) {
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                XLogUtil.d(TAG, "requestPrerollAd surfaceCreated ");
                XLogUtil.d(TAG, "Has returned from browser? " + isFromBrowser);
                if (isFromBrowser == true) {
                    if(adClickListener != null) {
                        adClickListener.onBrowserClose(null);
                        XLogUtil.d(TAG, "onBrowserClose");

                    }

                    if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
                        isFromBrowser = false;
                        if (videoAdListener != null) {
                            videoAdListener.onPrerollAdFinished();
                            XLogUtil.d(TAG, "onPrerollAdFinished");
                        }
                        XVideoAdController.this.videoView.setOnPreparedListener(null);
                        XVideoAdController.this.videoView.getHolder().removeCallback(this);
                    } else {
                        resumeVideoAd();
                    }
                } else {
                    resumeVideoAd();
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                XLogUtil.d(TAG, "requestPrerollAd surfaceDestroyed ");
                resumeMusicFromOtherApps();
                if (getAdSlotConfiguration().shouldDismissVideoAdOnClick()) {
                    XCaching.getInstance().clear();
                }
            }
        });
        this.videoView.setOnPreparedListener(this);
        this.videoView.setOnErrorListener(new OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer player, int what, int extra) {
                XLogUtil.e(TAG, "onError what:" + what);
                XLogUtil.e(TAG, "onError extra:" + extra);
                handleAdFinishScenario();
                return true;
            }
        });

        if (XCaching.getInstance().linearAdModelArrayList != null && XCaching.getInstance().linearAdModelArrayList.size() > 0) {
            this.linearAdModel = XCaching.getInstance().linearAdModelArrayList.get(0);
            boolean shouldDisplayAd = true;
            if (adListener != null) {
                this.linearAdModel = XCaching.getInstance().linearAdModelArrayList.get(0);
                int width = videoView.getWidth();
                if (width == 0) {
                    width = XDeviceInformation.getScreenWidth(this.context);
                }
                Uri uri = Uri.parse(XUtility.getVASTVideoURL(
                        this.linearAdModel.getMediaFilesArrayList(), XUtility.getPixelSize(this.context, width)));
                shouldDisplayAd = adListener.xAdShouldDisplay(videoView, null, uri.toString());
            }

            if (!shouldDisplayAd) {

                resetVideoView();
            } else {
                initializeVideoPlayer();
            }
        }
	}

	/**
	 * Takes audio focus if music is playing, then starts the video. isPaused selects the event:
	 * after pause() it is resume, otherwise start, so the first play from playPrerollAd counts as
	 * start.
	 */
	@Override
	public void start() {
		
		pauseMusicFromOtherApps();
		
		videoView.start();
		
		if (isPaused()) {
			if (adTracker != null) {
				adTracker
						.pingOnBackgroundThread(
								XUtility.getVastEventURLList(
										linearAdModel.getTrackingEventArrayList(), "resume"),
										context);
			}
			if (videoAdListener != null) {
				videoAdListener.onVideoResume(getCurrentPosition());
			}
		} else {
			if (adTracker != null) {
				adTracker
						.pingOnBackgroundThread(
								XUtility.getVastEventURLList(
										linearAdModel.getTrackingEventArrayList(), "start"),
										context);
			}
			if (videoAdListener != null) {
				videoAdListener.onVideoPlay();
			}
		}
		isPaused = false;
	}

	@Override
	public void toggleFullScreen() {

		XLogUtil.d("toggleFullScreen", "toggleFullScreen W & H " +videoView.getWidth()+" & "+videoView.getHeight());
		XLogUtil.d("toggleFullScreen", "toggleFullScreen DW & DH " + XDeviceInformation.getScreenWidth(context) + " & "
				+ XDeviceInformation.getScreenHeight(context, placementType));
		// Switches between full screen and the saved layout according to isFullscreen.
		if (isFullscreen) {
			collapseVideoView();
		} else {
			expandVideoToFullScreen();
		}
	}

	@Override
	public void unMute() {
		if (mediaPlayer != null && isSkipped == false) {
			XLogUtil.d(TAG, "Unmuting video");
			isMute = false;
			mediaPlayer.setVolume(1f, 1f);

			
			if (adTracker != null) {
				adTracker
						.pingOnBackgroundThread(
								XUtility.getVastEventURLList(
										linearAdModel.getTrackingEventArrayList(), "unmute"),
										context);
			}
			if (videoAdListener != null) {
				videoAdListener.onUnMuteVideo();
			}
			XLogUtil.d(TAG, "Video Unmuted");
		}
	}

	@Override
	public void xAdFailed(View errorView, XAdException e) {

		// Mediation is checked only to log that pre-rolls can't use it. The failure then goes to
		// adListener, and the video listener is told that the ad finished.
		if (placementType != PLACEMENT_TYPES.INTERSTITIAL && canMediate(this
				.getAdSlotConfiguration())) {
			XLogUtil.e(TAG, "Mediation is currently not supported for Pre-roll ads.");
		}

		unregisterReceiver();
		if (adListener != null) {
			adListener.xAdFailed(errorView, e);
		}
		if (videoAdListener != null) {
			videoAdListener.onPrerollAdFinished();
		}
	}

	@Override
	public void xAdLoaded(final View bannerView) {

		 // Runs on the handler thread. It takes the first cached linear ad, gives adListener
		 // xAdLoaded and a chance to refuse through xAdShouldDisplay, then starts the player and
		 // lets XAdManager send its tracking. An empty cache only unregisters the receiver.
		 handler.post(new Runnable() {
				@Override
				public void run() {
		if (XCaching.getInstance().linearAdModelArrayList != null && XCaching.getInstance().linearAdModelArrayList.size() > 0) {
			XLogUtil.i("VIDEO", "Video Ad Loaded");

				linearAdModel = XCaching.getInstance().linearAdModelArrayList.get(0);

				boolean shouldDisplayAd = true;
				if (adListener != null) {
					adListener.xAdLoaded(bannerView);
					linearAdModel = XCaching.getInstance().linearAdModelArrayList.get(0);
					if (videoView.getWidth() == 0) {
						XDeviceInformation.getScreenWidth(context);
					}
					shouldDisplayAd = adListener.xAdShouldDisplay(videoView, null, null);
				}

				if (!shouldDisplayAd) {
					resetVideoView();
				} else {

					initializeVideoPlayer();
					mXAdManager.handleTrackingRequest();
				}
			} else {
				unregisterReceiver();
			}
		}
		});
	}

	@Override
	public boolean xAdShouldDisplay(View bannerView, WebView webView, String url) {
		// The ad manager's display check always passes; the host app decides in the xAdLoaded
		// path.
		return true;
	}
}
