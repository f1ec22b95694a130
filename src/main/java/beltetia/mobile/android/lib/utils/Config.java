package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import beltetia.mobile.android.lib.R;

/**
 * Wraps two SharedPreferences files: "indesprefs" for settings and "indesTutoriel" for tutorial
 * progress. debug, the temporary stream quality and the cover grid layout are kept in memory only
 * and are not persisted.
 */
public class Config {

	private static final String TAG = LogUtils.getLogTag(Config.class);
	private static final String LAST_RADIO = "lastradio";
	private static final String FACEBOOK_TOKEN = "fbToken";
	private static final String FACEBOOK_EXPIRES = "fbExpires";
	private static final String FACEBOOK_LIVE_ENABLED = "fbLiveEnabled";
	private static final String ALARM_TIMESTAMP = "alarm_ts";
	private static final String ALARM_VALUE = "alarm_value";
	private static final String ALARM_RADIO_ID = "alarm_radioid";
	private static final String AUTOSTART = "autostart";
	private static final String TIMER_EXPIRE = "timer_expire";
	private static final String TIMER_VALUE = "timer_val";
	private static final String RADIOS_FAVORITES = "radios_favorites";
	private static final String PREHOME_HTML = "prehome_html";
	private static final String PREHOME_BASEHREF = "prehome_basehref";
	private static final String CONVERSION_V1 = "conversionv1";
	public static final String MDSP_INIT_DONE = "MDSP_INIT_DONE";
	public static final String LAST_MDS_OPENED = "LAST_MDS_OPENED";
	/**
	 * Same key string as LAST_MDS_OPENED, but it is only used with tutorielPrefs, so the two
	 * values do not overwrite each other.
	 */
	public static final String TUTO_SCREENS_SEEN = "LAST_MDS_OPENED";
	private static final String FACEBOOK_SUGGESTED = "fbSuggested2";
	private static final String FACEBOOK_CONNECT_EXPLANATION = "fbConnectExplanation";
	private static final String LAST_CONFIG_TIME = "lastconfigTime";
	private static final String QUALITY = "quality";
	private static final String INTERSTITIAL_INTERVAL = "interstitialInterval";
	private static final String ALAUNE_MENU_IMAGE = "alaune_menuimage";
	private static final String ALAUNE_MENU_TITLE = "alaune_menutitle";
	private static final String ALAUNE_HTML = "alaune_html";
	private static final String ALAUNE_TITLE = "alaune_title";
	private static final String TITLE_PLACEHOLDER_LABEL = "titlePlaceholderLabel";
	private static final String TITLE_PLACEHOLDER_DURATION = "titlePlaceholderDuration";
	public static final String ARTISTES_FAVORIS = "artistes_favoris";
	public static final String AMBIANCES_FAVORITES = "ambiances_favorites";
	private static final String TF1_ENABLED = "tf1_enabled";
	private static final String TF1_NEXT_BANDEAU_DISPLAY = "tf1_bandeau_display";
	/**
	 * Values returned by getStreamQuality. AUTO is the default when nothing is stored.
	 */
	public static final int STREAM_QUALITY_AUTO = 0;
	public static final int STREAM_QUALITY_HD = 1;
	public static final int STREAM_QUALITY_BD = 2;
	private static final String NOTATION_VERSION_DERNIER_REFUS = "NotationVersionDernierRefus";
	private static final String NOTATION_VERSION_DERNIER_VOTE = "NotationVersionDernierVote";
	private static final String NOTATION_DERNIER_PLUS_TARD = "NotationDernierPlusTard";
	private static final String NOTATION_CLICS_COVERS = "NotationClicsCovers";
	private static final String NOTATION_OUVERTURES_APPLI = "NotationOuverturesAppli";
	private Context context;
	private SharedPreferences sp;
	private SharedPreferences tutorielPrefs;
	private boolean disableAutoStart;
	private String host;
	private boolean debug = false;
	private Boolean tf1Enabled = null;
	protected int nbPochettesParLigne;
	private int pochetteWidthMds;
	protected Boolean isLandcape;

