/*
 * Reads the envelope's data field into StreamingDiffere and stamps it with the current wall-clock
 * millis as its creation time.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.StreamingDiffere;

import org.json.JSONObject;

public class StreamingDiffereParser extends Parser<StreamingDiffere> {

	@Override
	public StreamingDiffere parse(JSONObject json) throws Exception {
		StreamingDiffere sd = readData(json, StreamingDiffere.class);
		sd.setCreated(System.currentTimeMillis());
		return sd;
	}
}
