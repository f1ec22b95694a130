package beltetia.mobile.android.lib.events;

/**
 * Event lance quand un streaming differe vient d'etre mis à jour
 */
public class StreamingDiffereUpdatedEvent {

    private String radioId;

    /**
     * Carries only the id of the radio whose delayed stream was updated.
     */
    public StreamingDiffereUpdatedEvent(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioId() {
        return radioId;
    }
}
