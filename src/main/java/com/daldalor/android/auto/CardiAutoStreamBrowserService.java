/*
 * An abstract media browser service that ties a CardiAutoPlayer to a MediaSession. Subclasses
 * supply the player, the default media, search, selection, skipping and custom actions. Session
 * callbacks and media buttons route to pause, play, startMedia and stop. The player reports back
 * through the StatusListener methods, which set playState. Every change is published through
 * updateSessionState, which builds the advertised actions, the state and the current media's
 * metadata. onCreate must run first, since the other methods use mSession without a null check.
 */
package com.daldalor.android.auto;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.browse.MediaBrowser;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.provider.MediaStore;
import android.service.media.MediaBrowserService;
import android.util.Log;
import android.view.KeyEvent;

import java.io.IOException;
import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public abstract class CardiAutoStreamBrowserService extends MediaBrowserService implements CardiAutoPlayer.StatusListener {
    private static final String LOG_TAG = "CARDIAUTO";
    private static final String SESSION_TAG = "CARDIAUTO";
    /**
     * Lecteur média
     */
    private CardiAutoPlayer mPlayer;
    /**
     * Session média
     */
    private MediaSession mSession;
    /**
     * Gestionnaire de focus audio
     */
    private AudioManager mAudioManager;
    /**
     * Callback pour le paramétrage de la session média
     */
    private MediaSession.Callback mCallback;
    /**
     * Etat de lecture
     */
    private int playState;
    private int audioFocus = -1;
    private CardiAutoMedia currentMedia;

    /**
     * Called from onCreate and again on each onBind, so every bind stops the current playback and
     * re-registers this service as listener; it does nothing when getPlayerInstance returned null.
     */
    private void initPlayer() {
        if (mPlayer != null) {
            Log.d(LOG_TAG, "Initialisation du lecteur audio et arret de la lecture en cours si besoin");
            mPlayer.stop();
            mPlayer.setStatusListener(this);
        }
    }

    /**
     * Ajouter les actions custom à afficher sur l'écran de lecture
     *
     * @param stateBuilder Builder de lecture media
     */
    protected abstract void addCustomActions(PlaybackState.Builder stateBuilder);

    /**
     * Retourner les actions disponibles
     *
     * @return Un long correspondant à la somme binaire des actions disponibles
     */
    protected long getAvailableActions() {
        Log.d(LOG_TAG, "getAvailableActions");
        // A bitmask of PlaybackState action flags in which STOP is always set. For example, with
        // only next enabled it is ACTION_STOP | ACTION_SKIP_TO_NEXT; play and pause are never
        // advertised here.
        long actionsBitmap = 0;
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            actionsBitmap |= PlaybackState.ACTION_STOP;
            if (isPreviousEnabled())
                actionsBitmap |= PlaybackState.ACTION_SKIP_TO_PREVIOUS;
            if (isNextEnabled())
                actionsBitmap |= PlaybackState.ACTION_SKIP_TO_NEXT;
        }
        return actionsBitmap;
    }

    public CardiAutoMedia getCurrentMedia() {
        return currentMedia;
    }

    /**
     * Selectionner le média par défaut lors du lancement de l'application
     *
     * @return média par défaut
     */
    protected abstract CardiAutoMedia getDefaultMedia();

    /**
     * Retourner l'instance du lecteur média à utiliser (extension de {@link CardiAutoPlayer})
     */
    public abstract CardiAutoPlayer getPlayerInstance();

    /**
     * Indiquer si la gestion du média suivant est disponible
     *
     * @return true si disponible, false sinon
     */
    protected abstract boolean isNextEnabled();

    /**
     * Indiquer si la gestion du média précédent est disponible
     *
     * @return true si disponible, false sinon
     */
    protected abstract boolean isPreviousEnabled();

    @Override
    public IBinder onBind(Intent intent) {
        // The player is stopped and re-registered before the framework's binder is returned to the
        // client.
        initPlayer();
        return super.onBind(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(LOG_TAG, "create Media Browser Service");

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The player is fetched once per service instance and may be null; later uses either
            // check mPlayer or log a missing player.
            mPlayer = getPlayerInstance();

            initPlayer();

            // Session média
            mSession = new MediaSession(this, SESSION_TAG);
            // Handing the session token to the browser service lets connecting clients find this
            // session.
            setSessionToken(mSession.getSessionToken());
            Log.d(LOG_TAG, "Media Browser Service : mSession token " + getSessionToken());

            mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

            // Without these flags the session would not receive media buttons or transport
            // controls, and the callbacks below would not fire.
            mSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);

            // Gestion des actions sur le média par des retours internes
            mCallback = new MediaSession.Callback() {
                @Override
                public void onCommand(String command, Bundle extras, ResultReceiver cb) {
                    Log.i(LOG_TAG, "Commande : " + command);
                    super.onCommand(command, extras, cb);
                }

                @Override
                public void onCustomAction(String action, Bundle extras) {
                    // The default handling runs first, then the action goes to the subclass's
                    // abstract onCustomAction.
                    Log.i(LOG_TAG, "Action personnalisée : " + action);
                    super.onCustomAction(action, extras);

                    // Remonter l'action vers l'application
                    CardiAutoStreamBrowserService.this.onCustomAction(action, extras);

                }

                @Override
                public boolean onMediaButtonEvent(Intent mediaButtonIntent) {
                    Log.d(LOG_TAG, "onMediaButtonEvent " + mediaButtonIntent);

                    try {
                        Object ke = mediaButtonIntent.getExtras().get(Intent.EXTRA_KEY_EVENT);

                        // Only key-up events are handled, so one press triggers one action instead
                        // of two.
                        if (ke != null && ke instanceof KeyEvent && ((KeyEvent) ke).getAction() == KeyEvent.ACTION_UP) {
                            int keycode = ((KeyEvent) ke).getKeyCode();

                            if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY) {
                                CardiAutoStreamBrowserService.this.startMedia();
                                return true;
                            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PAUSE) {
                                CardiAutoStreamBrowserService.this.pause();
                                return true;
                            } else if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
                                CardiAutoStreamBrowserService.this.stop();
                                return true;
                            } else if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                                // The toggle relies on playState, which updateSessionState raises
                                // to PLAYING whenever the player reports isPlaying.
                                if (playState == PlaybackState.STATE_PLAYING)
                                    CardiAutoStreamBrowserService.this.pause();
                                else
                                    CardiAutoStreamBrowserService.this.startMedia();
                                return true;
                            }
                        }
                    } catch (IOException e) {
                        Log.e(LOG_TAG, "Erreur onMediaButtonEvent. ", e);
                    }
                    // Key-down events, unknown keys and intents without a KeyEvent fall back to
                    // the default handling.
                    return super.onMediaButtonEvent(mediaButtonIntent);
                }

                public void onPause() {
                    CardiAutoStreamBrowserService.this.pause();
                }

                public void onPlay() {
                    // play resumes the current stream without resetting the player, while the skip
                    // and search paths call startMedia, which reloads the stream.
                    CardiAutoStreamBrowserService.this.play();
                }

                public void onPlayFromMediaId(String mediaId, Bundle extras) {
                    Log.d(LOG_TAG, "playFromMediaId " + mediaId);
                    try {
                        // startMedia then plays whatever getCurrentMedia returns, so selectMedia
                        // takes effect only through the current media.
                        CardiAutoStreamBrowserService.this.selectMedia(mediaId);
                        CardiAutoStreamBrowserService.this.startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                public void onPlayFromSearch(String query, Bundle extras) {
                    Log.i(LOG_TAG, "Recherche : " + query + " / " + extras.keySet().size());

                    // Lookup order: the voice query first, then the radio channel extra, and only
                    // if both give nothing the current or default media.
                    CardiAutoMedia media = null;

                    // #2 lecture de la requête vocale
                    if (query != null && query.trim().length() > 0)
                        media = CardiAutoStreamBrowserService.this.searchByQuery(query);

                    // #3 sinon, lecture des paramètres additionnels
                    if (media == null && extras.getString(MediaStore.EXTRA_MEDIA_RADIO_CHANNEL) != null)
                        media = CardiAutoStreamBrowserService.this.searchByQuery(extras.getString(MediaStore.EXTRA_MEDIA_RADIO_CHANNEL));

                    if (media != null) {
                        CardiAutoStreamBrowserService.this.setCurrentMedia(media);
                        try {
                            CardiAutoStreamBrowserService.this.startMedia();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // #1 si aucune recherche, lecture du média par défaut
                    } else
                        try {
                            // An existing current media is restarted as is, and the default is
                            // used only when nothing is current; if the default is also null,
                            // startMedia only activates the session.
                            if (CardiAutoStreamBrowserService.this.currentMedia == null)
                                CardiAutoStreamBrowserService.this.currentMedia = CardiAutoStreamBrowserService.this.getDefaultMedia();
                            CardiAutoStreamBrowserService.this.startMedia();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                }

                public void onSkipToNext() {
                    // The subclass moves the selection, then startMedia reloads the player with
                    // the new stream.
                    CardiAutoStreamBrowserService.this.skipToNext();
                    try {
                        CardiAutoStreamBrowserService.this.startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                public void onSkipToPrevious() {
                    CardiAutoStreamBrowserService.this.skipToPrevious();
                    try {
                        CardiAutoStreamBrowserService.this.startMedia();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

                public void onStop() {
                    CardiAutoStreamBrowserService.this.stop();
                }
            };
            mSession.setCallback(mCallback);
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                mSession.setActive(true);
        } else
            Log.e(LOG_TAG, "Cannot create Media Browser Service on Android " + android.os.Build.VERSION.CODENAME);
    }

    /**
     * Actions à définir dans l'application quand un bouton est appuyé
     *
     * @param action nom de l'action
     * @param extras bundle extra
     */
    protected abstract void onCustomAction(String action, Bundle extras);

    @Override
    public void onDestroy() {
        // Releasing the session on destroy detaches it from the system; it assumes onCreate
        // created mSession.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            mSession.release();
        super.onDestroy();
    }

    @Override
    public void onError(int status, int extra) {
        Log.d(LOG_TAG, "onError " + status + " / " + extra);
        // Error reports change only the published state; currentMedia and the player are left as
        // they are.
        playState = 7;
        updateSessionState();
    }

    @Override
    public void onFinished() {
        Log.d(LOG_TAG, "onFinished");
        // A finished item is reported as paused, so a play/pause press then goes through
        // startMedia and reloads the stream.
        playState = PlaybackState.STATE_PAUSED;
        updateSessionState();
    }

    public void onLoadChildren(String parentId, Result<List<MediaBrowser.MediaItem>> result) {
        // Aucun contenu n'est proposé
    }

    @Override
    public void onPlaying() {
        Log.d(LOG_TAG, "onSeekComplete");
        playState = PlaybackState.STATE_PLAYING;
        updateSessionState();
    }

    @Override
    public void onPrepared() {
        Log.d(LOG_TAG, "onPrepared");
        // The state is set before play(), and play() itself calls updateSessionState, so the state
        // is published twice here.
        playState = PlaybackState.STATE_PLAYING;
        play();
        updateSessionState();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service if it is killed while started.
        return START_STICKY;
    }

    /**
     * Mettre la lecture en pause
     */
    protected void pause() {
        Log.d(LOG_TAG, "pause");
        if (mPlayer != null)
            mPlayer.pause();
        // PAUSED is published even when mPlayer is null.
        playState = PlaybackState.STATE_PAUSED;
        updateSessionState();
    }

    /**
     * Lancer la lecture du média actuel
     */
    protected void play() {
        Log.d(LOG_TAG, "play");
        // Démarrer le service
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (!mSession.isActive())
                mSession.setActive(true);
        // Starting the service on its own class keeps it alive after clients unbind; stop() ends
        // this with stopSelf.
        startService(new Intent(getApplicationContext(), this.getClass()));

        // Démarrer le flux
        if (mPlayer != null)
            try {
                // A failing start is only logged, and the session state below is still updated.
                mPlayer.start();
            } catch (Exception e) {
                Log.e(LOG_TAG, "Echec lecture flux " + (currentMedia != null ? currentMedia.getStreamId() : null), e);
            }
        else
            Log.e(LOG_TAG, "Echec lecture flux " + (currentMedia != null ? currentMedia.getStreamId() : null) + " : pas de lecteur");

        // Notifier le système que la lecture a commencé
        updateSessionState();
    }

    /**
     * a partir d'une requête, sélectionner et retourner le média associé
     *
     * @param query requête de recherche
     * @return média associée à la requête
     */
    public abstract CardiAutoMedia searchByQuery(String query);

    /**
     * définir le média à lire
     *
     * @param mediaId ID du média dans le référentiel interne
     */
    protected abstract void selectMedia(String mediaId);

    /**
     * Only records the media; playback starts when startMedia or a session callback runs.
     */
    public void setCurrentMedia(CardiAutoMedia media) {
        this.currentMedia = media;
    }

    /**
     * Passer au média suivant
     */
    protected abstract void skipToNext();

    /**
     * Passer au média précédent
     */
    protected abstract void skipToPrevious();

    /**
     * Lancer la lecture du média courant
     *
     * @throws IOException erreur de lecture
     */
    protected void startMedia() throws IOException {
        Log.d(LOG_TAG, "startMedia");

        // Activer la session sur média
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            if (!mSession.isActive())
                mSession.setActive(true);

        if (getCurrentMedia() != null) {
            // BUFFERING is published at once, and the player work runs on a new thread so reset
            // and loading do not block the session callback; the player later reports through
            // onPrepared or onPlaying.
            playState = PlaybackState.STATE_BUFFERING;
            updateSessionState();

            if (mPlayer != null)
                new Thread() {
                    @Override
                    public void run() {
                        mPlayer.reset();
                        mPlayer.setStreamId(getCurrentMedia().getStreamId());
                        mPlayer.start();
                    }
                }.start();
        }
    }

    /**
     * Arret complet de la lecture
     */
    protected void stop() {
        Log.d(LOG_TAG, "stop");
        if (mPlayer != null)
            mPlayer.stop();

        // Stop publishes PAUSED, not a stopped state, before stopSelf ends the started service.
        playState = PlaybackState.STATE_PAUSED;
        updateSessionState();
        stopSelf();
    }

    /**
     * Mettre à jour l'état de la session en fonction de la lecture
     */
    protected void updateSessionState() {
        Log.d(LOG_TAG, "updateSessionState");
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // A playing player forces PLAYING, but a non-playing one never lowers the state;
            // BUFFERING, for example, stays until a status callback changes it.
            if (mPlayer != null && mPlayer.isPlaying())
                playState = PlaybackState.STATE_PLAYING;
            // Construire un nouvel état de session média
            PlaybackState.Builder stateBuilder = new PlaybackState.Builder();
            stateBuilder.setActions(getAvailableActions());
            // Position is reported as unknown and the speed as 1.
            stateBuilder.setState(playState, PlaybackState.PLAYBACK_POSITION_UNKNOWN, 1);

            // Ajout d'actions custom
            addCustomActions(stateBuilder);

            // Published before the metadata; when there is no current media, the session keeps
            // whatever metadata it had before.
            mSession.setPlaybackState(stateBuilder.build());

            // Informations sur le média
            if (getCurrentMedia() != null) {
                Log.d(LOG_TAG, "Metadata : " + getCurrentMedia().getArtist() + " / " + getCurrentMedia().getTitle() + " / " + getCurrentMedia().getAlbum());
                mSession.setMetadata(new MediaMetadata.Builder()
                        .putString(MediaMetadata.METADATA_KEY_ARTIST, getCurrentMedia().getArtist())
                        .putString(MediaMetadata.METADATA_KEY_TITLE, getCurrentMedia().getTitle())
                        .putString(MediaMetadata.METADATA_KEY_ALBUM, getCurrentMedia().getAlbum())
                        .putBitmap(MediaMetadata.METADATA_KEY_ALBUM_ART, getCurrentMedia().getCover())
                        .build());
            }
        }
    }

}
