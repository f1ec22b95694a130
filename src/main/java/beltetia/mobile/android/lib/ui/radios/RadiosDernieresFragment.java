/*
 * Lists the recently played radios in the order given by the Datas history, using
 * RadiosListFragment with logos and without counters or fast scroll. Each history id that resolves
 * to a radio becomes an ITEM_DATA whose data field holds that id, and ids with no radio are
 * skipped. Tapping a row plays that radio directly through the shared player, and a
 * FavoriChangeEvent rebuilds the list through init().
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
 Menu affichant la liste des dernieres radios ecoutees
 */
public class RadiosDernieresFragment extends RadiosListFragment {

    @Override
    protected int getArrowRessourceId() {
        return R.drawable.recherche_lecture;
    }

    @Override
    protected String getEmptyMessage() {
        // An empty history gets an empty string as its message.
        return "";
    }

    @Override
    protected String getHeader() {
        return getResources().getString(R.string.radios_dernieres);
    }

    @Override
    protected List<RadiosListFragment.ITEM_DATA> getItems() {
        List<RadiosListFragment.ITEM_DATA> data = new ArrayList<RadiosListFragment.ITEM_DATA>();
        for (String id : Utils.datas.getRadiosHistoryIds()) {
            Radio radio = Utils.datas.getRadioOrWebRadio(id);
            if (radio != null) {
                // The history id is stored as the row's data, and onClick reads it back.
                data.add(new RadiosListFragment.ITEM_DATA(radio.getId(), radio.getLogoId(), 0, radio.getNom(), 0, radio.isFicheAutorisee(), id));
            }
        }
        return data;
    }

    @Override
    public List<RadiosListFragment.ITEM_DATA> getSortedItems() {
        // No sorting is applied, so rows keep the history order.
        return getItems();
    }

    @Override
    protected boolean useCpt() {
        return false;
    }

    @Override
    protected boolean useLogo() {
        return true;
    }

    @Override
    protected boolean useFastScroll() {
        return false;
    }

    @Override
    public void onClick(RadiosListFragment.ITEM_DATA item) {
        // The cast relies on getItems always storing a String id as data.
        final String id = (String) item.data;

        Utils.player.setRadioId(id);
        TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Recherche);
        Utils.player.playStart();


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle b) {
        trackPage("recherche", "dernieres ecoutes", null);
        return super.onCreateView(inflater, viewGroup, b);
    }

    @Subscribe
    public void receiveFavorisChangedEvent(FavoriChangeEvent evt) {
        // Any favorite change, including one made on a radio's fiche, rebuilds the rows from the
        // current history.
        init();
    }
}
