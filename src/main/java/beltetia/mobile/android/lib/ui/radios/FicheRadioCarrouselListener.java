/*
 * Starts playback when a logo in the associated-radios carousel is tapped. The carousel Adapter
 * maps the tapped position to a radio id, and the shared player is given that id and started with
 * the Fiche tracking origin.
 */
package beltetia.mobile.android.lib.ui.radios;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.Adapter;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class FicheRadioCarrouselListener implements AdapterView.OnItemClickListener {

    private Activity activity;

    public FicheRadioCarrouselListener(Activity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Adapter adapter = (Adapter)parent.getAdapter();
        final String rid = adapter.getRadioId(position);
        // A position that maps to no radio gives a null id, and the click is then ignored.
        if (rid != null) {
            // On demarre la lecture
            Utils.player.setRadioId(rid);
            TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Fiche);
            Utils.player.playStart();
        }
    }
}
