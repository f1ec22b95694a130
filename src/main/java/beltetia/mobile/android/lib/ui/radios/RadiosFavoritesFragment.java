/*
 * Lists the user's favorite radios with their logos, built from the stored favorite ids, and
 * starts playback of the tapped radio. It plugs into RadiosListFragment through the overridden
 * hooks, and calls its list setup again when a FavoriChangeEvent arrives.
 */
package beltetia.mobile.android.lib.ui.radios;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.FavoriChangeEvent;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Écran des radios favorites
 */
public class RadiosFavoritesFragment extends RadiosListFragment {

	@Override
	protected int getArrowRessourceId() {
		return R.drawable.recherche_lecture;
	}

	@Override
	protected String getEmptyMessage() {
		return getString(R.string.radios_mesradiosfavorites_empty);
	}

	@Override
	protected String getHeader() {
		return "Mes favoris";

	}

	@Override
	protected List<ITEM_DATA> getItems() {
		List<ITEM_DATA> result = new ArrayList<ITEM_DATA>();

		// Ids keep the stored favorites order; an id that resolves to neither a radio nor a web
		// radio is skipped, so the list can be shorter than the favorites.
		for (String idRadio : Utils.datas.getRadiosFavoritesIds()) {
			Radio r = Utils.datas.getRadioOrWebRadio(idRadio);

			if (r != null) {
				result.add(new ITEM_DATA(r.getId(), r.getLogoId(), 0, r.getNom(), 0, r.isFicheAutorisee(), idRadio));
			}
		}

		return result;
	}

	@Override
	protected boolean useCpt() {
		return false;
	}

	@Override
	protected boolean useFastScroll() {
		return false;
	}

	@Override
	protected boolean useLogo() {
		return true;
	}

	@Override
	public void onClick(ITEM_DATA data) {
		// The item's data is read back as the radio id; it is set on the player before playStart
		// so that the start plays this radio.
		String id = (String) data.data;
		Utils.player.setRadioId(id);
		TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Recherche);
		Utils.player.playStart();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackPage("recherche", "favoris", null);
		return super.onCreateView(inflater, container, savedInstanceState);
	}
	
	/**
	 * Each favorites change calls the inherited init() again.
	 */
	@Subscribe
	public void receiveFavorisChangedEvent(FavoriChangeEvent event) {
		init();
	}
}
