package beltetia.mobile.android.lib.events;

/**
 * Event pour mettre a jour les derniers titres
 */
public class UpdateDerniersTitresEvent {

    private boolean hidePrevious;

    /**
     * hidePrevious is stored unchanged and read by receivers through isHidePrevious.
     */
    public UpdateDerniersTitresEvent(boolean hidePrevious) {
        this.hidePrevious = hidePrevious;
    }

    /**
     * Si a true, il faut cacher l'ancien titre avant d'afficher le nouveau
     */
    public boolean isHidePrevious() {
        return hidePrevious;
    }


}
