package beltetia.mobile.android.lib.events;

/**
 * Event lance à chaque changement de favori
 */
public class FavoriChangeEvent {

    private String radioId;

    /**
     * Carries only the id of the radio whose favourite state changed.
     */
    public FavoriChangeEvent(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioId() {
        return radioId;
    }
}
