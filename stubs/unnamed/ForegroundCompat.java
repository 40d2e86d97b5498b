package unnamed;

import android.app.Notification;
import android.app.Service;

/**
 * Stand-in for androidx.core's foreground service helper (API 29+): goes foreground with the
 * given service type.
 */
public final class ForegroundCompat {
    private ForegroundCompat() {
    }

    public static void start(Service service, int id, Notification notification, int type) {
        service.startForeground(id, notification, type);
    }
}
