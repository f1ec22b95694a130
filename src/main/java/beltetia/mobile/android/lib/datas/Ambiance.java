/*
 * Holds one ambiance (id, code, label, image id and list position) and exposes it as a CritereMDSP
 * criterion, so MdsPersoFavoris.removeCritere can remove it from the favourite ambiances. Its
 * favourite status is read from the shared config on each call rather than stored in the object.
 */
package beltetia.mobile.android.lib.datas;

import java.io.Serializable;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.utils.Utils;

public class Ambiance implements Serializable, CritereMDSP {
    private String id;
    private String code;
    private String libelle;
    private String imageId;
    private int position;

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getLibelle() {
        return libelle;
    }

    public String getImageId() {
        return imageId;
    }

    public int getPosition() {
        return position;
    }

    public void setId(final String id) {
        this.id = id;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public void setLibelle(final String libelle) {
        this.libelle = libelle;
    }

    public void setImageId(final String imageId) {
        this.imageId = imageId;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    /**
     * Looks up the id in the favourite ambiance ids from Utils.config on every call, so the answer
     * follows later changes to that list.
     */
    public boolean isFavorite() {
        return Utils.config.getAmbiancesFavoritesIds().contains(id);
    }

    public String getMdspId() {
        return getId();
    }

    /**
     * The criterion's label and image come from libelle and imageId, through getNom and
     * getUrlImage.
     */
    public String getMdspLabel() {
        return getNom();
    }

    public String getMdspImage() {
        return getUrlImage();
    }

    public String getNom() {
        return libelle;
    }

    public String getUrlImage() {
        return imageId;
    }

    /**
     * Fixed drawable resource used as the criterion's placeholder, the same for every ambiance.
     */
    public int getIdPlaceholder() {
        return R.drawable.icon_default_titre;
    }
}
