/*
 * Holds a single mutable nomTitre string, given at construction and replaceable through the
 * setter; null is accepted without any check.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class ArtisteTitreFiche {
    private String nomTitre;

    public String getNomTitre() {
        return nomTitre;
    }

    public void setNomTitre(final String nomTitre) {
        this.nomTitre = nomTitre;
    }

    public ArtisteTitreFiche(final String nomTitre) {
        this.nomTitre = nomTitre;
    }
}