	public Config(Context context, String host) {
		this.context = context;
		this.nbPochettesParLigne = context.getResources().getInteger(R.integer.murduson_nbColonnes);
		this.sp = context.getSharedPreferences("indesprefs", Context.MODE_PRIVATE);
		this.tutorielPrefs = context.getSharedPreferences("indesTutoriel", Context.MODE_PRIVATE);
		this.disableAutoStart = context.getResources().getBoolean(R.bool.disableAutostart);
		this.host = host;
	}

	/**
	 * apply() writes to disk asynchronously. The in-memory SharedPreferences sees the new value at
	 * once.
	 */
	private void apply(SharedPreferences.Editor editor) {
		editor.apply();
	}

	/**
	 * Ids are stored as one string joined with "~", e.g. ["a","b"] -> "a~b", so an id must not
	 * contain "~". The returned list is fixed-size: callers cannot add or remove elements.
	 */
	private List<String> getIds(String key) {
		String ids = sp.getString(key, null);
		if (ids == null) {
			return new ArrayList<String>();
		}
		return Arrays.asList(ids.split("~"));
	}

	/**
	 * Recomputes the cover grid only on the first call or after an orientation change. Returns
	 * true when it recomputed.
	 */
	public boolean configureForOrientation(Context context) {
		if (isLandcape == null || isLandcape != Utils.orientationUtils.isLandscape()) {
			int width = Utils.orientationUtils.getScreenWidth();
			nbPochettesParLigne = context.getResources().getInteger(R.integer.murduson_nbColonnes);
			if (!Utils.orientationUtils.isLandscape() && Utils.orientationUtils.isTablette()) {
				// Portrait tablet: the width comes from the screen height. Example: height 1280, 4
				// columns -> 320 px; width 800 -> 2 columns; 2 * 320 != 800, so the width becomes
				// 400.
				pochetteWidthMds = Utils.orientationUtils.getScreenHeight() / nbPochettesParLigne;
				nbPochettesParLigne = width / pochetteWidthMds;
				if (nbPochettesParLigne * pochetteWidthMds != width) {
					pochetteWidthMds = width / nbPochettesParLigne;
				}
			} else {
				// Otherwise the configured column count splits the width, e.g. 1080 / 3 = 360 px.
				pochetteWidthMds = width / nbPochettesParLigne;
			}
			isLandcape = Utils.orientationUtils.isLandscape();
			return true;
		}
		return false;
	}

	public String getALaUneHtml() {
		return sp.getString(ALAUNE_HTML, null);
	}

	public String getALaUneMenuImage() {
		return sp.getString(ALAUNE_MENU_IMAGE, null);
	}

	public String getALaUneMenuTitle() {
		return sp.getString(ALAUNE_MENU_TITLE, null);
	}

	public String getALaUneTitle() {
		return sp.getString(ALAUNE_TITLE, null);
	}

	public String getAlarmRadioId() {
		return sp.getString(ALARM_RADIO_ID, null);
	}

	public long getAlarmTimestamp() {
		return sp.getLong(ALARM_TIMESTAMP, 0);
	}

	public long getAlarmValue() {
		// 720 when no alarm value is stored.
		return sp.getLong(ALARM_VALUE, 720);
	}

	public List<String> getAmbiancesFavoritesIds() {
		return getIds(AMBIANCES_FAVORITES);
	}

	public List<String> getArtistesFavorisIds() {
		return getIds(ARTISTES_FAVORIS);
	}

	public long getFBExpires() {
		// -1 when no expiry is stored.
		return sp.getLong(FACEBOOK_EXPIRES, -1);
	}

	public String getFBToken() {
		return sp.getString(FACEBOOK_TOKEN, null);
	}

	public String getHost() {
		return host;
	}

	public int getInterstitialInterval() {
		return sp.getInt(INTERSTITIAL_INTERVAL, 0);
	}

