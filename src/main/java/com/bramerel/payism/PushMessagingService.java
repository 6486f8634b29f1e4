/*
 * Reads only the data map of each message: a title wins and gives a notification that opens the
 * detail screen when tapped, a message alone launches a dialog screen at once, and a message with
 * neither key does nothing.
 */
package com.bramerel.payism;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Receives the push messages: one with a "title" is posted as a notification that opens
 * DisplayNotification_Activity, one with only a "message" opens DialogActivity at once.
 */
public class PushMessagingService extends FirebaseMessagingService {

    private static final String CHANNEL_ID = "payism";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        String title = data.get("title");
        String message = data.get("message");
        if (title != null) {
            Intent intent = new Intent(this, DisplayNotification_Activity.class);
            intent.putExtra("title", title);
            intent.putExtra("message", message);
            intent.putExtra("imageUrl", data.get("imageUrl"));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Current time in milliseconds cut to an int serves as both request code and
            // notification ID, so each message gets its own entry; two messages in the same
            // millisecond share one and the later replaces it.
            int id = (int) System.currentTimeMillis();
            PendingIntent tap = PendingIntent.getActivity(this, id, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            NotificationManagerCompat manager = NotificationManagerCompat.from(this);
            // Creating the channel on each message is harmless, as creating an existing channel
            // with the same values does nothing.
            manager.createNotificationChannel(new NotificationChannelCompat.Builder(CHANNEL_ID,
                    NotificationManagerCompat.IMPORTANCE_DEFAULT).setName("Payism").build());
            manager.notify(id, new NotificationCompat.Builder(this, CHANNEL_ID)
                    .setSmallIcon(R.drawable.ic_action_payism)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setContentIntent(tap)
                    .setAutoCancel(true)
                    .build());
        } else if (message != null) {
            Intent intent = new Intent(this, DialogActivity.class);
            intent.putExtra("message", message);
            // Needed because a service is not an activity context and cannot start an activity
            // without a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
