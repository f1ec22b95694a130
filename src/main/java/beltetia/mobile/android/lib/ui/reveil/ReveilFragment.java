/*
 * Lets the user set and toggle a wake-up alarm: a time in minutes since midnight and a radio
 * chosen in a carousel, both kept in Utils.config, where an alarm value of 0 means no alarm. Each
 * change writes the config and calls armerReveil, which turns the value into the next timestamp
 * and arms or cancels ReveilReceiver's timer. It then sends MSG_UPDATE so the handler redraws the
 * screen from the config. The screen has two states: setting, with the carousel and an editable
 * time, and armed, with the chosen radio's name and a help link.
 */
package beltetia.mobile.android.lib.ui.reveil;

import android.app.TimePickerDialog.OnTimeSetListener;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.daldalor.cardidroid.ui.utils.CardiHandler;
import com.squareup.otto.Subscribe;

import java.util.Calendar;
import java.util.Locale;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.datas.Radio;
import beltetia.mobile.android.lib.datas.RadiosDAO;
import beltetia.mobile.android.lib.datas.Streaming;
import beltetia.mobile.android.lib.events.ReveilExpireEvent;
import beltetia.mobile.android.lib.events.SlidingReadyEvent;
import beltetia.mobile.android.lib.ui.fragments.LesIndesFragment;
import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.CarrousselHelper;
import beltetia.mobile.android.lib.ui.murduson.widgets.carroussel.OnRadioListener;
import beltetia.mobile.android.lib.utils.LogUtils;
import beltetia.mobile.android.lib.utils.TrackingUtils;
import beltetia.mobile.android.lib.utils.Utils;

/**
 * Ecran du réveil
 *
 */

public class ReveilFragment extends LesIndesFragment implements OnTimeSetListener {

	private static final String TAG = LogUtils.getLogTag(ReveilFragment.class);
	
	private TextView viewHeure;
	private TextView viewMinute ;
	private TextView vousavezchoisiIntro;
	private TextView vousAvezChoisi;
	private ImageView vousAvezChoisiLogo;
	private View carrousselContainer;
	private CarrousselHelper carroussel;
	private Button btStopStart;
	private TextView txtAvertissement;
	private TextView btAide;

	/**
	 * Radio the alarm will play; it is resolved in onResume and each change is written through
	 * Utils.config.setAlarmRadioId.
	 */
	private String currentRadioId;

	private static final int MSG_UPDATE = 0;
	
	/**
	 * handleMessage does not check msg.what and rebuilds the whole screen from Utils.config, so
	 * any MSG_UPDATE sent after a config change brings the view in line.
	 */
	private CardiHandler<ReveilFragment> updateHandler = new CardiHandler<ReveilFragment>(this) {

		@Override
		public void handleMessage(Message msg, ReveilFragment pContext) {
			if (Utils.config.getAlarmValue() != 0) {
				// on affiche les minutes et les heures
				btStopStart.setText(R.string.reveil_Stop);
				// The value is shifted back one day (1440 minutes) before being split with floor
				// division (the shifted value is negative; Math.floorDiv needs API 24), and the
				// hour adds the 24 back. The intro string switches when the shifted value is below
				// -59, that is, when the stored value is under 1381.
				long lAlarm = Utils.config.getAlarmValue() - 60 * 24;
				// For a stored 450 (07:30), lAlarm is -990, below -59, so reveil_aujour_0 is used;
				// the hour is -1049/60 = -17, plus 24 gives 7, and the minute is (-30 + 60) % 60 =
				// 30, giving 07 and h30. For 1440, lAlarm is 0, so reveil_aujour_4 is used, and
				// the hour is -59/60 = 0, plus 24, modulo 24, which gives 0.
				String l_intro = getString((lAlarm < -59) ? R.string.reveil_aujour_0 : R.string.reveil_aujour_4);

				
				viewHeure.setText(l_intro + " " + String.format("%02d", ((lAlarm - 59) / 60 + 24) % 24));
				viewMinute.setText("h" + String.format("%02d", (lAlarm % 60 + 60) % 60) + " avec");
				txtAvertissement.setText(R.string.reveil_intro_1);

				carrousselContainer.setVisibility(View.GONE);
				btAide.setVisibility(View.VISIBLE);
				vousavezchoisiIntro.setVisibility(View.VISIBLE);
				vousAvezChoisi.setVisibility(View.VISIBLE);
				vousAvezChoisiLogo.setVisibility(View.VISIBLE);

				Radio l_Radio = Utils.datas.getRadioOrWebRadio(Utils.config.getAlarmRadioId());
				vousAvezChoisi.setText(l_Radio.getNom());

			} else {
				// on affiche la page du reglage
				btStopStart.setText(R.string.reveil_Start);

				// This branch only runs with a value of 0, so both fields read 00.
				long lAlarm = Utils.config.getAlarmValue();
				viewHeure.setText(String.format("%02d", lAlarm / 60));
				viewMinute.setText(String.format("%02d", lAlarm % 60));
				txtAvertissement.setText(R.string.reveil_intro);

				carrousselContainer.setVisibility(View.VISIBLE);
				btAide.setVisibility(View.GONE);
				vousavezchoisiIntro.setVisibility(View.GONE);
				vousAvezChoisi.setVisibility(View.GONE);
				vousAvezChoisiLogo.setVisibility(View.GONE);

			}
		}

	};
	
