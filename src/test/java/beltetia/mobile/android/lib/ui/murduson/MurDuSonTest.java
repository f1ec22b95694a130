/*
 * Drives the wall of covers and its personal version through MainActivity against a TestHost that
 * serves two radios, one web radio, one ambiance, one top artist and a first feed of five items.
 * Each test sets favourites in Config if it needs them; start(page) then stores the page to
 * reopen, runs IndesInit.init, builds the activity and waits until the loader has rows. Helpers
 * find resumed fragments across nested fragment managers, read a row's cover ids through its
 * adapter and tap cells in the editor's tabs. setUp clears Utils.mdsLoader, and tearDown stops the
 * loader, then the host.
 */
package beltetia.mobile.android.lib.ui.murduson;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.events.UpdateMdsEvent;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.ui.murduson.MurDuSonBuilder.MurItem;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoCreationFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoImportArtistesFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoModificationArtistesFragment;
import beltetia.mobile.android.lib.ui.murduson.perso.MurDuSonPersoModificationFragment;
import beltetia.mobile.android.lib.utils.Config;
import beltetia.mobile.android.lib.utils.IndesInit;
import beltetia.mobile.android.lib.utils.IndesInitTest;
import beltetia.mobile.android.lib.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class MurDuSonTest {

	/**
	 * Format arguments: the id, reused through %1$s in the name and the stream path, then
	 * webRadio. String.format(RADIO, 3, true) gives id "3", name "R3", stream path s3 and webRadio
	 * true.
	 */
	static final String RADIO = "{\"id\":\"%s\",\"nom\":\"R%1$s\",\"webRadio\":%s,\"miseEnAvant\":true,\"genres\":[],\"ambiances\":[],"
			+ "\"fluxNational\":{\"streamings\":[{\"url\":\"http://localhost:8080/s%1$s\",\"bitrate\":64}]}}";
	/**
	 * Arguments in order: cover number, radio id, artist id, position, ambiance ids, alternative
	 * radios.
	 */
	static final String ITEM = "{\"coverId\":\"c%s\",\"radioId\":\"%s\",\"idArtiste\":\"%s\",\"position\":%s,\"idAmbiancesArtiste\":[%s],\"alternativeRadios\":[%s]}";
	// c1: favourite radio, c2: favourite artist, c3: favourite ambiance, c4: favourite web radio (alternative), c5: none
	static final String ITEMS = String.join(",", item(1, "1", "x", "", ""), item(2, "2", "a2", "", ""), item(3, "2", "x", "\"amb\"", ""),
			item(4, "2", "x", "", "{\"id\":\"3\"}"), item(5, "2", "x", "", ""));

	TestHost host;
	MainActivity main;
	/**
	 * Counts the UpdateMdsEvent deliveries once the test registers itself on the event bus.
	 */
	int updates;
	/**
	 * Read once, when JUnit creates the test instance, before setUp runs.
	 */
	final Config config = Utils.config;

	static String item(int n, String radio, String artiste, String ambiances, String alternatives) {
		// The position is n - 1, so items 1 to 5 take positions 0 to 4. For example, item(4, "2",
		// "x", "", "{\"id\":\"3\"}") is cover c4 on radio 2 at position 3, with web radio 3 as its
		// alternative.
		return String.format(ITEM, n, radio, artiste, n - 1, ambiances, alternatives);
	}

	/** The device's music library: MediaStore's provider with one artist. */
	public static class Media extends ContentProvider {
		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection and selection: every query returns one ARTIST row, "Phone
		 * Artist", and the write methods change nothing.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Audio.Media.ARTIST });
			c.addRow(new Object[] { "Phone Artist" });
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void setUp() throws Exception {
		host = new TestHost().put("radios.json", "{\"radiosId\":\"r1\",\"radios\":[" + String.format(RADIO, 1, false) + "," + String.format(RADIO, 2, false)
				+ "],\"webRadios\":[" + String.format(RADIO, 3, true) + "]}")
				.put("ambiances.json", "{\"ambiances\":[{\"id\":\"amb\",\"code\":\"zen\"}]}")
				.put("topArtistes.json", "[{\"idArtiste\":\"a2\",\"nomArtiste\":\"Deux\"}]")
				.put("configuration.do.json", "{\"statusMsg\":\"OK\"}")
				.put("pull.0.json", "{\"id\":\"m1\",\"maxWidth\":8,\"items\":[" + ITEMS + "]}");
		IndesInitTest.newProcess();
		// Cleared, so the wait in start only passes for a loader built during this test.
		Utils.mdsLoader = null;
	}

	@After
	public void tearDown() throws Exception {
		// Assumes each test created a loader through start, otherwise this throws.
		Utils.mdsLoader.stop();
		host.stop();
	}

	/** Opens the wall as MainActivity does once the app's data is loaded (the cold start's splash thread races the lifecycle here). */
	void start(int page) {
		// Page 0 opens the main wall and page 1 the personal one, as the tests use them.
		config.setLastMdsOpened(page);
		assertTrue(IndesInit.init(RuntimeEnvironment.getApplication(), false));
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Waits for the loader's builder to hold rows, meaning the feed has been read.
		TestHost.idleUntil(() -> Utils.mdsLoader != null && Utils.mdsLoader.getBuilder().getTotalRows() > 0);
	}

	void favoris(String radios, String ambiances, String artistes) {
		// Each argument is a comma-separated list: "1,3" gives ["1", "3"]. The personal wall is
		// then marked as initialised.
		config.setRadioFavoritesIds(Arrays.asList(radios.split(",")));
		config.setAmbiancesFavoritesIds(Arrays.asList(ambiances.split(",")));
		config.setArtistesFavorisIds(Arrays.asList(artistes.split(",")));
		config.setMdspInitialized(true);
	}

	@SuppressWarnings("unchecked")
	<T extends Fragment> T shown(Class<T> type) {
		// Polls until a resumed instance exists anywhere in the fragment tree, then looks it up
		// again to return it; the cast matches find's isInstance test.
		TestHost.idleUntil(() -> find(main.getSupportFragmentManager().getFragments(), type) != null);
		return (T) find(main.getSupportFragmentManager().getFragments(), type);
	}

	static Fragment find(List<Fragment> fragments, Class<?> type) {
		for (Fragment f : fragments) {
			// Depth-first: a fragment of the type that is not resumed is skipped, but its children
			// are still searched. The first match in list order wins.
			Fragment found = type.isInstance(f) && f.isResumed() ? f : find(f.getChildFragmentManager().getFragments(), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The covers of a row of a wall, as its adapter lays them out. */
	static List<String> row(Fragment wall, int x) {
		// Row x is built through the adapter with no convertView; each child's tag is a MurItem,
		// and its coverId is collected in child order.
		AdapterView<?> lv = (AdapterView<?>) wall.getView().findViewById(R.id.murduson_lv);
		ViewGroup row = (ViewGroup) lv.getAdapter().getView(x, null, lv);
		List<String> ret = new ArrayList<>();
		for (int y = 0; y < row.getChildCount(); y++) {
			ret.add(((MurItem) row.getChildAt(y).getTag()).coverId);
		}
		return ret;
	}

	void click(View v, int id) {
		v.findViewById(id).performClick();
		// With an always-true condition, idleUntil's wait ends at its first check.
		TestHost.idleUntil(() -> true);
	}

	void tap(int id) {
		main.findViewById(id).performClick();
		TestHost.idleUntil(() -> true);
	}

	/** Taps the cell of the given id in the visible tab of the editor. */
	void tapCell(MurDuSonPersoModificationFragment editor, int tab, String id) {
		((ViewPager) editor.getView().findViewById(R.id.mdsperso_modif_pager)).setCurrentItem(tab);
		TestHost.idleUntil(() -> true);
		// After the tab switch, the shown page is the child fragment whose user-visible hint is
		// true; get() throws if no page is visible.
		Fragment page = editor.getChildFragmentManager().getFragments().stream().filter(f -> f.getUserVisibleHint()).findFirst().get();
		AdapterView<?> grid = (AdapterView<?>) page.getView().findViewById(R.id.mdsperso_modif_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			// Cells are matched on their tag, so id is a radio, ambiance or artist id, and each
			// matching cell is clicked.
			if (id.equals(cell.getTag())) {
				cell.performClick();
			}
		}
	}

	/** The wall lays out the covers of the feed, and a new feed adds its covers. */
	@Test
	public void wallShowsCoversAndANewFeedAddsCovers() throws Exception {
		start(0);
		MurDuSonFragment wall = shown(MurDuSonFragment.class);
		// Row 0 holds c1 to c4, and c5 starts row 1.
		assertEquals(Arrays.asList("c1", "c2", "c3", "c4"), row(wall, 0));
		assertEquals("c5", row(wall, 1).get(0));
		// The next pull is named after the current feed id m1. The new feed repeats the five items
		// and adds c6 at position 5, which lands second in row 1.
		host.put("pull.m1.json", "{\"id\":\"m2\",\"maxWidth\":8,\"items\":[" + ITEMS + "," + item(6, "1", "x", "", "") + "]}");
		TestHost.idleUntil(() -> "c6".equals(row(wall, 1).get(1)));
	}

	/** A cover tap plays its radio and shows the super cover. */
	@Test
	public void coverTapPlaysItsRadio() {
		// Stream s1 belongs to radio 1, which the first cover plays.
		TestHost.playable("http://localhost:8080/s1");
		start(0);
		MurDuSonFragment wall = shown(MurDuSonFragment.class);
		AdapterView<?> lv = (AdapterView<?>) wall.getView().findViewById(R.id.murduson_lv);
		((ViewGroup) lv.getAdapter().getView(0, null, lv)).getChildAt(0).performClick();
		TestHost.idleUntil(() -> Utils.player.getStatus() == IPlayer.STATUS_STARTED);
		assertEquals("1", Utils.player.getRadioId());
		assertEquals(View.VISIBLE, wall.getView().findViewById(R.id.murduson_supercover).getVisibility());
		assertEquals(View.VISIBLE, main.findViewById(R.id.murduson_pochetteFavori).getVisibility());
	}

	/** The personal wall puts first the covers of an artist (4), an ambiance (3), a radio (2), a web radio (1). */
	@Test
	public void personalWallRanksFavouritesFirst() {
		// Radios 1 and 3, ambiance amb and artist a2 match c1, c4 (through its alternative), c3
		// and c2; c5 matches none.
		favoris("1,3", "amb", "a2");
		start(1);
		MurDuSonPersoFragment perso = shown(MurDuSonPersoFragment.class);
		TestHost.idleUntil(() -> Utils.mdsLoader.getPersoSize() > 0);
		// Row 0 is ordered c2 (artist), c3 (ambiance), c1 (radio), c4 (web radio).
		assertEquals(Arrays.asList("c2", "c3", "c1", "c4"), row(perso, 0));
		assertEquals(View.GONE, perso.getView().findViewById(R.id.murduson_perso_vide_layer).getVisibility());
	}

	@Subscribe
	public void onUpdateMds(UpdateMdsEvent e) {
		// Called through the event bus only after the register call in the editor test.
		updates++;
	}

	/** The editor creates the personal wall with a radio and an artist, and the wall follows. */
	@Test
	public void editorSavesFavouritesAndThePersonalWallFollows() {
		start(1);
		MdsLoader first = Utils.mdsLoader;
		MurDuSonPersoFragment perso = shown(MurDuSonPersoFragment.class);
		// With no favourites, the not-initialised layer is shown.
		assertEquals(View.VISIBLE, perso.getView().findViewById(R.id.murduson_perso_sans_favori_layer).getVisibility());
		click(perso.getView(), R.id.murduson_perso_button_create);
		MurDuSonPersoModificationFragment editor = shown(MurDuSonPersoModificationFragment.class);
		// Tab 0 lists radios, so "1" selects radio 1; tab 3 lists artists, so "a2" selects artist
		// a2.
		tapCell(editor, 0, "1");
		tapCell(editor, 3, "a2");
		click(editor.getView(), R.id.murduson_perso_modif_valider);
		// Saving asks for confirmation; confirmation_oui accepts it.
		tap(R.id.confirmation_oui);
		click(shown(MurDuSonPersoCreationFragment.class).getView(), R.id.mdsperso_creation_voir);
		assertEquals(Arrays.asList("1"), Utils.datas.getRadiosFavoritesIds());
		assertEquals(Arrays.asList("a2"), config.getArtistesFavorisIds());
		MurDuSonPersoFragment after = shown(MurDuSonPersoFragment.class);
		TestHost.idleUntil(() -> Utils.mdsLoader.getPersoSize() > 0);
		// Only the first two cells are checked: c2 for the artist, then c1 for the radio.
		assertEquals(Arrays.asList("c2", "c1"), row(after, 0).subList(0, 2));
		assertEquals(View.GONE, after.getView().findViewById(R.id.murduson_perso_sans_favori_layer).getVisibility());
		// the wall built anew: only its own builder follows a new save
		assertNotSame(first, Utils.mdsLoader);
		// One more save after registration must post exactly one UpdateMdsEvent.
		Utils.events.register(this);
		Utils.datas.saveMyPerso(main);
		assertEquals(1, updates);
	}

	/** The phone's artists go to searchSonoriteArtiste, the artists that come back are offered, and a chosen one is saved. */
	@Test
	public void importOffersTheArtistsOfThePhone() throws Exception {
		// Swaps in the Media provider, so the import reads the one fake phone artist.
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		host.put("searchSonoriteArtiste.json", "{\"artistes\":[{\"idArtiste\":\"a2\",\"nomArtiste\":\"Deux\",\"nomClassement\":\"Deux\",\"idArtisteImage\":\"icon_default_artiste\"}]}");
		// a1 is already a favourite, so the import must append a2 after it.
		favoris("1", "amb", "a1");
		start(1);
		tap(R.id.murduson_perso_button_modifier);
		MurDuSonPersoModificationFragment editor = shown(MurDuSonPersoModificationFragment.class);
		((ViewPager) editor.getView().findViewById(R.id.mdsperso_modif_pager)).setCurrentItem(3);
		TestHost.idleUntil(() -> true);
		Fragment artistes = find(editor.getChildFragmentManager().getFragments(), MurDuSonPersoModificationArtistesFragment.class);
		click(artistes.getView(), R.id.mdsperso_bouton_import);
		MurDuSonPersoImportArtistesFragment offer = shown(MurDuSonPersoImportArtistesFragment.class);
		// The phone's artist name is sent in the request body of the searchSonoriteArtiste call.
		assertTrue(host.server.lastBody.contains("Phone Artist"));
		AdapterView<?> lv = (AdapterView<?>) offer.getView().findViewById(R.id.mdsperso_import_artistes_liste);
		assertEquals(1, lv.getAdapter().getCount());
		View first = lv.getAdapter().getView(0, null, lv);
		first.performClick();
		click(offer.getView(), R.id.mdsperso_import_valider);
		tap(R.id.confirmation_oui);
		// The chosen artist is added after the existing one, not in its place.
		assertEquals(Arrays.asList("a1", "a2"), config.getArtistesFavorisIds());
		// the editor shows again
		TestHost.idleUntil(() -> !offer.isAdded());
		FragmentManager fm = main.getSupportFragmentManager();
		// The top back stack entry is named after the editor's tag, so going back returns to the
		// editor.
		assertEquals(editor.getTag(), fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName());
	}

	/** Favourites that match no cover give the empty state; delete brings back the not-initialised one. */
	@Test
	public void emptyPersonalWallThenDelete() {
		// Ids that match no cover: the wall is initialised but empty.
		favoris("9", "zz", "zz");
		start(1);
		MurDuSonPersoFragment perso = shown(MurDuSonPersoFragment.class);
		TestHost.idleUntil(() -> perso.getView().findViewById(R.id.murduson_perso_vide_layer).getVisibility() == View.VISIBLE);
		click(perso.getView(), R.id.murduson_perso_button_edit);
		MurDuSonPersoModificationFragment editor = shown(MurDuSonPersoModificationFragment.class);
		// Delete also asks for confirmation.
		click(editor.getView(), R.id.murduson_perso_modif_supprimer);
		tap(R.id.confirmation_oui);
		MurDuSonPersoFragment after = shown(MurDuSonPersoFragment.class);
		// Deleting both resets the initialised flag and clears the favourite lists, so the
		// not-initialised layer is back.
		assertFalse(config.isMdspInitialized());
		assertTrue(config.getArtistesFavorisIds().isEmpty() && Utils.datas.getRadiosFavoritesIds().isEmpty());
		assertEquals(View.VISIBLE, after.getView().findViewById(R.id.murduson_perso_sans_favori_layer).getVisibility());
	}
}
