/*
 * Tests MainActivity against a local host serving a copy of stubs/data, with five stream URLs
 * playable. Each test starts as a fresh process through IndesInitTest.newProcess. Helpers launch
 * the activity, read the top back-stack fragment, wait for a radio to play and read the tutorial
 * image shown. Tests cover the wall and radio sheet, carousel, favourites, menu screens and
 * toggles, push and voice links, the error dialog, quitting, prehome, rating prompt, tutorial and
 * news bulletin.
 */
package beltetia.mobile.android.lib.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.ui.artistes.ArtistesAccueilFragment;
import beltetia.mobile.android.lib.ui.beltetia.BelteTiaFragment;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonPagerFragment;
import beltetia.mobile.android.lib.ui.murduson.NotationDialog;
import beltetia.mobile.android.lib.ui.prehome.PrehomeActivity;
import beltetia.mobile.android.lib.ui.radios.RadiosFragment;
import beltetia.mobile.android.lib.ui.reveil.ReveilFragment;
import beltetia.mobile.android.lib.ui.timer.TimerFragment;
import beltetia.mobile.android.lib.ui.utils.LesIndesSchemeUtil;
import beltetia.mobile.android.lib.ui.video.YoutubeFragment;
import beltetia.mobile.android.lib.ui.widgets.IndesDrawer;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.IndesInitTest;
import beltetia.mobile.android.lib.utils.Utils;

