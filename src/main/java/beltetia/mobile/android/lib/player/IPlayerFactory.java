/*
 * Factory contract that turns an Android context into a player instance.
 */
package beltetia.mobile.android.lib.player;

import android.content.Context;

public interface IPlayerFactory {

    public IPlayer createPlayer(Context context);

}
