/*
 * One item on a MurDuSon: its radio id, a cover id, the artist id and name, a title and a
 * position, plus the ambiance ids tied to the artist and a list of AlternativeRadio entries. Three
 * mdsPerso fields add a CritereMDSP, a match count and a weight; they are plain holders and this
 * class computes none of them.
 */
package beltetia.mobile.android.lib.datas;

import java.util.List;

import beltetia.mobile.android.lib.datas.artiste.AlternativeRadio;

public class MurDuSonItem {
    private String radioId;
    private String coverId;
    private String idArtiste;
    private String artist;
    private String title;
    private int position;
    private List<String> idAmbiancesArtiste;
    /**
     * Lists are kept by reference and stay null when never set, so callers iterating them must
     * check for null.
     */
    private List<AlternativeRadio> alternativeRadios;
    /**
     * Accepts any CritereMDSP implementation, such as Ambiance or ArtisteListe; its type is not
     * checked here.
     */
    private CritereMDSP mdsPersoCritere;
    /**
     * Count and weight are primitive ints and read 0 until set.
     */
    private int mdsPersoNbMatches;
    private int mdsPersoPoids;

    public String getRadioId() {
        return radioId;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getIdArtiste() {
        return idArtiste;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public int getPosition() {
        return position;
    }

    public List<String> getIdAmbiancesArtiste() {
        return idAmbiancesArtiste;
    }

    public List<AlternativeRadio> getAlternativeRadios() {
        return alternativeRadios;
    }

    public CritereMDSP getMdsPersoCritere() {
        return mdsPersoCritere;
    }

    public int getMdsPersoNbMatches() {
        return mdsPersoNbMatches;
    }

    public int getMdsPersoPoids() {
        return mdsPersoPoids;
    }

    public void setRadioId(final String radioId) {
        this.radioId = radioId;
    }

    public void setCoverId(final String coverId) {
        this.coverId = coverId;
    }

    public void setIdArtiste(final String idArtiste) {
        this.idArtiste = idArtiste;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setPosition(final int position) {
        this.position = position;
    }

    public void setIdAmbiancesArtiste(final List<String> idAmbiancesArtiste) {
        this.idAmbiancesArtiste = idAmbiancesArtiste;
    }

    public void setAlternativeRadios(final List<AlternativeRadio> alternativeRadios) {
        this.alternativeRadios = alternativeRadios;
    }

    public void setMdsPersoCritere(final CritereMDSP mdsPersoCritere) {
        this.mdsPersoCritere = mdsPersoCritere;
    }

    public void setMdsPersoNbMatches(final int mdsPersoNbMatches) {
        this.mdsPersoNbMatches = mdsPersoNbMatches;
    }

    public void setMdsPersoPoids(final int mdsPersoPoids) {
        this.mdsPersoPoids = mdsPersoPoids;
    }
}
