/*
 * Converts dip to pixels using the display density and truncates: 3 dip at density 1.5 gives 4.5,
 * returned as 4.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;
import android.util.TypedValue;

public class HttpClientUtils {

	public static int dipToPx(Activity activity, int dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, activity.getResources().getDisplayMetrics());
	}
}
