/*
 * Started service that shows one ongoing notification built from the "title" and "text" extras
 * sent by PlayerNotifier. The first display builds the notification and moves the service to the
 * foreground; later starts update that same notification in place. Tapping it opens MainActivity,
 * and removing the app's task ends the main activity and stops the service.
 */
package beltetia.mobile.android.lib.player.notifier;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import beltetia.mobile.android.lib.R;
import beltetia.mobile.android.lib.ui.MainActivity;

public class PlayerNotifierService extends Service {

    /**
     * The drawable's resource id is only used as a fixed integer, shared by notify and
     * startForeground so updates replace the one notification.
     */
    private final int NOTIFICATION_ID = R.drawable.icon;

    private Notification mNotification = null;
    private NotificationManager mNotificationManager;

    private PendingIntent pi;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built once per service instance and reused by every display call.
        pi = PendingIntent.getActivity(getApplicationContext(), 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart delivers a null intent, which lands in the not-sticky branch and leaves
        // the notification as it was.
        if (intent != null && intent.getExtras() != null) {
            display(intent.getExtras().getString("title"),
                    intent.getExtras().getString("text"));
            return START_STICKY;
        }
        // else
        return START_NOT_STICKY;
    }

    private void display(String title, String text) {
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this);
        // Once built, the notification is only refreshed with new text, so the builder made above
        // goes unused on this path.
        if (mNotification != null) {
            mNotification.setLatestEventInfo(PlayerNotifierService.this,
                    title, text,
                    pi);
            mNotificationManager.notify(NOTIFICATION_ID, mNotification);
            return;
        }
        // else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setColor(getResources()
                    .getColor(R.color.fond_notif_v5))
                    .setSmallIcon(R.drawable.player_picto_load);
        } else {
            builder.setSmallIcon(R.drawable.icon);
        }
        mNotification = builder.build();
        mNotification.tickerText = null;
        mNotification.flags |= Notification.FLAG_ONGOING_EVENT;// not cleared when
        // someone use the
        // "clean" button
        mNotification.setLatestEventInfo(getApplicationContext(), title, text,
                pi);
        // Reached only on the first display, since later calls return early above.
        startForeground(NOTIFICATION_ID, mNotification);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // appelé à chaque fois que l'utilisateur tue l'appli depuis
        // l'interface graphique

        MainActivity.finishReally(null);
        // Stopping the service also ends its foreground state and removes the notification.
        this.stopSelf();

    }

}
