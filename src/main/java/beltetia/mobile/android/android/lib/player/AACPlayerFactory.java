/*
 * Creates an AACPlayer from the shared Utils data, config and event bus, so those static fields
 * must be set before createPlayer is called.
 */
package beltetia.mobile.android.android.lib.player;

import android.content.Context;

import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.IPlayerFactory;
import beltetia.mobile.android.lib.utils.Utils;

public class AACPlayerFactory implements IPlayerFactory {
    @Override
    public IPlayer createPlayer(Context context) {
        return new AACPlayer(context, Utils.datas, Utils.config, Utils.events.getBus());
    }
}
