/*
 * Posts an Android system notification for one campaign message. It picks a drawable named after
 * the message's template shortcut, or falls back to the application icon. It wraps the message in
 * an intent that opens CardiPushNotificationActivity. The notification shows either a custom
 * RemoteViews layout or the builder's standard title and text fields.
 */
package com.daldalor.cardipush.android;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.daldalor.cardipush.client.CardiPushCampaignMessage;

public class CardiPushNotificationUtils {

	private static final String TAG = "CardiPushNotificationUtils";

	/**
	 * Looks up a drawable named cardipush_notification_icon_ plus the shortcut in the calling
	 * package. Returns -1 when no such drawable exists or the lookup throws, and notify then uses
	 * the application icon.
	 */
	protected int getIconId(Context ctx, String templateShortcut) {
		int resId = -1;
		try {
			// Try with template shortcut
			resId = ctx.getResources().getIdentifier(
					"cardipush_notification_icon_" + templateShortcut, "drawable", ctx.getPackageName());
		} catch (Throwable t) {
			Log.e(TAG, "Error while trying to resolve a custom icon for template " + templateShortcut, t);
			return -1;
		}

		// getIdentifier yields 0 for an unknown name, so only a positive id counts as found.
		if (resId > 0)
			return resId;

		return -1;
	}

	public void notify(Context ctx, CardiPushCampaignMessage msg) {
		NotificationManager notificationManager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		// The current time in milliseconds, cast to int, is both the notification id and the
		// PendingIntent request code. The cast keeps only the low 32 bits, so the value may be
		// negative.
		int id = (int) System.currentTimeMillis();

		// find eventual custom icon
		int iconId = getIconId(ctx, msg.getTemplateShortcut());
		if (iconId == -1)
			iconId = ctx.getApplicationInfo().icon;

		Intent toOpen = new Intent(ctx, CardiPushNotificationActivity.class);
		toOpen.putExtra("message", msg);
		toOpen.putExtra("long", true);
		toOpen.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TASK);

		// The notification id serves as request code, so each notification keeps its own PendingIntent
		// whose extras hold its own message.
		PendingIntent pendingToOpen = PendingIntent.getActivity(ctx, id, toOpen, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		RemoteViews rv = null;
		// The custom layout is used only when the message has no short title and the platform is
		// newer than API 10. Otherwise the builder's own title and text fields are filled below.
		if (msg.getShortTitle() == null && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
			// custom layout only for newer OS versions
			rv = new RemoteViews(ctx.getPackageName(), R.layout.cardipush_notification);
			if (msg.getShortTitle() == null) {
				rv.setViewVisibility(R.id.cardipush_title, View.GONE);
			} else {
				rv.setTextViewText(R.id.cardipush_title, msg.getShortTitle());
			}
			rv.setTextViewText(R.id.cardipush_content, msg.getShortText());
			rv.setImageViewResource(R.id.cardipush_img, iconId);
		}

		// Auto-cancel removes the notification once it is tapped. The vibrate pattern starts with
		// a one second delay, then alternates one second of vibration with one second of pause.
		NotificationCompat.Builder n = new NotificationCompat.Builder(ctx).setContentIntent(pendingToOpen)
				.setAutoCancel(true).setSmallIcon(iconId).setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

		// Without the custom layout, a message with no short title shows its short text as the
		// title line.
		if (rv != null) {
			n.setContent(rv);
		} else if (msg.getShortTitle() == null) {
			n.setContentTitle(msg.getShortText());
		} else {
			n.setContentTitle(msg.getShortTitle()).setContentText(msg.getShortText());
		}

		notificationManager.notify(id, n.build());
	}

}
