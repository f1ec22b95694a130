/*
 * Reads the envelope's data field into Titles4Auto through readData, unchanged.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.Titles4Auto;

import org.json.JSONObject;

public class Titles4AutoParser extends Parser<Titles4Auto> {

	@Override
	public Titles4Auto parse(JSONObject json) throws Exception {
		return readData(json, Titles4Auto.class);
	}
}
