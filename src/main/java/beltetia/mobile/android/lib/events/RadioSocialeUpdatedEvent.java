package beltetia.mobile.android.lib.events;

/**
 * Event lance à la mise a jour des donnees sociales d'une radio
 */
public class RadioSocialeUpdatedEvent {

    private String idRadio;

    /**
     * Sets the id through the setter, which also lets the id change after construction.
     */
    public RadioSocialeUpdatedEvent(String idRadio) {
        setIdRadio(idRadio);
    }

    public String getIdRadio() {
        return idRadio;
    }

    public void setIdRadio(String idRadio) {
        this.idRadio = idRadio;
    }


}
