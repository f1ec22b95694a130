/*
 * Serializable wrapper around a list of ArtisteTitre entries.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;
import java.util.List;

public class ArtistesTitres implements Serializable {
    private List<ArtisteTitre> artistesTitres;

    public List<ArtisteTitre> getArtistesTitres() {
        return artistesTitres;
    }

    public void setArtistesTitres(final List<ArtisteTitre> artistesTitres) {
        this.artistesTitres = artistesTitres;
    }

    /**
     * Returns 0 instead of failing when the list was never set; an empty list also gives 0.
     */
    public int getNbTitresEtArtistes() {
        return (artistesTitres == null) ? 0 : artistesTitres.size();
    }
}
