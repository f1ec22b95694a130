package beltetia.mobile.android.lib.datas;

public class Fiche {
    private String id;
    private String ecran;
    private String titre;
    private String contenu;
    private String urlImage;

    public String getId() {
        return id;
    }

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

    public void setId(final String id) {
        this.id = id;
    }

    public void setEcran(final String ecran) {
        this.ecran = ecran;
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
