package com.daldalor.android.auto;

/**
 * This is the stream player driven by CardiAutoStreamBrowserService, which calls reset,
 * setStreamId and then start on a separate thread. Implementations must therefore accept calls
 * from that thread and report progress through StatusListener.
 */
public interface CardiAutoPlayer {
    /**
     * Appelé quand un changement d'état de lecture ou d'élément est à repercuter sur les éléments de lecture
     */
    public interface StatusListener {
        /**
         * La lecture a démarré
         */
        public void onPlaying();

        /**
         * Le lecteur a terminé de charger un nouveau flux et est prêt à jouer
         */
        public void onPrepared();

        /**
         * L'élément en cours de lecture est terminé
         */
        public void onFinished();

        /**
         * Erreur
         */
        public void onError(int status, int extra);
    }

    /**
     * Définir le listener au changement d'état de lecture
     *
     * @param listener listener à notifier
     */
    public void setStatusListener(StatusListener listener);

    /**
     * Définir le flux à lire
     *
     * @param streamId identifiant du flux
     */
    public void setStreamId(String streamId);

    /**
     * Démarrer la lecture du flux (doit être appelé après setStreamId)
     */
    public void start();

    /**
     * Mettre la lecture en pause
     */
    public void pause();

    /**
     * Reinitialiser le lecteur (à implementer si nécessaire)
     */
    public void reset();

    /**
     * Arret de la lecture
     */
    public void stop();

    /**
     * Indiquer si le lecteur est en cours de lecture
     *
     * @return true si en cours de lecture
     */
    public boolean isPlaying();
}
