/*
 * Turns radio starts and stops, Android Auto access, errors and fragment starts into click or page
 * events posted on the bus. The source of a start is shared static state: prepareStreaming sets it
 * and startRadio consumes it. The radio currently playing is per-instance state, which stop uses.
 */
package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.util.Log;

import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.EstatClickEvent;
import beltetia.mobile.android.lib.events.EstatPageEvent;

/**
 * Statistiques (eStat) : les hits passent sur le bus en EstatClickEvent / EstatPageEvent, et
 * sendEstatClic / sendEstatApp, appelés par leurs abonnés, les journalisent. Aucun serveur de
 * mesure n'est appelé.
 */
public class TrackingUtils {

	private static final String TAG = LogUtils.getLogTag(TrackingUtils.class);

	public enum STREAMING_ECRAN { ALaUne, Autre, MurDuSon, Reveil, SocialRadio }

	public enum STREAMING_TYPE { radio, info, meteo }

	public enum STREAMING_OBJET { Auto, Carrousel, Fiche, FicheRadio, Historique, MurDuSon, Player, Recherche }

	/**
	 * D'où part la prochaine écoute, lu par startRadio.
	 */
	private static STREAMING_OBJET streamingObjet = STREAMING_OBJET.Auto;

	/**
	 * Set by startRadio and cleared by stop, so stop posts only once per started radio.
	 */
	private String radioIdEnCours;

	public TrackingUtils(Context context) {
	}

	public static void prepareStreaming(STREAMING_OBJET objet) {
		streamingObjet = objet;
	}

	public void startRadio(String radioId, STREAMING_TYPE type) {
		radioIdEnCours = radioId;
		// Level four joins the id and the source. For example, prepareStreaming(Carrousel)
		// followed by startRadio("r1", radio) posts "r1/Carrousel"; the reset below makes the next
		// unprepared start post "r1/Auto".
		Utils.events.post(new EstatClickEvent("streaming", type.name(), radioId + "/" + streamingObjet.name()));
		streamingObjet = STREAMING_OBJET.Auto;
	}

	public void stop() {
		if (radioIdEnCours != null) {
			Utils.events.post(new EstatClickEvent("streaming", "stop", radioIdEnCours));
			radioIdEnCours = null;
		}
	}

	public void accesAndroidAuto(String action, Radio radio) {
		// A null radio posts a null level four.
		Utils.events.post(new EstatClickEvent("android auto", action, (radio == null) ? null : radio.getId()));
	}

	public void sendError(String erreur, String detail) {
		Utils.events.post(new EstatClickEvent("erreur", erreur, detail));
	}

	public void sendRadioError(Radio radio) {
		// radio must be non-null; the detail has the form "id : name".
		sendError("Erreur radio", radio.getId() + " : " + radio.getNom());
	}

	public void sendFragmentStart(Class<?> fragment) {
		Utils.events.post(new EstatPageEvent(fragment.getSimpleName(), null, null));
	}

	public void sendEstatClic(String level2, String level3, String level4) {
		Log.d(TAG, "clic " + level2 + " / " + level3 + " / " + level4);
	}

	public void sendEstatApp(String level2, String level3, String level4) {
		Log.d(TAG, "page " + level2 + " / " + level3 + " / " + level4);
	}
}
