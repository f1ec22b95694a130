// Stand-in for the Crashlytics / Fabric SDK: nothing is reported. Only the members this tree calls.
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

	public static void with(Context context, Object... kits) {
	}
}
