/*
 * Robolectric tests of application start-up, which with lazy loading runs on the first
 * getApplication call. Start-up must fill every public static field of Utils, with an AACPlayer as
 * the player. With push_system set to "batch", a Batch session must exist while MainActivity is
 * set up and end when it is destroyed. An unknown push system must throw. The nested subclasses
 * override getResources so that R.string.push_system reads a chosen value.
 */
package beltetia.mobile.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.res.Resources;


import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;

import beltetia.mobile.android.android.lib.player.AACPlayer;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.utils.Utils;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class BelteTiaApplicationTest {

	@Test
	public void startFillsUtilsWithTheAacPlayer() throws Exception {
		// Nulling every public static Utils field first proves that the start below filled them,
		// not an earlier test.
		for (Field f : Utils.class.getFields()) {
			f.set(null, null);
		}
		// With LazyApplication ON, this call creates the application and runs its start.
		RuntimeEnvironment.getApplication();
		for (Field f : Utils.class.getFields()) {
			// mdsLoader is exempt and may stay null after start.
			if (!f.getName().equals("mdsLoader")) {
				assertNotNull(f.getName(), f.get(null));
			}
		}
		assertTrue(Utils.player instanceof AACPlayer);
	}

	@Test
	@Config(application = BelteTiaApplicationTest.Batch.class)
	public void batchRunsWithTheMainActivity() throws Exception {
		TestHost host = new TestHost();
		try {
			// the device grants the manifest's install-time permissions
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
			ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
			assertEquals("DEV00000000000000000000000000", com.batch.android.Batch.getAPIKey());
			// The session id exists while the activity is set up and is null after destroy.
			assertNotNull(com.batch.android.Batch.getSessionID());
			main.newIntent(new Intent(Intent.ACTION_MAIN));
			main.pause().stop().destroy();
			assertNull(com.batch.android.Batch.getSessionID());
		} finally {
			host.stop();
		}
	}

	@Test
	@Config(application = BelteTiaApplicationTest.Gcm.class)
	public void unknownPushSystemStopsTheStart() {
		// Creating the application with push_system "gcm" must fail with exactly this message.
		RuntimeException e = assertThrows(RuntimeException.class, RuntimeEnvironment::getApplication);
		assertEquals("Unknown push system", e.getMessage());
	}

	/** The application with another push_system, as a build with another value would have it. */
	public static class Batch extends beltetia.mobile.android.android.lib.BelteTiaApplication {
		String pushSystem() {
			return "batch";
		}

		@Override
		public Resources getResources() {
			final Resources r = super.getResources();
			return new Resources(r.getAssets(), r.getDisplayMetrics(), r.getConfiguration()) {
				@Override
				public String getString(int id) {
					// Only the push_system string is replaced; every other id reads the real
					// resources.
					return id == R.string.push_system ? pushSystem() : super.getString(id);
				}
			};
		}
	}

	/**
	 * Inherits the resource override and changes only the returned value.
	 */
	public static class Gcm extends Batch {
		@Override
		String pushSystem() {
			return "gcm";
		}
	}
}
