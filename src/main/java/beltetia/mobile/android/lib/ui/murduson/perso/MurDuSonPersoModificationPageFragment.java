/*
 * One tab of the personal-wall editor, generic over the data item type T. Subclasses supply the
 * ids, images, labels, favourite state and filter test; this class shows them in a GridView whose
 * adapter reads filteredIds, and a click toggles the favourite and redraws. Every tab listens to
 * the activity's shared search field, but only the tab the user sees takes the typed text as its
 * filter and sets the field's hint.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.utils.InAppNotif;
import beltetia.mobile.android.lib.utils.LoaderUtils;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Onglet de l'éditeur du mur du son perso : grille des éléments (radios, ambiances, artistes) ;
 * un clic sur une case inverse son état favori. Le champ de recherche de l'activité filtre la grille
 * de l'onglet visible.
 */
public abstract class MurDuSonPersoModificationPageFragment<T> extends LesIndesFragment implements View.OnClickListener, TextWatcher {

	private View root;
	private GridView grid;
	private TextView recherche;
	/**
	 * Ids shown by the grid. initIds replaces the list rather than changing it, and its order
	 * matches the positions passed to getImageId and getLibelle.
	 */
	private List<String> filteredIds = new ArrayList<>();
	/**
	 * An empty string means no filter; only afterTextChanged sets it.
	 */
	private String filtre = "";

	protected abstract boolean addMarginOnImage();

	protected abstract T getDataItem(String id);

	protected abstract List<String> getIdsFromData();

	protected abstract String getImageId(int idx);

	protected abstract String getLibelle(int idx);

	protected abstract CharSequence getSearchHint();

	protected abstract boolean isFavorite(String id);

	protected abstract boolean matchesFilter(T item, String filter);

	protected abstract boolean showLabel();

	protected abstract boolean toggleFavorite(String id);

	/**
	 * Subclasses return false to show every id whatever is typed.
	 */
	protected boolean useFilteredIds() {
		return true;
	}

	protected int getPlaceholderImage() {
		return R.drawable.placeholder_radio;
	}

	protected List<String> getFilteredIds() {
		return filteredIds;
	}

	protected TextView getIntroView() {
		return (TextView) root.findViewById(R.id.mdsperso_modif_intro);
	}

	protected View getImportView() {
		return root.findViewById(R.id.mdsperso_bouton_import);
	}

	protected boolean isVisibleToUser() {
		return getUserVisibleHint();
	}

	protected void alert(String message) {
		InAppNotif.doNotif(getActivity(), message);
	}

	/**
	 * Recharge les ids et applique le filtre de recherche (si l'onglet filtre sa grille).
	 */
	protected void initIds() {
		List<String> ids = getIdsFromData();
		// A new list is built and swapped in at the end, so the adapter never reads a half-filled
		// one.
		List<String> liste = new ArrayList<>();
		if (ids != null) {
			for (String id : ids) {
				T item = getDataItem(id);
				// An id is kept when filtering is off, the filter is empty, or its item exists and
				// matchesFilter accepts it. With a filter set, ids whose item is null are dropped.
				if (!useFilteredIds() || filtre.length() == 0 || (item != null && matchesFilter(item, filtre))) {
					liste.add(id);
				}
			}
		}
		// The grid set by initViews must exist here, which is why onCreateView calls initViews
		// first and updateData checks grid.
		filteredIds = liste;
		((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
	}

	protected void updateData() {
		// Before the view exists there is no grid to refresh; onCreateView reads the data again.
		if (grid != null) {
			initIds();
		}
	}

	protected void initViews() {
		// The intro and the import button start hidden; subclasses can show them after this call.
		getIntroView().setVisibility(View.GONE);
		getImportView().setVisibility(View.GONE);
		grid = (GridView) root.findViewById(R.id.mdsperso_modif_grid);
		// The column count comes from resources, and onOrientationChanged applies it again.
		grid.setNumColumns(getResources().getInteger(R.integer.mdsp_modification_nbColonnes));
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return filteredIds.size();
			}

			@Override
			public Object getItem(int position) {
				return filteredIds.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View cell = convertView;
				if (cell == null) {
					cell = LayoutInflater.from(parent.getContext()).inflate(R.layout.murduson_perso_modification_cell, parent, false);
					// The listener is set once per inflated cell; a recycled cell keeps it and
					// only its tag changes.
					cell.setOnClickListener(MurDuSonPersoModificationPageFragment.this);
				}
				String id = filteredIds.get(position);
				boolean favori = isFavorite(id);
				// The tag holds the id that onClick reads back.
				cell.setTag(id);
				cell.setBackgroundColor(getResources().getColor(favori ? R.color.mds_perso_selected : R.color.mds_perso_grid_cell_bg));
				// getImageId and getLibelle receive the position, so subclasses must read
				// filteredIds at that same position.
				LoaderUtils.loadAsyncPhoto(getImageId(position), (ImageView) cell.findViewById(R.id.mdsperso_modif_cell_image), getPlaceholderImage(), addMarginOnImage(), null);
				TextView libelle = (TextView) cell.findViewById(R.id.mdsperso_modif_cell_libelle);
				libelle.setVisibility(showLabel() ? View.VISIBLE : View.GONE);
				libelle.setText(getLibelle(position));
				return cell;
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root = inflater.inflate(R.layout.murduson_perso_modification_page, container, false);
		initViews();
		initIds();
		// The search field belongs to the activity, so the listener added here is removed in
		// onDestroyView.
		recherche = (TextView) getActivity().findViewById(R.id.main_recherche_filter);
		recherche.addTextChangedListener(this);
		return root;
	}

	@Override
	public void onDestroyView() {
		recherche.removeTextChangedListener(this);
		super.onDestroyView();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only the tab the user sees sets the shared field's hint.
		if (isVisibleToUser()) {
			recherche.setHint(getSearchHint());
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// This can be called before onCreateView, while recherche is still null.
		if (isVisibleToUser && recherche != null) {
			recherche.setHint(getSearchHint());
		}
	}

	@Override
	public void onClick(View v) {
		// Only cells tagged with an id react; notifyDataSetChanged repaints their background for
		// the new favourite state.
		if (v.getTag() instanceof String) {
			toggleFavorite((String) v.getTag());
			((BaseAdapter) grid.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Hidden tabs ignore typing, so each tab's filter holds the text typed while it was shown.
		if (isVisibleToUser()) {
			filtre = s.toString();
			initIds();
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	public void onOrientationChanged(OrientationChangedEvent event) {
		// Sizes are set for the new orientation, then the column count is read again because its
		// resource may differ per orientation.
		Utils.config.configureForOrientation(getActivity());
		grid.setNumColumns(getResources().getInteger(R.integer.mdsp_modification_nbColonnes));
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		// null reports no streaming screen for this tab.
		return null;
	}

	@Override
	public void trackFragmentStart() {
		// Suivi fait par MurDuSonPersoModificationFragment au changement d'onglet
	}
}
