/*
 * Builds each player as a new AndroidPlayer, wiring it to the static data store, configuration and
 * event bus held in Utils, so those must be set before createPlayer is called.
 */
package beltetia.mobile.android.lib.player.impl;

import android.content.Context;

import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerFactory;
import beltetia.mobile.android.lib.utils.Utils;

public class AndroidPlayerFactory implements IPlayerFactory {

    @Override
    public IPlayer createPlayer(Context context) {
        return new AndroidPlayer(context,
                Utils.datas,
                Utils.config,
                Utils.events.getBus());
    }
}
