/*
 * Finds the title by id among the current artist's top titles, then resolves a purchase URL on a
 * worker thread and opens it with an ACTION_VIEW intent on the UI thread before finishing the
 * activity. With no artist, no list or no match, it shows an error and finishes at once.
 */
package beltetia.mobile.android.lib.ui.titres;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.net.URLEncoder;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.LienAchat;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.datas.artiste.Titre;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Achat d'un titre de la fiche artiste : le premier lien d'achat du titre s'ouvre dans le
 * navigateur, à défaut la recherche "artiste titre" du magasin.
 */
public class TitreBuyFragment extends Fragment {

	/** clé de transmission de l'idTitre */
	public static final String KEY_ID_TITRE = "idTitre";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.titre_buy, container, false);

		final Activity activity = getActivity();
		final Artiste artiste = Utils.datas.getArtiste();
		Titre titreTrouve = null;
		String idTitre = getArguments().getString(KEY_ID_TITRE);
		if (artiste != null && artiste.getListTopTitres() != null) {
			// The loop has no break, so with duplicate ids the last matching title is used.
			for (Titre titre : artiste.getListTopTitres()) {
				if (titre.getIdTitre() != null && titre.getIdTitre().equals(idTitre)) {
					titreTrouve = titre;
				}
			}
		}
		if (titreTrouve == null) {
			InAppNotif.doError(activity, getString(R.string.titre_achat_erreur));
			activity.finish();
			return view;
		}

		final Titre titre = titreTrouve;
		// getLienAchat runs off the UI thread; startActivity and finish are sent back to it.
		new Thread() {
			public void run() {
				LienAchat lienAchat = titre.getCoverId() == null ? null : Utils.datas.getLienAchat(titre.getCoverId());
				String url;
				if (lienAchat != null && lienAchat.getUrl() != null) {
					url = lienAchat.getUrl();
				} else {
					try {
						// The search term is "artist title" form-encoded, so artist "A B" and
						// title "C" give "A+B+C" appended to AMAZON_SEARCH; if encoding fails, the
						// bare search URL is used.
						url = Datas.AMAZON_SEARCH + URLEncoder.encode(artiste.getNomArtiste() + " " + titre.getNomTitre(), "UTF-8");
					} catch (Exception e) {
						url = Datas.AMAZON_SEARCH;
					}
				}
				final String urlAchat = url;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(urlAchat)));
						activity.finish();
					}
				});
			}
		}.start();

		return view;
	}
}
