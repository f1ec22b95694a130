package beltetia.mobile.android.lib.utils;

import android.widget.ImageView;

public class LoaderUtils {

	private static final int LARGEUR_PHOTO = 200;
	private static final int MARGE_PHOTO = 4;

	/**
	 * Charge l'image d'id iid du service dans view, avec l'image placeholder en attendant ; sans
	 * iid, seul le placeholder s'affiche.
	 */
	public static void loadAsyncPhoto(String iid, ImageView view, int placeholder, boolean marge, ImageLoader.OnImageLoaded callback) {
		int m = marge ? MARGE_PHOTO : 0;
		view.setPadding(m, m, m, m);
		if (iid == null) {
			view.setImageResource(placeholder);
		} else {
			Utils.imageLoader.loadImageId(view, LARGEUR_PHOTO, iid, true, placeholder);
		}
	}
}
