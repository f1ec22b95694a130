package beltetia.mobile.android.lib.events;

/**
 * Event lance quand l'utilisateur clic sur la demande d'écoute d'une radio
 */
public class StartRadioEvent {

    private String radioId;

    /**
     * Carries only the id of the radio the user asked to play.
     */
    public StartRadioEvent(String radioId) {
        this.radioId = radioId;
    }

    public String getRadioId() {
        return radioId;
    }
}
