/*
 * Delivers push payloads by calling onMessageReceived directly on a DT02901GcmListenerService
 * created by Robolectric. It then inspects, through Robolectric's shadow, what reached the
 * NotificationManager. One test sends the flat gcm.notification.* keys with a message id and
 * checks the title, the text, the channel, and the immutable tap intent that opens DT02901 with
 * that id. The other sends an empty Bundle, then a nested notification Bundle with no id.
 */
package jp.co.zallador.digitaljrtimetablesp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import jp.co.zallador.digitaljrtimetablesp.TestSupport;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02901;

/** A push message received through the GCM stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DT02901GcmListenerServiceTest {

    private static NotificationManager manager() {
        // Each call fetches the notification service from the context TestSupport returns, so both
        // helpers and both tests look at the same manager.
        return (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static ShadowNotificationManager notifications() {
        return shadowOf(manager());
    }

    @Test
    public void messageShowsANotificationThatOpensIt() {
        Bundle data = new Bundle();
        data.putString("message_id", "42");
        data.putString("gcm.notification.title", "お知らせ");
        data.putString("gcm.notification.body", "ダイヤ改正");
        Robolectric.setupService(DT02901GcmListenerService.class).onMessageReceived("sender", data);

        // ShadowNotificationManager.getNotification(int) looks up the notification posted under
        // that id with a null tag. The service must therefore post under id 0 with no tag.
        Notification shown = notifications().getNotification(0);
        assertEquals("お知らせ", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ダイヤ改正", shown.extras.getString(Notification.EXTRA_TEXT));
        // Android 8+ drops a notification whose channel the app has not created
        assertNotNull(shown.getChannelId());
        // The channel id alone is not enough: the manager must also hold a channel under that id.
        assertNotNull(manager().getNotificationChannel(shown.getChannelId()));
        PendingIntent tap = shown.contentIntent;
        // Masking with FLAG_IMMUTABLE tests that one bit only, so any other flags on the
        // PendingIntent do not change the outcome.
        assertEquals(PendingIntent.FLAG_IMMUTABLE, shadowOf(tap).getFlags() & PendingIntent.FLAG_IMMUTABLE);
        Intent opens = shadowOf(tap).getSavedIntent();
        assertEquals(DT02901.class.getName(), opens.getComponent().getClassName());
        // The params string carries the screen id and the message_id value from the payload, here
        // 42.
        assertEquals("gamenid=DT02901&messageid=42", opens.getStringExtra("params"));
    }

    @Test
    public void nestedTextAndNoIdOrNoPayload() {
        DT02901GcmListenerService service = Robolectric.setupService(DT02901GcmListenerService.class);
        // An empty Bundle has no title or body in either form, and size() stays 0 afterwards, so
        // nothing is posted.
        service.onMessageReceived("sender", new Bundle());
        assertEquals(0, notifications().size());

        Bundle nested = new Bundle();
        nested.putString("title", "お知らせ");
        nested.putString("body", "ダイヤ改正");
        Bundle data = new Bundle();
        data.putBundle("notification", nested);
        // Here the texts sit under a nested "notification" Bundle with plain title and body keys.
        // It is the same service instance that ignored the empty message.
        service.onMessageReceived("sender", data);
        Notification shown = notifications().getNotification(0);
        assertEquals("お知らせ", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("ダイヤ改正", shown.extras.getString(Notification.EXTRA_TEXT));
        // without a message id the notification opens nothing
        assertNull(shown.contentIntent);
    }
}
