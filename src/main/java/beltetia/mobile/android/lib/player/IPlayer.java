package beltetia.mobile.android.lib.player;

import beltetia.mobile.android.lib.datas.Radio;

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

    public void setRadioId(String radioId);

    public String getRadioId();

    public void playStart();

    public void playStop();

    /**
     * Plays the news (type 1) or weather (type 2) bulletin of the radio, then goes back to the
     * radio if it was playing.
     */
    public void playStartStream(String radioId, String purpose, int type);

    /**
     * @return the radio being played, null when stopped
     */
    public Radio getRadio();

    public String getBitrate();

    public String getCurrentUrl();

    public IPlayerMetadatas getMetadatas();

    public int getStatus();

    public void close();

    public boolean isPlayingRadio();

    public boolean isPlayingInfo();

    public void playBulletin(final String url, IPlayerMetadatas metadatas, final boolean resumeRadio);

    public boolean isPlayingBulletin();

    public void playAlarm(final String url, IPlayerMetadatas metadatas);

    public boolean isPlayingAlarm();

    public void playPub(final String url, IPlayerMetadatas metadatas);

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
