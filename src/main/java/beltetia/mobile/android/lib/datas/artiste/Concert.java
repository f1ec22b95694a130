/*
 * Mutable concert record of a start date, a place and a url; each stays null until its setter
 * runs, since no constructor takes them.
 */
package beltetia.mobile.android.lib.datas.artiste;

public class Concert {
    private java.util.Date dateDebut;
    private String lieu;
    private String url;

    public java.util.Date getDateDebut() {
        return dateDebut;
    }

    public String getLieu() {
        return lieu;
    }

    public String getUrl() {
        return url;
    }

    public void setDateDebut(final java.util.Date dateDebut) {
        this.dateDebut = dateDebut;
    }

    public void setLieu(final String lieu) {
        this.lieu = lieu;
    }

    public void setUrl(final String url) {
        this.url = url;
    }
}
