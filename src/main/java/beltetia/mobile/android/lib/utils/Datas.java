/*
 * Acts as the app's shared data layer, holding radios, web radios and ambiances. Each of these is
 * rebuilt lazily from the disk Cache into in-memory lists and maps, and is refreshed from remote
 * services after a set interval has passed. The update methods fetch data through Http or
 * Utils.http and write it to the Cache. Several of them then set the in-memory fields to null, so
 * the next getter call rebuilds its indexes from the new cache entry. Favorites, listening
 * history, geolocated radios, artists, purchase links and streaming info sit alongside these, and
 * most network results are announced by posting events on Utils.events. The constructor starts a
 * thread that polls the current radio's social data every minute, and other methods start
 * short-lived threads for retries and background refreshes.
 */
package beltetia.mobile.android.lib.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;
import android.util.Log;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Ambiance;
import beltetia.mobile.android.lib.datas.Ambiances;
import beltetia.mobile.android.lib.datas.Configuration;
import beltetia.mobile.android.lib.datas.Fiche;
import beltetia.mobile.android.lib.datas.DepartementFavori;
import beltetia.mobile.android.lib.datas.FicheUne;
import beltetia.mobile.android.lib.datas.Flux;
import beltetia.mobile.android.lib.datas.Genre;
import beltetia.mobile.android.lib.datas.ISocialMessage;
import beltetia.mobile.android.lib.datas.IndesRadios;
import beltetia.mobile.android.lib.datas.LienAchat;
import beltetia.mobile.android.lib.datas.MdsPersoFavoris;
import beltetia.mobile.android.lib.datas.Metadatas;
import beltetia.mobile.android.lib.datas.MurDuSon;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.RadioSociale;
import beltetia.mobile.android.lib.datas.Radios;
import beltetia.mobile.android.lib.datas.ReponseLienAchat;
import beltetia.mobile.android.lib.datas.ReponseRadioSociale;
import beltetia.mobile.android.lib.datas.StreamingDiffere;
import beltetia.mobile.android.lib.datas.ThemeListe;
import beltetia.mobile.android.lib.datas.Titles4Auto;
import beltetia.mobile.android.lib.datas.YoutubeVideoResponse;
import beltetia.mobile.android.lib.datas.artiste.Artiste;
import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.datas.artiste.ReponseArtiste;
import beltetia.mobile.android.lib.datas.artiste.ReponseListeArtiste;
import beltetia.mobile.android.lib.datas.artiste.ReponseSonoriteArtiste;
import beltetia.mobile.android.lib.events.FavorisChangeEvent;
import beltetia.mobile.android.lib.events.ProgressEvent;
import beltetia.mobile.android.lib.events.RadioSocialeUpdatedEvent;
import beltetia.mobile.android.lib.events.StreamingDiffereUpdatedEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadFailEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteLoadedEvent;
import beltetia.mobile.android.lib.events.artistes.ArtisteTitresLoadedEvent;
import beltetia.mobile.android.lib.events.artistes.SonoriteArtistesLoadedEvent;
import beltetia.mobile.android.lib.net.Http;
import beltetia.mobile.android.lib.ui.utils.RadioComparator;
import beltetia.mobile.android.lib.ws.parsers.AmbiancesParser;
import beltetia.mobile.android.lib.ws.parsers.ConfigurationParser;
import beltetia.mobile.android.lib.ws.parsers.DeptParser;
import beltetia.mobile.android.lib.ws.parsers.IndesRadiosParser;
import beltetia.mobile.android.lib.ws.parsers.MetadatasParser;
import beltetia.mobile.android.lib.ws.parsers.MurDuSonParser;
import beltetia.mobile.android.lib.ws.parsers.RadiosParser;
import beltetia.mobile.android.lib.ws.parsers.StreamingDiffereParser;
import beltetia.mobile.android.lib.ws.parsers.Titles4AutoParser;

import org.codehaus.jackson.JsonFactory;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.DeserializationConfig.Feature;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONObject;

/**
 * Instances receive the Context, Http, Cache and Config they use. Many methods also go through the
 * shared Utils.config, Utils.http, Utils.events and Utils.player rather than these fields, so both
 * paths must be set up before calls are made.
 */
public class Datas {

	private static final String TAG = LogUtils.getLogTag(Datas.class);

	/**
	 * Ends with an empty keywords parameter, so a search term is appended directly to the end of
	 * this string.
	 */
	public static final String AMAZON_SEARCH = "http://www.amazon.fr/gp/search?ie=UTF8&tag=AMAZON_ASSOCIATE_TAG&index=mp3-downloads&linkCode=ur2&camp=1642&creative=6746&keywords=";

	// Cache Keys
	private static final String RADIOS_KEY = "__radios_v5";
	/**
	 * Keys under which Cache stores objects on disk; changing a key's text means the previously
	 * cached entry is simply not found any more.
	 */
	private static final String AMBIANCES_KEY = "__ambiances";
	private static final String KEY_HISTORY = "__history";
	private static final String YOUTUBE_KEY = "__youtubevideos_v3";

	// Update intervals
	private static final long RADIOS_CHECK_INTERVAL = 30 * 60 * 1000; // 30 mins
	/**
	 * Each interval is added to the updated timestamp of the cached object, and the refresh is
	 * skipped while that sum is still in the future; 24 * 60 * 60 * 1000 = 86 400 000 ms.
	 */
	private static final long AMBIANCES_CHECK_INTERVAL = 24 * 60 * 60 * 1000; // 24h
	/**
	 * Serves both as the sleep length of RadioSocialeUpdateThread and as the minimum age of
	 * lastRadioSocialeUpdate before another poll.
	 */
	private static final long RADIO_SOCIALE_CHECK_INTERVAL = 1 * 60 * 1000; // 1 min
	/**
	 * Same check as for radios: a cached video list less than 30 minutes old is not fetched again
	 * unless force is set.
	 */
	private static final long YOUTUBE_CHECK_INTERVAL = 30 * 60 * 1000; // 30 min

	// Filtres Web Radios
	private List<String> webRadiosIds;

	/**
	 * Compared with lastTopArtisteUpdate, which stays 0 until a load succeeds, so the first call
	 * always loads; 12 * 60 * 60 * 1000 = 43 200 000 ms, which still fits in int arithmetic.
	 */
	private static final long PERIOD_CHECK_TOP_ARTISTES = 12 *  60 * 60 * 1000; // 12h

	/**
	 * Key in lastStreamings used when getStreamingDiffere receives a null purpose.
	 */
	public static final String STREAM_DEFAULT_PURPOSE = "STREAM_DEFAULT_PURPOSE";

	private Context context;
	private Cache cache;
	private Config config;

	/**
	 * Used by the JSON services called through Utils.http: each response is read with
	 * createJsonParser and then readValue with a TypeReference.
	 */
	private final ObjectMapper objectMapper;
	private final JsonFactory jsonFactory;

	private Http http;

	/**
	 * Two independent OkHttp clients created with default settings; get() picks clientModernTls
	 * when useModernTLS is true.
	 */
	OkHttpClient client = new OkHttpClient();
	OkHttpClient clientModernTls = new OkHttpClient();

	/**
	 * Filled together by getAmbiances from the cached Ambiances: ids in sorted order, plus lookups
	 * by id and by code.
	 */
	private Ambiances ambiances;
	private List<String> ambiancesIds;
	private Map<String, Ambiance> ambiancesMap;
	private Map<String, Ambiance> ambiancesCodeMap;

	/**
	 * Rebuilt by getRadios; updateRadios sets radios to null so that the next read rebuilds all of
	 * these from the new cache entry.
	 */
	private Radios radios;
	private List<String> radiosIds;
	private Map<String, Radio> radiosMap;

	// Cache des radios sociales
	private static final Map<String, RadioSociale> radiosSociales = new ConcurrentHashMap<String, RadioSociale>();
	/**
	 * Started in the constructor and runs an endless loop for the lifetime of the process.
	 */
	private Datas.RadioSocialeUpdateThread radioSocialeUpdateThread;
	/**
	 * Starts at 0, so the first tick of the polling thread is never held back by this value.
	 */
	private long lastRadioSocialeUpdate = 0;

