/*
 * Reads the envelope's data field into Ambiances, then stamps it with the current wall-clock time
 * as its update time.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.Ambiances;

import org.json.JSONObject;

public class AmbiancesParser extends Parser<Ambiances> {

	@Override
	public Ambiances parse(JSONObject json) throws Exception {
		Ambiances ambiances = readData(json, Ambiances.class);
		ambiances.setUpdated(System.currentTimeMillis());
		return ambiances;
	}
}
