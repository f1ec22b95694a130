package beltetia.mobile.android.lib.ws.parsers;

import org.json.JSONObject;

/**
 * Le code du département ("33", "05"...) est la donnée du service.
 */
public class DeptParser extends Parser<String> {

	@Override
	public String parse(JSONObject json) throws Exception {
		return json.getString("data");
	}
}
