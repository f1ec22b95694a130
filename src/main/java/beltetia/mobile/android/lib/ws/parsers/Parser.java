package beltetia.mobile.android.lib.ws.parsers;

import org.codehaus.jackson.map.DeserializationConfig.Feature;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Transforme la réponse JSON d'un service en objet. Les champs JSON portent les noms des
 * propriétés des beans ; les champs inconnus sont ignorés.
 */
public abstract class Parser<T> {

	protected static final ObjectMapper MAPPER = new ObjectMapper().configure(Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	public abstract T parse(JSONObject json) throws Exception;

	/**
	 * Lit le champ "data" de l'enveloppe du service.
	 */
	protected <D> D readData(JSONObject json, Class<D> type) throws Exception {
		return MAPPER.readValue(json.get("data").toString(), type);
	}
}
