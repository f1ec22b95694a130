/*
 * Maps the whole JSON response, not its data field, onto Configuration with the shared mapper,
 * which ignores unknown fields.
 */
package beltetia.mobile.android.lib.ws.parsers;

import beltetia.mobile.android.lib.datas.Configuration;

import org.json.JSONObject;

public class ConfigurationParser extends Parser<Configuration> {

	@Override
	public Configuration parse(JSONObject json) throws Exception {
		return MAPPER.readValue(json.toString(), Configuration.class);
	}
}
