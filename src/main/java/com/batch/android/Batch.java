package com.batch.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.batch.android.annotation.KeepAnnotation;
import com.batch.android.broadcast.BroadcastManager;
import com.batch.android.json.JSONObject;
import com.batch.android.module.EventTracker;
import com.batch.android.module.ModuleManager;
import com.batch.android.module.PushModule;
import com.batch.android.module.UnlockModule;
import com.batch.android.module.UserModule;
import com.batch.android.parameters.CacheCleaner;
import com.batch.android.parameters.ConnectivityMonitor;
import com.batch.android.parameters.DevKeyManager;
import com.batch.android.parameters.Logger;
import com.batch.android.parameters.ParameterStore;
import com.batch.android.parameters.PermissionChecker;
import com.batch.android.parameters.PushActivityHelper;
import com.batch.android.parameters.PushPayload;
import com.batch.android.parameters.ServiceRetainer;
import com.batch.android.parameters.StorageCleaner;
import com.batch.android.state.SdkState;
import com.batch.android.state.StateChangeListener;
import com.batch.android.state.StateManager;
import com.batch.android.state.StateTransitionHandler;

import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Batch main class.
 */
@KeepAnnotation
public final class Batch {
    /**
     * Placement string to identify a placement without reference.
     */
    public static final String DEFAULT_PLACEMENT = "DEFAULT";

    /**
     * Batch Push related methods.
     */
    @KeepAnnotation
    public static final class Push {
        /**
         * Push Payload dictionary key
         */
        public static final String PAYLOAD_KEY = "batchPushPayload";
        /**
         * Alert key.
         */
        public static final String ALERT_KEY = "msg";
        /**
         * Title key.
         */
        public static final String TITLE_KEY = "title";

        /**
         * Set the small icon resource ID
         * This will be used for displaying native notifications
         * @param smallIconId the small icon resource ID
         */
        public static void setSmallIconResourceId(int smallIconId) {
            PushModule.getInstance().setSmallIconResourceId(smallIconId);
        }

        /**
         * Set the default large icon for push notifications.
         * This will be used for displaying native notifications
         *
         * @param large the default large icon
         */
        public static void setLargeIcon(Bitmap large) {
            PushModule.getInstance().setLargeIcon(large);
        }

        /**
         * Set the color of the notifications
         * @param color the notifications color
         */
        public static void setNotificationsColor(int color) {
            PushModule.getInstance().setNotificationsColor(color);
        }

        /**
         * Set the GCM Sender ID
         * @param senderId the GCM Sender ID
         */
        public static void setGCMSenderId(String senderId) {
            PushModule.getInstance().setGCMSenderId(senderId);
        }

        /**
         * Set specific notification type for push
         * @param type the type of notifications
         */
        public static void setNotificationsType(EnumSet<PushNotificationType> type) {
            PushModule.getInstance().setNotificationsType(type);
        }

        /**
         * Manage notification display
         * @param manualDisplay
         */
        public static void setManualDisplay(boolean manualDisplay) {
            PushModule.getInstance().setManualDisplay(manualDisplay);
        }

        /**
         * Set the Intent flags
         * @param flags
         */
        public static void setAdditionalIntentFlags(Integer flags) {
            PushModule.getInstance().setAdditionalIntentFlags(flags);
        }

        /**
         * Use this method when you display notifications by yourself.
         * @param context
         * @param intent
         */
        public static void displayNotification(Context context, Intent intent) {
            PushModule.getInstance().displayNotification(context, intent);
        }

        /**
         * Check the notifications settings with Batch native handler
         * @param context
         * @return the current display mode for the app
         */
        public static EnumSet<PushNotificationType> getNotificationsType(Context context) {
            return PushModule.getInstance().getNotificationsType(context);
        }

        /**
         * Check if the intent is a Batch push
         * @param data
         * @return true if it is a Batch push
         */
        public static boolean isBatchPush(Intent data) {
            return PushModule.getInstance().isBatchPush(data);
        }

        /**
         * Should Display push
         * @param context
         * @param data
         * @return true if push should be directly displayed
         */
        public static boolean shouldDisplayPush(Context context, Intent data) {
            return PushModule.getInstance().shouldDisplayPush(context, data);
        }

        /**
         * Append Batch extra data to an intent
         * @param source
         * @param output
         */
        public static void appendBatchData(Intent source, Intent output) {
            PushModule.getInstance().appendBatchData(source, output);
        }

