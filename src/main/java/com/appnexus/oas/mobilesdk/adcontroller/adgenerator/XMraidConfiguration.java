/*
 * Keeps the MRAID JavaScript running in an XMraidWebView in step with the native ad by building
 * call strings such as mraid.setState("default") and passing them to injectJavaScript. The enums
 * list the MRAID keys, and the static name helpers turn constants into the lowercase or camelCase
 * spellings the script expects. Pixel sizes and positions are converted to MRAID points through
 * the ad view's context before they are written into JSON arguments. The ad state starts as
 * LOADING and moves to DEFAULT through fireReadyEvent; state, device features and the property
 * setters share this object's lock.
 */
package com.appnexus.oas.mobilesdk.adcontroller.adgenerator;

import android.content.Context;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.requestenrichment.XDeviceInformation;
import com.appnexus.oas.mobilesdk.utilities.XLogUtil;
import com.appnexus.oas.mobilesdk.utilities.XUtility;

import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class XMraidConfiguration {

    public enum SCREEN_SIZE {
        WIDTH, HEIGHT
    }

    public enum PLACEMENT_TYPES {
        INLINE, INTERSTITIAL, PREROLL
    }

    public enum MRAID_STATES {
        EXPANDED, LOADING, DEFAULT, RESIZED, HIDDEN
    }

    public enum MRAID_EXPAND_PROPERTIES {
        WIDTH, HEIGHT, USE_CUSTOM_CLOSE, IS_MODAL
    }

    public enum MRAID_EVENTS {
        READY, ERROR, STATE_CHANGE, VIEWABLE_CHANGE, CALENDAR_EVENT_ADDED, PICTURE_ADDED, SIZE_CHANGE
    }

    public enum ORIENTATION_PROPERTIES {
        ALLOW_ORIENTATION_CHANGE, FORCE_ORIENTATION
    }

    public enum RESIZE_PROPERTIES {
        WIDTH, HEIGHT, CUSTOM_CLOSE_POSITION, OFFSET_X, OFFSET_Y, ALLOW_OFF_SCREEN
    }

    public enum FEATURES {
        SMS, TEL, CALENDAR, STORE_PICTURE, INLINE_VIDEO
    }

    public enum CURRENT_POSITION {
        X, Y, WIDTH, HEIGHT
    }

    public enum DEFAULT_POSITION {
        X, Y, WIDTH, HEIGHT
    }

    public enum CALENDAR_EVENT_PARAMETERS {
        DESCRIPTION, LOCATION, SUMMARY, START, END
    }

    private String TAG = getClass().getSimpleName();
    private final XAdView adView;
    /**
     * Set to LOADING by the constructor and changed afterwards only through setStateInternal;
     * reads and writes happen under this object's lock.
     */
    private MRAID_STATES mraidState;
    /**
     * Sent to the script as a lowercase name by setPlacementType and also passed to the
     * screen-height lookup in setMaxScreenSize.
     */
    private PLACEMENT_TYPES mraidPlacementType;
    private XMraidWebView webView;
    /**
     * Stays null until setDeviceFeatures has run.
     */
    private XMraidDeviceFeatures deviceFeatures;
    /**
     * Taken from the ad view and used for every pixel-to-point conversion and screen measurement
     * in this class.
     */
    private Context context;

    public XMraidConfiguration(XAdView adView, XMraidWebView webView, PLACEMENT_TYPES mraidPlacementType) {
        this.adView = adView;
        this.webView = webView;
        // adView must be non-null, because its context is read here.
        context = adView.getContext();
        mraidState = MRAID_STATES.LOADING;
        this.mraidPlacementType = mraidPlacementType;
    }

    /**
     * Lowercases the constant name, so CURRENT_POSITION.WIDTH becomes "width".
     */
    public static String getCurrentPositionName(CURRENT_POSITION current_position) {
        return current_position.toString().toLowerCase();
    }

    public static String getDefaultPositionName(DEFAULT_POSITION default_position) {
        return default_position.toString().toLowerCase();
    }

    /**
     * Only the two-word constants need camelCase; for example USE_CUSTOM_CLOSE gives
     * "useCustomClose", while WIDTH falls through to "width".
     */
    public static String getExpandProperties(MRAID_EXPAND_PROPERTIES expand_properties) {
        switch (expand_properties) {
        case USE_CUSTOM_CLOSE:
            return "useCustomClose";
        case IS_MODAL:
            return "isModal";
        default:
            return expand_properties.toString().toLowerCase();
        }
    }

    /**
     * READY and ERROR take the default branch and become "ready" and "error"; the multi-word
     * events are spelled out in camelCase.
     */
    public static String getMraidEventsName(MRAID_EVENTS mraid_events) {

        switch (mraid_events) {
        case STATE_CHANGE:
            return "stateChange";
        case VIEWABLE_CHANGE:
            return "viewableChange";
        case CALENDAR_EVENT_ADDED:
            return "calendarEventAdded";
        case PICTURE_ADDED:
            return "pictureAdded";
        case SIZE_CHANGE:
            return "sizeChange";
        default:
            return mraid_events.toString().toLowerCase();
        }
    }

    public static String getMraidStateName(MRAID_STATES states) {

        return states.toString().toLowerCase();
    }

    /**
     * Both constants have explicit cases, so the lowercase default is reached only by constants
     * added later.
     */
    public static String getOrientationProperties(ORIENTATION_PROPERTIES orientation_properties) {
        switch (orientation_properties) {
        case ALLOW_ORIENTATION_CHANGE:
            return "allowOrientationChange";
        case FORCE_ORIENTATION:
            return "forceOrientation";
        default:
            return orientation_properties.toString().toLowerCase();
        }
    }

    /**
     * WIDTH and HEIGHT reach the default branch and become "width" and "height"; ALLOW_OFF_SCREEN
     * maps to "allowOffscreen" with a lowercase s.
     */
    public static String getResizeProperties(RESIZE_PROPERTIES resize_properties) {
        switch (resize_properties) {
        case CUSTOM_CLOSE_POSITION:
            return "customClosePosition";
        case OFFSET_X:
            return "offsetX";
        case OFFSET_Y:
            return "offsetY";
        case ALLOW_OFF_SCREEN:
            return "allowOffscreen";
        default:
            return resize_properties.toString().toLowerCase();
        }
    }

    public static String getScreenSize(SCREEN_SIZE screen_size) {
        return screen_size.toString().toLowerCase();
    }

    public static String get_CALENDAR_EVENT_PARAMETERS_name(CALENDAR_EVENT_PARAMETERS calendar_event_parameters) {
        return calendar_event_parameters.toString().toLowerCase();
    }

    /**
     * SMS, TEL and CALENDAR become "sms", "tel" and "calendar"; only the two-word features need
     * explicit camelCase.
     */
    public static String get_FEATURES_name(FEATURES features) {
        switch (features) {
        case STORE_PICTURE:
            return "storePicture";
        case INLINE_VIDEO:
            return "inlineVideo";
        default:
            return features.toString().toLowerCase();
        }
    }

    /**
     * Builds one JSON object from the pairs and injects mraid.set<name>Properties with it; for
     * example "Expand" with the pair width=320 yields mraid.setExpandProperties({"width":"320"}).
     * A null or empty list injects nothing, null pairs or pairs with null names are skipped, and a
     * repeated name keeps its last value.
     */
    private void setPropertiesFromList(String property_name, List<NameValuePair> propert_list) {
        if (propert_list == null || propert_list.isEmpty())
            return;

        JSONObject property_json = new JSONObject();
        Iterator<NameValuePair> itr = propert_list.iterator();

        while (itr.hasNext()) {
            NameValuePair nameValuePair = itr.next();
            if (nameValuePair != null && nameValuePair.getName() != null) {

                try {
                    property_json.put(nameValuePair.getName(), nameValuePair.getValue());
                } catch (Exception e) {
                    XLogUtil.d(TAG, "JavascriptInterface :" + e.getMessage());
                    // Returning here means a failed put injects nothing, not a partial object.
                    return;
                }

            }
        }

        // The property_name argument is placed directly into the function name, so the caller must
        // pass it capitalised, as "Expand", "Orientation" and "Resize" are.
        String expand_properties_string = "mraid.set" + property_name + "Properties(";
        webView.injectJavaScript(expand_properties_string + property_json.toString() + ");");
    }

    /**
     * Updates only the Java-side copy without touching the script; setState calls it after
     * injecting.
     */
    private void setStateInternal(MRAID_STATES state) {
        synchronized (this) {
            mraidState = state;
        }
    }

    public void close() {
        // Asks the script to close; the Java-side state is not changed here.
        webView.injectJavaScript("mraid.close();");
    }

    /**
     * Fires an MRAID error event in the web view with the given action and
     * error message.
     */
    public void fireErrorEvent(String action, String msg) {
        XLogUtil.d("MraidInterface.errorEvent", action + ":" + msg);
        // Quote the values as JavaScript string literals so they cannot break out of the call
        webView.injectJavaScript("mraid.fireErrorEvent(" + JSONObject.quote(String.valueOf(action)) + ","
                + JSONObject.quote(String.valueOf(msg)) + ");");
    }

    /**
     * The setState call for DEFAULT is injected before the ready event, and the Java-side state is
     * updated as part of that step.
     */
    public void fireReadyEvent() {
        setState(MRAID_STATES.DEFAULT);
        String ready_event_string = getMraidEventsName(MRAID_EVENTS.READY);
        webView.injectJavaScript("mraid.fireEvent(\"" + ready_event_string + "\");");
    }

    public void fireSizeChangeEvent(int width, int height) {
        XLogUtil.e(TAG, "FIRE SIZE CHANGE EVENT");

        // Width and height arrive in device pixels and are reassigned as MRAID points before they
        // are injected as bare numeric arguments.
        width = XDeviceInformation.devicePixelToMraidPoint(width, context);
        height = XDeviceInformation.devicePixelToMraidPoint(height, context);

        webView.injectJavaScript("mraid.fireSizeChangeEvent(" + width + ", " + height + ");");

    }

    /**
     * Returns null until setDeviceFeatures has created the features object.
     */
    public XMraidDeviceFeatures getDeviceFeatures() {
        synchronized (this) {
            return deviceFeatures;
        }
    }

    public MRAID_STATES getState() {
        synchronized (this) {
            return mraidState;
        }
    }

    /**
     * Each value is converted to points and stored as a string ("" + int), so the JSON reads like
     * {"x":"10",...}. Any exception is logged and swallowed, and then nothing is injected.
     */
    public void setCurrentPosition(int x, int y, int width, int height) {

        int currentX = XUtility.devicePixelToMraidPoint(x, context);
        int currentY = XUtility.devicePixelToMraidPoint(y, context);
        int currentW = XUtility.devicePixelToMraidPoint(width, context);
        int currentH = XUtility.devicePixelToMraidPoint(height, context);

        try {
            JSONObject screenDefault = new JSONObject();
            screenDefault.put(getCurrentPositionName(CURRENT_POSITION.X), "" + currentX);
            screenDefault.put(getCurrentPositionName(CURRENT_POSITION.Y), "" + currentY);
            screenDefault.put(getCurrentPositionName(CURRENT_POSITION.WIDTH), "" + currentW);
            screenDefault.put(getCurrentPositionName(CURRENT_POSITION.HEIGHT), "" + currentH);
            XLogUtil.d(TAG, "Position Json: " + screenDefault.toString());
            webView.injectJavaScript("mraid.setCurrentPosition(" + screenDefault.toString() + ");");
        } catch (Exception e) {
            XLogUtil.d("JavascriptInterface setCurrentPosition - exception", e.getMessage());
        }

    }

    /**
     * Builds the same string-valued JSON as setCurrentPosition, but JSONException from put is
     * thrown to the caller instead of being logged.
     */
    public void setDefaultPosition(int x, int y, int width, int height) throws JSONException {

        int currentX = XUtility.devicePixelToMraidPoint(x, context);
        int currentY = XUtility.devicePixelToMraidPoint(y, context);
        int currentW = XUtility.devicePixelToMraidPoint(width, context);
        int currentH = XUtility.devicePixelToMraidPoint(height, context);

        JSONObject screenDefault = new JSONObject();
        screenDefault.put(getDefaultPositionName(DEFAULT_POSITION.X), "" + currentX);
        screenDefault.put(getDefaultPositionName(DEFAULT_POSITION.Y), "" + currentY);
        screenDefault.put(getDefaultPositionName(DEFAULT_POSITION.WIDTH), "" + currentW);
        screenDefault.put(getDefaultPositionName(DEFAULT_POSITION.HEIGHT), "" + currentH);
        webView.injectJavaScript("mraid.setDefaultPosition(" + screenDefault.toString() + ");");
    }

    /**
     * Replaces any earlier features object, then injects one mraid.setSupports call for each of
     * the five FEATURES constants, such as mraid.setSupports("sms", true). The context parameter
     * hides the field of the same name.
     */
    public void setDeviceFeatures(Context context) {
        deviceFeatures = new XMraidDeviceFeatures(context, webView);
        FEATURES[] features_list = XMraidConfiguration.FEATURES.values();
        for (FEATURES feature : features_list) {
            String feature_name = XMraidConfiguration.get_FEATURES_name(feature);
            XLogUtil.d("setDeviceFeatures()", feature_name);

            webView.injectJavaScript("mraid.setSupports(\"" + feature_name + "\", " + deviceFeatures.isSupported(feature) + ");");
        }
    }

    /**
     * Takes the same lock as the state accessors, so property updates and state reads do not
     * interleave.
     */
    public void setExpandProperties(List<NameValuePair> expand_property_list) {
        synchronized (this) {
            setPropertiesFromList("Expand", expand_property_list);
        }
    }

    /**
     * The height lookup takes the placement type into account, while the width does not.
     */
    public void setMaxScreenSize() {
        int max_screen_width = XDeviceInformation.getScreenWidth(context);
        int max_screen_height = XDeviceInformation.getScreenHeight(context, mraidPlacementType);

        max_screen_width = XUtility.devicePixelToMraidPoint(max_screen_width, context);
        max_screen_height = XUtility.devicePixelToMraidPoint(max_screen_height, context);

        try {
            JSONObject screenMax = new JSONObject();
            screenMax.put(getScreenSize(SCREEN_SIZE.WIDTH), "" + max_screen_width);
            screenMax.put(getScreenSize(SCREEN_SIZE.HEIGHT), "" + max_screen_height);
            XLogUtil.i(TAG, "Max Size : " + screenMax.toString());
            // The same JSON object is sent as both the max size and the screen size, so the script
            // sees identical values for the two.
            webView.injectJavaScript("mraid.setMaxSize(" + screenMax.toString() + ");");
            webView.injectJavaScript("mraid.setScreenSize(" + screenMax.toString() + ");");
        } catch (Exception e) {
            XLogUtil.d("JavascriptInterface setCurrentPosition - exception", e.getMessage());
        }

    }

    /**
     * The degree value is passed through unconverted as a numeric argument.
     */
    public void setOrientation(int orientationDegree) {
        synchronized (this) {
            webView.injectJavaScript("mraid.setOrientation(" + orientationDegree + ");");
        }

    }

    public void setOrientationProperties(List<NameValuePair> orientation_property_list) {
        synchronized (this) {
            setPropertiesFromList("Orientation", orientation_property_list);
        }
    }

    public void setPlacementType() {

        try {
            // The enum name is lowercased, so INTERSTITIAL is sent as "interstitial".
            webView.injectJavaScript("mraid.setPlacementType(\"" + mraidPlacementType.toString().toLowerCase() + "\");");
        } catch (Exception e) {
            XLogUtil.d("JavascriptInterface setPlacementType - exception", e.getMessage());
        }

    }

    public void setResizeProperties(List<NameValuePair> resize_property_list) {
        synchronized (this) {
            setPropertiesFromList("Resize", resize_property_list);
        }
    }

    /**
     * The script call is injected first and the Java-side state is recorded afterwards; for
     * example EXPANDED sends mraid.setState("expanded").
     */
    public void setState(MRAID_STATES state) {
        String modified_state_value = getMraidStateName(state);
        webView.injectJavaScript("mraid.setState(\"" + modified_state_value + "\");");
        setStateInternal(state);
    }

    /**
     * The flag is sent as the quoted string "true" or "false", not as a JavaScript boolean; a null
     * argument throws NullPointerException at toString.
     */
    public void setViewable(Boolean is_viewable) {
        String isViewable = is_viewable.toString();
        webView.injectJavaScript("mraid.setViewable(\"" + isViewable + "\");");
    }
}
