/*
 * Bound service whose ICardiPushMyIdService stub returns the agent's device UUID and the app name
 * resource to its clients.
 */
package com.daldalor.cardipush.android;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

public class CardiPushMyIdService extends Service {

	private static final String TAG = "CardiPushMyIdActivity";

	@Override
	public IBinder onBind(Intent arg0) {
		return new ICardiPushMyIdService.Stub() {

			@Override
			public String getUUID() throws RemoteException {
				String uuid;
				// Any failure, including an unconfigured agent, returns the literal "ERROR !"
				// instead of throwing across the binder.
				try {
					uuid = CardiPushAndroidAgent.get().getAgent()
							.getDeviceUUID();
				} catch (Throwable e) {
					uuid = "ERROR !";
				}
				return uuid;
			}

			@Override
			public String getName() {
				return getResources().getString(R.string.cardipush_applicationName);
			}
		};
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

}