        /**
         * Get the last push token known
         *
         * @return The last known push token, or null
         */
        public static String getLastKnownPushToken() {
            return PushModule.getInstance().getLastKnownPushToken();
        }

        /**
         * Dismiss the notifications
         */
        public static void dismissNotifications() {
            PushModule.getInstance().dismissNotifications();
        }

        /**
         * Notify Batch that a notification has been displayed.
         * @param context
         * @param pushData
         */
        public static void onNotificationDisplayed(Context context, Intent pushData) {
            PushModule.getInstance().onNotificationDisplayed(context, pushData);
        }
    }

    /**
     * Unlock related methods
     */
    @KeepAnnotation
    public static final class Unlock {

        /**
         * Redeem a code
         * @param codesSpecification
         */
        public static void redeemCode(String codesSpecification, BatchCodeListener callback) {
            UnlockModule.getInstance().redeemCode(codesSpecification, callback);
        }

        /**
         * Restore offers
         */
        public static void restore(BatchRestoreListener listener) {
            UnlockModule.getInstance().restore(listener);
        }

        /**
         * Set an offer listener
         * @param delegate
         */
        public static void setUnlockListener(BatchUnlockListener delegate) {
            UnlockModule.getInstance().setUnlockListener(delegate);
        }

        /**
         * Set an URL listener
         *
         * @param delegate
         */
        public static void setURLListener(BatchURLListener delegate) {
            UnlockModule.getInstance().setURLListener(delegate);
        }
    }

    /**
     * API to manipulate user data.
     */
    @KeepAnnotation
    public static final class User {

        /**
         * Returns a new user data editor.
         *
         * @return A non-null BatchUserDataEditor
         * @deprecated use {@link #editor()} instead
         */
        @Deprecated
        public static BatchUserDataEditor getEditor() {
            return editor();
        }

        /**
         * Returns a new user data editor.
         *
         * @return A non-null BatchUserDataEditor
         */
        public static BatchUserDataEditor editor() {
            return new BatchUserDataEditor();
        }

        /**
         * Track an event.
         *
         * @param event
         */
        public static void trackEvent(@NonNull String event) {
            trackEvent(event, null, null);
        }

        /**
         * Track an event.
         *
         * @param event
         * @param label
         */
        public static void trackEvent(@NonNull String event, String label) {
            trackEvent(event, label, null);
        }

        /**
         * Track an event.
         *
         * @param event
         * @param label
         * @param data
         */
        public static void trackEvent(@NonNull String event, String label, JSONObject data) {
            UserModule.getInstance().trackEvent(event, label, data);
        }

        /**
         * Track a transaction.
         *
         * @param amount
         */
        public static void trackTransaction(double amount) {
            trackTransaction(amount, null);
        }

        /**
         * Track a transaction.
         *
         * @param amount
         * @param profile
         */
        public static void trackTransaction(double amount, JSONObject profile) {
            UserModule.getInstance().trackTransaction(amount, profile);
        }

        /**
         * Return an string which can identify a user according to batch.
         *
         * @return User identification string.
         */
        public static String getInstallationID() {
            // The field is copied to a local first, so a concurrent doStop setting it to null
            // cannot fail between the check and the call.
            InstallInfo idp = installationIdProvider;
            if (null != idp)
                return idp.getInstallId();
            return null;
        }

        /**
         * Print debug information about the user
         */
        public static void printDebugInformation() {
            UserModule.printDebugInformation();
        }
    }

    /**
     * Manages BatchAds calls
     * @deprecated
     */
    @Deprecated
    @KeepAnnotation
    public static final class Ads {

        /**
         * Prepare an ad for later use
         * @deprecated
         */
        @Deprecated
        public static void loadForPlacement(String placement, BatchAdsListener listener) {
            // This method never loads an ad. A listener is told NO_AD_AVAILABLE at once.
            if (null != listener) {
                listener.onFailToLoadAdForPlacement(placement, BatchAdsError.NO_AD_AVAILABLE);
            }
        }

        /**
         * Display an ad prepared with {@link Batch.Ads#loadForPlacement(String, BatchAdsListener)}
         *
         * @param host
         * @param placement
         * @param listener
         * @deprecated
         */
        @Deprecated
        public static void display(Activity host, String placement, AdDisplayListener listener) {
            if (null != listener) {
                listener.onNoAdDisplayed();
            }
        }

        /**
         * Display an ad prepared with {@link Batch.Ads#loadForPlacement(String, BatchAdsListener)}
         *
         * @param host
         * @param placement
         * @return True if the ad is being displayed, false otherwise
         * @deprecated
         */
        @Deprecated
        public static boolean display(Activity host, String placement) {
            return false;
        }