	/**
	 * Left-pads a one-digit number with a zero, e.g. 7 becomes 07; longer or negative values come
	 * back as Integer.toString gives them.
	 */
	private String format(int pValeur) {
		String l_Resultat = Integer.toString(pValeur);
		if (l_Resultat.length() < 2) {
			l_Resultat = "0" + l_Resultat;
		}
		return l_Resultat;
	}

	@Override
	public TrackingUtils.STREAMING_ECRAN getEstatStreamingEcran() {
		return TrackingUtils.STREAMING_ECRAN.Reveil;
	}

	@Override
	public String getTitle() {
		return getString(R.string.menu_services_reveil);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		trackPage("menu", "services", "reveil");
		View v = inflater.inflate(R.layout.reveil, container, false);
		btStopStart = (Button) v.findViewById(R.id.reveil_btStopStart);
		btStopStart.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Starting stores the current time of day in minutes, e.g. 07:30 gives 450. At
				// exactly 00:00 this stores 1440, since 0 reads as no alarm.
				if (Utils.config.getAlarmValue() == 0) {
					// on passe en reveil
					Calendar l_calendar = Calendar.getInstance(Locale.FRANCE);
					long lMinutes = (l_calendar.get(Calendar.HOUR_OF_DAY) * 60) + l_calendar.get(Calendar.MINUTE);
					Utils.config.setAlarmValue(lMinutes == 0 ? 24 * 60 : lMinutes);
				} else {
					// On passe en reglage
					Utils.config.setAlarmValue(0);
				}
				// armerReveil reads the value just written, so it must come after setAlarmValue;
				// when the value was reset to 0 the stored timestamp becomes 0 and the timer is
				// cancelled.
				armerReveil();
				// on demande la mise a jour
				updateHandler.sendEmptyMessage(MSG_UPDATE);
			}
		});

		v.findViewById(R.id.reveil_time).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The time is only editable in the setting state; while an alarm is armed a tap
				// does nothing.
				if (Utils.config.getAlarmValue() == 0) {
					showTimePickerDialog();
				}
			}
		});

		viewHeure = (TextView) v.findViewById(R.id.reveil_heure);
		viewMinute = (TextView) v.findViewById(R.id.reveil_minute);

		carrousselContainer = v.findViewById(R.id.reveil_carroussel);
		carroussel = new CarrousselHelper(carrousselContainer, new OnRadioListener() {
			@Override
			public void onRadioSelected(String radioId) {
				currentRadioId = radioId;
				Utils.config.setAlarmRadioId(currentRadioId);
				updateHandler.sendEmptyMessage(MSG_UPDATE);
			}

			@Override
			public void onOpenRadioSociale(String radioId) {
			}
		}) {
			// A radio is offered when it is vintage, when any of its streamings has a bitrate
			// above 0, or when it appears in the indes radio list and is a favorite or has
			// isFichierClasse set. For example, a radio that is not vintage, whose streamings all
			// report bitrate 0 and that is no favorite is hidden.
			public boolean isVisibleForRadio(String radioId) {

				Radio l_Radio = Utils.datas.getRadioOrWebRadio(radioId);
				RadiosDAO l_Radios = Utils.datas.getRadios();

				// Le réveil n'utilise le carroussel que pour la lecture en flux

				// OK si radio vintage
				if (l_Radio.isVintage())
					return true;

				// OK si radio possede au moins un streaming
				for(Streaming streaming : l_Radio.getStreamings())
					if(streaming.getBitrate() > 0){
						return true;
					}
				
				// Ok si radio favorite
				for (int i = 0; i < l_Radios.getIndesRadios().size(); i++) {
					if (l_Radios.getIndesRadios().get(i).getId().equals(radioId) && (l_Radios.getIndesRadios().get(i).isFavori() || l_Radios.getIndesRadios().get(i).isFichierClasse()))
						return true;
				}

				return false;
			}

			@Override
			public void onOpenGeoloc() {
				startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		};

		vousavezchoisiIntro = (TextView) v.findViewById(R.id.reveil_vousavezchoisiIntro);
		vousAvezChoisi = (TextView) v.findViewById(R.id.reveil_vousavezchoisi);
		vousAvezChoisiLogo = (ImageView) v.findViewById(R.id.reveil_vousAvezChoisiLogo);
		txtAvertissement = (TextView) v.findViewById(R.id.reveil_avertissement);

		btAide = (TextView) v.findViewById(R.id.reveil_aide);
		btAide.setPaintFlags(btAide.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		btAide.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ReveilDialog.show(getActivity());
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Falls back when the stored radio id is missing or no longer resolves: first to the
		// player's radio, then to the first radio of the list. It stores the result so that the
		// armed view can show its name.
		currentRadioId = Utils.config.getAlarmRadioId();
		Radio currentRadio = (currentRadioId != null) ? Utils.datas.getRadioOrWebRadio(currentRadioId) : null;
		
		if (currentRadio == null) {
			currentRadioId = Utils.player.getRadioId();
			if (currentRadioId == null) {
				currentRadioId = Utils.datas.getRadios().getRadios().get(0).getId();
			}
			Utils.config.setAlarmRadioId(currentRadioId);
			
		}		
		// Selects the resolved radio in the carousel before the redraw so that both show the same
		// radio.
		carroussel.updateSelected(currentRadioId);
		
		updateHandler.sendEmptyMessage(MSG_UPDATE);
	}

	@Override
	public void onTimeSet(TimePicker view, int pHeure, int pMinute) {
		// Stores minutes since midnight, e.g. 6:45 gives 405. Picking 00:00 stores 1440, since 0
		// means no alarm.
		Utils.config.setAlarmValue(pHeure * 60 + pMinute == 0 ? 24 * 60 : pHeure * 60 + pMinute);
		// Same order as the start button: value first, then armerReveil, then the redraw.
		armerReveil();
		updateHandler.sendEmptyMessage(MSG_UPDATE);
	}

	/**
	 * Calcule la prochaine échéance de l'heure choisie (0 si pas de réveil) et arme ou annule l'alarme.
	 */
	private void armerReveil() {
		long lValeur = Utils.config.getAlarmValue();
		Calendar l_calendar = Calendar.getInstance();
		l_calendar.set(Calendar.HOUR_OF_DAY, (int) (lValeur / 60));
		l_calendar.set(Calendar.MINUTE, (int) (lValeur % 60));
		l_calendar.set(Calendar.SECOND, 0);
		l_calendar.set(Calendar.MILLISECOND, 0);
		// With a value of 450 at 08:00, today's 07:30 is already past, so the alarm is set for
		// tomorrow at 07:30. For 1440, the lenient Calendar turns hour 24 into the next midnight.
		// For 0 a date is still computed, but the stored timestamp is 0, which makes
		// ReveilReceiver.updateTimer cancel the pending alarm instead of setting it.
		if (l_calendar.getTimeInMillis() <= System.currentTimeMillis()) {
			l_calendar.add(Calendar.DAY_OF_MONTH, 1);
		}
		Utils.config.setAlarmTimestamp(lValeur == 0 ? 0 : l_calendar.getTimeInMillis());
		ReveilReceiver.updateTimer(getActivity());
	}

	public void showTimePickerDialog() {
		long lValeur = Utils.config.getAlarmValue();
		// Prefills the picker from the stored value; the time tap only calls this in the setting
		// state, where that value is 0, so the picker then opens at 0:00.
		DialogFragment newFragment = new ReveilPickerFragment(this, (int) (lValeur / 60), (int) (lValeur % 60));
		newFragment.show(getFragmentManager(), "timePicker");
	}

	
	@Subscribe
	public void slidingMenuReadyAvailable(SlidingReadyEvent event) {

		// Si le menu est créé, on averti le slidmenu de ne pas prendre ses évenement tactile sur le carroussel
		if(event.getMenu() != null){
			event.getMenu().setIgnoredView((View) carrousselContainer.getParent());
		}
	}
	
	@Subscribe
	public void subscribeReveilExpireEvent(ReveilExpireEvent event){
		// ReveilService posts this when the alarm goes off; the redraw makes the screen reflect
		// the config at that point.
		updateHandler.sendEmptyMessage(MSG_UPDATE);
	}
}