	public long getLastConfigurationLoadTime() {
		return sp.getLong(LAST_CONFIG_TIME, 0);
	}

	public int getLastMdsOpened() {
		return sp.getInt(LAST_MDS_OPENED, 0);
	}

	public String getLastRadioId() {
		return sp.getString(LAST_RADIO, null);
	}

	public long getLatestSocialeMessage(final String radioId) {
		// One key per radio, "latestSocialeMessage_" + radioId. Returns 0 when it was never set.
		return sp.getLong("latestSocialeMessage_" + radioId, 0);
	}

	public int getNbPochettesParLigne() {
		return nbPochettesParLigne;
	}

	/**
	 * Retourne le nombre de clics sur les pochettes depuis la dernière action sur la notation.
	 * 
	 * @return le nombre de clics sur les pochettes
	 */
	public int getNotationClicsCovers() {
		return sp.getInt(NOTATION_CLICS_COVERS, 0);
	}

	/**
	 * Retourne la date du dernier clic sur le bouton "plus tard" de la notation.
	 * 
	 * @return la date du dernier clic sur le bouton "plus tard" de la notation
	 */
	public long getNotationDernierPlusTard() {
		return sp.getLong(NOTATION_DERNIER_PLUS_TARD, 0);
	}

	/**
	 * Retourne le nombre d'ouvertures de l'appli depuis la dernière action sur la notation.
	 * 
	 * @return le nombre d'ouvertures de l'appli
	 */
	public int getNotationOuverturesAppli() {
		return sp.getInt(NOTATION_OUVERTURES_APPLI, 0);
	}

	/**
	 * Retourne la version de l'appli lors du dernier clic sur le bouton "non merci" de la notation.
	 * 
	 * @return la version de l'appli lors du dernier clic sur le bouton "non merci" de la notation, ou null si aucune action précédente n'a été faite
	 */
	public String getNotationVersionDernierRefus() {
		return sp.getString(NOTATION_VERSION_DERNIER_REFUS, null);
	}

	/**
	 * Retourne la version de l'appli lors du dernier clic sur le bouton "noter l'appli" de la notation.
	 * 
	 * @return la version de l'appli lors du dernier clic sur le bouton "noter l'appli" de la notation, ou null si aucune action précédente n'a été faite
	 */
	public String getNotationVersionDernierVote() {
		return sp.getString(NOTATION_VERSION_DERNIER_VOTE, null);
	}

	public int getPochetteWidthMds() {
		return pochetteWidthMds;
	}

	public String getPrehomeBaseUrl() {
		return sp.getString(PREHOME_BASEHREF, null);
	}

	public String getPrehomeHtml() {
		return sp.getString(PREHOME_HTML, null);
	}

	public List<String> getRadiosFavoritesIds() {
		// Same "~"-joined format and fixed-size result as getIds.
		String ids = sp.getString(RADIOS_FAVORITES, null);
		if (ids == null) {
			return new ArrayList<String>();
		}
		return Arrays.asList(ids.split("~"));
	}

	public int getStreamQuality() {
		return sp.getInt(QUALITY, STREAM_QUALITY_AUTO);
	}

	public long getTF1NextBandeauDisplay() {
		return sp.getLong(TF1_NEXT_BANDEAU_DISPLAY, 0);
	}

	/**
	 * -1 means unset, so getTempStreamQuality falls back to the stored quality. This value is not
	 * persisted.
	 */
	private int tempStreamQuality = -1;

	public int getTempStreamQuality() {
		if (tempStreamQuality == -1) {
			return getStreamQuality();
		}
		return tempStreamQuality;
	}

	public long getTimerExpire() {
		return sp.getLong(TIMER_EXPIRE, 0);
	}

	public long getTimerValue() {
		return sp.getLong(TIMER_VALUE, 0);
	}

	public int getTitlePlaceholderDuration() {
		return sp.getInt(TITLE_PLACEHOLDER_DURATION, 120);
	}