/** The program as its users start it: the launcher activity against the host stand-in serving stubs/data. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private TestHost host;
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void host() throws Exception {
		host = new TestHost(new File("stubs/data"));
		// Includes radio 2's low-bitrate stream and the news bulletin stream, both needed by later
		// tests.
		for (String id : new String[] {"1", "2", "2-bd", "3", "infos"}) {
			TestHost.playable("http://localhost:8080/stream/" + id + ".mp3");
		}
		// each test is a new process: the app's init starts afresh
		IndesInitTest.newProcess();
	}

	@After
	public void stop() throws Exception {
		host.stop();
	}

	/**
	 * launch returns as soon as setup runs. start also waits for a fragment on the back stack, so
	 * tests that expect no screen use launch.
	 */
	private MainActivity launch(Intent intent) {
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		return main = controller.get();
	}

	private MainActivity start(Intent intent) {
		launch(intent);
		TestHost.idleUntil(() -> top() != null);
		return main;
	}

	/**
	 * The visible screen is the fragment tagged with the last back-stack entry's name; this relies
	 * on each screen being added with that tag, and gives null before any entry.
	 */
	private Fragment top() {
		FragmentManager fm = main.getSupportFragmentManager();
		int n = fm.getBackStackEntryCount();
		return n == 0 ? null : fm.findFragmentByTag(fm.getBackStackEntryAt(n - 1).getName());
	}

	private void playing(String radioId) {
		TestHost.idleUntil(() -> radioId.equals(Utils.player.getRadioId()) && Utils.player.getStatus() == IPlayer.STATUS_STARTED);
	}

	private int tutorielPage() {
		View page = main.findViewById(R.id.main_tutoriel);
		ImageView image = (ImageView) page.findViewById(R.id.main_tutoriel_image);
		// Returns 0 when the overlay is not visible, otherwise the drawable id its image was
		// created from, for comparison with R.drawable.tutoriel_N.
		return page.getVisibility() != View.VISIBLE ? 0 : shadowOf(image.getDrawable()).getCreatedFromResId();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	@Test
	public void mainScreenShowsFeaturedRadioWallCarouselAndSheet() {
		start(null);
		assertTrue(top() instanceof MurDuSonPagerFragment);
		// Radio 1, Radio Soleil, plays without a tap. The carousel lists all three radios, and the
		// history and sheet fill in later, hence the wait.
		playing("1");
		assertEquals("Radio Soleil", text(R.id.main_header_title));
		assertEquals(3, ((Gallery) main.findViewById(R.id.carroussel_galleryAll)).getAdapter().getCount());
		TestHost.idleUntil(() -> "Artiste 1".equals(text(R.id.historique_artiste)));
		assertEquals("Le son du sud", text(R.id.ficheradio_slogan));
		assertTrue(text(R.id.ficheradio_frequences).contains("Marseille"));
	}

	@Test
	public void carouselTapPlaysThatRadio() {
		start(null);
		// by name: Ocean, Soleil, Vallee
		((Gallery) main.findViewById(R.id.carroussel_galleryAll)).performItemClick(null, 2, 0);
		// Position 2 is Radio Vallee, id 2, and the header follows the played radio.
		playing("2");
		TestHost.idleUntil(() -> "Radio Vallee".equals(text(R.id.main_header_title)));
	}

	@Test
	public void starAddsThenRemovesFavourite() {
		start(null);
		main.findViewById(R.id.main_headerFavori).performClick();
		// One idle round lets the click's posted work finish before the checks.
		TestHost.idleUntil(() -> true);
		assertTrue(Utils.datas.isRadioFavorite("1"));
		// The favourites carousel then holds that one radio.
		assertEquals(1, ((Gallery) main.findViewById(R.id.carroussel_galleryFav)).getAdapter().getCount());
		main.findViewById(R.id.main_headerFavori).performClick();
		TestHost.idleUntil(() -> true);
		assertFalse(Utils.datas.isRadioFavorite("1"));
	}

	@Test
	public void menuOpensEachRootScreen() {
		start(null);
		int[] items = {R.id.menu_radios, R.id.menu_btArtistes, R.id.menu_video, R.id.menu_beltetia, R.id.menu_btReveil,
				R.id.menu_btVeille, R.id.menu_murduson};
		Class<?>[] screens = {RadiosFragment.class, ArtistesAccueilFragment.class, YoutubeFragment.class, BelteTiaFragment.class,
				ReveilFragment.class, TimerFragment.class, MurDuSonPagerFragment.class};
		// The two arrays pair by index, so they must keep the same length and order; each screen
		// is awaited before the next click.
		for (int i = 0; i < items.length; i++) {
			main.findViewById(items[i]).performClick();
			Class<?> screen = screens[i];
			TestHost.idleUntil(() -> screen.isInstance(top()));
		}
	}

	@Test
	public void pushLinkOpensItsScreen() {
		start(new Intent(Intent.ACTION_MAIN).putExtra("push", "beltetia://Reveil"));
		TestHost.idleUntil(() -> top() instanceof ReveilFragment);
		// a radio link plays the radio on the wall and opens its sheet
		LesIndesSchemeUtil.handle(main, "beltetia://radio?id=2");
		playing("2");
		// The radio link switches playback and returns to the wall with the radio sheet drawer
		// open.
		TestHost.idleUntil(() -> top() instanceof MurDuSonPagerFragment && ((IndesDrawer) main.findViewById(R.id.main_fiche_radio_drawer)).isOpened());
	}

	@Test
	public void voiceQueryPlaysRadioNamed() {
		start(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "Vallee"));
		// The search query in the start intent plays the radio named Vallee, id 2.
		playing("2");
		// handled once: another radio chosen stays on after leaving and coming back
		((Gallery) main.findViewById(R.id.carroussel_galleryAll)).performItemClick(null, 1, 0);
		playing("1");
		controller.pause().resume();
		TestHost.idleUntil(() -> true);
		playing("1");
	}

	@Test
	public void noRadioShowsDialog() throws Exception {
		// An empty radio list makes start-up fail: the error dialog shows and no screen is pushed.
		host.put("radios.json", "{\"radios\":[]}");
		launch(null);
		TestHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("L'application a rencontré une erreur et doit fermer. Merci de déessayer ultérieurement.",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertNull(top());
	}

	@Test
	public void backWhilePlayingAsksBeforeQuitting() {
		start(null);
		playing("1");
		main.onBackPressed();
		// back first closes the first-run tutorial over the wall
		assertEquals(View.GONE, main.findViewById(R.id.main_tutoriel).getVisibility());
		main.onBackPressed();
		// The positive answer to the quit prompt keeps the app open.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestHost.idleUntil(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		// The negative answer finishes the activity, stops the player and kills the process.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TestHost.idleUntil(() -> main.isFinishing());
		assertEquals(IPlayer.STATUS_STOPPED, Utils.player.getStatus());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void prehomeShownOnce() throws Exception {
		// Prehome HTML in the configuration makes the launch start PrehomeActivity first. Coming
		// back shows the wall, and a later resume does not start it again.
		host.put("configuration.do.json", "{\"statusMsg\":\"OK\",\"prehomeHtml\":\"<p>Promo</p>\",\"prehomeBaseUrl\":\"http://localhost:8080/\"}");
		launch(null);
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		assertEquals(PrehomeActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		controller.pause().resume();
		TestHost.idleUntil(() -> top() instanceof MurDuSonPagerFragment);
		controller.pause().resume();
		TestHost.idleUntil(() -> true);
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void menuTogglesSetAutostartAndQualityThePlayerUses() throws Exception {
		start(null);
		playing("1");
		// OUI -> NON; AUTO HAUTE BASSE
		((ViewGroup) main.findViewById(R.id.menu_toggleAutostart)).getChildAt(0).performClick();
		((ViewGroup) main.findViewById(R.id.menu_toggleQualite)).getChildAt(2).performClick();
		// The first autostart child turns autostart off, and the third quality child maps to
		// STREAM_QUALITY_BD.
		assertFalse(Utils.config.isAutoStart());
		assertEquals(Config.STREAM_QUALITY_BD, Utils.config.getStreamQuality());
		((Gallery) main.findViewById(R.id.carroussel_galleryAll)).performItemClick(null, 2, 0);
		playing("2");
		// BD quality makes radio 2 play its -bd stream URL.
		assertEquals("http://localhost:8080/stream/2-bd.mp3", Utils.player.getCurrentUrl());
		// the next start (a new process) finds the player stopped and leaves it so; the menu shows NON and BASSE
		Utils.player.playStop();
		// Destroying the activity, marking a new process and rerunning onCreate replays a cold
		// start with the saved settings.
		controller.pause().stop().destroy();
		IndesInitTest.newProcess();
		RuntimeEnvironment.getApplication().onCreate();
		start(null);
		assertEquals(IPlayer.STATUS_STOPPED, Utils.player.getStatus());
		assertTrue(((ViewGroup) main.findViewById(R.id.menu_toggleAutostart)).getChildAt(1).isSelected());
		assertTrue(((ViewGroup) main.findViewById(R.id.menu_toggleQualite)).getChildAt(2).isSelected());
	}

	@Test
	public void ratingPromptOnceEnoughCoverClicksAndOpens() {
		// With 2 cover clicks no prompt shows; one more click and a resume bring it up.
		Utils.config.setNotationOuverturesAppli(5);
		Utils.config.setNotationClicsCovers(2);
		start(null);
		TestHost.idleUntil(() -> main.findViewById(R.id.murduson_lv) != null);
		assertFalse(ShadowDialog.getLatestDialog() instanceof NotationDialog);
		Utils.config.incrementNotationClicsCovers();
		controller.pause().resume();
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof NotationDialog);
		// The later button closes the dialog and resets the cover-click counter to 0.
		ShadowDialog.getLatestDialog().findViewById(R.id.notation_plus_tard).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, Utils.config.getNotationClicsCovers());
	}

	@Test
	public void tutorialShowsOnFirstStartThenChainsItsPersoPages() {
		start(null);
		// The first start shows page 0. Tapping it closes the overlay, and reopening the wall
		// shows no page.
		TestHost.idleUntil(() -> tutorielPage() == R.drawable.tutoriel_0);
		main.findViewById(R.id.main_tutoriel_image).performClick();
		main.findViewById(R.id.menu_murduson).performClick();
		TestHost.idleUntil(() -> true);
		assertEquals(0, tutorielPage());
		// a favourite and the personal wall set up: the wall shows its pages 4 then 5
		main.findViewById(R.id.main_headerFavori).performClick();
		Utils.config.setMdspInitialized(true);
		main.findViewById(R.id.menu_murduson).performClick();
		TestHost.idleUntil(() -> tutorielPage() == R.drawable.tutoriel_4);
		main.findViewById(R.id.main_tutoriel_image).performClick();
		TestHost.idleUntil(() -> tutorielPage() == R.drawable.tutoriel_5);
		main.findViewById(R.id.main_tutoriel_image).performClick();
		TestHost.idleUntil(() -> tutorielPage() == 0);
	}

	@Test
	public void flashInfosPlaysTheBulletinThenTheRadio() {
		start(null);
		playing("1");
		View infos = main.findViewById(R.id.main_headerInfos);
		TestHost.idleUntil(() -> infos.getVisibility() == View.VISIBLE && main.findViewById(R.id.main_headerMeteo).getVisibility() == View.VISIBLE);
		infos.performClick();
		// The bulletin replaces the radio: isPlayingInfo holds and the current URL is the infos
		// stream.
		TestHost.idleUntil(() -> Utils.player.isPlayingInfo() && Utils.player.getStatus() == IPlayer.STATUS_STARTED);
		assertEquals("http://localhost:8080/stream/infos.mp3", Utils.player.getCurrentUrl());
		// Advancing the main looper clock by 11 minutes brings playback back to radio 1, playing
		// as a radio.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		playing("1");
		assertTrue(Utils.player.isPlayingRadio());
	}
}
