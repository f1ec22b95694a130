/*
 * Lists the webradio ids by name through the shared list screen, with fast scroll.
 */
package beltetia.mobile.android.lib.ui.radios;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Liste des webradios par nom
 */
public class WebRadiosParNomFragment extends RadiosListFragment {

    @Override
    protected String getHeader() {
        return getString(R.string.radios_webradios);
    }

    @Override
    protected List<ITEM_DATA> getItems() {
        return toItems(Utils.datas.getWebRadiosIds());
    }

    @Override
    protected boolean useFastScroll() {
        return true;
    }
}
