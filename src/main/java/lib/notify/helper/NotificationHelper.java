package lib.notify.helper;

import android.app.NotificationManager;
import android.content.Context;

/**
 * Notification shortcuts used by the message screens.
 */
public class NotificationHelper {

    /** Removes the shown notification with this id, if any. */
    public static void cancel(Context context, int id) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(id);
        }
    }
}
