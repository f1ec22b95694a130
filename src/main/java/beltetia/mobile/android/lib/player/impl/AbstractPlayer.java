/*
 * Drives playback as a small state machine: public play calls choose a mode, metadata and url,
 * then play() records the url, sets STATUS_WORKING and hands it to the subclass's startUrl, whose
 * callbacks onStarted, onCompletion and onError decide the next state. Mode, status, url and
 * metadata are volatile, written under the instance lock and read by getters without it. Status
 * and metadata changes go out through post on the Otto bus. mustUpdateNotIf starts a
 * MetadatasThread while a radio is started, and only the thread held in mMetadatasThread may keep
 * looping or publish.
 */
package beltetia.mobile.android.lib.player.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.squareup.otto.Bus;

import beltetia.mobile.android.lib.datas.Flux;
import beltetia.mobile.android.lib.datas.Metadatas;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.Streaming;
import beltetia.mobile.android.lib.datas.StreamingDiffere;
import beltetia.mobile.android.lib.events.StartPodcastEvent;
import beltetia.mobile.android.lib.events.StartRadioEvent;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerErrorEvent;
import beltetia.mobile.android.lib.player.PlayerMetadataChangedEvent;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.ui.utils.StreamingDiffereUtils;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.LogUtils;

/**
 * State, events and stream choice shared by the players; subclasses open and close the media.
 * A radio plays the url of its flux in the quality held by Config; on failure it retries once in
 * low quality (PlayerErrorEvent retryingBD), then stops (fatal PlayerErrorEvent). A bulletin or
 * a pub goes back to the radio when it ends if asked to; the alarm sound loops.
 */
public abstract class AbstractPlayer implements IPlayer {

    private static final String TAG = LogUtils.getLogTag(AbstractPlayer.class);

    /**
     * The mode decides what onCompletion and onError do next; only MODE_RADIO gets the low-quality
     * retry and metadata polling.
     */
    private static final int MODE_RADIO = 0;
    private static final int MODE_BULLETIN = 1;
    private static final int MODE_ALARM = 2;
    private static final int MODE_PUB = 3;

    /**
     * Wait before polling the metadata again after an error or an unchanged title.
     */
    private static final long METADATAS_DELAY = 10000;

    protected final Context mContext;
    private final Datas mDatas;
    private final Config mConfig;
    private final Bus mBus;
    private final PlayerBusHandler mBusHandler;

    volatile String mRadioId;
    private volatile int mStatus = STATUS_STOPPED;
    private volatile long mStatusBegin = System.currentTimeMillis();
    private volatile int mMode = MODE_RADIO;
    private volatile boolean mInfo;
    /**
     * Whether a non-radio sound hands back to the radio when it ends or fails; it is not volatile
     * because every access happens inside synchronized code.
     */
    private boolean mResumeRadio;
    /**
     * Url last passed to startUrl: onError compares it with the low-quality url so the retry
     * happens only once, and getBitrate looks it up among the streamings.
     */
    private volatile String mCurrentUrl;
    private volatile IPlayerMetadatas mMetadatas;
    private volatile MetadatasThread mMetadatasThread;

    public AbstractPlayer(Context context, Datas datas, Config config, Bus bus) {
        this.mContext = context;
        this.mDatas = datas;
        this.mConfig = config;
        this.mBus = bus;
        // The handler is registered as soon as the player exists, and close is the only place that
        // unregisters it, so a player must be closed to leave the bus.
        mBusHandler = new PlayerBusHandler(this);
        bus.register(mBusHandler);
    }

    /**
     * Opens url and starts it, then calls onStarted, or onError when it fails.
     */
    protected abstract void startUrl(String url, boolean looping);

    protected abstract void stopUrl();

    protected synchronized void onStarted() {
        setStatus(STATUS_STARTED);
    }

    /**
     * Example: playStartStream on the radio already playing passes resume true, so the bulletin's
     * end restarts the radio; an alarm has resume false, so its end stops playback.
     */
    protected synchronized void onCompletion() {
        if (mMode != MODE_RADIO && mResumeRadio) {
            playRadio();
        } else {
            playStop();
        }
    }

    /**
     * Example: a radio plays url A and fails; its BD url B differs, so quality is pinned to BD, a
     * retrying event is posted and B starts; if B then fails, mCurrentUrl equals B and the code
     * falls through to a fatal stop.
     */
    protected synchronized void onError() {
        if (mMode == MODE_RADIO) {
            Flux flux = getFlux();
            String urlBD = (flux == null) ? null : flux.getUrl(Config.STREAM_QUALITY_BD);
            if (urlBD != null && !urlBD.equals(mCurrentUrl)) {
                mConfig.setTempStreamQuality(Config.STREAM_QUALITY_BD);
                post(new PlayerErrorEvent(mRadioId, true));
                play(urlBD, false);
                return;
            }
        } else if (mMode != MODE_ALARM && mResumeRadio) {
            playRadio();
            return;
        }
        // Stopping before posting the fatal event means its receivers already see STATUS_STOPPED.
        playStop();
        post(new PlayerErrorEvent(mRadioId, false));
    }

