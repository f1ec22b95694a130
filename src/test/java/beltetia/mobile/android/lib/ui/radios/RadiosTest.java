/*
 * Drives MainActivity under Robolectric the way a user does: each test clicks a menu item through
 * onMenuItemClickAction, waits for the fragment at the top of the back stack to have a view, then
 * checks its widgets, the static player in Utils.player, the shadowed AlarmManager, or the
 * activities and services the app started. setUp resets IndesInit's static flags, serves RADIOS
 * and a configuration through a TestHost, builds the activity and waits until the radios menu item
 * exists. The helpers top, menu and liste form the shared navigation path that every screen test
 * goes through. tearDown stops playback and the host, because Utils keeps its state across tests.
 */
package beltetia.mobile.android.lib.ui.radios;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.PlayerTest;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.beltetia.BelteTiaFragment;
import beltetia.mobile.android.lib.ui.radiosociale.RadioSocialeFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilService;
import beltetia.mobile.android.lib.ui.timer.TimerFragment;
import beltetia.mobile.android.lib.ui.video.YoutubeFragment;
import beltetia.mobile.android.lib.ui.utils.LesIndesSchemeUtil;
import beltetia.mobile.android.lib.ui.webview.WebviewFragment;
import beltetia.mobile.android.lib.utils.IndesInitTest;
import beltetia.mobile.android.lib.utils.Utils;

/** The radio screens, opened from the menu of MainActivity as the user does. */
@RunWith(RobolectricTestRunner.class)
public class RadiosTest {

	/**
	 * Two radios, listed Un before Deux: id 1 "Radio Un" has a slogan, a Bordeaux frequency,
	 * ficheAutorisee and a 128 stream at PlayerTest.HD; id 2 "Radio Deux" has only a 64 stream at
	 * PlayerTest.DEUX. Tests rely on the name sort putting Deux first and on the frequency text
	 * "Bordeaux - 101.5".
	 */
	static final String RADIOS = "{\"radiosId\":\"r1\",\"radios\":["
			+ "{\"id\":\"1\",\"nom\":\"Radio Un\",\"slogan\":\"S\",\"description\":\"D\",\"miseEnAvant\":true,\"ficheAutorisee\":true,\"radioSociale\":true,\"genres\":[],"
			+ "\"frequences\":[{\"commune\":\"Bordeaux\",\"frequence\":\"101.5\"}],\"fluxNational\":{\"streamings\":[{\"url\":\"" + PlayerTest.HD + "\",\"bitrate\":128}]}},"
			+ "{\"id\":\"2\",\"nom\":\"Radio Deux\",\"miseEnAvant\":false,\"genres\":[],\"fluxNational\":{\"streamings\":[{\"url\":\"" + PlayerTest.DEUX + "\",\"bitrate\":64}]}}]}";

