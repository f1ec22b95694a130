package beltetia.mobile.android.lib.utils;

/**
 * Clés des extras de suivi passés aux écrans vidéo.
 */
public class MobileUtils {
	public static final String TRACK_STRING_LOCATION = "trackLocation";
	public static final String TRACK_STRING_TITLE = "trackTitle";
	public static final String trackStringPrefix = "android/";
}
