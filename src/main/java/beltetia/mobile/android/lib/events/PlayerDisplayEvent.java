package beltetia.mobile.android.lib.events;

/**
 * Post d'un evenement pour indiquer l'affichage du player
 */
public class PlayerDisplayEvent {

    private boolean display;

    /**
     * true asks for the player to be shown, false for it to be hidden.
     */
    public PlayerDisplayEvent(boolean display) {
        this.display = display;
    }

    public boolean isDisplay() {
        return display;
    }
}
