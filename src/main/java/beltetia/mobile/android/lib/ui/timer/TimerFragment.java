/*
 * Sleep timer screen: touching a delay stores it in config, sets or cancels an RTC wake-up alarm
 * for TimerReceiver, and refreshes the state line. updateEtat reads the expiry back from config,
 * so the screen shows the right state after recreation and after any ReveilUpdateEvent.
 */
package beltetia.mobile.android.lib.ui.timer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.otto.Subscribe;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilUpdateEvent;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Ecran de la mise en veille : la lecture s'arrête (TimerReceiver) après le délai choisi.
 */
public class TimerFragment extends LesIndesFragment {

	/** Délais proposés en minutes, dans l'ordre de R.array.timer_choix (0 = désactivée) */
	private static final int[] DELAIS = {0, 15, 30, 45, 60, 90, 120};

	private TextView etat;

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Autre;
	}

	@Override
	public String getTitle() {
		return getString(R.string.timer_titre);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackPage("menu", "services", "veille");
		View v = inflater.inflate(R.layout.timer, container, false);
		etat = (TextView) v.findViewById(R.id.timer_etat);
		ListView choix = (ListView) v.findViewById(R.id.timer_choix);
		choix.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.radios_item, getResources().getStringArray(R.array.timer_choix)));
		choix.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes DELAIS, so its order must match R.array.timer_choix.
				armer(DELAIS[position]);
			}
		});
		updateEtat();
		return v;
	}

	/** Arme (ou annule pour 0) l'arrêt de la lecture dans minutes minutes. */
	private void armer(int minutes) {
		Context ctx = getActivity();
		// The long factor avoids int overflow: 90 minutes gives now plus 5,400,000 ms. A delay of
		// 0 keeps expire at 0, which means off.
		long expire = minutes == 0 ? 0 : System.currentTimeMillis() + minutes * 60000L;
		Utils.config.setTimerValue(minutes);
		Utils.config.setTimerExpire(expire);
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
		// The request code and intent are the same each time, so cancel matches the alarm and a
		// new set replaces the earlier one.
		PendingIntent pi = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, TimerReceiver.class), PendingIntent.FLAG_IMMUTABLE);
		if (expire == 0) {
			am.cancel(pi);
		} else {
			// Uses wall-clock time and wakes the device if it is asleep.
			am.set(AlarmManager.RTC_WAKEUP, expire, pi);
		}
		updateEtat();
	}

	private void updateEtat() {
		long expire = Utils.config.getTimerExpire();
		// An expiry of 0 or one in the past shows as inactive.
		if (expire > System.currentTimeMillis()) {
			etat.setText(getString(R.string.timer_active, DateFormat.getTimeFormat(getActivity()).format(expire)));
		} else {
			etat.setText(R.string.timer_inactive);
		}
	}

	@Subscribe
	public void onReveilUpdateEvent(ReveilUpdateEvent event) {
		// Posting on the view runs updateEtat on the UI thread, whatever thread posted the event.
		etat.post(new Runnable() {
			@Override
			public void run() {
				updateEtat();
			}
		});
	}
}
