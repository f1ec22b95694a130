package beltetia.mobile.android.lib.utils.chromecast;

import beltetia.mobile.android.lib.ui.MainActivity;

/**
 * Chromecast routing. No cast device is reachable here: no route is ever found, so the phone
 * player stays in use and the volume keys keep their default handling.
 */
public class CastUtils {

    public void startRouter(MainActivity activity) {
    }

    public void pauseRouter() {
    }

    public void resumeRouter() {
    }

    public void switchToPhonePlayer() {
    }

    public boolean volumeUp() {
        return false;
    }

    public boolean volumeDown() {
        return false;
    }
}
