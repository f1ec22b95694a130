package beltetia.mobile.android.lib.ui.reveil;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.events.ReveilExpireEvent;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.PlayerErrorEvent;
import beltetia.mobile.android.lib.player.impl.PlayerMetadatasImpl;
import beltetia.mobile.android.lib.utils.IndesInit;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Service pour le réveil.
 * Le réveil fonctionne sur le principe d'un PendingIntent posé par le Gestionnaire d'alarme d'Android
 * au moment voulu, et retransmis par ReveilReceiver à cette classe.
 * 
 *
 */
public class ReveilService extends Service {
	/**
	 * Balise des logs
	 */
	private static final String TAG = LogUtils.getLogTag(ReveilService.class);
	private boolean errorReceived;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	@Override
	public void onCreate() {
		super.onCreate();
		
		// The lock is released before any early return, so no exit path keeps the receiver's wake
		// lock.
		Log.d(TAG, "Service créé");
		
		// On relache la lock du receiver si le service a été appelé de cette manière
		WakeLocker.release();

		// On est en train de faire le réveil ... pas d'annulation
		long l_NextAlarm = Utils.config.getAlarmTimestamp();

		// A timestamp of 0 means the alarm was cancelled before the service ran.
		if (l_NextAlarm == 0) {
			// pas de prochaine alarme
			stopSelf();
			return;
		}

		long l_Now = System.currentTimeMillis();
		
		// The service was started too early, e.g. after a reboot. It re-arms the alarm and stops
		// without playing.
		if (l_Now < l_NextAlarm) {
			// La prochaine alarme se passera après
			
			// On repose le PendingIntent (utile si phone redémarré)
			ReveilReceiver.updateTimer(getApplicationContext());
			stopSelf();
			return;

		}
		
		
		// On commence par un init (carte SD, DB, et lecture standard)
		IndesInit.init(getApplicationContext(), true);
		TrackingUtils.prepareStreaming(TrackingUtils.STREAMING_OBJET.Auto);
		// On force l'affichage des boutons Play/Pause
		Utils.events.post(new ReveilExpireEvent());
		
		// Reset before registering, so a value left from an earlier run cannot end the wait.
		errorReceived = false;
		Utils.events.register(this);
		
		// On enlève le reveil maintenant qu'il a été lancé
		// Si le player lance une erreur, elle sera récupérée par notre receiver et on pourrais sinon relancer une alarme
		Utils.config.setAlarmTimestamp(0);
		
		// On déclenche la lecture
		Utils.player.setRadioId(Utils.config.getAlarmRadioId());
		Utils.player.playStart();
		
		Utils.events.post(new ReveilUpdateEvent());
		
		// Polls every 500 ms on its own thread, so onCreate returns at once. It stops on status 1
		// (playing), on a final player error, or after 10000 ms, which is about 20 sleeps at most.
		new Thread() {
			@Override
			public void run() {
				long start = System.currentTimeMillis();
		
				// On attend de bien avoir déclenché la lecture ou de s'être vu reverser une erreur ou de détecter un timeout de 10S (lancer une warning au lancement d'un lecture cela prend en général environ 7 à 8 secs grand max)
				// Le Thread.sleep évite de boucler à outrance
				while(true){
		    
				    // Statut 1 : lecture déclenchée
				    if(Utils.player.getStatus() == IPlayer.STATUS_STARTED){
				        Utils.events.unregister(ReveilService.this);
				        stopSelf();
				        return;
				    }

				    try{
		                Thread.sleep(500);
		            }catch(Throwable ignorable){
		            }
		    
				    // Checked after the sleep. It breaks only if the status is not 1, so a status reached
				    // during that last sleep ends the wait without the fallback sound.
				    if(Utils.player.getStatus() != IPlayer.STATUS_STARTED && (errorReceived || start + 10000 <= System.currentTimeMillis()) ){
				        break;
				    }
		    		    
				}
		
				// Si on arrive ici c'est normalement qu'il y a un problème et que l'on est tombé dans le timeout
				Utils.events.unregister(ReveilService.this);

		        // Fallback plays the bundled raw alarm sound, with metadata telling the user the stream
		        // could not be reached.
		        PlayerMetadatasImpl metadatas = new PlayerMetadatasImpl(Utils.config.getAlarmRadioId(), "Problème de connexion", "au flux radio", null, null);
				// On joue le son par défaut
				Utils.player.playAlarm("android.resource://" + getApplicationContext().getPackageName() + "/raw/alarm", metadatas);
		
				stopSelf();
			}
		}.start();

	}
	
	
	/**
	 * Errors flagged as retrying do not end the wait, and only a final error does. A later
	 * retrying error clears the flag again.
	 */
	@Subscribe
	public void receivePlayerErrorEvent(PlayerErrorEvent ev){
		// Lancer une erreur alors qu'en plus on va relancer de nouvelles tentatives de connexion cela ne me semble pas jouer en notre faveur...
		errorReceived = !ev.isRetryingBD();
	}
}
