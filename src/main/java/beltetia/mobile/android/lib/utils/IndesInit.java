package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import java.util.List;
import java.util.Random;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.events.GeolocChangedEvent;

/**
 * Classe de pré-initialisation de l'app android.<BR/>
 * Recherche les informations avec les services (radios, configuration, géolocalisation, etc.).<BR/>
 */
public class IndesInit {
	public static final String TAG = LogUtils.getLogTag(IndesInit.class);

	/**
	 * Keeps updateGeoloc from starting a second lookup while one is flagged as running.
	 */
	private static boolean updating = false;
	/**
	 * Set to true only by a full run. A run with ignoreChannels leaves it false, so a later full
	 * call still loads everything.
	 */
	private static boolean initOk = false;
	
	/**
	 * Post init 
	 */
	public static boolean init(Context context, boolean ignoreChannels){
		// The class lock serializes callers; once a full run succeeds, later calls return true at
		// once.
		synchronized (IndesInit.class) {
			// Si déjà OK
			if(initOk) return true;
			
			try {
				// Debug is on only when the resource is exactly "true".
				boolean debug = "true".equals(context.getString(R.string.debug));
				
				if(!ignoreChannels){
					Utils.datas.updateRadios(debug);
					Utils.datas.updateAmbiances(debug);
					Utils.datas.updateTopArtistes();
					Utils.datas.updateArtistesFavoris();
				}
				
				// Si aucune radio trouvée
				if(Utils.datas.getRadios() == null || Utils.datas.getRadios().getRadios() == null || Utils.datas.getRadios().getRadios().size() == 0){
					Log.e(TAG, "Pas de radio ! Impossible de demarrer ...");
					return false;
				}
				
				if(!ignoreChannels){
					Utils.datas.updateConfig(debug);

					// Boolean.valueOf accepts "true" in any case; any other text, or null, gives
					// false.
					Utils.tf1PubUtils.setEnabled(Utils.config.isTF1Enabled() || Boolean.valueOf(context.getString(R.string.tf1_force)));
					Utils.tf1PubUtils.setBanniereForced(Boolean.valueOf(context.getString(R.string.tf1_force_banniere)));

					String menuImage = Utils.config.getALaUneMenuImage();
					if(menuImage != null){
						Utils.imageLoader.prefetch(context, menuImage);
					}
				}
				
				if(!ignoreChannels){
					// Tentative de recherche de la geolocalisation
					updateGeoloc(context);

					// Waits for at most 20 × 100 ms = 2 s, then goes on whether or not a department
					// arrived: the last radio's flux and the fallback radios both depend on it.
					int i=0;
					while(Utils.datas.getDepartement() <= 0 && i < 20){
						i++;
						try{
							Thread.sleep(100);
						}catch(Throwable tr){}
					}
				}

				if(!ignoreChannels){
					Utils.datas.updateYoutubeVideoList(true);
				}
				
				
				// get the "initial" radio to listen
				if(Utils.player.getRadioId() == null){
					// Si une dernière id de radio est définie
					Radio r = null;
					
					// Fallback order: last radio, then the featured radio of the department, then
					// a random favourite, a random geolocated radio, a random featured radio, and
					// finally any radio.
					String id = Utils.config.getLastRadioId();
					if(id != null)
						r = Utils.datas.getRadioOrWebRadio(id);
					
					// Sinon, radio mise en avant du departement
					if(r == null){
						
						if (Utils.datas.getDepartement() > 0)
							r = Utils.datas.getRadioMisesEnAvant(Utils.datas.getDepartement());
						
						// Sinon, selectionne une radio random depuis favoris
						if(r==null){
							r = takeOneFromIds(Utils.datas.getRadiosFavoritesIds());
							
							// Sinon, une random geolocalisee
							if(r == null){
								r = takeOneFromIds(Utils.datas.getRadiosGeoLocalisees());
								
								// Sinon, random depuis les mise en avants
								if(r==null){
									r = takeOneFromRadios(Utils.datas.getRadiosMisesEnAvant());
									
									// Sinon, random parmi toutes les radios
									if(r==null){
										r = takeOneFromRadios(Utils.datas.getRadios().getRadios());
									}
								}
							}
						}
					}
					
					// If every source is empty, the player keeps a null radio id.
					if(r != null){
						Utils.player.setRadioId(r.getId());
					}
				}
				
				if(ignoreChannels){
					initOk = false;
				} else 
				{
					initOk = true;
				}
				
				return true;
			}catch(Throwable tr){
				// Any exception makes init return false and leaves initOk unchanged.
				Log.e(TAG, "", tr);
				return false;
			}
		}
	}
	
