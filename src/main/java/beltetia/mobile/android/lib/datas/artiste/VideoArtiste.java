/*
 * Mutable bean describing a video by a reference id, a title and an image string; all three start
 * null and change only through their setters.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class VideoArtiste {
    private String idRef;
    private String titre;
    private String image;

    public String getIdRef() {
        return idRef;
    }

    public String getTitre() {
        return titre;
    }

    public String getImage() {
        return image;
    }

    public void setIdRef(final String idRef) {
        this.idRef = idRef;
    }

    public void setTitre(final String titre) {
        this.titre = titre;
    }

    public void setImage(final String image) {
        this.image = image;
    }
}
