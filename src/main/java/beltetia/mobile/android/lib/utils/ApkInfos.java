package beltetia.mobile.android.lib.utils;

/**
 * Options de construction de l'apk.
 */
public class ApkInfos {
	/** Tablette de démonstration : pas de géolocalisation. */
	public static final boolean DEMO_TABLET = false;
	/** Retombe sur le département de la dernière position connue quand la recherche échoue. */
	public static final boolean USE_GEOLOCATION = true;
}
