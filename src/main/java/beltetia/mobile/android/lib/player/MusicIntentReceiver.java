/*
 * Maps broadcasts onto the shared Utils.player: audio becoming noisy stops playback, and a
 * media-button key press starts, stops or toggles it according to its key code.
 */
package beltetia.mobile.android.lib.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import beltetia.mobile.android.lib.utils.Utils;

/**
 * Media buttons (routed here by LockScreenHelper) and headphones unplugged.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Without a player, every intent is dropped; the receiver never creates one.
        if (Utils.player == null)
            return;
        // Handled first and returned from, so the noisy intent never reaches the key-event checks.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
            Utils.player.playStop();
            return;
        }
        KeyEvent ke = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        // Only the key press counts, so a press and its release toggle once.
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction()) || ke == null || ke.getAction() != KeyEvent.ACTION_DOWN)
            return;
        // Key codes not listed fall out of the switch with no effect.
        switch (ke.getKeyCode()) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggle: only STATUS_STOPPED counts as stopped, so a press on a player still in
                // STATUS_WORKING while its stream opens stops it.
                if (Utils.player.getStatus() == IPlayer.STATUS_STOPPED)
                    Utils.player.playStart();
                else
                    Utils.player.playStop();
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                Utils.player.playStart();
                break;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
            case KeyEvent.KEYCODE_MEDIA_STOP:
                Utils.player.playStop();
                break;
        }
    }
}
