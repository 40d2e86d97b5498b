package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * Stand-in for androidx.core's notification channel helpers: the steps that make the silent
 * "meter" channel of low importance.
 */
public final class ChannelHelper {
    private ChannelHelper() {
    }

    // Nothing has to be set up before the platform channel is made.
    public static void prepare() {
    }

    public static NotificationChannel createChannel() {
        return new NotificationChannel("meter", "Meter", NotificationManager.IMPORTANCE_LOW);
    }

    public static void configure(NotificationChannel channel) {
        channel.setSound(null, null);
    }

    public static void finish(NotificationChannel channel) {
        channel.enableVibration(false);
    }
}
