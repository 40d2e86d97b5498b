package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * Stand-in for androidx.core's foreground service helper for API 34+: the same typed start as
 * ForegroundCompat.
 */
public final class ForegroundApi34 {
    private ForegroundApi34() {
    }

    public static void start(Service service, int id, Notification notification, int type) {
        ForegroundCompat.start(service, id, notification, type);
    }
}