    /**
     * Called on every status change: polls the now-playing metadata while a radio plays.
     */
    synchronized void mustUpdateNotIf(String radioId) {
        // A stop, another mode, no radio or a forced title clears the field, which ends any
        // running thread; a new thread starts only when none is held, so repeated calls keep the
        // current poller.
        if (mStatus != STATUS_STARTED || mMode != MODE_RADIO || radioId == null || hasForcedMetas(radioId)) {
            mMetadatasThread = null;
        } else if (mMetadatasThread == null) {
            mMetadatasThread = new MetadatasThread(radioId);
            mMetadatasThread.start();
        }
    }

    @Override
    public synchronized void setRadioId(String radioId) {
        mRadioId = radioId;
        // Until a stream starts, the metadata names the radio that is set.
        if (mMetadatas == null && radioId != null)
            mMetadatas = new PlayerMetadatasImpl(radioId, null, null, null, null);
        // Overwrites the temporary quality that onError may have set to BD, so a fallback chosen
        // for one radio is not kept when the id is set again.
        mConfig.setTempStreamQuality(-1);
        post(new PlayerRadioChangeEvent(radioId));
    }

    @Override
    public String getRadioId() {
        return mRadioId;
    }

    @Override
    public Radio getRadio() {
        String radioId = mRadioId;
        // Null while stopped, even when a radio id is set; radioId is copied locally so both
        // checks use the same value.
        return (mStatus == STATUS_STOPPED || radioId == null) ? null : mDatas.getRadioOrWebRadio(radioId);
    }

    @Override
    public synchronized void playStart() {
        // A pub plays first, the radio follows it.
        if (isPlayingPub()) {
            mResumeRadio = true;
            return;
        }
        // An already playing radio whose metadata name the same id is left running, so a second
        // start does not reopen the stream; a radio in STATUS_WORKING counts as playing here.
        if (isPlayingRadio() && mRadioId != null && mRadioId.equals(mMetadatas.getRadioId()))
            return;
        playRadio();
    }

    /**
     * Runs under the caller's lock; if the radio, its flux or a url for the current temporary
     * quality is missing, it stops and posts a fatal error instead of starting.
     */
    private void playRadio() {
        mMode = MODE_RADIO;
        Flux flux = getFlux();
        String url = (flux == null) ? null : flux.getUrl(mConfig.getTempStreamQuality());
        if (url == null) {
            Log.e(TAG, "Pas de flux pour la radio " + mRadioId);
            playStop();
            post(new PlayerErrorEvent(mRadioId, false));
            return;
        }
        Radio radio = mDatas.getRadioOrWebRadio(mRadioId);
        mConfig.setLastRadioId(mRadioId);
        post(new StartRadioEvent(mRadioId));
        // Metadata restart from the radio's forced values with no artist id; when a forced title
        // exists, hasForcedMetas keeps polling off, so these values remain.
        mMetadatas = new PlayerMetadatasImpl(mRadioId, radio.getForceMetasArtist(), radio.getForceMetasTitle(),
                radio.getForceMetasCover(), null);
        play(url, false);
    }

    private void play(String url, boolean looping) {
        mCurrentUrl = url;
        setStatus(STATUS_WORKING);
        startUrl(url, looping);
    }

    private Flux getFlux() {
        Radio radio = (mRadioId == null) ? null : mDatas.getRadioOrWebRadio(mRadioId);
        return (radio == null) ? null : radio.getFlux();
    }

    /**
     * Only a forced title disables polling; a forced artist or cover alone still lets
     * MetadatasThread replace the metadata.
     */
    private boolean hasForcedMetas(String radioId) {
        Radio radio = mDatas.getRadioOrWebRadio(radioId);
        return radio != null && radio.getForceMetasTitle() != null;
    }

    @Override
    public synchronized void playStop() {
        // Leaves the player in radio mode with no pending resume, so the isPlaying methods all
        // report false and the next playStart goes straight to playRadio.
        mMode = MODE_RADIO;
        mResumeRadio = false;
        stopUrl();
        setStatus(STATUS_STOPPED);
    }

    @Override
    public void playStartStream(String radioId, String purpose, int type) {
        // Lookups run before the lock is taken; a missing streaming or radio makes the call return
        // without any event.
        StreamingDiffere sd = mDatas.getStreamingDiffere(purpose, radioId, true);
        boolean info = type != StreamingDiffereUtils.STREAMING_TYPE_METEO;
        Streaming streaming = (sd == null) ? null : (info ? sd.getInfosMetas() : sd.getMeteoMetas());
        Radio radio = mDatas.getRadioOrWebRadio(radioId);
        if (streaming == null || radio == null)
            return;
        synchronized (this) {
            // resume is true when the same radio is playing, or when a non-radio sound was already
            // going to hand back to it; a different radio id is switched to first but never
            // resumed afterwards.
            boolean resume = radioId.equals(mRadioId) && (isPlayingRadio() || (mMode != MODE_RADIO && mResumeRadio));
            if (!radioId.equals(mRadioId))
                setRadioId(radioId);
            mInfo = info;
            post(new StartPodcastEvent(radioId, mInfo));
            playBulletin(streaming.getUrl(), new PlayerMetadatasImpl(radioId, radio.getNom(),
                    mInfo ? "Flash infos" : "Flash météo", null, null), resume);
        }
    }

