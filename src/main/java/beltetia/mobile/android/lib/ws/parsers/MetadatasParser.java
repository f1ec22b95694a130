/*
 * Reads the envelope's data field into Metadatas through the shared readData, unchanged.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.Metadatas;

import org.json.JSONObject;

public class MetadatasParser extends Parser<Metadatas> {

	@Override
	public Metadatas parse(JSONObject json) throws Exception {
		return readData(json, Metadatas.class);
	}
}
