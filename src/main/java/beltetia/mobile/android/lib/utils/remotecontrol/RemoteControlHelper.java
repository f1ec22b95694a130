/*
 * Static helpers that register or unregister, on an AudioManager, the platform client wrapped by a
 * RemoteControlClientCompat, unwrapping it through getActualRemoteControlClient on each call.
 */
package beltetia.mobile.android.lib.utils.remotecontrol;

import android.media.AudioManager;

/**
 * Registers a RemoteControlClientCompat's client with the AudioManager.
 */
public class RemoteControlHelper {

    public static void registerRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.registerRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }

    public static void unregisterRemoteControlClient(AudioManager audioManager, RemoteControlClientCompat remoteControlClient) {
        audioManager.unregisterRemoteControlClient(remoteControlClient.getActualRemoteControlClient());
    }
}
