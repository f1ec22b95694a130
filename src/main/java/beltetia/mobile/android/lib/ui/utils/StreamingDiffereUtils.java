/*
 * Starts playback of a radio's delayed news or weather stream on a background thread. It first
 * checks that the radio offers that flash and that its streaming metadata exists. The type chooses
 * the check: STREAMING_TYPE_METEO tests weather, and any other value tests news. When the check
 * fails, the user sees an error toast and start returns false.
 */
package beltetia.mobile.android.lib.ui.utils;

import android.content.Context;
import android.util.Log;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.StreamingDiffere;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.Utils;

public class StreamingDiffereUtils{

	private String purpose;
	private final String radioId;
	private final int type;
	public static final int STREAMING_TYPE_NEWS = 1;
	public static final int STREAMING_TYPE_METEO = 2;
	private Thread currentThread = null;
	private static final String TAG = LogUtils.getLogTag(StreamingDiffereUtils.class);


	public StreamingDiffereUtils(String radioId,int type) {
		this(null,radioId, type);
	}
	public StreamingDiffereUtils(String purpose,String radioId,int type) {
		this.purpose = purpose;
		this.radioId = radioId;
		this.type = type;
	}

	public boolean start(final Context context) {
		// Locking on the class serializes start calls across all instances; the lock covers the
		// checks and the thread launch, not the playback itself.
		synchronized (StreamingDiffereUtils.class) {
			StreamingDiffere streamingDiffere = Utils.datas.getStreamingDiffere(purpose, radioId, true);
			Radio currentRadio = Utils.datas.getRadioOrWebRadio(radioId);

			if (type == STREAMING_TYPE_METEO) {
				if (!currentRadio.hasFlashMeteo() || streamingDiffere == null
						|| streamingDiffere.getMeteoMetas() == null) {
						InAppNotif.doError(context, context.getString(R.string.menu_meteo_missing));

					return false;
				}
			} else {
				if (!currentRadio.hasFlashInfos() || streamingDiffere == null
						|| streamingDiffere.getInfosMetas() == null) {
					InAppNotif.doError(context, context.getString(R.string.menu_news_missing));

					return false;
				}
			}

			currentThread = new Thread() {

				public void run() {
					try {
						Utils.player.playStartStream(radioId, StreamingDiffereUtils.this.purpose, type);
					} catch (Throwable t) {
						Log.e(TAG, "", t);
					} finally {
						// le thread courant n'est plus actif
						if (currentThread == this) {
							currentThread = null;
						}
					}


				};
			};
			currentThread.start();
			return true;
		}
	}

}
