/*
 * Wraps a non-null Location and exposes its coordinates and an accuracy check.
 */
package beltetia.mobile.android.lib.utils;

import android.location.Location;

/**
 * Une position reçue du système.
 */
public class GooglePlayGeoData {

	/** Précision suffisante pour trouver le département, en mètres. */
	private static final float PRECISION_MAX = 5000;

	private final Location location;

	public GooglePlayGeoData(Location location) {
		this.location = location;
	}

	public double getAltitude() {
		return location.getAltitude();
	}

	public double getLatitude() {
		return location.getLatitude();
	}

	public double getLongitude() {
		return location.getLongitude();
	}

	public boolean isAccurate() {
		// Accepted when no accuracy is reported or the accuracy radius is at most 5000 m: 4800 m
		// passes and 6000 m fails.
		return !location.hasAccuracy() || location.getAccuracy() <= PRECISION_MAX;
	}

	@Override
	public String toString() {
		return location.toString();
	}
}
