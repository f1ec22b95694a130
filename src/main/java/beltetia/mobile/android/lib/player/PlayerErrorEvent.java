/*
 * Immutable bus event carrying the id of the radio whose playback failed and a retryingBD flag,
 * both fixed at construction.
 */
package beltetia.mobile.android.lib.player;

public class PlayerErrorEvent {

    private String radioId;
    private boolean retryingBD;

    public PlayerErrorEvent(String radioId, boolean retryingBD) {
        super();
        this.radioId = radioId;
        this.retryingBD = retryingBD;
    }

    public String getRadioId() {
        return radioId;
    }

    public boolean isRetryingBD() {
        return retryingBD;
    }

}
