/*
 * Shows an in-app notification with the track's name through InAppNotif.doNotif; the title object
 * must be non-null.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;

import beltetia.mobile.android.lib.datas.artiste.ArtisteTitreFiche;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;

public class TitreUtils {

	/**
	 * Affiche les informations communes du titre.
	 */
	public static void communTitreInfos(Activity activity, ArtisteTitreFiche titre) {
		InAppNotif.doNotif(activity, titre.getNomTitre());
	}
}
