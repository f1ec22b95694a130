/*
 * Builds Radios from the envelope's data object: the current time, the optional radiosId (null
 * when absent), and the radios and webRadios arrays, each mapped on its own.
 */
package beltetia.mobile.android.lib.ws.parsers;

import java.util.ArrayList;
import java.util.List;

import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.Radios;

import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * data : {"radiosId": ..., "radios": [...], "webRadios": [...]}. Une liste absente est vide.
 */
public class RadiosParser extends Parser<Radios> {

	@Override
	public Radios parse(JSONObject json) throws Exception {
		JSONObject data = json.getJSONObject("data");
		return new Radios(System.currentTimeMillis(), data.optString("radiosId", null),
				radios(data.optJSONArray("radios")), radios(data.optJSONArray("webRadios")));
	}

	private List<Radio> radios(JSONArray array) throws Exception {
		// optJSONArray gives null for a missing or non-array field, which becomes an empty mutable
		// list, so callers never get a null list.
		if (array == null) {
			return new ArrayList<Radio>();
		}
		return MAPPER.readValue(array.toString(), new TypeReference<List<Radio>>() {});
	}
}
