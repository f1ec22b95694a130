/*
 * Lists the radios of the IndesRadios data held in Utils.datas as a RadiosListFragment. The list
 * is first filled from data already loaded, then a background refresh rebuilds it when the refresh
 * reports a change.
 */
package beltetia.mobile.android.lib.ui.beltetia;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.IndesRadios;
import beltetia.mobile.android.lib.ui.radios.RadiosListFragment;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Présentation des indés radios : leurs radios (service /indes), affichées depuis le cache puis mises à jour.
 */
public class BelteTiaFragment extends RadiosListFragment {

    @Override
    protected String getHeader() {
        return getString(R.string.beltetia_titre);
    }

    @Override
    protected List<ITEM_DATA> getItems() {
        IndesRadios indes = Utils.datas.getBelteTia();
        // With no data yet, or no id list, an empty list is passed, so the screen shows no rows.
        return toItems(indes != null && indes.getRadiosIds() != null ? indes.getRadiosIds() : new ArrayList<String>());
    }

    @Override
    public List<ITEM_DATA> getSortedItems() {
        // The order of the id list is kept as received; no sorting is applied.
        return getItems();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        trackPage("menu", "les indes radios", null);
        final View v = super.onCreateView(inflater, container, savedInstanceState);
        // The update runs off the UI thread. init() is posted through the view so the list is
        // rebuilt on the UI thread, and only when updateBelteTia returns true.
        new Thread() {
            public void run() {
                if (Utils.datas.updateBelteTia()) {
                    v.post(new Runnable() {
                        public void run() {
                            init();
                        }
                    });
                }
            }
        }.start();
        return v;
    }
}
