package beltetia.mobile.android.lib.player;

/**
 * Player driven by the notifiers and the bus handler; getStatus returns one of the STATUS_
 * constants below.
 */
public interface IPlayer {

    /**
     * PlayerNotifier hides its notifications on STOPPED and shows them on STARTED; WORKING leaves
     * whatever is displayed unchanged.
     */
    public static final int STATUS_STOPPED = 0;
    public static final int STATUS_STARTED = 1;
    public static final int STATUS_WORKING = 2;

    public void setRadioId(String sourceStation);

    public String getRadioId();

    public void playStart();

    public void playStop();

    public String getCurrentUrl();

    public IPlayerMetadatas getMetadatas();

    public int getStatus();

    public void close();

    public boolean isPlayingRadio();

    public boolean isPlayingInfo();

    public void playBulletin(final String title, IPlayerMetadatas metadatas, final boolean bk);

    public boolean isPlayingBulletin();

    public void playAlarm(final String title, IPlayerMetadatas metadatas);

    public boolean isPlayingAlarm();

    public void playPub(final String title, IPlayerMetadatas metadatas);

    public boolean isPlayingPub();

    /**
     * set the dpt
     *
     * @param id departement number
     */
    public void setDepartement(int id);

    public long getCurrentStatusBeginingTime();

    public void setUIStarted(boolean isStarted);
}
