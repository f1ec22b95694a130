/*
 * Adapts an IPlayer to the CardiAutoPlayer interface by forwarding start, stop, pause and stream
 * selection calls to the wrapped player given at construction.
 */
package beltetia.mobile.android.lib.auto;

import com.daldalor.android.auto.CardiAutoPlayer;

import beltetia.mobile.android.lib.player.IPlayer;

public class IndesAutoPlayer implements CardiAutoPlayer {

    private IPlayer player;
    private StatusListener listener;

    public IndesAutoPlayer(IPlayer player)
    {
        this.player = player;
    }


    /**
     * Reports playing only when the player status equals STATUS_STARTED; every other status gives
     * false.
     */
    @Override
    public boolean isPlaying() {
        // 1 : statut "en lecture" du player
        if(player.getStatus() == IPlayer.STATUS_STARTED)
        return true;
        return false;
    }

    /**
     * Pause calls playStop just as stop does, so this class keeps no separate paused state.
     */
    @Override
    public void pause() {
        player.playStop();
    }

    @Override
    public void reset() {

    }

    @Override
    public void setStatusListener(StatusListener listener) {
        this.listener = listener;
    }

    @Override
    public void setStreamId(String id) {
        // The stream id is passed unchanged as the player's radio id.
        player.setRadioId(id);
    }

    @Override
    public void start() {
        player.playStart();
    }

    @Override
    public void stop() {
        player.playStop();
    }
}
