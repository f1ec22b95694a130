/*
 * Turns the global player's state into a persistent notification handled by PlayerNotifierService.
 * The instance registers itself on the event bus in its constructor and must be released with
 * shutdown; every radio-change or status-change event runs updateNotif, which reads Utils.player
 * and Utils.datas. A stopped player hides the notification; a started one shows it when its
 * metadata resolves to a known radio and hides it otherwise. Subclasses override show and hide to
 * target other surfaces while reusing this decision logic and the title and text helpers.
 */
package beltetia.mobile.android.lib.player.notifier;

import android.content.Context;
import android.content.Intent;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerMetadatas;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.utils.EventUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * an api to display floating notification
 */
public class PlayerNotifier {

    private EventUtils mEventUtils;
    private Context mContext;

    public PlayerNotifier(Context context, EventUtils eventUtils) {
        this.mContext = context;
        this.mEventUtils = eventUtils;
        // Registration happens before the constructor returns, so the unregister in shutdown is
        // the only way to stop receiving events.
        eventUtils.register(this);
    }

    public void shutdown() {
        mEventUtils.unregister(this);
    }

    @Subscribe
    public void receivePlayerRadiochangeEvent(PlayerRadioChangeEvent event) {
        updateNotif();
    }

    @Subscribe
    public void receivePlayerStatusChanged(PlayerStatusChangedEvent event) {
        updateNotif();
    }

    /**
     * Does nothing when no player exists yet; STATUS_WORKING matches neither branch, so whatever
     * is displayed stays as it is.
     */
    private void updateNotif() {
        if (Utils.player == null)
            return;
        if (Utils.player.getStatus() == IPlayer.STATUS_STOPPED) {
            hide();
        } else if (Utils.player.getStatus() == IPlayer.STATUS_STARTED) {
            IPlayerMetadatas np = Utils.player.getMetadatas();
            if (np != null) {
                // The radio is looked up from the metadata's radio id, not the player's, so the
                // name shown matches the track's radio.
                Radio r = Utils.datas.getRadioOrWebRadio(np.getRadioId());
                if (r != null) {
                    this.show(r.getNom(), np.getTitle(), np.getArtist(), np.getCoverId());
                    return;
                }
            }
            // else
            this.hide();
        }
    }

    /**
     * Null or empty names give a fixed default label; any other name gets a fixed suffix appended
     * after " - ".
     */
    protected String getNotifTitle(String radioname) {
        String notifTitle = "Acme Ondes";
        if (radioname != null && radioname.length() > 0)
            notifTitle = radioname + " - Une Acme Onde";
        return notifTitle;
    }

    /**
     * Title "Song" with artist "Band" gives "Song - Band"; a null artist gives "Song"; a null or
     * empty title gives the configured placeholder and drops the artist.
     */
    protected String getNotifText(String title, String artist) {
        String notifText;
        if (title != null && title.length() > 0) {
            notifText = title;
            if (artist != null)
                notifText += " - " + artist;
        } else {
            notifText = Utils.config.getTitlePlaceholderLabel();
        }
        return notifText;
    }

    /**
     * The cover id is unused here; the "title" and "text" extras are exactly the keys
     * PlayerNotifierService reads.
     */
    protected void show(String radioname, String title, String artist, String cover) {
        String notifTitle = getNotifTitle(radioname);
        String notifText = getNotifText(title, artist);
        Intent in = new Intent(mContext, PlayerNotifierService.class);
        in.putExtra("title", notifTitle);
        in.putExtra("text", notifText);
        mContext.startService(in);
    }

    /**
     * Stopping the service removes its foreground notification; calling it when the service is not
     * running has no effect.
     */
    public void hide() {
        Intent in = new Intent(mContext, PlayerNotifierService.class);
        mContext.stopService(in);
    }

}
