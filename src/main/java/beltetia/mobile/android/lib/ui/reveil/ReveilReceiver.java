package beltetia.mobile.android.lib.ui.reveil;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Receiver pour le réveil.
 * Il est appelé par le gestionnaire d'alarme d'Android
 *
 */
public class ReveilReceiver extends BroadcastReceiver {
	// Constantes de composants
	private static final String TAG = LogUtils.getLogTag(ReveilReceiver.class);


	@Override
	public void onReceive(Context pContext, Intent pIntent) {
		
		Log.d(TAG, "Receiver appelé");
		// On prend une lock pour éviter que le processeur ne retombe en mode "sleep" avant que le Service n'ait fait son boulot
		WakeLocker.acquire(pContext);
		
		// On delegue au service la suite
		Intent service = new Intent(pContext, ReveilService.class);
		// The wake lock taken above is released in ReveilService.onCreate, so the service must be
		// started only after acquiring it.
		pContext.startService(service);
	}

	/**
	 * Met a jour l'alarme du réveil.
	 * Appeler cette méthode après avoir changé la propriété AlarmValue de la classe Config
	 * 
	 * @param pContext
	 */
	public static void updateTimer(Context pContext) {
		
		long l_NextAlarm = Utils.config.getAlarmTimestamp();
		AlarmManager l_alaramManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
		
		Intent i = new Intent(pContext, ReveilReceiver.class);
		// Every call uses the same request code and intent, so set() replaces the pending alarm
		// and cancel() finds it.
		PendingIntent l_PendingIntent = PendingIntent.getBroadcast(pContext, 112233, i, PendingIntent.FLAG_IMMUTABLE);

		// A timestamp of 0 means no alarm, so any pending one is cancelled.
		if(l_NextAlarm == 0){
			l_alaramManager.cancel(l_PendingIntent);
		}else{
			// RTC_WAKEUP fires at a wall-clock time in milliseconds and wakes the device.
			l_alaramManager.set(AlarmManager.RTC_WAKEUP, l_NextAlarm, l_PendingIntent); // wake up!
		}
	}
}
