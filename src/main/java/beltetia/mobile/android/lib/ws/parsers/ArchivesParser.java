package beltetia.mobile.android.lib.ws.parsers;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.datas.ArtisteTitre;
import beltetia.mobile.android.lib.datas.ArtistesTitres;
import beltetia.mobile.android.lib.net.Http;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

import org.json.JSONObject;

/**
 * Les derniers titres diffusés par une radio (service /archives?rid=).
 */
public class ArchivesParser extends Parser<ArtistesTitres> {

	private static final String TAG = LogUtils.getLogTag(ArchivesParser.class);

	public static class Titre {
		private String interprete;
		private String titre;

		public Titre(String interprete, String titre) {
			this.interprete = interprete;
			this.titre = titre;
		}

		public String getInterprete() {
			return interprete;
		}

		public String getTitre() {
			return titre;
		}
	}

	@Override
	public ArtistesTitres parse(JSONObject json) throws Exception {
		return readData(json, ArtistesTitres.class);
	}

	/**
	 * @return les derniers titres de la radio, null en cas d'erreur
	 */
	public ArtistesTitres getArchives(String radioId) {
		return getArchives(Utils.http, radioId);
	}

	private ArtistesTitres getArchives(Http http, String radioId) {
		try {
			return http.executeShortService(this, "/archives", "rid=" + radioId);
		} catch (Throwable t) {
			Log.e(TAG, "Erreur de chargement des archives de " + radioId, t);
			return null;
		}
	}

	public List<Titre> parseDerniersTitres(Http http, String radioId) {
		ArtistesTitres at = getArchives(http, radioId);
		if (at == null) {
			return null;
		}
		List<Titre> ret = new ArrayList<Titre>();
		for (int i = 0; i < at.getNbTitresEtArtistes(); i++) {
			ArtisteTitre t = at.getArtistesTitres().get(i);
			ret.add(new Titre(t.getArtiste(), t.getTitre()));
		}
		return ret;
	}
}
