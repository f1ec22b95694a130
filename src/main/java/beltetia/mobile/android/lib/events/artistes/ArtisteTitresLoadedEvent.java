/*
 * Event carrying an Artiste, here named artisteTitres, set once in the constructor and exposed
 * through getArtisteTitres.
 */
package beltetia.mobile.android.lib.events.artistes;

import beltetia.mobile.android.lib.datas.artiste.Artiste;

public class ArtisteTitresLoadedEvent {

    private Artiste artisteTitres;

    public ArtisteTitresLoadedEvent(Artiste artisteTitres) {
        this.artisteTitres = artisteTitres;
    }

    public Artiste getArtisteTitres() {
        return artisteTitres;
    }
}
