package beltetia.mobile.android.lib.events;

/**
 * Event lance à chaque changement de favori artiste
 */
public class FavoriArtisteChangeEvent {

    private String artisteId;

    /**
     * Carries only the id of the artist whose favourite state changed.
     */
    public FavoriArtisteChangeEvent(String artisteId) {
        this.artisteId = artisteId;
    }

    public String getArtisteId() {
        return artisteId;
    }
}
