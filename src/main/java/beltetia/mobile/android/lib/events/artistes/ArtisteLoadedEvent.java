/*
 * Event carrying one Artiste reference, set in the constructor and returned unchanged by
 * getArtiste.
 */
package beltetia.mobile.android.lib.events.artistes;

import beltetia.mobile.android.lib.datas.artiste.Artiste;

public class ArtisteLoadedEvent {

    private Artiste artiste;

    public ArtisteLoadedEvent(Artiste artiste) {
        this.artiste = artiste;
    }

    public Artiste getArtiste() {
        return artiste;
    }
}