	public static boolean isInitOk(){
		return initOk;
	}
	
	/**
	 * If the department lookup or parse fails, the location is still stored and the previous
	 * department is kept.
	 */
	private static void setLocation(Location loc){
		Log.d(TAG, "Location ok");
    	Utils.datas.setLocation(loc);
    	try{
    		String nvDep = Utils.datas.searchDepartment(loc.getLatitude(), loc.getLongitude());
    		Utils.datas.setDepartement(Integer.parseInt(nvDep));
    		Log.d(TAG, "Nouveau departement : "+Utils.datas.getDepartement()+", " +
    				"Nouvelles radios geolocalisees : "+Utils.datas.getRadiosGeoLocalisees().size());
    	}catch(Throwable tr){
    		Log.e(TAG, "Probleme de recherche du departement.", tr);
    	}
	}
	
	private static Radio takeOneFromIds(List<String> ids){
		// Null or empty gives null; otherwise the index is uniform in [0, size).
		if(ids == null || ids.size() <= 0) return null;
		
		return Utils.datas.getRadioOrWebRadio(ids.get(new Random().nextInt(ids.size())));
	}
	
	private static Radio takeOneFromRadios(List<Radio> radios){
		if(radios == null || radios.size() <= 0) return null;
		
		return radios.get(new Random().nextInt(radios.size()));
	}
	
	public static void updateGeoloc(final Context context) {
		if(updating) return;
		updating = true;
		
		// Seulement si la geolocalisation n'est pas déjà récupérée
		if(Utils.datas.getDepartement() < 0){
				// The lookup runs on its own thread so the caller is never blocked by the location
				// wait.
				new Thread(){
					@Override
					public void run() {
						String departement = null;

						try{
							if(!ApkInfos.DEMO_TABLET){
								GooglePlayGeoLocalisation.updateGeoloc(context);
								
								// Recherche la géolocalisation
								long timeout = Long.valueOf(context.getString(R.string.location_timeout)) * 1000;
								// The resource is in seconds. For example, "10" gives 10000 ms,
								// polled every 50 ms, for at most 200 polls.
								long sub = timeout;

								GooglePlayGeoData data = GooglePlayGeoLocalisation.getGeoData();
								while((data==null || !data.isAccurate()) && sub>0){
									try{Thread.sleep(50); sub-=50;}catch(Throwable tr){}
									data = GooglePlayGeoLocalisation.getGeoData();
								}

								// Log
								if(data == null){
									Log.i(TAG, "data is NULL !");
								} else {
									Log.i(TAG, "data : "+data);
								}

								// Si ok
								if(data != null && data.isAccurate()) {
									Location curLoc = new Location((String)null);
									curLoc.setAltitude(data.getAltitude());
									curLoc.setLatitude(data.getLatitude());
									curLoc.setLongitude(data.getLongitude());
									setLocation(curLoc);
									// Only a two-character value ends the thread here. For
									// example, 33 passes and 5 does not.
									departement = Utils.datas.getDepartement() + "";
									// Quitte si ok
									if(departement != null && departement.length()==2) return;

								}
							}
						}catch(Throwable tr){
							Log.e(TAG, "", tr);
						}finally{
							updating = false;

							// on redonne le default ...
							departement = null;
							try {
								if(ApkInfos.USE_GEOLOCATION)
									departement = Utils.datas.searchDepartment(context, false);
							}catch(Throwable tr){
								Log.e(TAG, "", tr);
							}
							try{
								// If no default was found, parseInt(null) throws
								// NumberFormatException. That is caught and the department stays
								// as it was.
								Utils.datas.setDepartement(Integer.parseInt(departement));
								Utils.events.post(new GeolocChangedEvent());
								Log.d(TAG, "Nouveau departement : "+Utils.datas.getDepartement());
							}catch(Throwable tr){
								Log.e(TAG, "", tr);
							}
						}
					}
				}.start();
		}
	}
	
}
