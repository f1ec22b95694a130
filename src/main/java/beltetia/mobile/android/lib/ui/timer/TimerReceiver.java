/*
 * Broadcast receiver that, when fired, stops the shared player and then posts a ReveilUpdateEvent
 * on the event bus; with no player it does nothing.
 */
package beltetia.mobile.android.lib.ui.timer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import beltetia.mobile.android.lib.ui.reveil.ReveilUpdateEvent;
import beltetia.mobile.android.lib.utils.Utils;

public class TimerReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Utils.player != null) {
			Utils.player.playStop();
			
			Utils.events.post(new ReveilUpdateEvent());
		}
}
}
