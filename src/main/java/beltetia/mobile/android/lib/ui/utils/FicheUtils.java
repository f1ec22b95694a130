/*
 * Turns a fiche's html content and title into a WebviewFragment and asks for navigation to it by
 * posting a GoToEvent on the app's event bus.
 */
package beltetia.mobile.android.lib.ui.utils;

import beltetia.mobile.android.lib.datas.Fiche;
import beltetia.mobile.android.lib.events.GoToEvent;
import beltetia.mobile.android.lib.ui.webview.WebviewFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Affichage d'une fiche (contenu html) dans une page web.
 */
public class FicheUtils {

    public static void showFiche(Fiche fiche, String ecran, boolean append) {
        // Always tagged with the ALaUne streaming screen; ecran and append pass through unchanged.
        Utils.events.post(new GoToEvent(WebviewFragment.newInstanceWithData(TrackingUtils.STREAMING_ECRAN.ALaUne, fiche.getContenu(), fiche.getTitre(), ecran), append));
    }
}
