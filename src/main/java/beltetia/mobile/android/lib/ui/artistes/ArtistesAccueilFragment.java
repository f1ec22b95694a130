/*
 * Shows artist search, saved favourites and the top list. onCreateView draws both home lists at
 * once from the config and cache, then refreshes them on a background thread and redraws on the UI
 * thread. Each text change runs rechercher, which swaps the home blocks for autocomplete results
 * fetched off the UI thread and kept only for the latest text. remplir builds the rows, each
 * opening the artist sheet on click.
 */
package beltetia.mobile.android.lib.ui.artistes;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.events.FavoriArtisteChangeEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Classe ArtistesAccueilFragment
 *
 * Accueil des artistes : recherche par autocomplétion, artistes favoris et top des artistes.
 * Un clic ouvre la fiche de l'artiste.
 */
public class ArtistesAccueilFragment extends LesIndesFragment {

	/** Texte de la dernière recherche lancée */
	private String derniereRecherche = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.artistes_accueil, container, false);

		((EditText) view.findViewById(R.id.artistes_recherche)).addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				rechercher(view, s.toString().trim());
			}
		});

		// Drawn first from what is already cached, so the screen is filled before the background
		// refresh ends.
		afficherAccueil(view);

		// mise à jour du top et des favoris en tâche de fond
		new Thread() {
			public void run() {
				Utils.datas.updateTopArtistes();
				Utils.datas.updateArtistesFavoris();
				// The fragment may have been detached during the updates, hence the activity check
				// here and the isAdded check on the UI thread.
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (isAdded()) {
								afficherAccueil(view);
							}
						}
					});
				}
			}
		}.start();

		return view;
	}

	/**
	 * Affiche les artistes favoris (connus du cache) et le top des artistes
	 */
	private void afficherAccueil(View view) {
		List<ArtisteListe> favoris = new ArrayList<ArtisteListe>();
		// Saved ids with no cached ArtisteListe are skipped, so fewer favourites may show than are
		// saved; with none, the intro is hidden.
		for (String idArtiste : Utils.config.getArtistesFavorisIds()) {
			ArtisteListe artiste = Utils.datas.getCacheArtiste(idArtiste);
			if (artiste != null) {
				favoris.add(artiste);
			}
		}
		view.findViewById(R.id.artistes_favoris_intro).setVisibility(favoris.isEmpty() ? View.GONE : View.VISIBLE);
		remplir((ViewGroup) view.findViewById(R.id.artistes_favoris), favoris);
		remplir((ViewGroup) view.findViewById(R.id.artistes_top), Utils.datas.getTopArtistes());
	}

	/**
	 * Un artiste ajouté ou retiré des favoris (fiche artiste, pochette) : l'accueil, resté sous les
	 * écrans ouverts par-dessus, montre les favoris à jour
	 */
	@Subscribe
	public void onFavoriArtisteChangeEvent(FavoriArtisteChangeEvent event) {
		// Redraws from config and cache only; nothing is fetched again.
		afficherAccueil(getView());
	}

	/**
	 * Recherche par autocomplétion à partir de 2 caractères ; en deçà, retour à l'accueil
	 */
	private void rechercher(final View view, final String texte) {
		// Recorded first so that late answers can be dropped: typing ab then abc starts two
		// searches, and if ab answers last, its text no longer equals derniereRecherche.
		derniereRecherche = texte;
		// Example: a single letter, or spaces trimmed to nothing, sends no request and brings back
		// the home blocks, and any pending answer is then discarded.
		if (texte.length() < 2) {
			view.findViewById(R.id.artistes_resultats_bloc).setVisibility(View.GONE);
			view.findViewById(R.id.artistes_accueil).setVisibility(View.VISIBLE);
			return;
		}
		new Thread() {
			public void run() {
				final List<ArtisteListe> artistes = Utils.datas.autocompleteArtiste(texte);
				if (getActivity() != null) {
					getActivity().runOnUiThread(new Runnable() {
						public void run() {
							if (isAdded() && texte.equals(derniereRecherche)) {
								view.findViewById(R.id.artistes_accueil).setVisibility(View.GONE);
								view.findViewById(R.id.artistes_resultats_bloc).setVisibility(View.VISIBLE);
								// A null or empty answer shows the no-result text above an empty
								// list.
								view.findViewById(R.id.artistes_aucun).setVisibility(artistes == null || artistes.isEmpty() ? View.VISIBLE : View.GONE);
								remplir((ViewGroup) view.findViewById(R.id.artistes_resultats), artistes);
							}
						}
					});
				}
			}
		}.start();
	}

	private void remplir(ViewGroup liste, List<ArtisteListe> artistes) {
		// Rows are cleared first, so each redraw replaces the list instead of appending to it; a
		// null list leaves it empty.
		liste.removeAllViews();
		if (artistes == null) {
			return;
		}
		for (final ArtisteListe artiste : artistes) {
			View row = getActivity().getLayoutInflater().inflate(R.layout.artistes_accueil_item, liste, false);
			((TextView) row.findViewById(R.id.artistes_item_nom)).setText(artiste.getNomArtiste());
			// Without a photo id, the row keeps the image from its layout.
			if (artiste.getIidPhoto() != null) {
				Utils.imageLoader.loadImageId((ImageView) row.findViewById(R.id.artistes_item_photo), 100, artiste.getIidPhoto(), false, R.drawable.icon_default_artiste);
			}
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					hideKeyboard();
					ArtisteFicheFragment.openFicheArtiste(getActivity(), artiste.getIdArtiste(), null);
				}
			});
			liste.addView(row);
		}
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Autre;
	}

	@Override
	public String getTitle() {
		return getString(R.string.artistes_titre);
	}
}
