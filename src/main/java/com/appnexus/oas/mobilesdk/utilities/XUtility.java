package com.appnexus.oas.mobilesdk.utilities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appnexus.oas.mobilesdk.admanager.XCaching;
import com.appnexus.oas.mobilesdk.configuration.XAdSlotConfiguration;
import com.appnexus.oas.mobilesdk.model.ClickTrackingModel;
import com.appnexus.oas.mobilesdk.model.LinearAdModel;
import com.appnexus.oas.mobilesdk.model.MediaFileModel;
import com.appnexus.oas.mobilesdk.model.TrackingModel;
import com.appnexus.oas.mobilesdk.model.VideoClickModel;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * General utility class.
 */
public class XUtility {

    private static String TAG = "XUtility";

    private static Method KITKAT_JS_METHOD = null;
    /**
     * Parameter types of WebView.evaluateJavascript(String, ValueCallback), used for the
     * reflective lookup.
     */
    private static final Class<?> KITKAT_JS_PARAMTYPES[] = new Class[]{String.class, ValueCallback.class};

    private static String USER_AGENT = null;

    /**
     * Convert number of seconds to MM:SS form and return it
     *
     * @param seconds - number of seconds
     * @return String in MM:SS form
     */
    public static String convertIntToHHSS(int seconds) {
        int hour;
        int minutes;
        // Whole hours are subtracted and not printed, so 3725 seconds gives "02:05".
        hour = seconds / 3600;
        minutes = (seconds - hour * 3600) / 60;
        seconds = seconds - (hour * 3600 + minutes * 60);
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Parse given string and convert to seconds
     *
     * @param timeStr Time in HH:MM:SS form
     * @return the number of seconds, or 0 if a part is not a number
     */
    public static int convertStringtoSeconds(String timeStr) {
        int seconds = 0;
        // Callers must pass exactly three colon-separated parts: "01:02:03" gives 3723. Only
        // NumberFormatException maps to 0; fewer parts throw out of the method.
        String[] timeArray = timeStr.split(":");
        try {
            int hr = Integer.parseInt(timeArray[0]);
            int min = Integer.parseInt(timeArray[1]);
            int sec = Integer.parseInt(timeArray[2]);
            seconds = (hr * 3600) + (min * 60) + (sec);
            return seconds;
        } catch (NumberFormatException e) {
            //Exception parsing--Ignore
            return 0;
        }
    }

    /**
     * Copies a resource bundled in the jar into the app's files directory.
     *
     * @param context
     * @param jarfileName name of the file to create
     * @param assetPath   path of the resource inside the jar
     * @return the path of the written file, or null on failure
     */
    public static String copyTextFromJarIntoAssetDir(Context context, String jarfileName, String assetPath) {

        String filePath = null;

        try {
            InputStream is = XUtility.class
                    .getResourceAsStream(assetPath);
            File dst = new File(context.getFilesDir(), jarfileName);
            XLogUtil.d(TAG, "MRAID js path: " + dst.getAbsolutePath());
            filePath = writeToDisk(is, dst, context);
        } catch (Exception e) {
            XLogUtil.d(TAG, "XUtility.copyTextFromJar - exception" + e.getMessage());
        }

        // Null when the resource is missing or any step of the copy fails.
        return filePath;
    }


    /**
     * Converts Device Pixel to MRAID Point
     *
     * @param pixels The number of pixels to convert
     * @return The resultant number of mRaid points
     */
    public static int devicePixelToMraidPoint(int pixels, Context context) {
        // Rounds to nearest: 301 px at density 2.0 gives 151.
        return Math.round(pixels / context.getResources().getDisplayMetrics().density);
    }

    /**
     * Injects a Javascript string into a WebView
     *
     * @param script     The Javascript to inject into the WebView
     * @param oasWebView The WebView to inject into
     */
    public static void evaluateJavascript(WebView oasWebView,
                                          String script) {

        // On KitKat and later, look up WebView.evaluateJavascript once via reflection
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && KITKAT_JS_METHOD == null) {
            try {
                KITKAT_JS_METHOD = Class.forName("android.webkit.WebView")
                        .getDeclaredMethod("evaluateJavascript", KITKAT_JS_PARAMTYPES);
                KITKAT_JS_METHOD.setAccessible(true);
                XLogUtil.i(TAG, "Running in KITKAT mode with new Chromium webview!");
            } catch (Exception e) {
                XLogUtil.e(TAG, "FATAL ERROR: Could not invoke Android 4.4 Chromium WebView method evaluateJavascript", e);
            }
        }

        // The "javascript:" prefix is used only on the loadUrl path; evaluateJavascript receives
        // the bare script.
        String jsCommand = "javascript:" + script;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            oasWebView.loadUrl(jsCommand);
        } else {
            try {
                // If the reflective lookup failed, KITKAT_JS_METHOD is still null, this invoke
                // throws and is logged, and the lookup is tried again on the next call. The null
                // callback discards the script's result.
                KITKAT_JS_METHOD.invoke(oasWebView, script, null);
            } catch (Exception e) {
                XLogUtil.e(TAG, "FATAL ERROR: Could not invoke Android 4.4 Chromium WebView method evaluateJavascript", e);
            }
        }
    }

    /*---------------------------------------------------------------------*/

    /**
     * Gets the size of an expanded web view in pixels
     *
     * @param context The context for device density information
     * @param width   The width of a device
     * @return The size of the width of an expanded web view in pixels
     */
    public static int getExpandedSizeInDP(Context context, int width) {
        float scale = XDeviceInformation.getDensity(context);
        // For these three densityDpi values the scale is forced to 2 instead of the device
        // density, so width 320 gives 640.
        if (XDeviceInformation.getDensityDpi(context) == 213 || XDeviceInformation.getDensityDpi(context) == 120
                || XDeviceInformation.getDensityDpi(context) == 160) {
            scale = 2;
        }
        return (int) (width * scale);
    }

    /*---------------------------------------------------------------------*/

    /**
     * This method extracts the file extension from the URL, i.e. the text
     * after the last '.'.
     *
     * @param fileName
     * @return file name extension, eg: "mp4", or "" if there is none
     */
    public static String getExtensionFromUrl(String fileName) {
        String extension = "";

        int i = fileName.lastIndexOf('.');
        if (i >= 0) {
            extension = fileName.substring(i + 1);
        }
        return extension;
    }

    /*-----------------------------------------------------------------------------*/
    public static String getLocal(String key) {
        Locale currentLocale = Locale.getDefault();
        String currentLocaleString = currentLocale.toString();
        // Field name is key + "_" + Locale.toString(), so key "close" in locale fr_FR looks up
        // "close_fr_FR". getField finds only public fields of XLocales.
        String fieldName = key + "_" + currentLocaleString;
        XLocales xl = new XLocales();
        Field LocaleField = null;
        try {
            LocaleField = xl.getClass().getField(fieldName);
            Object object = LocaleField.get(xl);
            return (String) object;
        } catch (NoSuchFieldException e) {
            // Fall back to the en_US text
            fieldName = key + "_" + "en_US";
            // A key that has no en_US field either falls through to the null return.
            try {
                LocaleField = xl.getClass().getField(fieldName);
                Object object = LocaleField.get(xl);
                return (String) object;
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (NoSuchFieldException e1) {
                e1.printStackTrace();
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // Null when neither field exists or a field cannot be read.
        return null;

    }

    /**
     * Converts a size from pixels to DP.
     *
     * @param context The context for device density information
     * @param size    The size in pixels
     * @return The converted size in DP
     */
    public static int getPixelSize(Context context, int size) {


        // The cast truncates: 301 px at density 2.0 gives 150.
        return (int) (size / XDeviceInformation.getDensity(context));
    }

    /**
     * Converts a size from DP to pixels.
     *
     * @param context The context for device density information
     * @param size    The size in DP
     * @return The converted size in pixels
     */
    public static int getSizeInDP(Context context, int size) {


        // The cast truncates: 75 at density 1.5 gives 112.
        return (int) (size *  XDeviceInformation.getDensity(context));
    }


    /**
     * Method for knowing the position of countdown timer at runtime
     *
     * @param adConfiguration
     * @return layout params placing the timer at the configured position
     */
    public static RelativeLayout.LayoutParams getTimerPosition(XAdSlotConfiguration adConfiguration) {
        RelativeLayout.LayoutParams relativeParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        switch (adConfiguration.getCountdownLabelPosition()) {
            case TOP_CENTER:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                relativeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case TOP_LEFT:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case TOP_RIGHT:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case BOTTOM_CENTER:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                relativeParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                break;
            case BOTTOM_LEFT:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case BOTTOM_RIGHT:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            // Any other position falls back to top-right, the same as TOP_RIGHT.
            default:
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
        }

        return relativeParam;
    }

    /**
     * Gets the user agent for this device
     *
     * @param context The context for getting the current user agent
     * @return The current user agent or a default
     */
    @SuppressLint("NewApi")
    public static String getUserAgent(Context context) {
        // Computed once per process and cached in USER_AGENT; later calls ignore the context.
        if (USER_AGENT == null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    // Before JELLY_BEAN_MR1 there is no static getDefaultUserAgent, so a temporary
                    // WebView is built only to read its settings and is then destroyed.
                    // DEFAULT_USER_AGENT is used only if this throws.
                    WebView oasWebView = new WebView(context);
                    USER_AGENT = oasWebView.getSettings().getUserAgentString();
                    oasWebView.destroy();
                } catch (Exception e) {
                    USER_AGENT = DEFAULT_USER_AGENT;
                }
            } else {
                USER_AGENT = WebSettings.getDefaultUserAgent(context);
            }
            XLogUtil.d(TAG, "UserAgent: " + USER_AGENT);
        }

        return USER_AGENT;
    }

    /**
     * The default user agent to use in case
     * fetching it somehow fails.
     */
    private static String DEFAULT_USER_AGENT = "Mozilla/5.0 (Linux; U; Android 4.3; de-de; GT-I9100 Build/GRH78) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 Mobile Safari/533.1";

    /**
     * This method returns the best VAST video URL among the mp4 renditions.
     * <p/>
     * The renditions are sorted by width. A rendition whose width equals the passed
     * width is picked; otherwise the closest width above the passed width is picked.
     * <p/>
     * If no rendition is wider than the passed width, the widest one is picked.
     *
     * @param mediaFileArrayList
     * @param videoWidth
     * @return String containing the best VAST URL
     */
    public static String getVASTVideoURL(ArrayList<MediaFileModel> mediaFileArrayList, int videoWidth) {

        String derivedURL = "";
        String currentMediaFormat;
        int currentWidth = 0;
        int nearWidth = 0;
        String bestURL = "";
        int listSize = mediaFileArrayList.size();
        ArrayList<MediaFileModel> mediaFileArrayListForSorting = new ArrayList<MediaFileModel>();
        int arrayListSizeForSorting;

        for (int i = 0; i < listSize; i++) {
            derivedURL = mediaFileArrayList.get(i).getUrl();

            currentMediaFormat = getExtensionFromUrl(derivedURL);

            // The extension is everything after the last '.', so a query string stays attached
            // ("mp4?x=1"); startsWith still matches it. Only the all-lower and all-upper spellings
            // are accepted.
            if (currentMediaFormat.startsWith("mp4") || currentMediaFormat.startsWith("MP4")) {
                mediaFileArrayListForSorting.add(mediaFileArrayList.get(i));
            }
        }

        //Sort list to get best URL--Use width attribute here
        arrayListSizeForSorting = mediaFileArrayListForSorting.size();

        // With no mp4 entry, derivedURL still holds the URL of the last input entry whatever its
        // format, or "" if the input list is empty.
        if (arrayListSizeForSorting == 0) {
            //No URL available in list
            bestURL = derivedURL;
        } else if (arrayListSizeForSorting == 1) {
            //No sorting required. Use the same URL
            bestURL = mediaFileArrayListForSorting.get(0).getUrl();
        } else {
            //Sort list and find best Video URL
            try {
                Collections.sort(mediaFileArrayListForSorting, new MediaFileComparator());

                // Widths are walked in the ascending order this loop assumes MediaFileComparator
                // produces. With widths 480, 640 and 1280: player width 640 stops at i = 2 with
                // nearWidth 640 and picks 640, width 700 picks 1280, width 2000 runs to i = 3 and
                // picks the widest, 1280, and width 300 stops at i = 0 and picks 480.
                int i = 0;
                for (; i < arrayListSizeForSorting; i++) {
                    // A non-numeric width throws here, and the method then returns derivedURL like
                    // the empty case.
                    currentWidth = Integer.parseInt(mediaFileArrayListForSorting.get(i).getWidth());

                    if (currentWidth > videoWidth) {
                        break;
                    }
                    nearWidth = currentWidth;
                }

                // The list has at least two entries here, so i - 1 is a valid index when the loop
                // ran to the end. The nearWidth != 0 test keeps a break at i = 0 out of the i - 1
                // branch.
                if (arrayListSizeForSorting == i) {
                    // No rendition is wider than the player; use the widest one
                    bestURL = mediaFileArrayListForSorting.get(i - 1).getUrl();
                } else if (nearWidth != 0 && videoWidth == nearWidth) {
                    // Exact width match
                    bestURL = mediaFileArrayListForSorting.get(i - 1).getUrl();
                    // Only affects the width shown in the log line below.
                    currentWidth = nearWidth;
                } else {
                    // The first rendition wider than the player
                    bestURL = mediaFileArrayListForSorting.get(i).getUrl();
                }

                XLogUtil.d(TAG, "Rendition Selected- using player width:" + videoWidth + ", selected rendition width:" + currentWidth
                        + ", URL:" + bestURL);
            } catch (Exception e) {
                //Exception occurred.
                bestURL = derivedURL;
            }
        }

        return bestURL;
    }


    /**
     * Collects the click tracking URLs of all cached linear ads
     *
     * @return list of click tracking URLs
     */
    public static List<String> getVastClickURLList() {

        List<String> urlList = new ArrayList<String>();
        try {
            // Any exception stops collection, but the URLs gathered so far are still returned.
            // Null click models and null URLs are skipped.
            for (LinearAdModel linearAdModel : XCaching.getInstance().linearAdModelArrayList) {

                for (VideoClickModel videoClickModel : linearAdModel.getVideoClicksArrayList()) {
                    if (videoClickModel != null) {


                        for (ClickTrackingModel clickTrackingModel : videoClickModel
                                .getClickTrackingArrayList()) {
                            XLogUtil.d("", "Video Click Tracking url - "
                                    + clickTrackingModel.getURL());
                            if (clickTrackingModel.getURL() != null)
                                urlList.add(clickTrackingModel.getURL());
                        }
                    }
                }
            }
        } catch (Exception e) {
            XLogUtil.e(TAG, "vast click url exception: " + e.getMessage());
        }

        return urlList;
    }

    /**
     * Method for returning URL list of the specific Tracking Events
     *
     * @param inArrayList
     * @param eventName
     * @return URLs of the cached tracking events with the given name
     */
    public static List<String> getVastEventURLList(ArrayList<TrackingModel> inArrayList, String eventName) {

        List<String> urlList = new ArrayList<String>();

        // Searches every linear ad cached in XCaching; event names match ignoring case, and the
        // URL is added even when null.
        for (LinearAdModel linearAdModel : XCaching.getInstance().linearAdModelArrayList) {

            for (TrackingModel trackingModel : linearAdModel.getTrackingEventArrayList()) {
                if (trackingModel.getEvent().equalsIgnoreCase(eventName)) {
                    XLogUtil.d("", "TRACKING EVENT - " + trackingModel.getEvent() + " | URL - " + trackingModel.getURL());
                    urlList.add(trackingModel.getURL());
                }
            }
        }

        return urlList;
    }

    /**
     * This method is to check whether string is null or not
     *
     * @param string - string to be checked
     * @return - returns true if string is null or empty otherwise false
     */
    public static boolean isNullOrEmpty(String string) {
        if (string == null || string.equals(""))
            return true;
        else
            return false;
    }

    public static String writeToDisk(InputStream is, File dst, Context context)
            throws IllegalStateException, IOException {
        int bytes_read;
        FileOutputStream out = null;
        byte[] buf = new byte[1024];
        if (is != null) {
            XLogUtil.d(TAG, "WriteToDisk " + dst.getName());
            // Only dst's file name is used: openFileOutput with mode 0 (MODE_PRIVATE) writes into
            // the app's files directory and replaces any existing file. The returned path names
            // that file only when dst lies in getFilesDir(), as it does in
            // copyTextFromJarIntoAssetDir.
            out = context.openFileOutput(dst.getName(), 0);

            // read returns -1 at end of stream; the > 0 test also stops on a zero-byte read.
            while ((bytes_read = is.read(buf)) > 0) {
                out.write(buf, 0, bytes_read);
            }
            is.close();
            if (out != null) {
                out.flush();
                out.close();
            }
            return dst.getPath();
        } else {
            // A missing jar resource arrives here as a null stream; copyTextFromJarIntoAssetDir
            // turns the exception into a null return.
            throw new IOException("NULL input stream in writeToDisk");
        }
    }


    /**
     * Downloads an image from the URL given to execute() in the background, then on the UI thread
     * saves it as a PNG under external storage and registers it with the media scanner. A progress
     * dialog spans the whole task.
     */
    public static class StorePicture extends AsyncTask<String, Void, Bitmap> {

        ProgressDialog progressDialog;
        File filename;
        Context context;

        public StorePicture(Context context) {
            this.context = context;
        }

        private void saveImageToSDCard(Bitmap bitmap) {
            try {
                String timestamp = new SimpleDateFormat("ddMMyyyyhhmmss",
                        Locale.ENGLISH).format(new Date());
                File folder = new File(
                        Environment.getExternalStorageDirectory().toString(),
                        "/appnexus-oas/images");
                if (!folder.exists()) {
                    folder.mkdirs();
                }

                // Kept in a field because onPostExecute passes it to scanFile after saving. The
                // timestamp resolves to the second, so two saves in the same second share one
                // name.
                filename = new File(folder, "media_" + timestamp + ".png");

                BufferedOutputStream stream;
                stream = new BufferedOutputStream(new FileOutputStream(
                        filename));
                try {
                    // PNG is lossless, so the quality value 100 has no effect.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                    stream.flush();
                } finally {
                    stream.close();
                }
            } catch (Exception e) {
                XLogUtil.e(TAG, "Couldn't save the picture: " + e.getMessage());
                filename.delete();
                filename = null;
            }
        }

        private void scanFile(String path) {

            // Makes the new file visible to gallery apps; the completion callback only logs.
            MediaScannerConnection.scanFile(context,
                    new String[]{path}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {

                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            XLogUtil.d("scanFile", "Finished scanning " + path);
                        }
                    });

        }

        @Override
        protected Bitmap doInBackground(String... params) {
            Bitmap bitmap = null;

            String url = params[0];
            try {

                // decodeStream yields null for undecodable data; network errors are logged and
                // also leave the result null.
                InputStream in = new URL(url).openStream();
                try {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    in.close();
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap aBitmap) {

            try {
                // progressDialog stays null if onPreExecute failed to create it, so each dialog
                // call is wrapped.
                progressDialog.setMessage("Saving...");
            } catch (Exception e) {
            }
            saveImageToSDCard(aBitmap);

            // A failed save leaves no file to scan, and the user is told.
            if (filename != null) {
                scanFile(filename.getAbsolutePath());
            } else {
                Toast.makeText(context, "Saving failed", Toast.LENGTH_SHORT).show();
            }

            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Downloading...");
                progressDialog.setIndeterminate(false);
                progressDialog.show();
            } catch (Exception e) {

            }

        }

    }


}
