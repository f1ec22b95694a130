/*
 * Reads the envelope's data field into IndesRadios through readData, with no further processing.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.IndesRadios;

import org.json.JSONObject;

public class IndesRadiosParser extends Parser<IndesRadios> {

	@Override
	public IndesRadios parse(JSONObject json) throws Exception {
		return readData(json, IndesRadios.class);
	}
}
