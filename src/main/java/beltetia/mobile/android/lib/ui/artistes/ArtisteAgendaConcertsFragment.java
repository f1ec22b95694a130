package beltetia.mobile.android.lib.ui.artistes;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.events.DemandeGeolocEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadFailEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadedEvent;
import beltetia.mobile.android.lib.ui.murduson.MdsLoader;
import beltetia.mobile.android.lib.ui.agenda.OpenAgendaFragment;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.StringUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Classe ArtisteAgendaConcertsFragment
 *
 * Classe d'affichage de la liste des concerts d'un artiste
 */
public class ArtisteAgendaConcertsFragment extends LesIndesFragment {

	//===========================================================
	// Constantes et variables
	//===========================================================
	/** TAG pour les logs */
	private static final String TAG = LogUtils.getLogTag(ArtisteAgendaConcertsFragment.class);

	/** clé de transmission de l'idArtiste */
	public static final String KEY_ID_ARTISTE = "idArtiste";

	/** clé de transmission de fromPochette */
	public static final String KEY_FROM_POCHETTE = "fromPochette";

    /** ID de l'artiste */
    private String idArtiste;

    /** Artiste */
    private Artiste artiste;

    /** Clef fromPochette */
    private boolean fromPochette;

	//===========================================================
	// Méthodes
	//===========================================================

