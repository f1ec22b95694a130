/*
 * Gives the generic modification page its ambiance data. It lists ids sorted case-insensitively by
 * label, looks ambiances up by id, filters by label substring, and checks or toggles ambiance
 * favourites in MdsPersoFavoris. A FavorisChangeEvent makes the page reload its data.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Ambiance;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.utils.OrientationUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Formulaire de modification des ambiances pour le MDS.
 */
public class MurDuSonPersoModificationAmbiancesFragment extends MurDuSonPersoModificationPageFragment<Ambiance> {
	
	protected boolean addMarginOnImage() {
		return false;
	}

	@Override
	protected Ambiance getDataItem(final String id) {
		return Utils.datas.getAmbiance(id);
	}
	
	/**
	 * Copies the ids before sorting, so the list held by Utils.datas is not reordered. Each
	 * comparison looks up both ambiances again by id.
	 */
	protected List<String> getIdsFromData() {
		final List<String> idList = new ArrayList<>();
		idList.addAll(Utils.datas.getAmbiancesIds());
		Collections.sort(idList, new Comparator<String>() {
			@Override
			public int compare(String lhs, String rhs) {
				final Ambiance ambianceLhs = Utils.datas.getAmbiance(lhs);
				final Ambiance ambianceRhs = Utils.datas.getAmbiance(rhs);
				return ambianceLhs.getLibelle().compareToIgnoreCase(ambianceRhs.getLibelle());
			}
		});
		return idList;
	}

	/**
	 * position indexes the filtered id list, not the full one.
	 */
	protected String getImageId(int position) {
		return getDataItem(getFilteredIds().get(position)).getImageId();
	}

	protected String getLibelle(int position) {
		return getDataItem(getFilteredIds().get(position)).getLibelle();
	}

	protected CharSequence getSearchHint() {
		return getString(R.string.mdsperso_recherche_ambiance_hint);
	}
	
	protected boolean isFavorite(String identifier) {
		return Utils.datas.getMdsPersoFavoris().containsAmbianceId(identifier);
	}
	
	@Override
	protected boolean matchesFilter(final Ambiance data, String query) {
		// Case-insensitive substring match: the query "ROCK" matches the label "Soft rock".
		return data.getLibelle().toLowerCase().contains(query.toLowerCase());
	}
	
	@Subscribe
	public void onFavorisChangeEvent(final FavorisChangeEvent event) {
		updateData();
	}
	
	@Subscribe
	@Override
	public void onOrientationChanged(OrientationUtils.OrientationChangedEvent event) {
		super.onOrientationChanged(event);
	}

	protected boolean showLabel() {
		return false;
	}
	
	protected boolean toggleFavorite(String identifier) {
		// Returns whatever toggleAmbianceId reports for the toggle.
		return Utils.datas.getMdsPersoFavoris().toggleAmbianceId(identifier);
	}
}
