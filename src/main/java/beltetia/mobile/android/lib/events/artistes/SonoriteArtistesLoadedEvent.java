/*
 * Event carrying a list of ArtisteListe; the constructor stores the reference itself, so later
 * changes to that list show through the getter.
 */
package beltetia.mobile.android.lib.events.artistes;

import java.util.List;

import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;

public class SonoriteArtistesLoadedEvent {

    private List<ArtisteListe> listeArtistesSonorite;

    public SonoriteArtistesLoadedEvent(List<ArtisteListe> listeArtistesSonorite) {
        this.listeArtistesSonorite = listeArtistesSonorite;
    }

    public List<ArtisteListe> getListeArtistesSonorite() {
        return listeArtistesSonorite;
    }
}
