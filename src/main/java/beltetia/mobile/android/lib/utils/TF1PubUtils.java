/*
 * Loads ads for fixed screen positions from an ad server, parses each response into a TF1Pub and
 * shows it in a WebView, with optional audio through the shared player. loadPositions sends one
 * request for every position that lacks a usable pub, splits the response per position and stores
 * each result in the loaded map. configureAndFillWebview later shows one stored pub and
 * hidePubIfPresent removes it, with currentDisplayed holding the single pub on screen. Tracking
 * URLs collected during parsing are called on background threads at show, hide, audio start and
 * audio end. Banners and interstitials go through the XAdView SDK on a separate path that only
 * builds a query string, and load and close results are posted on the event bus.
 */
package beltetia.mobile.android.lib.utils;

import static android.os.Process.THREAD_PRIORITY_BACKGROUND;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.util.Xml;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.appnexus.oas.mobilesdk.XAdView;
import com.appnexus.oas.mobilesdk.XAdViewListener;
import com.loopj.android.http.PersistentCookieStore;
import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.InvalidPropertiesFormatException;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.net.Http;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.player.impl.PlayerMetadatasImpl;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class TF1PubUtils {
	private static final String TAG = LogUtils.getLogTag(TF1PubUtils.class); 
	public static final String TF1_DOMAIN_NAME = "openad.tf1.fr";
	
	/**
	 * Ad-server path parts read from string resources in the constructor; domaine and type go into
	 * both the request URL and the XAdView ad unit name, and media fills the MEDIA query
	 * parameter.
	 */
	private final String domaine, type, media;
	/**
	 * enabled and banniereForced are only stored here and exposed through getters; wasPlayingPub
	 * records that the last player status change started pub audio, so the next change reports its
	 * end.
	 */
	private boolean enabled = false, banniereForced, wasPlayingPub = false;
	
	private static final Pattern MEDIA_URL_PARSER = Pattern.compile("^https?://.*$");
	
	/**
	 * Seeded from the clock in the constructor and used only for the random number in
	 * generateUrl's path.
	 */
	private Random random;
	/**
	 * Holds one parsed pub per position; each load replaces the entry, and getPub filters out
	 * entries that can no longer be shown.
	 */
	private Map<TF1Position,TF1Pub> loaded = new HashMap<TF1PubUtils.TF1Position, TF1PubUtils.TF1Pub>();
	/**
	 * The single pub now on screen, set by configureAndFillWebview and cleared by
	 * hidePubIfPresent.
	 */
	private TF1Pub currentDisplayed;
	/**
	 * Passed to every ad request so cookies persist across calls and restarts.
	 */
	private PersistentCookieStore persistentCookieStore;
	private ConnectivityManager conMan;
	/**
	 * Current banner view, replaced on each afficheBanniere call and set to null by hideBandeau.
	 */
	private XAdView xAdView;
	private Http http; 
	private EventUtils bus;
	
	
	/**
	 * Needs a Context for the cookie store, the connectivity service and string resources; it does
	 * not register on the bus, which setEnabled(true) does.
	 */
	public TF1PubUtils(Http http, EventUtils bus, Context context) {
		this.http=http;
		this.bus=bus;
		random = new Random(System.currentTimeMillis());
		persistentCookieStore = new PersistentCookieStore(context);
		conMan = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		domaine = context.getString(R.string.tf1_domaine);
		type = context.getString(R.string.tf1_type);
		media = context.getString(R.string.tf1_media);
	}

	/**
	 * Calls every tracking URL registered for the event without blocking the caller. An outer
	 * background thread starts one thread per URL, then waits up to 60 seconds on a latch that
	 * each of them counts down. Results are only logged: nothing is retried, and the outcome of
	 * the wait affects only the log. A null or empty list just logs and returns.
	 */
	private void callEvents(final TF1Pub pub, final TrackingEvent event) {
		final List<String> lst = pub.getTrackingEventUrls(event);
		if(lst!=null&&lst.size()>0) {
			Log.d(TAG, lst.size()+" url de tracking a appeler pour "+
					pub.getPosition()+"/"+event);
			new Thread() {
				public void run() {
					android.os.Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
					List<String> _lst = Collections.unmodifiableList(lst);
					final CountDownLatch countDownLatch = new CountDownLatch(_lst.size());
					for(final String url : _lst) {
						new Thread() {
							public void run() {
								android.os.Process.setThreadPriority(THREAD_PRIORITY_BACKGROUND);
								HttpClient httpClient = new DefaultHttpClient();
								try {
									long startTimeMillis = System.currentTimeMillis();
									HttpResponse response = httpClient.execute(new HttpGet(url));
									// Any status other than 200 reads the whole response body into
									// memory so it can be included in the error log.
									if(response.getStatusLine().getStatusCode()!=HttpURLConnection.HTTP_OK) {
										HttpEntity entity = response.getEntity();
										InputStream is = entity.getContent();
										ByteArrayOutputStream baos = new ByteArrayOutputStream();
										IOUtils.copy(is, baos);
										baos.flush();
										baos.close();
										Log.e(TAG, "Erreur lors de l'appel de l'url '"+url+"' pour "+
												pub.getPosition()+"/"+event+". statusCode="+
												response.getStatusLine().getStatusCode()+", entity="+
												baos.toString());
									} else {
										Log.d(TAG, "url '"+url+"' appelé avec succés("+(System.currentTimeMillis() - startTimeMillis)+"ms) pour "+
												pub.getPosition()+"/"+event);
									}
								} catch (Throwable t) {
									Log.e(TAG, "Erreur lors de l'appel de l'url '"+url+"' pour "+
								      		pub.getPosition()+"/"+event, t);
	
							    } finally {
							    	// Counting down in finally means a request that throws still
							    	// counts, so await can return before the timeout once every
							    	// URL has finished.
							    	countDownLatch.countDown();
							    	httpClient.getConnectionManager().shutdown();
							    }
							}
						}.start();
					}
					try {
						// Returns true once all requests are done; false after 60 seconds, while
						// unfinished requests keep running in their own threads.
						if(countDownLatch.await(60, TimeUnit.SECONDS)) {
							Log.d(TAG, "Tous les appels d'url de tracking ont été appelé pour "+pub.getPosition()+"/"+event);
						} else {
							Log.e(TAG, "Timeout apres 60 secondes lors de l'appel d'urls de tracking pour "+pub.getPosition()+"/"+event);
						}
					} catch (InterruptedException e) {
						Log.e(TAG, "Interruption lors de l'appel d'urls de tracking pour "+pub.getPosition()+"/"+event, e);
					} 
				}
			}.start();
		} else {
			Log.d(TAG, "Aucune url de tracking a appeler pour "+
					pub.getPosition()+"/"+event);
		}
	}

	private String generateUrl(List<TF1Position> positions, String bearer, Context context) {
    	StringBuffer sb = new StringBuffer(context.getString(R.string.tf1_base_url)+"RealMedia/ads/adstream_sx.ads/");
    	sb.append(domaine);
    	sb.append('.');
    	sb.append(type);
    	sb.append(".APPLI.ANDROID/murduson/");
		sb.append(Math.abs(random.nextInt()));
		sb.append('@');
		sb.append(positions.get(0).getPos());
		for(int i=1;i<positions.size();i++) {
			sb.append(',');
			sb.append(positions.get(i).getPos());
		}
    	sb.append("?BEARER=");
    	sb.append(bearer);
    	sb.append("&_RM_HTML_DID_=");
    	sb.append(Installation.id(context));
    	// Same tail as the one getQueryString builds; the two must change together.
    	sb.append("&EXCEPTION=&LEGAL=&MEDIA="+media+"&RM_Exclude=33010101");
    	return sb.toString();
	}
	
	/**
	 * Returns "wifi" only when the Wi-Fi network reports CONNECTED. Any other state, and any
	 * exception such as a null NetworkInfo, yields "3g".
	 */
	private String getBearer() {		
    	String bearer;
    	try {
	    	NetworkInfo wifiNetwork = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
	    	if (wifiNetwork.getState() == NetworkInfo.State.CONNECTED) {
	        	bearer = "wifi";
	        } else {
	        	bearer = "3g";
	    	}
    	} catch (Throwable t) {
    		Log.e(TAG, "", t);
    		bearer = "3g";
    	}
    	return bearer;
    }
	
	/**
	 * Builds only the query string, for the XAdView banner and the interstitial, which take it
	 * separately from the ad unit name.
	 */
	private String getQueryString(Activity  activity) {
		String bearer = getBearer();
    	StringBuffer qs = new StringBuffer();
    	qs.append("BEARER=");
    	qs.append(bearer);
    	qs.append("&_RM_HTML_DID_=");
    	qs.append(Installation.id(activity));
    	qs.append("&EXCEPTION=&LEGAL=&MEDIA="+media+"&RM_Exclude=33010101");
		return qs.toString();
	}
	
	/**
	 * Fetches ads for all given positions in one request and stores one pub per position in
	 * loaded. With one position, the whole response is that pub's content. With several, each
	 * position gets the text between its <!--OAS AD="pos"--> marker and the next marker, or the
	 * end of the response. A failed request or a thrown error is logged, and any position not yet
	 * stored keeps its previous entry.
	 */
	private void loadPub(List<TF1Position> positions, Context context) {
		String url = generateUrl(positions, getBearer(), context);
		try {
			Log.d(TAG, "URL de la pub : "+url);
			long startTimeMillis = System.currentTimeMillis();
			String reponseXML = http.loadPub(persistentCookieStore, url);
			Log.d(TAG, "Chargement de la pub ok : "+(System.currentTimeMillis() - startTimeMillis)+"ms");
	    	if(positions.size()>1) {
	    		for(TF1Position position : positions) {
	    			String begin = "<!--OAS AD=\""+position.getPos()+"\"-->";
	    			int beginIndex = reponseXML.indexOf(begin);
					if(beginIndex==-1) {
	    				// A missing marker still stores an entry: toPub with null content makes an
	    				// empty pub, so getPub returns null and the position is requested again on
	    				// the next load.
	    				loaded.put(position, toPub(position, null));
	    			} else {
		    			// The search starts five characters past this marker's start so it does
		    			// not match the marker itself; a marker at index 100 is searched from 105.
		    			int endIndex = reponseXML.indexOf("<!--OAS AD=", beginIndex+5);
		    			if(endIndex==-1)
		    				endIndex = reponseXML.length();
		    			// The marker text is excluded, so the content begins right after it.
		    			loaded.put(position, toPub(position, reponseXML.substring(beginIndex +begin.length(), endIndex)));
	    			}
	    		}
	    	} else {
	    		loaded.put(positions.get(0), toPub(positions.get(0), reponseXML));
	    	}
		} catch (Throwable t) {
			Log.e(TAG, "Erreur lors de la recuperation de la pub. positions="+positions+", url="+url, t);
		}
	}
	
	// Reads the consecutive text events following the current tag
	private String readText(XmlPullParser parser) throws Exception {
	    // The loop also consumes the first non-text event, normally the element's END_TAG, so the
	    // caller's next() continues after the element; an element with no text yields "".
	    StringBuffer result = new StringBuffer();
	    while (parser.next() == XmlPullParser.TEXT) {
	        result.append(parser.getText());
	    }
	    return result.toString();
	}
	
	// Builds a pub from the content sent by TF1 (HTML or VAST)
	private TF1Pub toPub(TF1Position position, String reponseXML) {
		if(position==TF1Position.MdsPreroll) {
		}
		Log.d(TAG, "Donnee recues de tf1 pour "+position+" : "+reponseXML);
		// The one-hour expiry starts here, at parse time, not when the pub is displayed.
		TF1Pub pub = new TF1Pub();
		pub.setRawContent(reponseXML);
		pub.setPosition(position);
		// A pub is empty when there is no content or the content contains either placeholder
		// marker; empty pubs are still stored, but getPub never returns them.
		pub.setEmpty(reponseXML == null || reponseXML.indexOf("/default/empty.gif") > -1 || reponseXML.indexOf("empty/empty") > -1);
		if(pub.isEmpty()) {
			if(reponseXML == null)
				Log.e(TAG, "Rien n'a ete renvoye par TF1 pour l'emplacement "+position);
			else 
				Log.d(TAG, "Pas de pub TF1 a l'emplacement "+position);
		}
		if(reponseXML != null) {
			// The VAST branch describes audio with companion HTML: the pub cannot be closed and
			// its maximum display is set to 30. isCompanionAd is the only parsing state. Inside
			// CompanionAds, only HTMLResource and creativeView tracking count; outside it,
			// MediaFile, Impression, start and complete tracking, and Duration are read.
			if(reponseXML.contains("<VAST")){// VAST : audio et companion HTML
				pub.setCanBeClosed(false);
				pub.setDureeAffichageMax(30);
				Throwable t = null;
				try {
					XmlPullParser parser = Xml.newPullParser();
					parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
					parser.setInput(new StringReader(reponseXML));
					boolean isCompanionAd = false;
					while (parser.next() != XmlPullParser.END_DOCUMENT) {
						// The name is read before the event type is checked; for text events
						// getName returns null, so every comparison below simply fails.
						String name = parser.getName();
						if(parser.getEventType()==XmlPullParser.START_TAG) {
							if("CompanionAds".equals(name)) {
								isCompanionAd = true;
							} else if(isCompanionAd){
								if("HTMLResource".equals(name)) {
									pub.setHtmlContent(readText(parser));
								} else if("Tracking".equals(name)) {
									String attributeValue = parser.getAttributeValue(null, "event");
									if("creativeView".equals(attributeValue)) {
										pub.addTrackingEvent(TrackingEvent.Show, readText(parser));
									} else {
										Log.e(TAG, "Type d'event inconnu : "+attributeValue);
									}
								}
							} else {
								if("MediaFile".equals(name)) {
									String s = readText(parser);
									// Throwing here aborts the whole parse; the catch below marks
									// the pub empty so it is never shown, though fields read
									// before the throw stay set.
									if(s==null||!MEDIA_URL_PARSER.matcher(s).matches()) throw new InvalidPropertiesFormatException("MediaFile: "+s);
									pub.setAudioUrl(s);
								} else if("Impression".equals(name)) {
									// Impression URLs are stored with start tracking URLs under
									// AudioStart, so both fire when audio starts.
									pub.addTrackingEvent(TrackingEvent.AudioStart, readText(parser));
								} else if("Tracking".equals(name)) {
									String attributeValue = parser.getAttributeValue(null, "event");
									if("start".equals(attributeValue)) {
										pub.addTrackingEvent(TrackingEvent.AudioStart, readText(parser));
									} else if("complete".equals(attributeValue)) {
										pub.addTrackingEvent(TrackingEvent.AudioEnd, readText(parser));
									} else {
										Log.e(TAG, "Type d'event inconnu : "+attributeValue);
									}
								} else if("Duration".equals(name)) {
									// Expects HH:MM:SS at fixed offsets: "00:01:30" gives 0*3600 +
									// 1*60 + 30 = 90 seconds. Shorter or non-numeric text throws,
									// is logged, and leaves audioDuration at 0 without making the
									// pub empty.
									String sDuration = readText(parser);
									try {
										int duration = 0;
										duration+=Integer.parseInt(sDuration.substring(0, 2)) * 60 * 60;
										duration+=Integer.parseInt(sDuration.substring(3, 5)) * 60;
										duration+=Integer.parseInt(sDuration.substring(6, 8));
										pub.setAudioDuration(duration);
									} catch(Throwable t2) {
										Log.e(TAG, "Probleme de parsing de la duree : "+sDuration+
												". Erreur: "+t2.getMessage());
									}
								}
							}
						} else if(parser.getEventType()==XmlPullParser.END_TAG) {
							if("CompanionAds".equals(parser.getName())) {
								isCompanionAd = false;
							}
						}
					}
				} catch(Throwable t2) {
					// Any error from the parser or from the MediaFile check ends up here and is
					// handled once below.
					t=t2;
				}
				if(t!=null) {
					Log.e(TAG, "Erreur de parsing VAST. : "+t.getMessage(), t);
					 pub.setEmpty(true);
				}
			} else {
				// Outside VAST, the whole content is HTML. MdsBandeau cannot be closed and gets
				// 30; content with NOCOUNT can be closed and gets 0; anything else cannot be
				// closed and gets 4.
				pub.setHtmlContent(reponseXML);
				
				if(position==TF1Position.MdsBandeau) {
					pub.setCanBeClosed(false);
					pub.setDureeAffichageMax(30);
				} else if(reponseXML.indexOf("NOCOUNT")>-1) {
					pub.setCanBeClosed(true);
					pub.setDureeAffichageMax(0);
				} else {
					pub.setCanBeClosed(false);
					pub.setDureeAffichageMax(4);
				}
			}
		}
		// Fires AudioStart tracking at parse time whenever no audio URL was found or the URL
		// contains NO.MEDIA. This covers HTML pubs, empty pubs and VAST without playable media.
		if(pub.getAudioUrl()==null || pub.getAudioUrl().indexOf("NO.MEDIA")>-1) {
			callEvents(pub, TrackingEvent.AudioStart);
		}
		return pub;
	}

	/**
	 * Shows a banner in R.id.main_content through XAdView. The query string is built on the
	 * calling thread, and all view work runs on the UI thread. Any previous banner view is
	 * destroyed and detached first. The new view is added hidden and shown only when onAdReady
	 * fires. A failed request either retries or calls hideBandeau, and errors are only logged.
	 */
	public void afficheBanniere(final Activity activity) {
		try {
			final String qs=getQueryString(activity);
			Log.d(TAG, "XFP banner queryString "+qs);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ViewGroup mainContent = (ViewGroup)activity.findViewById(R.id.main_content);
						if(xAdView!=null) {
							xAdView.destroy();
							if(xAdView.getParent()!=null)
								((ViewGroup)xAdView.getParent()).removeView(xAdView);
						}
						xAdView = new XAdView(activity, "/0000/html5."+domaine+"."+type+".MOB.ANDROID", "300x50", domaine, qs);
						XAdViewListener listener = new XAdViewListener() {
							@SuppressWarnings("deprecation")
							@Override public void onAdReady(XAdView arg0, boolean result){
								final ViewGroup mainContent = (ViewGroup)activity.findViewById(R.id.main_content);
								// The container is cleared at once and again in the posted
								// runnable before adding, so the banner ends up as its only child.
								mainContent.removeAllViews();
					    		mainContent.post(new Runnable(){
									@SuppressWarnings("deprecation")
									@Override
									public void run() {
										mainContent.removeAllViews();
										// The banner fills the width and is 50dp tall, converted
										// to pixels for this activity.
										mainContent.addView(xAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, HttpClientUtils.dipToPx(activity, 50)));
										xAdView.setVisibility(View.VISIBLE);
									}
					    		});
							}
							@Override public void onAdRequestFailed(XAdView arg0, final boolean retry){
					    		final ViewGroup mainContent = (ViewGroup)activity.findViewById(R.id.main_content);
					    		mainContent.post(new Runnable(){
									@Override
									public void run() {
										// The SDK's retry flag chooses between requesting again
										// and removing the banner.
										if(retry)
											xAdView.reCalldisplayAd(true);
										else
											hideBandeau(activity);
									}
					    		});
					        }
						};
						xAdView.addListener(listener);
						xAdView.setAutoRefreshInterval(30);
						mainContent.removeAllViews();
						// If the new view is already attached, it is destroyed, detached and
						// rebuilt with the same ad unit, listener and refresh interval.
						if(xAdView.getParent()!=null) {
							Log.d(TAG, "Pub banniere : On supprime la vue");
							xAdView.destroy();
							((ViewGroup)xAdView.getParent()).removeView(xAdView);
							Log.d(TAG, "Pub banniere : On recree la vue");
							xAdView = new XAdView(activity, "/0000/html5."+domaine+"."+type+".MOB.ANDROID", "300x50", domaine, qs);
							xAdView.addListener(listener);
							xAdView.setAutoRefreshInterval(30);
						}
						// The view is added only when the container is empty, which holds after
						// the removeAllViews above; it stays GONE until onAdReady.
						if(mainContent.getChildCount()==0) {
							xAdView.setVisibility(View.GONE);
							mainContent.addView(xAdView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, HttpClientUtils.dipToPx(activity, 50)));
						}
						xAdView.displayAd();
					} catch(Exception e) {
						Log.e(TAG, "XFP : Erreur d'affichage de la banniere", e);
					}
				}
			});
		} catch(Exception e) {
			Log.e(TAG, "XFP : Erreur d'affichage de la banniere", e);
		}
	}
	
	/**
	 * Does nothing when there is no banner. Removal is posted to the container so it runs on the
	 * UI thread, and xAdView is read when the runnable runs, not when it is posted.
	 */
	public void hideBandeau(final Activity activity) {
		if(xAdView!=null) {
			final ViewGroup mainContent = (ViewGroup)activity.findViewById(R.id.main_content);
			mainContent.post(new Runnable() {
				@Override
				public void run() {
					mainContent.removeAllViews();
					xAdView.destroy();
					xAdView = null;
				}
			});
		}
	}
	
	/**
	 * Shows an interstitial through InterstitialAd on the UI thread, with the same ad unit name
	 * pattern as the banner and no size.
	 */
	public void afficheInterstitiel(final Activity activity) {
		try {
			final String qs=getQueryString(activity);
			Log.d(TAG, "XFP interstitial queryString "+qs);
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						InterstitialAd.displayAd(activity, "/0000/html5."+domaine+"."+type+".MOB.ANDROID", domaine, qs);
					} catch (Exception e) {
						Log.e(TAG, "XFP : Erreur d'affichage de l'interstitiel", e);
					}
				}
			});
		} catch(Exception e) {
			Log.e(TAG, "XFP : Erreur d'affichage de l'interstitiel", e);
		}
	}
	
	/**
	 * Shows a pub in the given WebView inside parent and returns true when setup succeeds. An
	 * interstitial already on screen blocks any other pub, and any other current pub is hidden
	 * first. A pub is shown at most once: it is marked dirty here, and getPub then skips it.
	 * parent stays GONE until the page finishes loading, so onPageFinished decides when it becomes
	 * visible and when Show tracking fires.
	 */
	public boolean configureAndFillWebview(final Activity activity, View parent, WebView webview, View close, final TF1Pub pub) {
		// Only this check and the hide run under the instance lock; the rest of the method runs
		// without it.
		synchronized (this) {
			if(currentDisplayed!=null) {
				if(TF1Position.Intersitiel.equals(currentDisplayed.getPosition())) {
					Log.d(TAG, "Intersitiel deja affiche, on n'affiche pas d'autre pub");
					return false;
				} else {
					Log.d(TAG, "Suppression de l'ancienne pub");
					try {
						hidePubIfPresent();
					} catch(Exception e) {
						Log.e(TAG, "Echec de suppression de l'ancienne pub ! ", e);
					}
				}
			}
		}
		
		// Dirty or expired pubs are refused even when the caller still holds a reference to one.
		if(pub.isDirty()||pub.isExpired()) {
			Log.e(TAG, "", new Exception("Tentative d'affichage d'une pub expiree ..."));
			return false;
		} else if(parent==null) {
			Log.e(TAG, "", new Exception("Pas de parent ?"));
			return false;
		} else {
			try {
				// parent is recorded on the pub so that onPageFinished and hidePubIfPresent can
				// reach the container.
				pub.parent = parent;
				pub.setDirty(true);
				currentDisplayed = pub;
				int widthPixels,heightPixels;
				// In landscape the metrics are swapped, so sizing always uses the portrait width
				// and height.
				if(webview.getContext().getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT) {
					widthPixels=webview.getContext().getResources().getDisplayMetrics().widthPixels;
					heightPixels=webview.getContext().getResources().getDisplayMetrics().heightPixels;
				} else {
					widthPixels=webview.getContext().getResources().getDisplayMetrics().heightPixels;
					heightPixels=webview.getContext().getResources().getDisplayMetrics().widthPixels;
				}
				ViewGroup.LayoutParams layoutParams = webview.getLayoutParams();
				layoutParams.width = widthPixels;
				// Height comes from a ratio scaled by 100000: width 320 with MdsBandeau (15625)
				// gives 320*15625/100000 = 50, and width 1080 with Intersitiel (150000) gives
				// 1620. If that is taller than the screen, height is clamped and width shrunk to
				// keep the ratio: height 1500 gives width 100000*1500/150000 = 1000.
				layoutParams.height = widthPixels * pub.getPosition().getPourcentageHauteur() / 100000;
				if(layoutParams.height > heightPixels) {
					layoutParams.height = heightPixels;
					layoutParams.width =  100000 * heightPixels / pub.getPosition().getPourcentageHauteur();
				}
				webview.setLayoutParams(layoutParams);
				Log.d(TAG, "Taille de la webview pour "+pub.getPosition()+" : "+
						layoutParams.width+"x"+layoutParams.height);
				parent.setVisibility(View.GONE);
				webview.getSettings().setJavaScriptEnabled(true);
				webview.getSettings().setDomStorageEnabled(true);
				webview.getSettings().setPluginState(WebSettings.PluginState.ON);
				WebViewClient webViewClient = new WebViewClient() {
				    @Override
				    public void onPageFinished(WebView view, String url) {
				    	synchronized (this) {
					    	// A null parent means hidePubIfPresent ran before the page finished,
					    	// so nothing is shown or tracked.
					    	if(pub.parent!=null) {
						    	pub.parent.setVisibility(View.VISIBLE);
						    	if(pub.getPosition()==TF1Position.Intersitiel) {
						    		// The activity is stored only for interstitials, so
						    		// hidePubIfPresent knows to clear the fullscreen flag it sets
						    		// here.
						    		pub.activity = activity;
					    			WindowManager.LayoutParams attributes = pub.activity.getWindow().getAttributes();
					    			attributes.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
					    			pub.activity.getWindow().setAttributes(attributes);
					    		}
						    	// For a ViewPager parent, the adapter is notified so its pages
						    	// rebuild with the ad.
						    	if(pub.parent instanceof ViewPager) {
						    		((PagerAdapter)((ViewPager)pub.parent).getAdapter()).notifyDataSetChanged();
						    	} else {
						    		pub.parent.setVisibility(View.VISIBLE);
						    	}
						    	// datePrinted is set at actual display time, just before Show
						    	// tracking fires.
						    	pub.setDatePrinted(System.currentTimeMillis());
						    	callEvents(pub, TrackingEvent.Show);
					    	}
				    	}
				    }
				    
					// Any navigation from the ad leaves fullscreen and opens the URL in an
					// external activity; returning true keeps the WebView on the ad. If no app can
					// open the URL, the failure is only logged.
					public boolean shouldOverrideUrlLoading(WebView view, String s) {
						WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		    			attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
		    			activity.getWindow().setAttributes(attributes);
		    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(s));
		    			try {
		    				activity.startActivity(intent);
		    			} catch(ActivityNotFoundException e) {
		    				Log.e(TAG, "Aucune application pour ouvrir l'url : "+s, e);
		    			}
						return true;
					}
				};
				webview.setWebViewClient(webViewClient);
				if(pub.getHtmlContent()!=null) {
					// The HTML is loaded with the ad base URL, so relative links in it resolve
					// against that URL.
					webview.loadDataWithBaseURL(activity.getString(R.string.tf1_base_url), pub.getHtmlContent(), "text/html", "utf-8", null);
				}
				// Audio starts at once, without waiting for the page, through Utils.player, with
				// metadata carrying only the radio id.
				if(pub.getAudioUrl()!=null) {
					PlayerMetadatasImpl plm = new PlayerMetadatasImpl(Utils.player.getRadioId(), null, null, null, null);
					Utils.player.playPub(pub.getAudioUrl(), plm);
				}
				// The close button is optional. It is visible and wired to hidePubIfPresent only
				// when canBeClosed is set; otherwise it is INVISIBLE and still takes up its space.
				if(close!=null) {
					if(pub.canBeClosed()) {
						close.setVisibility(View.VISIBLE);
						close.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								hidePubIfPresent();
							}
						});
					} else {
						close.setVisibility(View.INVISIBLE);
					}
				}
				return true;
			} catch (Throwable t) {
				Log.e(TAG, "", t);
				return false;
			}
		}
	}
	
	public TF1Pub getCurrentlyDisplayed() {
		return currentDisplayed;
	}
	
	/**
	 * Returns the stored pub only if it can still be shown: null when there is none, or when it
	 * was already displayed, is more than an hour old, or is empty.
	 */
	public TF1Pub getPub(TF1Position tf1Position) {
		TF1Pub loaded = this.loaded.get(tf1Position);
		return loaded==null||loaded.isDirty()||loaded.isExpired()||loaded.isEmpty()?null:loaded;
	}
	
	/**
	 * A live view of the map's values, including pubs that getPub would reject.
	 */
	public Collection<TF1Pub> getPubs() {
		return loaded.values();
	}
	
	/**
	 * Removes the current pub. It clears currentDisplayed before touching views, hides the parent,
	 * empties it unless the pub is an interstitial, and restores non-fullscreen mode. It then
	 * posts TF1ClosedEvent and fires Hide tracking. Clearing parent also stops a late
	 * onPageFinished from showing the pub, and the method does nothing when no pub is displayed.
	 */
	public void hidePubIfPresent() { 
		if(currentDisplayed!=null){
			TF1Pub current = currentDisplayed;
			currentDisplayed=null;
			current.parent.setVisibility(View.GONE);
			if(current.getPosition()!=TF1Position.Intersitiel)
				((ViewGroup)current.parent).removeAllViews();
			if(current.activity!=null) {
				WindowManager.LayoutParams attributes = current.activity.getWindow().getAttributes();
    			attributes.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
    			current.activity.getWindow().setAttributes(attributes);
    			current.activity = null;
			}
			current.parent = null;
			bus.post(new TF1ClosedEvent(current.getPosition()));
			callEvents(current, TrackingEvent.Hide);
		}
	}

	public boolean isBanniereForced() {
		return banniereForced;
	}
	
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Loads, in one synchronous request on the calling thread, every position without a usable
	 * pub. It then posts TF1LoadedEvent listing all requested positions, already-loaded ones
	 * first. The list includes positions whose load failed or came back empty, so receivers must
	 * check getPub. No request is sent when all positions are usable, and passing no positions
	 * posts an event with an empty list.
	 */
	public void loadPositions(Context ctx, TF1Position... positions) {
		List<TF1PubUtils.TF1Position> positionsALire = new ArrayList<TF1PubUtils.TF1Position>();
		List<TF1PubUtils.TF1Position> positionsLues = new ArrayList<TF1PubUtils.TF1Position>();
		for(TF1Position position : positions) {
			if(getPub(position)==null) {
				Log.d(TAG, position+" a recharger");
				positionsALire.add(position);
			} else {
				Log.d(TAG, position+" deja chargee");
				positionsLues.add(position);
			}
		}
		if(positionsALire.size()>0){
			loadPub(positionsALire, ctx);
			positionsLues.addAll(positionsALire);
		}
		bus.post(new TF1LoadedEvent(positionsLues));
	}
	
	/**
	 * Marked as an Otto producer; its event carries a null position list, so a handler reading
	 * getLoaded must accept null.
	 */
	@Produce
	public TF1LoadedEvent produceTF1LoadedEvent() {
		return new TF1LoadedEvent(null);
	}
	
	/**
	 * Reports pub audio from player status changes. The first change where the player is playing a
	 * pub and is started fires AudioStart and sets wasPlayingPub; the next change of any kind
	 * fires AudioEnd and clears the flag. Example: a started change, then a paused one, gives
	 * AudioStart then AudioEnd. Changes are ignored while no pub is displayed, and the field is
	 * copied so a concurrent hide cannot null it partway through.
	 */
	@Subscribe
	public void receivePlayerStatusChanged(PlayerStatusChangedEvent ev) {
		TF1Pub currentDisplayed = this.currentDisplayed;
		if(currentDisplayed!=null) {
			IPlayer player = Utils.player;
			if(wasPlayingPub) {
				wasPlayingPub = false;
				callEvents(currentDisplayed, TrackingEvent.AudioEnd);
			} else {
				if(player.isPlayingPub() && player.getStatus()==IPlayer.STATUS_STARTED) {
					wasPlayingPub=true;
					callEvents(currentDisplayed, TrackingEvent.AudioStart);
				}
			}
		}
	}
	
	public void setBanniereForced(boolean banniereForced) {
		Log.d(TAG, "Banniere forcee : "+banniereForced);
		this.banniereForced = banniereForced;
	}
	
	/**
	 * Registers on the bus only when true; false only clears the flag, and a null argument throws
	 * NullPointerException when unboxed.
	 */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
		if(enabled)
			bus.register(this);
		Log.d(TAG, "Pub active : "+enabled);
	}
	
	/**
	 * Posted by loadPositions with the requested positions; its list is null when it comes from
	 * the producer.
	 */
	public static class TF1LoadedEvent {
		private List<TF1Position> loaded;
		
		public TF1LoadedEvent(List<TF1Position> loaded) {
			this.loaded = loaded;
		}
		
		public List<TF1Position> getLoaded() {
			return loaded;
		}
	}
	
	/**
	 * Posted by hidePubIfPresent, carrying the position of the pub that was hidden.
	 */
	public static class TF1ClosedEvent {
		private TF1Position pos;
		public TF1ClosedEvent(TF1Position pos) {
			this.pos=pos;
		}
		public TF1Position getPosition() {
			return pos;
		}
	}
	
	/**
	 * One parsed ad: its content, tracking URLs per event, display rules and lifecycle state. It
	 * expires one hour after construction and becomes dirty once displayed. parent and activity
	 * are set during display and cleared by hidePubIfPresent.
	 */
	public static class TF1Pub {
		protected View parent;
		protected Activity activity;
		private boolean dirty=false,empty;
		private int dureeAffichageMax, audioDuration = 0;
		private long datePrinted, dateLoaded, expire;
		private String htmlContent, audioUrl, rawContent;
		private boolean canBeClosed;
		private TF1Position position;
		private Map<TrackingEvent,List<String>> events = new HashMap<TrackingEvent, List<String>>();
		public boolean isDirty() {
			return dirty;
		}
		public void setDirty(boolean dirty) {
			this.dirty = dirty;
		}
		public boolean isExpired() {
			return System.currentTimeMillis()>expire;
		}
		public boolean isEmpty() {
			return empty;
		}
		public String getHtmlContent() {
			return htmlContent;
		}
		public String getRawContent() {
			return rawContent;
		}
		public boolean canBeClosed() {
			return canBeClosed;
		}
		public int getDureeAffichageMax() {
			return dureeAffichageMax;
		}
		public int getAudioDuration() {
			return audioDuration;
		}
		public String getAudioUrl() {
			return audioUrl;
		}
		public TF1Position getPosition() {
			return position;
		}
		/**
		 * Returns null when no URL was registered for the event; callEvents handles that case.
		 */
		public List<String> getTrackingEventUrls(TrackingEvent event) {
			return events.get(event);
		}
		/**
		 * Appends the URL, keeping duplicates, so each copy is called when the event fires.
		 */
		public void addTrackingEvent(TrackingEvent event, String url){
			List<String> lst = events.get(event);
			if(lst==null) {
				lst = new ArrayList<String>();
				events.put(event, lst);
			}
			lst.add(url);
		}
		public long getDateLoaded() {
			return dateLoaded;
		}
		public TF1Pub() {
			this.dateLoaded=System.currentTimeMillis();
			this.expire = this.dateLoaded+1000*3600; // 1 heure
		}
		protected void setEmpty(boolean empty) {
			this.empty = empty;
		}
		protected void setDureeAffichageMax(int dureeAffichageMax) {
			this.dureeAffichageMax = dureeAffichageMax;
		}
		protected void setAudioDuration(int audioDuration) {
			this.audioDuration = audioDuration;
		}
		protected void setAudioUrl(String audioUrl) {
			this.audioUrl = audioUrl;
		}
		protected void setHtmlContent(String htmlContent) {
			this.htmlContent = htmlContent;
		}
		public long getDatePrinted() {
			return datePrinted;
		}
		public void setDatePrinted(long datePrinted) {
			this.datePrinted = datePrinted;
		}
		protected void setRawContent(String reponseXML) {
			this.rawContent = reponseXML;
		}
		protected void setPosition(TF1Position position) {
			this.position=position;
		}
		protected void setCanBeClosed(boolean canBeClosed) {
			this.canBeClosed=canBeClosed;
		}
	}

	/**
	 * Show fires when the page finishes, Hide on close, AudioStart from Impression and start
	 * tracking, and AudioEnd from complete tracking.
	 */
	public static enum TrackingEvent {
		Show, Hide, AudioStart, AudioEnd
	}

	/**
	 * pos is the ad-server name used both in the request URL and in the response markers; the
	 * second value is the height-to-width ratio times 100000.
	 */
	public static enum TF1Position {
		Intersitiel("Frame1", 150000), MdsBandeau("Top", 15625), MdsPreroll("x01", 15625);
		
		private String pos;
		private int pourcentageHauteur;

		private TF1Position(String pos, int pourcentageHauteur) {
			this.pos = pos;
			this.pourcentageHauteur = pourcentageHauteur;
		}
		
		public String getPos() {
			return pos;
		}
		
		public int getPourcentageHauteur() {
			return pourcentageHauteur;
		}
	}
}
