/*
 * Mutable bean for one track entry: ids for the track, its cover and its radio, a name and an
 * on-air flag; every getter and setter reads or writes its field directly, with no checks.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class Titre {
    private String idTitre;
    private String nomTitre;
    private String coverId;
    private String radioId;
    /**
     * onAir is false until setOnAir is called.
     */
    private boolean onAir;

    public String getIdTitre() {
        return idTitre;
    }

    public String getNomTitre() {
        return nomTitre;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getRadioId() {
        return radioId;
    }

    public boolean isOnAir() {
        return onAir;
    }

    public void setIdTitre(final String idTitre) {
        this.idTitre = idTitre;
    }

    public void setNomTitre(final String nomTitre) {
        this.nomTitre = nomTitre;
    }

    public void setCoverId(final String coverId) {
        this.coverId = coverId;
    }

    public void setRadioId(final String radioId) {
        this.radioId = radioId;
    }

    public void setOnAir(final boolean onAir) {
        this.onAir = onAir;
    }
}
