package unnamed;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Stand-in for androidx.window's API 30 metrics helper: the activity window's current insets.
 */
public final class WindowMetricsProvider {
    public static final WindowMetricsProvider INSTANCE = new WindowMetricsProvider();

    public WindowInsetsSnapshot insetsFor(Activity activity) {
        return new WindowInsetsSnapshot(activity.getSystemService(WindowManager.class).getCurrentWindowMetrics().getWindowInsets());
    }
}
