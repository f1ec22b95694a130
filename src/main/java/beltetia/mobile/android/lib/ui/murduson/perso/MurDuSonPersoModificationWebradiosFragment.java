/*
 * Shows webradios with the radio page's behaviour by swapping the lookup and id source. Favourites
 * still go through the same radio-id set in the shared selection. Both bus handlers are declared
 * again so Otto registers them on this class.
 */
package beltetia.mobile.android.lib.ui.murduson.perso;

import com.squareup.otto.Subscribe;

import java.util.List;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.utils.OrientationUtils.OrientationChangedEvent;
import beltetia.mobile.android.lib.utils.Utils;

public class MurDuSonPersoModificationWebradiosFragment extends MurDuSonPersoModificationRadiosFragment {

    @Override
    protected Radio getDataItem(String id) {
        // Lookups come from the webradio catalogue, so the inherited sort, filter and image code
        // all work on webradios.
        return Utils.datas.getWebRadio(id);
    }

    @Override
    protected List<String> getRadiosIds() {
        return Utils.datas.getWebRadiosIds();
    }


    @Override
    protected CharSequence getSearchHint() {
        return getString(R.string.mdsperso_recherche_webradio_hint);
    }

    @Override @Subscribe public void onFavorisChangeEvent(FavorisChangeEvent event) {
        updateData();
    }

    @Override  @Subscribe public void onOrientationChanged(OrientationChangedEvent event) {
        super.onOrientationChanged(event);
    }
}
