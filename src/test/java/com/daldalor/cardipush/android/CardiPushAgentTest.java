/*
 * Tests the push agent against a CardiPushServer on port 8081. It checks that a queued message is
 * shown in the CardiPushNotificationActivity popup after registration, that a read message is not
 * shown again, and that a push received in the background becomes a notification. LazyApplication
 * defers creating the application until RuntimeEnvironment.getApplication, so each setUp can put a
 * fresh agent into the singleton before the application configures it. Each test sends the agent
 * to the background when it ends.
 */
package com.daldalor.cardipush.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.util.ReflectionHelpers;

import beltetia.mobile.android.lib.TestHost;
import beltetia.mobile.android.lib.ui.MainActivity;
import stubs.CardiPushServer;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class CardiPushAgentTest {

	private TestHost host;
	private CardiPushServer server;
	private Application app;

	@Before
	public void startApplication() throws Exception {
		host = new TestHost();
		server = new CardiPushServer(8081);
		// a new process: the agent an earlier test's application configured stops and goes
		try {
			// In the first test no agent is configured yet and this throws IllegalStateException,
			// which is ignored.
			CardiPushAndroidAgent.get().setApplicationIsOnBackground();
		} catch (IllegalStateException notConfigured) {
		}
		// A fresh agent in the static instance field, so state from an earlier test's agent is not
		// reused.
		ReflectionHelpers.setStaticField(CardiPushAndroidAgent.class, "instance", new CardiPushAndroidAgent());
		// Creating the application here configures the fresh agent.
		app = RuntimeEnvironment.getApplication();
		// Tests start only after the agent's private initialised flag is set.
		TestHost.idleUntil(() -> ReflectionHelpers.<Boolean>getField(CardiPushAndroidAgent.get(), "initialised"));
	}

	@After
	public void stop() throws Exception {
		// Sent to the background before the server stops.
		CardiPushAndroidAgent.get().setApplicationIsOnBackground();
		server.stop();
		host.stop();
	}

	/** The next popup the app opens (the agent polls and delivers on its own threads), shown as the system shows it. */
	private CardiPushNotificationActivity nextPopup() {
		// A one-element array, so the lambda can store the intent it finds.
		Intent[] popup = new Intent[1];
		TestHost.idleUntil(() -> {
			// Each read removes the intent; started intents of other activities are passed over.
			Intent i = shadowOf(app).getNextStartedActivity();
			if (i != null && CardiPushNotificationActivity.class.getName().equals(i.getComponent().getClassName())) {
				popup[0] = i;
			}
			return popup[0] != null;
		});
		// The popup is built from the found intent, as the system would start it.
		return Robolectric.buildActivity(CardiPushNotificationActivity.class, popup[0]).setup().get();
	}

	private static String title(CardiPushNotificationActivity popup) {
		return ((TextView) popup.findViewById(R.id.cardipush_title)).getText().toString();
	}

	@Test
	public void registersThenShowsAGivenMessageInThePopup() throws Exception {
		server.add("{\"messageId\":\"m1\",\"shortTitle\":\"Concert\",\"shortText\":\"Ce soir\",\"sendType\":\"3\"}");
		Robolectric.buildActivity(MainActivity.class).setup();
		CardiPushNotificationActivity popup = nextPopup();
		assertEquals("Concert", title(popup));
		// The server recorded a registration containing this device's UUID.
		assertTrue(server.devices.toString().contains("\"uuid\":\"" + CardiPushAndroidAgent.get().getAgent().getDeviceUUID() + "\""));
	}

	@Test
	public void aMessageAlreadyReadIsNotShownTwice() throws Exception {
		server.add("{\"messageId\":\"m1\",\"shortTitle\":\"Premier\",\"sendType\":\"3\"}");
		Robolectric.buildActivity(MainActivity.class).setup();
		// Closing the popup marks m1 read; the next popup then shows m2, not m1.
		nextPopup().findViewById(R.id.cardipush_action_close).performClick();
		server.add("{\"messageId\":\"m2\",\"shortTitle\":\"Second\",\"sendType\":\"3\"}");
		assertEquals("Second", title(nextPopup()));
	}

	@Test
	public void aPushInTheBackgroundBecomesANotification() throws Exception {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
				.putExtra("payload", "{\"messageId\":\"m3\",\"shortTitle\":\"Hors appli\",\"shortText\":\"Bonjour\",\"sendType\":\"1\"}");
		// The push broadcast carries the message in its payload extra; sendType is "1" here, not
		// "3".
		app.sendBroadcast(push);
		shadowOf(Looper.getMainLooper()).idle();
		// the system runs the services the GCM receiver started (the registration, then this push)
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			Robolectric.buildService(CardiPushGCMService.class, i).create().startCommand(0, 1);
		}
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		TestHost.idleUntil(() -> shadowOf(nm).size() == 1);
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Hors appli", shadowOf(n).getContentTitle());
		// Tapping the notification opens the popup activity.
		assertEquals(CardiPushNotificationActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
