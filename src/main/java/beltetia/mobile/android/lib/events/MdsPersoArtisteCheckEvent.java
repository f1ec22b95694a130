/*
 * Pairs an ArtisteListe with its new checked state, so a subscriber gets both the artist and the
 * direction of the change in one event.
 */
package beltetia.mobile.android.lib.events;

import beltetia.mobile.android.lib.datas.artiste.ArtisteListe;

/**
 * Event lance quand on coche ou decoche un artiste
 */
public class MdsPersoArtisteCheckEvent {

    private ArtisteListe artiste;
    private boolean checked;

    public MdsPersoArtisteCheckEvent(ArtisteListe artiste, boolean checked) {
        this.artiste = artiste;
        this.checked = checked;
    }

    public ArtisteListe getArtiste() {
        return artiste;
    }

    public boolean isChecked() {
        return checked;
    }
}
