/*
 * Runs the radio page of the favourites editor. It fills the generic page base with radio lookups
 * by id, a sorted id list, a name filter, the search hint and favourite checks against the shared
 * selection's radio ids. The webradio page subclasses it and swaps only the id source and lookup,
 * so sorting, filtering and favourites apply to both. The page reloads whenever favourites change.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonPersoModificationRadiosFragment extends MurDuSonPersoModificationPageFragment<Radio> {


    /* --------------------------------------------------------------------------------
         --
         -- Radio
         --
         --------------------------------------------------------------------------------
    */

    @Override protected boolean addMarginOnImage() {
        return true;
    }

    @Override protected Radio getDataItem(String id) {
        return Utils.datas.getRadio(id);
    }

    /**
     * The sort sends ids with no matching radio first. Radios with an ordre come next, in
     * ascending ordre, with ties broken by name ignoring case. Radios without an ordre come last,
     * sorted by name. Example: D unknown, B ordre 1, A ordre 2, C none gives D, B, A, C.
     */
    protected List<String> getIdsFromData() {
        // Sorting a new list leaves the list returned by getRadiosIds in its own order.
        List<String> ids = new ArrayList<>();
        ids.addAll(getRadiosIds());
        Collections.sort(ids, new Comparator<String>() {
            @Override public int compare(String s, String s2) {
                Radio r1 = getDataItem(s);
                Radio r2 = getDataItem(s2);

                if (r1 != null && r2 != null) {
                    if (r1.getOrdre() == null && r2.getOrdre() != null ) {
                        return 1;
                    }
                    else if (r1.getOrdre() == null && r2.getOrdre() == null) {
                        return r1.getNom().compareToIgnoreCase(r2.getNom());
                    } else if (r1.getOrdre() != null && r2.getOrdre() == null) {
                        return -1;
                    } else {
                        // Tri par ordre, puis par nom
                        if (r1.getOrdre() > r2.getOrdre())
                            return 1;
                        else if (r1.getOrdre() < r2.getOrdre())
                            return -1;
                        else
                            return r1.getNom().compareToIgnoreCase(r2.getNom());
                    }
                }
                else if (r1 == null && r2 == null) {
                    return 0;
                }
                else if (r1 == null) {
                    return -1;
                }
                else {
                    return 1;
                }
            }
        });
        return ids;
    }


    protected String getImageId(int index) {
        // The index counts in the filtered id list, not the full one, so it follows the current
        // search.
        return getDataItem(getFilteredIds().get(index)).getLogoId();
    }

    protected String getLibelle(int position) {
        // No label text is given; showLabel returns false for this page anyway.
        return "";
    }


    /**
     * This is the override point for the id source; the webradio page returns webradio ids here.
     */
    protected List<String> getRadiosIds() {
        return Utils.datas.getRadiosIds();
    }

    protected CharSequence getSearchHint() {
        return getString(R.string.mdsperso_recherche_radio_hint);
    }

    protected boolean showLabel() {
        return false;
    }

    protected boolean isFavorite(String id) {
        return Utils.datas.getMdsPersoFavoris().containsRadioId(id);
    }

    protected boolean toggleFavorite(String id) {
        return Utils.datas.getMdsPersoFavoris().toggleRadioId(id);
    }

    @Override protected boolean matchesFilter(Radio radio, String filter) {
        // The match is a case-insensitive substring test on the name: "Jazz Classic" matches the
        // filter "CLASS".
        return radio.getNom().toLowerCase().contains(filter.toLowerCase());
    }

       /* --------------------------------------------------------------------------
       --
       -- Listeners BUS
       --
       --------------------------------------------------------------------------
        */

    @Override @Subscribe public void onOrientationChanged(OrientationChangedEvent event) {
        // The override repeats @Subscribe because Otto registers only the handlers declared on the
        // concrete class.
        super.onOrientationChanged(event);
    }

    @Subscribe public void onFavorisChangeEvent(FavorisChangeEvent event) {
        // A favourites change reloads the data so the favourite marks follow the shared selection.
        updateData();
    }
}
