package beltetia.mobile.android.android.lib;

import beltetia.mobile.android.android.lib.player.AACPlayerFactory;
import beltetia.mobile.android.lib.player.IPlayerFactory;

/**
 * Application qui utilise le lecteur AAC à la place du lecteur Android par défaut
 */
public class BelteTiaApplication extends beltetia.mobile.android.lib.BelteTiaApplication {
    /**
     * Replaces the phone player factory, so Utils.player is created as an AACPlayer.
     */
    @Override
    protected IPlayerFactory newPhonePlayerFactory() {
        return new AACPlayerFactory();
    }
}
