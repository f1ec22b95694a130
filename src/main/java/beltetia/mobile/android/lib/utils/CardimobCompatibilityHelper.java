/*
 * Migrates radio favorites once from an older file format into Config. execute checks a Config
 * flag; on the first run convertFavoris reads and decodes the legacy data and saves the ids, then
 * the flag is set so later calls do nothing. cacheGet reads a Java-serialized byte[][] from the
 * app cache directory, cacheGetObject parses its first element as JSON, and fromJson with
 * deserializeSimpleObjet rebuilds a String or String[] from the "class", "array" and "data"
 * fields.
 */
package beltetia.mobile.android.lib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardimobCompatibilityHelper {

	public static final String TAG = LogUtils.getLogTag(CardimobCompatibilityHelper.class);
	private static final String keyPrefix = "2_";
	private static final String storeSuffix = ".v7.raw";
	private Context context;
	private Config config;

	public CardimobCompatibilityHelper(Context context, Config config) {
		this.context = context;
		this.config = config;
	}

	private byte[][] cacheGet(String key) {
		byte[][] value = null;
		FileInputStream fis = null;
		try {
			// For key "radio_favorites" the file read is "2_radio_favorites.v7.raw" inside the
			// cache directory.
			key = keyPrefix + key + storeSuffix;
			fis = new FileInputStream(new File(context.getCacheDir(), key));
			ObjectInputStream ois = new ObjectInputStream(fis);
			value = (byte[][]) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			// pas de donnees v1 lisibles : on renvoie ce qui a pu etre lu
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception e) {
				}
			}
		}
		// Null when the file is missing or unreadable; callers treat null as no legacy data.
		return value;
	}

	private Object cacheGetObject(final String key) {
		try {
			byte[][] data = cacheGet(key);
			if (data == null) {
				return null;
			}
			if (data.length == 0) {
				return null;
			}
			// Only the first element is used, decoded with the platform default charset.
			return fromJson(new JSONObject(new String(data[0])));
		} catch (Throwable t) {
			Log.e(TAG, "Erreur lors de la deserialisation de donnees v1. Key = " + key, t);
		}
		return null;
	}

	private void convertFavoris() {
		String[] favoris = ((String[]) cacheGetObject("radio_favorites"));
		if (favoris != null && favoris.length > 0) {
			Log.d(TAG, "Liste des anciens favoris : " + Arrays.asList(favoris));
			config.setRadioFavoritesIds(Arrays.asList(favoris));
		}
	}

	private Object deserializeSimpleObjet(String clazz, JSONObject obj) throws Exception {
		if (clazz.equals(String.class.getName())) {
			return obj.getString("value");
		}
		if (clazz.equals(Boolean.class.getName())) {
			// Boolean values come back as their string text, not as a Boolean object.
			return obj.getString("value");
		}
		throw new Exception("Ne sait pas comment deserializer " + clazz);
	}

	private Object fromJson(JSONObject json) throws Exception {
		boolean isArray = json.getBoolean("array");
		String clazz = json.getString("class");
		if (isArray) {
			JSONArray arr = json.getJSONArray("data");
			if (clazz.equals(String.class.getName())) {
				String[] target = new String[arr.length()];
				for (int i = 0; i < target.length; i++) {
					try {
						target[i] = (String) deserializeSimpleObjet(clazz, arr.getJSONObject(i));
					} catch (Exception e) {
						// An element that fails to decode becomes null instead of failing the
						// whole array.
						target[i] = null;
					}
				}
				return target;
			} else {
				throw new Exception("Ne sait pas faire un tableau de " + clazz);
			}
		} else {
			return deserializeSimpleObjet(clazz, json.getJSONObject("data"));
		}
	}

	public void execute() {
		if (!config.isConversionFromV1OK()) {
			convertFavoris();
			// Set even when no favorites were found, so the migration is attempted only once.
			config.setConversionFromV1OK();
		}
	}
}
