package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import tj.jura.jura_taxmeter.MeterService;

/**
 * Starts MeterService in the foreground; the service builds and refreshes the notification and
 * runs the tick.
 */
public final class MeterNotifier {
    private MeterNotifier() {
    }

    public static void updateNotification(Context context) {
        Intent intent = new Intent(context, MeterService.class);
        // Services started from the background must be foreground services from API 26 on.
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }
}
