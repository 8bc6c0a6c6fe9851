/*
 * Posts a simple auto-cancelling notification with a title and message on the app's default
 * notification channel.
 */
package utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.gamepoint.app.R;

public class NotificationHelper {
    private static int nextId;
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
    }

    public void show(String title, String message) {
        Notification notification = new Notification.Builder(context, context.getString(R.string.default_notification_channel_id))
                .setSmallIcon(R.drawable.icon_game_point)
                .setContentTitle(title)
                .setContentText(message)
                .setAutoCancel(true)
                .build();
        // The static counter gives each post a new id across all instances, so notifications stack
        // instead of replacing one another. The counter restarts at 0 with the process.
        context.getSystemService(NotificationManager.class).notify(nextId++, notification);
    }
}
