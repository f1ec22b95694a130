/*
 * Builds an agenda screen from arguments set by two static entry points, which push a new fragment
 * through Utils.gotoUtils.goTo. onCreateView shows one concert of the artist held in Utils.datas
 * when the arguments name that artist and a valid index, with a booking button if the concert has
 * a url. Otherwise it shows the geolocation text and may post a DemandeGeolocEvent.
 */
package beltetia.mobile.android.lib.ui.agenda;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.text.SimpleDateFormat;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.datas.artiste.Concert;
import beltetia.mobile.android.lib.events.DemandeGeolocEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Agenda : un concert d'un artiste (openArtisteAgendaEvenement), ou l'invitation à se
 * géolocaliser pour connaître les concerts proches (openAgenda).
 */
public class OpenAgendaFragment extends LesIndesFragment {

	private static final String KEY_ID_ARTISTE = "idArtiste";
	private static final String KEY_POSITION = "position";
	private static final String KEY_DEMANDE_GEOLOC = "demandeGeoloc";

	public static void openAgenda(Activity activity, boolean demandeGeoloc) {
		Bundle arguments = new Bundle();
		arguments.putBoolean(KEY_DEMANDE_GEOLOC, demandeGeoloc);
		open(arguments);
	}

	public static void openArtisteAgendaEvenement(Activity activity, String idArtiste, boolean fromPochette, int position) {
		Bundle arguments = new Bundle();
		arguments.putString(KEY_ID_ARTISTE, idArtiste);
		arguments.putInt(KEY_POSITION, position);
		open(arguments);
	}

	private static void open(Bundle arguments) {
		OpenAgendaFragment fragment = new OpenAgendaFragment();
		fragment.setArguments(arguments);
		Utils.gotoUtils.goTo(fragment, true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.open_agenda, container, false);
		TextView texte = (TextView) view.findViewById(R.id.agenda_texte);
		View reserver = view.findViewById(R.id.agenda_reserver);

		String idArtiste = getArguments().getString(KEY_ID_ARTISTE);
		Artiste artiste = Utils.datas.getArtiste();
		int position = getArguments().getInt(KEY_POSITION);
		// openAgenda sets no artist id, so it always takes the else branch; for example, with
		// three concerts, position 3 fails the size test and also lands there.
		if (idArtiste != null && artiste != null && idArtiste.equals(artiste.getIdArtiste())
				&& artiste.getListConcert() != null && position < artiste.getListConcert().size()) {
			final Concert concert = artiste.getListConcert().get(position);
			// The text is the artist name, a line break, the start date as dd/MM/yyyy, a dash and
			// the place; the date must be set.
			texte.setText(artiste.getNomArtiste() + "\n" + new SimpleDateFormat("dd/MM/yyyy").format(concert.getDateDebut()) + " - " + concert.getLieu());
			// Without a url, the booking view keeps the visibility given in the layout.
			if (concert.getUrl() != null) {
				reserver.setVisibility(View.VISIBLE);
				reserver.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The click opens the concert url outside the app, passing
						// Utils.datas.getURLActuelle() and a fixed label.
						Utils.ouvreUrlExterneWithEvent(Utils.datas.getURLActuelle(), concert.getUrl(), "Click Reserver Concert");
					}
				});
			}
		} else {
			texte.setText(R.string.agenda_geoloc);
			// Only openAgenda stores this flag; for the artist entry point, getBoolean returns its
			// default of false.
			if (getArguments().getBoolean(KEY_DEMANDE_GEOLOC)) {
				Utils.events.post(new DemandeGeolocEvent());
			}
		}
		return view;
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Autre;
	}

	@Override
	public String getTitle() {
		return getString(R.string.agenda_titre);
	}
}
