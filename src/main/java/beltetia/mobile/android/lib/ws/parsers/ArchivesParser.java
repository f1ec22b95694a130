package beltetia.mobile.android.lib.ws.parsers;

import android.util.Log;

import beltetia.mobile.android.lib.datas.ArtistesTitres;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

import org.json.JSONObject;

/**
 * Les derniers titres diffusés par une radio (service /archives?rid=).
 */
public class ArchivesParser extends Parser<ArtistesTitres> {

	private static final String TAG = LogUtils.getLogTag(ArchivesParser.class);

	@Override
	public ArtistesTitres parse(JSONObject json) throws Exception {
		return readData(json, ArtistesTitres.class);
	}

	/**
	 * @return les derniers titres de la radio, null en cas d'erreur
	 */
	public ArtistesTitres getArchives(String radioId) {
		try {
			return Utils.http.executeShortService(this, "/archives", "rid=" + radioId);
		} catch (Throwable t) {
			Log.e(TAG, "Erreur de chargement des archives de " + radioId, t);
			return null;
		}
	}
}
