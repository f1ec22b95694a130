/*
 * Drives IndesBrowserService as a car head unit would. A MediaBrowser bound to the service lists
 * the browse tree, and the session callback, read from the service's mCallback field, receives
 * play, skip, search and custom actions. Setup loads two radios, marks radio 2 favourite and makes
 * radio 1's first stream playable.
 */
package beltetia.mobile.android.lib.auto;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.browse.MediaBrowser;
import android.media.browse.MediaBrowser.MediaItem;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.service.media.MediaBrowserService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.player.IPlayer;
import beltetia.mobile.android.lib.player.PlayerTest;
import beltetia.mobile.android.lib.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class IndesBrowserServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private TestHost host;
	private IndesBrowserService service;
	private MediaBrowser browser;
	private MediaSession.Callback session;

	@Before
	public void setUp() throws Exception {
		host = PlayerTest.host();
		Utils.datas.updateRadios(true);
		Utils.datas.setRadioFavorite("2", true);
		TestHost.playable(PlayerTest.HD);
		Intent intent = new Intent(MediaBrowserService.SERVICE_INTERFACE);
		service = Robolectric.buildService(IndesBrowserService.class, intent).create().get();
		ComponentName cn = new ComponentName(app, IndesBrowserService.class);
		// Robolectric has no real binding, so the service's binder is registered for its component
		// before connect.
		shadowOf(app).setComponentNameAndServiceForBindService(cn, service.onBind(intent));
		browser = new MediaBrowser(app, cn, new MediaBrowser.ConnectionCallback() {}, null);
		browser.connect();
		// connect completes through looper callbacks, so the looper runs until the browser reports
		// connected.
		TestHost.idleUntil(browser::isConnected);
		// the head unit's commands reach the session's callback
		session = ReflectionHelpers.getField(service, "mCallback");
	}

	@After
	public void tearDown() throws Exception {
		Utils.player.playStop();
		host.stop();
	}

	/**
	 * Returns a node's children as id=title. The empty string appended after each load marks
	 * completion, even for a node with no children, and subList drops it. Example: FAVORIS yields
	 * [ID_PREFIX_RADIO_2=Radio Deux, ""] and returns the first item.
	 */
	private List<String> children(String parentId) {
		List<String> ret = new ArrayList<>();
		browser.subscribe(parentId, new MediaBrowser.SubscriptionCallback() {
			@Override
			public void onChildrenLoaded(String id, List<MediaItem> items) {
				for (MediaItem i : items) {
					ret.add(i.getMediaId() + "=" + i.getDescription().getTitle());
				}
				ret.add("");
			}
		});
		TestHost.idleUntil(() -> !ret.isEmpty());
		return ret.subList(0, ret.size() - 1);
	}

	@Test
	public void browsesAndPlaysRadios() {
		assertEquals("ROOT", browser.getRoot());
		assertEquals(Arrays.asList("TOP=Top du moment", "RANDOM=Tous les titres", "RECENTS=10 dernières radios écoutées",
				"AUTOUR=Autour de moi", "FAVORIS=Radios favorites"), children("ROOT"));
		assertEquals(Arrays.asList("ID_PREFIX_RADIO_2=Radio Deux"), children("FAVORIS"));

		session.onPlayFromMediaId("ID_PREFIX_RADIO_1", null);
		// Playback starts asynchronously, so the wait covers both the start and the media title,
		// built as title - artist with the radio name as artist.
		TestHost.idleUntil(() -> Utils.player.getStatus() == IPlayer.STATUS_STARTED && "Titre - Artiste".equals(service.getCurrentMedia().getTitle()));
		assertEquals("1", Utils.player.getRadioId());
		assertEquals("Radio Un", service.getCurrentMedia().getArtist());

		session.onPlayFromSearch("deux", new Bundle());
		// The query "deux" selects radio 2, named Radio Deux.
		TestHost.idleUntil(() -> "2".equals(Utils.player.getRadioId()));
	}

	@Test
	public void skipsPastTheEndFavouriteTogglesAndUnmatchedQueryKeepsRadio() {
		// all radios in name order: 2 "Radio Deux", 1 "Radio Un"
		session.onPlayFromMediaId("ID_PREFIX_RADIO_1", null);
		TestHost.idleUntil(() -> Utils.player.getStatus() == IPlayer.STATUS_STARTED);

		// Radio 1 is last in name order, so next goes past the end to radio 2, the first; previous
		// then comes back to radio 1.
		session.onSkipToNext();
		TestHost.idleUntil(() -> "2".equals(Utils.player.getRadioId()));
		session.onSkipToPrevious();
		TestHost.idleUntil(() -> "1".equals(Utils.player.getRadioId()));

		session.onCustomAction("ACTION_FAVORI", null);
		// ACTION_FAVORI toggles the playing radio 1, appended after favourite 2; the second call
		// removes it.
		assertEquals(Arrays.asList("2", "1"), Utils.config.getRadiosFavoritesIds());
		session.onCustomAction("ACTION_FAVORI", null);
		assertEquals(Arrays.asList("2"), Utils.config.getRadiosFavoritesIds());

		session.onPlayFromSearch("aucune", new Bundle());
		// A query matching no radio keeps radio 1 as the current stream.
		assertEquals("1", service.getCurrentMedia().getStreamId());
	}
}
