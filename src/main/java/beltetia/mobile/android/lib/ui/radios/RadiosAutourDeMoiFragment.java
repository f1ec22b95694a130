/*
 * Lists the geolocated radios through the shared list screen, with its own header and empty
 * message.
 */
package beltetia.mobile.android.lib.ui.radios;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Radios autour de moi
 */
public class RadiosAutourDeMoiFragment extends RadiosListFragment {

    @Override
    protected String getHeader() {
        return getString(R.string.radios_autourdemoi);
    }

    @Override
    protected List<ITEM_DATA> getItems() {
        // toItems drops any id with no known radio, so the list can be shorter than the id list.
        return toItems(Utils.datas.getRadiosGeoLocalisees());
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.radios_autourdemoi_empty);
    }
}
