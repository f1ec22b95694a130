/*
 * Keeps an editable copy of the favourite radio, ambiance and artist ids apart from the saved
 * lists in Utils.config. Every toggle or removal goes through changed(), which marks the copy
 * modified and posts a FavorisBoxUpdateEvent on Utils.events. toJSONString serialises the three
 * lists into one JSON object.
 */
package beltetia.mobile.android.lib.datas;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;
import beltetia.mobile.android.lib.events.FavorisBoxUpdateEvent;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Copie de travail des favoris du mur du son perso (radios et webradios, ambiances, artistes),
 * chargée depuis la config par init() et vidée par reset().
 */
public class MdsPersoFavoris {

	/**
	 * The three lists are created once and only cleared or edited afterwards, so references
	 * returned by the getters stay valid across init and reset, and edits made directly through
	 * them skip the modified flag and the event.
	 */
	private List<String> radiosIds = new ArrayList<String>();
	private List<String> ambiancesIds = new ArrayList<String>();
	private List<String> artistesIds = new ArrayList<String>();
	/**
	 * Set by every change helper; cleared only by reset (and so by init) or setModified.
	 */
	private boolean modified;
	/**
	 * Set only in init; reset leaves it untouched.
	 */
	private boolean creation;

	public void init() {
		reset();
		// Read before copying, so creation is true when isMdspInitialized() returns false.
		creation = !Utils.config.isMdspInitialized();
		// addAll appends to lists that reset has just cleared, so calling init twice does not
		// duplicate ids.
		radiosIds.addAll(Utils.config.getRadiosFavoritesIds());
		ambiancesIds.addAll(Utils.config.getAmbiancesFavoritesIds());
		artistesIds.addAll(Utils.config.getArtistesFavorisIds());
	}

	public void reset() {
		radiosIds.clear();
		ambiancesIds.clear();
		artistesIds.clear();
		modified = false;
	}

	public boolean isCreation() {
		return creation;
	}

	public boolean isModified() {
		return modified;
	}

	public void setModified(boolean modified) {
		this.modified = modified;
	}

	public boolean isEmpty() {
		return radiosIds.isEmpty() && ambiancesIds.isEmpty() && artistesIds.isEmpty();
	}

	public List<String> getRadiosFavoritesIds() {
		return radiosIds;
	}

	public List<String> getAmbiancesFavoritesIds() {
		return ambiancesIds;
	}

	public List<String> getArtistesFavorisIds() {
		return artistesIds;
	}

	/**
	 * Artistes favoris enregistrés (ceux du mur affiché), pas la copie de travail.
	 */
	public List<String> getArtistesIds() {
		return Utils.config.getArtistesFavorisIds();
	}

	public boolean containsRadioId(String id) {
		return radiosIds.contains(id);
	}

	public boolean containsAmbianceId(String id) {
		return ambiancesIds.contains(id);
	}

	public boolean containsArtisteId(String id) {
		return artistesIds.contains(id);
	}

	public boolean toggleRadioId(String id) {
		return toggle(radiosIds, id);
	}

	public boolean toggleAmbianceId(String id) {
		return toggle(ambiancesIds, id);
	}

	public boolean toggleArtisteId(String id) {
		return toggle(artistesIds, id);
	}

	/**
	 * The guard makes this add-only, since toggle would remove an id already present; when the id
	 * is already there, nothing is marked modified and no event is posted.
	 */
	public void addArtisteId(String id) {
		if (!artistesIds.contains(id)) {
			toggle(artistesIds, id);
		}
	}

	public void removeArtisteId(String id) {
		if (artistesIds.contains(id)) {
			toggle(artistesIds, id);
		}
	}

	/**
	 * Radios and ambiances are matched by getId, artists by getIdArtiste; for any other criterion
	 * type nothing is removed, yet changed() still marks the copy modified and posts the event.
	 */
	public void removeCritere(CritereMDSP critere) {
		if (critere instanceof Radio) {
			radiosIds.remove(((Radio) critere).getId());
		} else if (critere instanceof Ambiance) {
			ambiancesIds.remove(((Ambiance) critere).getId());
		} else if (critere instanceof ArtisteListe) {
			artistesIds.remove(((ArtisteListe) critere).getIdArtiste());
		}
		changed();
	}

	/**
	 * Retourne true si l'id est favori après l'inversion.
	 */
	private boolean toggle(List<String> ids, String id) {
		// List.remove returns false when the id was absent, so ajout is true exactly when the id
		// must be appended; only the first occurrence is removed. Example: ids [a, b], toggling b
		// gives [a] and false; toggling c then gives [a, c] and true.
		boolean ajout = !ids.remove(id);
		if (ajout) {
			ids.add(id);
		}
		changed();
		return ajout;
	}

	private void changed() {
		modified = true;
		Utils.events.post(new FavorisBoxUpdateEvent());
	}

	/**
	 * Format : {"radios":[ids],"ambiances":[ids],"artistes":[ids]}
	 */
	public String toJSONString() {
		// Keys go through a HashMap, so their order in the output string is not fixed.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("radios", new JSONArray(radiosIds));
		map.put("ambiances", new JSONArray(ambiancesIds));
		map.put("artistes", new JSONArray(artistesIds));
		return new JSONObject(map).toString();
	}
}
