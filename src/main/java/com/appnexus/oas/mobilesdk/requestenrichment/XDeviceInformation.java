package com.appnexus.oas.mobilesdk.requestenrichment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ReceiverCallNotAllowedException;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.State;
import android.os.BatteryManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.Window;
import android.view.WindowManager;

import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidConfiguration;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Static methods share process-wide cached fields across all callers and contexts, while the
 * instance methods read the telephonyManager field that the constructor takes from its context.
 */
public class XDeviceInformation {

	private TelephonyManager telephonyManager;

    private static final String TAG = "XSDeviceInformation";

    private static String DEVICE_ID = null;
    private static TelephonyManager TELEPHONY_MANAGER = null;
    /**
     * The last battery broadcast read, fetched anew on each call.
     */
    private static Intent BATTERY_INTENT = null;

    public XDeviceInformation(final Context context) {
        telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static int devicePixelToMraidPoint(final int devicePixel, final Context context) {
        // For example, 300 px at density 2.0 gives 150 points, and 100 px at density 1.5 rounds
        // 66.67 up to 67.
        return Math.round(devicePixel / context.getResources().getDisplayMetrics().density);
    }

    public static int getBatteryLevel(final Context context) {
        try {
            final IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            // A null receiver only fetches the last sticky battery broadcast without
            // registering anything; the application context is used because registering from
            // some contexts throws ReceiverCallNotAllowedException.
            BATTERY_INTENT = context.getApplicationContext().registerReceiver(null, ifilter);
        } catch (ReceiverCallNotAllowedException e) {
            XLogUtil.w(TAG, "Skipping start of phone status receivers from start interstitial.");
            BATTERY_INTENT = null;
            // On that failure a full charge is reported.
            return 100;
        }
        final float batteryLevel = BATTERY_INTENT.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        final float batteryScale = BATTERY_INTENT.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        // With level 45 and scale 100 this gives 45; the cast truncates, so 99.9 percent reports
        // 99.
        return (int)(100 * (batteryLevel / batteryScale));
    }

    public static float getDensity(final Context context) {
        return getMetrics(context).density;
    }

    public static int getDensityDpi(final Context context) {
        return getMetrics(context).densityDpi;
    }

    public static String getDeviceId(final Context context) {
        // After the first success the value is cached; if getDeviceId throws SecurityException the
        // field stays null, so null is returned and the next call retries.
        if (null == DEVICE_ID) {

            if (TELEPHONY_MANAGER == null) {
                try {
                    TELEPHONY_MANAGER = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                } catch (Exception e) {
                    // If the service lookup throws, the literal "android_id" is cached and
                    // returned on every later call.
                    DEVICE_ID = "android_id";
                    return DEVICE_ID;
                }
            }

            try {
                DEVICE_ID = TELEPHONY_MANAGER.getDeviceId();
            } catch (SecurityException e) {
                XLogUtil.w(TAG, "DEVICE_ID could not be retrieved.");
            }
        }
        return DEVICE_ID;
    }

    @SuppressLint("NewApi")
    private static DisplayMetrics getMetrics(final Context context) {
        final DisplayMetrics metrics = new DisplayMetrics();
        final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // From API 17 the real size including system decoration areas is used; older versions
        // report the size available to the app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            wm.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            wm.getDefaultDisplay().getMetrics(metrics);
        }
        return metrics;
    }

