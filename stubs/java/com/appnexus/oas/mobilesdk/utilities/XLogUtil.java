// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.utilities;

import android.util.Log;

public class XLogUtil {
	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}
	public static void e(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
	public static void w(String tag, String msg) {
		Log.w(tag, msg);
	}
}