	public String getTitlePlaceholderLabel() {
		return sp.getString(TITLE_PLACEHOLDER_LABEL, "");
	}

	public int getTutoScreensSeen() {
		int screens = tutorielPrefs.getInt(TUTO_SCREENS_SEEN, 0);
		Log.d(TAG, "Init tutoScreensSeen " + screens);
		return screens;
	}

	/**
	 * Incrémente le nombre de clics sur les pochettes affichés depuis la dernière action sur la notation.
	 */
	public void incrementNotationClicsCovers() {
		int clics = getNotationClicsCovers();
		// Stops at Integer.MAX_VALUE instead of wrapping to a negative count.
		if (clics < Integer.MAX_VALUE) {
			setNotationClicsCovers(clics + 1);
		}
	}

	/**
	 * Incrémente le nombre d'ouvertures de l'appli depuis la dernière action sur la notation.
	 */
	public void incrementNotationOuverturesAppli() {
		int ouvertures = getNotationOuverturesAppli();
		if (ouvertures < Integer.MAX_VALUE) {
			setNotationOuverturesAppli(ouvertures + 1);
		}
	}

	public boolean isAutoStart() {
		// The default is the inverse of the disableAutostart resource.
		return sp.getBoolean(AUTOSTART, !disableAutoStart);
	}

	public boolean isConversionFromV1OK() {
		return sp.getBoolean(CONVERSION_V1, false);
	}

	public boolean isDebug() {
		return debug;
	}

	public boolean isFBLiveEnabled() {
		return sp.getBoolean(FACEBOOK_LIVE_ENABLED, false);
	}

	public boolean isFBSuggested() {
		return sp.getBoolean(FACEBOOK_SUGGESTED, false);
	}

	public boolean isMdspEmpty() {
		// Empty only when the artist, ambiance and radio favorites are all empty.
		if (Utils.config.getArtistesFavorisIds().size() == 0 && Utils.config.getAmbiancesFavoritesIds().size() == 0 && Utils.config.getRadiosFavoritesIds().size() == 0) {
			return true;
		}
		return false;
	}

	public boolean isMdspInitialized() {
		// With no favorites this reports not initialized, whatever MDSP_INIT_DONE holds.
		if (isMdspEmpty()) {
			return false;
		}
		return sp.getBoolean(MDSP_INIT_DONE, false);
	}

	public boolean isTF1Enabled() {
		// The tf1_disable string resource overrides everything. Boolean.valueOf is true only for
		// "true", ignoring case. Otherwise the stored value is read once and cached, default true.
		if (Boolean.valueOf(context.getString(R.string.tf1_disable))) {
			return false;
		}
		if (tf1Enabled == null) {
			tf1Enabled = sp.getBoolean(TF1_ENABLED, true);
		}
		return tf1Enabled;
	}

	/**
	 * Remet à zéro le nombre de clics sur les pochettes.
	 */
	public void resetNotationClicsCovers() {
		setNotationClicsCovers(0);
	}

	/**
	 * Remet à zéro le nombre d'ouvertures de l'appli.
	 */
	public void resetNotationOuverturesAppli() {
		setNotationOuverturesAppli(0);
	}

	public void setALaUneHtml(String value) {
		apply(sp.edit().putString(ALAUNE_HTML, value));
	}

	public void setALaUneMenuImage(String value) {
		apply(sp.edit().putString(ALAUNE_MENU_IMAGE, value));
	}

	public void setALaUneMenuTitle(String value) {
		apply(sp.edit().putString(ALAUNE_MENU_TITLE, value));
	}

	public void setALaUneTitle(String value) {
		apply(sp.edit().putString(ALAUNE_TITLE, value));
	}

	public void setAlarmRadioId(String value) {
		apply(sp.edit().putString(ALARM_RADIO_ID, value));
	}

	public void setAlarmTimestamp(long value) {
		apply(sp.edit().putLong(ALARM_TIMESTAMP, value));
	}

