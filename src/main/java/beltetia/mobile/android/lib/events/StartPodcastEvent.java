package beltetia.mobile.android.lib.events;

/**
 * Event lance quand l'utilisateur clic sur la demande d'écoute d'un podcast
 */
public class StartPodcastEvent {

    private String radioId;
    private boolean info;

    /**
     * info is stored unchanged; receivers decide what it changes for this radio's podcast.
     */
    public StartPodcastEvent(String radioId, boolean info) {
        this.radioId = radioId;
        this.info = info;
    }

    public String getRadioId() {
        return radioId;
    }

    public boolean isInfo() {
        return info;
    }
}
