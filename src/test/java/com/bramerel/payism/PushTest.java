/*
 * Feeds two data messages straight into PushMessagingService, as Firebase would deliver them, and
 * checks where each one lands. A message with a title must post exactly one notification, and
 * tapping it must open DisplayNotification_Activity with the title and text. A message with only a
 * text must start DialogActivity at once. Each screen is launched from the intent the service
 * produced, which proves that the intent carries the texts.
 */
package com.bramerel.payism;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Push messages handed to the app's messaging service as Firebase would, reaching their screens. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushesOpenTheNotificationScreenAndThePopup() {
        // As on a device, starting an activity that the manifest does not declare fails.
        shadowOf(app).checkActivities(true);
        // Building the service through Robolectric runs its onCreate. The messages are then handed
        // to onMessageReceived by direct calls, with no Firebase connection involved.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();

        service.onMessageReceived(new RemoteMessage.Builder("payism").addData("title", "Offer")
                .addData("message", "Cashback on recharges today").addData("imageUrl", "").build());
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The list holds every notification posted so far, so a size of 1 shows that this first
        // message posted exactly one.
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Offer", shadowOf(posted.get(0)).getContentTitle());
        // This is the intent the notification's PendingIntent would fire when tapped; it is read
        // back without anything being sent.
        Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(DisplayNotification_Activity.class.getName(), tap.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(DisplayNotification_Activity.class, tap).setup().get();
        assertEquals("Offer", text(shown, R.id.lbl_title));
        assertEquals("Cashback on recharges today", text(shown, R.id.lbl_message));

        // This message has no title. The test expects a popup activity for it rather than a second
        // notification.
        service.onMessageReceived(new RemoteMessage.Builder("payism").addData("message", "Server down at 2 AM").build());
        // This takes the intent off Robolectric's queue of started activities. It would be null if
        // the service had started nothing.
        Intent popup = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity.class.getName(), popup.getComponent().getClassName());
        Activity dialog = Robolectric.buildActivity(DialogActivity.class, popup).setup().get();
        assertEquals("Server down at 2 AM", text(dialog, R.id.noti_msg));
    }

    /**
     * Throws ClassCastException if the view with this id is not a TextView.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
