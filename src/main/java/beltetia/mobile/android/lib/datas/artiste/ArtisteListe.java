/*
 * Serializable artist entry for lists, with id, name, a nomClassement, a photo id, an
 * idArtisteImage and tags, also usable as a CritereMDSP criterion beside ambiances and radios.
 */
package beltetia.mobile.android.lib.datas.artiste;

import java.io.Serializable;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.CritereMDSP;
import beltetia.mobile.android.lib.utils.Utils;

public class ArtisteListe implements Serializable, CritereMDSP {
    private String idArtiste;
    private String nomArtiste;
    private String nomClassement;
    private String iidPhoto;
    private String idArtisteImage;
    /**
     * A single string; this class neither splits nor parses it.
     */
    private String tags;

    public String getIdArtiste() {
        return idArtiste;
    }

    public String getNomArtiste() {
        return nomArtiste;
    }

    public String getNomClassement() {
        return nomClassement;
    }

    public String getIidPhoto() {
        return iidPhoto;
    }

    public String getIdArtisteImage() {
        return idArtisteImage;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(final String tags) {
        this.tags = tags;
    }

    public void setIdArtiste(final String idArtiste) {
        this.idArtiste = idArtiste;
    }

    public void setNomArtiste(final String nomArtiste) {
        this.nomArtiste = nomArtiste;
    }

    public void setNomClassement(final String nomClassement) {
        this.nomClassement = nomClassement;
    }

    public void setIidPhoto(final String iidPhoto) {
        this.iidPhoto = iidPhoto;
    }

    public void setIdArtisteImage(final String idArtisteImage) {
        this.idArtisteImage = idArtisteImage;
    }

    /**
     * Checks the favourite artist ids from Utils.config on each call, not the working copy in
     * MdsPersoFavoris, so pending toggles there are not reflected here.
     */
    public boolean isFavorite() {
        return Utils.config.getArtistesFavorisIds().contains(idArtiste);
    }

    public String getMdspId() {
        return getIdArtiste();
    }

    public String getMdspLabel() {
        return getNom();
    }

    public String getMdspImage() {
        return getUrlImage();
    }

    public String getNom() {
        return nomArtiste;
    }

    /**
     * The criterion image comes from iidPhoto; idArtisteImage is read only by its own getter.
     */
    public String getUrlImage() {
        return iidPhoto;
    }

    /**
     * Returns the artist placeholder drawable, a different resource from the one Ambiance returns.
     */
    public int getIdPlaceholder() {
        return R.drawable.icon_default_artiste;
    }
}
