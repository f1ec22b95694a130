// Stand-in for part of the AppNexus OAS SDK, which no registry serves: only the members this tree calls.
package com.appnexus.oas.mobilesdk.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appnexus.oas.mobilesdk.listeners.IHibernationListener;

public class HibernationBroadcast extends BroadcastReceiver {
	private final IHibernationListener listener;

	public HibernationBroadcast(IHibernationListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
			listener.onScreenDisplayOn();
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			listener.onScreenDisplayOff();
		}
	}
}
