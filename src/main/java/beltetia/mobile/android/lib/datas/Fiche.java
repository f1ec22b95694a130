/*
 * Screen content with an ecran value, a title, body content and an image URL.
 */
package beltetia.mobile.android.lib.datas;

public class Fiche {
    /**
     * ecran has a getter but no setter, so the setters alone leave it null.
     */
    private String ecran;
    private String titre;
    private String contenu;
    private String urlImage;

    public String getEcran() {
        return ecran;
    }

    public String getTitre() {
        return titre;
    }

    public String getContenu() {
        return contenu;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public void setTitre(final String titre) {
        this.titre = titre;
    }

    public void setContenu(final String contenu) {
        this.contenu = contenu;
    }

    public void setUrlImage(final String urlImage) {
        this.urlImage = urlImage;
    }
}
