/*
 * Bridges an AbstractPlayer to the Otto event bus, reading the player's mRadioId field directly.
 * It reacts to status changes by handing the current radio id to mustUpdateNotIf, and it acts as a
 * producer so any newly registered subscriber immediately gets the current radio and a
 * status-changed event.
 */
package beltetia.mobile.android.lib.player.impl;

import com.squareup.otto.Produce;
import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.player.PlayerRadioChangeEvent;
import beltetia.mobile.android.lib.player.PlayerStatusChangedEvent;

class PlayerBusHandler {

    final AbstractPlayer player;

    PlayerBusHandler(AbstractPlayer player) {
        this.player = player;
    }

    /*
    * EVENTS
    * */
    @Subscribe
    public void handlePlayerStatusChangedEvent(PlayerStatusChangedEvent event) {
        // Reads mRadioId at delivery time, so it passes whatever radio the player holds when the
        // event arrives.
        player.mustUpdateNotIf(player.mRadioId);
    }

    /*
    * PRODUCER
    * */
    @Produce
    public PlayerRadioChangeEvent producePlayerRadioChangeEvent() {
        // Otto calls producers when a subscriber registers, so this hands the current radio id,
        // possibly null, to late subscribers.
        return new PlayerRadioChangeEvent(player.mRadioId);
    }

    @Produce
    public PlayerStatusChangedEvent producePlayerStatusChanged() {
        return new PlayerStatusChangedEvent();
    }

}
