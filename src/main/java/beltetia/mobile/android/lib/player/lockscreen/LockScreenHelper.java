/*
 * Mirrors the player's current radio and track on the lock screen through remote-control client
 * helpers. The PlayerNotifier base class listens to the bus and calls show with a cover id or
 * hide; this class loads the cover bitmap asynchronously, then on the first display registers a
 * media-button receiver and a remote-control client before writing metadata and a playing state.
 * hide unregisters both and bumps a generation counter so cover loads begun before it are dropped.
 * Whether mRemoteControlClientCompat is null tells if the client is currently registered.
 */
package beltetia.mobile.android.lib.player.lockscreen;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.player.MusicIntentReceiver;
import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;
import beltetia.mobile.android.lib.player.notifier.PlayerNotifier;
import beltetia.mobile.android.lib.utils.EventUtils;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;
import beltetia.mobile.android.lib.utils.remotecontrol.MediaButtonHelper;
import beltetia.mobile.android.lib.utils.remotecontrol.MediaMetadataRetrieverCompat;
import beltetia.mobile.android.lib.utils.remotecontrol.RemoteControlClientCompat;
import beltetia.mobile.android.lib.utils.remotecontrol.RemoteControlHelper;

/**
 * all api required for lockscreen control
 */
public class LockScreenHelper extends PlayerNotifier {

    private static final String TAG = LogUtils.getLogTag(LockScreenHelper.class);

    /**
     * Null whenever nothing is registered; created on demand in the bitmap show and cleared in
     * hide, so it doubles as the registration flag.
     */
    private RemoteControlClientCompat mRemoteControlClientCompat;
    private AudioManager mAudioManager;
    /**
     * Kept from registration so hide can unregister the same component.
     */
    private ComponentName mMediaButtonReceiverComponent;

    private Context mContext;

    // Bumped on hide so that cover callbacks from an earlier show are ignored.
    private int mShowGeneration;

    /**
     * The base constructor registers this object on the event bus, so bus handlers may run as soon
     * as super returns.
     */
    public LockScreenHelper(Context context, EventUtils eventU) {
        super(context, eventU);
        this.mContext = context;
        this.mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    public void hide() {
        // Bumped even when nothing is registered, so a cover load still pending from an earlier
        // show is discarded either way.
        mShowGeneration++;
        if(mRemoteControlClientCompat != null){
            RemoteControlHelper.unregisterRemoteControlClient(mAudioManager, mRemoteControlClientCompat);
            MediaButtonHelper.unregisterMediaButtonEventReceiverCompat(mAudioManager, mMediaButtonReceiverComponent);
            // Cleared so the next show registers the receiver and client again instead of reusing
            // an unregistered one.
            mRemoteControlClientCompat = null;
        }
    }

    @Subscribe
    @Override
    public void receivePlayerRadiochangeEvent(PlayerRadioChangeEvent event) {
        super.receivePlayerRadiochangeEvent(event);
    }

    @Subscribe
    @Override
    public void receivePlayerStatusChanged(PlayerStatusChangedEvent event) {
        super.receivePlayerStatusChanged(event);
    }

    @Override
    protected void show(String radioName, String title, String artist, String coverId) {
        // Captured now and compared in the callback: show at generation 3, hide raises it to 4,
        // the late bitmap sees 3 != 4 and returns without touching the lock screen.
        final int generation = mShowGeneration;
        Utils.imageLoader.loadCoverLockScreen(mContext, coverId, 300, new BitmapListener() {
            @Override
            public void setCoverBitmap(Bitmap bmp) {
                if (generation != mShowGeneration)
                    return;
                show(radioName, title, artist, bmp);
            }
        });
    }

    /**
     * Unlike the base getNotifText, the text here is the title alone or the configured placeholder
     * when the title is null; the artist goes into its own metadata field instead.
     */
    protected void show(String radioName, String title, String artist, Bitmap coverBmp) {
        String notifTitle = getNotifTitle(radioName);
        String notifText = title;
        if (title == null)
            notifText = Utils.config.getTitlePlaceholderLabel();
        // First display after construction or after hide: register the media-button receiver, then
        // build and register the client around a broadcast PendingIntent aimed at that receiver.
        if (mRemoteControlClientCompat == null) {
            // -----------------------------------------
            // --------- grab remote control API--------
            // -----------------------------------------
            mMediaButtonReceiverComponent = new ComponentName(mContext,
                    MusicIntentReceiver.class);
            MediaButtonHelper.registerMediaButtonEventReceiverCompat(
                    mAudioManager, mMediaButtonReceiverComponent);
            // build the PendingIntent for the remote control client
            Intent mediaButtonIntent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            mediaButtonIntent.setComponent(mMediaButtonReceiverComponent);
            // FLAG_IMMUTABLE keeps the receiver's intent from being altered by whoever fires it.
            PendingIntent mediaPendingIntent = PendingIntent.getBroadcast(mContext, 0,
                    mediaButtonIntent, PendingIntent.FLAG_IMMUTABLE);
            // create and register the remote control client
            mRemoteControlClientCompat = new RemoteControlClientCompat(mediaPendingIntent);
            RemoteControlHelper.registerRemoteControlClient(mAudioManager,
                    mRemoteControlClientCompat);
        }

        RemoteControlClientCompat.MetadataEditorCompat metadataEditor =
                mRemoteControlClientCompat.editMetadata(true);
        // The artist key is only written when known, while the album key always carries the
        // radio-based title from getNotifTitle.
        if (artist != null)
            metadataEditor.putString(MediaMetadataRetrieverCompat.getFieldMETADATA_KEY_ARTIST(), artist);
        metadataEditor.putString(MediaMetadataRetrieverCompat.getFieldMETADATA_KEY_ALBUM(), notifTitle);
        metadataEditor.putString(MediaMetadataRetrieverCompat.getFieldMETADATA_KEY_TITLE(), notifText);
        // Duration is written as 0 on every update.
        metadataEditor.putLong(MediaMetadataRetrieverCompat.getFieldMETADATA_KEY_DURATION(), 0);

        Bitmap lockScreenBmp = coverBmp;
        // coverBmp must be non-null here, since copy and getConfig are called on it; from
        // JELLY_BEAN_MR2 on, the client gets a mutable copy rather than the loader's bitmap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            lockScreenBmp = coverBmp.copy(coverBmp.getConfig(), true);
        }
        // 100: artwork key
        metadataEditor.putBitmap(100, lockScreenBmp)
                .apply();

        // Always reported as playing, because the base class only calls show while the player
        // status is STATUS_STARTED.
        mRemoteControlClientCompat.setPlaybackState(RemoteControlClientCompat.getFieldPLAYSTATE_PLAYING());
    }

}
