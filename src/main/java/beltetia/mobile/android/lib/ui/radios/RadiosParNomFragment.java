/*
 * Lists the ids from getRadiosIds by name through the shared list screen, with fast scroll for
 * long lists.
 */
package beltetia.mobile.android.lib.ui.radios;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Liste des radios par nom
 */
public class RadiosParNomFragment extends RadiosListFragment {

    @Override
    protected String getHeader() {
        return getString(R.string.radios_parnom);
    }

    @Override
    protected List<ITEM_DATA> getItems() {
        return toItems(Utils.datas.getRadiosIds());
    }

    @Override
    protected boolean useFastScroll() {
        return true;
    }
}
