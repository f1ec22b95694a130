/*
 * Mutable holder for a purchase link: a partner, a link source and a URL. It can be built empty or
 * from a URL alone.
 */
package beltetia.mobile.android.lib.datas;

public class LienAchat {
    private String partenaire;
    private String sourceLien;
    private String url;

    public LienAchat() {
    }

    /**
     * Sets only the URL; partenaire and sourceLien stay null until their setters are called.
     */
    public LienAchat(final String url) {
        this.url = url;
    }

    public String getPartenaire() {
        return partenaire;
    }

    public String getSourceLien() {
        return sourceLien;
    }

    public String getUrl() {
        return url;
    }

    public void setPartenaire(final String partenaire) {
        this.partenaire = partenaire;
    }

    public void setSourceLien(final String sourceLien) {
        this.sourceLien = sourceLien;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