	public void setAlarmValue(long value) {
		apply(sp.edit().putLong(ALARM_VALUE, value));
	}

	public void setAmbiancesFavoritesIds(final List<String> list) {
		setIds(AMBIANCES_FAVORITES, list);
	}

	public void setArtistesFavorisIds(final List<String> list) {
		setIds(ARTISTES_FAVORIS, list);
	}

	public void setAutostart(boolean autostart) {
		apply(sp.edit().putBoolean(AUTOSTART, autostart));
	}

	public void setConversionFromV1OK() {
		apply(sp.edit().putBoolean(CONVERSION_V1, true));
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public void setFBConnectWithExplanationDone(boolean value) {
		apply(sp.edit().putBoolean(FACEBOOK_CONNECT_EXPLANATION, value));
	}

	public void setFBExpires(long value) {
		apply(sp.edit().putLong(FACEBOOK_EXPIRES, value));
	}

	public void setFBLiveEnabled(boolean value) {
		apply(sp.edit().putBoolean(FACEBOOK_LIVE_ENABLED, value));
	}

	public void setFBSuggested(boolean value) {
		apply(sp.edit().putBoolean(FACEBOOK_SUGGESTED, value));
	}

	public void setFBToken(String value) {
		apply(sp.edit().putString(FACEBOOK_TOKEN, value));
	}

	public void setIds(String key, final List<String> list) {
		// A null or empty list removes the key, and getIds then reads it back as an empty list.
		// Removal uses a synchronous apply(), while other writes use apply().
		if (list == null || list.size() == 0) {
			sp.edit().remove(key).apply();
			return;
		}
		String radios = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			radios += "~" + list.get(i);
		}
		apply(sp.edit().putString(key, radios));
	}

	public void setInterstitialInterval(int value) {
		apply(sp.edit().putInt(INTERSTITIAL_INTERVAL, value));
	}

	public void setLastConfigurationLoadTime(long value) {
		apply(sp.edit().putLong(LAST_CONFIG_TIME, value));
	}

	public void setLastMdsOpened(int value) {
		apply(sp.edit().putInt(LAST_MDS_OPENED, value));
	}

	public void setLastRadioId(String value) {
		apply(sp.edit().putString(LAST_RADIO, value));
	}

	public void setLatestSocialeMessage(final String radioId, long timestamp) {
		apply(sp.edit().putLong("latestSocialeMessage_" + radioId, timestamp));
	}

	/**
	 * Enregistre les favoris du mur perso, json de MdsPersoFavoris.toJSONString() ; null les efface.
	 */
	public void setMdsPersoFavoris(String json) {
		try {
			JSONObject favoris = new JSONObject(json == null ? "{}" : json);
			setRadioFavoritesIds(ids(favoris.optJSONArray("radios")));
			setAmbiancesFavoritesIds(ids(favoris.optJSONArray("ambiances")));
			setArtistesFavorisIds(ids(favoris.optJSONArray("artistes")));
			setMdspInitialized(json != null);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	private static List<String> ids(JSONArray array) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; array != null && i < array.length(); i++) {
			ret.add(array.optString(i));
		}
		return ret;
	}

	public void setMdspInitialized(boolean value) {
		apply(sp.edit().putBoolean(MDSP_INIT_DONE, value));
	}

	/**
	 * Met à jour le nombre de clics sur les pochettes affichés depuis la dernière action sur la notation.
	 * 
	 * @param value
	 *            nombre de clics
	 */
	public void setNotationClicsCovers(int value) {
		Log.d(TAG, "Nb clics pochettes : " + value);
		apply(sp.edit().putInt(NOTATION_CLICS_COVERS, value));
	}

	/**
	 * Met à jour la date du dernier clic sur le bouton "plus tard" de la notation.
	 * 
	 * @param value
	 *            date du dernier clic
	 */
	public void setNotationDernierPlusTard(long value) {
		// A "later" click restarts both counters before the date is stored.
		resetNotationClicsCovers();
		resetNotationOuverturesAppli();
		Log.d(TAG, "Dernier clic 'plus tard' : " + new SimpleDateFormat("dd/MM/yyyy:HH:mm:ss").format(new Date(value)));
		apply(sp.edit().putLong(NOTATION_DERNIER_PLUS_TARD, value));
	}

