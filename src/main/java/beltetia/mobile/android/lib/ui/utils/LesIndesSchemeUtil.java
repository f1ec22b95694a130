package beltetia.mobile.android.lib.ui.utils;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Fiche;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.ui.artistes.ArtisteFicheFragment;
import beltetia.mobile.android.lib.ui.artistes.ArtistesAccueilFragment;
import beltetia.mobile.android.lib.ui.beltetia.BelteTiaFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.ui.radios.FicheRadioFragment;
import beltetia.mobile.android.lib.ui.radios.RadiosAutourDeMoiFragment;
import beltetia.mobile.android.lib.ui.radios.RadiosFavoritesFragment;
import beltetia.mobile.android.lib.ui.radios.RadiosFragment;
import beltetia.mobile.android.lib.ui.radios.RadiosParNomFragment;
import beltetia.mobile.android.lib.ui.radios.RadiosParRegionFragment;
import beltetia.mobile.android.lib.ui.radios.WebRadiosParNomFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilFragment;
import beltetia.mobile.android.lib.ui.timer.TimerFragment;
import beltetia.mobile.android.lib.ui.webview.WebviewFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class LesIndesSchemeUtil {

	private static final String	PREFIX	= "beltetia://";
	private static final String	TAG		= LogUtils.getLogTag(LesIndesSchemeUtil.class);

	/**
	 * @param activity
	 * @param path
	 * @return true si on a pu traiter
	 */
	public static boolean handle(final Activity activity, String path) {
		// Returns true for a link with the prefix that was handled. False means the prefix is
		// missing, or the link is unknown or failed. path must not be null.
		if (path.startsWith(PREFIX)) {

			try {
				final String tmp = path.substring(PREFIX.length());

				// The order of the tests matters because startsWith matches prefixes:
				// "murduson?id=" must come before the bare "murduson". Likewise
				// "listeRadiosRegionales", "listeRadiosGeolocalisees" and "listeRadiosFavorites"
				// must come before "listeRadios".
				if (tmp.startsWith("murduson?id=")) {
					// The id is everything after the last '=', so "murduson?id=42" gives "42";
					// without any '=', lastIndexOf returns -1 and the whole text is taken.
					String id = tmp.substring(tmp.lastIndexOf('=') + 1);
					Utils.player.setRadioId(id);
					Utils.player.playStart();
					Utils.events.post(new GoToEvent(new MurDuSonPagerFragment()));
				} else if (tmp.startsWith("SSradio?radioId=")) {
					String id = tmp.substring(tmp.lastIndexOf('=') + 1);
					FicheRadioFragment.openFicheRadio(id);
				} else if (tmp.startsWith("listeWebradios")) {
					Utils.events.post(new GoToEvent(new WebRadiosParNomFragment()));
				} else if (tmp.startsWith("ficheUne")) {
					// chargement de la fiche hors du thread principal
					new Thread() {

						// handle returns true as soon as this thread starts, so a failed load
						// shows only the toast here and never turns into a false result.
						public void run() {
							try {
								// A null fiche makes getEcran throw, which the catch below handles
								// like a failed load; runOnUiThread is used because this code runs
								// off the main thread.
								String ficheId = tmp.substring(tmp.lastIndexOf('=') + 1);
								Fiche fiche = Utils.datas.getFicheWithAssetsSync(ficheId);
								FicheUtils.showFiche(fiche, fiche.getEcran(), false);
							} catch (Throwable e) {
								Log.e(TAG, "Proposition d'ouverture de fiche globale suite à " + tmp + " => Erreur " + e.getMessage(), e);
								activity.runOnUiThread(new Runnable() {
									public void run() {
										InAppNotif.doError(activity, activity.getString(R.string.err_entry_not_found));
									}
								});
							}

						};

					}.start();

				} else if (tmp.startsWith("alaune")) {

					Utils.events.post(new GoToEvent(WebviewFragment.newInstanceWithData(TrackingUtils.STREAMING_ECRAN.ALaUne, Utils.config.getALaUneHtml(), Utils.config.getALaUneTitle(), "à la Une")));

				} else if (tmp.startsWith("pageradios")) {

					Utils.events.post(new GoToEvent(new RadiosFragment()));

				} else if (tmp.startsWith("listeRadiosRegionales")) {

					Utils.events.post(new GoToEvent(new RadiosParRegionFragment()));

				} else if (tmp.startsWith("listeRadiosGeolocalisees")) {

					Utils.events.post(new GoToEvent(new RadiosAutourDeMoiFragment()));

				} else if (tmp.startsWith("listeRadiosFavorites")) {

					Utils.events.post(new GoToEvent(new RadiosFavoritesFragment()));

				} else if (tmp.startsWith("Reveil")) {

					Utils.events.post(new GoToEvent(new ReveilFragment()));

				} else if ((tmp.startsWith("Veille"))) {

					Utils.events.post(new GoToEvent(new TimerFragment()));

				} else if (tmp.startsWith("murduson")) {

					Utils.events.post(new GoToEvent(new MurDuSonPagerFragment()));

				} else if (tmp.startsWith("beltetia")) {

					Utils.events.post(new GoToEvent(new BelteTiaFragment()));

				} else if (tmp.startsWith("listeRadios")) {

					Utils.events.post(new GoToEvent(new RadiosParNomFragment()));

				} else if (tmp.startsWith("artistes")) {

					Utils.events.post(new GoToEvent(new ArtistesAccueilFragment()));

				} else if (tmp.startsWith("artisteId=")) {
					String id = tmp.substring(tmp.lastIndexOf('=') + 1);
					ArtisteFicheFragment fragment = new ArtisteFicheFragment();
					Bundle args = new Bundle();
					args.putString("idArtiste", id);
					args.putBoolean("fromPochette", true);
					fragment.setArguments(args);

					Utils.events.post(new GoToEvent(fragment, true));

				} else if (tmp.startsWith("radio")) {
					// Catches any remaining text starting with "radio". The id after the last '='
					// is played, and the radio screen is asked to open its fiche only when the
					// radio is known and allows it.
					String id = tmp.substring(tmp.lastIndexOf('=') + 1);
					Utils.player.setRadioId(id);
					Utils.player.playStart();
					MurDuSonPagerFragment fragment = new MurDuSonPagerFragment();
					Radio radioOrWebRadio = Utils.datas.getRadioOrWebRadio(id);
					if (radioOrWebRadio != null && radioOrWebRadio.isFicheAutorisee()) {
						Bundle args = new Bundle();
						args.putBoolean("OUVRIR_FICHE", true);
						fragment.setArguments(args);
					}
					Utils.events.post(new GoToEvent(fragment));

				} else {
					Log.e(TAG, "Je ne sais pas comment traiter " + path);
					return false;
				}

			} catch (Throwable t) {
				// Any throw, whether from playback, data lookup or event posting, is logged here
				// and makes the link count as unhandled.
				Log.e(TAG, "Impossible d'aller vers " + path + ". Erreur =" + t.getMessage());
				return false;
			}
			return true;
		}

		return false;
	}

}
