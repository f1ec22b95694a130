package beltetia.mobile.android.android.lib.player;

import android.content.Context;

import com.squareup.otto.Bus;

import beltetia.mobile.android.lib.player.impl.AndroidPlayer;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.Datas;

/**
 * Player of the application's AAC flavour; the framework's MediaPlayer decodes the AAC streams.
 */
public class AACPlayer extends AndroidPlayer {

    public AACPlayer(Context context, Datas datas, Config config, Bus bus) {
        super(context, datas, config, bus);
    }
}
