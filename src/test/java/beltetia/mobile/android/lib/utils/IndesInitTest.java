/*
 * Tests IndesInit and the loaders behind Utils.datas and Utils.config against files served by a
 * TestHost. The tests cover loading from the service and then from the disk cache, failure with no
 * radios, the département found from the device's location, migration of a v1 favourites file, the
 * freshness windows, the top artists retry, the refusal of bad envelopes, parser fallbacks and the
 * artist cache. setUp resets IndesInit's static flags, grants location permissions, simulates a
 * fixed GPS position and serves "33" as dept.json. newProcess is static and is reused by the other
 * test classes.
 */
package beltetia.mobile.android.lib.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.datas.MurDuSon;

@RunWith(RobolectricTestRunner.class)
public class IndesInitTest {

	/**
	 * One radio as JSON: id, name and miseEnAvant are filled by String.format, and miseEnAvant
	 * goes in raw, so a quoted string can replace the boolean. Every radio has genre pop and a
	 * departmental flux for dept 33, which matches dept.json.
	 */
	static final String RADIO = "{\"id\":\"%s\",\"nom\":\"%s\",\"miseEnAvant\":%s,\"genres\":[{\"code\":\"pop\",\"libelle\":\"Pop\"}],"
			+ "\"fluxDepartementaux\":[{\"dept\":33}]}";

