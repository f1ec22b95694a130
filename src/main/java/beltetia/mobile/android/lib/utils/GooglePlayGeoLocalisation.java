/*
 * updateGeoloc seeds the shared static geoData from a provider's last known position when none is
 * held yet, then asks each enabled provider for one fresh fix. Each fix delivered to the listener
 * replaces geoData. getGeoData returns that value, which is null until some position arrives.
 */
package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

/**
 * Géolocalisation par le LocationManager du système : la dernière position connue, puis une
 * position fraîche demandée à chaque fournisseur actif.
 */
public class GooglePlayGeoLocalisation {

	private static final String TAG = LogUtils.getLogTag(GooglePlayGeoLocalisation.class);

	private static GooglePlayGeoData geoData;

	private static final LocationListener listener = new LocationListener() {
		public void onLocationChanged(Location location) {
			geoData = new GooglePlayGeoData(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	public static GooglePlayGeoData getGeoData() {
		return geoData;
	}

	public static void updateGeoloc(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		try {
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				// Only the first last known position found seeds the data, and it never replaces
				// an earlier or fresh fix.
				if (last != null && geoData == null) {
					geoData = new GooglePlayGeoData(last);
				}
				// Callbacks run on the main looper, so this method can be called from a thread
				// that has no looper.
				lm.requestSingleUpdate(provider, listener, Looper.getMainLooper());
			}
		} catch (SecurityException e) {
			Log.w(TAG, "Pas de permission de localisation", e);
		}
	}
}
