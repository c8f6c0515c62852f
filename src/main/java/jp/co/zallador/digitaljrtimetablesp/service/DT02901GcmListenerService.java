/*
 * Turns each incoming push message into a system notification that can open the message detail
 * screen. The title and body come from the flat gcm.notification.* keys first, falling back to a
 * nested "notification" bundle. When the payload carries a message ID, tapping the notification
 * starts DT02901 with a params string naming the screen and the message.
 */
package jp.co.zallador.digitaljrtimetablesp.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.core.app.NotificationChannelCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import jp.co.zallador.digitaljrtimetablesp.R;
import jp.co.zallador.digitaljrtimetablesp.activity.DT02901;
import jp.co.zallador.digitaljrtimetablesp.function.CommonUtility;

public class DT02901GcmListenerService extends GcmListenerService {
    @Override
    public void onMessageReceived(String from, Bundle data) {
        String msgTag = "onMessageReceived";
        Log.d("DT02901Gcm", msgTag);
        // A payload with no keys produces no notification at all.
        if (data.isEmpty()) return;

        Bundle bundle = data.getBundle("notification");
        String messageId = data.getString("message_id");
        String title = data.getString("gcm.notification.title");
        // The nested bundle is consulted only when the flat key gave nothing and the bundle
        // exists; otherwise the flat value is used as is.
        if(CommonUtility.isEmpty(title) && bundle != null) {
            title = bundle.getString("title");
        }
        String body = data.getString("gcm.notification.body");
        if(CommonUtility.isEmpty(body) && bundle != null) {
            body = bundle.getString("body");
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext(), "DT02901");
        builder.setTicker("デジタルJR時刻表Lite")
               .setSmallIcon(R.drawable.dgtltt_icon)
               .setContentTitle(title)
               .setContentText(body);

        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setAutoCancel(true);

        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), DT02901.class);
        // Without a message ID no tap action is attached, so the notification only shows the text.
        if(!CommonUtility.isEmpty(messageId)) {
            intent.putExtra("params", "gamenid=DT02901&messageid=" + messageId);
            // FLAG_CANCEL_CURRENT discards any earlier pending intent with request code 0, so the
            // extra always names the latest message; FLAG_IMMUTABLE is required when targeting
            // Android 12 and later.
            PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
        }

        // The channel must exist before notify on Android 8 and later. Re-creating an existing ID
        // only updates its name, so doing this on every message is harmless.
        NotificationManagerCompat.from(getApplicationContext()).createNotificationChannel(new NotificationChannelCompat.Builder(
                "DT02901", NotificationManagerCompat.IMPORTANCE_DEFAULT).setName(getString(R.string.title_dt02901)).build());
        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed ID 0 makes each new message replace the previous notification instead of
        // stacking.
        manager.notify(0, builder.build());
    }
}
