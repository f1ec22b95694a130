/*
 * Holds at most one partial wake lock in a static field, which keeps the CPU on but not the
 * screen.
 */
package beltetia.mobile.android.lib.ui.reveil;

import android.content.Context;
import android.os.PowerManager;

/**
 * Keeps the CPU awake from ReveilReceiver until ReveilService has started.
 */
public abstract class WakeLocker {

	private static PowerManager.WakeLock wakeLock;

	public static void acquire(Context ctx) {
		// Dropping any previous lock first keeps a second acquire from leaving the first one held.
		release();
		PowerManager pm = (PowerManager) ctx.getSystemService(Context.POWER_SERVICE);
		wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "reveil:WakeLocker");
		wakeLock.acquire();
	}

	public static void release() {
		// Releasing only a held lock lets release run even when nothing is held.
		if (wakeLock != null && wakeLock.isHeld()) {
			wakeLock.release();
		}
		wakeLock = null;
	}
}
