/*
 * Tracks whether the app may rotate, whether the screen is landscape, and the display size in
 * pixels. It posts OrientationChangedEvent on the bus whenever either flag changes. The
 * constructor runs orientationChanged once, and forceOrientation uses the last value read.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.squareup.otto.Bus;

import beltetia.mobile.android.lib.R;

public class OrientationUtils {

    private final Bus bus;

    private boolean canRotate;
    private boolean landscape;
    private int screenWidth;
    private int screenHeight;

    public OrientationUtils(Context context, Bus bus) {
        this.bus = bus;
        orientationChanged(context);
    }

    public void forceOrientation(Activity activity) {
        if(!this.canRotate) {
            // Smartphone
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else
            // Tablette
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public boolean isLandscape() {
        return landscape;
    }

    public boolean isTablette() {
        return canRotate;
    }

    /**
     * hasChanged is computed before the fields are overwritten, so it compares against the
     * previous reading. At construction both flags start false, so the first call posts only if
     * the device is landscape or can rotate. A change in screen size alone never posts an event.
     */
    public void orientationChanged(Context context) {
        boolean canRotateNew = context.getResources().getBoolean(R.bool.orientation_canRotate);
        boolean landscapeNew = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

        boolean hasChanged = landscape != landscapeNew || canRotate != canRotateNew;
        this.canRotate = canRotateNew;
        this.landscape = landscapeNew;

        // Mise à jour de la taille de l'écran
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;

        if (hasChanged)
            bus.post(new OrientationChangedEvent());
    }

    public static class OrientationChangedEvent { }

}
