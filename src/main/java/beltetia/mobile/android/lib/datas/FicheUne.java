/*
 * Immutable once built: all five fields (title, content, share text, image URL and web page URL)
 * are set only by the constructor, and there are no setters.
 */
package beltetia.mobile.android.lib.datas;

public class FicheUne {
    private String titre;
    private String contenu;
    private String textePartage;
    private String urlImage;
    private String urlFicheWeb;

    public String getTitre() {
        return titre;
    }

    public String getContenu() {
        return contenu;
    }

    public String getTextePartage() {
        return textePartage;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlFicheWeb() {
        return urlFicheWeb;
    }

    /**
     * Arguments are stored in the order given with no null checks, so swapping two String
     * arguments compiles without warning.
     */
    public FicheUne(final String titre, final String contenu, final String textePartage, final String urlImage, final String urlFicheWeb) {
        this.titre = titre;
        this.contenu = contenu;
        this.textePartage = textePartage;
        this.urlImage = urlImage;
        this.urlFicheWeb = urlFicheWeb;
    }
}
