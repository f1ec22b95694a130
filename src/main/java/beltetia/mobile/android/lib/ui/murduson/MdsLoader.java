/*
 * Polls the sound wall from Datas on a background thread every five seconds between start and
 * stop. Each new wall is handed to both the main and the personal builders, whose grids are then
 * published, and MdsPersoUpdatedEvent is posted. Both builders are created here with the column
 * count and shared through getBuilder and getPersoBuilder, and setNbCols keeps them in step.
 * sendMessage runs artist loads synchronously on the caller's thread.
 */
package beltetia.mobile.android.lib.ui.murduson;

import android.util.Log;

import beltetia.mobile.android.lib.datas.MurDuSon;
import beltetia.mobile.android.lib.events.MdsPersoUpdatedEvent;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoBuilder;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Interroge le mur du son (Datas.getMurDuSon) sur un thread de fond tant qu'il est démarré, et
 * passe chaque flux au mur principal et au mur perso. Sert aussi aux écrans artiste pour leurs
 * chargements (sendMessage).
 */
public class MdsLoader {

	private static final String TAG = LogUtils.getLogTag(MdsLoader.class);

	public static final int MSG_LOAD_ARTISTE = 1;
	public static final int MSG_LIST_TITRES_ARTISTE = 2;

	/**
	 * Pause entre deux appels, en millisecondes.
	 */
	private static final long DELAI_POLL = 5000;

	private final Datas datas;
	private final MurDuSonBuilder builder;
	private final MurDuSonPersoBuilder persoBuilder;
	/**
	 * Last wall received, passed back to getMurDuSon on the next poll; it is replaced only when a
	 * non-null wall comes back.
	 */
	private MurDuSon mds;
	/**
	 * volatile so the polling thread sees stop() clear it; the loop runs only while this field
	 * still points to that thread.
	 */
	private volatile Thread thread;

	public MdsLoader(MurDuSonPagerFragment pager, Datas datas, int nbTopRows, int nbCols) {
		this.datas = datas;
		builder = new MurDuSonBuilder(nbCols);
		persoBuilder = new MurDuSonPersoBuilder(nbTopRows, nbCols);
	}

	public synchronized void start() {
		// Calling start() while a thread is set does nothing.
		if (thread == null) {
			thread = new Thread("MdsLoader") {
				@Override
				public void run() {
					// Checked on each turn: once stop() clears the field, or start() installs
					// another thread, this one leaves at the next test.
					while (thread == this) {
						poll();
						try {
							sleep(DELAI_POLL);
						} catch (InterruptedException e) {
							// The interrupt sent by stop() ends the thread during its sleep.
							return;
						}
					}
				}
			};
			thread.start();
		}
	}

	public synchronized void stop() {
		if (thread != null) {
			thread.interrupt();
			thread = null;
		}
	}

	private void poll() {
		MurDuSon nouveau = datas.getMurDuSon(mds);
		// null means no new wall, and the builders and listeners are left untouched.
		if (nouveau != null) {
			Log.d(TAG, "Nouveau mur du son " + nouveau.getId());
			mds = nouveau;
			// Each builder rebuilds its pending grid, then commit makes it visible; the event
			// tells the personal wall to refresh.
			builder.update(nouveau);
			builder.commit();
			persoBuilder.update(nouveau);
			persoBuilder.commit();
			Utils.events.post(new MdsPersoUpdatedEvent());
		}
	}

	/**
	 * Exécuté sur le thread de l'appelant.
	 */
	public void sendMessage(int code, String idArtiste) {
		switch (code) {
			case MSG_LOAD_ARTISTE:
				datas.loadArtiste(idArtiste);
				break;
			case MSG_LIST_TITRES_ARTISTE:
				datas.updateTitresArtiste(idArtiste);
				break;
		}
	}

	public void setNbCols(int nbCols) {
		builder.setNbCols(nbCols);
		persoBuilder.setNbCols(nbCols);
	}

	public void updateMdsPerso() {
		persoBuilder.reset();
		Utils.events.post(new MdsPersoUpdatedEvent());
	}

	public void resetPerso() {
		persoBuilder.reset();
	}

	public int getPersoSize() {
		return persoBuilder.getSize();
	}

	public MurDuSonBuilder getBuilder() {
		return builder;
	}

	public MurDuSonPersoBuilder getPersoBuilder() {
		return persoBuilder;
	}
}
