/*
 * Answers MRAID device-feature queries for an ad web view and launches video playback. Each
 * feature check runs at most once per instance: the answer is stored in a nullable Boolean on the
 * first call and reused after that. isSupported maps a feature enum value to the matching check
 * and returns false for any value it does not handle. The feature-support handler is read and
 * written under the instance lock.
 */
package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.appnexus.oas.mobilesdk.listeners.IMRAIDStateListener;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class XMraidDeviceFeatures {
	private final Context context;
	/**
	 * Each nullable cache means "not yet checked" while null. Once set, it keeps its value for the
	 * life of this object, so a permission change after the first call is not seen.
	 */
	private Boolean isCalendarSupport = null;
	private Boolean isInlineVideoSupport = null;
	private Boolean isPhoneSupport = null;
	private Boolean isPictureSupport = null;
	private Boolean isSmsSupport = null;
	private String TAG = getClass().getSimpleName();
	
	/**
	 * Reference to the object which can provide callback for feature support to the external handler.
	 */
	IMRAIDStateListener.FeatureSupportHandler featureSupportHandler;
	final XMraidWebView xMraidWebView;
	private SimpleDateFormat dateFormat = null;

	public XMraidDeviceFeatures(Context context, XMraidWebView webView) {
		this.context = context;
		this.xMraidWebView = webView;
	}

	/**
	 * Takes an MRAID-style ISO-8601 standard date string and converts it a
	 * 64-bit long date. Accurate to the minute. Falls back to the current
	 * time if the string cannot be parsed.
	 */
	private Long parseDateString(String input) {
		// SimpleDateFormat keeps parse state inside the instance, so the one shared format is
		// created lazily and used only under this lock.
		synchronized (this) {
			try {
				if (dateFormat == null) {
					// The pattern expects date, 'T', hours and minutes, then a numeric zone offset
					// such as -0700. Seconds are not parsed.
					dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mmZ");
				}
				Date date = dateFormat.parse(input);
				return date.getTime();
			} catch (Exception e) {
				XLogUtil.d(TAG, "Device Features exception parsing in date :" + e.getMessage());
				return System.currentTimeMillis();
			}
		}
	}

	/**
	 * This method return true only if both the calender read/write permission
	 * available for the application
	 */
	public boolean calendarSupport() {
		if (isCalendarSupport == null) {
			// This is true only when both WRITE_CALENDAR and READ_CALENDAR are granted. If only
			// one is granted, the result is false.
			isCalendarSupport = (context.checkCallingOrSelfPermission(Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED && context.checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED);
		}
		XLogUtil.d(TAG, "calendarSupport():"+isCalendarSupport);
		return isCalendarSupport;
	}

	public IMRAIDStateListener.FeatureSupportHandler getFeatureSupportHandler() {
		synchronized (this) {
			return featureSupportHandler;
		}
	}

	public boolean inlineVideoSupport() {
		if (isInlineVideoSupport == null) {
			// HONEYCOMB is API level 11, so any device at that level or newer reports inline video
			// as supported.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				isInlineVideoSupport = true;
			} else {
				isInlineVideoSupport = false;
			}
		}
		return isInlineVideoSupport;
	}

	public boolean isSupported(XMraidConfiguration.FEATURES feature) {
		boolean isFetureSupported = false;
		switch (feature) {
		case TEL:
			isFetureSupported = phoneSupport();
			break;
		case SMS:
			isFetureSupported = smsSupport();
			break;
		case CALENDAR:
			isFetureSupported = calendarSupport();
			break;
		case STORE_PICTURE:
			isFetureSupported = storePictureSupport();
			break;
		case INLINE_VIDEO:
			isFetureSupported = inlineVideoSupport();
			break;
		default:
			isFetureSupported = false;
			break;
		}
		return isFetureSupported;
	}

	public boolean phoneSupport() {
		if (isPhoneSupport == null) {
			isPhoneSupport = context.checkCallingOrSelfPermission(Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
		}
		XLogUtil.d(TAG, "phoneSupport():"+isPhoneSupport);
		return isPhoneSupport;
	}

	public String playVideo(String videoId) {
		String error = null;
		// A string with no scheme yields a null scheme, which isWebScheme rejects.
		Uri videoUri = Uri.parse(videoId);
		// Only http and https URIs are handed on, matched case-insensitively. Anything else
		// returns a message and starts nothing.
		if (!isWebScheme(videoUri.getScheme())) {
			return "Unsupported video URI scheme, skipping...";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, videoUri);
		// resolveActivity returns null when no installed activity handles the intent. Checking
		// first avoids the exception startActivity would throw in that case.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			error = "No video playback handler found, skipping...";
		}
		// A null return means playback was started. A non-null return is the reason it was
		// skipped.
		return error;
	}

	private static boolean isWebScheme(String scheme) {
		return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
	}

	public void setFeatureSupportHandler(IMRAIDStateListener.FeatureSupportHandler featureSupportHandler) {
		synchronized (this) {
			this.featureSupportHandler = featureSupportHandler;
		}
	}

	public boolean smsSupport() {
		if (isSmsSupport == null) {
			isSmsSupport = context.checkCallingOrSelfPermission(Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED;
		}
		XLogUtil.d(TAG, "smsSupport():"+isSmsSupport);
		return isSmsSupport;
	}

	/**
	 * Assume for now that devices have the ability to store pictures.
	 */
	public boolean storePictureSupport() {
		if (isPictureSupport == null) {
			// This always caches true. No permission or storage check is made.
			isPictureSupport = true;
		}
		XLogUtil.d(TAG, "storePictureSupport():"+isPictureSupport);
		return isPictureSupport;
	}
}
