/*
 * Now-playing metadata for a radio as an IPlayerMetadatas: radio id, a mid value, artist and title
 * strings, a cover id and the artist's id. All fields are plain strings, null until set, and
 * nothing here checks that artist and idArtiste refer to the same artist.
 */
package beltetia.mobile.android.lib.datas;

import beltetia.mobile.android.lib.player.IPlayerMetadatas;

public class Metadatas implements IPlayerMetadatas {
    private String radioId;
    private String mid;
    private String artist;
    private String title;
    private String coverId;
    private String idArtiste;

    public String getRadioId() {
        return radioId;
    }

    public String getMid() {
        return mid;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getIdArtiste() {
        return idArtiste;
    }

    public void setRadioId(final String radioId) {
        this.radioId = radioId;
    }

    public void setMid(final String mid) {
        this.mid = mid;
    }

    public void setArtist(final String artist) {
        this.artist = artist;
    }

    public void setTitle(final String title) {
        this.title = title;
    }

    public void setCoverId(final String coverId) {
        this.coverId = coverId;
    }

    public void setIdArtiste(final String idArtiste) {
        this.idArtiste = idArtiste;
    }
}
