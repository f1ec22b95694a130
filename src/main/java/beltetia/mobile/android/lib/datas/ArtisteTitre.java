/*
 * Serializable record of one artist and title pairing: the artist's id and name, the title, a
 * cover id and a long date value. Nothing here interprets the date or checks that the fields
 * agree.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

public class ArtisteTitre implements Serializable {
    private String idArtiste;
    private String artiste;
    private String titre;
    private String coverId;
    /**
     * Kept as a primitive long, so an unset date reads as 0 rather than null.
     */
    private long date;

    public String getIdArtiste() {
        return idArtiste;
    }

    public String getArtiste() {
        return artiste;
    }

    public String getTitre() {
        return titre;
    }

    public String getCoverId() {
        return coverId;
    }

    public long getDate() {
        return date;
    }

    public void setIdArtiste(final String idArtiste) {
        this.idArtiste = idArtiste;
    }

    public void setArtiste(final String artiste) {
        this.artiste = artiste;
    }

    public void setTitre(final String titre) {
        this.titre = titre;
    }

    public void setCoverId(final String coverId) {
        this.coverId = coverId;
    }

    public void setDate(final long date) {
        this.date = date;
    }
}
