package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.MurDuSon;

import org.json.JSONObject;

public class MurDuSonParser extends Parser<MurDuSon> {

	private MurDuSon seed;

	/**
	 * seed : le mur déjà affiché, dont les pochettes sont gardées si la réponse n'en donne pas.
	 */
	public MurDuSonParser(MurDuSon seed) {
		this.seed = seed;
	}

	@Override
	public MurDuSon parse(JSONObject json) throws Exception {
		MurDuSon mds = readData(json, MurDuSon.class);
		if (mds.getItems() == null && seed != null) {
			mds.setItems(seed.getItems());
		}
		return mds;
	}
}