	Application app;
	TestHost host;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		host = new TestHost();
		// Runs before the position is simulated, so each test starts with IndesInit unset.
		newProcess();
		// the device knows where it is
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		Location loc = new Location(LocationManager.GPS_PROVIDER);
		loc.setLatitude(44.84);
		loc.setLongitude(-0.58);
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(loc);
		host.put("dept.json", "\"33\"");
	}

	@After
	public void tearDown() throws Exception {
		host.stop();
	}

	/** A new process starts with IndesInit's state unset. */
	public static void newProcess() throws Exception {
		// Sets the private static booleans initOk and updating to false through reflection;
		// set(null, ...) works because they are static. If either field is renamed,
		// getDeclaredField throws NoSuchFieldException and every setUp using this fails.
		for (String name : new String[] { "initOk", "updating" }) {
			Field f = IndesInit.class.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, false);
		}
	}

	static String radios(String... radios) {
		// Wraps radio objects in the radios.json envelope with radiosId "r1"; with no arguments it
		// yields an empty radios array.
		return "{\"radiosId\":\"r1\",\"radios\":[" + String.join(",", radios) + "]}";
	}

	/** Radios and ambiances come from the service, then from the disk cache with no service. */
	@Test
	public void initLoadsFromServiceThenFromDiskCache() throws Exception {
		// Ambiance a1 has position 2 and a2 has position 1, so the ids come back sorted by
		// position as a2, a1.
		host.put("radios.json", radios(String.format(RADIO, "1", "Alpha", true), String.format(RADIO, "2", "Beta", false)))
				.put("ambiances.json", "{\"ambiances\":[{\"id\":\"a1\",\"code\":\"zen\",\"position\":2},{\"id\":\"a2\",\"code\":\"rock\",\"position\":1}]}")
				.put("topArtistes.json", "[{\"idArtiste\":\"9\"}]")
				.put("configuration.do.json", "{\"statusMsg\":\"OK\",\"aLaUneTitle\":\"Une\"}");
		// init returns true only when the radios were loaded.
		assertTrue(IndesInit.init(app, false));
		assertEquals(Arrays.asList("1", "2"), Utils.datas.getRadiosIds());
		assertEquals(Arrays.asList("a2", "a1"), Utils.datas.getAmbiancesIds());
		assertEquals(Arrays.asList("9"), Utils.datas.getTopArtistesIds());
		assertEquals("Une", Utils.config.getALaUneTitle());
		// Init also gives the player a current radio.
		assertNotNull(Utils.player.getRadioId());

		// A new TestHost with nothing put, newProcess and onCreate act as a restart with no
		// service; init must then succeed from what the first run cached on disk.
		host.stop();
		host = new TestHost();
		newProcess();
		app.onCreate();
		assertTrue(IndesInit.init(app, false));
		assertEquals(Arrays.asList("1", "2"), Utils.datas.getRadiosIds());
		assertEquals(2, Utils.datas.getAmbiances().size());
	}

	/** With no radio from the service, init fails. */
	@Test
	public void initFailsWithoutRadios() throws Exception {
		// An envelope with no radios array makes init fail and leaves isInitOk false.
		host.put("radios.json", "{\"radiosId\":\"r1\"}");
		assertFalse(IndesInit.init(app, false));
		assertFalse(IndesInit.isInitOk());
	}

	/** The location gives the département through /services/dept. */
	@Test
	public void locationGivesDepartement() throws Exception {
		host.put("radios.json", radios(String.format(RADIO, "1", "Alpha", true)));
		// Forced load of radio 1, whose dept 33 is needed for the geolocation check.
		Utils.datas.updateRadios(true);
		IndesInit.updateGeoloc(app);
		// updateGeoloc answers later; the département becomes 33 from dept.json, so radio 1 counts
		// as geolocalised through its fluxDepartementaux.
		TestHost.idleUntil(() -> Utils.datas.getDepartement() == 33);
		assertEquals(Arrays.asList("1"), Utils.datas.getRadiosGeoLocalisees());
	}

	/** A v1 favourites file becomes the favourite radio ids. */
	@Test
	public void v1FavouritesBecomeFavouriteIds() throws Exception {
		String json = "{\"array\":true,\"class\":\"java.lang.String\",\"data\":[{\"value\":\"12\"},{\"value\":\"7\"}]}";
		// The v1 file is the JSON's bytes inside a serialized byte[][], written under the cache
		// file name the migration reads.
		try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(app.getCacheDir(), "2_radio_favorites.v7.raw")))) {
			out.writeObject(new byte[][] {json.getBytes("UTF-8")});
		}
		// Cleared preferences mean the ids asserted can only come from the file.
		app.getSharedPreferences("indesprefs", Context.MODE_PRIVATE).edit().clear().commit();
		// Application start runs the migration; the ids keep the file's order, "12" then "7".
		app.onCreate();
		assertEquals(Arrays.asList("12", "7"), Utils.config.getRadiosFavoritesIds());
	}

	/** Radios (30 min), configuration (15 min) and top artists (12 h) are not asked again while fresh, unless forced. */
	@Test
	public void freshDataIsNotAskedAgain() throws Exception {
		host.put("radios.json", radios(String.format(RADIO, "1", "Alpha", true)))
				.put("configuration.do.json", "{\"statusMsg\":\"OK\",\"aLaUneTitle\":\"Une\"}")
				.put("topArtistes.json", "[{\"idArtiste\":\"9\"}]");
		Utils.datas.updateRadios(false);
		Utils.datas.updateConfig(false);
		Utils.datas.updateTopArtistes();
		// Every reply changes (radiosId becomes "r2", radio 2, title "Deux", artist 8) so any
		// refetch would show.
		host.put("radios.json", radios(String.format(RADIO, "2", "Beta", true)).replace("r1", "r2"))
				.put("configuration.do.json", "{\"statusMsg\":\"OK\",\"aLaUneTitle\":\"Deux\"}")
				.put("topArtistes.json", "[{\"idArtiste\":\"8\"}]");
		Utils.datas.updateRadios(false);
		Utils.datas.updateConfig(false);
		Utils.datas.updateTopArtistes();
		// Unforced updates within the windows kept the first values.
		assertEquals(Arrays.asList("1"), Utils.datas.getRadiosIds());
		assertEquals("Une", Utils.config.getALaUneTitle());
		assertEquals(Arrays.asList("9"), Utils.datas.getTopArtistesIds());
		// Forced updates ignore freshness; top artists have no forced call here.
		Utils.datas.updateRadios(true);
		Utils.datas.updateConfig(true);
		assertEquals(Arrays.asList("2"), Utils.datas.getRadiosIds());
		assertEquals("Deux", Utils.config.getALaUneTitle());
	}

	/** Top artists that failed are asked again 2 s later, thirty times at most. */
	@Test
	public void failedTopArtistsAreAskedAgainThirtyTimesAtMost() throws Exception {
		// Called with 30 while no file is served: this call fails and, as the 2.5 s check shows,
		// nothing asks again.
		Utils.datas.updateTopArtistes(30);
		host.put("topArtistes.json", "[{\"idArtiste\":\"9\"}]");
		Thread.sleep(2500);
		assertTrue(Utils.datas.getTopArtistesIds().isEmpty());
		// Removed so the default call below fails first and can only succeed through its retry.
		new File(host.dir, "topArtistes.json").delete();
		Utils.datas.updateTopArtistes();
		host.put("topArtistes.json", "[{\"idArtiste\":\"9\"}]");
		// The file put after the failure is picked up by the retry.
		TestHost.idleUntil(() -> Utils.datas.getTopArtistesIds().equals(Arrays.asList("9")));
	}

	/** A reply without status ok, data and type is refused, as is a missing one. */
	@Test
	public void errorEnvelopeIsRefused() throws Exception {
		// Four malformed envelopes (status ko, no status, no data, no type), then null for no
		// reply at all.
		for (String raw : new String[] {"{\"status\":\"ko\",\"type\":\"dept\",\"data\":\"33\"}",
				"{\"type\":\"dept\",\"data\":\"33\"}", "{\"status\":\"ok\",\"type\":\"dept\"}",
				"{\"status\":\"ok\",\"data\":\"33\"}", null}) {
			// Removes the well-formed reply from setUp, so only the raw envelope, or nothing, is
			// there.
			new File(host.dir, "dept.json").delete();
			if (raw != null) {
				host.put("dept.raw.json", raw);
			}
			try {
				Utils.datas.searchDepartment(44.84, -0.58);
				// fail throws an AssertionError, which the catch of Exception below does not
				// swallow; raw names the envelope that got through.
				fail(raw);
			} catch (Exception expected) {
			}
			new File(host.dir, "dept.raw.json").delete();
		}
	}

	/** Bad radios keep the cached ones; a wall reply without items keeps the shown wall's items. */
	@Test
	public void parsersOnMissingOrBadFields() throws Exception {
		host.put("radios.json", radios(String.format(RADIO, "1", "Alpha", true)));
		Utils.datas.updateRadios(true);
		// miseEnAvant as the string "peut-etre" instead of a boolean makes this radios reply bad;
		// the cached list ["1"] stays.
		host.put("radios.json", radios(String.format(RADIO, "2", "Beta", "\"peut-etre\"")));
		Utils.datas.updateRadios(true);
		assertEquals(Arrays.asList("1"), Utils.datas.getRadiosIds());

		host.put("pull.json", "{\"id\":\"5\",\"items\":[{}]}");
		// The first wall has id 5 and one empty item.
		MurDuSon mds = Utils.datas.getMurDuSon(null);
		host.put("pull.json", "{\"id\":\"6\"}");
		// A reply with no items keeps the items of the wall passed in (one), while with null
		// passed, items stay null.
		assertEquals(1, Utils.datas.getMurDuSon(mds).getItems().length);
		assertNull(Utils.datas.getMurDuSon(null).getItems());
	}

	/** A favourite artist once fetched is kept in the artist cache. */
	@Test
	public void favouriteArtistIsCached() throws Exception {
		host.put("searchArtiste.json", "{\"idArtiste\":\"5\",\"nomArtiste\":\"Cinq\"}");
		Utils.config.setArtistesFavorisIds(Arrays.asList("5"));
		// Each favourite artist id is fetched and the answer is stored in the artist cache.
		Utils.datas.updateArtistesFavoris();
		assertEquals("Cinq", Utils.datas.getCacheArtiste("5").getNomArtiste());
	}
}
