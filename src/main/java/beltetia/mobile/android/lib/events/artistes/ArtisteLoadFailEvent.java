/*
 * Failure event carrying the artist id string given at construction, which may be null.
 */
package beltetia.mobile.android.lib.events.artistes;

public class ArtisteLoadFailEvent {

    private String idArtiste;

    public ArtisteLoadFailEvent(String idArtiste) {
        this.idArtiste = idArtiste;
    }

    public String getIdArtiste() {
        return idArtiste;
    }
}