	/**
	 * Methode d'initialisation de l'écran
	 * @param view view associée à l'écran
	 * @param artiste artiste à utiliser dans l'écran
	 * @return true si l'écran a été initialisé avec l'artiste, false sinon
	 */
	@SuppressWarnings("deprecation")
	private boolean initArtiste(final View view, final Artiste artiste) {
		// Only an artist whose id matches the one from the arguments is shown. A cached artist for
		// another id returns false, so onCreateView starts a load instead. idArtiste must already
		// be set and non-null here.
		if(artiste != null && idArtiste.equals(artiste.getIdArtiste())) {
			// on cache l'animation de chargement
			view.findViewById(R.id.artiste_chargement_texte).setVisibility(View.GONE);
			view.findViewById(R.id.artiste_chargement_anim).setVisibility(View.GONE);

			// on affiche l'identité
			view.findViewById(R.id.artiste_bloc_titre).setVisibility(View.VISIBLE);
			TextView textNom = (TextView)view.findViewById(R.id.artiste_nom);
			textNom.setText(artiste.getNomArtiste().toUpperCase());

			// on affiche la photo
			ImageView artistePhoto = (ImageView)view.findViewById(R.id.artiste_photo);
			// The photo is requested only when the artist has a photo id; otherwise the view keeps
			// the image from the layout.
			if(artiste.getIidPhoto() != null) {
				Utils.imageLoader.loadImageId(artistePhoto, 200, artiste.getIidPhoto(), false, R.drawable.icon_default_artiste);			
			}

			// on affiche les données du concert le plus proche
			if(artiste.getConcertProche() != null) {
				view.findViewById(R.id.artiste_concert_proche_aucun).setVisibility(View.GONE);

				view.findViewById(R.id.artiste_concert_proche_intro).setVisibility(View.VISIBLE);

				TextView infoConcertProche = (TextView)view.findViewById(R.id.artiste_concert_proche_info);
				// Day and month are zero-padded to two digits and the year to four, so the line
				// reads like "05/03/yyyy - lieu".
				SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
				String textInfoConcertProche = sdf.format(artiste.getConcertProche().getDateDebut()) + " - " + artiste.getConcertProche().getLieu();
				infoConcertProche.setText(textInfoConcertProche);
				infoConcertProche.setVisibility(View.VISIBLE);

				View boutonReserver = (View)view.findViewById(R.id.artiste_concert_proche_reserver);
				// With no booking URL the button is removed from the layout; otherwise it is shown
				// and opens that URL.
				if(StringUtils.isEmpty(artiste.getConcertProche().getUrl())) {
					boutonReserver.setVisibility(View.GONE);
				} else {
					boutonReserver.setVisibility(StringUtils.isEmpty(artiste.getConcertProche().getUrl()) ? View.INVISIBLE : View.VISIBLE);
					boutonReserver.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The URL is read again at click time from the artist captured when
							// the screen was built.
							Utils.ouvreUrlExterne(Utils.datas.getURLActuelle(), artiste.getConcertProche().getUrl());
						}
					});
				}

			} else if(Utils.datas.getLocation() == null) {
				// Taken only when there is no nearest concert and no known location; tapping posts
				// a geolocation request on the event bus.
				View noGeoLoc = view.findViewById(R.id.artiste_concert_proche_noGeoloc);
				noGeoLoc.setVisibility(View.VISIBLE);
				noGeoLoc.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.events.post(new DemandeGeolocEvent());                            	
					}
				});
			} else {
				// A location is known but no nearest concert exists: show the "none" message and
				// hide the intro.
				view.findViewById(R.id.artiste_concert_proche_aucun).setVisibility(View.VISIBLE);
				view.findViewById(R.id.artiste_concert_proche_intro).setVisibility(View.GONE);
			}

			// on affiche la liste des concerts à venir
			if(artiste.getListConcert() != null && artiste.getListConcert().size() > 0) {
				// The adapter is set only for a non-empty list; with no concerts the ListView
				// keeps no adapter.
				ListView listViewAgenda = (ListView) view.findViewById(R.id.artiste_liste_concerts);
				listViewAgenda.setAdapter(new ArtisteListeConcertsAdapter(artiste.getListConcert(), listViewAgenda));				
				listViewAgenda.setOnItemClickListener(new OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The clicked row position is passed along with the artist id and the
						// fromPochette flag of this screen.
						OpenAgendaFragment.openArtisteAgendaEvenement(getActivity(), idArtiste, fromPochette, position);
					}
				});

			}
			return true;

		} else {
			// toujours rien à afficher, on reste avec l'animation de chargement
			return false;
		}
	}
	
	/**
	 * Both values travel in the arguments bundle and are read back in onCreateView.
	 */
	public static void openAgendaConcert(FragmentActivity activity, String idArtiste, boolean fromPochette) {
		ArtisteAgendaConcertsFragment fragmentArtisteFiche = new ArtisteAgendaConcertsFragment();

		Bundle arguments = new Bundle();
		arguments.putString(KEY_ID_ARTISTE, idArtiste);
		arguments.putBoolean(KEY_FROM_POCHETTE, fromPochette);

		fragmentArtisteFiche.setArguments(arguments);

		Utils.gotoUtils.goTo(fragmentArtisteFiche, true);
	}
	
	//===========================================================
	// Implémentation de LesIndesFragment
	//===========================================================   
	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Autre;
	}

	@Override
	public String getTitle() {
		return getString(R.string.artiste_titre_agenda_concerts);
	}

	//===========================================================
	// Evénements
	//===========================================================
    /**
     * Réception de l'évènement informant le chargement d'un artiste
     * @param artisteLoadedEvent event
     */
    @Subscribe
    public void onArtisteLoaded(final ArtisteLoadedEvent artisteLoadedEvent) {
    	// The bus also delivers events for other artists, so only the matching id is handled. UI
    	// work is moved to the UI thread because the event can arrive from the loader's thread.
    	if(artisteLoadedEvent != null && artisteLoadedEvent.getArtiste() != null && idArtiste.equals(artisteLoadedEvent.getArtiste().getIdArtiste())) {
    		// on appelle l'initialisation sur le thread UI
    		getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					initArtiste(getView(), artisteLoadedEvent.getArtiste());	
				}    			
    		});
    	}                
    }

    /**
     * Réception de l'évènement informant l'échec du chargement d'un artiste
     * @param artisteLoadFailEvent event
     */
    @Subscribe
    public void onArtisteLoadFail(ArtisteLoadFailEvent artisteLoadFailEvent) {
    	if(artisteLoadFailEvent != null && idArtiste.equals(artisteLoadFailEvent.getIdArtiste())) {
    		// on passe sur le thread UI
    		getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {					
					// TODO gestion de l'échec de chargement d'artiste
				}
    			
    		});
    	}    	
    }

	//===========================================================
	// Implémentation de Fragment
	//===========================================================   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	   
		super.onCreate(savedInstanceState);

		View view = inflater.inflate(R.layout.artiste_agenda_concerts, container, false);

		// récupération de l'idArtiste
		idArtiste = getArguments().getString(KEY_ID_ARTISTE);
		fromPochette = getArguments().getBoolean(KEY_FROM_POCHETTE, false);
		Log.d(TAG, "idArtiste : " + idArtiste);
		
		// initialisation des events
		Utils.events.register(this);

		// récupération de l'artiste
		artiste = Utils.datas.getArtiste();

		// initialisation des données
		boolean artisteInitialise = initArtiste(view, artiste);

		// The cached artist is missing or belongs to another id. Ask the loader on a background
		// thread; the result comes back as ArtisteLoadedEvent or ArtisteLoadFailEvent.
		if(!artisteInitialise) {	    	
			// lancement du thread de chargement permettant de récupérer l'artiste par son idArtiste
			Thread loadThread = new Thread() {
				public void run() {
					Utils.mdsLoader.sendMessage(MdsLoader.MSG_LOAD_ARTISTE, idArtiste);   			
				}
			};
			loadThread.start();    	
		}    	
		return view;   	
	}

	/**
	 * Refresh and event delivery are paired with onResume, so the screen gets no events while
	 * paused.
	 */
	@Override
	public void onPause() {
		// on désactive le refresh mds
		Utils.mdsLoader.stop();

		// dereferencement pour la gestion des events
		Utils.events.unregister(this);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();

		// référencement pour la gestion des events
		Utils.events.register(this);

		// activation du refresh mds
		Utils.mdsLoader.start();
	}

}