	/**
	 * Met à jour le nombre d'ouvertures de l'appli depuis la dernière action sur la notation.
	 * 
	 * @param value
	 *            nombre d'ouvertures
	 */
	public void setNotationOuverturesAppli(int value) {
		Log.d(TAG, "Nb ouvertures appli : " + value);
		apply(sp.edit().putInt(NOTATION_OUVERTURES_APPLI, value));
	}

	/**
	 * Met à jour la version de l'appli lors du dernier clic sur le bouton "non merci" de la notation.
	 * 
	 * @param value
	 *            version de l'appli
	 */
	public void setNotationVersionDernierRefus(String value) {
		Log.d(TAG, "Version dernier refus : " + value);
		apply(sp.edit().putString(NOTATION_VERSION_DERNIER_REFUS, value));
	}

	/**
	 * Met à jour la version de l'appli lors du dernier clic sur le bouton "noter l'appli" de la notation.
	 * 
	 * @param value
	 *            version de l'appli
	 */
	public void setNotationVersionDernierVote(String value) {
		Log.d(TAG, "Version dernier vote : " + value);
		apply(sp.edit().putString(NOTATION_VERSION_DERNIER_VOTE, value));
	}

	public void setPrehomeBaseUrl(final String basehref) {
		apply(sp.edit().putString(PREHOME_BASEHREF, basehref));
	}

	public void setPrehomeHtml(final String html) {
		apply(sp.edit().putString(PREHOME_HTML, html));
	}

	public void setRadioFavoritesIds(final List<String> list) {
		// Same "~" format and removal rule as setIds, applied to RADIOS_FAVORITES.
		if (list == null || list.size() == 0) {
			sp.edit().remove(RADIOS_FAVORITES).apply();
			return;
		}
		String radios = list.get(0);
		for (int i = 1; i < list.size(); i++) {
			radios += "~" + list.get(i);
		}
		apply(sp.edit().putString(RADIOS_FAVORITES, radios));
	}

	public void setStreamQuality(int value) {
		apply(sp.edit().putInt(QUALITY, value));
	}

	public void setTF1Enabled(boolean value) {
		apply(sp.edit().putBoolean(TF1_ENABLED, value));
		// The cache is updated too, so isTF1Enabled reflects the change without rereading prefs.
		tf1Enabled = value;
	}

	public void setTF1NextBandeauDisplay(long value) {
		apply(sp.edit().putLong(TF1_NEXT_BANDEAU_DISPLAY, value));
	}

	public void setTempStreamQuality(int tempStreamQuality) {
		this.tempStreamQuality = tempStreamQuality;
	}

	public void setTimerExpire(long value) {
		apply(sp.edit().putLong(TIMER_EXPIRE, value));
	}

	public void setTimerValue(long value) {
		apply(sp.edit().putLong(TIMER_VALUE, value));
	}

	public void setTitlePlaceholderDuration(int value) {
		apply(sp.edit().putInt(TITLE_PLACEHOLDER_DURATION, value));
	}

	public void setTitlePlaceholderLabel(String value) {
		apply(sp.edit().putString(TITLE_PLACEHOLDER_LABEL, value));
	}

	public void setTutoScreensSeen(int value) {
		Log.d(TAG, "Save tutoScreensSeen " + value);
		apply(tutorielPrefs.edit().putInt(TUTO_SCREENS_SEEN, value));
		// The read-back right after apply() already returns the new value from memory, even before
		// the disk write finishes.
		int screensSaved = tutorielPrefs.getInt(TUTO_SCREENS_SEEN, 0);
		Log.d(TAG, "Saved tutoScreensSeen " + screensSaved);
	}
}
