/*
 * Wraps one Otto event bus that accepts posts and registrations from any thread. post drops null
 * events with a warning and logs handler exceptions instead of propagating them. register first
 * removes the observer, ignoring failure, so repeated calls leave it registered once.
 */
package beltetia.mobile.android.lib.utils;

import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

public class EventUtils {

	private static final String TAG = LogUtils.getLogTag(EventUtils.class);
	private Bus bus = new Bus(ThreadEnforcer.ANY);

	public Bus getBus() {
		return bus;
	}

	public void post(final Object event) {
		if (event != null) {
			try {
				bus.post(event);
			} catch (Exception e) {
				Log.e(TAG, "Echec envoi message " + event, e);
			}
		} else {
			Log.w(TAG, "Evenement vide pour message");
		}
	}

	public void register(final Object observer) {
		try {
			bus.unregister(observer);
		} catch (Exception e) {}
		bus.register(observer);
	}

	public void unregister(final Object observer) {
		try {
			bus.unregister(observer);
		} catch (Exception e) {
			Log.w(TAG, "Echec unregister sur " + observer);
		}
	}
}