	// Top Artiste
	private long lastTopArtisteUpdate;
	private List<ArtisteListe> topArtistes;
	/**
	 * Cleared and refilled in place by updateTopArtistes, so a caller that keeps this list sees
	 * each new load.
	 */
	private List<String> topArtistesIds = new ArrayList<String>();
	/**
	 * Wrapped with Collections.synchronizedMap because entries are added both by callers and by
	 * background threads started in this class.
	 */
	private Map<String, ArtisteListe> artistesMap = Collections.synchronizedMap(new HashMap<String, ArtisteListe>());
	/**
	 * Last artist handled by loadArtiste; updateTopArtistes resets it to null, so the next
	 * loadArtiste fetches again.
	 */
	private Artiste artiste;

	/**
	 * Les vidéos youtube en cache
	 */
	private YoutubeVideoResponse youtubeVideos = null;

	/**
	 * Les ids des radios favorites
	 */
	private List<String> radiosFavoritesIds = null;

	/**
	 * Les ids des radios géolocalisées
	 */
	private List<String> radiosGeolocaliseesIds = null;
	/**
	 * La liste des ids des radios géolocalisées, sous forme de Set pour les requêtes
	 */
	private Set<String> radiosGeolocaliseesIdsSet = null;
	/**
	 * Le département de localisation qui a servi à déterminer la liste des radios <code>radiosGeolocaliseesIds</code>.
	 */
	private int radiosGeolocaliseesDept = -1000;

	/**
	 * L'historique des dernières radios écoutées
	 */
	private List<String> radiosHistoryIds = null;

	/**
	 * Les derniers streamings récupérés (key=purpose, différé ou permanent).
	 */
	private Map<String, StreamingDiffere> lastStreamings = new HashMap<String, StreamingDiffere>();

	// Parser pour les metadatas, mis dans un membre, afin d'éviter de recréer l'objet pour chaque événement player.
	private MetadatasParser metadataParser = new MetadatasParser();

	/**
	 * Le code du département actuellement géolocalisé par le device.
	 * -1 si non défini
	 */
	private int departement = -1;

	/**
	 * La géolocalisation du device.
	 */
	private Location location = null;

	/**
	 * Kept free of duplicate codes by addTheme; getThemes hands out copies, never this list.
	 */
	private final List<ThemeListe> themes = new ArrayList<ThemeListe>();

	/**
	 * Set by updateLienAchat; null until a link is found, and null again after a failed lookup.
	 */
	private LienAchat lienAchat;

	private MdsPersoFavoris mdsPersoFavoris = new MdsPersoFavoris();
	/**
	 * Result of the last searchSonoriteArtiste: null when nothing was found, otherwise the matches
	 * not already in getMdsPersoFavoris().
	 */
	List<ArtisteListe> artisteLocauxParSonorite;

	/**
	 * Masque de bits des écrans du tuto déjà vus (bit i = écran i).
	 */
	private int tutoScreensSeen = 0;

