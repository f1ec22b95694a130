/*
 * Implements startUrl and stopUrl on android MediaPlayer: each start releases the previous
 * instance, builds a new one and prepares it on a background thread before starting it and calling
 * onStarted. Every callback checks under the player lock that its instance is still mMediaPlayer,
 * so the completion, error or late prepare of a released instance does nothing.
 */
package beltetia.mobile.android.lib.player.impl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import com.squareup.otto.Bus;

import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.LogUtils;

/**
 * Plays on the framework's MediaPlayer, one instance per url; callbacks of a replaced instance
 * are ignored.
 */
public class AndroidPlayer extends AbstractPlayer {

    private static final String TAG = LogUtils.getLogTag(AndroidPlayer.class);

    private MediaPlayer mMediaPlayer;

    public AndroidPlayer(Context context, Datas datas, Config config, Bus bus) {
        super(context, datas, config, bus);
    }

    @Override
    protected synchronized void startUrl(final String url, boolean looping) {
        // Releasing first clears mMediaPlayer, which is what marks callbacks of the old instance
        // as stale.
        stopUrl();
        final MediaPlayer mp = new MediaPlayer();
        mMediaPlayer = mp;
        mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mp.setLooping(looping);
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer p, int what, int extra) {
                Log.e(TAG, "Erreur lecture " + url + " : " + what + "/" + extra);
                failed(mp);
                // Returning true marks the error as handled, so MediaPlayer does not also fire the
                // completion listener.
                return true;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer p) {
                synchronized (AndroidPlayer.this) {
                    if (mp == mMediaPlayer)
                        AndroidPlayer.this.onCompletion();
                }
            }
        });
        // prepare blocks until the stream is buffered, so it runs off the caller's thread.
        new Thread() {
            @Override
            public void run() {
                try {
                    mp.setDataSource(mContext, Uri.parse(url));
                    mp.prepare();
                    // The identity check keeps a prepare that finishes after playStop, or after a
                    // newer url, from starting sound.
                    synchronized (AndroidPlayer.this) {
                        if (mp == mMediaPlayer) {
                            mp.start();
                            onStarted();
                        }
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Echec lecture " + url, e);
                    // setDataSource or prepare failures take the same path as playback errors,
                    // through failed.
                    failed(mp);
                }
            }
        }.start();
    }

    private synchronized void failed(MediaPlayer mp) {
        if (mp == mMediaPlayer)
            onError();
    }

    @Override
    protected synchronized void stopUrl() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
