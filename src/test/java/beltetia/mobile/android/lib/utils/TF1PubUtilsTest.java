/*
 * Tests the ad flow: an AdServer on port 8082 serves ad replies, and a TestHost serves stubs/data
 * plus a configuration with interstitialInterval 600 and tf1Enabled. Starting MainActivity plays a
 * radio after its preroll. A VAST ad plays its audio, shows its companion as a banner and hits its
 * tracking URLs, while an HTML ad shows as the banner. Other tests parse VAST through
 * loadPositions, count interstitials from log lines, check the interstitial's own web view and
 * dialog through a recording shadow, and check that disabling ads leaves the ad server uncalled.
 */
package beltetia.mobile.android.lib.utils;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWebView;

import com.appnexus.oas.mobilesdk.XInterstitialAdDialog;
import com.appnexus.oas.mobilesdk.adcontroller.adgenerator.XMraidJsInterface;
import com.appnexus.oas.mobilesdk.ui.adview.XBannerMraidView;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.ui.MainActivity;
import beltetia.mobile.android.lib.utils.TF1PubUtils.TF1Position;
import stubs.AdServer;

@RunWith(RobolectricTestRunner.class)
public class TF1PubUtilsTest {
	/**
	 * Path at which the preroll and banner replies are served in most tests.
	 */
	private static final String AD = "/RealMedia/ads/adstream_sx.ads/";

	private TestHost host;
	private AdServer ads;

	private static String vast(String duration, String mediaFile) {
		// VAST 2.0 with the given Duration (hh:mm:ss) and MediaFile; start and complete tracking
		// point at the ad server so ads.count sees them, and the companion's escaped HTML becomes
		// "<b>Pub</b>" once read.
		return "<VAST version=\"2.0\"><Ad><InLine><Creatives><Creative><Linear><Duration>" + duration + "</Duration><TrackingEvents>"
				+ "<Tracking event=\"start\">http://localhost:8082/t/start</Tracking><Tracking event=\"complete\">http://localhost:8082/t/complete</Tracking>"
				+ "</TrackingEvents><MediaFiles><MediaFile>" + mediaFile + "</MediaFile></MediaFiles></Linear></Creative>"
				+ "<Creative><CompanionAds><Companion><HTMLResource>&lt;b&gt;Pub&lt;/b&gt;</HTMLResource></Companion></CompanionAds></Creative></Creatives></InLine></Ad></VAST>";
	}

	@Before
	public void setUp() throws Exception {
		// each test is a new process: the start-up runs again
		IndesInitTest.newProcess();
		host = new TestHost(new File("stubs/data"));
		// Ads are enabled unless a test calls config(false) before starting the activity.
		config(true);
		ads = new AdServer(8082);
		TestHost.playable("http://localhost:8080/stream/1.mp3");
		// Both the radio stream and the ad audio must be playable for the player to start either.
		TestHost.playable("http://localhost:8082/ad.mp3");
	}

	private void config(boolean tf1Enabled) throws Exception {
		// Rewrites the served configuration; it must come before the activity starts to take
		// effect.
		host.put("configuration.do.json", "{\"statusMsg\":\"OK\",\"interstitialInterval\":600,\"tf1Enabled\":" + tf1Enabled + "}");
	}

	@After
	public void tearDown() throws Exception {
		ads.stop();
		host.stop();
	}