        /**
         * Tell if an ad is available for a placement
         * @param placement
         * @return true if an ad is ready
         * @deprecated
         */
        @Deprecated
        public static boolean hasAdReadyForPlacement(String placement) {
            return false;
        }

        /**
         * Change settings for requesting ads
         * @param autoLoad
         * @deprecated
         */
        @Deprecated
        public static void setAutoLoad(boolean autoLoad) {
        }

        /**
         * Prepare an interstitial ad for later use.
         * @param placement
         * @param listener
         * @deprecated
         */
        @Deprecated
        public static void loadInterstitial(String placement, BatchInterstitialListener listener) {
            if (null != listener) {
                listener.onFailedToLoadInterstitial(placement, BatchAdsError.NO_AD_AVAILABLE);
            }
        }

        /**
         * Display an interstitial prepared with {@link Batch.Ads#loadInterstitial(String, BatchInterstitialListener)}.
         *
         * @param host      The calling Activity.
         * @param placement The placement.
         * @param listener  An optional listener to track the display.
         * @deprecated
         */
        @Deprecated
        public static void displayInterstitial(Activity host, String placement, AdDisplayListener listener) {
            if (null != listener) {
                listener.onNoAdDisplayed();
            }
        }

        /**
         * Display an interstitial prepared with {@link Batch.Ads#loadInterstitial(String, BatchInterstitialListener)}.
         * Returns a boolean indicating if the library was able to display the interstitial.
         *
         * @param host      The calling Activity.
         * @param placement The placement.
         * @return true if the interstitial was able to be displayed.
         * @deprecated
         */
        @Deprecated
        public static boolean displayInterstitial(Activity host, String placement) {
            return false;
        }

        /**
         * Getter to know if an interstitial is ready for a given placement
         *
         * @param placement
         * @return
         */
        @Deprecated
        public static boolean hasInterstitialReady(String placement) {
            return false;
        }

        @Deprecated
        public static void loadNativeAd(BatchNativeAd nativeAd, BatchNativeAdListener listener) {
            // Flags of 0 leave every option unset, FLAG_NO_COVER included.
            loadNativeAd(nativeAd, listener, 0);
        }

        @Deprecated
        public static void loadNativeAd(BatchNativeAd nativeAd, BatchNativeAdListener listener, int flags) {
            if(listener != null) {
                listener.onFailToLoadNativeAd(nativeAd, BatchAdsError.NO_AD_AVAILABLE);
            }
        }

    }

    /**
     * AppIdentity Manager
     */
    private static AppIdentity userDataManager;
    /**
     * Api Client Manager
     */
    private static AdvertisingIdHolder apiClient;
    /**
     * Device Info Helper
     */
    private static InstallInfo installationIdProvider;

    /**
     * Broadcast Receiver monitoring the end of the requests executing
     */
    private static BroadcastReceiver executorFinishedReceiver;
    /**
     * Internal push token
     */
    private static String pushToken;
    /**
     * The intent set by onNewIntent
     */
    private static Intent pendingIntent;
    /**
     * Batch config
     */
    private static Config config;
    /**
     * Batch connectivity monitor
     */
    private static ConnectivityMonitor connectivityMonitor;

    /**
     * Session ID generated at start, and removed at reset.
     */
    private static String sessionID;

    /**
     * Initialization
     * Registers all available modules to ModuleManager
     */
    static {
        // Unlock Module
        ModuleManager.getInstance().registerModule(UnlockModule.getInstance());
        // Event Tracking Module
        ModuleManager.getInstance().registerModule(EventTracker.getInstance());
        // Push Module
        ModuleManager.getInstance().registerModule(PushModule.getInstance());
        // Profile Module
        ModuleManager.getInstance().registerModule(UserModule.getInstance());
    }

    /**
     * This is null outside a session started from OFF, since doStop clears it.
     */
    protected static AdvertisingIdHolder getApiClient() {
        return apiClient;
    }

    protected static InstallInfo getInstallationIdProvider() {
        return installationIdProvider;
    }

    protected static AppIdentity getUserDataManager() {
        return userDataManager;
    }

    // Various methods

