/*
 * Forwards media-button receiver registration and removal to the AudioManager; register and
 * unregister must receive the same ComponentName for the receiver to be released.
 */
package beltetia.mobile.android.lib.utils.remotecontrol;

import android.content.ComponentName;
import android.media.AudioManager;

/**
 * Routes the media buttons to a receiver through the AudioManager.
 */
public class MediaButtonHelper {

    public static void registerMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.registerMediaButtonEventReceiver(receiver);
    }

    public static void unregisterMediaButtonEventReceiverCompat(AudioManager audioManager, ComponentName receiver) {
        audioManager.unregisterMediaButtonEventReceiver(receiver);
    }
}