    @SuppressLint("NewApi")
	public static int getScreenHeight(Context context, XMraidConfiguration.PLACEMENT_TYPES placement) {
        // Zero means no measurement was possible, either because the context is not an Activity or
        // because the content view has no height yet, and it triggers the display-metrics fallback
        // below.
        int heightPixels = 0;
        if (context instanceof Activity) {
            Activity containerActivity = (Activity) context;
            heightPixels = containerActivity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getHeight();
            // On API 10 and below, a fixed status bar estimate based on density is subtracted.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
                heightPixels -= getStatusBarHeight(context);
            }
            try {
                // For interstitials with an action bar, the theme's action bar height is added;
                // any failure is logged and leaves the height unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && placement == XMraidConfiguration.PLACEMENT_TYPES.INTERSTITIAL
                            && ((Activity) context).getActionBar() != null) {
                    TypedArray typedArray = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.actionBarSize });
                    int actionBarHeight = (int) typedArray.getDimension(0, 0);
                    typedArray.recycle();
                    XLogUtil.d(TAG, "actionbar height: " + actionBarHeight);
                    heightPixels += actionBarHeight;
                }
            } catch (Exception e) {
                XLogUtil.w(TAG, "Couldn't factor actionbar height: " + e.getMessage());
            }
        }
        if (heightPixels == 0) {
            // For example, a 1920 px tall display at 480 dpi gives 1920 - 75 = 1845.
            heightPixels = getMetrics(context).heightPixels - getStatusBarHeight(context);
        }
        return heightPixels;
    }

    /**
     * Gets the Layout height of the view in dp
     * @param context activity context
     * @return the height of Layout in dp
     */
    public static int getScreenLayoutHeight(Context context) {
        int layoutHeight = 0;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            layoutHeight = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getLayoutParams().height;
        }
        // Only zero triggers the fallback; any other layout-params value is returned unchanged.
        if (layoutHeight == 0) {
            // The fallback converts the display height minus the status bar estimate from pixels
            // to dp.
            layoutHeight = XUtility.getExpandedSizeInDP(context,getMetrics(context).heightPixels - getStatusBarHeight(context));
        }
        XLogUtil.d(TAG, "getLayoutHeight: " + layoutHeight);
        return layoutHeight;
    }

    /**
     * Gets the layout width of the view in dp
     * @param context the activity context
     * @return the width of layout in dp
     */
    public static int getScreenLayoutWidth(Context context) {
        int layoutWidth = 0;
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            layoutWidth = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getLayoutParams().width;
        }
        if (layoutWidth == 0) {
            layoutWidth = XUtility.getExpandedSizeInDP(context,getMetrics(context).widthPixels);
        }
        XLogUtil.d(TAG, "getLayoutWidth: " + layoutWidth);
        return layoutWidth;
    }

    public static int getScreenOrientation(Context context) {
        return context.getResources().getConfiguration().orientation;
    }

    public static int getScreenWidth(Context context) {
        int width = 0;
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            width = activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT).getWidth();
        }
        // The content view reports zero width before layout, so the display width is used instead.
        if (width == 0) {
            width = getMetrics(context).widthPixels;
        }
        return width;
    }

    private static int getStatusBarHeight(Context context) {
        int dpi = getDensityDpi(context);
        int statusBarHeight;
        // These are pixel estimates per density bucket; any density not listed, for example 213 or
        // 400 dpi, gets 25, the 160 dpi value.
        switch (dpi) {
            case DisplayMetrics.DENSITY_LOW: //120
            statusBarHeight = 19;
            break;
            case DisplayMetrics.DENSITY_HIGH: //240
            statusBarHeight = 38;
            break;
            case DisplayMetrics.DENSITY_XHIGH: //320
            statusBarHeight = 50;
            break;
            case 480: //DisplayMetrics.DENSITY_XXHIGH = 480;
            statusBarHeight = 75;
            break;
            case 640: //DisplayMetrics.DENSITY_XXXHIGH = 640;
            statusBarHeight = 100;
            break;
            case DisplayMetrics.DENSITY_DEFAULT: //160
                default:
                    statusBarHeight = 25;
                    break;
                }
        XLogUtil.d(TAG, "Status Bar height "+statusBarHeight);
        return statusBarHeight;
    }

    @SuppressLint("InlinedApi")
    public static boolean is4G(final Context context) {
        // Wi-Fi takes precedence, so a connected or connecting Wi-Fi reports false even while LTE
        // is present.
        if (isWifi(context))
            return false;
        // The LTE check is done only from API 11; below that this method always returns false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {

            if (TELEPHONY_MANAGER == null) {
                TELEPHONY_MANAGER = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            }

            if (TELEPHONY_MANAGER.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE) {
                return true;
            }
            return false;
        }
        return false;
    }

    public static boolean is3G(final Context context) {
        if (isWifi(context))
            return false;
        if (TELEPHONY_MANAGER == null) {
            TELEPHONY_MANAGER = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        }
        
        // LTE is excluded so that is3G and is4G never both return true for the same network type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB &&
                TELEPHONY_MANAGER.getNetworkType() == TelephonyManager.NETWORK_TYPE_LTE)
            return false;

        // Any network type other than unknown, GPRS or EDGE counts as 3G.
        switch (TELEPHONY_MANAGER.getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
                return false;
        }
        return true;
    }

    /**
     * Will return true if phone is online. If checking the network state
     * throws an exception, it is caught and the phone is assumed to be online.
     * 
     * @param context
     * @return true if online or if the state can't be determined, else false.
     */
    public static boolean isOnline(Context context) {
        // Check if we have the accesses to the needed permission
        boolean lacksAccessNetworkState = (context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                        context.getPackageName()) != PackageManager.PERMISSION_GRANTED);

        // If we don't have the permission, we print out a warning in the log
        // and assume a connection. Otherwise, we can actually check for a
        // connection.
        if (lacksAccessNetworkState) {
            // This branch runs when ACCESS_NETWORK_STATE is not granted.
            XLogUtil
                    .w(TAG,
                            "Access Network State not granted in Manifest - assuming ONLINE.");
        } else {
            ConnectivityManager conMan = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            try {
                // A connecting state counts as online for both mobile and Wi-Fi; if getNetworkInfo
                // returns null for a missing radio, the resulting exception leads to true.
                return conMan.getNetworkInfo(
                        ConnectivityManager.TYPE_MOBILE).getState() == State.CONNECTED
                        || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                                .getState() == State.CONNECTED
                        || conMan.getNetworkInfo(
                                ConnectivityManager.TYPE_MOBILE).getState() == State.CONNECTING
                        || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                                .getState() == State.CONNECTING;
            } catch (Exception e) {
                XLogUtil.w(TAG,
                        "Exception in getNetworkInfo - assuming ONLINE.");
                return true;
            }

        }
        return true;
    }

    public static boolean isPortrait(Context context) {
        WindowManager winManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = winManager.getDefaultDisplay().getRotation();
        // The result depends on rotation from the display's natural orientation, not on the
        // current width and height.
        return rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180;
    }

    public static boolean isWifi(Context context) {
        // Check if we have the accesses to the needed permission
        boolean hasAccessNetworkState = (context.getPackageManager()
                .checkPermission(Manifest.permission.ACCESS_NETWORK_STATE,
                        context.getPackageName()) == PackageManager.PERMISSION_GRANTED);

        // If we don't have the permission, we print out a warning in the log
        // and assume a mobile connection. Otherwise, we can actually check for
        // a wifi connection.
        if (!hasAccessNetworkState) {
            XLogUtil
                    .w(TAG,
                            "Access Network State not granted in Manifest - assuming mobile connection.");
            return false;
        }

        // Checking for Wifi
        ConnectivityManager conMan = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Connecting counts as Wi-Fi here as well as connected.
            return conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                    .getState() == State.CONNECTED
                    || conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
                            .getState() == State.CONNECTING;
        } catch (Exception e) {
            XLogUtil
                    .w(TAG,
                            "Exception in getNetworkInfo - assuming mobile connection.");
            return false;
        }

    }

    public static int mraidPointToDevicePixel(final int mraidPoint, final Context context) {
        // For example, 50 points at density 3.0 gives 150 px.
        return Math.round(mraidPoint * context.getResources().getDisplayMetrics().density);
    }

	/**
	 * Gets the Mobile Country Code portion of the network operator string.
	 * 
	 * @return a string representing the Mobile Country Code portion of the
	 *         network operator string, or empty string if not available.
	 */
	public String getMccCode(final String networkOperator) {
		if (networkOperator == null) {
			return "";
		}
		// Takes the first three characters, so "310260" gives "310" and getMncCode gives "260"; a
		// shorter string such as "31" gives "31" here and "" there.
		return networkOperator.substring(0, mncPortionLength(networkOperator));
	}

	/**
	 * Gets the Mobile Network Code portion of the network operator string.
	 * 
	 * @return a string representing the Mobile Network Code portion of the
	 *         network operator string, or empty string if not available.
	 */
	public String getMncCode(final String networkOperator) {

		if (networkOperator == null) {
			return "";
		}

		return networkOperator.substring(mncPortionLength(networkOperator));
	}

	public String getNetworkOperator() {
		String networkOperator = this.telephonyManager.getNetworkOperator();
		// For CDMA phones with a ready SIM, the SIM operator replaces the network operator.
		if ((telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA)
				&& (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)) {

			networkOperator = telephonyManager.getSimOperator();
		}
		return networkOperator;
	}

	/**
	 * Gets the total memory of the system in bytes, or -1 if it can't be read.
	 * 
	 */
	public long getTotalMemory() {
		final String path = "/proc/meminfo";
		try {
			final BufferedReader reader = new BufferedReader(new FileReader(
					path), 8 * 1024);

			// Only the first line is read, which has the form "MemTotal: 3809880 kB".
			String totalMemoryLine = reader.readLine();

			String[] components = totalMemoryLine.split("\\s+");
			for (final String content : components) {
				// Each token is logged with the whole line as the log tag.
				XLogUtil.i(totalMemoryLine, content + "\t");
			}

			// components[1] is the kB figure; for example, 3809880 kB times 1024 gives 3901317120
			// bytes.
			long initialMemory = Integer.valueOf(components[1]).intValue()
					* 1024L;
			reader.close();
			XLogUtil.d(TAG,
					"Initial Memory" + initialMemory);
			return initialMemory;
		} catch (final IOException e) {

			e.printStackTrace();
		}
		return -1;
	}

	public int mncPortionLength(final String networkOperator) {
		// Capping at the string length keeps substring in range for operator strings shorter than
		// three characters.
		return Math.min(3, networkOperator.length());
	}

	/**
	 * Returns the network operator code.
	 * 
	 */
	public String setCarrierName() {
		// Nothing is stored here; it only returns the getNetworkOperator value.
		return getNetworkOperator();
	}

	/**
	 * Returns the network operator code.
	 * 
	 */
	public String setIsoCountryCode() {
		// Nothing is stored here; it only returns the same operator code as getNetworkOperator.
		return getNetworkOperator();
	}
}
