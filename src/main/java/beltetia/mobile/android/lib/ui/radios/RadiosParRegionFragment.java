/*
 * Lists the radios that have at least one departmental stream, with its own header and empty
 * message.
 */
package beltetia.mobile.android.lib.ui.radios;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Liste des radios régionales : celles qui ont des flux départementaux
 */
public class RadiosParRegionFragment extends RadiosListFragment {

    @Override
    protected String getHeader() {
        return getString(R.string.radios_parregion);
    }

    @Override
    protected List<ITEM_DATA> getItems() {
        List<String> ids = new ArrayList<String>();
        for (String id : Utils.datas.getRadiosIds()) {
            Radio r = Utils.datas.getRadio(id);
            // A radio is kept only when it is found and its departmental stream list is neither
            // null nor empty; ids come from getRadiosIds only.
            if (r != null && r.getFluxDepartementaux() != null && !r.getFluxDepartementaux().isEmpty()) {
                ids.add(id);
            }
        }
        return toItems(ids);
    }

    @Override
    protected String getEmptyMessage() {
        return getString(R.string.radios_parregion_empty);
    }
}
