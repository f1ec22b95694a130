/*
 * Robolectric tests of the shared Utils.player against a local host serving two radios: radio 1
 * with a 128 and a 32 kbit stream, radio 2 with one 64 kbit stream, and now-playing data for radio
 * 1. Each test marks the URLs it wants playable. Others fail, and the failures are collected as
 * PlayerErrorEvents from the event bus.
 */
package beltetia.mobile.android.lib.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import beltetia.mobile.android.android.lib.player.AACPlayer;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.player.notifier.PlayerNotifierService;
import beltetia.mobile.android.lib.ui.reveil.ReveilReceiver;
import beltetia.mobile.android.lib.ui.reveil.ReveilService;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	public static final String HD = "http://localhost:8080/un-hd", BD = "http://localhost:8080/un-bd", DEUX = "http://localhost:8080/deux";
	/**
	 * Radio 1 lists its high-bitrate URL first and low-bitrate second, which the quality tests
	 * rely on. Radio 2 has a single URL.
	 */
	public static final String RADIOS = "{\"radiosId\":\"r1\",\"radios\":["
			+ "{\"id\":\"1\",\"nom\":\"Radio Un\",\"genres\":[],\"fluxNational\":{\"streamings\":[{\"url\":\"" + HD + "\",\"bitrate\":128},{\"url\":\"" + BD + "\",\"bitrate\":32}]}},"
			+ "{\"id\":\"2\",\"nom\":\"Radio Deux\",\"genres\":[],\"fluxNational\":{\"streamings\":[{\"url\":\"" + DEUX + "\",\"bitrate\":64}]}}]}";

	private TestHost host;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The player is application-wide, so tearDown stops it before the next test.
	 */
	private final IPlayer player = Utils.player;
	public final List<PlayerErrorEvent> errors = new ArrayList<>();

	/** The host serving the two radios, radio 1 playing "Titre" by "Artiste". */
	public static TestHost host() throws IOException {
		return new TestHost().put("radios.json", RADIOS)
				.put("pull.1.json", "{\"radioId\":\"1\",\"mid\":\"m1\",\"artist\":\"Artiste\",\"title\":\"Titre\"}");
	}

	@Before
	public void setUp() throws Exception {
		host = host();
		Utils.datas.updateRadios(true);
		Utils.events.register(this);
	}

	@After
	public void tearDown() throws Exception {
		player.playStop();
		host.stop();
	}

	@Subscribe
	public void onError(PlayerErrorEvent e) {
		errors.add(e);
	}

	/**
	 * Sets the radio, starts playback and waits for the given status, which is STATUS_STOPPED when
	 * the start should fail.
	 */
	private void play(String id, int status) {
		player.setRadioId(id);
		player.playStart();
		TestHost.idleUntil(() -> player.getStatus() == status);
	}

	@Test
	public void playsWithNowPlayingAndNotificationThenStops() {
		TestHost.playable(HD);
		assertTrue(player instanceof AACPlayer);
		player.setRadioId("1");
		player.playStart();
		TestHost.idleUntil(() -> player.getStatus() == IPlayer.STATUS_STARTED && "Titre".equals(player.getMetadatas().getTitle()));
		assertEquals("Artiste", player.getMetadatas().getArtist());
		assertEquals("1", Utils.config.getLastRadioId());

		Intent shown = null;
		// Drains every started-service intent and keeps the last one, used to create the notifier.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			shown = i;
		}
		// Started services are not run automatically, so the notifier is built from that intent by
		// hand.
		PlayerNotifierService service = Robolectric.buildService(PlayerNotifierService.class, shown).create().startCommand(0, 1).get();
		Notification n = shadowOf(service).getLastForegroundNotification();
		assertEquals("Radio Un - Une Acme Onde", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// The body is title - artist from pull.1.json.
		assertEquals("Titre - Artiste", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

		player.playStop();
		assertEquals(IPlayer.STATUS_STOPPED, player.getStatus());
		// Stopping playback also stops the notifier service.
		assertEquals(PlayerNotifierService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
	}

	@Test
	public void inADepartementARadioWithoutDepartementalFluxPlaysItsNationalFlux() {
		TestHost.playable(HD);
		Utils.datas.setDepartement(33);
		play("1", IPlayer.STATUS_STARTED);
		// With departement 33 set, a radio with only a national flux still plays its HD URL.
		assertEquals(HD, player.getCurrentUrl());
	}

	@Test
	public void mediaButtonToggles() {
		TestHost.playable(HD);
		player.setRadioId("1");
		Intent button = new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
				new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
		app.sendBroadcast(button);
		TestHost.idleUntil(() -> player.getStatus() == IPlayer.STATUS_STARTED);
		app.sendBroadcast(button);
		TestHost.idleUntil(() -> player.getStatus() == IPlayer.STATUS_STOPPED);
	}

	/**
	 * Sets an alarm one second in the past and schedules it. It fires the scheduled
	 * PendingIntent's intent at ReveilReceiver by hand, then creates ReveilService from the intent
	 * the receiver started.
	 */
	private void alarm(String radioId) {
		Utils.config.setAlarmRadioId(radioId);
		Utils.config.setAlarmTimestamp(System.currentTimeMillis() - 1000);
		ReveilReceiver.updateTimer(app);
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		new ReveilReceiver().onReceive(app, shadowOf(alarm.operation).getSavedIntent());
		Robolectric.buildService(ReveilService.class, shadowOf(app).getNextStartedService()).create();
	}

	@Test
	public void alarmPlaysItsRadioOrTheAlarmSound() {
		TestHost.playable(HD);
		// The alarm sound URL must be playable for the fallback in the second half.
		TestHost.playable("android.resource://" + app.getPackageName() + "/raw/alarm");
		alarm("1");
		TestHost.idleUntil(() -> player.getStatus() == IPlayer.STATUS_STARTED);
		assertEquals(HD, player.getCurrentUrl());
		// A fired alarm resets the stored timestamp to 0.
		assertEquals(0, Utils.config.getAlarmTimestamp());

		player.playStop();
		// Radio 2's URL is not playable, so the alarm ends on its sound.
		alarm("2");
		// the service waits for the stream off the main thread: the fallback sound comes later
		assertFalse(player.isPlayingAlarm());
		TestHost.idleUntil(() -> player.isPlayingAlarm() && player.getStatus() == IPlayer.STATUS_STARTED);
	}

	@Test
	public void qualityFallbackUnknownRadioAndFailingStream() {
		// Only BD is playable throughout, so HD quality must fail first and retry with BD.
		TestHost.playable(BD);
		Utils.config.setStreamQuality(Config.STREAM_QUALITY_BD);
		play("1", IPlayer.STATUS_STARTED);
		assertEquals(BD, player.getCurrentUrl());
		assertTrue(errors.isEmpty());
		player.playStop();

		Utils.config.setStreamQuality(Config.STREAM_QUALITY_HD);
		play("1", IPlayer.STATUS_STARTED);
		assertEquals(BD, player.getCurrentUrl());
		// The HD failure is reported with retryingBD set before BD plays.
		assertTrue(errors.get(0).isRetryingBD());

		// Radio 999 is not in the list: the player ends stopped, with an error that has no BD
		// retry.
		play("999", IPlayer.STATUS_STOPPED);
		assertFalse(errors.get(1).isRetryingBD());

		player.setRadioId("2");
		player.playStart();
		// Radio 2's only URL fails: a third error without retry, and the player stops.
		TestHost.idleUntil(() -> errors.size() == 3);
		assertFalse(errors.get(2).isRetryingBD());
		assertEquals(IPlayer.STATUS_STOPPED, player.getStatus());
	}
}