	/**
	 * Serves the JSON files the app asks for; tests add files to it with put before acting.
	 */
	private TestHost host;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the alarm test can recreate the activity; main is reassigned after that recreation.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Clears IndesInit's initOk and updating flags so start-up runs again, as in a new
		// process, instead of reusing an earlier test's state.
		IndesInitTest.newProcess();
		// The configuration's aLaUneHtml "<p>Une</p>" is what the à la une test later finds loaded
		// in its web view.
		host = new TestHost().put("radios.json", RADIOS).put("configuration.do.json", "{\"statusMsg\":\"OK\",\"aLaUneHtml\":\"<p>Une</p>\",\"aLaUneTitle\":\"Une\"}");
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		main = controller.get();
		// The menu can only be clicked once this item's view has been inflated.
		TestHost.idleUntil(() -> main.findViewById(R.id.menu_radios) != null);
	}

	@After
	public void tearDown() throws Exception {
		// Utils.player is static and outlives the test, so playback is stopped before the host
		// serving the stream goes away.
		Utils.player.playStop();
		host.stop();
	}

	private Fragment top() {
		FragmentManager fm = main.getSupportFragmentManager();
		// Looks up the fragment whose tag equals the name of the last back stack entry, so it
		// assumes screens are added with tag and back stack name equal; with an empty back stack
		// it returns null.
		return fm.getBackStackEntryCount() == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
	}

	@SuppressWarnings("unchecked")
	private <T extends Fragment> T menu(int item, Class<T> screen) {
		main.onMenuItemClickAction(main.findViewById(item));
		TestHost.idleUntil(() -> screen.isInstance(top()) && top().getView() != null);
		return (T) top();
	}

	/**
	 * Taps a row of the radios screen, whose view is a ListView, and returns the list it opens;
	 * the tests use row 0 for the catalogue of all radios and row 4 for the favourites.
	 */
	private RadiosListFragment liste(int position) {
		((ListView) menu(R.id.menu_radios, RadiosFragment.class).getView()).performItemClick(null, position, 0);
		TestHost.idleUntil(() -> top() instanceof RadiosListFragment && top().getView() != null);
		return (RadiosListFragment) top();
	}

	private static String text(View v, int id) {
		// Reads a TextView's text by id; findViewById returning null or a non-TextView makes the
		// test fail with an exception.
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The radios by name, sorted; a tap plays one. */
	@Test
	public void catalogueListsRadiosByNameAndATapPlays() {
		ListView radios = liste(0).getView().findViewById(R.id.radios_liste);
		// Both radios of RADIOS; sorted by name, "Radio Deux" comes before "Radio Un" ('D' < 'U')
		// although RADIOS lists Un first.
		assertEquals(2, radios.getCount());
		assertEquals("Radio Deux", radios.getItemAtPosition(0).toString());
		assertEquals("Radio Un", radios.getItemAtPosition(1).toString());
		// The stream must be playable before the tap, or the player would never reach STARTED; row
		// 0 is Radio Deux, id "2".
		TestHost.playable(PlayerTest.DEUX);
		radios.performItemClick(null, 0, 0);
		TestHost.idleUntil(() -> "2".equals(Utils.player.getRadioId()) && Utils.player.getStatus() == IPlayer.STATUS_STARTED);
	}

	/** The sheet from the catalogue's row button; its radio sociale lists the messages, a tap opens a link. */
	@Test
	public void sheetShowsFrequenciesTitlesAndRadioSociale() throws Exception {
		// archives.1.json gives radio 1's title history; radioSociale.do.json gives two messages
		// with nbNewMessages 2, only the first carrying a linkUrl.
		host.put("archives.1.json", "{\"artistesTitres\":[{\"artiste\":\"Artiste\",\"titre\":\"Titre\"}]}")
				.put("radioSociale.do.json", "{\"statusCode\":0,\"data\":{\"idRadio\":1,\"nbNewMessages\":2,\"messages\":["
						+ "{\"socialNetwork\":\"twitter\",\"authorName\":\"Un\",\"text\":\"Bonjour\",\"linkUrl\":\"http://localhost:8080/m1\",\"timestamp\":2},"
						+ "{\"socialNetwork\":\"facebook\",\"authorName\":\"Deux\",\"text\":\"Salut\",\"timestamp\":1}]}}");
		ListView radios = liste(0).getView().findViewById(R.id.radios_liste);
		// The adapter builds row 1 (Radio Un, id 1, the only radio with ficheAutorisee and
		// frequencies) without attaching it, and its fiche button is clicked directly.
		radios.getAdapter().getView(1, null, radios).findViewById(R.id.radios_liste_item_fiche).performClick();
		TestHost.idleUntil(() -> top() instanceof FicheRadioFragment && top().getView() != null);
		View fiche = top().getView();
		// Each frequency is shown as "commune - frequence".
		assertEquals("Bordeaux - 101.5", text(fiche, R.id.ficheradio_frequences));
		// The history and the radio sociale badge load on their own, so the test waits for the
		// history to show and the badge to read nbNewMessages.
		TestHost.idleUntil(() -> fiche.findViewById(R.id.ficheradio_liste_historique).getVisibility() == View.VISIBLE
				&& "2".equals(text(fiche, R.id.main_pastilleRadioSociale)));
		// A history row reads "titre - artiste", the reverse of the order of the archive's fields.
		assertEquals("Titre - Artiste", ((TextView) ((ViewGroup) fiche.findViewById(R.id.ficheradio_liste_historique)).getChildAt(0)).getText().toString());
		assertEquals(View.VISIBLE, fiche.findViewById(R.id.main_pastilleRadioSociale).getVisibility());

		fiche.findViewById(R.id.ficheradio_btn_radiosociale).performClick();
		TestHost.idleUntil(() -> top() instanceof RadioSocialeFragment && top().getView() != null);
		ListView messages = top().getView().findViewById(R.id.radio_sociale_list_messages);
		// The messages arrive after the screen shows, hence the wait for both.
		TestHost.idleUntil(() -> messages.getCount() == 2);
		View row = messages.getAdapter().getView(0, null, messages);
		assertEquals("Bonjour", text(row, R.id.radio_sociale_item_texte));
		// Tapping a message with a linkUrl starts an activity whose data is that link.
		row.performClick();
		assertEquals("http://localhost:8080/m1", shadowOf(main).getNextStartedActivity().getDataString());
	}

	/** The sleep timer armed from its screen stops playback when its alarm fires. */
	@Test
	public void timerStopsPlaybackWhenItsAlarmFires() throws Exception {
		TestHost.playable(PlayerTest.HD);
		// Radio 1 is started straight on the player, so the timer has something to stop.
		Utils.player.setRadioId("1");
		Utils.player.playStart();
		TestHost.idleUntil(() -> Utils.player.getStatus() == IPlayer.STATUS_STARTED);
		((ListView) menu(R.id.menu_btVeille, TimerFragment.class).getView().findViewById(R.id.timer_choix)).performItemClick(null, 1, 0);
		// Choice 1 of the timer list arms an alarm about 15 minutes ahead: trigger minus now
		// should be 900000 ms, within 5000 ms.
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals(15 * 60000L, alarm.triggerAtTime - System.currentTimeMillis(), 5000);
		// Sends the alarm's PendingIntent as AlarmManager would when it fires.
		alarm.operation.send();
		TestHost.idleUntil(() -> Utils.player.getStatus() == IPlayer.STATUS_STOPPED);
	}

	/** The alarm set for a time and a radio is armed and fires ReveilReceiver; switched off, it is cancelled. */
	@Test
	public void alarmIsArmedFiresAndSwitchedOffIsCancelled() throws Exception {
		View reveil = menu(R.id.menu_btReveil, ReveilFragment.class).getView();
		((AdapterView<?>) reveil.findViewById(R.id.carroussel_galleryAll)).performItemClick(null, Utils.datas.getRadiosIds().indexOf("2"), 0);
		// The carousel is tapped at the index of "2" in the radio ids, which makes radio 2 the
		// alarm's radio.
		assertEquals("2", Utils.config.getAlarmRadioId());
		// a first run shows 12:00 as set: switched off first, then set for 7:30
		reveil.findViewById(R.id.reveil_btStopStart).performClick();
		reveil.findViewById(R.id.reveil_time).performClick();
		// Tapping the time opens a TimePickerDialog once the main looper has run.
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof TimePickerDialog);
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(7, 30);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		// Only the minute of the day is compared: 7 * 60 + 30 = 450 from the trigger's local hour
		// and minute; the day is not checked.
		assertEquals(7 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		// A condition that is already true lets queued main-thread work run once before the labels
		// are read.
		TestHost.idleUntil(() -> true);
		// The label is split over two views: hour zero-padded in one ("Réveil à 07"), minutes in
		// the other ("h30 avec").
		assertEquals("Réveil à 07", ((TextView) reveil.findViewById(R.id.reveil_heure)).getText().toString());
		assertEquals("h30 avec", ((TextView) reveil.findViewById(R.id.reveil_minute)).getText().toString());
		// Clears earlier started services so the next one read is the one the fired alarm starts.
		shadowOf(app).clearStartedServices();
		alarms.peekNextScheduledAlarm().operation.send();
		TestHost.idleUntil(() -> true);
		// Firing the alarm ends with ReveilService started.
		assertEquals(ReveilService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		reveil.findViewById(R.id.reveil_btStopStart).performClick();
		// Switching off cancels the alarm, so none remains scheduled.
		assertNull(alarms.peekNextScheduledAlarm());

		// midnight is armed like any other time
		reveil.findViewById(R.id.reveil_time).performClick();
		// getLatestDialog returns the previous picker until a new one is shown, so the test waits
		// for a different dialog.
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != picker);
		TimePickerDialog minuit = (TimePickerDialog) ShadowDialog.getLatestDialog();
		minuit.updateTime(0, 0);
		minuit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		// Midnight gives 0 * 60 + 0 = 0, so it is armed for hour 0 and not skipped.
		assertEquals(0, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
		TestHost.idleUntil(() -> true);
		assertEquals("Réveil à 00", text(reveil, R.id.reveil_heure));

		// the picker rebuilt with the activity keeps its time and still arms the alarm
		reveil.findViewById(R.id.reveil_btStopStart).performClick();
		reveil.findViewById(R.id.reveil_time).performClick();
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != minuit);
		((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(6, 45);
		// Remembered so the dialog rebuilt after recreation can be told apart from this one.
		Dialog before = ShadowDialog.getLatestDialog();
		// Recreation destroys and rebuilds the activity; main points to the new one.
		main = controller.recreate().get();
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		at.setTimeInMillis(alarms.peekNextScheduledAlarm().triggerAtTime);
		// The rebuilt picker kept 6:45 although it was never confirmed before recreation: 6 * 60 +
		// 45 = 405.
		assertEquals(6 * 60 + 45, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
	}

	/** The FAQ page, the videos (the host's YouTube stand-in) and the presentation page's radios come from the host. */
	@Test
	public void faqVideosAndPresentationComeFromTheHost() throws Exception {
		// indes.json orders the ids "2" then "1"; "search" answers with one video titled "Clip".
		host.put("indes.json", "{\"radiosIds\":[\"2\",\"1\"]}").put("search", "{\"etag\":\"e\",\"items\":[{\"id\":{\"videoId\":\"v1\"},\"snippet\":{\"title\":\"Clip\",\"thumbnails\":"
				+ "{\"default\":{\"url\":\"http://localhost:8080/services/image?iid=1\"}}}}]}");
		WebView faq = (WebView) menu(R.id.menu_btFAQ, WebviewFragment.class).getView();
		// The FAQ is a URL load from the host's address, not data.
		assertEquals("http://localhost:8080/faq_android.html", shadowOf(faq).getLastLoadedUrl());
		// The video screen reuses the radios_liste id for its list.
		ListView videos = menu(R.id.menu_video, YoutubeFragment.class).getView().findViewById(R.id.radios_liste);
		TestHost.idleUntil(() -> videos.getCount() == 1);
		assertEquals("Clip", text(videos.getAdapter().getView(0, null, videos), R.id.youtube_item_titre));
		ListView indes = menu(R.id.menu_beltetia, BelteTiaFragment.class).getView().findViewById(R.id.radios_liste);
		TestHost.idleUntil(() -> indes.getCount() == 2);
		// The presentation list follows indes.json's order, not the name sort: "2" gives "Radio
		// Deux" at position 0.
		assertEquals("Radio Deux", indes.getItemAtPosition(0).toString());
	}

	/** À la une shows the configuration's html, a fiche à la une link the fiche, the legal notice its page; the suggestion mails its address. */
	@Test
	public void aLaUneFicheLegalNoticeAndSuggestion() throws Exception {
		host.put("ficheALaUne.do.json", "{\"ficheALaUne\":{\"titre\":\"Fiche\",\"contenu\":\"<p>Contenu</p>\"}}");
		WebView une = (WebView) menu(R.id.menu_btALaUne, WebviewFragment.class).getView();
		// À la une loads the configuration's aLaUneHtml as data with a base URL.
		assertEquals("<p>Une</p>", shadowOf(une).getLastLoadDataWithBaseURL().data);
		// A scheme link is handled as the app handles it; the fiche opens as a new web view screen
		// once ficheALaUne.do.json answers.
		LesIndesSchemeUtil.handle(main, "beltetia://ficheUne?idFiche=5");
		// Waits for a web view other than à la une's that has loaded data.
		TestHost.idleUntil(() -> top().getView() != une && shadowOf((WebView) top().getView()).getLastLoadDataWithBaseURL() != null);
		assertEquals("<p>Contenu</p>", shadowOf((WebView) top().getView()).getLastLoadDataWithBaseURL().data);
		assertEquals("Fiche", ((WebviewFragment) top()).getTitle());
		WebView cg = (WebView) menu(R.id.menu_btCG, WebviewFragment.class).getView();
		// The legal notice, unlike à la une, is loaded by URL.
		assertEquals("http://localhost:8080/mentionslegales", shadowOf(cg).getLastLoadedUrl());

		main.onMenuItemClickAction(main.findViewById(R.id.menu_btSuggestion));
		// The started intent wraps the mail in EXTRA_INTENT, as a chooser does.
		Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		// The first recipient is the address from R.string.suggestion_email.
		assertEquals(main.getString(R.string.suggestion_email), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	/** Empty favourites, videos and radio sociale show their messages. */
	@Test
	public void emptyListsShowTheirEmptyMessage() {
		View favoris = liste(4).getView();
		// No favourite is set in this test, so the favourites list shows its empty view.
		assertEquals(View.VISIBLE, favoris.findViewById(R.id.radios_liste_vide).getVisibility());
		View videos = menu(R.id.menu_video, YoutubeFragment.class).getView();
		// No "search" reply is served here, so the video list is empty and shows
		// R.string.videos_vide.
		assertEquals(main.getString(R.string.videos_vide), text(videos, R.id.radios_liste_vide));
		assertEquals(View.VISIBLE, videos.findViewById(R.id.radios_liste_vide).getVisibility());
		// Radio sociale is opened for radio 2 directly, with the fiche radio origin; no
		// radioSociale.do.json is served, so the no-content view shows.
		RadioSocialeFragment.openRadioSociale("2", RadioSocialeFragment.VALUE_ORIGIN_FICHERADIO);
		TestHost.idleUntil(() -> top() instanceof RadioSocialeFragment && top().getView() != null);
		assertEquals(View.VISIBLE, top().getView().findViewById(R.id.radio_sociale_no_content).getVisibility());
	}
}
