// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk;

import android.location.Location;

public class SDKSettings {
	public static void setLocation(Location location) {
	}
}
