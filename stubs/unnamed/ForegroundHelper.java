package unnamed;

import android.app.Service;

/**
 * Stand-in for androidx.core's stop-foreground helper: leaves the foreground state with the
 * given flags (1 also removes the notification).
 */
public final class ForegroundHelper {
    private ForegroundHelper() {
    }

    public static void stopForegroundCompat(Service service, int flags) {
        service.stopForeground(flags);
    }
}