	/**
	 * Reads the tutorial bitmask from config once and starts the social-radio polling thread,
	 * which sleeps a full minute before its first request.
	 */
	public Datas(Context context, Http http, Cache cache, Config config) {
		this.context = context;
		this.jsonFactory = new JsonFactory();
		this.objectMapper = new ObjectMapper();
		this.http = http;
		this.cache = cache;
		this.config = config;
		this.tutoScreensSeen = config.getTutoScreensSeen();
		this.radioSocialeUpdateThread = new Datas.RadioSocialeUpdateThread();
		this.radioSocialeUpdateThread.start();
		// Makes readValue ignore JSON properties that the data classes lack, instead of failing
		// the whole response.
		this.objectMapper.configure(Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
	}

	/**
	 * Calls getAmbiances only to make sure ambiancesMap exists; an unknown id, or an empty cache,
	 * gives null.
	 */
	public Ambiance getAmbiance(String ambianceId) {
		getAmbiances();
		return ambiancesMap.get(ambianceId);
	}

	public Radio getRadio(String radioId) {
		getRadios();
		return radiosMap.get(radioId);
	}

	/**
	 * Looks only in the web-radio map, so a regular radio's id returns null here.
	 */
	public Radio getWebRadio(String radioId) {
		getRadios();
		return webRadiosMap.get(radioId);
	}

	public Ambiance getAmbianceByCode(String code) {
		getAmbiances();
		return ambiancesCodeMap.get(code);
	}

	/**
	 * Loads once from the cache and keeps the result while this.ambiances is non-null. When the
	 * cache is empty, empty indexes are built and the next call tries the cache again.
	 */
	public List<Ambiance> getAmbiances() {
		if (this.ambiances == null) {
			this.ambiances = cache.getObject(AMBIANCES_KEY, Ambiances.class);

			ambiancesIds = new ArrayList<String>();
			ambiancesMap = new HashMap<String, Ambiance>();
			ambiancesCodeMap = new HashMap<String, Ambiance>();

			if(this.ambiances != null) {
				// Tri des ambiances selon leurs positions respectives
				Collections.sort(this.ambiances.getAmbiances(),  new Comparator<Ambiance>() {
					@Override
					public int compare(Ambiance o1, Ambiance o2) {
						// Orders by ascending position, then by id. Example: a(1), b(2), c(1)
						// sorts to a, c, b. The sort changes the cached object's own list in
						// place.
						int ret = 0;
						if(o1.getPosition() < o2.getPosition()) {
							ret = -1;
						} else if(o1.getPosition() > o2.getPosition()) {
							ret = 1;
						} else if (o1.getPosition() == o2.getPosition()) {
							// Même position => on utilise l'ID
							ret = o1.getId().compareTo(o2.getId());
						}

						return ret;
					}
				});

				// A later ambiance with the same id or code replaces the earlier one in its map,
				// but its id is still appended to ambiancesIds.
				for(Ambiance a : this.ambiances.getAmbiances()) {
					ambiancesMap.put(a.getId(), a);
					ambiancesCodeMap.put(a.getCode(), a);
					ambiancesIds.add(a.getId());
				}
			}

		}

		// Returns null rather than an empty list when nothing is cached, while getAmbiancesIds
		// returns an empty list in that case.
		return (this.ambiances==null)?null:this.ambiances.getAmbiances();
	}

	public List<String> getAmbiancesIds() {
		getAmbiances();
		return ambiancesIds;
	}

	/**
	 *
	 * @return Les radios en cache (null si aucune), indexées au passage par id, triées selon RadioComparator.
	 */
	public Radios getRadios() {
		if (this.radios == null) {
			Radios cached = cache.getObject(RADIOS_KEY, Radios.class);

			List<String> radiosIds = new ArrayList<String>();
			List<String> webRadiosIds = new ArrayList<String>();
			Map<String, Radio> radiosMap = new HashMap<String, Radio>();
			Map<String, Radio> webRadiosMap = new HashMap<String, Radio>();

			if (cached != null) {
				// Indexer par id et ids pour faciliter les recherches
				List<Radio> rtmp = new ArrayList<Radio>();
				// A sorted copy is used, so radiosIds follows RadioComparator order while the
				// cached object keeps its own order.
				rtmp.addAll(cached.getRadios());
				Collections.sort(rtmp, new RadioComparator());
				// Each radio's genres are registered through Genre.addGenre. A failure is logged
				// for that genre alone and does not stop indexing.
				for (Radio r : rtmp) {
					// Les genres
					for (Genre g : r.getGenres()) {
						try {
							Genre.addGenre(g.getCode(), g.getLibelle());
						} catch (Exception e) {
							Log.e(TAG, "Echec chargement du genre " + g.getCode());
						}
					}
					// Indexation
					radiosMap.put(r.getId(), r);
					radiosIds.add(r.getId());
				}

				// Faire la map des webradios
				rtmp = new ArrayList<Radio>();
				// Web radios are indexed the same way, into separate ids and maps.
				rtmp.addAll(cached.getWebRadios());
				Collections.sort(rtmp, new RadioComparator());
				for (Radio r : rtmp) {
					// Les genres
					for (Genre g : r.getGenres()) {
						try {
							Genre.addGenre(g.getCode(), g.getLibelle());
						} catch (Exception e) {
							Log.e(TAG, "Echec chargement du genre " + g.getCode());
						}
					}
					// Indexation
					webRadiosMap.put(r.getId(), r);
					webRadiosIds.add(r.getId());
				}
			}


			// Assignations à la fin pour être à peu près sûr de ne pas avoir de conflits multithread entre les différents
			// membres gérés dans le cache de Datas.
			this.radios = cached;
			// When nothing is cached, radios stays null but the maps and id lists are empty, so
			// getRadiosIds and getWebRadiosIds return empty lists instead of null.
			this.radiosMap = radiosMap;
			this.radiosIds = radiosIds;
			this.webRadiosMap = webRadiosMap;
			this.webRadiosIds = webRadiosIds;
		}

		return this.radios;
	}

	public List<String> getRadiosIds() {
		getRadios();
		return this.radiosIds;
	}

	/**
	 *
	 * @return La liste des ids des radios favorites. La liste ne contient que des ids valides (c'est à dire 'connue' de Datas).
	 */
	public List<String> getRadiosFavoritesIds() {
		// Ids from config keep their config order and are filtered against radios and web radios.
		// A favorite whose radio is no longer known is hidden here, but stays in config until
		// setRadioFavorite rewrites the list.
		if (radiosFavoritesIds == null) {
			List<String> tmpList = new ArrayList<String>();
			List<String> ids=config.getRadiosFavoritesIds();

			for (String rid : ids) {
				Radio r = getRadioOrWebRadio(rid);
				if (r != null) {
					tmpList.add(rid);
				}
			}

			this.radiosFavoritesIds = tmpList;
		}

		return this.radiosFavoritesIds;
	}

	/**
	 *
	 * @return La liste des ids des radios géolocalisées. La liste ne contient que des ids valides (c'est à dire 'connue' de Datas).
	 */
	public List<String> getRadiosGeoLocalisees() {
		// Rebuilt on the first call and whenever setDepartement has changed the department since
		// the last build.
		if (radiosGeolocaliseesIds == null || getDepartement()!= radiosGeolocaliseesDept) {
			List<String> newList = new ArrayList<String>();
			Set<String> newSet = new HashSet<String>();

			final int dept = getDepartement();
			// A department of 0 or less, such as -1 for unknown, gives an empty list and set.
			if ( dept > 0 ) {
				Radios rs = getRadios();
				if (rs != null && rs.getRadios()!=null) {
					List<Radio> radiosTmp = new ArrayList<Radio>();
					radiosTmp.addAll(rs.getRadios());
					Collections.sort(radiosTmp, new RadioComparator());
					for (Radio r : radiosTmp) {
						if (r.getFluxDepartementaux()!=null) {
							for (Flux f : r.getFluxDepartementaux()) {
								// A radio matches when any of its departmental streams has this
								// department; break adds it only once, even if several streams
								// match.
								if (dept == f.getDept()) {
									newList.add(r.getId());
									newSet.add(r.getId());
									break;
								}
							}
						}
					}
				}
			}

			this.radiosGeolocaliseesDept = dept;
			this.radiosGeolocaliseesIds = newList;
			this.radiosGeolocaliseesIdsSet = newSet;
		}

		return this.radiosGeolocaliseesIds;
	}

	/**
	 * Calls getRadiosGeoLocalisees first, so the Set exists and matches the current department.
	 */
	public boolean isRadioGeolocalisee(String radioId) {
		getRadiosGeoLocalisees();

		return this.radiosGeolocaliseesIdsSet.contains(radioId);
	}

	/**
	 *
	 * @return L'historique des radios écoutées, les plus récentes étant au début dans la liste.
	 */
	public List<String> getRadiosHistoryIds() {
		// The cached list is filtered in place against known radios and web radios. Dropped ids
		// reach the disk only when updateRadioHistory saves the list again.
		if (this.radiosHistoryIds == null) {
			List<String> tmpRadioHistoryIds = (List<String>) cache.getObject(KEY_HISTORY, List.class);

			if (tmpRadioHistoryIds != null) {
				Iterator<String> it = tmpRadioHistoryIds.iterator();
				while (it.hasNext()) {
					Radio r = getRadioOrWebRadio(it.next());
					if (r == null) {
						it.remove();
					}
				}
			} else {
				tmpRadioHistoryIds = new ArrayList<String>();
			}
			this.radiosHistoryIds = tmpRadioHistoryIds;
		}

		return this.radiosHistoryIds;
	}

	/**
	 * Scans regular radios only, not web radios, in the cached order.
	 */
	public List<Radio> getRadiosMisesEnAvant() {
		List<Radio> ret = new ArrayList<Radio>();
		Radios radios = getRadios();
		for (Radio radio : radios.getRadios()) {
			if (radio.getMiseEnAvant()) {
				ret.add(radio);
			}
		}

		return ret;
	}

	/**
	 * Cherche et renvoie la radio mise en avant pour le département donné (ou null si aucune radio)
	 */
	public Radio getRadioMisesEnAvant(int dept) {
		// Returns the first radio, in getRadiosMisesEnAvant order, that lists this department
		// among its favorite departments.
		Radio ret = null;

		List<Radio> radios = getRadiosMisesEnAvant();

		for (Radio radio : radios) {
			if (radio.getDepartementsFavoris() != null) {
				for ( DepartementFavori deptFavori : radio.getDepartementsFavoris() ) {
					if (deptFavori.getDepartement() == dept) {
						ret = radio;
						break;
					}
				}
			}

			// The inner break leaves only the department loop, so this check is what stops the
			// outer loop at the first match.
			if (ret != null) {
				break;
			}
		}

		return ret;
	}

	public boolean isRadioFavorite(String radioId) {
		return getRadiosFavoritesIds().contains(radioId);
	}

	public LienAchat getLienAchat() {
		return lienAchat;
	}

	/**
	 * Read straight from the cache on each call, with no in-memory copy; updateBelteTia writes
	 * under the same key.
	 */
	public IndesRadios getBelteTia() {
		return cache.getObject("indesradios", IndesRadios.class);
	}

	/**
	 * Stores the timestamp of the first message as the newest one seen for this radio;
	 * updateRadioSociale sends it back as latestTimestamp on the next request.
	 */
	private void updateLastUpdateTime(RadioSociale ra) {
		if (ra != null) {
			List<ISocialMessage> messages = ra.getMessages();
			if ((messages != null) && (messages.size() > 0)) {
				Long lastTimeUpdated = messages.get(0).getTimestamp();
				if (lastTimeUpdated != null) {
					Utils.config.setLatestSocialeMessage(String.valueOf(ra.getIdRadio()), lastTimeUpdated);
				}
			}
		}
	}

	/**
	 * Only a response with statusCode 0 and data replaces this radio's entry and posts
	 * RadioSocialeUpdatedEvent. Any failure is logged and leaves the previous entry in place.
	 */
	public void updateRadioSociale(String idRadio) {

		Log.d(TAG, "updateRadioSociale " + idRadio);

		// Set before the request, so a failed request also delays the next poll by a full
		// interval.
		this.lastRadioSocialeUpdate = System.currentTimeMillis();
		try {
			StringBuffer ressource = new StringBuffer("/service/radioSociale.do");
			ressource.append("?idRadio=");
			ressource.append(idRadio);
			ressource.append("&latestTimestamp=");
			ressource.append(Utils.config.getLatestSocialeMessage(idRadio));

			String json = Utils.http.getJsonFromUri(ressource.toString());

			JsonParser jp = jsonFactory.createJsonParser(json);
			TypeReference<ReponseRadioSociale> typeRef = new TypeReference<ReponseRadioSociale>() {};
			ReponseRadioSociale resp = (ReponseRadioSociale) objectMapper.readValue(jp, typeRef);

			if ( (resp != null ) && (resp.getStatusCode() == 0) ) {
				RadioSociale ra = resp.getData();
				if (ra!=null) {
					updateLastUpdateTime(ra);
					radiosSociales.put(idRadio, ra);
					Utils.events.post(new RadioSocialeUpdatedEvent(idRadio));
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur de recuperation de la radio sociale pour l'ID " + idRadio, e);
		}
	}

	/**
	 * Reads the static map only; it stays null until a successful updateRadioSociale for this id.
	 */
	public RadioSociale getRadioSociale(String idRadio) {
		return radiosSociales.get(idRadio);
	}

	public void updateRadios(boolean force) {
		Radios radios_old = cache.getObject(RADIOS_KEY, Radios.class);

		if ((radios_old != null) && !force) {
			// Cache hit
			long delaiMiseAJour = radios_old.getUpdated() + RADIOS_CHECK_INTERVAL - System.currentTimeMillis();
			if (delaiMiseAJour > 0) {
				Log.d(TAG, "Radios deja a jour. rid=" + radios_old.getRadiosId() + ". Prochaine mise à jour dans " + delaiMiseAJour / 1000 + "s");
				return;
			}
		}

		try {
			RadiosParser parser = new RadiosParser();
			// The cached radiosId is sent only on a normal refresh; with force, or with no cache,
			// null is sent instead.
			Radios radios_new = http.executeShortService(parser, "/radios", (force) ? null : ((radios_old == null) ? null : radios_old.getRadiosId()));

			// A matching radiosId keeps the old object and refreshes only its updated time, which
			// is written back and restarts the 30-minute wait.
			if (radios_old != null && !force && radios_old.getRadiosId().equals(radios_new.getRadiosId())) {
				radios_old.setUpdated(System.currentTimeMillis());
				radios_new = radios_old;
				Log.d(TAG, "Pas de mise à jour des radios. rid=" + radios_old.getRadiosId());
			} else {
				Log.d(TAG, "Radios mises a jour. rid=" + radios_new.getRadiosId());
			}

			// After the disk write, clearing radios makes the next getRadios rebuild every index,
			// and clearing webRadiosIdsParParentId forces getWebRadiosIds(String) to recompute its
			// lists.
			cache.putDiskObject(RADIOS_KEY, radios_new);

			// Vider le cache
			this.radios = null;
			webRadiosIds = null;
			webRadiosIdsParParentId = null;

		} catch (Throwable th) {
			// Any error, including a parser failure, leaves both the cache and the in-memory state
			// unchanged.
			Log.e(TAG, "Erreur lors de la mise a jour des radios.", th);
		}
	}

	/**
	 * Uses the same age check as updateRadios, but compares no id, so each call past the interval
	 * rewrites the cache. this.ambiances is not reset here, so getAmbiances keeps a copy it has
	 * already loaded.
	 */
	public void updateAmbiances(boolean force) {
		Ambiances ambiances_old = cache.getObject(AMBIANCES_KEY, Ambiances.class);

		if ((ambiances_old != null) && !force) {
			// Cache hit
			long delaiMiseAJour = ambiances_old.getUpdated() + AMBIANCES_CHECK_INTERVAL - System.currentTimeMillis();
			if (delaiMiseAJour > 0) {
				Log.d(TAG, "Ambiances deja a jour. Prochaine mise à jour dans " + delaiMiseAJour / 1000 + "s");
				return;
			}
		}

		try {
			AmbiancesParser parser = new AmbiancesParser();
			Ambiances ambiances = http.executeShortService(parser, "/ambiances", null);
			Log.d(TAG, "Ambiances mises a jour. ");
			cache.putDiskObject(AMBIANCES_KEY, ambiances);
		} catch (Throwable th) {
			Log.e(TAG, "Erreur lors de la mise a jour des ambiances.", th);
		}
	}

	public void updateYoutubeVideoList(boolean force)  {
		YoutubeVideoResponse videos_old = cache.getObject(YOUTUBE_KEY, YoutubeVideoResponse.class);

		if ((videos_old != null) && !force) {
			// Cache hit
			long delaiMiseAJour = videos_old.getUpdated() + YOUTUBE_CHECK_INTERVAL - System.currentTimeMillis();
			if (delaiMiseAJour > 0) {
				Log.d(TAG, "YoutubeVideos deja a jour. etag="+ videos_old.getEtag() +". Prochaine mise a jour dans " + delaiMiseAJour / 1000 + "s");
				return;
			}
		}


		try {
			// Fetched with the modern TLS client from the base given by the youtube_api string
			// resource. The query asks for the 30 most recent videos of one channel, ordered by
			// date.
			String videosJson = get(new URL(context.getString(R.string.youtube_api) + "/search?"
													+ "type=video"
													+ "&part=snippet"
													+ "&order=date"
													+ "&maxResults=30"
													+ "&channelId=UCYMa-Cr7kk7WOiaKSBvsSkQ"
													+ "&key=YOUTUBE_API_KEY"), true);

			JsonParser jp = jsonFactory.createJsonParser(videosJson);
			TypeReference<YoutubeVideoResponse> typeRef = new TypeReference<YoutubeVideoResponse>() {};
			YoutubeVideoResponse videos_new = (YoutubeVideoResponse) objectMapper.readValue(jp, typeRef);

			// An equal etag means no change: the old response is kept with a fresh updated time. A
			// null old etag always counts as a change.
			if (videos_old != null && !force && videos_old.getEtag()!=null && videos_old.getEtag().equals(videos_new.getEtag())) {
				videos_old.setUpdated(System.currentTimeMillis());
				videos_new = videos_old;
				Log.d(TAG, "Pas de mise a jour des videos. etag="+ videos_old.getEtag());
			} else {
				Log.d(TAG, "Videos mises a jour. etag=" + videos_new.getEtag());
			}

			// Only a response with items is cached, so an empty result leaves the previous entry.
			// Resetting youtubeVideos makes getYoutubeVideos read the cache again.
			if ( videos_new != null && videos_new.getItems().size() > 0 ) {
				cache.putDiskObject(YOUTUBE_KEY, videos_new);
				this.youtubeVideos = null;
			}

		} catch (Exception e) {
			Log.e(TAG, "Erreur lors de la mise a jour des videos Youtube.", e);
		}
	}

	/**
	 * Keeps the cached response in memory until updateYoutubeVideoList stores a new one.
	 */
	public YoutubeVideoResponse getYoutubeVideos() {
		if (this.youtubeVideos == null) {
			this.youtubeVideos = cache.getObject(YOUTUBE_KEY, YoutubeVideoResponse.class);
		}
		return this.youtubeVideos;
	}

	public void updateTopArtistes() {
		updateTopArtistes(0);
	}

	public void updateTopArtistes(final int retry) {
		// lastTopArtisteUpdate is set only on success, so failures and empty data leave the gate
		// open; within 12 h of a success, calls do nothing.
		if (System.currentTimeMillis() - lastTopArtisteUpdate > PERIOD_CHECK_TOP_ARTISTES) {

			Log.d(TAG, "MAJ Top Artistes");
			// Clearing the loaded artist here means loadArtiste fetches again, even for the same
			// id.
			artiste = null;
			try {
				StringBuffer ressource = new StringBuffer("/services/topArtistes?version=3");
				ressource.append("&plateforme=android");

				String json = Utils.http.getJsonFromUri(ressource.toString());

				JsonParser jp = jsonFactory.createJsonParser(json);
				TypeReference<ReponseListeArtiste> typeRef = new TypeReference<ReponseListeArtiste>() {};
				ReponseListeArtiste resp = (ReponseListeArtiste)objectMapper.readValue(jp, typeRef);

				if ( (resp != null ) && (resp.getData() != null) ) {
					lastTopArtisteUpdate = System.currentTimeMillis();
					topArtistes = resp.getData();
					// Ids are rebuilt in response order. Each artist also enters artistesMap,
					// which is never cleared here, so that map keeps entries across refreshes.
					topArtistesIds.clear();
					for(ArtisteListe artiste : topArtistes) {
						topArtistesIds.add(artiste.getIdArtiste());
						addArtisteToCache(artiste);
					}
				}
			} catch (Exception e) {
				Log.e(TAG, "Erreur de recuperation du top artistes.", e);
				// After a failure, another attempt runs on a new thread 2 seconds later with retry
				// increased by one, for retry values 0 to 29: at most 30 more attempts, about a minute.
				if (retry < 30) new Thread() {
					@Override
					public void run() {
						try {
							sleep(2000);
						} catch (InterruptedException ie) {
							// Ignore
						}
						updateTopArtistes(retry + 1);
					}
				}.start();
			}
		}
	}

	public List<ArtisteListe> getTopArtistes() {
		return topArtistes;
	}

	public List<String> getTopArtistesIds() {
		return topArtistesIds;
	}

	/**
	 * Replaces any earlier entry with the same id.
	 */
	public void addArtisteToCache(ArtisteListe artisteListe) {
		artistesMap.put(artisteListe.getIdArtiste(), artisteListe);
		Log.d(TAG, "Nb Artistes cache : " + artistesMap.size());
	}

	/**
	 * Reads artistesMap only and never fetches; an artist that is not cached gives null.
	 */
	public String getArtisteTags(final String idArtiste) {
		ArtisteListe artiste = getCacheArtiste(idArtiste);
		return (artiste == null) ? null : artiste.getTags();
	}

	/**
	 * URL du service, donnée en Referer aux liens externes.
	 */
	public String getURLActuelle() {
		// Built on each call from the configured host, with an http scheme.
		return "http://" + config.getHost();
	}

	public ArtisteListe getCacheArtiste(final String idArtiste) {
		return artistesMap.get(idArtiste);
	}

	/**
	 * Posts one event per call: a failure for a null id or a failed fetch, a success for a cached
	 * match or a new fetch. Runs on the calling thread, and a failure also clears artiste.
	 */
	public void loadArtiste(String idArtiste) {
		if (idArtiste == null) {
			artiste = null;
			Utils.events.post(new ArtisteLoadFailEvent(idArtiste));
		} else if ((artiste != null) && idArtiste.equals(artiste.getIdArtiste())) {
			Utils.events.post(new ArtisteLoadedEvent(artiste));
		} else {
			artiste = fetchArtiste(idArtiste);
			if (artiste == null) {
				Utils.events.post(new ArtisteLoadFailEvent(idArtiste));
			} else {
				Utils.events.post(new ArtisteLoadedEvent(artiste));
			}
		}
	}

	/**
	 * Returns null on any error. A successful result is also cached as an ArtisteListe holding
	 * only id, photo id and name, which is what getCacheArtiste later returns.
	 */
	private Artiste fetchArtiste(String idArtiste) {
		Artiste ret = null;
		try {
			Log.d(TAG, "MAJ Artiste : id = " + idArtiste);
			StringBuffer ressource = new StringBuffer("/services/searchArtiste?version=3");
			ressource.append("&id=").append(idArtiste);
			ressource.append("&plateforme=android");
			int dept = getDepartement();
			if (dept > 0) {
				// Pads the department to two digits: 5 gives 05, while 75 stays 75.
				ressource.append("&deptGeoloc=").append((dept >= 10)?dept:"0"+(dept));
			}

			String json = Utils.http.getJsonFromUri(ressource.toString());

			JsonParser jp = jsonFactory.createJsonParser(json);
			TypeReference<ReponseArtiste> typeRef = new TypeReference<ReponseArtiste>() {};
			ReponseArtiste resp = (ReponseArtiste)objectMapper.readValue(jp, typeRef);

			if ( (resp != null ) && (resp.getData() != null) ) {
				ret = resp.getData();
				if (ret != null) {
					ArtisteListe al = new ArtisteListe();
					al.setIdArtiste(ret.getIdArtiste());
					al.setIidPhoto(ret.getIidPhoto());
					al.setNomArtiste(ret.getNomArtiste());
					addArtisteToCache(al);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur de recuperation de l'artiste.", e);
		}

		return ret;
	}

	public Artiste getArtiste() {
		return this.artiste;
	}

	/**
	 * The artist id is read on the calling thread before the new thread starts, so a later track
	 * change does not alter which artist is loaded.
	 */
	public void loadCurrentArtiste() {
		final String idArtiste = (Utils.player.getMetadatas() == null)?null:Utils.player.getMetadatas().getIdArtiste();
		new Thread() {
			@Override
			public void run() {
				loadArtiste(idArtiste);
			};
		}.start();
	}

	/**
	 * Posts ArtisteTitresLoadedEvent only for a response with data, and errors post nothing. The
	 * result is not stored in this.artiste.
	 */
	public void updateTitresArtiste(String idArtiste) {
		Log.d(TAG, "MAJ Titres Artiste : id = " + idArtiste);
		try {
			StringBuffer ressource = new StringBuffer("/services/searchLiveTitreArtiste?version=").append("3").append("&id=");
			ressource.append(idArtiste);
			ressource.append("&plateforme=android");

			String json = Utils.http.getJsonFromUri(ressource.toString());

			JsonParser jp = jsonFactory.createJsonParser(json);
			TypeReference<ReponseArtiste> typeRef = new TypeReference<ReponseArtiste>() {};
			ReponseArtiste resp = (ReponseArtiste)objectMapper.readValue(jp, typeRef);

			if ( (resp != null ) && (resp.getData() != null) ) {
				Artiste tmpArtiste = resp.getData();
				Utils.events.post(new ArtisteTitresLoadedEvent(tmpArtiste));
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur de recuperation de l'artiste.", e);
		}

	}

	/**
	 * Posts ProgressEvent(true) first and ProgressEvent(false) in finally, so the progress display
	 * is closed on every path. SonoriteArtistesLoadedEvent carries null when the phone has no
	 * artists, when none were found or when a call failed.
	 */
	public void searchSonoriteArtiste() {
		try {
			Utils.events.post(new ProgressEvent(true, context.getResources().getString(R.string.mdsperso_artiste_import_wait)));

			List<String> artistes = getArtistsOnPhone();
			if ((artistes != null) && (artistes.size() > 0)) {
				Sonorites sonorites = new Sonorites();
				sonorites.setSonorites(artistes);

				// Jackson serializes the Sonorites getter, so the POST body has the form
				// {"sonorites": [names...]}.
				String json = objectMapper.writeValueAsString(sonorites);
				String resp = Utils.http.getJsonFromUri("/services/searchSonoriteArtiste?version=3", true, json);

				JsonParser jp = jsonFactory.createJsonParser(resp);

				TypeReference<ReponseSonoriteArtiste> typeRef = new TypeReference<ReponseSonoriteArtiste>() {};
				ReponseSonoriteArtiste reponseSonoriteArtiste = (ReponseSonoriteArtiste) objectMapper.readValue(jp, typeRef);
				// Reset before the check, so a response without artists leaves null rather than
				// the previous result.
				artisteLocauxParSonorite = null;
				if ((reponseSonoriteArtiste.getData() != null) && (reponseSonoriteArtiste.getData().getArtistes() != null) && (reponseSonoriteArtiste.getData().getArtistes().size() > 0) ) {
					artisteLocauxParSonorite = new ArrayList<ArtisteListe>();

					for(ArtisteListe artiste : reponseSonoriteArtiste.getData().getArtistes()) {

						// Artists already in getMdsPersoFavoris() are left out of the suggestions.
						if (! getMdsPersoFavoris().containsArtisteId(artiste.getIdArtiste())) {
							artisteLocauxParSonorite.add(artiste);
						}
					}
				}

				Utils.events.post(new SonoriteArtistesLoadedEvent(artisteLocauxParSonorite));
			} else {
				Utils.events.post(new SonoriteArtistesLoadedEvent(null));
			}
		} catch (Exception e) {
			Log.e(TAG, "Echec d'appel au service de recherche d'artistes par sonorité", e);
			Utils.events.post(new SonoriteArtistesLoadedEvent(null));
		} finally {
			Utils.events.post(new ProgressEvent(false, null));
		}
	}

	/**
	 * Request body holder; only its getter is read when Jackson writes the JSON.
	 */
	private class Sonorites {
		List<String> sonorites;

		public Sonorites() {
			super();
		}


		public List<String> getSonorites() {
			return sonorites;
		}

		public void setSonorites(List<String> sonorites) {
			this.sonorites = sonorites;
		}

	}

	public List<ArtisteListe> getArtisteLocauxParSonorite() {
		return artisteLocauxParSonorite;
	}

	/**
	 * Works on a copy of the config list and always writes it back. Adding an existing id or
	 * removing a missing one leaves the list unchanged, and new ids go at the end.
	 */
	public void setArtisteFavori(final String idArtiste, boolean add) {
		List<String> nouvFavoris = new ArrayList<String>();
		nouvFavoris.addAll(Utils.config.getArtistesFavorisIds());
		if (add && ! nouvFavoris.contains(idArtiste)) {
			nouvFavoris.add(idArtiste);
		}
		else if (! add && nouvFavoris.contains(idArtiste)) {
			nouvFavoris.remove(idArtiste);
		}
		Utils.config.setArtistesFavorisIds(nouvFavoris);
	}

	/**
	 * Returns true when the id was added. The fetch that puts the artist into artistesMap runs on
	 * its own thread, and the config write does not wait for it.
	 */
	public boolean toggleFavoriArtiste(final String idArtiste) {
		boolean addToFavoris = false;
		List<String> nouvFavoris = new ArrayList<String>();
		nouvFavoris.addAll(Utils.config.getArtistesFavorisIds());
		if (! nouvFavoris.contains(idArtiste)) {
			addToFavoris = true;
			// Chargement de l'artiste en tache de fond
			new Thread() {
				@Override
				public void run() {
					fetchArtiste(idArtiste);
				}
			}.start();

			nouvFavoris.add(idArtiste);
		} else if (nouvFavoris.contains(idArtiste)) {
			nouvFavoris.remove(idArtiste);
		}

		Utils.config.setArtistesFavorisIds(nouvFavoris);

		return addToFavoris;
	}

	public void updateArtistesFavoris() {
		updateArtistesFavoris(0);
	}

	/**
	 * Fetches only the favorites missing from artistesMap, one after another on the calling
	 * thread.
	 */
	public void updateArtistesFavoris(final int retry) {
		Log.d(TAG, "MAJ Artistes Favoris");
		boolean error = false;
		List<String> ids = Utils.config.getArtistesFavorisIds();
		for(String id : ids) {
			if (getCacheArtiste(id) == null) {
				if (fetchArtiste(id) == null) {
					Log.e(TAG, "Echec de chargement d'artiste favori " + id);
					error=true;
				}
			}
		}

		// If any fetch failed, the whole pass runs again a minute later on a new thread, for retry
		// values 0 to 29: at most 30 more passes, about half an hour.
		if ((error) && (retry < 30)) {
			// Nouvel essai dans 1mn
			new Thread() {
				@Override
				public void run() {
					try {
						sleep(60000);
					} catch (InterruptedException ie) {
						// Ignore
					}
					updateArtistesFavoris(retry + 1);
				}
			}.start();
		}
	}

	/**
	 * Cleared first, so a missing cover id, an empty answer or an error all leave null. Only the
	 * first link returned is kept.
	 */
	public void updateLienAchat() {
		lienAchat = null;
		try {
			if ((Utils.player.getMetadatas() != null) && (Utils.player.getMetadatas().getCoverId() != null)) {
				String json = Utils.http.getJsonFromUri("/service/achat.do?plateforme=android&coverId=" + Utils.player.getMetadatas().getCoverId());

				JsonParser jp = jsonFactory.createJsonParser(json);
				TypeReference<ReponseLienAchat> typeRef = new TypeReference<ReponseLienAchat>() {};
				ReponseLienAchat resp = (ReponseLienAchat)objectMapper.readValue(jp, typeRef);

				if ( (resp != null ) && (resp.getLiensAchat() != null) && (resp.getLiensAchat().size() > 0) ) {
					lienAchat = resp.getLiensAchat().get(0);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur de recuperation de l'URL d'achat.", e);
		}
	}

	/**
	 * Same request as updateLienAchat, but for an explicit cover id; the link is returned instead
	 * of stored, and null on any failure.
	 */
	public LienAchat getLienAchat(String coverId) {
		LienAchat ret = null;
		try {
			String json = Utils.http.getJsonFromUri("/service/achat.do?plateforme=android&coverId=" + coverId);

			JsonParser jp = jsonFactory.createJsonParser(json);
			TypeReference<ReponseLienAchat> typeRef = new TypeReference<ReponseLienAchat>() {};
			ReponseLienAchat resp = (ReponseLienAchat)objectMapper.readValue(jp, typeRef);

			if ( (resp != null ) && (resp.getLiensAchat() != null) && (resp.getLiensAchat().size() > 0) ) {
				ret = resp.getLiensAchat().get(0);
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur de recuperation de l'URL d'achat.", e);
		}

		return ret;
	}

	public void updateConfig(boolean ignoreTimer) {
		long age = config.getLastConfigurationLoadTime();

		// Without ignoreTimer, returns while the last successful load is at most 15 minutes old:
		// 15 min ago returns, 16 min ago proceeds.
		if (! ignoreTimer && (System.currentTimeMillis() - age <= 15 * 60 * 1000)) {
			return;
		}

		try {
			JSONObject jsonObject = http.loadJson("/service/configuration.do?code=android&version=2");

			// Only statusMsg "OK" is applied, and the load time is written only then, so a failed
			// load is retried on the next call.
			if (jsonObject != null && "OK".equals(jsonObject.optString("statusMsg"))) {
				ConfigurationParser parser = new ConfigurationParser();
				Configuration configuration = parser.parse(jsonObject);

				config.setALaUneHtml(configuration.getaLaUneHtml());
				config.setALaUneTitle(configuration.getaLaUneTitle());
				config.setALaUneMenuImage(configuration.getaLaUneMenuImage());
				config.setALaUneMenuTitle(configuration.getaLaUneMenuTitle());
				config.setTitlePlaceholderDuration(configuration.getTitlePlaceholderDuration());
				config.setTitlePlaceholderLabel(configuration.getTitlePlaceholderLabel());
				config.setInterstitialInterval(configuration.getInterstitialInterval());
				config.setPrehomeBaseUrl(configuration.getPrehomeBaseUrl());
				config.setPrehomeHtml(configuration.getPrehomeHtml());
				config.setLastConfigurationLoadTime(System.currentTimeMillis());
				config.setTF1Enabled(configuration.isTF1Enabled());

			} else {
				Log.e(TAG, "Pas de reponse dans le chargement de la configuration. Reponse: " + jsonObject);
			}

		} catch (Throwable e) {
			Log.e(TAG, "Erreur de chargement de la configuration", e);
		}

	}

	/**
	 * Returns true only when the service answered and its result differs from the cached one by
	 * equals; only then is the cache overwritten. Errors are logged and give false.
	 */
	public boolean updateBelteTia() {
		IndesRadios indes_old = getBelteTia();

		IndesRadios indes_new = null;


		try {
			IndesRadiosParser parser = new IndesRadiosParser();
			indes_new = http.executeShortService(parser, "/indes", null);
		} catch (Throwable th) {
			Log.e(TAG, "Erreur sur les indes", th);
		}

		boolean updated = ((indes_new != null) && (! indes_new.equals(indes_old)) );

		if (updated) {
			cache.putDiskObject("indesradios", indes_new);
		}

		return updated;
	}

	/**
	 * Returns what DeptParser extracts from the /dept service for these coordinates; exceptions
	 * reach the caller.
	 */
	public String searchDepartment(double latitude, double longitude) throws Exception {
		return http.executeShortService(new DeptParser(), "/dept", "lat=" + latitude + "&lon=" + longitude);
	}

	/**
	 * Le département de la dernière position connue ; sans force, celui déjà connu. null sans
	 * position.
	 */
	public String searchDepartment(Context context, boolean force) throws Exception {
		// A known positive department short-circuits the request unless force is set. The
		// looked-up result is not stored into departement here.
		if (!force && departement > 0) {
			return String.valueOf(departement);
		}
		return (location == null) ? null : searchDepartment(location.getLatitude(), location.getLongitude());
	}

	/**
	 * A null seed sends mdsid=0; any error is logged and gives null.
	 */
	public MurDuSon getMurDuSon(MurDuSon mdsSeed) {

		try {
			return http.executeLongService(new MurDuSonParser(mdsSeed), "/pull", "mdsid=" + ((mdsSeed == null) ? "0" : mdsSeed.getId()));
		} catch (Throwable th) {
			Log.e(TAG, "Erreur lors de l'appel du mur du son.", th);
		}

		return null;
	}

	/**
	 * Reuses the single metadataParser. mid is added only for a song id: rid=12&mid=34, or just
	 * rid=12.
	 */
	public Metadatas getMetadatas(String idRadio, String idSong) {
		String params = "rid="+ idRadio + ((idSong==null)?"":("&mid="+ idSong));
		try {
			return http.executeLongService(this.metadataParser, "/pull", params);
		} catch (Throwable th) {
			Log.e(TAG, "Erreur lors de l'appel du mur du son avec params='"+ params +"' : "+ th.getMessage());
		}

		return null;
	}

	/**
	 * Any error is logged and gives null rather than propagating.
	 */
	public Titles4Auto getTitles4Auto() {
		try {
			return http.executeLongService(new Titles4AutoParser(), "/titles4auto", "");
		} catch (Throwable th) {
			Log.e(TAG, "Erreur lors de l'appel des titres pour Android Auto.", th);
		}

		return null;
	}

	/**
	 * Moves radioId to the front, removing every earlier copy, then trims to 10 entries by
	 * dropping the oldest. Example: [a, b, c] with b gives [b, a, c]. The list is edited in place
	 * and saved to disk on each call.
	 */
	public void updateRadioHistory(String radioId) {
		List<String> tmpHistory = getRadiosHistoryIds();


		Iterator iterator = tmpHistory.iterator();
		while(iterator.hasNext()) {
			if (radioId.equals(iterator.next())) {
				iterator.remove();
			}
		}

		tmpHistory.add(0, radioId);

		while (tmpHistory.size() > 10) {
			tmpHistory.remove(tmpHistory.size()-1);
		}

		cache.putDiskObject(KEY_HISTORY, tmpHistory);
		this.radiosHistoryIds = tmpHistory;
	}

	public StreamingDiffere getStreamingDiffere(String purpose, String radioId, boolean onlyInCache) {
		return getStreamingDiffere(purpose, radioId, onlyInCache, false);
	}

	/**
	 * Keeps one entry per purpose. A cached entry for the same radio is returned at once; if it is
	 * older than 5 minutes, a forced refresh starts on a new thread and the old value is still
	 * returned this time.
	 */
	public StreamingDiffere getStreamingDiffere(String purpose, String radioId, boolean onlyInCache, boolean forceUpdate) {
		if (purpose == null) {
			purpose = STREAM_DEFAULT_PURPOSE;
		}

		StreamingDiffere ret = this.lastStreamings.get(purpose);

		if ((! forceUpdate) && (ret != null) && ret.getRadioId().equals(radioId)) {
			if (ret.getCreated() < System.currentTimeMillis() - (5 * 60 * 1000)) {
				final String thePurpose = purpose;
				final String data = radioId;
				final boolean flagCacheOnly = onlyInCache;
				// Lancer la mise à jour en tache de fond
				new Thread(){
					@Override
					public void run() {
						getStreamingDiffere(thePurpose, data, flagCacheOnly, true);
					}
				}.start();
			}
		} else {
			// OnlyInCache, et pas url en cache : on renvoie null
			if (onlyInCache) {
				// Without a usable cached entry, onlyInCache returns null before any request is
				// made.
				return null; }

			try {
				// A successful call replaces this purpose's entry and posts
				// StreamingDiffereUpdatedEvent for the radio.
				StreamingDiffere sd = http.executeShortService(new StreamingDiffereParser(), "/streamingdiffere", "rid=" + radioId);
				ret = sd;
				this.lastStreamings.put(purpose, ret);
				Utils.events.post(new StreamingDiffereUpdatedEvent(radioId));
			} catch (Throwable e) {
				// On failure, an entry for the same radio, which is the forced background case, is
				// kept and returned without logging; an entry for another radio gives null.
				if ((ret == null) || !ret.getRadioId().equals(radioId) ) {
					ret = null;
					Log.e(TAG, "Erreur lors de l'obtention des infos de streaming differe.", e);
				}
			}
		}

		return ret;
	}

	public StreamingDiffere getStreamingDiffere(String radioId, boolean cacheonly) {
		return getStreamingDiffere(STREAM_DEFAULT_PURPOSE, radioId, cacheonly);
	}

	public MdsPersoFavoris getMdsPersoFavoris() {
		return mdsPersoFavoris;
	}

	/**
	 * Queries the media store for the artist of each music track. The Set removes duplicates, so
	 * the returned order is unspecified; the cursor is closed even when reading fails.
	 */
	public List<String> getArtistsOnPhone() {
		ContentResolver musicResolver = context.getContentResolver();
		Uri musicUri = Media.EXTERNAL_CONTENT_URI;
		Cursor musicCursor = musicResolver.query(musicUri, new String[]{Media.ARTIST}, Media.IS_MUSIC + " != 0", null, null);
		Set<String> set = new HashSet<String>();
		try {
			while(musicCursor.moveToNext()) {
				set.add(musicCursor.getString(0));
			}
		} finally {
			musicCursor.close();
		}
		List<String> list = new ArrayList<String>();
		list.addAll(set);
		return list;
	}

	/**
	 * Enregistre le mur perso et prévient ses écrans.
	 */
	public void saveMyPerso(Activity activity) {
		// Persists mdsPersoFavoris as JSON in config, resets the favorite radio ids so they reload
		// from config, then notifies listeners.
		config.setMdsPersoFavoris(mdsPersoFavoris.toJSONString());
		resetRadiosFavorites();
		Utils.events.post(new FavorisChangeEvent());
	}

	public void deleteMyPerso(MdsPersoFavoris perso, Activity activity) {
		// Resets the object passed in, which need not be mdsPersoFavoris, and removes the stored
		// JSON.
		perso.reset();
		config.setMdsPersoFavoris(null);
		resetRadiosFavorites();
		Utils.events.post(new FavorisChangeEvent());
	}

	public void initMdsPersoFavoris() {
		if (mdsPersoFavoris != null) {
			mdsPersoFavoris.init();
		}
	}

	public void resetMdsPersoFavoris() {
		if (mdsPersoFavoris != null) {
			mdsPersoFavoris.reset();
		}
	}

	/**
	 * The next getRadiosFavoritesIds reloads and filters the ids from config.
	 */
	public void resetRadiosFavorites() {
		this.radiosFavoritesIds = null;
	}

	/**
	 * Rebuilds the whole favorites list in RadioComparator order over radios and web radios
	 * together, rather than appending. Example: favorites [r3], add r1 which sorts first, gives
	 * [r1, r3]. Removal skips radioId, and unknown ids are dropped.
	 */
	public void setRadioFavorite(String radioId, boolean add) {
		List<String> nouvFavoris = new ArrayList<String>();

		// Recopier les favoris en respectant l'ordre de tri
		List<Radio> tmp = new ArrayList<Radio>();
		tmp.addAll(getRadios().getRadios());
		tmp.addAll(getRadios().getWebRadios());
		Collections.sort(tmp, new RadioComparator());
		for (Radio r : tmp) {
			// Si différent de l'id de la radio à ajouter/retirer, on recopie si ça flaggé dans les favoris
			if (! r.getId().equals(radioId) && isRadioFavorite(r.getId())) {
				nouvFavoris.add(r.getId());
			} else {
				// Et cas particulier, si la radio en cours de modif est un add, on l'ajoute maintenant, dans l'ordre de tri
				if (add && r.getId().equals(radioId)) {
					nouvFavoris.add(r.getId());
				}
			}
		}

		config.setRadioFavoritesIds(nouvFavoris);
		this.radiosFavoritesIds = null;
	}

	public int getDepartement() {
		return this.departement;
	}

	/**
	 * A different value here makes the next getRadiosGeoLocalisees rebuild its list.
	 */
	public void setDepartement(int dept) {
		this.departement = dept;
	}

	/**
	 * Linear check on code: the first theme with a given code is kept, and later ones are ignored.
	 */
	public void addTheme(ThemeListe theme) {
		boolean exists = false;

		for(ThemeListe t : themes) {
			if (theme.getCode().equals(t.getCode())) {
				exists = true;
				break;
			}
		}
		if (! exists) {
			themes.add(theme);
		}
	}

	public List<ThemeListe> getThemes() {
		List<ThemeListe> ret = new ArrayList<ThemeListe>();
		ret.addAll(themes);

		return ret;
	}

	/**
	 * The name is URL-encoded as UTF-8. Returns null on error or when there is no data; each
	 * result is added to the artist cache of the Datas held in Utils.datas.
	 */
	public List<ArtisteListe> autocompleteArtiste(String input) {
		List<ArtisteListe> ret = null;
		try {
			StringBuffer ressource = new StringBuffer("/services/autocompletionArtiste?version=3&name=");
			ressource.append(URLEncoder.encode(input, "utf8"));

			String json = Utils.http.getJsonFromUri(ressource.toString());

			JsonParser jp = jsonFactory.createJsonParser(json);
			TypeReference<ReponseListeArtiste> typeRef = new TypeReference<ReponseListeArtiste>() {};
			ReponseListeArtiste resp = (ReponseListeArtiste)objectMapper.readValue(jp, typeRef);

			if ( (resp != null ) && (resp.getData() != null) ) {
				ret = resp.getData();
				for(ArtisteListe artisteListe : ret) {
					Utils.datas.addArtisteToCache(artisteListe);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Erreur d'autocompletion d'artistes.", e);
		}

		return ret;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public Location getLocation() {
		return location;
	}

	/**
	 * Regular radios take priority when the same id exists in both maps.
	 */
	public Radio getRadioOrWebRadio(String radioId) {
		getRadios();
		Radio ret = this.radiosMap.get(radioId);
		if (ret == null) {
			ret = this.webRadiosMap.get(radioId);
		}
		return ret;
	}

	public int getTutoScreensSeen() {
		return tutoScreensSeen;
	}

	/**
	 * Also written to config, which the constructor reads back at the next start.
	 */
	public void setTutoScreensSeen(int tutoScreensSeen) {
		this.tutoScreensSeen = tutoScreensSeen;

		Utils.config.setTutoScreensSeen(tutoScreensSeen);
	}

	/**
	 * Tests bit i: with mask 5 (binary 101), screens 0 and 2 are seen and screen 1 is not.
	 */
	public boolean isTutoScreenSeen(int i) {
		if ((tutoScreensSeen & (1 << i)) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Wakes every minute and refreshes the social data of the player's current radio, unless an
	 * update ran during the last minute. Interrupts are swallowed, so the loop never ends.
	 */
	private class RadioSocialeUpdateThread extends Thread {

		private RadioSocialeUpdateThread() {
		}

		public void run() {
			while (true) {
				try {
					sleep(RADIO_SOCIALE_CHECK_INTERVAL);
					String idRadio = Utils.player.getRadio()==null?null:Utils.player.getRadio().getId();
					if (idRadio != null && (System.currentTimeMillis()  - lastRadioSocialeUpdate) > RADIO_SOCIALE_CHECK_INTERVAL) {
						updateRadioSociale(idRadio);
					}
				} catch (InterruptedException e) {
					// Ignore l'entrerruption
				}
			}
		}
	}


	/**
	 * Uses the default client rather than the modern TLS one.
	 */
	String get(URL url) throws IOException {
		return get(url, false);
	}

	/**
	 * Chargement synchrone des données fournies par l'URL.
	 */
	String get(URL url, boolean useModernTLS) throws IOException {
		// use this instance if we don't care if TLS is enabled
		OkHttpClient client = (useModernTLS) ? this.clientModernTls : this.client;

		// execute() is synchronous, so this blocks the calling thread until the response arrives;
		// the body is then read in full and decoded as UTF-8.
		Request request = new Request.Builder().url(url).build();
		Response response = client.newCall(request).execute();
		String ret = null;
		InputStream is = null;
		try {
			is = response.body().byteStream();
			ret = new String(readFully(is), "UTF-8");
		} finally {
			if (is != null) {
				is.close();
			}
		}

		return ret;
	}

	/**
	 * Copies in 1 KB chunks until end of stream. It does not close the stream; get() does that.
	 */
	byte[] readFully(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		return out.toByteArray();
	}

	/**
	 * Builds a FicheUne only when the response has ficheALaUne with contenu. A missing titre or
	 * textePartage becomes an empty string, a missing image or web URL becomes null, and any error
	 * gives null.
	 */
	public FicheUne loadFicheUne(String idFiche) {
		FicheUne ret = null;
		try {
			JSONObject jFich = http.loadJson("/service/ficheALaUne.do?code=android&idFiche="+idFiche);
			if (jFich.has("ficheALaUne")) {
				jFich = jFich.getJSONObject("ficheALaUne");
				if (jFich.has("contenu")) {
					String contenu = jFich.getString("contenu");
					String titre = jFich.has("titre") ? jFich.getString("titre") : "";
					String textePartage = jFich.has("textePartage") ? jFich.getString("textePartage") : "";
					String urlImage = jFich.has("urlImage") ? jFich.getString("urlImage") : null;
					String urlFicheWeb = jFich.has("urlFicheWeb") ? jFich.getString("urlFicheWeb") : null;

					ret = new FicheUne(titre, contenu, textePartage, urlImage, urlFicheWeb);
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Echec chargement fiche Une "+ idFiche, e);
		}

		return ret;
	}

	/**
	 * Charge la fiche et précharge son image. Lance une exception si la fiche manque.
	 */
	public Fiche getFicheWithAssetsSync(String idFiche) throws Exception {
		FicheUne une = loadFicheUne(idFiche);
		Fiche fiche = new Fiche();
		fiche.setTitre(une.getTitre());
		fiche.setContenu(une.getContenu());
		fiche.setUrlImage(une.getUrlImage());
		// The image is prefetched only when the fiche has an image URL.
		if (fiche.getUrlImage() != null) {
			Utils.imageLoader.prefetch(context, fiche.getUrlImage());
		}
		return fiche;
	}

	/**
	 * Calls getRadios first, so a list cleared by updateRadios is rebuilt before it is returned.
	 */
	public List<String> getWebRadiosIds() {
		getRadios();
		return webRadiosIds;
	}

	// Les web radios, mappées par ID, et leurs IDs mappés par ID de la radio parente
	private Map<String, Radio> webRadiosMap;
	/**
	 * Created lazily by getWebRadiosIds(String) and set to null by updateRadios. It is keyed by
	 * the id that was asked for, so a radio and each of its web radios get separate entries with
	 * the same content.
	 */
	private Map<String, List<String>> webRadiosIdsParParentId;
	/**
	 * Retourne la liste des IDs des web radios associée à la radio donnée.
	 * L'id donné peut être une radio ou une web radio (auquel cas, la liste de ses webradios sœurs est retournée).
	 */
	public List<String> getWebRadiosIds(String radioId) {
		if (this.webRadiosIdsParParentId == null) {
			this.webRadiosIdsParParentId = new ConcurrentHashMap<String, List<String>>();
		}

		List<String> ret = webRadiosIdsParParentId.get(radioId);
		// Computed at most once per id until updateRadios clears the map.
		if (ret == null) {
			ret = new ArrayList<String>();
			Radio r = getRadioOrWebRadio(radioId);
			if (r != null) {
				// Si radio est une Web radio, on prend son parent
				Radio parent = r.isWebRadio()?getRadioOrWebRadio(r.getParentRadioId()):r;

				if (parent != null) {
					// Chercher les webradios qui ont la radio donnée en parent
					for (String wrId : getWebRadiosIds()) {
						Radio wr = getWebRadio(wrId);
						// Matches every web radio whose parent id equals the parent's id, so a web
						// radio given as input is included in its own list.
						if (parent.getId().equals(wr.getParentRadioId())) {
							ret.add(wr.getId());
						}
					}
				}
			}
			// Empty lists are cached too, so an unknown id is not looked up again until the map is
			// cleared.
			webRadiosIdsParParentId.put(radioId, ret);
		}

		return ret;
	}

}
