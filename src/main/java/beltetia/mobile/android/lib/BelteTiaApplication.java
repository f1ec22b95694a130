/*
 * Sets up the app's shared services once per process start and stores them in static Utils fields,
 * later read across the app. Objects built later take earlier ones as constructor arguments, so
 * the assignment order in onCreate matters. The player factory comes from an overridable hook, so
 * subclasses can change the player without changing the rest of startup. A string resource then
 * selects one push provider to configure, and any value it does not handle throws, which stops
 * startup.
 */
package beltetia.mobile.android.lib;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Log;

import com.appsflyer.AppsFlyerLib;
import com.batch.android.Batch;
import com.daldalor.cardipush.android.CardiPushAndroidAgent;
import com.daldalor.cardipush.android.CardiPushAndroidConfig;
import com.daldalor.cardipush.client.CardiPushAgent;
import com.daldalor.cardipush.client.CardiPushListener;
import com.daldalor.cardipush.client.CardiPushMessage;

import java.io.File;

import beltetia.mobile.android.lib.net.Http;
import beltetia.mobile.android.lib.player.IPlayerFactory;
import beltetia.mobile.android.lib.player.impl.AndroidPlayerFactory;
import beltetia.mobile.android.lib.player.lockscreen.LockScreenHelper;
import beltetia.mobile.android.lib.player.notifier.PlayerNotifier;
import beltetia.mobile.android.lib.ui.utils.FacebookUtils;
import beltetia.mobile.android.lib.ui.utils.FontUtils;
import beltetia.mobile.android.lib.ui.utils.GotoUtils;
import beltetia.mobile.android.lib.utils.Cache;
import beltetia.mobile.android.lib.utils.CardimobCompatibilityHelper;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.EventUtils;
import beltetia.mobile.android.lib.utils.ImageLoader;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils;
import beltetia.mobile.android.lib.utils.TF1PubUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;
import beltetia.mobile.android.lib.utils.chromecast.CastUtils;

public class BelteTiaApplication extends Application {
    private static final String TAG = LogUtils.getLogTag(BelteTiaApplication.class);

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex must be installed here, before onCreate runs, so that classes in secondary dex
        // files can load when onCreate first uses them.
        MultiDex.install(this);
    }

    /** Retourne la fabrique de lecteurs utilisée sur téléphone */
    protected IPlayerFactory newPhonePlayerFactory() {
        return new AndroidPlayerFactory();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Tracking AppsFlyer
        AppsFlyerLib.setAppsFlyerKey(getResources().getString(R.string.appsflyer_dev_key));
        AppsFlyerLib.sendTracking(getApplicationContext());
        // Falls back to "unknown" when the lookup throws or versionName is null, so the Http
        // client string becomes "Android/StreamApp/unknown" rather than failing.
        String version = "unknown";
        try {
            String v = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            if (v != null) {
                version = v;
            }
        } catch (Throwable t) {
            Log.e(TAG, "Unable to get current version : " + t.getMessage());
        }

        // Each assignment below reads only Utils fields set above it. For example, Datas takes
        // http, cache and config, and the player factory reads Utils.datas, Utils.config and
        // Utils.events, so moving a line up can pass null.
        Utils.application = this;
        Utils.fonts = new FontUtils(this);
        Utils.events = new EventUtils();
        Utils.http = new Http(getString(R.string.host), "Android/StreamApp/" + version);
        Utils.cache = new Cache(new File(getCacheDir(), "appcache").getAbsolutePath());
        Utils.config = new Config(this, getString(R.string.host));
        // Debug is on only when the resource text is exactly "true"; "True", "1" or an empty
        // string all leave it off.
        Utils.config.setDebug("true".equals(getString(R.string.debug)));
        // onCreate runs once per process, so this counter grows once per cold start, not once per
        // activity shown.
        Utils.config.incrementNotationOuverturesAppli();
        Utils.datas = new Datas(this, Utils.http, Utils.cache, Utils.config);
        Utils.imageLoader = new ImageLoader(getString(R.string.host), getResources().getBoolean(R.bool.debug_photo));
        Utils.fbUtils = new FacebookUtils(Utils.events, Utils.config, "YOUR_FACEBOOK_APP_ID",
                new String[]{"publish_actions"});
        Utils.notifier = new PlayerNotifier(this, Utils.events);
        Utils.lockscreenHelper = new LockScreenHelper(this, Utils.events);
        Utils.tf1PubUtils = new TF1PubUtils(Utils.http, Utils.events, BelteTiaApplication.this);
        // Created after Utils.datas, Utils.config and Utils.events because the default AAC factory
        // reads all three when createPlayer runs on the next line.
        Utils.playerFactory = newPhonePlayerFactory();
        Utils.player = Utils.playerFactory.createPlayer(this);
        Utils.cast = new CastUtils();
        Utils.orientationUtils = new OrientationUtils(getApplicationContext(), Utils.events.getBus());
        Utils.gotoUtils = new GotoUtils();
        Utils.tracking = new TrackingUtils(this);

        // Compatibilité avec Cardimob
        new CardimobCompatibilityHelper(this, Utils.config).execute();

        // Comparisons are exact and case-sensitive: only "batch" or "cardipush" select a provider.
        final String pushSystem = getResources().getString(R.string.push_system);
        if ("batch".equals(pushSystem)) {
            Batch.Push.setGCMSenderId(getResources().getString(R.string.batch_gcmSenderId));
            Batch.setConfig(new com.batch.android.Config(getResources().getString(R.string.batch_apikey)));
        } else if ("cardipush".equals(pushSystem)) {
            final CardiPushAndroidConfig cpConfig = new CardiPushAndroidConfig(getApplicationContext());
            final CardiPushListener cpListener = new CardiPushListener() {
                @Override
                public boolean onAction(CardiPushAgent cardiPushAgent, CardiPushMessage cardiPushMessage, String s) {
                    return false;
                }

                @Override
                public void onEvent(CardiPushAgent cardiPushAgent, int i, String s) {
                }

                @Override
                public boolean onMessage(CardiPushAgent cardiPushAgent, CardiPushMessage cardiPushMessage) {
                    return false;
                }

                @Override
                public void onRegistered(CardiPushAgent cardiPushAgent) {
                }
            };
            cpConfig.setListener(cpListener);
            // If getting or configuring the agent throws, the error is logged and swallowed, so
            // the app starts without push instead of crashing.
            try {
                CardiPushAndroidAgent ca = CardiPushAndroidAgent.get();
                ca.configure(getApplicationContext(), cpConfig);
            } catch (Throwable t) {
                Log.e(TAG, "", t);
            }
        } else {
            // Any other push_system value, including an empty one, throws inside onCreate and
            // stops the app at launch.
            throw new RuntimeException("Unknown push system");
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }
}
