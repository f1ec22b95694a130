/*
 * Drives MainActivity under Robolectric against a local TestHost that serves canned JSON files by
 * name, and checks the artist home and page, the favourite artist, buying, sharing and the refused
 * social login. setUp registers the radios, department, top artists and purchase-link fixtures and
 * prepares a fresh process state. Each test may add more files before calling start, which builds
 * the activity and waits for its main fragment. Screens are read through texts, which flattens
 * visible TextViews into a pipe-separated string, and through the intents the activity or its
 * dialogs start, which nextStarted consumes one at a time. tearDown stops playback, then the host.
 */
package beltetia.mobile.android.lib.ui.artistes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.events.artistes.ArtisteOnAirChangedEvent;
import beltetia.mobile.android.lib.player.PlayerTest;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.titres.TitreBuyActivity;
import beltetia.mobile.android.lib.ui.utils.CheckBoxInAppNotif;
import beltetia.mobile.android.lib.utils.Datas;
import beltetia.mobile.android.lib.utils.IndesInitTest;
import beltetia.mobile.android.lib.utils.Utils;

/** Artists home and page, favourite artist, buying and sharing a title, through MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class ArtistesTest {

	/**
	 * Artist "7" fixture, served as searchArtiste.7.json: one title on air on radio 1 and one top
	 * title with a cover. Tests splice extra keys such as listConcert in by replacing the
	 * listTopTitres key, so that key must stay in the string.
	 */
	static final String SEPT = "{\"idArtiste\":\"7\",\"nomArtiste\":\"Sept\",\"biographie\":\"<p>Bio de Sept</p>\","
			+ "\"listOnAirTitres\":[{\"idTitre\":\"t1\",\"nomTitre\":\"Premier\",\"radioId\":\"1\",\"onAir\":true}],"
			+ "\"listTopTitres\":[{\"idTitre\":\"t2\",\"nomTitre\":\"Tube\",\"coverId\":\"c2\"}]}";

	/**
	 * The Robolectric application: installMessages fills its package manager, and the share test
	 * reads the sent photo through its content resolver.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private TestHost host;
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// miseEnAvant is inserted by plain text replacement before the genres key, so
		// PlayerTest.RADIOS must contain that key. achat.do.json carries one purchase link, which
		// buyOpensTheLinkElseTheStoreSearch deletes halfway through to reach the fallback.
		host = new TestHost().put("radios.json", PlayerTest.RADIOS.replace("\"genres\"", "\"miseEnAvant\":true,\"genres\""))
				.put("dept.json", "\"33\"")
				.put("topArtistes.json", "[{\"idArtiste\":\"7\",\"nomArtiste\":\"Sept\"},{\"idArtiste\":\"8\",\"nomArtiste\":\"Huit\"}]")
				.put("achat.do.json", "{\"liensAchat\":[{\"url\":\"http://localhost:8080/achat\"}]}");
		TestHost.playable(PlayerTest.HD);
		IndesInitTest.newProcess();
	}

	@After
	public void tearDown() throws Exception {
		// Playback stops before the host, because the super cover test starts the player against
		// the host's streams.
		Utils.player.playStop();
		host.stop();
	}

	private void start() {
		// setup() takes the activity through create, start and resume; the wait then covers the
		// main fragment view, which can appear after setup returns.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		TestHost.idleUntil(() -> main.findViewById(R.id.main_fragment) != null);
	}

	/**
	 * Depth-first walk that appends each visible TextView's trimmed text followed by "|". Only the
	 * TextView's own visibility is checked, so text inside a hidden parent still counts. Buttons
	 * and EditTexts are TextViews and are included. A row whose only visible text is "Messages"
	 * gives "Messages|".
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return v.getVisibility() == View.VISIBLE ? ((TextView) v).getText().toString().trim() + "|" : "";
		}
		StringBuilder s = new StringBuilder();
		// The instanceof test in the loop condition ends the loop at once for a plain View, so the
		// cast is never reached for a non-group.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			s.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return s.toString();
	}

	private String texts(int id) {
		View v = main.findViewById(id);
		// A missing view gives "" instead of failing, so idleUntil can poll before the fragment
		// has inflated it.
		return v == null ? "" : texts(v);
	}

	/**
	 * Registers a fake package labelled Messages whose activity accepts ACTION_SEND of text/plain
	 * in the default category. Only an app matching such a send intent is expected in the share
	 * chooser.
	 */
	private void installMessages() throws Exception {
		ComponentName messages = new ComponentName("org.example.messages", "org.example.messages.Envoi");
		PackageInfo pi = new PackageInfo();
		pi.packageName = messages.getPackageName();
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Messages";
		shadowOf(app.getPackageManager()).installPackage(pi);
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addCategory(Intent.CATEGORY_DEFAULT);
		send.addDataType("text/plain");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(messages);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(messages, send);
	}

	/** Picks Messages in the share chooser (after Facebook) and returns the send intent it started. */
	private Intent shareThroughMessages() {
		// The chooser row is built straight from the adapter with no convertView, so its label can
		// be checked before the click.
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareDroid_list);
		View row = apps.getAdapter().getView(1, null, apps);
		assertEquals("Messages|", texts(row));
		// Position and id 1 select the second entry, because the first entry belongs to the social
		// network.
		apps.performItemClick(row, 1, 1);
		Intent sent = nextStarted();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.messages", sent.getPackage());
		return sent;
	}

	/**
	 * peekNextStartedActivity leaves the intent queued while polling, and getNextStartedActivity
	 * then removes it, so successive calls return successive starts.
	 */
	private Intent nextStarted() {
		TestHost.idleUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** The home lists the top artists; a search offers the autocompleted ones. */
	@Test
	public void homeListsTopArtistsAndSearchOffersAutocompleted() throws Exception {
		// The file name carries the typed query, so the "ne" typed below is answered by this file.
		host.put("autocompletionArtiste.ne.json", "[{\"idArtiste\":\"9\",\"nomArtiste\":\"Neuf\"}]");
		start();
		main.findViewById(R.id.menu_btArtistes).performClick();
		// An exact match: the names follow the order of topArtistes.json, and a third entry would
		// break it.
		TestHost.idleUntil(() -> texts(R.id.artistes_top).equals("Sept|Huit|"));
		((EditText) main.findViewById(R.id.artistes_recherche)).setText("ne");
		TestHost.idleUntil(() -> texts(R.id.artistes_resultats).equals("Neuf|"));
	}

	/** A top artist's page shows its biography and titles, later the new titles on air; the favourite toggles. */
	@Test
	public void artistPageShowsBiographyAndTitlesThenRefreshesAndToggleFavourite() throws Exception {
		// Must be in place before start, since the page loads the artist by id 7 when it opens.
		host.put("searchArtiste.7.json", SEPT);
		start();
		main.findViewById(R.id.menu_btArtistes).performClick();
		TestHost.idleUntil(() -> texts(R.id.artistes_top).startsWith("Sept|"));
		((ViewGroup) main.findViewById(R.id.artistes_top)).getChildAt(0).performClick();
		TestHost.idleUntil(() -> texts(R.id.artiste_biographie).equals("Bio de Sept|"));
		// startsWith allows further visible text in the list after the title's name.
		assertTrue(texts(R.id.artiste_liste_onair).startsWith("Premier|"));
		assertTrue(texts(R.id.artiste_liste_toptitres).startsWith("Tube|"));

		// The live-titles file is registered before the event is posted, so the refresh reads
		// Nouveau instead of the first list.
		host.put("searchLiveTitreArtiste.7.json", "{\"idArtiste\":\"7\",\"listTitres\":[{\"idTitre\":\"t3\",\"nomTitre\":\"Nouveau\",\"radioId\":\"2\",\"onAir\":true}]}");
		Utils.events.post(new ArtisteOnAirChangedEvent()); // what the page's 30 s timer posts
		TestHost.idleUntil(() -> texts(R.id.artiste_liste_onair).startsWith("Nouveau|"));

		// Two clicks in a row: the first adds "7" to the favourites, and the second takes it out
		// again.
		main.findViewById(R.id.artiste_bouton_favori).performClick();
		assertTrue(Utils.config.getArtistesFavorisIds().contains("7"));
		main.findViewById(R.id.artiste_bouton_favori).performClick();
		assertFalse(Utils.config.getArtistesFavorisIds().contains("7"));

		// "Partager" sends the photo shown, through a content URI, with the name
		main.findViewById(R.id.artiste_partage).performClick();
		// The started intent is a chooser, and the real send intent sits in its EXTRA_INTENT.
		Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Sept", share.getStringExtra(Intent.EXTRA_TEXT));
		Uri photo = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content", photo.getScheme());
		// Decoding through the content resolver shows the URI can be read. A width equal to the
		// ImageView drawable's intrinsic width ties the sent file to the photo on screen.
		Bitmap sent = BitmapFactory.decodeStream(app.getContentResolver().openInputStream(photo));
		assertEquals(((ImageView) main.findViewById(R.id.artiste_photo)).getDrawable().getIntrinsicWidth(), sent.getWidth());
	}

	/** Buying a top title opens the service's link, else the store search. */
	@Test
	public void buyOpensTheLinkElseTheStoreSearch() throws Exception {
		host.put("searchArtiste.7.json", SEPT);
		start();
		// Opens the page directly, without going through the home list.
		ArtisteFicheFragment.openFicheArtiste(main, "7", null);
		TestHost.idleUntil(() -> main.findViewById(R.id.artiste_top_achat) != null);
		// First pass: the link from achat.do.json. After that file is deleted, the second pass
		// expects the store search URL followed by artist and title joined with "+", here
		// Sept+Tube.
		for (String url : new String[] { "http://localhost:8080/achat", Datas.AMAZON_SEARCH + "Sept+Tube" }) {
			main.findViewById(R.id.artiste_top_achat).performClick();
			Intent buy = nextStarted();
			assertEquals(TitreBuyActivity.class.getName(), buy.getComponent().getClassName());
			// Robolectric does not launch the intents the app starts, so TitreBuyActivity is built
			// by hand from the captured intent, and its own ACTION_VIEW is then read.
			TitreBuyActivity activity = Robolectric.buildActivity(TitreBuyActivity.class, buy).setup().get();
			TestHost.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
			Intent view = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals(url, view.getDataString());
			// Removing the fixture from the host directory leaves the next purchase request
			// without a link.
			new File(host.dir, "achat.do.json").delete();
		}
	}

	/** The super cover buys the current title through its link and shares it through the chosen app. */
	@Test
	public void superCoverBuysAndSharesTheCurrentTitle() throws Exception {
		// Metadata pulled for radio 1: title Titre by artist 7, with a cover.
		host.put("pull.1.json", "{\"radioId\":\"1\",\"mid\":\"m1\",\"artist\":\"Artiste\",\"title\":\"Titre\",\"coverId\":\"c1\",\"idArtiste\":\"7\"}");
		installMessages();
		start();
		Utils.player.setRadioId("1");
		Utils.player.playStart();
		// Waits for both the title and the purchase link, because the buy cover clicked next needs
		// the link.
		TestHost.idleUntil(() -> Utils.player.getMetadatas() != null && "Titre".equals(Utils.player.getMetadatas().getTitle())
				&& Utils.datas.getLienAchat() != null);

		main.findViewById(R.id.murduson_pochetteAchat).performClick();
		// Unlike the top title, the super cover's buy opens the link directly, with no
		// TitreBuyActivity in between.
		assertEquals("http://localhost:8080/achat", nextStarted().getDataString());

		main.findViewById(R.id.murduson_pochetteShare).performClick();
		// The text names the title, the artist and the radio's name from PlayerTest.RADIOS.
		assertTrue(shareThroughMessages().getStringExtra(Intent.EXTRA_TEXT).startsWith("J'écoute Titre de Artiste sur Radio Un."));
	}

	/** The menu shares the app and the radio; an added favourite offers its share, whose Facebook entry fails to log in. */
	@Test
	public void menuSharesAppAndRadioAndAFavouriteOffersItsShare() throws Exception {
		installMessages();
		start();
		Utils.player.setRadioId("1");
		// The handler is called with the menu view, without opening the menu first.
		main.onMenuItemClickAction(main.findViewById(R.id.menu_btPartageAppli));
		assertTrue(shareThroughMessages().getStringExtra(Intent.EXTRA_TEXT).startsWith("J'écoute les radios indépendantes avec l'application BelteTia. http"));
		main.onMenuItemClickAction(main.findViewById(R.id.menu_btPartageRadio));
		assertTrue(shareThroughMessages().getStringExtra(Intent.EXTRA_TEXT).startsWith("J'écoute Radio Un avec l'application BelteTia. http"));

		// A single tap both marks radio 1 as favourite and opens the share dialog, titled
		// share_favori_titre.
		main.findViewById(R.id.main_headerFavori).performClick();
		assertTrue(Utils.datas.isRadioFavorite("1"));
		assertEquals(main.getString(R.string.share_favori_titre) + "|", texts(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareDroid_titre)));
		ListView apps = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.shareDroid_list);
		// Position 0 is the social network entry; with no login it only shows the
		// share_fb_login_error toast.
		apps.performItemClick(null, 0, 0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(main.getString(R.string.share_fb_login_error)));
	}

	/** Facebook never logs in: the suggestion, once accepted, leaves live off; the menu toggle stays off with its error. */
	@Test
	public void facebookSuggestionAndToggleStayOffWithoutLogin() throws Exception {
		start();
		// The suggestion dialog appears by itself after start, with no tap.
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CheckBoxInAppNotif);
		Dialog suggestion = ShadowDialog.getLatestDialog();
		((CheckBox) suggestion.findViewById(android.R.id.checkbox)).setChecked(true);
		suggestion.findViewById(android.R.id.button1).performClick();
		assertTrue(Utils.config.isFBSuggested());
		assertFalse(Utils.fbUtils.isLiveEnabled());

		ViewGroup toggle = main.findViewById(R.id.menu_toggleFBConnect);
		// The second child being selected is the off state; the failed login shows an error toast
		// and leaves it selected.
		assertTrue(toggle.getChildAt(1).isSelected());
		toggle.getChildAt(0).performClick();
		assertEquals(main.getString(R.string.facebook_errorConnexion), ShadowToast.getTextOfLatestToast());
		assertTrue(toggle.getChildAt(1).isSelected());
	}

	/** The artist page's concert block lists the artist's concerts; a concert opens its agenda page. */
	@Test
	public void concertsListOpensAConcert() throws Exception {
		// listConcert is spliced in before listTopTitres, giving artist 7 one concert at Bordeaux.
		host.put("searchArtiste.7.json", SEPT.replace("\"listTopTitres\"", "\"listConcert\":[{\"dateDebut\":1800000000000,\"lieu\":\"Bordeaux\"}],\"listTopTitres\""));
		start();
		ArtisteFicheFragment.openFicheArtiste(main, "7", null);
		// The block exists before its data arrives, so the wait checks visibility as well as
		// presence.
		TestHost.idleUntil(() -> main.findViewById(R.id.artiste_concert_proche_agenda) != null
				&& main.findViewById(R.id.artiste_concert_proche_agenda).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.artiste_concert_proche_agenda).performClick();
		TestHost.idleUntil(() -> main.findViewById(R.id.artiste_liste_concerts) != null
				&& ((ListView) main.findViewById(R.id.artiste_liste_concerts)).getCount() == 1);
		ListView concerts = main.findViewById(R.id.artiste_liste_concerts);
		// A row shows the formatted date, then the place.
		assertEquals("15/01/2027|Bordeaux|", texts(concerts.getAdapter().getView(0, null, concerts)));
		concerts.performItemClick(null, 0, 0);
		// The agenda text joins the artist's name, a newline, the date, " - " and the place in a
		// single TextView.
		TestHost.idleUntil(() -> texts(R.id.agenda_texte).equals("Sept\n15/01/2027 - Bordeaux|"));
	}

	/** An artist that fails to load shows the error view; a tap retries. */
	@Test
	public void artistErrorViewRetries() throws Exception {
		// searchArtiste.7.json is not served yet, so the first load fails and the error view
		// shows.
		start();
		ArtisteFicheFragment.openFicheArtiste(main, "7", null);
		TestHost.idleUntil(() -> main.findViewById(R.id.artiste_erreur) != null && main.findViewById(R.id.artiste_erreur).getVisibility() == View.VISIBLE);
		// The file is added only after the error, so the tap below is what fetches it.
		host.put("searchArtiste.7.json", SEPT);
		main.findViewById(R.id.artiste_erreur).performClick();
		TestHost.idleUntil(() -> texts(R.id.artiste_biographie).equals("Bio de Sept|"));
	}

	/** With no title playing, sharing the title is refused with its message. */
	@Test
	public void shareWithoutMetadataIsRefused() throws Exception {
		// Nothing has been played, so the player has no metadata to share.
		start();
		main.findViewById(R.id.murduson_pochetteShare).performClick();
		assertEquals(main.getString(R.string.share_song_error), ShadowToast.getTextOfLatestToast());
		// The refusal happens before any share dialog is built.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
