/*
 * Builds a one-message payload with the base parser and opens the notification activity on it
 * under Robolectric. It checks that the title and text views show the short form first, then the
 * long form of the same message once the more action is clicked.
 */
package com.daldalor.cardipush.android;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import com.daldalor.cardipush.client.CardiPushMessage;
import com.daldalor.cardipush.client.impl.base.CardiPushMessageBaseParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CardiPushNotificationActivityTest {

	@Test
	public void showsCampaignMessageThenLongFormOnMore() throws Exception {
		CardiPushMessage[] messages = new CardiPushMessageBaseParser().parseMessage("{\"messages\":[{\"messageId\":\"m1\","
				+ "\"shortTitle\":\"Concert\",\"shortText\":\"Ce soir\",\"longTitle\":\"Concert ce soir\","
				+ "\"longText\":\"Tous les details\",\"sendType\":\"3\"}]}");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardiPushNotificationActivity.class);
		intent.putExtra("message", messages[0]);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// setup() takes the activity through create, start, resume and becoming visible, so its
		// views exist before they are looked up.
		CardiPushNotificationActivity activity = Robolectric.buildActivity(CardiPushNotificationActivity.class, intent).setup().get();
		assertEquals("Concert", ((TextView) activity.findViewById(R.id.cardipush_title)).getText().toString());
		assertEquals("Ce soir", ((TextView) activity.findViewById(R.id.cardipush_text)).getText().toString());

		// performClick runs the click listener right away on this thread, so the same two views
		// can be read straight after for the long texts.
		activity.findViewById(R.id.cardipush_action_more).performClick();
		assertEquals("Concert ce soir", ((TextView) activity.findViewById(R.id.cardipush_title)).getText().toString());
		assertEquals("Tous les details", ((TextView) activity.findViewById(R.id.cardipush_text)).getText().toString());
	}
}