    @Override
    public String getBitrate() {
        // Example: a radio playing the url of a streaming with bitrate 128 gives "128 kbps"; a
        // stopped player, another mode or no matching url gives an empty string.
        Radio radio = getRadio();
        if (radio != null && isPlayingRadio()) {
            for (Streaming s : radio.getStreamings()) {
                if (s.getUrl() != null && s.getUrl().equals(mCurrentUrl))
                    return s.getBitrate() + " kbps";
            }
        }
        return "";
    }

    @Override
    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    @Override
    public IPlayerMetadatas getMetadatas() {
        return mMetadatas;
    }

    @Override
    public int getStatus() {
        return mStatus;
    }

    @Override
    public synchronized void close() {
        playStop();
        mBus.unregister(mBusHandler);
    }

    @Override
    public boolean isPlayingRadio() {
        return mMode == MODE_RADIO && mStatus != STATUS_STOPPED;
    }

    @Override
    public boolean isPlayingInfo() {
        return isPlayingBulletin() && mInfo;
    }

    @Override
    public synchronized void playBulletin(String url, IPlayerMetadatas metadatas, boolean bk) {
        playOther(MODE_BULLETIN, url, metadatas, bk);
    }

    @Override
    public boolean isPlayingBulletin() {
        return mMode == MODE_BULLETIN && mStatus != STATUS_STOPPED;
    }

    @Override
    public synchronized void playAlarm(String url, IPlayerMetadatas metadatas) {
        playOther(MODE_ALARM, url, metadatas, false);
    }

    @Override
    public boolean isPlayingAlarm() {
        return mMode == MODE_ALARM && mStatus != STATUS_STOPPED;
    }

    @Override
    public synchronized void playPub(String url, IPlayerMetadatas metadatas) {
        playOther(MODE_PUB, url, metadatas, true);
    }

    @Override
    public boolean isPlayingPub() {
        return mMode == MODE_PUB && mStatus != STATUS_STOPPED;
    }

    private void playOther(int mode, String url, IPlayerMetadatas metadatas, boolean resumeRadio) {
        // The new metadata are posted before play changes the status, so receivers see the sound's
        // text ahead of its status event.
        mMode = mode;
        mResumeRadio = resumeRadio;
        mMetadatas = metadatas;
        post(new PlayerMetadataChangedEvent());
        play(url, mode == MODE_ALARM);
    }

    @Override
    public void setDepartement(int id) {
        mDatas.setDepartement(id);
    }

    @Override
    public long getCurrentStatusBeginingTime() {
        return mStatusBegin;
    }

    @Override
    public void setUIStarted(boolean isStarted) {
        // The player works the same whether the UI shows or not.
    }

    private void setStatus(int status) {
        // Equal statuses are dropped, so no duplicate event is posted and mStatusBegin keeps the
        // time of the first entry.
        if (status == mStatus)
            return;
        mStatus = status;
        mStatusBegin = System.currentTimeMillis();
        post(new PlayerStatusChangedEvent());
    }

    private void post(Object event) {
        // Bus exceptions are logged and dropped so a failing receiver cannot interrupt the play or
        // stop sequence that posted.
        try {
            mBus.post(event);
        } catch (Exception e) {
            Log.e(TAG, "Echec envoi " + event, e);
        }
    }

    private synchronized void setMetadatas(MetadatasThread thread, IPlayerMetadatas metadatas) {
        // A replaced thread may still finish a fetch; this check under the lock discards its
        // result.
        if (mMetadatasThread != thread)
            return;
        mMetadatas = metadatas;
        post(new PlayerMetadataChangedEvent());
        // The notifiers refresh their text on status events.
        post(new PlayerStatusChangedEvent());
    }

    /**
     * Long-polls the radio's metadata until another thread replaces it in mMetadatasThread.
     */
    private class MetadatasThread extends Thread {

        private final String radioId;

        MetadatasThread(String radioId) {
            this.radioId = radioId;
        }

        @Override
        public void run() {
            // The first non-null answer is always published; after that, only a new mid is. After
            // a publish, the next request goes out at once with that mid; a null answer or the
            // same mid waits METADATAS_DELAY first.
            boolean first = true;
            String mid = null;
            // The volatile field is re-read on every turn, so clearing or replacing it ends the
            // loop after the current fetch or sleep.
            while (mMetadatasThread == this) {
                Metadatas m = mDatas.getMetadatas(radioId, mid);
                if (m != null && (first || !TextUtils.equals(mid, m.getMid()))) {
                    first = false;
                    mid = m.getMid();
                    setMetadatas(this, new PlayerMetadatasImpl(radioId, m.getArtist(), m.getTitle(), m.getCoverId(), m.getIdArtiste()));
                } else {
                    try {
                        Thread.sleep(METADATAS_DELAY);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }
    }
}
