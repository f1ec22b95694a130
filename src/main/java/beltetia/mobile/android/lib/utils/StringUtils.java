package beltetia.mobile.android.lib.utils;

public class StringUtils {

	/**
	 * @return true pour null, "" ou une chaîne de blancs
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
}
