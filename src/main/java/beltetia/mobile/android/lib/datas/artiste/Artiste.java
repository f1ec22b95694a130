/*
 * Artist detail with an id, a name, a photo id and a biography, one concertProche Concert and five
 * lists: listConcert, the three Titre lists listOnAirTitres, listTopTitres and listTitres, and
 * listVideos. The class is a plain holder with no logic linking these fields.
 */
package beltetia.mobile.android.lib.datas.artiste;

import java.util.List;

public class Artiste {
    private String idArtiste;
    private String nomArtiste;
    private String iidPhoto;
    private String biographie;
    /**
     * Separate from listConcert; nothing here ensures this concert also appears in that list.
     */
    private Concert concertProche;
    /**
     * Lists are never created or copied here: each stays null until its setter runs, and the
     * setter stores the caller's list itself, so later edits to it show through the getter.
     */
    private List<Concert> listConcert;
    /**
     * The three Titre lists are independent, so nothing stops one title from appearing in several
     * of them.
     */
    private List<Titre> listOnAirTitres;
    private List<Titre> listTopTitres;
    private List<Titre> listTitres;
    private List<VideoArtiste> listVideos;

    public String getIdArtiste() {
        return idArtiste;
    }

    public String getNomArtiste() {
        return nomArtiste;
    }

    public String getIidPhoto() {
        return iidPhoto;
    }

    public String getBiographie() {
        return biographie;
    }

    public Concert getConcertProche() {
        return concertProche;
    }

    public List<Concert> getListConcert() {
        return listConcert;
    }

    public List<Titre> getListOnAirTitres() {
        return listOnAirTitres;
    }

    public List<Titre> getListTopTitres() {
        return listTopTitres;
    }

    public List<Titre> getListTitres() {
        return listTitres;
    }

    public List<VideoArtiste> getListVideos() {
        return listVideos;
    }

    public void setIdArtiste(final String idArtiste) {
        this.idArtiste = idArtiste;
    }

    public void setNomArtiste(final String nomArtiste) {
        this.nomArtiste = nomArtiste;
    }

    public void setIidPhoto(final String iidPhoto) {
        this.iidPhoto = iidPhoto;
    }

    public void setBiographie(final String biographie) {
        this.biographie = biographie;
    }

    public void setConcertProche(final Concert concertProche) {
        this.concertProche = concertProche;
    }

    public void setListConcert(final List<Concert> listConcert) {
        this.listConcert = listConcert;
    }

    public void setListOnAirTitres(final List<Titre> listOnAirTitres) {
        this.listOnAirTitres = listOnAirTitres;
    }

    public void setListTopTitres(final List<Titre> listTopTitres) {
        this.listTopTitres = listTopTitres;
    }

    public void setListTitres(final List<Titre> listTitres) {
        this.listTitres = listTitres;
    }

    public void setListVideos(final List<VideoArtiste> listVideos) {
        this.listVideos = listVideos;
    }
}