	// The workflow's autostart plays the last radio from the wall: the preroll is fetched first
	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	// The banner's web view, once the device has rendered its page: the HTML it shows
	private static String banner(MainActivity a) {
		// The banner container is filled only after the ad reply arrives, so the test waits for a
		// child.
		TestHost.idleUntil(() -> a.findViewById(R.id.pub_bandeau) != null && ((ViewGroup) a.findViewById(R.id.pub_bandeau)).getChildCount() > 0);
		ViewGroup banniere = a.findViewById(R.id.pub_bandeau);
		WebView wv = (WebView) banniere.getChildAt(0);
		// The shadowed WebView never finishes a load on its own, so the test calls onPageFinished
		// and only then checks the banner is visible.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		assertEquals(View.VISIBLE, banniere.getVisibility());
		return shadowOf(wv).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void vastAdPlaysItsAudioShowsItsBannerAndTracks() {
		ads.serve(AD, vast("00:00:15", "http://localhost:8082/ad.mp3"));
		MainActivity a = start();
		// The ad audio plays and its start was tracked once.
		TestHost.idleUntil(() -> Utils.player.isPlayingPub() && ads.count("/t/start") == 1);
		assertTrue(banner(a).contains("<b>Pub</b>"));
		assertEquals(0, ads.count("/t/complete"));
		// 11 minutes of main-looper time pass, well beyond the ad's 15 s, after which complete is
		// tracked and the radio plays.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
		TestHost.idleUntil(() -> ads.count("/t/complete") == 1 && Utils.player.isPlayingRadio());
	}

	@Test
	public void htmlAdShowsAsBanner() {
		// A reply that is not VAST is shown as the banner unchanged.
		ads.serve(AD, "<html><body>Pub</body></html>");
		MainActivity a = start();
		assertEquals("<html><body>Pub</body></html>", banner(a));
		TestHost.idleUntil(() -> Utils.player.isPlayingRadio());
	}

	@Test
	public void vastParserReadsDurationAndDropsAdWithoutMediaFile() {
		TF1PubUtils pubs = Utils.tf1PubUtils;
		ads.serve(AD, vast("00:01:05", ""));
		pubs.loadPositions(RuntimeEnvironment.getApplication(), TF1Position.MdsPreroll);
		// A VAST with an empty MediaFile leaves no ad for the position.
		assertNull(pubs.getPub(TF1Position.MdsPreroll));
		ads.serve(AD, vast("00:01:05", "http://localhost:8082/ad.mp3"));
		pubs.loadPositions(RuntimeEnvironment.getApplication(), TF1Position.MdsPreroll);
		// Duration 00:01:05 gives 0 * 3600 + 1 * 60 + 5 = 65 seconds.
		assertEquals(65, pubs.getPub(TF1Position.MdsPreroll).getAudioDuration());
		assertEquals("http://localhost:8082/ad.mp3", pubs.getPub(TF1Position.MdsPreroll).getAudioUrl());
	}

	private static long interstitiels() {
		// Counts the log lines under the ad tag that start with "XFP interstitial".
		return ShadowLog.getLogsForTag("BelteTia-TF1PubUtils").stream().filter(l -> l.msg.startsWith("XFP interstitial")).count();
	}

	@Test
	public void interstitialAtMostEveryInterval() {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		TestHost.idleUntil(() -> Utils.player.isPlayingRadio());
		// One interstitial at launch.
		assertEquals(1, interstitiels());
		// A pause and immediate resume, well within the interval, adds none.
		c.pause().resume();
		TestHost.idleUntil(() -> true);
		assertEquals(1, interstitiels());
	}

	// The device's web view: records the views that load a page, whose load the test then finishes
	@Implements(WebView.class)
	public static class ShadowLoadingWebView extends ShadowWebView {
		/**
		 * Static, so it gathers the views of every instance during a test.
		 */
		static final List<WebView> loaded = new ArrayList<WebView>();
		@RealObject
		WebView webView;

		@Implementation
		protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
			// Keeps the shadow's own behaviour, so getLastLoadDataWithBaseURL still works, then
			// records the view.
			super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
			loaded.add(webView);
		}
	}

	@Test
	@Config(shadows = ShadowLoadingWebView.class)
	public void interstitialShowsTheAdServedForItsPage() {
		// The interstitial's reply is a JSON list of ads with one text/html ad.
		ads.serve("/RealMedia/ads/adstream_jx.ads/0000/html5.localhost:8082.radio.MOB.ANDROID/@Frame1",
				"{\"Ad\":[{\"AdType\":\"text/html\",\"Text\":\"<b>Interstitiel</b>\"}]}");
		start();
		// The interstitial shows in an XBannerMraidView, found among the views that loaded data.
		TestHost.idleUntil(() -> ShadowLoadingWebView.loaded.stream().anyMatch(v -> v instanceof XBannerMraidView));
		WebView wv = ShadowLoadingWebView.loaded.stream().filter(v -> v instanceof XBannerMraidView).findFirst().get();
		String html = shadowOf(wv).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("<b>Interstitiel</b>"));
		// Finishes the load, then calls the JavaScript interface as the page's script would, with
		// the same HTML.
		shadowOf(wv).getWebViewClient().onPageFinished(wv, null);
		((XMraidJsInterface) shadowOf(wv).getJavascriptInterface("XMraidWebView")).htmlContentAfterLoading(html);
		TestHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof XInterstitialAdDialog && ShadowDialog.getLatestDialog().isShowing());
		// The web view's root is the dialog's decor view, so it is shown inside that dialog.
		assertSame(ShadowDialog.getLatestDialog().getWindow().getDecorView(), wv.getRootView());
	}

	@Test
	public void adsDisabledBySetting() throws Exception {
		config(false);
		ads.serve(AD, vast("00:00:15", "http://localhost:8082/ad.mp3"));
		start();
		TestHost.idleUntil(() -> Utils.player.isPlayingRadio());
		assertFalse(Utils.tf1PubUtils.isEnabled());
		assertEquals(0, interstitiels());
		// With ads disabled, no request reached the ad server at all.
		assertTrue(ads.calls.isEmpty());
	}
}
