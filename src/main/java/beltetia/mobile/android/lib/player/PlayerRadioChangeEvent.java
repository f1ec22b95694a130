/*
 * Immutable bus event naming the radio the player switched to.
 */
package beltetia.mobile.android.lib.player;

public class PlayerRadioChangeEvent {

    private String radioId;

    public PlayerRadioChangeEvent(String radioId) {
        super();
        this.radioId = radioId;
    }

    public String getRadioId() {
        return radioId;
    }

}
