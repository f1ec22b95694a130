/*
 * Read-only view of the track currently playing on a given radio.
 */
package beltetia.mobile.android.lib.player;

public interface IPlayerMetadatas {

    public String getArtist();

    public String getTitle();

    public String getCoverId();

    public String getIdArtiste();

    public String getRadioId();
}
