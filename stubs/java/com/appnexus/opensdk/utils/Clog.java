// Stand-in for part of the AppNexus open SDK (mediation), which no registry serves: only the members this tree calls.
package com.appnexus.opensdk.utils;

import android.util.Log;

public class Clog {
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