    /**
     * Tells if we have a proper Development API Key.
     *
     * @return true if we have a proper Development API Key
     */
    public static boolean isRunningInDevMode() {
        // The result is read right after readState returns, so it holds only what the listener set
        // by then. It stays false when config is null or the key lookup throws.
        final AtomicBoolean isDevMode = new AtomicBoolean(false);

        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState state) {
                if (config == null) {
                    Logger.error(false, "You must call Batch.setConfig before asking isRunningInDevMode, returning default value : false");
                    return;
                }

                try {
                    DevKeyManager devKeyManager = DevKeyManager.getInstance(StateManager.getInstance().getContext());
                    isDevMode.set(devKeyManager.isDevKeyEnabled());
                } catch (Exception e) {
                    Logger.error(false, "An internal Batch error occured while retreiving run mode, returning default value : false");
                    Logger.error("Error while retreiving dev mode", e);
                }
            }
        });

        return isDevMode.get();
    }

    /**
     * Returns true only if the Advertising ID can be collected
     */
    public static boolean shouldUseAdvertisingID() {
        // This defaults to true, so collection is allowed while no config has been set.
        final AtomicBoolean shouldUseAdvertisingID = new AtomicBoolean(true);

        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState sdkState) {
                if (null != config) {
                    shouldUseAdvertisingID.set(config.canUseAdvertisingId);
                }
            }
        });

        return shouldUseAdvertisingID.get();
    }

    /**
     * Returns true only if the Android ID can be collected
     */
    public static boolean shouldUseAndroidID() {
        final AtomicBoolean shouldUseAndroidID = new AtomicBoolean(true);

        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState sdkState) {
                if (null != config) {
                    shouldUseAndroidID.set(config.canUseAndroidId);
                }
            }
        });

        return shouldUseAndroidID.get();
    }

    /**
     * Return the API Key set by the Config.class.
     *
     * @return the API Key
     */
    public static String getAPIKey() {
        final StringBuilder apiKeyBuilder = new StringBuilder();

        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState state) {
                if (config != null) {
                    apiKeyBuilder.append(config.apiKey);
                }
            }
        });

        // A key of zero length reads back as null, the same as having no config.
        return apiKeyBuilder.length() > 0 ? apiKeyBuilder.toString() : null;
    }

    /**
     * Returns the sessionID for the current session, or null if there is none.
     *
     * @return the session ID
     */
    public static String getSessionID() {
        final StringBuilder sessionIdBuilder = new StringBuilder();

        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState state) {
                if (sessionID != null) {
                    sessionIdBuilder.append(sessionID);
                }
            }
        });

        // The value is null between doStop and the next start from OFF, because sessionID is only
        // set there.
        return sessionIdBuilder.length() > 0 ? sessionIdBuilder.toString() : null;
    }

    /**
     * Obtains current Batch user.
     * @return The BatchUserProfile or null if start was not called yet
     */
    @Deprecated
    public static BatchUserProfile getUserProfile() {
        try {
            Context context = StateManager.getInstance().getContext();
            if (context != null) {
                return new BatchUserProfile(context);
            }
        } catch (Exception e) {
            Logger.error("Error while retrieving BatchUser", e);
        }
        Logger.info(false, "Batch : Call to getUserProfile() made before onStart or after onStop. Returns null");
        return null;
    }

    /**
     * Executor finished the batch process.
     * <p/>
     * If the state is FINISHING, we can stop directly.
     */
    private static void onExecutorFinished() {
        // The stop only goes ahead if the state is FINISHING at this moment. doStop checks again,
        // because a start may slip in between.
        final AtomicBoolean shouldStop = new AtomicBoolean(false);

        StateManager.getInstance().readStateIf(SdkState.FINISHING, new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState state) {
                shouldStop.set(true);
            }
        });

        Logger.debug("onWebserviceExecutorWorkFinished called, should stop " + shouldStop);

        if (shouldStop.get()) {
            Batch.doStop();
        }
    }

    /**
     * Stops Batch systems.
     */
    private static void doStop() {
        // We check the state once again, maybe someone resumed in the meantime
        boolean didStop = StateManager.getInstance().compareAndUpdateState(SdkState.FINISHING, new StateTransitionHandler() {
            @Override
            public SdkState handleTransition(SdkState state) {
                Logger.debug("doStop, called with state " + state);

                ModuleManager.getInstance().onStopping();

                // Track the session stop
                EventTracker.getInstance().trackEvent("_STOP");

                // This must run before the context is cleared just below, because the broadcast
                // manager is looked up from that context.
                BroadcastManager.getInstance(StateManager.getInstance().getContext()).unregister(executorFinishedReceiver);

                // Cleaning Batch states
                StateManager.getInstance().setContext(null);
                userDataManager = null;
                apiClient = null;
                installationIdProvider = null;
                executorFinishedReceiver = null;
                if (connectivityMonitor != null) {
                    connectivityMonitor.stop();
                    connectivityMonitor = null;
                }
                DevKeyManager.resetInstance();
                ParameterStore.resetInstance();

                ServiceRetainer.clear();
                StorageCleaner.clean();
                CacheCleaner.clean();
                AdvertisingIdHolder.reset();
                sessionID = null;

                return SdkState.OFF;
            }
        });

        // This is true only if the state was still FINISHING, so onStopped never fires when a
        // start resumed in the meantime.
        if (didStop) {
            ModuleManager.getInstance().onStopped();
        }
    }

    /**
     * Does the version management
     */
    private static void updateVersionManagement() {
        // Errors are logged and never thrown, so start continues. This runs before the INTERNET
        // check, so the version is recorded even when that start then aborts.
        try {
            if (ParameterStore.VERSION != null) {
                ParameterStore em = ParameterStore.getInstance(StateManager.getInstance().getContext());
                String currentVersion = em.getParameter("app.version.current");

                if (currentVersion == null) {
                    // First time Batch is used
                    em.setParameter("app.version.current", ParameterStore.VERSION, true);
                } else {
                    if (currentVersion.equals(ParameterStore.VERSION)) {
                        // Nothing to do
                        return;
                    } else {
                        // Version has changed! Update occured.
                        onVersionChanged(currentVersion, ParameterStore.VERSION);

                        // Save new version
                        em.setParameter("app.version.current", ParameterStore.VERSION, true);
                        // When an older value was stored, it moves to app.version.previous and
                        // app.version.current becomes 1.5.4. A first run writes no previous value.
                        em.setParameter("app.version.previous", currentVersion, true);
                    }
                }
            } else {
                throw new NullPointerException("Unable to retrieve current lib version");
            }
        } catch (Exception e) {
            Logger.error("Error on updateVersionManagement", e);
        }
    }

    /**
     * Called when the version has changed.
     *
     * @param oldVersion Old version
     * @param newVersion New Version
     */
    private static void onVersionChanged(String oldVersion, String newVersion) {
        //nothing to do
    }

    /**
     * Method to call during Activity.onDestroy.
     */
    public static void onDestroy(Activity activity) {
        // isDestroy skips the check for an activity that is not finishing, so a destroyed main
        // activity can stop Batch.
        stop(activity, false, true);
    }

    /**
     * New intent received
     */
    public static void onNewIntent(Activity activity, final Intent intent) {
        // Store the last intent set. We do it in a state changer as we can receive the intent before or after onStart
        StateManager.getInstance().readState(new StateChangeListener() {
            @Override
            public void onStateChanged(SdkState state) {
                // The intent is read and cleared by the next start from an Activity. Starts from a
                // service leave it in place.
                pendingIntent = intent;
            }
        });
    }

    /**
     * fromService takes the state lock, so stops from activities cannot finish Batch before
     * onServiceDestroy.
     */
    public static void onServiceCreate(Context ctx, boolean shouldUseClassic) {
        start(ctx, true, shouldUseClassic);
    }

    public static void onServiceDestroy(Context ctx) {
        stop(ctx, true, true);
    }

    /**
     * Starts Batch systems.
     *
     * @param ctx
     * @param fromService
     */
    private static void start(Context ctx, boolean fromService, boolean shouldUseClassic) {
        // Did we receive a push token
        final AtomicBoolean fromPush = new AtomicBoolean(false);

        // Push tracking data
        final StringBuilder extraData = new StringBuilder();

        // Start Batch Engine
        boolean didCallDependencies = StateManager.getInstance().updateState(new StartStateTransitionHandler(ctx, fromService, shouldUseClassic, fromPush, extraData));

        // onStarted fires only when updateState reports that the start transition took effect.
        if (didCallDependencies) {
            ModuleManager.getInstance().onStarted();
        }

        // Attempt to register the app anyway if we have received a push token
        if (didCallDependencies || (pushToken != null)) {
            // Finish with a part that need to be run when the state is ready (after onStart and onStarted callbacks).
            StateManager.getInstance().readStateIf(SdkState.READY, new RegisterStateChangeListener(fromPush, shouldUseClassic, extraData));

            // The dev-mode notice is logged on every start that reaches registration, not once per
            // process.
            if (isRunningInDevMode()) {
                Logger.info(false, "Batch (1.5.4) is running in dev mode (your API key is a dev one)");
            }
        }
    }

    public static void onStart(Activity activity) {
        start(activity, false, true);
    }

    private static void stop(Context context, boolean fromService, boolean isDestroy) {
        // Only stop from the READY state
        if (StateManager.getInstance().compareAndUpdateState(SdkState.READY, new StopStateTransitionHandler(fromService, context, isDestroy))) {
            // doStop can be called directly unless Batch is retained
            if (ServiceRetainer.getInstance(StateManager.getInstance().getContext()).isRetained()) {
                // The state stays FINISHING. The executor-finished broadcast later calls
                // onExecutorFinished, which completes the stop through doStop.
                Logger.debug("onStop, should stop directly : false");
                return;
            }

            Logger.debug("onStop, should stop directly : true");
            doStop();
        }
    }

    /**
     * isDestroy is false, so a main activity that is not finishing only records a ready time.
     */
    public static void onStop(Activity a) {
        stop(a, false, false);
    }

    /**
     * Updates the Batch startup configuration
     *
     * @param config
     */
    public static void setConfig(Config config) {
        // Check that the SDK is in OFF state. Because if it is in READY
        //  then technically, the SDK is already initialized
        StateManager.getInstance().updateState(new StateTransitionHandler() {
            @Override
            public SdkState handleTransition(SdkState state) {
                // Cannot update configuration if Batch is not stopped
                if (state != SdkState.OFF) {
                    Logger.error(false, "You cannot update Batch Configuration before stopping it");
                    // Returning null leaves the state unchanged and keeps the previous config.
                    return null;
                }

                // Qualified with the class name because the parameter shadows the static field.
                Batch.config = config;
                // The config must not be null: it is dereferenced here, inside the transition.
                Logger.loggerDelegate = config.loggerDelegate;

                return state;
            }
        });

    }

    private static class ExecutorFinishedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.batch.android.executor.finished".equals(intent.getAction())) {
                Batch.onExecutorFinished();
            }
        }
    }

    /**
     * State transition handler for {@link Batch#start(Context, boolean, boolean)}
     */
    private static final class StartStateTransitionHandler implements StateTransitionHandler {

        private final Context ctx;
        private final boolean fromService;
        private final boolean shouldUseClassic;
        private final AtomicBoolean fromPush;
        private final StringBuilder extraData;

        public StartStateTransitionHandler(Context ctx, boolean fromService, boolean shouldUseClassic, AtomicBoolean fromPush, StringBuilder extraData) {
            this.ctx = ctx;
            this.fromService = fromService;
            this.shouldUseClassic = shouldUseClassic;
            this.fromPush = fromPush;
            this.extraData = extraData;
        }

        @Override
        public SdkState handleTransition(SdkState oldState) {
            // First checking that config is not null!
            if (config == null) {
                Logger.error(false, "You must set the configuration before starting Batch. Please call setConfig on onCreate of your Application subclass");
                return null;
            }

            // Check whether a new session should be started:
            // - a consumable ready time recorded less than 30 seconds ago keeps the session
            // - a READY state without ready time keeps the session if the start date is missing or less than 23 hours old
            Long consumedReadyTime = StateManager.getInstance().consumeReadyTime();
            Date startDate = StateManager.getInstance().getStartDate();

            boolean sessionMustEnd;
            // A classic start with no recorded start date always opens a new session. A silent
            // start, or a classic one with a start date, goes through the checks below.
            if(!shouldUseClassic || startDate != null) {
                // 30000 ms is 30 seconds: a ready time recorded 20 seconds ago keeps the current
                // session, and one recorded 40 seconds ago falls to the last branch.
                if(consumedReadyTime != null && consumedReadyTime > new Date().getTime() - 30000L) {
                    sessionMustEnd = false;
                } else if (consumedReadyTime == null && oldState == SdkState.READY) {
                    if(startDate == null) {
                        sessionMustEnd = false;
                    } else {
                        // 82800000 ms is 23 × 3600000, so 23 hours. For example, a start date 22
                        // hours old keeps the session and one 24 hours old ends it.
                        sessionMustEnd = startDate.getTime() <= new Date().getTime() - 82800000L;
                    }
                } else {
                    // A ready time older than 30 seconds, or any state other than READY with no
                    // ready time, ends the session.
                    sessionMustEnd = true;
                }
            } else {
                sessionMustEnd = true;
            }


            // Track stop at next start if we were not tracked.
            // We must track the stop before the rest, as _START will close the session
            if (consumedReadyTime != null && sessionMustEnd) {
                EventTracker.getInstance().trackEvent("_STOP", consumedReadyTime);
            }

            Logger.debug("onStart called on state " + oldState + ", should start : " + sessionMustEnd);

            Intent intent = pendingIntent;

            if (ctx == null) {
                Logger.error(false, "Batch start called with null context, aborting start");
                return null;
            }

            // Lock to prevent other activities from closing Batch
            if (fromService) {
                // This is released by the matching fromService stop. While it is held, stops from
                // activities cannot reach FINISHING.
                StateManager.getInstance().lock();
            }

            PushActivityHelper pah = null;

            if (ctx instanceof Activity) {
                Activity activity = (Activity) ctx;

                // The activity recorded here owns the session. A stop from any other activity is
                // treated as a sub activity and ignored.
                StateManager.getInstance().setActivity(activity);

                // Check for push token
                if (intent != null) {
                    // An intent delivered through onNewIntent takes precedence over the one the
                    // helper would get from the activity.
                    pah = new PushActivityHelper(intent);
                } else {
                    pah = new PushActivityHelper(activity);
                }

                // The token may be null. It stays in the static field until
                // RegisterStateChangeListener sends it and resets it.
                pushToken = pah.retrievePushToken(activity.getApplicationContext());

                // Check for push extras
                fromPush.set(pah.isOpenedFromPush(activity.getApplicationContext()));
                // A push open always forces a new session, so _OPEN_PUSH is tracked right after a
                // fresh _START.
                if (fromPush.get()) {
                    String receivedExtraData = pah.getPushTrackingData(activity.getApplicationContext());
                    if (null != receivedExtraData) {
                        extraData.append(receivedExtraData);
                    }

                    // Can track push opening
                    sessionMustEnd = true;
                }

                // Reset pending intent
                pendingIntent = null;
            }

            // A READY state whose session is kept skips this block and returns null, so no _START
            // is tracked and the modules are not restarted.
            if (oldState != SdkState.READY || sessionMustEnd) {
                // Off state, we were constructing Batch

                if (oldState == SdkState.OFF) {
                    // Retrieve app context
                    StateManager.getInstance().setContext(ctx.getApplicationContext());

                    // Update the stored library version
                    updateVersionManagement();

                    // Check permissions
                    if (!PermissionChecker.hasPermission("android.permission.INTERNET", StateManager.getInstance().getContext())) {
                        Logger.error(false, "Batch needs android.permission.INTERNET, please update your manifest, aborting start");
                        if (fromService) StateManager.getInstance().unlock();
                        return null;
                    }

                    // Check API Key
                    if (config.apiKey == null) {
                        // The API key is checked only on starts from OFF, after the context has
                        // been set.
                        Logger.error(false, "API key provided in Config is null, aborting start");
                        if (fromService) StateManager.getInstance().unlock();
                        return null;
                    }

                    // These are created only on a start from OFF and are set back to null in
                    // doStop.
                    apiClient = AdvertisingIdHolder.getInstance(StateManager.getInstance().getContext());
                    installationIdProvider = new InstallInfo(StateManager.getInstance().getContext());
                    userDataManager = new AppIdentity(StateManager.getInstance().getContext());

                    // Generate session ID.
                    sessionID = UUID.randomUUID().toString();

                    // Executor listener
                    executorFinishedReceiver = new ExecutorFinishedReceiver();
                    IntentFilter intentFilter = new IntentFilter();
                    intentFilter.addAction("com.batch.android.executor.finished");
                    // This receiver is unregistered in doStop. Its action has to match the one
                    // checked in ExecutorFinishedReceiver.
                    BroadcastManager.getInstance(StateManager.getInstance().getContext()).register(executorFinishedReceiver, intentFilter);

                    // Without ACCESS_NETWORK_STATE the monitor stays null, which doStop allows
                    // for.
                    if (PermissionChecker.hasPermission("android.permission.ACCESS_NETWORK_STATE", StateManager.getInstance().getContext())) {
                        connectivityMonitor = new ConnectivityMonitor(StateManager.getInstance().getContext());
                    }
                }

                // This runs for every new session, whether it starts from OFF or from READY.
                ModuleManager.getInstance().onStart();

                // Non-classic starts are tracked as silent
                Map<String, Object> startParams;
                // Only classic starts record the start date that the 23-hour rule reads. Silent
                // starts are tagged with silent=true instead.
                if (shouldUseClassic) {
                    StateManager.getInstance().recordStartDate();
                    startParams = null;
                } else {
                    startParams = new HashMap<>();
                    startParams.put("silent", true);
                }
                EventTracker.getInstance().trackEvent("_START", startParams);

                // pah is non-null only for Activity contexts, so starts from a service never track
                // _OPEN_PUSH.
                if (pah != null && fromPush.get()) {
                    PushPayload payload = pah.getPayload();
                    Map<String, String> payloadParameters = payload != null ? payload.getParameters() : null;
                    if (payloadParameters == null) {
                        // An empty map is used so that _OPEN_PUSH is always tracked with
                        // parameters, even without a payload.
                        payloadParameters = new HashMap<>(0);
                    }

                    // Track the push opening after _START
                    EventTracker.getInstance().trackEvent("_OPEN_PUSH", payloadParameters);

                    // Print log if activity opening by push
                    Logger.verbose(false, "Activity was opened from a push");
                }

                return SdkState.READY;
            }

            return null;
        }
    }

    /**
     * State change listener for {@link Batch#start(Context, boolean, boolean)}
     */
    private static final class RegisterStateChangeListener implements StateChangeListener {

        private final AtomicBoolean fromPush;
        private final boolean shouldUseClassic;
        private final StringBuilder extraData;

        public RegisterStateChangeListener(AtomicBoolean fromPush, boolean shouldUseClassic, StringBuilder extraData) {
            this.fromPush = fromPush;
            this.shouldUseClassic = shouldUseClassic;
            this.extraData = extraData;
        }

        @Override
        public void onStateChanged(SdkState newState) {

            // If we received a token, send it to unlock directly
            if (pushToken != null) {
                // The token is handed over before registering, and pushToken is cleared at the
                // end, so each token goes with one registration only.
                UnlockModule.getInstance().setPushToken(pushToken);
            }

            // Register the app
            UnlockRegistrar.register(StateManager.getInstance(), fromPush.get(), extraData.toString(), shouldUseClassic);

            // Dispatch automatic unlocks
            if (UnlockModule.getInstance().isEnabled()) {
                UnlockRegistrar.checkAutomaticUnlocks(StateManager.getInstance(), pushToken);
                Logger.debug("Unlock enabled, checking for automatic unlocks");
            } else {
                Logger.debug("Unlock disabled, NOT checking for automatic unlocks");
            }

            // Reset token after register
            pushToken = null;
        }
    }

    /**
     * State transition handler for {@link Batch#stop(Context, boolean, boolean)}
     */
    private static final class StopStateTransitionHandler implements StateTransitionHandler {
        private final boolean fromService, isDestroy;
        private final Context ctx;

        public StopStateTransitionHandler(boolean fromService, Context ctx, boolean isDestroy) {
            this.fromService = fromService;
            this.ctx = ctx;
            this.isDestroy = isDestroy;
        }

        @Override
        public SdkState handleTransition(SdkState state) {
            Logger.debug("onStop called with state " + state);

            // Release the lock taken when the service started
            if (fromService) {
                // The service lock is released first, even when this stop returns null below.
                StateManager.getInstance().unlock();
            }

            Activity contextActivity = StateManager.getInstance().getActivity();

            Activity tryToClose = null;
            if (ctx instanceof Activity) {
                tryToClose = (Activity) ctx;
            }

            // This is a different activity from the one recorded at start, so the state does not
            // change.
            if (tryToClose != null && tryToClose != contextActivity) {
                // Not the main activity, so we do not stop
                Logger.debug("Closing a sub activity");
                return null;
            }

            // The activity stopped but is not finishing, so the state stays READY and only the
            // time is recorded. A start within 30 seconds of it reuses the session, as checked in
            // StartStateTransitionHandler.
            if(!fromService && !isDestroy && contextActivity != null && !contextActivity.isFinishing()) {
                // The activity is not finishing yet: store the current time so that a later
                // Batch.onStart can decide whether it belongs to the same session.
                Logger.debug("onStop called but activity is not finishing... saving date");
                StateManager.getInstance().recordReadyTime();
                return null;
            }

            if (!fromService) {
                // A service stop keeps the recorded activity, so an open activity still holds
                // Batch running.
                StateManager.getInstance().setActivity(null);
            }

            // Can stop
            if (StateManager.getInstance().getActivity() == null && !StateManager.getInstance().isLocked()) {
                ModuleManager.getInstance().onStop();
                return SdkState.FINISHING;
            }

            // Batch can't stop, the dependency is retained
            Logger.debug("onStop called, but Batch is retained by a Service or Activity");
            return null;
        }
    }
}
