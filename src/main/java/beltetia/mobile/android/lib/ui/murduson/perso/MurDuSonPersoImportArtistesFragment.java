/*
 * Lists the local artists that are not yet favourites of the personal wall and lets the user check
 * some of them to import. Rows are sorted by ranking name, and the checked state lives in
 * tooglesChecked, an array indexed like artistesSelection. Confirmations use one activity-level
 * layer with yes/no buttons, and each question sets one of two listeners on them.
 * OnSaveClickListener adds the checked artists to the favourites, saves them as JSON, updates the
 * loader and goes back. OnBackClickListener only goes back.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.MdsPersoFavoris;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.events.GoBackEvent;
import beltetia.mobile.android.lib.events.TutorielEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Ecran de sélection des artistes à importer dans le mur du son personnalisé.
 */
public class MurDuSonPersoImportArtistesFragment extends LesIndesFragment implements View.OnClickListener {

	/**
	 * Yes hides the confirmation and posts GoBackEvent for this screen, with nothing saved. No
	 * only hides the confirmation.
	 */
	private class OnBackClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.confirmation_oui) {
				confirmationLayer.setVisibility(View.GONE);
				Utils.events.post(new GoBackEvent(MurDuSonPersoImportArtistesFragment.this));
			}
			else if (v.getId() == R.id.confirmation_non) {
				confirmationLayer.setVisibility(View.GONE);
			}
		}
	}

	private class OnSaveClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.confirmation_oui) {
				confirmationLayer.setVisibility(View.GONE);

				//Mise à jour du fichier de persistence :
				MdsPersoFavoris mdsPerso = Utils.datas.getMdsPersoFavoris();
				// Index i of tooglesChecked is the same artist as index i of artistesSelection,
				// because the array was created with the list's size after sorting.
				for (int i = 0; i < tooglesChecked.length; ++i) {
					if (tooglesChecked[i]) {
						mdsPerso.addArtisteId(artistesSelection.get(i).getIdArtiste());
					}
				}
				// All the favourites, including artists added before, are written back as one JSON
				// string. Then the loader is updated so the wall shows the new artists.
				Utils.config.setMdsPersoFavoris(mdsPerso.toJSONString());
				
				//Mise à jour du MdsLoader :
				Utils.mdsLoader.updateMdsPerso();
				
				Utils.events.post(new GoBackEvent(MurDuSonPersoImportArtistesFragment.this));
			}
			else if (v.getId() == R.id.confirmation_non) {
				confirmationLayer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * These views belong to the activity and are shared between questions, so the yes/no listeners
	 * are replaced before each question is shown.
	 */
	private View confirmationLayer;
	private TextView confirmationText;
	private View confirmationYes;
	private View confirmationNo;
	private MurDuSonPersoImportArtistesFragment.OnBackClickListener onBackClickListener;
	private MurDuSonPersoImportArtistesFragment.OnSaveClickListener onSaveClickListener;
	
	private View root;
	private TextView toggleAll;
	private ListView listeSelection;
	private List<ArtisteListe> artistesSelection;
	private boolean[] tooglesChecked;
	/**
	 * Last result of updateToggleAll; the select-all click inverts it to decide the new state.
	 */
	private boolean allSelected;
	
	/**
	 * Met à jour le bouton "toggle all" selon l'état des sélections.
	 */
	private void updateToggleAll() {
		boolean allSelected = true;
		// Stops at the first unchecked entry: [true, false, true] ends false at i=1. An empty
		// array stays true, so the label becomes mdsperso_artiste_import_none.
		for (int i = 0 ; allSelected && i < tooglesChecked.length ; ++ i) {
			allSelected = tooglesChecked[i];
		}
		
		if (allSelected)
			toggleAll.setText(getString(R.string.mdsperso_artiste_import_none));
		else
			toggleAll.setText(getString(R.string.mdsperso_artiste_import_all));
		
		// setActivated needs API 11; the button is activated while not every artist is checked.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			toggleAll.setActivated(! allSelected);
			toggleAll.setTextColor (allSelected 
					? getResources().getColor(R.color.mds_perso_import_all_bg)
					: getResources().getColor(R.color.titre_inverse));
		}
		this.allSelected = allSelected;
	}

	@Override
	public boolean backRequested() {
		// Instead of leaving at once, asks for confirmation. Leaving is then posted by
		// OnBackClickListener when yes is chosen.
		confirmationText.setText(getString(R.string.mdsperso_artiste_import_retour_confirmation));
		confirmationYes.setOnClickListener(onBackClickListener);
		confirmationNo.setOnClickListener(onBackClickListener);
		confirmationLayer.setVisibility(View.VISIBLE);
		return false;
	}
	
	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return null;
	}

	@Override
	public String getTitle() {
		return getString(R.string.mdsperso_artiste_import_titre);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.mdsperso_import_valider) {
			// With at least one checked artist the save confirmation is shown. With none, the
			// empty confirmation uses the back listener, so yes leaves without saving.
			boolean hasOneChecked = false;
			for (int i = 0 ; i < tooglesChecked.length ; ++ i) {
				if (tooglesChecked[i]) {
					hasOneChecked = true;
				}
			}
			if (hasOneChecked) {
				confirmationText.setText(getString(R.string.mdsperso_artiste_import_save_confirmation));
				confirmationYes.setOnClickListener(onSaveClickListener);
				confirmationNo.setOnClickListener(onSaveClickListener);
				confirmationLayer.setVisibility(View.VISIBLE);
			}
			else {
				confirmationText.setText(getString(R.string.mdsperso_artiste_import_vide_confirmation));
				confirmationYes.setOnClickListener(onBackClickListener);
				confirmationNo.setOnClickListener(onBackClickListener);
				confirmationLayer.setVisibility(View.VISIBLE);
			}
		}
		else if (v.getId() == R.id.mdsperso_bouton_selectall) {
			// Sets every toggle to the opposite of the cached state: with 2 of 3 checked
			// allSelected is false, so all 3 become checked.
			final boolean newVisibility = ! allSelected;
			for (int i = 0 ; i < tooglesChecked.length ; ++ i) {
				tooglesChecked[i] = newVisibility;
			}
			
			updateToggleAll();
			
			((BaseAdapter)listeSelection.getAdapter()).notifyDataSetChanged();
		}
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		trackPage("mur perso", "edition", "synchro");
		
		root = inflater.inflate(R.layout.murduson_perso_import_artistes, container, false);

		toggleAll = (TextView)root.findViewById(R.id.mdsperso_bouton_selectall);
		// Starts on the "all" label and activated, matching the all-false array created below.
		toggleAll.setText(getString(R.string.mdsperso_artiste_import_all));
		toggleAll.setOnClickListener(this);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			toggleAll.setActivated(true);
		}
		
		confirmationLayer = getActivity().findViewById(R.id.confirmation_layer);
		confirmationText = (TextView)getActivity().findViewById(R.id.confirmation_text);
		confirmationYes = getActivity().findViewById(R.id.confirmation_oui);
		confirmationNo = getActivity().findViewById(R.id.confirmation_non);
		
		onBackClickListener = new MurDuSonPersoImportArtistesFragment.OnBackClickListener();
		onSaveClickListener = new MurDuSonPersoImportArtistesFragment.OnSaveClickListener();
		
		root.findViewById(R.id.mdsperso_import_valider).setOnClickListener(this);
		
		
		//Génération ordonnée des informations :
		List<ArtisteListe> artistesCompletList = Utils.datas.getArtisteLocauxParSonorite();
		// Keeps only artists whose id is not already a favourite, so an artist is never offered
		// twice, and caches each one that will be shown.
		artistesSelection = new ArrayList<>();
		final MdsPersoFavoris mdsPerso = Utils.datas.getMdsPersoFavoris();
		for (ArtisteListe artiste : artistesCompletList) {
			if (! mdsPerso.containsArtisteId(artiste.getIdArtiste())) {
				artistesSelection.add(artiste);
				
				// Mise en cache des artistes qui vont être affichés :
				Utils.datas.addArtisteToCache(artiste);
			}
		}
		// Sorting must happen before tooglesChecked is created so that indexes match from then on.
		Collections.sort(artistesSelection, new Comparator<ArtisteListe>() {
			@Override
			public int compare(ArtisteListe a1, ArtisteListe a2) {
				return a1.getNomClassement().compareToIgnoreCase(a2.getNomClassement());
			}
		});

		tooglesChecked = new boolean[artistesSelection.size()];
		
		listeSelection = ((ListView)root.findViewById(R.id.mdsperso_import_artistes_liste));
		listeSelection.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return artistesSelection.size();
			}

			@Override
			public Object getItem(int position) {
				// Returns null; rows read artistesSelection directly by position.
				return null;
			}

			@Override
			public long getItemId(final int position) {
				return position;
			}

			@Override
			public View getView(final int position, View contentView, ViewGroup parent) {
				// Inflates only when no row is passed in to reuse.
				if (contentView == null)
					contentView = inflater.inflate(R.layout.murduson_perso_import_artistes_item, parent, false);
				
				final ImageView imageView = (ImageView)contentView.findViewById(R.id.mdsperso_chargement_image);
				final View mdsPersoToggle = contentView.findViewById(R.id.mdsperso_toggle);

				final ArtisteListe itemListe = artistesSelection.get(position);
				// The image is looked up by name as a drawable in the application package.
				// getIdentifier returns 0 when no such resource exists.
				final int imageId = Utils.application.getResources().getIdentifier(itemListe.getIdArtisteImage(), "drawable", Utils.application.getPackageName());
				imageView.setImageResource(imageId);
				// A reused row keeps its previous toggle state, so it is reset from the array on
				// each bind.
				mdsPersoToggle.setActivated(tooglesChecked[position]);
				
				texteFixe(contentView,  R.id.mdsperso_chargement_libelle,  itemListe.getNomClassement());
				texteFixe(contentView,  R.id.mdsperso_chargement_tags,     Utils.datas.getArtisteTags(itemListe.getIdArtiste()));
				
				// The listener is replaced on each bind, so it always refers to this position and
				// this row's toggle.
				contentView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mdsPersoToggle.setActivated(! mdsPersoToggle.isActivated());
						// The array, not the view, holds the checked state that select-all and
						// saving read.
						tooglesChecked[position] = mdsPersoToggle.isActivated();
						updateToggleAll();
					}
				});
				return contentView;
			}
			
			private void texteFixe(View root, int id, String texte) {
				((TextView)root.findViewById(id)).setText(texte);
			}
		});
		
		// Shows the import tutorial only if it has not been seen yet.
		TutorielEvent.showIfNotSeen(TutorielEvent.TUTORIEL_MDSP_ARTISTES_IMPORT);
		return root;
	}
}
